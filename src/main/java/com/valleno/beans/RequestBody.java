/*
 * Request record whose public fields are set directly: target URL, parameters, files and the
 * parser for the reply.
 */
package com.valleno.beans;

import com.valleno.callback.DataOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 每个请求需要保存的属性数据
 */
public class RequestBody {
	public String		url;
	public Integer		resultType;
	public Integer		responseID;
	/**
	 * The DataOperate that turns this request's response body into its result.
	 */
	public DataOperate<?> operater;
	public Map<String,String>	requestParams;
	public Map<String, File> requestFileParams;
	public ArrayList<File> requestArrFileParams;
}
