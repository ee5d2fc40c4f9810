/*
 * Backs a friend's profile list: position 0 holds a UserBean drawn as the profile header, and
 * later positions hold ActBean activity rows. Unless showPagebl is set, one extra footer row
 * follows the last item. It reads "查看更多", or "正在加载" with a progress bar while showbl is true.
 * setData and addList replace or extend the data and both clear the loading state, while the two
 * flag setters only change a flag and redraw. Footer taps, activity-row taps and long presses on
 * an activity's address or description go to the FriendInfoActSink set through setOnActSink, with
 * the position and the row's ActBean (null for the footer).
 */
package com.valleno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.ActBean;
import com.valleno.beans.UserBean;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.Utils;

import java.util.List;
import java.util.Random;

/**
 * <pre>
 *      说明         : 好友的资料界面的适配器
 * </pre>
 */
public class FriendInfoActAdapter extends BaseAdapter{

    private Context context;
    private List<Object> list;
    /**
     * True while more items are being fetched: the footer then reads "正在加载" and shows its progress
     * bar.
     */
    private boolean showbl;
    /**
     * When true the footer row is dropped entirely, so getCount equals the list size.
     */
    private boolean showPagebl;
    private ImageDownLoader imageDownLoader;
    /**
     * Optional receiver of clicks and long presses; while it is null every listener set by this
     * adapter does nothing.
     */
    private FriendInfoActSink actSink;

    /**
     * Background per activity type, indexed by act_type - 1, so act_type is expected in 1..8: type
     * 1 picks bg_act_type_1 and type 8 picks bg_act_type_8.
     */
    private int[] attribute = {
            R.drawable.bg_act_type_1,
            R.drawable.bg_act_type_2,
            R.drawable.bg_act_type_3,
            R.drawable.bg_act_type_4,
            R.drawable.bg_act_type_5,
            R.drawable.bg_act_type_6,
            R.drawable.bg_act_type_7,
            R.drawable.bg_act_type_8
    };

