/*
 * Grid adapter over one folder's image paths. Each cell shows a thumbnail loaded through
 * GetImgUtil and a CheckBox that starts ticked when ImgsActivity.filelist already holds that path.
 * Taps on a cell go to the OnItemClickClass with the position and that cell's own CheckBox, so the
 * selection rules stay with the caller.
 */
package com.valleno.ui.act.getimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valleno.R;

import java.util.List;

/**
 * 文件夹内图片的网格；勾选状态按ImgsActivity.filelist显示，点击交给OnItemClickClass
 */
public class ImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private GetImgUtil util;

	/**
	 * Callback for cell taps. checkBox is the box inside the tapped cell, so the receiver can tick
	 * or untick it directly.
	 */
	public interface OnItemClickClass {
		public void OnItemClick(View v, int position, CheckBox checkBox);
	}

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		util = new GetImgUtil(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 每格都新建视图：ImgsActivity保存着所选格的CheckBox，复用会让它指向别的图片
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.get_img_item, parent, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
		String path = data.get(position);
		// filelist may still be null before anything has been chosen; in that case every box
		// starts unticked.
		checkBox.setChecked(ImgsActivity.filelist != null && ImgsActivity.filelist.contains(path));
		util.imgExcute(imageView, imgCallBack, path);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is final and captured per cell, so each listener reports its own index.
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		});
		return view;
	}

	private ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};
}
