package com.valleno.utils;

import com.valleno.ui.BaseUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：用来存储项目中的一些变量信息：如数量等
 * */
public class MyConfig {
	/**在整个应用中需要共享的数据*/
	public static List<BaseUI> listUI =new ArrayList<BaseUI>();

}
