/*
 * Loads bitmaps by checking a shared memory cache, then the type's local folder, then downloading
 * on a three-thread pool and reporting back on the main thread. The cache and the pool are static,
 * so all instances share them; each instance owns only the Handler that posts results.
 */
package com.valleno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载类：内存缓存 -> 本地文件 -> 网络下载
 * type：0 本地图片，1 话题图片，2 聊天图片，3 头像，4 音频(见FileUtils.getStorageDirectory)
 */
public class ImageDownLoader {
	/** 图片内存缓存，占最大内存的1/8 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Sizes are counted in bytes to match the capacity. For example, with a 64 MB heap limit
		// the cache holds about 8 MB of bitmaps before it evicts the least recently used.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 下载线程池 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private Handler handler;
	private FileUtils fileUtils = new FileUtils();

	public ImageDownLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * 加载图片，已缓存时直接返回；否则返回null，下载完成后在主线程回调listener
	 */
	public Bitmap downloadImage(final String url, final int type,
			final onImageLoaderListener listener) {
		// Type 0 bypasses the cache and the folders and decodes the path synchronously, returning
		// null if it cannot.
		if (type == 0) {
			return BitmapFactory.decodeFile(url);
		}
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		final File file = getFile(url, type);
		// A file that exists but fails to decode falls through to a fresh download over it.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
				return bitmap;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// If the download or the decode fails, the listener is never called, so the caller
				// sees only the null returned earlier.
				if (fileUtils.download_file(url, file.getParent()) == null) {
					return;
				}
				final Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onImageLoader(bmp, url);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 本地是否已有该文件，没有则在后台下载
	 */
	public boolean isFileExists(final String url, final int type) {
		final File file = getFile(url, type);
		// True only when the file is already there. False means a background download has just
		// started, so callers must check again later.
		if (file.exists()) {
			return true;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				fileUtils.download_file(url, file.getParent());
			}
		});
		return false;
	}

	/** 本机路径（自己发出的图片、语音）即其文件；否则本地文件名为url去掉非单词字符 */
	private File getFile(String url, int type) {
		// The rule for URLs that do not start with "/" must match FileUtils.download_file, because
		// downloads are written to file.getParent() and then read back from this path.
		return url.startsWith("/") ? new File(url) : new File(fileUtils.getStorageDirectory(type), url.replaceAll("[^\\w.]", ""));
	}

	/**
	 * 图片下载完成的回调
	 */
	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}
}
