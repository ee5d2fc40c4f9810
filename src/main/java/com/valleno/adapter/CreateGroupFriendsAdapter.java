package com.valleno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.UserBean;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;

import java.util.List;

/**
 * 创建组群时候  所有好友列表适配器
 *
 */
public class CreateGroupFriendsAdapter extends BaseAdapter {
    /**
     * Holds the data list and handler by reference; the image loader is built once and keeps the
     * context given to the constructor.
     */
    private Context context;
    private List<UserBean> listUserBean;
    private Handler handler;
    private ImageDownLoader imageDownLoader;

    public CreateGroupFriendsAdapter(Context context, List<UserBean> listUserBean,
                                     Handler handler) {
        super();
        this.context = context;
        this.listUserBean = listUserBean;
        this.handler = handler;
        this.imageDownLoader = new ImageDownLoader(context);
    }

    /**
     * Swaps in new references only. The list redraws after the caller calls
     * notifyDataSetChanged(), and the image loader keeps its original context.
     */
    public void setData(Context context, List<UserBean> listUserBean, Handler handler) {
        this.context = context;
        this.listUserBean = listUserBean;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return listUserBean.size();
    }

    @Override
    public Object getItem(int position) {
        return listUserBean.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused with every field set again; only a missing one is inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.friend_all_item, null);
        }
        final UserBean userBean = listUserBean.get(position);
        TextView tvOpen = (TextView) view.findViewById(R.id.tv_all_friends_item_open);
        // The row layout carries both an open link and a checkbox; here the link is hidden and the
        // checkbox shown so each friend can be picked for the group.
        tvOpen.setVisibility(View.GONE);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_all_friends_item);
        cb.setVisibility(View.VISIBLE);
        cb.setChecked(userBean.isCheck());
        final ImageView ivPic = (ImageView) view.findViewById(R.id.iv_all_friends_item_photo);
        TextView tvNick = (TextView) view.findViewById(R.id.tv_all_friends_item_nick);
        TextView tvName = (TextView) view.findViewById(R.id.tv_all_friends_item_name);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_all_friends_item_phone);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_all_friends_item_desc);
        tvNick.setText(userBean.getNick());
        String name = userBean.getName();
        // The literal-first equals cannot throw on null, and the null test keeps "(null)" from
        // being shown; a row without a name is cleared.
        if (!"".equals(name) && name != null) {
            tvName.setText("(" + name + ")");
        } else {
            tvName.setText("");
        }
        tvPhone.setText(userBean.getPhone_num());
        tvDesc.setText(userBean.getDesc());
        String url = userBean.getUser_pic();
        ivPic.setTag(url);
        // A non-null return is drawn at once, else the default photo; the listener sets a bitmap
        // handed later only while the row still shows that url.
        Bitmap bitmap = imageDownLoader.downloadImage(
                url,
                3,
                new ImageDownLoader.onImageLoaderListener() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String url) {
                        if (url.equals(ivPic.getTag())) {
                            ivPic.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            ivPic.setImageBitmap(bitmap);
        } else {
            ivPic.setImageResource(R.drawable.photo_default);
        }
        // The checkbox has already toggled when onClick runs, so 30 means just checked and 31 just
        // unchecked, each carrying the user id; the bean keeps the tick for a reused row.
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userBean.setCheck(cb.isChecked());
                Message msg = new Message();
                msg.obj = userBean.getUser_id();
                if (cb.isChecked()) {
                    msg.what = Constants.COMMON_CHECKBOX_YES;
                } else {
                    msg.what = Constants.COMMON_CHECKBOX_NO;
                }
                handler.sendMessage(msg);
            }
        });
        return view;
    }

}
