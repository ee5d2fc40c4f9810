/*
 * Backs a small grid of activity photos drawn from a list of string maps, showing at most three at
 * first. Each cell loads the map's "photo_url" through an ImageDownLoader and applies the bitmap
 * either from the direct return or from the listener callback. A null entry in the last list
 * position shows an add-image drawable instead. setLeng lets the caller widen or narrow the
 * visible count, clamped to the list size.
 */
package com.valleno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valleno.R;
import com.valleno.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

public class NewActBodyImgAdapter extends BaseAdapter {

    private List<Map<String,String>> listMap;
    private LayoutInflater inflater;
    private ImageDownLoader  imageDownLoader;
    private int leng;
    public final static int MARK = 3;
	public NewActBodyImgAdapter(Context context,List<Map<String,String>> listMap) {
		this.inflater = LayoutInflater.from(context);
		this.listMap = listMap;
		imageDownLoader = new ImageDownLoader(context);
		// Caps the initial count at MARK: 2 maps give 2 cells and 7 maps give 3.
		this.leng = listMap.size() < MARK ? listMap.size() : MARK;
	}
	public void setData(Context context,List<Map<String,String>> listMap){
		this.inflater = LayoutInflater.from(context);
		this.listMap = listMap;
		this.leng = listMap.size() < MARK ? listMap.size() : MARK;
	}
	/**
	 * Takes the smaller of the request and the list size: with 5 maps, setLeng(10) gives 5 and
	 * setLeng(2) gives 2.
	 */
	public void setLeng(int leng) {
		this.leng = listMap.size()<leng
					? listMap.size() 
					: leng ;
	}
	@Override
	public int getCount() {
		return this.leng;
	}
	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.new_activity_body_img_item, null);
		}
		final  ImageView iv_new_activity_body_img_item = (ImageView) convertView.findViewById(R.id.iv_new_activity_body_img_item);
		
		Map<String,String> map = listMap.get(position);
		// A null map marks a slot without photo data; the add-image drawable appears only when
		// that slot is the last element of the whole list, not merely the last visible cell.
		if(map !=null){
			String photo_url = map.get("photo_url");
			Bitmap bitmap = imageDownLoader.downloadImage(photo_url,1, new ImageDownLoader.onImageLoaderListener() {

				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					iv_new_activity_body_img_item.setImageBitmap(bitmap);
				}
			});
			if(bitmap!=null){
				iv_new_activity_body_img_item.setImageBitmap(bitmap);
			}
		}
		/**没有图片数据时，判断是否为最后一个 ，如果是显示新增图片*/
		else if(position == listMap.size()-1){
			iv_new_activity_body_img_item.setImageResource(R.drawable.addimg);
		}
		return convertView;
	}

}