    public FriendInfoActAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
        // One downloader per adapter, used by both the header and every activity row.
        imageDownLoader = new ImageDownLoader(context);
        showbl = false;
    }
    
    /**
     * Appends into the same list object passed to the constructor or setData, so the caller's list
     * grows as well, then ends the loading state and redraws.
     */
    public void addList(List<Object> list) {
        this.list.addAll(list);
        showbl = false;
        this.notifyDataSetChanged();
    }
    
    /** 
     * 设置是否显示多页信息的加载情况
     * @param showPagebl 
     */
    public void setShowPagebl(boolean showPagebl) {
        this.showPagebl = showPagebl;
        this.notifyDataSetChanged();
    }

    /** 
     * 设置加载时的控件状态
     * @param showbl 是否加载 
     */
    public void setShowbl(boolean showbl) {
        this.showbl = showbl;
        this.notifyDataSetChanged();
    }

    /**
     * 更新数据
     * @param context
     * @param list 
     */
    public void setData(Context context, List<Object> list) {
        // Keeps the given list reference instead of copying it; later addList calls append to this
        // new list.
        this.context = context;
        this.list = list;
        this.showbl = false;
        this.notifyDataSetChanged();
    }

    /**
     * 设置改适配器的回调接口
     * @param actSink 
     */
    public void setOnActSink(FriendInfoActSink actSink) {
        this.actSink = actSink;
    }

    @Override
    public int getCount() {
        // With three items and showPagebl false the count is 4, and the extra slot is the footer
        // at position 3. An empty list gives 0, so no footer appears without data. With showPagebl
        // true the count is just 3.
        return showPagebl ? list.size() : (list.size() > 0 ? list.size()+1 : 0);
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
        View view;
        // The footer test runs first. If the list holds only the profile, position 1 equals
        // list.size() and becomes the footer, while position 0 falls to the header branch. A new
        // view is inflated on every call and convertView is not used.
        if (position == list.size() && !showPagebl) {
            view = View.inflate(context, R.layout.new_activity_text_item, null);
            TextView tv_new_activity_text_item = (TextView) view.findViewById(R.id.tv_new_activity_text_item);
            tv_new_activity_text_item.setText(showbl ? "正在加载" : "查看更多");
            // Footer clicks reach the sink with a null ActBean and position equal to list.size().
            setOnClick(tv_new_activity_text_item, null, position);
            ProgressBar pb_new_activity_text_item = (ProgressBar) view.findViewById(R.id.pb_new_activity_text_item);
            pb_new_activity_text_item.setVisibility(showbl ? View.VISIBLE : View.GONE);
        } else if (position == 0) {
            view = View.inflate(context, R.layout.friend_info_top, null);
            final ImageView ivPic = (ImageView) view.findViewById(R.id.iv_friend_info_ico);
            final ImageView ivSex = (ImageView) view.findViewById(R.id.iv_friend_info_sex);
            TextView tvNick = (TextView) view.findViewById(R.id.tv_friend_info_nick);
            TextView tvPhone = (TextView) view.findViewById(R.id.tv_friend_info_phone);
            TextView tvEmail = (TextView) view.findViewById(R.id.tv_friend_info_email);
            TextView tvBirthday = (TextView) view.findViewById(R.id.tv_friend_info_birthday);
            TextView tvAddress = (TextView) view.findViewById(R.id.tv_friend_info_adress);
            TextView tvJob = (TextView) view.findViewById(R.id.tv_friend_info_job);
            TextView tvSchool = (TextView) view.findViewById(R.id.tv_friend_info_school);
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_friend_info_desc);

            // The header branch relies on the first list element being a UserBean; the cast throws
            // otherwise.
            UserBean userBean = (UserBean) list.get(position);
            String pic_url = userBean.getUser_pic();
            // A non-null bitmap returned here is shown at once; the listener sets whatever bitmap
            // it delivers later on the same ImageView.
            Bitmap bitmap = imageDownLoader.downloadImage(pic_url, 3, new ImageDownLoader.onImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String url) {
                    ivPic.setImageBitmap(bitmap);
                }
            });
            if (null != bitmap) {
                ivPic.setImageBitmap(bitmap);
            }
            String sex = userBean.getSex();
            // "0" selects the woman icon; any other value, null included, selects the man icon.
            if ("0".equals(sex)) {
                ivSex.setImageResource(R.drawable.sex_woman);
            } else {
                ivSex.setImageResource(R.drawable.sex_man);
            }
            
            int is_friend = userBean.getIs_friend();
          View viewPhone = view.findViewById(R.id.ll_friend_info_top_phone);
          // is_friend 0 shows the phone row filled with the number and 1 hides it. Any other value
          // keeps the layout's default visibility and leaves the number unset.
          if (is_friend == 0) {
              viewPhone.setVisibility(View.VISIBLE);
              tvPhone.setText(userBean.getPhone_num());
          } else if (1 == is_friend) {
              viewPhone.setVisibility(View.GONE);
          }
          tvNick.setText(userBean.getNick());
            tvEmail.setText(userBean.getEmail());
            tvBirthday.setText(userBean.getBirthday());
            tvAddress.setText(userBean.getAddress());
            tvJob.setText(userBean.getJob());
            tvSchool.setText(userBean.getSchool());
            tvDesc.setText(userBean.getDesc());
        } else {
            view = View.inflate(context, R.layout.new_activity_item, null);
            // Every position other than 0 and the footer must hold an ActBean for this cast.
            final ActBean actBean = (ActBean) list.get(position);
            TextView tv_new_activity_item_title = (TextView) view.findViewById(R.id.tv_new_activity_item_title);
            tv_new_activity_item_title.setText(actBean.getAct_name());
            TextView tv_new_activity_item_title2 = (TextView) view.findViewById(R.id.tv_new_activity_item_title2);
            tv_new_activity_item_title2.setText(actBean.getAct_topic());
            TextView tv_new_activity_item_time = (TextView) view.findViewById(R.id.tv_new_activity_item_time);
            tv_new_activity_item_time.setText(actBean.getAct_time());
            String address = actBean.getAct_address();
            // Addresses longer than 8 characters are split after the 8th: a 10-character address
            // becomes its first 8 characters, a newline, then the last 2. The address is
            // dereferenced here, so it must not be null.
            if (address.length() > 8) {
                address = new StringBuilder(address.substring(0, 8)).append("\n").append(address.substring(8)).toString();
            }
            TextView tv_new_activity_item_address = (TextView) view.findViewById(R.id.tv_new_activity_item_address);
            tv_new_activity_item_address.setText(address);
            ImageView iv_new_activity_item_attribute = (ImageView) view.findViewById(R.id.iv_new_activity_item_attribute);
            // An act_type of 3 reads attribute[2], which is bg_act_type_3.
            iv_new_activity_item_attribute.setImageResource(attribute[actBean.getAct_type() - 1]);
            TextView tv_new_activity_item_mennum = (TextView) view.findViewById(R.id.tv_new_activity_item_mennum);
            // Shown as joined/total: 3 joined of 10 gives "3/10".
            tv_new_activity_item_mennum.setText(new StringBuilder(String.valueOf(actBean.getAct_join_count())).append("/").append(actBean.getAct_count()).toString());
            String actFqTime = actBean.getAct_fq_time();
            TextView tv_new_activity_item_time2 = (TextView) view.findViewById(R.id.tv_new_activity_item_time2);
            tv_new_activity_item_time2.setText(Utils.getStandardDate(actFqTime));
            final ImageView iv_new_activity_item_ico = (ImageView) view.findViewById(R.id.tv_new_activity_item_ico);
            String pic_url = actBean.getAct_fqr_pic();
            Bitmap bitmap = imageDownLoader.downloadImage(pic_url, 3, new ImageDownLoader.onImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String url) {
                    iv_new_activity_item_ico.setImageBitmap(bitmap);
                }
            });
            if (null != bitmap) {
                iv_new_activity_item_ico.setImageBitmap(bitmap);
            }
            setOnClick(iv_new_activity_item_ico, actBean, position);
            TextView tv_new_activity_item_name = (TextView) view.findViewById(R.id.tv_new_activity_item_name);
            tv_new_activity_item_name.setText(actBean.getAct_fqr_nick());
            TextView tv_new_activity_item_signature = (TextView) view.findViewById(R.id.tv_new_activity_item_signature);
            // The description is capped at two lines, with an ellipsis at the end when it is cut.
            tv_new_activity_item_signature.setMaxLines(2);
            tv_new_activity_item_signature.setEllipsize(TextUtils.TruncateAt.END);
            tv_new_activity_item_signature.setText(actBean.getAct_desc());
            TextView tv_new_activity_item_niunum = (TextView) view.findViewById(R.id.tv_new_activity_item_niunum);
            TextView tv_new_activity_item_imgnum = (TextView) view.findViewById(R.id.tv_new_activity_item_imgnum);
            tv_new_activity_item_imgnum.setText(String.valueOf(actBean.getAct_photo_num()));
            TextView tv_new_activity_item_messnum = (TextView) view.findViewById(R.id.tv_new_activity_item_messnum);
            tv_new_activity_item_messnum.setText(String.valueOf(actBean.getAct_comment()));
            LinearLayout ll_new_activity_item_niunum = (LinearLayout) view.findViewById(R.id.ll_new_activity_item_niunum);
            ImageView iv_new_activity_item_niunum = (ImageView) view.findViewById(R.id.iv_new_activity_item_niunum);
            int laudType = actBean.getAct_laud_type();
            // Laud type 0 shows the plain count and makes both the laud container and its icon
            // clickable. Type 1 appends "已赞" to the count and wires no click, so the sink hears
            // nothing from it. Other values keep the layout's text and set no listener.
            if (laudType == 0) {
                tv_new_activity_item_niunum.setText(String.valueOf(actBean.getAct_laud()));
                setOnClick(ll_new_activity_item_niunum, actBean, position);
                setOnClick(iv_new_activity_item_niunum, actBean, position);
            } else if (1 == laudType) {
                tv_new_activity_item_niunum.setText(new StringBuilder(String.valueOf(actBean.getAct_laud())).append("已赞").toString());
                ll_new_activity_item_niunum.setFocusable(false);
                iv_new_activity_item_niunum.setFocusable(false);
            }
            LinearLayout ll_new_activity_item_imgnum = (LinearLayout) view.findViewById(R.id.ll_new_activity_item_imgnum);
            setOnClick(ll_new_activity_item_imgnum, actBean, position);
            ImageView iv_new_activity_item_imgnum = (ImageView) view.findViewById(R.id.iv_new_activity_item_imgnum);
            setOnClick(iv_new_activity_item_imgnum, actBean, position);
            LinearLayout ll_new_activity_item_messnum = (LinearLayout) view.findViewById(R.id.ll_new_activity_item_messnum);
            setOnClick(ll_new_activity_item_messnum, actBean, position);
            ImageView iv_new_activity_item_messnum = (ImageView) view.findViewById(R.id.iv_new_activity_item_messnum);
            setOnClick(iv_new_activity_item_messnum, actBean, position);
            ImageView iv_new_activity_item_biaoqian = (ImageView) view.findViewById(R.id.iv_new_activity_item_biaoqian);
            // Label 0 picks one of the first ten entries of Constants.arrLabelId at random on each
            // draw, so the tag may change whenever the row is redrawn. Label 11 keeps the layout's
            // image. Any other label n uses entry n-1, so label 3 uses index 2.
            if (actBean.getAct_lable() == 0) {
                Random rand = new Random();
                int nextInt = rand.nextInt(10);
                iv_new_activity_item_biaoqian.setImageResource(Constants.arrLabelId[nextInt]);
            } else {
                if (actBean.getAct_lable() != 11) {
                    iv_new_activity_item_biaoqian.setImageResource(Constants.arrLabelId[actBean.getAct_lable() - 1]);
                }
            }
            LinearLayout ll_new_activity_item = (LinearLayout) view.findViewById(R.id.ll_new_activity_item);
            // The whole row reports taps to the sink with this row's ActBean; the address and
            // description report long presses the same way.
            setOnClick(ll_new_activity_item, actBean, position);
            setOnLongClick(tv_new_activity_item_address, actBean, position);
            setOnLongClick(tv_new_activity_item_signature, actBean, position);
        }
        return view;
    }

    /**
     * 设置点击回调
     * @param v 点击的控件
     * @param actBean 相应的动态信息
     * @param position 点击的位置 
     */
    private void setOnClick(final View v, final ActBean actBean, final int position) {
        // The sink receives the view that was clicked, so one callback can tell footer, row,
        // avatar, laud, photo and comment taps apart by view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != actSink) {
                    actSink.sink(v, actBean, position);
                }
            }
        });
    }

    /**
     * 设置长按回调
     * @param v 点击的控件
     * @param actBean 相应的动态信息
     * @param position 点击的位置
     */
    private void setOnLongClick(final View v, final ActBean actBean, final int position) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != actSink) {
                    actSink.sink(v, actBean, position);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * <pre>
     *      说明 : 好友信息活动的回调接口
     * </pre>
     *
     */
    public interface FriendInfoActSink {
        /**
         * 回调函数
         * @param v 点击的View 位置为list.size时控件为TextView
         * @param actBean 相应的动态信息
         * @param position 位置
         */
        public void sink(View v, ActBean actBean, int position);
    }

}
