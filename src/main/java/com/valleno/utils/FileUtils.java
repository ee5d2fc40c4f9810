/*
 * File helpers over the cache folders under Constants.path. They pick a folder by content type,
 * write bitmaps and downloads there, copy files and clear the folders. download_file and copyFile
 * both stream through save, which creates parent folders and closes both streams.
 */
package com.valleno.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地文件操作工具类
 */
public class FileUtils {

	/**
	 * 按类型取存储目录：1 话题图片，2 聊天图片，3 头像，4 音频
	 */
	public String getStorageDirectory(int type) {
		// Types 0 and 3, and any unknown value, all fall through to _imgPhoto.
		String dir;
		switch (type) {
		case 1:
			dir = Constants._imgIco;
			break;
		case 2:
			dir = Constants._imgChat;
			break;
		case 4:
			dir = Constants._audio;
			break;
		default:
			dir = Constants._imgPhoto;
			break;
		}
		return Constants.path + dir;
	}

	/**
	 * 把图片保存到对应类型的目录
	 */
	public void saveBitmap(String fileName, Bitmap bitmap, int type) throws IOException {
		File dir = new File(getStorageDirectory(type));
		dir.mkdirs();
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			// Always writes JPEG at quality 100, whatever the extension in fileName.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 清空缓存目录中的文件
	 */
	public void deleteFile() {
		String[] dirs = { Constants._imgIco, Constants._imgChat, Constants._imgPhoto, Constants._audio };
		for (String dir : dirs) {
			File[] files = new File(Constants.path + dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				// Only plain files directly inside each folder are deleted; subfolders and their
				// contents stay.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 下载文件到dir目录，文件名为url去掉非单词字符后的串，成功返回该文件
	 */
	public File download_file(String url, String dir) {
		File file = new File(dir, url.replaceAll("[^\\w.]", ""));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any answer other than 200, redirects included, gives null without writing a file.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			save(conn.getInputStream(), file);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 复制文件
	 */
	public boolean copyFile(String from, String to) {
		try {
			save(new FileInputStream(from), new File(to));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies in 4 KB chunks until end of stream. The finally block closes both streams even when a
	 * read or write fails.
	 */
	private void save(InputStream is, File file) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			os.close();
			is.close();
		}
	}
}
