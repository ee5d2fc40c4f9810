/*
 * Shows the images of one folder in a grid and lets the user pick up to nine, each shown as a
 * thumbnail in a bottom strip. The folder comes from the intent's "data" parcelable. Grid taps go
 * through onItemClickClass, which toggles the cell's checkbox and adds or removes both the
 * thumbnail and the path in the static filelist. hashImage maps grid position to thumbnail so a
 * deselect removes the right view, and tapping a thumbnail also deselects it. sendfiles saves the
 * picks as PNG files and swaps their paths into filelist.
 */
package com.valleno.ui.act.getimg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valleno.R;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.Toast;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImgsActivity extends BaseUI {

	private GridView imgGridView;
	private FileTraversal fileTraversal;
	private LinearLayout select_layout;
	/**
	 * Static, so the selected paths stay reachable after this activity finishes; prepareData
	 * replaces it with a new list each time the screen is set up.
	 */
	public static ArrayList<String> filelist;
	/**
	 * Key is the grid position, value is the thumbnail added to the strip for that position.
	 */
	private HashMap<Integer, ImageView> hashImage;
	private Bundle bundle;
	private Button choiceButton;
	private ImgsAdapter imgsAdapter;
	private GetImgUtil util;
	private RelativeLayout relativeLayout2;
	private ImageDownLoader imageDownLoader;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.get_img_photogrally);
	}

	@Override
	protected void back() {
		// removeAll with itself empties the selection before returning to the folder list.
		filelist.removeAll(filelist);
		Intent intent = new Intent(this, ImgFileListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {

		// Closes the screen with filelist still holding the current selection.
		case R.id.button3:
			finish();
			break;

		}
	}

	@Override
	protected void findView_AddListener() {
		this.imgGridView = (GridView) findViewById(R.id.gridView1);
		this.select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		this.relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		this.choiceButton = (Button) findViewById(R.id.button3);
		this.choiceButton.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		bundle = getIntent().getExtras();
		fileTraversal = bundle.getParcelable("data");
		setTitle(fileTraversal.filename);
		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,
				this.onItemClickClass);
		imgGridView.setAdapter(this.imgsAdapter);
		hashImage = new HashMap<Integer, ImageView>();
		this.filelist = new ArrayList<String>();
		util = new GetImgUtil(this);
		this.imageDownLoader = new ImageDownLoader(this);
	}

	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View v, int position, CheckBox checkBox) {
			String filePath = fileTraversal.filecontent.get(position);
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				// Removes the thumbnail stored for this position; the hashImage entry itself is
				// left in place.
				select_layout.removeView(hashImage
						.get(position));
				filelist.remove(filePath);
				choiceButton.setText("已选择("
						+ select_layout.getChildCount() + ")张");
			} else {
				// The nine-image limit is counted from the strip's children, which match the
				// selected thumbnails.
				if (select_layout.getChildCount() >= 9) {
					Toast.makeText(ImgsActivity.this, "你最多只能选择9张照片", false)
							.show();
				} else {
					try {
						checkBox.setChecked(true);
						Log.i("img", "img choise position->" + position);
						ImageView iconImage = iconImage(filePath,
								position, checkBox);
						if (iconImage != null) {
							hashImage.put(position, iconImage);
							filelist.add(filePath);
							select_layout.addView(iconImage);
							choiceButton.setText("已选择("
									+ select_layout.getChildCount()
									+ ")张");
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index,
			CheckBox checkBox) throws FileNotFoundException {
		 // Thumbnails are square with a side of the strip's measured height minus 10 px; a 110 px
		 // strip gives 100 by 100.
		 LinearLayout.LayoutParams layoutParams = new
		 LinearLayout.LayoutParams(
		 relativeLayout2.getMeasuredHeight() - 10,
		 relativeLayout2.getMeasuredHeight() - 10);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(layoutParams);
		imageView.setBackgroundResource(R.drawable.imgbg);
		float alpha = 100;
		imageView.setAlpha(alpha);
		// The bitmap is delivered through imgCallBack, which sets it on this same ImageView.
		util.imgExcute(imageView, imgCallBack, filepath);
		// Tapping the thumbnail unchecks its grid box, removes it from the strip and drops its
		// path.
		imageView.setOnClickListener(new ImgOnclick(filepath, checkBox));
		return imageView;
	}

	class BottomImgIcon implements AdapterView.OnItemClickListener {
		int index;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

	}

	/**
	 * Holds the path and grid checkbox of one selected image so a tap on its thumbnail can undo
	 * that selection.
	 */
	class ImgOnclick implements View.OnClickListener {
		String filepath;
		CheckBox checkBox;

		public ImgOnclick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View arg0) {
			checkBox.setChecked(false);
			select_layout.removeView(arg0);
			choiceButton.setText("已选择("
					+ select_layout.getChildCount() + ")张");
			filelist.remove(filepath);
		}
	}

	ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	/**
	 * Closes the screen without clearing filelist.
	 */
	public void tobreak(View view) {
		finish();
	}

	public void sendfiles() {
		String path;
		// Each path is loaded, saved as a PNG named from the path's word characters only, and
		// replaced by the saved path. "/sdcard/DCIM/a.jpg" becomes "sdcardDCIMajpg.png". remove(i)
		// followed by add(0, path) keeps the size constant and shifts the unvisited entries back
		// to index i: [a, b] becomes [pa, b] and then [pb, pa]. The list therefore ends as saved
		// paths in reverse order.
		for (int i = 0; i < filelist.size(); i++) {
			Bitmap bitmap = imageDownLoader.downloadImage(filelist.get(i), 0,
					null);
			path = Constants.path + "/" + "/com.valleno/image/photo"
					+ "/" + filelist.get(i).replaceAll("[\\W]", "") + ".png";
			util.SaveBitmap(bitmap, path);
			filelist.remove(i);
			filelist.add(0, path);
		}
	}

}
