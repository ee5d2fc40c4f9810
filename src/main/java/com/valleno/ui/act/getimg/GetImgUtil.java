/*
 * Local image helpers that share no state. One recursively scans external storage for folders
 * holding images, one decodes thumbnails on a background pool and drops results for views reused
 * meanwhile, and one saves a Bitmap as PNG.
 */
package com.valleno.ui.act.getimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地图片工具：查找图片文件夹、后台加载缩略图、保存图片
 */
public class GetImgUtil {
	/** 缩略图边长上限（像素） */
	private static final int THUMB_SIZE = 200;

	public GetImgUtil(Context context) {
	}

	/** 将图片以PNG格式保存到path，父目录不存在时先建立 */
	public void SaveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		// If the folder still cannot be made, the stream below throws an IOException, which is
		// printed and swallowed.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the encoder ignores the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 在后台线程解码path的缩略图，回到主线程交给imgCallBack；
	 * 此间imageView又被用于别的图片时不再回调
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack imgCallBack, final String path) {
		// The tag records the latest path requested for this view. A view reused for another path
		// gets a new tag, so the older task's result is dropped in onPostExecute.
		imageView.setTag(path);
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return getThumbnail(path);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && path.equals(imageView.getTag())) {
					imgCallBack.resultImgCall(imageView, bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap getThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while both halved sides stay at least THUMB_SIZE, so sampling never
		// takes a side below 200. For a 1600x1200 image the loop stops at sample 4, giving
		// 400x300. For an unreadable file the bounds are negative, the sample stays 1, the decode
		// returns null and no callback runs.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE
				&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 外部存储上所有含jpg/jpeg/png图片的文件夹（跳过隐藏文件夹） */
	public List<FileTraversal> LocalImgFileList() {
		List<FileTraversal> list = new ArrayList<FileTraversal>();
		findImgDir(Environment.getExternalStorageDirectory(), list);
		return list;
	}

	private void findImgDir(File dir, List<FileTraversal> list) {
		File[] files = dir.listFiles();
		// listFiles returns null for a folder that cannot be read, which ends that branch.
		if (files == null) {
			return;
		}
		// Sorting keeps folder order and each folder's image order by file name on every scan.
		Arrays.sort(files);
		FileTraversal ft = new FileTraversal();
		// Only the last path segment is kept, so two folders with the same name in different
		// places give two entries with equal filename.
		ft.filename = dir.getName();
		List<File> dirs = new ArrayList<File>();
		for (File f : files) {
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				dirs.add(f);
			} else if (f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
				ft.filecontent.add(f.getAbsolutePath());
			}
		}
		// A folder without images adds no entry, but its subfolders are still searched, and a
		// parent is always listed before its children.
		if (ft.filecontent.size() > 0) {
			list.add(ft);
		}
		for (File d : dirs) {
			findImgDir(d, list);
		}
	}
}
