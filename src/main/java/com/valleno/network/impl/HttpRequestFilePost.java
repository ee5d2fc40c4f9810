/*
 * Sends a multipart/form-data POST: each text field becomes its own part, then writeFiles adds the
 * file parts, then the closing boundary ends the body. Subclasses override only writeFiles to
 * choose field names, while headers, boundary and reply handling stay here. A non-200 status sends
 * REQUEST_FAILED to the handler. Otherwise the request's operater turns the body into an object,
 * which is posted under responseID.
 */
package com.valleno.network.impl;

import android.os.Handler;
import android.os.Message;

import com.valleno.beans.RequestBody;
import com.valleno.network.HttpRequest;
import com.valleno.utils.Constants;
import com.valleno.utils.Log;
import com.valleno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data上传：requestParams为文本字段(UTF-8)，requestFileParams的每个文件以其键为字段名
 */
public class HttpRequestFilePost extends HttpRequest {

	protected final String TAG = "HttpRequestFilePost";
	/**
	 * Built once per instance from the nano clock so that it is unlikely to appear inside uploaded
	 * data. Every part header and the final terminator must use this same value.
	 */
	private final String BOUNDARY = "----ValleNoBoundary" + System.nanoTime();

	public HttpRequestFilePost(RequestBody requestBody, Handler mHandler) {
		super(requestBody, mHandler);
	}

	@Override
	public void execute() throws Exception {
		Log.i(TAG, "RequestURL: " + requestBody.url);
		HttpURLConnection conn = (HttpURLConnection) new URL(requestBody.url).openConnection();
		InputStream is = null;
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream os = conn.getOutputStream();
			try {
				if (requestBody.requestParams != null) {
					for (Map.Entry<String, String> entry : requestBody.requestParams.entrySet()) {
						writeHead(os, entry.getKey(), null);
						// Each value is followed by CRLF, which ends the part before the next
						// boundary line.
						os.write((entry.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
				writeFiles(os);
				// The boundary with two trailing dashes marks the end of the body; without it the
				// last part is never closed.
				os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			} finally {
				os.close();
			}
			if (conn.getResponseCode() != 200) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(Constants.REQUEST_FAILED);
				return;
			}
			is = conn.getInputStream();
			// 上传不设resultType，应答一律经operater解析
			Message msg = new Message();
			// With no operater, msg.obj stays null and the message is still sent under responseID.
			if (requestBody.operater != null)
				msg.obj = requestBody.operater.operate(new Utils().getString(is), false);
			msg.what = requestBody.responseID;
			mHandler.sendMessage(msg);
		} finally {
			if (is != null)
				is.close();
			conn.disconnect();
		}
	}

	protected void writeFiles(OutputStream os) throws IOException {
		if (requestBody.requestFileParams == null)
			return;
		for (Map.Entry<String, File> entry : requestBody.requestFileParams.entrySet())
			writeFile(os, entry.getKey(), entry.getValue());
	}

	protected void writeFile(OutputStream os, String name, File file) throws IOException {
		writeHead(os, name, file.getName());
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				os.write(buffer, 0, len);
		} finally {
			in.close();
		}
		// File content is followed by CRLF so that the next boundary starts on its own line.
		os.write("\r\n".getBytes("UTF-8"));
	}

	private void writeHead(OutputStream os, String name, String filename) throws IOException {
		// Text parts declare UTF-8 plain text, while file parts add the file name and a generic
		// binary type. Both end with the blank line that separates part headers from content.
		String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
		if (filename == null)
			head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n";
		else
			head += "; filename=\"" + filename + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
		os.write(head.getBytes("UTF-8"));
	}
}
