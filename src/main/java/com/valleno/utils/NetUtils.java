/*
 * Builds a RequestBody from the caller's arguments and wraps it in one of four Runnable request
 * classes. Each is queued on ThreadPoolManager's single shared worker thread, so every call
 * returns before any network work starts. Results travel back through the supplied Handler.
 * Callers such as UpdataUserPassUI pass their message code as responseID and switch on it when the
 * reply arrives. The Context parameter is only passed along.
 */
package com.valleno.utils;

import android.content.Context;
import android.os.Handler;

import com.valleno.beans.RequestBody;
import com.valleno.callback.DataOperate;
import com.valleno.network.impl.HttpRequestFilePost;
import com.valleno.network.impl.HttpRequestGet;
import com.valleno.network.impl.HttpRequestMoreFilePost;
import com.valleno.network.impl.HttpRequestPost;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class NetUtils {
	/**
	 * requestNet accepts only these three values; any other value builds the body but queues
	 * nothing and reports nothing.
	 */
	public static final int GET_REQUEST = 0;
	public static final int POST_REQUEST = 1;
	public static final int POST_FILE_REQUEST = 2;

	/**
	 * GET请求，获取服务器JSON字符串
	 * 
	 * @param requestBody
	 *            ：请求参数；
	 * @param handler
	 *            ：Handler
	 */
	private void get(RequestBody requestBody, Handler handler) {
		// Only queues the task: a GET waits behind any earlier request still running on the same
		// worker thread.
		ThreadPoolManager.getInstance().asyncExecuteTask(
				new HttpRequestGet(requestBody, handler));
	}

	/**
	 * POST请求，获取服务器JSON字符串
	 * 
	 * @param requestBody
	 *            ：请求参数；
	 * @param handler
	 *            ：Handler
	 */
	private void post(RequestBody requestBody, Handler handler) {
		ThreadPoolManager.getInstance().asyncExecuteTask(
				new HttpRequestPost(requestBody, handler));
	}

	/**
	 * POST请求，向服务器上传文件
	 * 
	 * @param requestBody
	 *            ：请求参数；
	 * @param handler
	 *            ：Handler
	 */
	private void filePost(RequestBody requestBody, Handler handler) {
		ThreadPoolManager.getInstance().asyncExecuteTask(
				new HttpRequestFilePost(requestBody, handler));
	}

	/**
	 * Reached only through requestNetMoreFile; requestNet has no request type that selects it.
	 */
	private void moreFilePost(RequestBody requestBody,
			Handler handler) {
		ThreadPoolManager.getInstance().asyncExecuteTask(
				new HttpRequestMoreFilePost(requestBody, handler));
	}

	/**
	 * 向网络服务器发送请求
	 * 
	 * @param context
	 *            ：上下文环境
	 * @param requestType
	 *            ：请求类型；POST_REQUEST-post请求;GET_REQUEST-GET请求;POST_FILE_REQUEST-上传文件
	 * @param resultType
	 *            ：应答JSON/Image/Byte[];1-返回JSON字符串；2-返回Bitmap；3-返回Byte[]；5-不需要返回
	 * @param responseID
	 *            ：应答ID
	 * @param url
	 *            ：请求URL地址
	 * @param operate
	 *            ：操作接口
	 * @param handler
	 *            ：Handler
	 */
	public void requestNet(Context context, int requestType, int resultType,
			int responseID, String url, Map<String, String> requestParams,
			DataOperate<?> operate, Handler handler) {
		// 定义网络请求的Bean
		RequestBody requestBody = new RequestBody();
		// 定义返回类型
		requestBody.resultType = resultType;
		// 定义应答ID
		requestBody.responseID = responseID;
		// 定义请求网络的URL地址
		requestBody.url = url;
		// 定义网络请求对象用于解析返回的服务器的JSON串
		requestBody.operater = operate;
		// 定义请求地址的参数
		requestBody.requestParams = requestParams;
		// The private helpers use no instance state, so this new instance acts the same as this.
		NetUtils netUtils = new NetUtils();
		if (requestType == GET_REQUEST) {
			netUtils.get(requestBody, handler);
		} else if (requestType == POST_REQUEST) {
			netUtils.post(requestBody, handler);
		} else if (requestType == POST_FILE_REQUEST) {
			// On this path requestFileParams is never set, so the file upload carries only
			// requestParams.
			netUtils.filePost(requestBody, handler);
		}

	}

	/**
	 * 向服务器上传多个文件请求
	 * 
	 * @param context
	 *            ：上下文环境
	 * @param responseID
	 *            ：应答ID
	 * @param url
	 *            ：请求URL地址
	 * @param requestParams
	 *            ：请求参数集合
	 * @param requestFileParams
	 *            ：请求文件参数集合
	 * @param operate
	 *            ：操作接口
	 * @param handler
	 *            ：Handler
	 */
	public void requestNetMoreFile(Context context, int responseID,
			String url, Map<String, String> requestParams,
			ArrayList<File> requestFileParams, DataOperate<?> operate,
			Handler handler) {
		// 定义网络请求的Bean
		RequestBody requestBody = new RequestBody();
		// 定义应答ID
		requestBody.responseID = responseID;
		// 定义请求网络的URL地址
		requestBody.url = url;
		// 定义返回解析接口
		requestBody.operater = operate;
		// 定义请求地址的参数
		requestBody.requestParams = requestParams;
		// 定义请求文件参数集合
		requestBody.requestArrFileParams = requestFileParams;
		// Unlike requestNet, resultType is not set here, so it keeps whatever default RequestBody
		// gives it.
		NetUtils netUtils = new NetUtils();
		netUtils.moreFilePost(requestBody, handler);
	}

	/**
	 * 向服务器上传文件请求
	 * 
	 * @param context
	 *            ：上下文环境
	 * @param responseID
	 *            ：应答ID
	 * @param url
	 *            ：请求URL地址
	 * @param requestParams
	 *            ：请求参数集合
	 * @param requestFileParams
	 *            ：请求文件参数集合
	 * @param operate
	 *            ：操作接口
	 * @param handler
	 *            ：Handler
	 */
	public void requestNetFile(Context context, int responseID, String url,
			Map<String, String> requestParams, Map<String, File> requestFileParams,
			DataOperate<?> operate, Handler handler) {
		// 定义网络请求的Bean
		RequestBody requestBody = new RequestBody();
		// 定义应答ID
		requestBody.responseID = responseID;
		// 定义请求网络的URL地址
		requestBody.url = url;
		// 定义返回解析接口
		requestBody.operater = operate;
		// 定义请求地址的参数
		requestBody.requestParams = requestParams;
		// 定义请求文件参数集合
		requestBody.requestFileParams = requestFileParams;
		// Same filePost route as POST_FILE_REQUEST, but here the file map is filled in.
		NetUtils netUtils = new NetUtils();
		netUtils.filePost(requestBody, handler);
	}

}
