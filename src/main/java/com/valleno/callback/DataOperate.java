/*
 * Contract each response parser implements: turns raw JSON into typed results.
 */
package com.valleno.callback;

/**
 * 回调数据处理接口：各页面获取的json数据处理
 */
public interface DataOperate<T> {
	final static String TAG= "DataOperate";
    public T operate(Object json ,boolean isNull);
}
