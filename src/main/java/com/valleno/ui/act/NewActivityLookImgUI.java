package com.valleno.ui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.ActBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ActInfoDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.FileUtils;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen pager over one activity's photos. views holds a blank page, then one page per photo,
 * then a blank page, so pager position p shows listImgMap entry p-1. With 3 photos there are 5
 * pages, and pages 0 and 4 are blank.
 */
public class NewActivityLookImgUI extends BaseUI implements ViewPager.OnPageChangeListener {
	/**
	 * All three codes go to the same handler and must stay distinct from each other.
	 */
	private static final int post_ok = 2;
	private static final int del_post_ok = 3;
	private final int save_ok = 1;
	private ImageView ivDel, download;
	private ViewPager vp_look_img;
	/**
	 * Holds the pager position, which is also the 1-based photo number. It is 0 only after the
	 * last photo is deleted, and download and delete refuse to act then.
	 */
	private int currentNum = 1;
	private int act_id;
	private String photo_id;
	private int total;
	private FileUtils fileUtils;
	private Utils util;
	private ActBean bean;
	private RequestReturnBean returnBean;
	private ImageDownLoader imageDownLoader;
	private ArrayList<View> views;
	private List<Map<String, String>> listImgMap;
	private RelativeLayout rl_title;
	private TextView tvPhotoNum;
	private String photo_url;

