/*
 * Drives the main activity feed: each ActBean becomes a card with its title, topic, times,
 * address, member count, like, photo and comment counts, creator avatar and nick, a type badge, a
 * label image and red-dot markers. Unless paging is hidden, one extra footer row follows the data
 * and switches between two labels and a progress bar. Clicks and long presses on card parts and on
 * the footer all go to a single ActSink with the view, bean and position. The showbl flag is
 * shared by the footer rendering and the listeners, which set it and refresh the list.
 */
package com.valleno.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.ActBean;
import com.valleno.beans.MessageBean;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.Utils;

import java.util.List;
import java.util.Random;

public class NewActivityAdapter extends BaseAdapter {
	
	/**
	 * Holds ActBean objects; getView casts every non-footer entry to ActBean.
	 */
	private List<Object> list;
	private LayoutInflater inflater;
	private ImageDownLoader imageDownLoader;
	private ActSink actSink;
	/**
	 * True while the footer shows its loading label and progress bar; set by a footer click,
	 * cleared by addList or by a click on any other view.
	 */
	private boolean showbl;
	/**
	 * Badge drawables indexed by act type minus one, so act_type must be 1 to 8; type 1 uses the
	 * first entry and type 8 the last.
	 */
	private int[] attribute = { R.drawable.bg_act_type_1,
			R.drawable.bg_act_type_2, R.drawable.bg_act_type_3,
			R.drawable.bg_act_type_4, R.drawable.bg_act_type_5,
			R.drawable.bg_act_type_6, R.drawable.bg_act_type_7,
			R.drawable.bg_act_type_8 };
	/**
	 * When true the footer row is left out of getCount and never drawn.
	 */
	private boolean showPagebl;

	public NewActivityAdapter(LayoutInflater inflater, List<Object> list,
			ImageDownLoader imageDownLoader) {
		this.inflater = inflater;
		this.list = list;
		this.imageDownLoader = imageDownLoader;
		showbl = false;
	}

	/**
	 * Swaps the list without touching showbl, so a footer left in its loading state stays that
	 * way.
	 */
	public void setList(List<Object> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void setOnActSink(ActSink actSink) {
		this.actSink = actSink;
	}

	/**
	 * 设置显示状态
	 * 
	 * @param showbl
	 */
	public void setShowbl(boolean showbl) {
		this.showbl = showbl;
		this.notifyDataSetChanged();
	}

	/**
	 * 设置显示状态
	 * 
	 * @param showPagebl
	 */
	public void setShowPagebl(boolean showPagebl) {
		this.showPagebl = showPagebl;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends into the current list in place and resets showbl, so the footer goes back to its
	 * non-loading label once a page arrives.
	 */
	public void addList(List<Object> list) {
		this.list.addAll(list);
		showbl = false;
		this.notifyDataSetChanged();
	}

	public List<Object> getList(List<Object> list) {
		return this.list;
	}
	

	@Override
	public int getCount() {
		// With paging shown, a list of 10 gives 11 rows and position 10 is the footer; an empty
		// list gives 0, so the footer never shows on its own.
		return showPagebl
				? list.size() 
				: list.size() > 0 
				           ? list.size() + 1 
				           : 0;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {

		// The footer is the position just past the last bean; both branches inflate a fresh view
		// and ignore convertView, so listeners, visibility and colours never carry over from
		// another position.
		if (position == list.size() && !showPagebl) {
			convertView = inflater.inflate(R.layout.new_activity_text_item,
					null);
			final TextView tv_new_activity_text_item = (TextView) convertView
					.findViewById(R.id.tv_new_activity_text_item);
			// Label and progress bar both follow showbl; the footer hands a null bean to
			// setOnClick, so the sink receives null for it.
			tv_new_activity_text_item.setText(showbl ? "正在加载" : "查看更多");
			setOnClick(tv_new_activity_text_item, null, position);

			ProgressBar pb_new_activity_text_item = (ProgressBar) convertView
					.findViewById(R.id.pb_new_activity_text_item);
			pb_new_activity_text_item.setVisibility(showbl 
					                               ? View.VISIBLE 
					                               : View.GONE);
		} else {
			convertView = inflater.inflate(R.layout.new_activity_item, null);
			ActBean actBean = (ActBean) list.get(position);
			final int act_id = actBean.getAct_id();
			final TextView tv_new_activity_item_title = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_title);
			tv_new_activity_item_title.setText(actBean.getAct_name());
			TextView tv_new_activity_item_title2 = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_title2);
			tv_new_activity_item_title2.setText(actBean.getAct_topic());

			TextView tv_new_activity_item_time = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_time);
			tv_new_activity_item_time.setText(actBean.getAct_time());

			ImageView iv_new_activity_item_attribute = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_attribute);

			iv_new_activity_item_attribute
					.setImageResource(attribute[actBean.getAct_type() - 1]);

			String address = actBean.getAct_address();
			// 地址超过8个字将分成两行
			if (address.length() > 8) {
				// Addresses longer than eight characters get a line break after the eighth:
				// "ABCDEFGHIJ" becomes "ABCDEFGH", a newline, then "IJ".
				address = address.substring(0, 8) + "\n"
						+ address.substring(8);
			}
			TextView tv_new_activity_item_address = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_address);
			tv_new_activity_item_address.setBackgroundColor(0);
			tv_new_activity_item_address.setText(address);

