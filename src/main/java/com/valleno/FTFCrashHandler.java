/*
 * Installs itself as the process-wide default uncaught-exception handler once init is given a
 * Context, which it keeps for both the dialog and the report. On a crash it starts a new thread
 * that prepares a Looper so it can show a non-cancelable restart dialog. Meanwhile the crashing
 * thread logs a report built from the app version, SDK level and the stack traces of the exception
 * and its direct cause. Choosing restart finishes every activity in Constants.listActivity, starts
 * the package's launch intent and kills the current process.
 */
package com.valleno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.valleno.pn.XmppManager;
import com.valleno.utils.Constants;
import com.valleno.utils.Log;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 *
 */
public class FTFCrashHandler implements Thread.UncaughtExceptionHandler {
	private final String TAG = "FTFCrashHandler";
	private static FTFCrashHandler instance; // 单例模式
	private MyApplication application; //全局属性
	
	private Context mContext; //程序的Context对象

	/** 保证只有一个CrashHandler实例 */
	private FTFCrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static FTFCrashHandler getInstance() {
		// Created on the first call; once set, later calls return the same object.
		if (instance == null) {
			synchronized (FTFCrashHandler.class) {
				instance = new FTFCrashHandler();
			}
		}
		return instance;
	}
	
	/**
	 * uncaughtException 回调函数
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		new Thread() {
			@Override
			public void run() {
				// A plain thread has no message queue, so Looper.prepare is needed before the
				// dialog can be built, and Looper.loop keeps this thread serving the dialog until
				// the process is killed.
				Looper.prepare();
				//清空messageListener，使其不能再响应接收聊天消息了
				XmppManager.messageListener = null;
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle("提示");
				dialog.setMessage("程序出现异常，需要重新启动");
				dialog.setPositiveButton("重启",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Each tracked activity is finished before the relaunch, so the
								// new launch intent does not land on stale screens.
								for (int i = 0; i < Constants.listActivity.size(); i++) {
									Constants.listActivity.get(i).finish();
								}
			                    // 重新启动应用
			                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());  
			                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			                    mContext.startActivity(intent);                    
				                // The launch intent is sent first, then the current process ends.
				                android.os.Process.killProcess(android.os.Process.myPid());  
				            }
						});
				dialog.setCancelable(false);
				dialog.create().show();
				Looper.loop();
			}
		}.start();
		
		// Runs on the crashing thread at the same time as the dialog thread.
		String errInfo = gatherInformation(ex);
		Log.e(TAG, errInfo);
	}

	/**
	 * 获取APP崩溃异常报告
	 * 
	 * @param ex
	 * @return
	 */
	private String gatherInformation(Throwable ex) {
		String versionName = "";
		String SDK = "";

		StackTraceElement[] stacks;
		
		StringBuffer allInfo = new StringBuffer();
		// If the package lookup throws NameNotFoundException, nothing after it is appended, so the
		// logged report is empty.
		try {
			PackageManager pm = mContext.getPackageManager();
			versionName = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
			allInfo.append("\nversionName=" + versionName + "\n");
			SDK = Build.VERSION.SDK;
			allInfo.append("SDK=" + SDK + "\n");
			
			allInfo.append(ex.toString().concat("\n"));
			stacks = ex.getStackTrace();
			for (StackTraceElement stack : stacks) {
				allInfo.append(stack.toString().concat("\n"));
			}
			// Only one level of cause is included; deeper causes are not walked.
			if (ex.getCause() != null) {
				allInfo.append("Cause by: ".concat(ex.getCause().toString()).concat("\n"));			
				stacks = ex.getCause().getStackTrace();
				for (StackTraceElement stack : stacks) {
					allInfo.append(stack.toString().concat("\n"));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return allInfo.toString();
	}
	
	/**
	 * Must run before any crash, since uncaughtException and gatherInformation both read mContext.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