	@Override
	protected void loadViewLayout() {
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_activity_look_img);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.vp_look_img:
		case R.id.iv_new_activity_look_item:
			if (rl_title.getVisibility() == View.GONE) {
				rl_title.setVisibility(View.VISIBLE);
			} else {
				rl_title.setVisibility(View.GONE);
			}
			break;
		case R.id.download:
			if (currentNum == 0) {
				Toast.makeText(this, "当前无图片", false).show();
			} else {
				// The file is written off the main thread. The result is posted to the handler so
				// the toast runs on the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						fileUtils.download_file(photo_url, Constants.path
								+ "/DCIM/Camera");
						Message msg = new Message();
						msg.what = save_ok;
						handler.sendMessage(msg);
					}
				}).start();
			}
			break;
		case R.id.delete:
			if (currentNum == 0) {
				Toast.makeText(this, "当前无图片", false).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setMessage("确定删除吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (total >= 0) {
									jsonRequestDelPhoto();
								} else {
									Toast.makeText(NewActivityLookImgUI.this,
											"当前无图片", false).show();
								}
							}

						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						});

				builder.create();
				builder.show();
			}
		}

	}

	@Override
	protected void findView_AddListener() {
		vp_look_img = (ViewPager) findViewById(R.id.vp_look_img);
		vp_look_img.setOnClickListener(this);
		vp_look_img.setOnPageChangeListener(this);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tvPhotoNum = (TextView) findViewById(R.id.tv_photo_num);
		tvPhotoNum.setVisibility(View.VISIBLE);
		ivDel = (ImageView) findViewById(R.id.delete);
		ivDel.setOnClickListener(this);
		download = (ImageView) findViewById(R.id.download);
		download.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("活动相册");
		fileUtils = new FileUtils();
		imageDownLoader = new ImageDownLoader(this);
		util = new Utils();
		bean = new ActBean();
		returnBean = new RequestReturnBean();
		listImgMap = new ArrayList<Map<String, String>>();
		Intent intent = getIntent();
		act_id = intent.getIntExtra("act_id", 0);
		// The default of 1 is the first photo, because page 0 is blank.
		currentNum = intent.getIntExtra("idx", 1);
		jsonRequestActPhoto();
	}

	private void jsonRequestActPhoto() {
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
		} else {
			String url = this.getResources().getString(
					R.string.service_host_address)
					+ getString(R.string.get_act_info_url);
			MyApplication application = (MyApplication) getApplication();
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("act_id", String.valueOf(act_id));
			map.put("user_id", application.user_id);
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map,
					new ActInfoDataOperate(), handler);
		}

	}

	private void jsonRequestDelPhoto() {
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
		} else {
			String url = this.getResources().getString(
					R.string.service_host_address)
					+ getString(R.string.delete_photo_url);
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("photo_id", photo_id);
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, del_post_ok, url, map,
					new ReturnDataOperate(), handler);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case save_ok:
				Toast.makeText(NewActivityLookImgUI.this, "图片已成功保存到相册", true)
						.show();
				break;
			case post_ok:
				// The cast relies on ActInfoDataOperate being the result parser registered for
				// post_ok.
				bean = (ActBean) msg.obj;
				if (1 == bean.getStatus()) {
					listImgMap = bean.getAct_photo_list();
					setData();
					// setData must run first, since the adapter reads views.
					vp_look_img.setAdapter(mPagerAdapter);
					vp_look_img.setCurrentItem(currentNum);
				}
				break;
			case del_post_ok:
				returnBean = (RequestReturnBean) msg.obj;
				if (1 == returnBean.getStatus()) {
					Toast.makeText(NewActivityLookImgUI.this, "删除成功", true)
							.show();
					// The list index is one lower than the pager index, because of the leading
					// blank page.
					listImgMap.remove(currentNum - 1);
					views.remove(currentNum);
					mPagerAdapter.notifyDataSetChanged();
					// Setting the adapter again forces the pager to rebuild its pages. The default
					// getItemPosition reports every page as unchanged, so notifyDataSetChanged
					// alone would keep showing the removed page.
					vp_look_img.setAdapter(mPagerAdapter);
					total = total - 1;
					// Deleting photo 3 of 3 gives total 2 and moves to photo 2. Deleting photo 1
					// of 3 keeps 1. Deleting the only photo leaves 0.
					currentNum = currentNum < total ? currentNum : total;
					vp_look_img.setCurrentItem(currentNum);
					tvPhotoNum.setText(currentNum + "/" + total);
					if (currentNum == 0) {
						ImageView ivNull = (ImageView) findViewById(R.id.iv_look_img);
						ivNull.setVisibility(View.VISIBLE);
						vp_look_img.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};

	PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// After a delete, views is shorter, so the pager can ask to destroy a position past
			// the end.
			if (position < getCount()) {
				((ViewPager) container).removeView(views.get(position));
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	};

	private void setData() {
		MyApplication application = (MyApplication) getApplication();
		// The delete button is shown only when the current user id equals getAct_fqr_id.
		if (application.user_id.equals(String.valueOf(bean.getAct_fqr_id()))) {
			ivDel.setVisibility(View.VISIBLE);
		} else {
			ivDel.setVisibility(View.GONE);
		}
		views = new ArrayList<View>();
		listImgMap = bean.getAct_photo_list();
		total = listImgMap.size();
		if (total != 0) {
			download.setVisibility(View.VISIBLE);
			tvPhotoNum.setText(currentNum + "/" + total);
			View imgView;
			// Leading blank page; swiping onto it bounces back to page 1.
			imgView = View.inflate(this, R.layout.new_activity_look_item, null);
			views.add(imgView);
			for (int i = 0; i < total; i++) {
				imgView = View.inflate(this, R.layout.new_activity_look_item,
						null);
				String photo_url = listImgMap.get(i).get("photo_url");
				final ImageView iv_new_activity_look_item = (ImageView) imgView
						.findViewById(R.id.iv_new_activity_look_item);
				final ProgressBar pb_new_activity_look_item = (ProgressBar) imgView
						.findViewById(R.id.pb_new_activity_look_item);
				pb_new_activity_look_item.setVisibility(View.VISIBLE);
				// The tag is the list index i; the photo sits on pager page i+1.
				iv_new_activity_look_item.setTag(Integer.valueOf(i));
				iv_new_activity_look_item.setOnClickListener(this);
				// 调用ImageDownLoader类
				Bitmap bitmap = imageDownLoader.downloadImage(photo_url, 1,
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								iv_new_activity_look_item
										.setImageBitmap(bitmap);
								pb_new_activity_look_item
										.setVisibility(View.GONE);
							}
						});
				// A non-null return is shown at once. Otherwise the listener sets the image and
				// hides the progress bar later.
				if (bitmap != null) {
					iv_new_activity_look_item.setImageBitmap(bitmap);
					pb_new_activity_look_item.setVisibility(View.GONE);
				}
				views.add(imgView);
			}
			// Trailing blank page; swiping onto it bounces back to the last photo.
			imgView = View.inflate(this, R.layout.new_activity_look_item, null);
			views.add(imgView);
		} else {
			ImageView ivNull = (ImageView) findViewById(R.id.iv_look_img);
			ivNull.setVisibility(View.VISIBLE);
			vp_look_img.setVisibility(View.GONE);
			tvPhotoNum.setText("0/" + total);
		}

	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The blank end pages are never left selected. With 3 photos, page 0 goes to 1 and page 4
		// goes to 3.
		if (position == 0) {
			vp_look_img.setCurrentItem(1);
		} else if (position == views.size() - 1) {
			vp_look_img.setCurrentItem(views.size() - 2);
		} else {
			// photo_url and photo_id are set only here, so download and delete act on the last
			// photo page selected.
			photo_url = listImgMap.get(position - 1).get("photo_url");
			photo_id = listImgMap.get(position - 1).get("photo_id");
			currentNum = position;
			tvPhotoNum.setText(currentNum + "/" + total);
		}
	}
}
