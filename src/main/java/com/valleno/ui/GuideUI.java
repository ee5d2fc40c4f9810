/*
 * Shows three guide images in a ViewPager. When the user keeps swiping left on the last page, or
 * taps the guide button, it stores the guide flag in the config preferences and replaces itself
 * with LoginUI. onPageSelected keeps currentIndex in step with the pager, so onTouch knows when
 * the last page is showing.
 */
package com.valleno.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valleno.R;

import java.util.ArrayList;
import java.util.List;

public class GuideUI extends BaseUI implements ViewPager.OnPageChangeListener, View.OnTouchListener{
	private int lastX = 0;
	private boolean isLoading;
	private ViewPager viewPager;
	private List<View> views;
	private int[] guidePics;
	private int currentIndex;

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.guide);
	}

	@Override
	public void findView_AddListener() {
		isLoading = false;
		guidePics = new int[]{R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3};
		LayoutInflater mInflater = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		views = new ArrayList<View>();
		// Each page view is inflated once and kept in views, so the adapter adds and removes the
		// same instances instead of creating new ones.
		for (int i = 0; i < guidePics.length; i++) {
			View view = mInflater.inflate(R.layout.guide_viewpager_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_guide_viewpager_item);
			imageView.setImageResource(guidePics[i]);
			views.add(view);
		}	
		currentIndex = 0;
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnTouchListener(this);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = views.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the page View itself
				// as its key object.
				return view == object;
			}
		});
	}
	
	private void setCurView(int position) {
        // Ignores positions outside the three pages, such as a tag of 3 or -1.
        if (position < 0 || position >= guidePics.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

	@Override
	public void prepareData() {
	
	}
	
    @Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 在最后一页继续向左滑动时进入登录页
			if (lastX - event.getX() > 0 && currentIndex == views.size() - 1) {
				// One swipe delivers many MOVE events, and isLoading makes the preference write
				// and LoginUI launch happen only once.
				if (!isLoading) {
					isLoading = true;
					SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					// LoginUI reads this key to decide whether to open the guide again.
					edit.putBoolean("guide", true);
					edit.commit();
					startActivity(new Intent(GuideUI.this, LoginUI.class));
					finish();
				}
			}
			break;
		}
		// Returning false leaves the event to the ViewPager, so normal paging still works.
		return false;
	}

	@Override
	protected void back() {
		
	}

	@Override
	protected void onMyClick(View v) {
		if(v.getId() == R.id.btn_guide_viewpager_item){
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("guide", true);
			edit.commit();
			startActivity(new Intent(GuideUI.this, LoginUI.class));
			finish();
		} else {
			// Any other clicked view must carry its page index as an Integer tag.
			int position = (Integer) v.getTag();
			setCurView(position);
		}
	}
}
