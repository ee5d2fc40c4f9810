/*
 * 替身：ShareSDK（闭源分享服务）一键分享的简单替代。不向任何外部平台分享，
 * show()只以列表对话框给出本应用的两格（分享到动态、举报），点选后回调PlatformGridView.shareSink。
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class OnekeyShare {

	private static final String[] CELLS = { "分享到动态", "举报" };
	private String title;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This setter and the ones below drop their argument, whereas the library's OnekeyShare keeps
	 * each one for the share.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(CELLS, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (PlatformGridView.shareSink != null) {
							PlatformGridView.shareSink.sink(which + 1);
						}
					}
				}).show();
	}
}
