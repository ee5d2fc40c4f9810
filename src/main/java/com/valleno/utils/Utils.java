/*
 * Mixed helpers: a network check, one waiting dialog per Utils instance, phone-number checks and
 * cleanup, relative time text, index lookups for the contact letter bar and for labels, contact
 * reading and stream conversion. Only the dialog methods use instance state, so each screen that
 * shows a dialog keeps its own Utils.
 */
package com.valleno.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valleno.R;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用工具类
 */
public class Utils {
	/** 等待提示框 */
	private Dialog dialog;

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 显示等待提示框，msg为空时显示默认文字
	 */
	public void showProgressDialog(Context context, String msg) {
		// Dismisses any dialog this instance already shows, so at most one is open at a time.
		dismissDialog();
		View view = View.inflate(context, R.layout.common_waiting_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_common_waiting_dialog_content);
		tv.setText(TextUtils.isEmpty(msg) ? "正在加载，请稍候..." : msg);
		dialog = new Dialog(context, R.style.custom_dialog_style);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 关闭等待提示框
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next call starts fresh.
		dialog = null;
	}

	/**
	 * 验证是否为大陆手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits, starting with 1 and then a digit from 3 to 9; spaces or a
		// +86 prefix make it fail.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 把秒数时间戳转为"刚刚"、"x分钟前"等描述，超过30天显示日期
	 */
	public static String getStandardDate(String timeStr) {
		long time;
		try {
			// Input is in seconds and may be fractional; anything unparsable is returned
			// unchanged.
			time = (long) (Double.parseDouble(timeStr) * 1000);
		} catch (Exception e) {
			return timeStr;
		}
		// For example, 90 s ago gives "1分钟前" and 7200 s gives "2小时前". A time in the future gives a
		// negative count and shows "刚刚".
		long second = (System.currentTimeMillis() - time) / 1000;
		if (second < 60) {
			return "刚刚";
		} else if (second < 60 * 60) {
			return second / 60 + "分钟前";
		} else if (second < 24 * 60 * 60) {
			return second / (60 * 60) + "小时前";
		} else if (second < 30 * 24 * 60 * 60) {
			return second / (24 * 60 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 取名字首字母在Constants.LETTER中的位置，非字母开头的归入"#"
	 */
	public int getPinYinIdx(String name) {
		String letter = "#";
		if (name != null && name.trim().length() > 0) {
			char c = name.trim().charAt(0);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// A Chinese character uses the first letter of its first pinyin reading (张 gives Z).
			// Any other character has no pinyin and is used as it is.
			letter = (pinyin != null && pinyin.length > 0) ? pinyin[0].substring(0, 1)
					: String.valueOf(c);
		}
		letter = letter.toUpperCase();
		// The last entry of Constants.LETTER is never compared; it is the fallback index for
		// anything not matched.
		for (int i = 0; i < Constants.LETTER.length - 1; i++) {
			if (Constants.LETTER[i].equals(letter)) {
				return i;
			}
		}
		return Constants.LETTER.length - 1;
	}

	/**
	 * 取标签在Constants.arrLabel中的位置，找不到时为0(随机)
	 */
	public int getArrLabelIdx(String label) {
		for (int i = 0; i < Constants.arrLabel.length; i++) {
			if (Constants.arrLabel[i].equals(label)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 读取手机通讯录，每项含phone_num与phone_name
	 */
	public List<Map<String, String>> getPhoneContacts(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				Constants.PHONES_PROJECTION, null, null, null);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			String phone = normalizePhone(cursor.getString(Constants.PHONES_NUMBER_INDEX));
			// Rows with no digits are skipped. A number stored under several contacts appears once
			// per row.
			if (phone.length() == 0) {
				continue;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone_num", phone);
			map.put("phone_name", cursor.getString(Constants.PHONES_DISPLAY_NAME_INDEX));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 整理电话号码：只留数字，去掉86国家码
	 */
	public String normalizePhone(String str) {
		if (str == null) {
			return "";
		}
		str = str.replaceAll("[^0-9]", "");
		// A 13-digit number starting with 86 loses those two digits, leaving 11; numbers of other
		// lengths are kept whole.
		if (str.length() == 13 && str.startsWith("86")) {
			str = str.substring(2);
		}
		return str;
	}

	/**
	 * 输入流转为UTF-8字符串
	 */
	public String getString(InputStream is) throws IOException {
		return new String(getByteArray(is), "UTF-8");
	}

	/**
	 * 输入流转为图片
	 */
	public Bitmap getBitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * 输入流转为字节数组
	 */
	public byte[] getByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads to the end of the stream but does not close it; closing is left to the caller.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}
}
