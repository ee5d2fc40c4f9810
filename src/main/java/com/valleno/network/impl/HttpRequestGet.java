/*
 * Performs a GET on requestBody.url with no parameters added and converts the reply according to
 * resultType before posting it to the handler under responseID. A non-200 status sends
 * REQUEST_FAILED instead. The stream and connection are released in finally on every path,
 * including the early returns.
 */
package com.valleno.network.impl;

import android.os.Handler;
import android.os.Message;

import com.valleno.beans.RequestBody;
import com.valleno.network.HttpRequest;
import com.valleno.utils.Constants;
import com.valleno.utils.Log;
import com.valleno.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestGet extends HttpRequest {

	protected final String TAG = "HttpRequestGet";

	public HttpRequestGet(RequestBody requestBody, Handler mHandler) {
		super(requestBody, mHandler);
	}

	@Override
	public void execute() throws Exception {
		// 唯一的GET请求不带参数
		Log.i(TAG, "RequestURL: " + requestBody.url);
		HttpURLConnection conn = (HttpURLConnection) new URL(requestBody.url).openConnection();
		InputStream is = null;
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Charset", "UTF-8");
			// The request is actually made here, and a connect or read failure surfaces as an
			// exception that execute passes on to its caller.
			if (conn.getResponseCode() != 200) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(Constants.REQUEST_FAILED);
				return;
			}
			is = conn.getInputStream();
			int resultType = requestBody.resultType;
			Message msg = new Message();
			Utils utils = new Utils();
			// 与HttpRequestPost相同：2 Bitmap，1 经operater解析，3 byte[]，4 字符串，5 不返回
			if (resultType == Constants.IMAGE_DATA)
				msg.obj = utils.getBitmap(is);
			else if (resultType == Constants.JSON_DATA) {
				// With no operater, obj stays null but the message is still sent.
				if (requestBody.operater != null)
					msg.obj = requestBody.operater.operate(utils.getString(is), false);
			} else if (resultType == Constants.BYTE_DATA)
				msg.obj = utils.getByteArray(is);
			else if (resultType == Constants.DATA)
				msg.obj = utils.getString(is);
			else if (resultType == Constants.NO_RETURN)
				return;
			msg.what = requestBody.responseID;
			mHandler.sendMessage(msg);
		} finally {
			if (is != null)
				is.close();
			conn.disconnect();
		}
	}
}