			TextView tv_new_activity_item_mennum = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_mennum);
			tv_new_activity_item_mennum.setText(actBean.getAct_join_count()
					+ "/" + actBean.getAct_count());
			String actFqTime = actBean.getAct_fq_time();
			TextView tv_new_activity_item_time2 = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_time2);
			tv_new_activity_item_time2.setText(Utils.getStandardDate(actFqTime));
			/** 发起人头像 */
			final ImageView tv_new_activity_item_ico = (ImageView) convertView
					.findViewById(R.id.tv_new_activity_item_ico);
			String act_fqr_pic = actBean.getAct_fqr_pic();
			// A non-null return is shown at once below, and the listener covers a later callback;
			// the avatar also gets a click listener so taps on it reach the sink.
			Bitmap bitmap = imageDownLoader.downloadImage(act_fqr_pic, 3,
					new ImageDownLoader.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							tv_new_activity_item_ico.setImageBitmap(bitmap);
						}
					});
			setOnClick(tv_new_activity_item_ico, actBean, position);
			if (bitmap != null) {
				tv_new_activity_item_ico.setImageBitmap(bitmap);
			}

			// 发起人昵称
			TextView tv_new_activity_item_name = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_name);
			tv_new_activity_item_name.setText(actBean.getAct_fqr_nick());
			// tv_new_activity_item_signature
			TextView tv_new_activity_item_signature = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_signature);
			tv_new_activity_item_address.setBackgroundColor(0);
			/** 动态设置多行，活动列表展示2行*/
			tv_new_activity_item_signature.setMaxLines(2);
			/** 动态设置省略号显示在末尾*/
			tv_new_activity_item_signature
					.setEllipsize(TextUtils.TruncateAt.END);
			tv_new_activity_item_signature.setText(actBean.getAct_desc());

			// tv_new_activity_item_niunum
			TextView tv_new_activity_item_niunum = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_niunum);

			// The like count gets a suffix only when act_laud_type is 1; any other value shows the
			// bare count.
			String laudText = "";
			int act_laud_type = actBean.getAct_laud_type();
			if (1 == act_laud_type) {
				laudText = "已赞";
			}
			tv_new_activity_item_niunum.setText(actBean.getAct_laud() + laudText);

			// tv_new_activity_item_imgnum
			TextView tv_new_activity_item_imgnum = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_imgnum);
			tv_new_activity_item_imgnum
					.setText(String.valueOf(actBean.getAct_photo_num()));

			// tv_new_activity_item_messnum
			TextView tv_new_activity_item_messnum = (TextView) convertView
					.findViewById(R.id.tv_new_activity_item_messnum);
			tv_new_activity_item_messnum.setText(String.valueOf(actBean
					.getAct_comment()));

			LinearLayout ll_new_activity_item_niunum = (LinearLayout) convertView
					.findViewById(R.id.ll_new_activity_item_niunum);

			ImageView iv_new_activity_item_niunum = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_niunum);

			int laudType = actBean.getAct_laud_type();

			// Type 0 wires the like area and its icon to the sink; type 1 leaves them without
			// listeners and unfocusable; any other value does neither.
			if (0 == laudType) { 
				setOnClick(ll_new_activity_item_niunum, actBean, position);
				setOnClick(iv_new_activity_item_niunum, actBean, position);
			} else if (1 == laudType) { 
				ll_new_activity_item_niunum.setFocusable(false);
				iv_new_activity_item_niunum.setFocusable(false);
			}

			// ll_new_activity_item_imgnum
			LinearLayout ll_new_activity_item_imgnum = (LinearLayout) convertView
					.findViewById(R.id.ll_new_activity_item_imgnum);
			setOnClick(ll_new_activity_item_imgnum, actBean, position);

			// iv_new_activity_item_imgnum
			ImageView iv_new_activity_item_imgnum = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_imgnum);
			setOnClick(iv_new_activity_item_imgnum, actBean, position);

			// ll_new_activity_item_messnum
			LinearLayout ll_new_activity_item_messnum = (LinearLayout) convertView
					.findViewById(R.id.ll_new_activity_item_messnum);
			setOnClick(ll_new_activity_item_messnum, actBean, position);

			// iv_new_activity_item_messnum
			ImageView iv_new_activity_item_messnum = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_messnum);
			setOnClick(iv_new_activity_item_messnum, actBean, position);

			// item
			LinearLayout ll_new_activity_item = (LinearLayout) convertView
					.findViewById(R.id.ll_new_activity_item);
			setOnClick(ll_new_activity_item, actBean, position);

			// iv_new_activity_item_biaoqian
			ImageView iv_new_activity_item_biaoqian = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_biaoqian);
			// Label 0 picks one of the first ten label images at random on each bind, so it can
			// change whenever the row is redrawn; 11 leaves the layout's default image; any other
			// value n uses entry n minus one.
			if (actBean.getAct_lable() == 0) {
				int random = new Random().nextInt(10);
				iv_new_activity_item_biaoqian
						.setImageResource(Constants.arrLabelId[random]);
			} else if (actBean.getAct_lable() != 11) {
				iv_new_activity_item_biaoqian.setImageResource(Constants.arrLabelId[actBean
						.getAct_lable() - 1]);
			}

			// Long presses on the address and the description also reach the sink, with the same
			// bean and position as clicks.
			setOnLongClick(tv_new_activity_item_address, actBean, position);
			setOnLongClick(tv_new_activity_item_signature, actBean, position);

			/** 红点提示 */
			ImageView ivChat = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_point_chat);
			ImageView ivPhoto = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_point_photo);
			ImageView ivComment = (ImageView) convertView
					.findViewById(R.id.iv_new_activity_item_point_comment);
			// Pending messages are looked up by act id in a shared static map; child type 0 or 3
			// shows the chat dot, 1 the photo dot and 2 the comment dot, and any other type shows
			// none.
			List<MessageBean> listMessBean = XmppChatManagerListener.map
					.get(act_id);
			if (null != listMessBean) {
				for (int i = 0; i < listMessBean.size(); i++) {
					MessageBean messageBean = listMessBean.get(i);
					if (0 == messageBean.getMsg_act_child_type()
							|| 3 == messageBean.getMsg_act_child_type()) {
						ivChat.setVisibility(View.VISIBLE);
					} else if (1 == messageBean.getMsg_act_child_type()) {
						ivPhoto.setVisibility(View.VISIBLE);
					} else if (2 == messageBean.getMsg_act_child_type()) {
						ivComment.setVisibility(View.VISIBLE);
					}
				}
			}
			/**显示成员已满或者活动已取消*/
			if(1 == actBean.getAct_state()){
				// State 1 appends a suffix to the member count text set earlier, overwriting it.
				tv_new_activity_item_mennum.setText(actBean.getAct_join_count()
						+ "/" + actBean.getAct_count()+"(成员已满)");
				
			}else if(2 == actBean.getAct_state()){ 
				// State 2 appends a suffix to the title and turns it gray; any other state keeps
				// the plain title and count.
				tv_new_activity_item_title.setText(actBean.getAct_name()+"(已取消)");
				tv_new_activity_item_title.setTextColor(inflater.getContext()
						.getResources().getColor(R.color.gray));
				
			}
		}

		return convertView;
	}

	/**
	 * Each click first recomputes showbl from the clicked view's id: it is true only for the
	 * footer label, which then triggers a refresh to draw the loading state; a click anywhere else
	 * clears it without refreshing. The sink is called afterwards, only if one has been set.
	 */
	private void setOnClick(View v, final ActBean actBean, final int position) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showbl = v.getId() == R.id.tv_new_activity_text_item;
				if (showbl) {
					notifyDataSetChanged();
				}
				if (actSink != null) {
					actSink.sink(v, actBean, position);
				}
			}
		});
	}

	/**
	 * Follows the same flow as setOnClick for long presses; returning false tells Android the long
	 * press was not consumed.
	 */
	private void setOnLongClick(final View v, final ActBean actBean,
			final int position) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				showbl = v.getId() == R.id.tv_new_activity_text_item;
				if (showbl) {
					notifyDataSetChanged();
				}
				if (actSink != null) {
					actSink.sink(v, actBean, position);
				}
				return false;
			}
		});
	}

	/**
	 * A single callback for every interactive view; actBean is null when the footer label is the
	 * source, so implementations tell views apart by v.getId().
	 */
	public interface ActSink {
		void sink(View v, ActBean actBean, int position);
	}

}
