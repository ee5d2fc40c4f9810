/*
 * Maps emoji codes such as "[微笑]" to drawable names read from the emoji asset file, and turns a
 * code into text drawn as that drawable. getFileText must run before lookups return anything;
 * until then emojiMap is empty and getDrawableName gives null for every code.
 */
package com.valleno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 表情转换工具类：表情代码如"[微笑]"与表情图片的对应
 */
public class FaceConversionUtil {
	/** 表情对照表文件(assets)，每行"表情代码,图片名" */
	private static final String FACE_FILE = "emoji";

	private static FaceConversionUtil mFaceConversionUtil;
	/** 表情代码 -> 图片名 */
	private static volatile Map<String, String> emojiMap = new HashMap<String, String>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstance() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 取表情代码对应的图片名，不是表情时为null
	 */
	public static String getDrawableName(String key) {
		// Static, so callers need no instance; it reads whichever map getFileText last published.
		return emojiMap.get(key);
	}

	/**
	 * 生成显示为表情图片的文字
	 */
	public SpannableString addFace(Context context, int imgId, String text, int size) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
		// Scaled to size×size pixels, which makes the image square whatever its original shape.
		bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
		SpannableString spannable = new SpannableString(text);
		// The span covers all of text, so the whole code renders as one image.
		spannable.setSpan(new ImageSpan(context, bitmap), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 读取表情对照表，只保留有图片的表情
	 */
	public void getFileText(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getAssets().open(FACE_FILE), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] arr = line.trim().split(",");
				// Lines without exactly one comma, or that name a drawable missing from the
				// package (getIdentifier returns 0), are dropped.
				if (arr.length == 2 && context.getResources().getIdentifier(arr[1],
						"drawable", context.getPackageName()) != 0) {
					map.put(arr[0], arr[1]);
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The finished map replaces the old one in a single volatile write, so readers never see
		// it half filled. After a read error, the map holds the lines read before the error.
		emojiMap = map;
	}
}
