/*
 * Lists the local image folders that GetImgUtil gathers. When one is tapped, it opens ImgsActivity
 * with that folder's FileTraversal and closes itself. prepareData fills list and sets the adapter
 * on listView, so findView_AddListener must have assigned listView before prepareData runs. Each
 * row shows the folder name, its image count and a thumbnail of the folder's first image, which
 * GetImgUtil loads and hands back through imgCallBack.
 */
package com.valleno.ui.act.getimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.ui.BaseUI;

import java.util.List;

/**
 * 本机图片文件夹列表，点选一个文件夹后进入ImgsActivity选图
 */
public class ImgFileListActivity extends BaseUI implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Folders returned by GetImgUtil.LocalImgFileList. Adapter positions index straight into this
	 * list, so getView and onItemClick rely on it not changing while it is shown.
	 */
	private List<FileTraversal> list;
	private GetImgUtil util;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.get_img_file_list);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
	}

	@Override
	protected void findView_AddListener() {
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("选择相册");
		util = new GetImgUtil(this);
		list = util.LocalImgFileList();
		listView.setAdapter(new FileAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		// The chosen FileTraversal travels as the "data" extra. The finish() that follows means
		// backing out of ImgsActivity does not come back to this list.
		intent.putExtra("data", list.get(position));
		startActivity(intent);
		finish();
	}

	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImgFileListActivity.this, R.layout.get_img_file_adapter, null);
			}
			FileTraversal ft = list.get(position);
			((TextView) convertView.findViewById(R.id.filename_textview)).setText(ft.filename);
			((TextView) convertView.findViewById(R.id.filecount_textview)).setText(ft.filecontent.size() + "张");
			ImageView imageView = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			// Clearing first keeps a reused row from showing the previous folder's thumbnail until
			// the new one arrives.
			imageView.setImageBitmap(null);
			// The first path in filecontent serves as the folder's cover image.
			util.imgExcute(imageView, imgCallBack, ft.filecontent.get(0));
			return convertView;
		}
	}

	private ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};
}
