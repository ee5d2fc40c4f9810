/*
 * 替身：ShareSDK（闭源分享服务）中分享宫格的简单替代，只保留本应用的回调。
 */
package cn.sharesdk.onekeyshare;

public class PlatformGridView {

	/** 接收分享宫格中本应用两格的点击：1 分享到动态，2 举报 */
	public interface ShareSink {
		public void sink(int type);
	}

	public static ShareSink shareSink;
}
