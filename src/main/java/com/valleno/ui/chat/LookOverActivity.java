/*
 * Shows one local image full screen, decoded at reduced size, with a title bar that each tap on
 * the image shows or hides. prepareData resolves imgPath, and both buttons then use it. Download
 * copies the file into the camera folder on a worker thread. Upload sends the file with the user
 * id and act id in a file request. Results from both come back as messages to the shared handler,
 * which shows toasts and opens or closes the progress dialog held by util.
 */
package com.valleno.ui.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.FileUtils;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看图片
 * 
 */
public class LookOverActivity extends BaseUI {

	private Utils util;
	private ImageView alo_iv;
	private RelativeLayout rl_title;
	private Bitmap bmp;
	private String imgPath="";
	private FileUtils fileUtils;
	/**
	 * Used as a case label in the handler's switch, so it must differ from post_sendFile_ok and
	 * the Constants codes there; duplicate labels would not compile.
	 */
	private final int save_ok = 1;
	/**
	 * Static, so one value is shared by every instance and stays set until changed; it is read
	 * only when views are bound, to decide whether the upload button appears.
	 */
	public static boolean showUpload = false;
	private static final int post_sendFile_ok = 5;

	@Override
	protected void loadViewLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_look_over);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.alo_iv:
			if (rl_title.getVisibility() == View.GONE) {
				rl_title.setVisibility(View.VISIBLE);
			} else {
				rl_title.setVisibility(View.GONE);
			}
			break;
		case R.id.download:
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Removes every character that is not a word character or a dot, separators
					// included, and keeps at most the last 14. For example,
					// "/sdcard/a/b/img_123.jpg" becomes "sdcardabimg_123.jpg" (19 chars), which is
					// cut to "dabimg_123.jpg".
					String strName = imgPath.replaceAll("[^\\w.]", "");
					if(strName.length()>=14){
						strName = strName.substring(strName.length() -14);
					}
					fileUtils.copyFile(imgPath,Constants.path+"/DCIM/Camera/"+strName);
					// Posting to the handler makes the toast run on the handler's thread instead
					// of this worker thread.
					Message msg = new Message();
					msg.what = save_ok;
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.upload:
			// The one-element list matches jsonRequestSendFile, which turns each path into a File.
			if(imgPath!=null){
				ArrayList<String> list = new ArrayList<String>();
				list.add(imgPath);
				jsonRequestSendFile(list);
			}
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		this.alo_iv = (ImageView) findViewById(R.id.alo_iv);
		this.alo_iv.setOnClickListener(this);
		this.rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		if(showUpload){
			ImageView upload = (ImageView) findViewById(R.id.upload);
			upload.setVisibility(View.VISIBLE);
			upload.setOnClickListener(this);
		}
		ImageView download = (ImageView) findViewById(R.id.download);
		download.setVisibility(View.VISIBLE);
		download.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("查看大图");
		this.util = new Utils();
		this.fileUtils = new FileUtils();
		imgPath = this.getIntent().getStringExtra("img_path");
		if(imgPath!=null){
			// indexOf is not 0 both when the prefix is absent (-1) and when it appears later. In
			// either case the value is treated as a bare name under the chat image folder, with
			// separators stripped as in the download case.
			if(imgPath.indexOf(Constants.path)!=0){
				imgPath = Constants.path+"/com.valleno/image/chat"+"/"+imgPath.replaceAll("[^\\w.]", "");
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only reads the size into opts, so the sample size can be chosen
			// before any pixels are allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opts);
			int width=opts.outWidth;
			
			// Example: width 2000 with chat_img_size 200 px gives 2000/200/2 = 5; the decoder uses
			// a power of two no larger than that, so 4. A width of 300 gives 0 by integer
			// division, and the next line raises it to 1.
			opts.inSampleSize = width/this.getResources().getDimensionPixelSize(R.dimen.chat_img_size)/2;
			opts.inSampleSize = (opts.inSampleSize > 1 ? opts.inSampleSize : 1);
			opts.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bmp = BitmapFactory.decodeFile(imgPath, opts);
			alo_iv.setImageBitmap(bmp);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory; nulling the field keeps a recycled bitmap
		// from being used again.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 上传图片到活动相册
	 * 
	 * @param listFile
	 */
	private void jsonRequestSendFile(ArrayList<String> listFile) {
		// util is created in prepareData, so before that the upload does nothing.
		if (util == null) {
			return;
		}
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
			return;
		}
		String url = this.getResources().getString(R.string.service_host_address).concat(this.getString(R.string.send_photo_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getApplication()).user_id);
		map.put("act_id", this.getIntent().getStringExtra("act_id"));
		ArrayList<File> files = new ArrayList<File>();
		for(int i =0;i<listFile.size();i++){
			File file = new File(listFile.get(i));
			files.add(file);
		}
		// post_sendFile_ok and handler are passed in so the reply comes back as that message code.
		netUtils.requestNetMoreFile(this, post_sendFile_ok, url, map, files,
				new ReturnDataOperate(), handler);
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case post_sendFile_ok:
				if (util != null) {
					util.dismissDialog();
				}
				RequestReturnBean bean = (RequestReturnBean) msg.obj;
				// Only status 1 gets a toast; other statuses close the dialog silently.
				if (bean.getStatus() == 1) {
					Toast.makeText(LookOverActivity.this, "图片上传活动相册成功", true).show();
				}
				break;
			case save_ok:
				Toast.makeText(LookOverActivity.this, "图片已成功保存到相册", true).show();
				break;
			// The prepare code opens the upload progress dialog and a failure closes it.
			case Constants.PREPARE_OPERATE:
				if (util != null) {
					util.showProgressDialog(LookOverActivity.this, "图片正在上传中...");
				}
				break;
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				break;
			}
		}
	};
}
