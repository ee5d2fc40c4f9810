/*
 * Drives an expandable invite picker: idxList gives the order of group keys into map, and each
 * FriendGroupBean lists its UserBean members. Checkbox and row clicks write the new state into the
 * beans, not the views, then call notifyDataSetChanged. Each redraw rebuilds every group checkbox
 * from its members' flags. Members marked isCheckFixed stay selected whatever is clicked.
 */
package com.valleno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.FriendGroupBean;
import com.valleno.beans.UserBean;
import com.valleno.utils.ImageDownLoader;

import java.util.List;
import java.util.Map;

public class InviteAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	private Map<String, FriendGroupBean> map;
	/**
	 * Group position n reads map.get(idxList.get(n)), so idxList needs at least as many keys as
	 * map has entries.
	 */
	private List<String> idxList;
    private ImageDownLoader mImageDownLoader;
    
    public InviteAdapter(Context context, Map<String, FriendGroupBean> map, List<String> idxList, ImageDownLoader mImageDownLoader) {
        this.context = context;
        this.map = map;
        this.idxList = idxList;
        this.mImageDownLoader = mImageDownLoader;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return map.get(idxList.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // Counts map entries, not idxList entries; a null map gives no groups.
        return null == map ? 0 : map.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<UserBean> listBean = map.get(idxList.get(groupPosition)).getListChildren();
        // A group whose member list is null yields a null child.
        return null == listBean ? null : map.get(idxList.get(groupPosition)).getListChildren().get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<UserBean> listBean = map.get(idxList.get(groupPosition)).getListChildren();
        // A null member list counts as 0 children.
        return null == listBean ? 0 : (null == map ? 0 : map.get(idxList.get(groupPosition)).getListChildren().size());
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.activities_yaoqing_one_item, null);
        }

        final FriendGroupBean friendGroupBean = map.get(idxList.get(groupPosition));

        TextView tvName = (TextView) convertView
                .findViewById(R.id.tv_activities_yaoqing_one_item_name);
        tvName.setText(friendGroupBean.getG_name());
        TextView tvOpen = (TextView) convertView
                .findViewById(R.id.tv_activities_yaoqing_one_item_open);
        // "-" marks an expanded group, "+" a collapsed one.
        tvOpen.setText(isExpanded ? "-" : "+");
        final CheckBox cb = (CheckBox) convertView
                .findViewById(R.id.cb_activities_yaoqing_one_item);

        // 组内成员全部选中时，分组才算选中
        int i = 0;
        // The loop stops at the first unchecked member, so i equals the size only when all are
        // checked. Members checked, unchecked, checked stop at i = 1, and the group is unchecked.
        // An empty group ends with 0 == 0 and counts as checked.
        for (; i < friendGroupBean.getListChildren().size(); i++) {
            final UserBean userBean = friendGroupBean.getListChildren().get(i);
            if (!userBean.isCheck()) {
                break;
            }
        }
        // Written back into the bean on every header draw, replacing any flag set on the group
        // elsewhere.
        friendGroupBean.setChecked(i == friendGroupBean.getListChildren().size());
        cb.setChecked(friendGroupBean.isChecked());

        // Without this the checkbox would take focus, and the header row could not be clicked to
        // expand or collapse.
        cb.setFocusable(false);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 0 sets the checked flag of every group; any other group sets only its own.
                if (groupPosition == 0) {
                    for (int i = 0; i < map.size(); i++) {
                        FriendGroupBean friendGroupBean2 = map.get(idxList.get(i));
                        friendGroupBean2.setChecked(cb.isChecked());
                    }
                } else {
                    friendGroupBean.setChecked(cb.isChecked());
                }

                // Only this group's members follow the box. The redraw then recomputes every
                // header from its members.
                final List<UserBean> listChildren = friendGroupBean.getListChildren();
                for (int i = 0; i < listChildren.size(); i++) {
                    final UserBean userBean = listChildren.get(i);
                    userBean.setCheck(cb.isChecked());
                }
                InviteAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

	@Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.activities_yaoqing_one_chlild_item, null);
        }

        final FriendGroupBean friendGroupBean = map.get(idxList.get(groupPosition));
        final UserBean userBean = friendGroupBean.getListChildren().get(childPosition);

        final ImageView ivPhoto = (ImageView) convertView
                .findViewById(R.id.iv_act_yaoqing_chlild_user_pic);
        // A non-null bitmap returned here is shown at once; the listener applies one delivered
        // later.
        Bitmap bitmap = mImageDownLoader.downloadImage(userBean.getUser_pic(), 2, new ImageDownLoader.onImageLoaderListener() {

            @Override
            public void onImageLoader(Bitmap bitmap, String url) {
                ivPhoto.setImageBitmap(bitmap);
            }
        });
        if (null != bitmap) {
            ivPhoto.setImageBitmap(bitmap);
        }

        TextView tvNick = (TextView) convertView
                .findViewById(R.id.tv_act_yaoqing_chlild_nick);
        // Nick and name are joined with no separator.
        tvNick.setText(userBean.getNick() + userBean.getName());
        TextView tvNum = (TextView) convertView
                .findViewById(R.id.tv_act_yaoqing_chlild_phone);
        tvNum.setText(userBean.getPhone_num());
        final CheckBox cb = (CheckBox) convertView
                .findViewById(R.id.cb_act_yaoqing_chlild);
        // Members with isCheckFixed set are fixed as selected. Their box is forced back to checked on
        // every click, and isCheck is kept equal to isCheckFixed.
        if (!userBean.isCheckFixed()) {
            // The box reflects the bean, and its click stores the box's new state.
            cb.setChecked(userBean.isCheck());
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userBean.setCheck(cb.isChecked());
                    InviteAdapter.this.notifyDataSetChanged();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row stores the opposite of what the box shows, and the redraw
                    // then updates the box.
                    userBean.setCheck(!cb.isChecked());
                    InviteAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            cb.setChecked(userBean.isCheckFixed());
            userBean.setCheck(userBean.isCheckFixed());
            // A reused row may still carry another member's row listener.
            convertView.setOnClickListener(null);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.setChecked(userBean.isCheckFixed());
                    InviteAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

}
