/*
 * Receives a loaded bitmap together with the ImageView it should fill.
 */
package com.valleno.ui.act.getimg;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView,Bitmap bitmap);
}
