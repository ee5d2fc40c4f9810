package com.valleno.network;

import android.os.Handler;

import com.valleno.beans.RequestBody;
import com.valleno.utils.Constants;

public abstract class HttpRequest implements Runnable{
	protected RequestBody requestBody;
	protected final int TIMEOUT = 5000;
	protected Handler mHandler;
	public HttpRequest(RequestBody requestBody, Handler handler) {
		this.requestBody = requestBody;
		mHandler = handler;
	}
	
	@Override
	public void run() {
		// PREPARE_OPERATE is posted before execute(), so the handler always sees it ahead of any
		// result or the REQUEST_FAILED code.
		if(mHandler != null)
			mHandler.sendEmptyMessage(Constants.PREPARE_OPERATE);
		try {
			execute();
		} catch (Exception e) {
			if(mHandler != null)
				mHandler.sendEmptyMessage(Constants.REQUEST_FAILED);
			e.printStackTrace();
		}
		// Cleared after each run, so running the same instance again fails inside execute() and
		// reports REQUEST_FAILED.
		requestBody = null;
	}
	
	public abstract void execute()throws Exception;
}
