/*
 * Application-wide constants and a few mutable statics that several screens share. The fixed
 * values cover file paths, network result types, chat recording and audio download states,
 * broadcast actions, friend actions and request codes. The mutable statics (path, IS_DYNAMIC,
 * DENSITY, WIDTH, HEIGHT, CHAT_RECODE_STATE, xmppManager, listActivity) hold whatever the last
 * writer stored. SizeUtils reads DENSITY.
 */
package com.valleno.utils;

import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.valleno.R;
import com.valleno.pn.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups reuse the same numbers (JSON_DATA, CHAT_RECODE_ING and DOWNLOAD_WORK are all 1), so a
 * code only means something together with the API it was passed to. PHONES_*_INDEX values 0 to 3
 * follow the order of PHONES_PROJECTION: display name, number, photo id, contact id. Reordering
 * either side breaks cursor reads by index. LETTER holds 26 letters plus "#". DENSITY, WIDTH and
 * HEIGHT stay 0 until something assigns them.
 */
public class Constants {
	/**在整个应用中需要共享的数据*/
	public final static List<Activity> listActivity = new ArrayList<Activity>();
	/**保存文件的父路径*/
	private final static String _path = "/com.valleno/";
	/**音频存储路径*/
	public final static String _audio = _path + "audio";
	/**话题图片本地存储的路径*/
	public final static String _imgIco = _path + "image/ico";
	/**话题图片本地存储的路径*/
	public final static String _imgChat = _path + "image/chat";
	/**用户头像的存放路径*/
	public final static String _imgPhoto = _path + "image/photo";
	/**拍照时保存的文件路径*/
	public static String path;
	/**活动详情是否由动态页打开，true:是；false:否*/
	public static boolean IS_DYNAMIC = false;
	/**预处理，服务器正常操作*/
	public static final int PREPARE_OPERATE = -1000;
	/**请求失败*/
	public static final int REQUEST_FAILED = -1;
	/**以JSON格式发送数据*/
	public static final int JSON_DATA = 1;
	/**发送的数据是图片格式*/
	public static final int IMAGE_DATA = 2;
	/**发送的数据是流式格式*/
	public static final int BYTE_DATA = 3;
	/**发送的数据是普通的String字符串*/
	public static final int DATA = 4;
	/**不需要返回数据结果*/
	public static final int NO_RETURN = 5;
	/**保存共享数据的路径*/
	public static final String SHARED_PREFERENCE_NAME = "client_preferences_xmpp";
	/**xmpp服务器地址*/
	public static final String XMPP_HOST = "XMPP_HOST";
	/**xmpp服务器端口号*/
	public static final String XMPP_PORT = "XMPP_PORT";
	/**xmpp服务器的用户名*/
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	/**xmpp服务器的密码*/
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	/**存放与集合常量定中的屏幕密度*/
	public static float DENSITY =0;
	/**获得联系人信息returnCode a*/
	public static int CHAT_COMMON_WORD_CODE = 110;
	/**屏幕宽度*/
	public static int WIDTH = 0;
	/**屏幕高度*/
	public static int HEIGHT = 0;
	/**语音最小时间*/
	public static final int CHAT_MIN_TIME = 1;
	/**语音最大时间*/
	public static final int CHAT_MAX_TIME = 50;
	/**语音中途暂停时间*/
	public static final int CHAT_TEMP_TIME = 30 * 1000;
	/**开始录制*/
	public static final int CHAT_RECODE_ING = 1;
	/**停止录制*/
	public static final int CHAT_RECODE_ED = 2;
	/***正常录制状态*/
	public static final int CHAT_RECODE_NO = 0;
	/**录制声音的状态*/
	public static int CHAT_RECODE_STATE = 0;
	/**音频播放状态*/
	public static final int DOWNLOAD_PREPARE = 0;
	/**音频下载播放遍数状态*/
	public static final int DOWNLOAD_WORK = 1;
	/**音频下载播放成功状态*/
	public static final int DOWNLOAD_OK = 2;
	/**音频下载播放失败状态*/
	public static final int DOWNLOAD_ERROR = 3;
	/**获取点击的是相机 */
	public static final int TAKE_PHO_REQUEST_CODE = 2;
	/**获取点击的是相册 */
	public static final int PICK_PIC_REQUEST_CODE = 1;
	/**频道通知广播 */
	public static final String ACTIVITIES_RECEIVER_ACTION="com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver";
	/**好友申请广播*/
	public static final String FRIENDS_RECEIVER_ACTION = "com.valleno.ui.frients.FriendsMainUI.FriendsReceiver";
	/**消息通知广播 */
	public static final String MESSAGE_ACTION = "com.valleno.ui.MessReceiver";

	/**联系人显示名称*/
	public static final int PHONES_DISPLAY_NAME_INDEX =0;
	/**电话号码*/
	public static final int PHONES_NUMBER_INDEX = 1;
	/**头像ID*/
	public static final int PHONES_PHOTO_ID_INDEX = 2;
	/**联系人的ID*/
	public static final int PHONES_CONTACT_ID_INDEX = 3;
	/**获得的图片路径名参数*/
	public static final String IMG_PATH = "img_path";
	/**回调Activity的包名与类名参数---相册与相机*/
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	/**
	 * Like its package-name partner, the key string equals the constant's name. The two are meant
	 * to travel together so the receiving screen can name the activity to return to.
	 */
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
	/**好友信息变化时好友通知状态操作：增加好友 */
	public static final int ACTION_FRIEND_ADD = 0x22;
	/** 好友信息变化时好友通知状态操作 */
	public static final int ACTION_FRIEND_INVITE = 0x23;
	/**好友信息变化时好友通知状态操作*/
	public static final int ACTION_FRIEND_ACCEPT = 0x24;
	/**好友信息变化时好友通知状态操作*/
	public static final int ACTION_FRIEND_DELETE = 0x25;
	/**好友信息变化时好友通知状态操作*/
	public static final int ACTION_FRIEND_SELETE = 0x26;

	/** 手机中查询到的联系人信息的 PROJECTION(查询条件或集合) */
	public static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };

	/** 字母索引数据*/
	public static String[] LETTER = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };
	/**聊天标签数据*/
	public static final String[] arrLabel = new String[] { "随机" , "永远在一起",
			"没你怎么行", "心情美美", "扬帆就出海", "朋友干杯", "那时你在吗", "不见不散", "时间真的能倒退", "向右看齐", "突然想见你", "不选"};
	/**聊天频道标签选择成功数据*/
	public static final int[] arrLabelId = new int[] { R.drawable.biaoqian_0, R.drawable.biaoqian_1 , 
		R.drawable.biaoqian_2, R.drawable.biaoqian_3,
			R.drawable.biaoqian_4, R.drawable.biaoqian_5, R.drawable.biaoqian_6, 
			R.drawable.biaoqian_7, R.drawable.biaoqian_8, R.drawable.biaoqian_9};

	/**这是好友是否选一起聊天复选框保存状态*/
	public static final int COMMON_CHECKBOX_YES = 30;
	/**这是好友是否选一起聊天复选框保存状态*/
	public static final int COMMON_CHECKBOX_NO = 31;
	/**这是好友列表一一对应的复选框状态与在数据表中的数据*/
	public static final int FRIEND_CHECKBOX_YES = 32;
	/**这是好友列表一一对应的复选框状态与在数据表中的数据*/
	public static final int FRIEND_CHECKBOX_NO = 33;
	
	/** 程序中的xmpp对象 */
	public static XmppManager xmppManager = null;
}
