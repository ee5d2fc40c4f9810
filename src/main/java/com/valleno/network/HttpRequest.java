package com.valleno.network;

import android.os.Handler;

import com.valleno.beans.RequestBody;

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
		// -1000 is posted before execute(), so the handler always sees it ahead of any result or
		// the -1 failure code.
		if(mHandler != null)
			mHandler.sendEmptyMessage(-1000);
		try {
			execute();
		} catch (Exception e) {
			if(mHandler != null)
				mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
		// Cleared after each run, so running the same instance again fails inside execute() and
		// reports -1.
		requestBody = null;
	}
	
	public abstract void execute()throws Exception;
}
