/*
 * Does the same multipart upload as its parent, but takes files from an ordered list and names
 * each part by its index: the first file is "file0", the second "file1", and so on. An empty or
 * null list sends only the text fields.
 */
package com.valleno.network.impl;

import android.os.Handler;

import com.valleno.beans.RequestBody;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 多文件上传：requestArrFileParams中第i个文件的字段名为"file"+i
 */
public class HttpRequestMoreFilePost extends HttpRequestFilePost {

	public HttpRequestMoreFilePost(RequestBody requestBody, Handler mHandler) {
		super(requestBody, mHandler);
	}

	@Override
	protected void writeFiles(OutputStream os) throws IOException {
		if (requestBody.requestArrFileParams == null)
			return;
		for (int i = 0; i < requestBody.requestArrFileParams.size(); i++)
			writeFile(os, "file" + i, requestBody.requestArrFileParams.get(i));
	}
}
