/*
 * Sends requestBody's parameters as a URL-encoded form in a POST to requestBody.url, and turns a
 * 200 response into one handler Message whose what is requestBody.responseID and whose obj depends
 * on resultType: a bitmap, the operater's output for JSON, raw bytes or a string. It runs inside
 * HttpRequest.run(), which posts PREPARE_OPERATE first and turns any exception thrown here into
 * REQUEST_FAILED. A non-200 status also posts REQUEST_FAILED. The connection and streams are
 * released in finally on every path.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestPost extends HttpRequest {

	public HttpRequestPost(RequestBody requestBody, Handler mHandler) {
		super(requestBody, mHandler);
	}

	protected final String TAG = "HttpRequestPost";

	@Override
	public void execute() throws Exception {
		URL mURL = null;
		HttpURLConnection mHttpURLConnection = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			mURL = new URL(requestBody.url);
			mHttpURLConnection = (HttpURLConnection) mURL.openConnection();
			mHttpURLConnection.setDoOutput(true);
			mHttpURLConnection.setRequestMethod("POST");
			// Allows 10 s to connect and 30 s between reads; a timeout throws, and run() reports
			// it as REQUEST_FAILED.
			mHttpURLConnection.setConnectTimeout(10 * 1000);
			mHttpURLConnection.setReadTimeout(30 * 1000);
			mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
			mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The map must not be null, because the loop below dereferences it; a
			// NullPointerException there ends up as REQUEST_FAILED.
			Map<String, String> requestParams = requestBody.requestParams;
			StringBuilder builder = new StringBuilder();
			boolean isAdd = false;
			// Builds "key=value" pairs joined by "&", each key and value URL-encoded as UTF-8. For
			// example, {a=1, b=x&y} becomes "a=1&b=x%26y", and an empty map gives an empty body.
			for (Map.Entry<String, String> entry : requestParams.entrySet()) {  
		        if(isAdd)  
		            builder.append("&");  
		        builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));  
		        builder.append("=");  
		        builder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		        if(!isAdd)
		        	isAdd = true;
		    }
			// Content-length is taken from this same byte array, so the header matches exactly
			// what write() sends.
			byte[] requestByte = builder.toString().getBytes();
			Log.i(TAG, "RequestURL: " + requestBody.url + "?" + builder.toString());
			mHttpURLConnection.setRequestProperty("Content-length", String.valueOf(requestByte.length));  
            mHttpURLConnection.connect();  
            os = mHttpURLConnection.getOutputStream();
            os.write(requestByte);
            os.flush();
            os.close();
            
            // Only status 200 counts as success, so any other code, 201 included, goes to the
            // REQUEST_FAILED branch.
            if (mHttpURLConnection.getResponseCode() == 200) {
				is = mHttpURLConnection.getInputStream();
				int resultType = requestBody.resultType;
				Message msg = new Message();
				Utils utils = new Utils();
				if(resultType == Constants.IMAGE_DATA)
					 msg.obj = utils.getBitmap(is);
				else if(resultType == Constants.JSON_DATA){
					// Without an operater, a JSON result is still sent, but with obj left null.
					if(requestBody.operater != null)
						msg.obj = requestBody.operater.operate(utils.getString(is), false);
				}else if(resultType == Constants.BYTE_DATA) {
					msg.obj = utils.getByteArray(is);
				}else if(resultType == Constants.DATA){
					msg.obj = utils.getString(is);
				}else if(resultType == Constants.NO_RETURN){
					// No result is delivered for this type
					return;
				}
				// A resultType that matches none of the branches still sends a message, with obj
				// null.
				msg.what = requestBody.responseID;
				mHandler.sendMessage(msg);
			} else {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(Constants.REQUEST_FAILED);
				}
			}
		} finally {
			// The input stream is closed in the inner finally, so it is released even if
			// disconnect() or os.close() throws.
			try {
				if (mHttpURLConnection != null) {
					mHttpURLConnection.disconnect();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	

}
