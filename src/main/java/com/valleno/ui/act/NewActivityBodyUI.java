/*
 * Shows one activity's detail page: members, photos, comments, likes and the title-bar action that
 * joins, quits or manages it. prepareData reads act_id and type from the intent, sets a first
 * title button and starts the details and first-comments requests. Replies reach handler, which
 * fills the page through setValue or the comment adapter. Each user action (like, comment, join or
 * quit, manage menu, photo upload, dynamic share) posts its own request; on success its reply
 * reloads the details and usually tells the other members over XMPP through sendXmppMess. The
 * shared fields bean, act_state, act_join_state, requestType and commentPage connect the click
 * code to the reply code, while static fields such as chatNum, ImgsActivity.filelist and
 * Constants.IS_DYNAMIC carry state to and from other screens.
 */
package com.valleno.ui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformGridView;

import com.google.gson.Gson;
import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.NewActBodyIcoAdapter;
import com.valleno.adapter.NewActBodyImgAdapter;
import com.valleno.adapter.NewActBodyTextAdapter;
import com.valleno.beans.ActBean;
import com.valleno.beans.MessageBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ActCommentDataOperate;
import com.valleno.callback.impl.ActInfoDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.pop.PopInput;
import com.valleno.pop.PopSet;
import com.valleno.ui.BaseUI;
import com.valleno.ui.act.getimg.GetImgUtil;
import com.valleno.ui.act.getimg.ImgFileListActivity;
import com.valleno.ui.act.getimg.ImgsActivity;
import com.valleno.ui.chat.ChatUI;
import com.valleno.ui.chat.LookOverActivity;
import com.valleno.ui.friends.FriendsInfoUI;
import com.valleno.utils.Constants;
import com.valleno.utils.FaceConversionUtil;
import com.valleno.utils.FileUtils;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.views.MyGridView;
import com.valleno.views.MyListView;
import com.valleno.views.RefreshLinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 新建活动 内容
 */
public class NewActivityBodyUI extends BaseUI implements
        AdapterView.OnItemClickListener, PlatformGridView.ShareSink,
        RefreshLinearLayout.OnHeaderRefreshListener,XmppChatManagerListener.XmppMessCallBack,View.OnLongClickListener {

    /**
     * viewAll is the root layout captured as the share screenshot; viewComment and viewPhoto are
     * shown and hidden together with the comment header and the photo section.
     */
    private View viewAll,viewComment,viewPhoto;
    /**
     * Filled by setValue from bean, except tvComment, which the comment reply shows only when the
     * current page has comments.
     */
    private TextView tv_new_activity_item_title, tv_new_activity_item_title2,
            tv_new_activity_item_time, tv_new_activity_item_address,tv_new_activity_item_mennum,
            tv_new_activity_item_time2, tv_new_activity_item_name,
            tv_new_activity_item_signature, tv_new_activity_item_niunum,
            tv_new_activity_item_messnum,tv_new_activity_more,tvComment;
    /**
     * tv_new_activity_item_ico is an ImageView holding the creator's avatar; the two "la" images
     * are the expand and collapse arrows of the member and photo grids.
     */
    private ImageView  tv_new_activity_item_ico,iv_new_activity_item_attribute,iv_new_activity_body_icola,iv_new_activity_body_imgla;

    private MyGridView gv_new_activity_body_ico, gv_new_activity_body_img;

    private MyListView lv_new_activity_body;

    private NewActBodyIcoAdapter newActBodyIcoAdapter;
    private NewActBodyImgAdapter newActBodyImgAdapter;
    private NewActBodyTextAdapter newActBodyTextAdapter;

    /**
     * setValue and the comment reply point these fields at the lists inside the parsed beans, so
     * the adapters get new data through setData, not through the lists they were built with.
     */
    private List<Map<String, String>> listIcoMap, listImgMap, listTextMap;

    /**
     * While a flag is false its grid shows at most the adapter's MARK items; when true it shows
     * the whole list.
     */
    private boolean icoExpanded = false, imgExpanded = false;
    /**
     * One-based page of the comment list, ten comments per page; a value of 1 makes the comment
     * reply replace the list, and any larger value makes it append.
     */
    private int commentPage = 1;

    /**
     * Items of the manage popup, built by setValue only for the creator's view; it stays null for
     * other viewers.
     */
    private String[] arrTitle;

    private ImageDownLoader imageDownLoader;

    /**
     * Message codes for the handlers: messnum_ok carries text typed into the comment popup rather
     * than a server reply, and post_sendFile_ok goes to handlerSendFile instead of handler.
     */
    private final static int post_ok = 1, post_laud_ok = 2, messnum_ok = 3,post_messnum_ok = 4, post_sendFile_ok = 5,manage_post_ok = 6,post_dynamic_share= 7,get_mess_post_ok = 8;
    /**
     * act_join_state 1 means the button offers joining and 2 means it offers quitting; act_state 0
     * is open, 1 is full, 2 is cancelled; requestType is the action code sent by jsonRequestManage
     * (1 join, 2 quit, 3 mark full, 4 keep inviting, 5 cancel, 6 restore).
     */
    private int act_join_state,act_state,requestType;
    private ImageView title_mess;
    private  TextView title_mess_num;
    private LinearLayout ll_new_activity_body_img_pb,llPhoto;
    private RefreshLinearLayout rll_new_activity_body;

    private Utils util;

    /**
     * type comes from the intent and is -1 when absent: 0 can join, 1 created by the user, 2
     * already joined, 3 decided once details show who the creator is, 4 shows both grids fully
     * expanded.
     */
    private int act_id, type,msg_type;
    ImageView iv_new_activity_item_biaoqian;
    private ClipboardManager clip;

    /**
     * Background loading of the face text data; see initFaceData.
     */
    private  Runnable runnable;
    private Thread faceThread;

    private ActBean bean;
    private RequestReturnBean returnBean;
    /**
     * Lets type 3 pages reset act_join_state to 1 only on the first details load, so reloads after
     * a join or quit keep the flipped state.
     */
    private boolean isFirst = true;

    /**
     * Unread chat count for the title badge; it is static, so every instance of this page shares
     * it, and prepareData resets it to zero on each creation.
     */
    public static int chatNum;
    /**
     * Local path of the saved screenshot; if saving fails it keeps its previous value, which is
     * null before the first share.
     */
    private String sharePicUrl;

    // 活动类型图标
    private int[] attribute = { R.drawable.bg_act_type_1,
            R.drawable.bg_act_type_2, R.drawable.bg_act_type_3,
            R.drawable.bg_act_type_4, R.drawable.bg_act_type_5,
            R.drawable.bg_act_type_6, R.drawable.bg_act_type_7,
            R.drawable.bg_act_type_8 };

    /**
     * Only sets the layout; prepareData uses views found in findView_AddListener, so BaseUI has to
     * run that hook before prepareData.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.new_activity_body);

    }

    /**
     * Broadcasts key 5 on the activities receiver action before finishing, so whatever listens on
     * that action learns that this page has closed.
     */
    @Override
    protected void back() {
        Intent intentClose = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
        intentClose.putExtra("key", 5);
        sendBroadcast(intentClose);
        finish();
    }

    @Override
    protected void onMyClick(View v) {
        // 详情未到（离线打开或请求失败）时不处理点击
        if(bean == null){
            return;
        }
        // Every branch reads bean or data derived from it, which is why clicks wait for the
        // details reply.
        switch (v.getId()) {
            case R.id.iv_new_activity_body_icola:
                // Toggling swaps the adapter length between MARK and the full member count and
                // resets the adapter, which makes the grid lay itself out again at the new height.
                if (icoExpanded) {
                    icoExpanded = false;
                    newActBodyIcoAdapter.setLeng(NewActBodyIcoAdapter.MARK);
                    iv_new_activity_body_icola.setImageResource(R.drawable.downla);
                } else {
                    icoExpanded = true;
                    newActBodyIcoAdapter.setLeng(listIcoMap.size());
                    iv_new_activity_body_icola.setImageResource(R.drawable.upla);
                }
                gv_new_activity_body_ico.setAdapter(newActBodyIcoAdapter);
                break;
            case R.id.iv_new_activity_body_imgla:
                if (imgExpanded) {
                    imgExpanded = false;
                    newActBodyImgAdapter.setLeng(NewActBodyImgAdapter.MARK);
                    iv_new_activity_body_imgla.setImageResource(R.drawable.downla);
                } else {
                    imgExpanded = true;
                    newActBodyImgAdapter.setLeng(listImgMap.size());
                    iv_new_activity_body_imgla.setImageResource(R.drawable.upla);
                }
                gv_new_activity_body_img.setAdapter(newActBodyImgAdapter);
                break;
            case R.id.tv_new_activity_more:
                // The page counter moves before the request, so the reply sees a value above 1 and
                // appends through addData instead of replacing the list.
                commentPage++;
                jsonRequestGetMess(commentPage);
                newActBodyTextAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_new_activity_item_niunum:
            case R.id.iv_new_activity_item_niunum:
                // A like is sent only while the user has not liked yet (0); after a successful
                // like the details reload returns 1, and further taps do nothing.
                int act_laud_type = bean.getAct_laud_type();
                if(act_laud_type == 0){
                    jsonRequestSendLaud();
                }
                break;
            case R.id.ll_new_activity_item_messnum:
            case R.id.iv_new_activity_item_messnum:
                // With messnum_ok the text entered in the popup comes back to handler and is
                // posted as a comment.
                showPopInput(messnum_ok);
                break;
            case R.id.ll_new_activity_item_share:
                // Renders the whole page into its drawing cache and saves it as sharePic.jpg under
                // storage directory 1; on an IOException showShare still opens, using whatever
                // path sharePicUrl held before.
                viewAll.setDrawingCacheEnabled(true);
                viewAll.buildDrawingCache();
                Bitmap bitmap = viewAll.getDrawingCache();
                FileUtils fileUtils = new FileUtils();
                try {
                    fileUtils.saveBitmap("sharePic.jpg", bitmap, 1);
                    sharePicUrl = fileUtils.getStorageDirectory(1) + File.separator + "sharePic.jpg";
                } catch (IOException e) {
                    e.printStackTrace();
                }
                showShare();
                break;
            case R.id.tv_new_activity_item_ico:
                Intent friendsInfoIntent = new Intent(this, FriendsInfoUI.class);
                friendsInfoIntent.putExtra("user_id", bean.getAct_fqr_id()+"");
                startActivity(friendsInfoIntent);
                break;
            case R.id.title_rect:
                // Types 0 and 2 send a join (1) or quit (2) request according to act_join_state;
                // type 3 gives the creator the manage popup and lets others join or quit only
                // while the activity is open (act_state 0); any other type opens the popup only
                // once setValue has built arrTitle.
                if(type == 0){
                    if(1 == act_join_state){
                        requestType = 1;
                    } else if(2 == act_join_state){
                        requestType = 2;
                    }
                    jsonRequestManage();
                } else if(2 == type){
                    if(1 == act_join_state){
                        requestType = 1;
                    } else if(2 == act_join_state){
                        requestType = 2;
                    }
                    jsonRequestManage();
                }else if(3 == type){
                    MyApplication application = (MyApplication) getApplication();
                    if(application.user_id.equals(String.valueOf(bean.getAct_fqr_id()))){
                        new PopSet(v, this, handler, arrTitle, 0,
                                R.id.title);
                    } else {
                        if(act_state == 0){
                            if(1 == act_join_state){
                                requestType = 1;
                            } else if(2 == act_join_state){
                                requestType = 2;
                            }
                            jsonRequestManage();
                        }
                    }

                }else if (arrTitle != null) {
                    new PopSet(v, this, handler, arrTitle, 0,
                            R.id.title);
                }
                break;
            case R.id.title_mess:
                // Opens the chat screen with the full bean and this page's type and msg_type.
                Intent chatUI = new Intent(this, ChatUI.class);
                chatUI.putExtra("actBean", bean);
                chatUI.putExtra("type", type);
                chatUI.putExtra("msg_type", msg_type);
                startActivity(chatUI);
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.tv_new_activity_item_address:
                setClip(bean.getAct_address());
                break;
            case R.id.tv_new_activity_item_signature:
                setClip(bean.getAct_desc());
                break;
        }
        return false;
    }

    @Override
    protected void findView_AddListener() {
        clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        viewAll = findViewById(R.id.rl_new_activity_body_all);
        rll_new_activity_body = (RefreshLinearLayout)findViewById(R.id.rll_new_activity_body);
        rll_new_activity_body.setOnHeaderRefreshListener(this);
        tv_new_activity_item_title = (TextView)findViewById(R.id.tv_new_activity_item_title);
        tv_new_activity_item_title2 = (TextView)findViewById(R.id.tv_new_activity_item_title2);
        tv_new_activity_item_time = (TextView)findViewById(R.id.tv_new_activity_item_time);
        tv_new_activity_item_address = (TextView)findViewById(R.id.tv_new_activity_item_address);
        tv_new_activity_item_mennum = (TextView)findViewById(R.id.tv_new_activity_item_mennum);
        tv_new_activity_item_time2 = (TextView) findViewById(R.id.tv_new_activity_item_time2);
        tv_new_activity_item_ico = (ImageView)findViewById(R.id.tv_new_activity_item_ico);
        tv_new_activity_item_ico.setOnClickListener(this);
        tv_new_activity_item_name = (TextView)findViewById(R.id.tv_new_activity_item_name);
        tv_new_activity_item_signature = (TextView)findViewById(R.id.tv_new_activity_item_signature);
        tv_new_activity_item_niunum = (TextView)findViewById(R.id.tv_new_activity_item_niunum);
        tv_new_activity_item_messnum = (TextView)findViewById(R.id.tv_new_activity_item_messnum);
        ll_new_activity_body_img_pb = (LinearLayout)findViewById(R.id.ll_new_activity_body_img_pb);

        gv_new_activity_body_ico = (MyGridView)findViewById(R.id.gv_new_activity_body_ico);
        // Each grid gets its own listener from setOnItemClickListener, while the comment list gets
        // this activity's onItemClick, which does nothing.
        setOnItemClickListener(gv_new_activity_body_ico);
        gv_new_activity_body_img = (MyGridView)findViewById(R.id.gv_new_activity_body_img);
        setOnItemClickListener(gv_new_activity_body_img);

        lv_new_activity_body = (MyListView)findViewById(R.id.lv_new_activity_body);
        lv_new_activity_body.setOnItemClickListener(this);

        LinearLayout ll_new_activity_item_niunum = (LinearLayout)findViewById(R.id.ll_new_activity_item_niunum);
        ll_new_activity_item_niunum.setOnClickListener(this);
        LinearLayout ll_new_activity_item_messnum = (LinearLayout)findViewById(R.id.ll_new_activity_item_messnum);
        ll_new_activity_item_messnum.setOnClickListener(this);
        LinearLayout ll_new_activity_item_share = (LinearLayout)findViewById(R.id.ll_new_activity_item_share);
        ll_new_activity_item_share.setOnClickListener(this);
        ImageView iv_new_activity_item_niunum = (ImageView)findViewById(R.id.iv_new_activity_item_niunum);
        iv_new_activity_item_niunum.setOnClickListener(this);
        ImageView iv_new_activity_item_messnum = (ImageView)findViewById(R.id.iv_new_activity_item_messnum);
        iv_new_activity_item_messnum.setOnClickListener(this);

        iv_new_activity_body_icola = (ImageView)findViewById(R.id.iv_new_activity_body_icola);
        iv_new_activity_body_icola.setOnClickListener(this);
        iv_new_activity_body_imgla = (ImageView)findViewById(R.id.iv_new_activity_body_imgla);
        iv_new_activity_body_imgla.setOnClickListener(this);

        tv_new_activity_more = (TextView)findViewById(R.id.tv_new_activity_more);
        tv_new_activity_more.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_rect);
        title.setOnClickListener(this);
        title_mess = (ImageView)findViewById(R.id.title_mess);
        title_mess.setOnClickListener(this);
        title_mess_num = (TextView)findViewById(R.id.title_mess_num);

        iv_new_activity_item_attribute = (ImageView)findViewById(R.id.iv_new_activity_item_attribute);
        tvComment = (TextView)findViewById(R.id.tv_new_activity_boby_commemt);
        llPhoto = (LinearLayout)findViewById(R.id.ll_new_activity_boby_photo);

        viewComment = findViewById(R.id.view_new_activity_boby_comment);
        viewPhoto = findViewById(R.id.view_new_activity_boby_photo);

        iv_new_activity_item_biaoqian = (ImageView)findViewById(R.id.iv_new_activity_item_biaoqian);
    }

    @Override
    protected void prepareData() {
        initFaceData();
        ShareSDK.initSDK(this);// 初始化ShareSDK
        util = new Utils();
        returnBean = new RequestReturnBean();

        listIcoMap = new ArrayList<Map<String, String>>();
        listImgMap = new ArrayList<Map<String, String>>();
        listTextMap = new ArrayList<Map<String, String>>();

        // Starts the unread count from zero before recounting the messages waiting in the shared
        // XMPP map.
        chatNum = 0;

        imageDownLoader = new ImageDownLoader(this);
        PlatformGridView.shareSink = this;// 分享结果回调
        Intent intent = getIntent();
        // An intent without act_id loads activity 0 and an intent without type gets -1, which
        // falls into the last title branch below.
        act_id = intent.getIntExtra("act_id", 0);
        type = intent.getIntExtra("type", -1);
        msg_type = intent.getIntExtra("msg_type", 0);
        // Global flag that is true only when this page was opened with msg_type 1.
        if(1 == msg_type){
            Constants.IS_DYNAMIC = true;
        } else {
            Constants.IS_DYNAMIC = false;
        }

        // 获取未读消息数
        List<MessageBean> listMessBean = XmppChatManagerListener.map.get(act_id);
        if(listMessBean != null){
            MessageDBOpenHelper messDb = new MessageDBOpenHelper(this);
            List<MessageBean> listMessBean2 = new ArrayList<MessageBean>();
            for (int i = 0; i < listMessBean.size(); i++) {
                MessageBean messageBean = listMessBean.get(i);
                if(3 == messageBean.getMsg_act_child_type()){
                    listMessBean2.add(messageBean);
                    chatNum ++;
                } else {
                    messDb.delMess(messageBean.getMsg_id());
                }
            }
            // Empties the list in place and refills it with the kept chats, so the map keeps the
            // same list object that now holds only chat messages.
            listMessBean.removeAll(listMessBean);
            listMessBean.addAll(listMessBean2);
        }

        if(chatNum > 0){
            title_mess_num.setText(String.valueOf(chatNum));
            title_mess_num.setVisibility(View.VISIBLE);
        }
        // Static switch read by LookOverActivity; only the creator's view (type 1) allows uploads.
        boolean showUpload = false;
        if(1 == type){
            showUpload = true;
        }else{
            showUpload = false;
        }
        LookOverActivity.showUpload = showUpload;
        // Provisional title button before details arrive; setValue recomputes it from act_state
        // and, for type 3, from the creator id.
        if(type == 0){ // 可以报名
            act_join_state = 1;
            setRectTitle("参加活动");
            title_mess.setVisibility(View.VISIBLE);
        } else if(1 == type){ // 我发起的
            setRectTitle("");
            title_mess.setVisibility(View.VISIBLE);
        } else if(2 == type){ // 已报名
            act_join_state = 2;
            setRectTitle("退出活动");
            title_mess.setVisibility(View.VISIBLE);
        } else if(3 == type){
            setTitle("");
        } else if(4 == type){
            setTitle("");
            iv_new_activity_body_icola.setVisibility(View.GONE);
            iv_new_activity_body_imgla.setVisibility(View.GONE);
        } else {
            setTitle("");
        }

        // 判断网络
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            if (util != null) {
                // The dialog is closed by the comment reply or by REQUEST_FAILED; the details
                // reply does not close it.
                util.showProgressDialog(this, null);
            }
            jsonRequestActInfo();
            jsonRequestGetMess(commentPage);
        }

        // Adapters start on the empty lists built above; setValue and the comment reply push the
        // real data later through setData.
        newActBodyIcoAdapter = new NewActBodyIcoAdapter(this, listIcoMap);
        gv_new_activity_body_ico.setAdapter(newActBodyIcoAdapter);
        newActBodyImgAdapter = new NewActBodyImgAdapter(this, listImgMap);
        gv_new_activity_body_img.setAdapter(newActBodyImgAdapter);

        newActBodyTextAdapter = new NewActBodyTextAdapter(this, listTextMap);
        lv_new_activity_body.setAdapter(newActBodyTextAdapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        jsonRequestActInfo();
        jsonRequestGetMess(1);

        // A zero count hides the badge that was shown for earlier unread chats.
        if(chatNum == 0){
            title_mess_num.setText(String.valueOf(chatNum));
            title_mess_num.setVisibility(View.GONE);
        }

        // ImgsActivity.filelist is a static list of picked paths; it is set to null after the
        // upload starts so the same pictures are not sent again on the next restart.
        if(ImgsActivity.filelist != null && ImgsActivity.filelist.size()>0){

            ll_new_activity_body_img_pb.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each picture is decoded, rotated upright from its EXIF degree, saved as PNG
                    // under the photo folder and uploaded; the file name keeps only the path's
                    // word characters, so /sdcard/DCIM/a.jpg becomes sdcardDCIMajpg.png.
                    for (int i = 0; i < ImgsActivity.filelist.size(); i++) {
                        Bitmap bitmap = imageDownLoader.downloadImage(
                                ImgsActivity.filelist.get(i), 0, null);
                        int degree = readPictureDegree(ImgsActivity.filelist.get(i));
                        Matrix m = new Matrix();
                        // A degree of 0 leaves the image as it is.
                        m.setRotate(degree); // 旋转angle度
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), m, true);// 从新生成图片
                        String path = Constants.path + "/"
                                + "/com.valleno/image/photo" + "/"
                                + ImgsActivity.filelist.get(i).replaceAll("[\\W]", "") + ".png";
                        new GetImgUtil(NewActivityBodyUI.this).SaveBitmap(bitmap,
                                path);
                        // At step i the list still holds the original picture at index i, because
                        // exactly one saved path has been inserted at the front for each one
                        // removed; [a,b,c] ends as [pc,pb,pa], all saved paths in reverse order.
                        ImgsActivity.filelist.remove(i);
                        ImgsActivity.filelist.add(0, path);
                    }
                    // The upload request starts from this worker thread; its reply arrives on
                    // handlerSendFile.
                    jsonRequestSendFile(ImgsActivity.filelist);
                    ImgsActivity.filelist = null;
                }
            }).start();
        }
    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation of 90, 180 or 270 degrees; any other
     * value, including mirrored orientations, and any read failure give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(null == XmppManager.messageListener){
            XmppManager.messageListener = new XmppChatManagerListener(this);
        }
        XmppManager.messageListener.setXmppMessCall(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * One listener per grid, which switches on the grid's id to tell the member grid from the
     * photo grid.
     */
    private void setOnItemClickListener(final MyGridView v){
        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                switch (v.getId()) {
            case R.id.gv_new_activity_body_ico:
                // Opens the profile of the tapped member using the user_id stored in that member's
                // map.
                Intent friendsInfoIntent = new Intent(NewActivityBodyUI.this,
                        FriendsInfoUI.class);
                friendsInfoIntent.putExtra("user_id",
                        listIcoMap.get(arg2).get("user_id"));
                startActivity(friendsInfoIntent);
                break;
            case R.id.gv_new_activity_body_img:
                // For the creator (type 1) the last cell is the null entry setValue appends, so
                // tapping it opens the image folder picker; other cells open the viewer with a
                // one-based index, so the third photo (position 2) sends idx 3.
                if(arg2 == listImgMap.size() - 1 && 1 == type){
                    Intent intent = new Intent(NewActivityBodyUI.this, ImgFileListActivity.class);
                    startActivity(intent);
                } else {
                    Intent newActivityLookImgUI = new Intent(
                            NewActivityBodyUI.this, NewActivityLookImgUI.class);
                    newActivityLookImgUI.putExtra("act_id", bean.getAct_id());
                    newActivityLookImgUI.putExtra("idx", arg2+1);
                    startActivity(newActivityLookImgUI);
                }
                break;
        }
            }
        });
    }

    /**
     * Starts the background face data load only when no earlier load thread exists or the last one
     * has ended, so repeated calls do not run two loads at once.
     */
    private void initFaceData(){
        if(faceThread == null || !faceThread.isAlive()){     //如果初始化没开始或者停止了，开启线程加载
            runnable = new Runnable() {
                @Override
                public void run() {
                    FaceConversionUtil.getInstance().getFileText(getApplication());
                }
            };
            faceThread = new Thread(runnable);
            faceThread.start();
        }
    }


    /** popupWindow */
    private void showPopInput(int what) {
        PopInput popInput = new PopInput(this, "保存", handler, what, 0,"");
        popInput.showAtLocation((View) findViewById(R.id.ll_new_activity_item_messnum),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Configures the one-key share with fixed text, the app name and the screenshot path, then
     * opens the share UI; the share grid reports extra actions back through sink because
     * prepareData registered this page as its shareSink.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();// 关闭sso授权
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // 标题
        oks.setTitle(getString(R.string.share));
        // 标题的网络链接
        oks.setTitleUrl("http://www.share-site.example/");
        // 分享文本
        oks.setText("有你在，是一件很重要的事情。");
        // 图片的本地路径
        oks.setImagePath(sharePicUrl);
        oks.setUrl("http://www.share-site.example/");
        // 对这条分享的评论
        oks.setComment("有你在，是一件很重要的事情。");
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl("http://www.share-site.example/");
        // 启动分享GUI
        oks.show(this);
    }
    /** 获取活动详细信息 */
    private void jsonRequestActInfo() {
        // Like every request method here, it only toasts when offline; online it posts act_id and
        // the current user_id, and ActInfoDataOperate parses the reply into an ActBean.
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            String url = getResources().getString(R.string.service_host_address)
                    .concat(getString(R.string.get_act_info_url));
            MyApplication application = (MyApplication) getApplication();
            NetUtils netUtils = new NetUtils();
            Map<String, String> map = new HashMap<String, String>();
            map.put("act_id", String.valueOf(act_id));
            map.put("user_id", application.user_id);
            // With post_ok the ActBean arrives in handler and fills the page through setValue.
            netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new ActInfoDataOperate(),
                    handler);
        }
    }

    /**获取评论 */
    private void jsonRequestGetMess(int idx) {
        // idx is the page number requested with a page size of 10; the parsed ActBean reply
        // carries the comment list.
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            // Page 1 (first load, reload, pull refresh) also resets commentPage; other pages keep
            // the value the more-tap already raised.
            commentPage = idx == 1 ? 1:commentPage;
            String url = getResources().getString(R.string.service_host_address)
                    .concat(getString(R.string.get_act_comment_url));
            NetUtils netUtils = new NetUtils();
            Map<String, String> map = new HashMap<String, String>();
            map.put("act_id", String.valueOf(act_id));
            map.put("p", String.valueOf(idx));
            map.put("num","10");
            netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, get_mess_post_ok, url, map, new ActCommentDataOperate(),
                    handler);
        }
    }

    /** 点赞 */
    private void jsonRequestSendLaud() {
        // Posts the like for the current user; the reply only reloads details, and no XMPP notice
        // is sent for likes.
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            String url = getResources().getString(R.string.service_host_address)
                    .concat(getString(R.string.send_laud_url));
            NetUtils netUtils = new NetUtils();
            Map<String, String> map = new HashMap<String, String>();
            MyApplication myApplication = (MyApplication) getApplication();
            map.put("user_id", myApplication.user_id);
            map.put("act_id", String.valueOf(act_id));
            netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_laud_ok, url, map,
                    new ReturnDataOperate(), handler);
        }
    }

    /** 发送评论 */
    private void jsonRequestSendMess(String mess) {
        // mess is the text returned by the comment popup, sent as comment_content.
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            String url = getResources().getString(R.string.service_host_address)
                    .concat(getString(R.string.send_comment_url));
            NetUtils netUtils = new NetUtils();
            Map<String, String> map = new HashMap<String, String>();
            MyApplication myApplication = (MyApplication) getApplication();
            map.put("user_id", myApplication.user_id);
            map.put("act_id", String.valueOf(act_id));
            map.put("comment_content", mess);
            netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_messnum_ok, url, map,
                    new ReturnDataOperate(), handler);
        }
    }

    /** 发送图片 */
    private void jsonRequestSendFile(ArrayList<String> listFile) {
        // Wraps each path in a File and sends them all in one multi-file request, together with
        // user_id and act_id.
        if (util != null) {
            if (!util.isNetworkConnected(this)) {
                Toast.makeText(this, "请检查网络连接是否正常", false).show();
            } else {
                String url = getResources().getString(R.string.service_host_address)
                        .concat(getString(R.string.send_photo_url));
                NetUtils netUtils = new NetUtils();
                Map<String, String> map = new HashMap<String, String>();
                MyApplication myApplication = (MyApplication) getApplication();
                map.put("user_id", myApplication.user_id);
                map.put("act_id", String.valueOf(act_id));
                ArrayList<File> mapFile = new ArrayList<File>();
                for (int i = 0; i < listFile.size(); i++) {
                    File file = new File(listFile.get(i));
                    mapFile.add(file);
                }
                netUtils
                        .requestNetMoreFile(this, post_sendFile_ok, url, map, mapFile,
                                new ReturnDataOperate(), handlerSendFile);
            }
        }
    }

    /** 活动操作 —— 参加活动   取消活动    取消报名  */
    private void jsonRequestManage() {
        // Callers set requestType first; it is sent as type and also decides in the reply whether
        // act_join_state flips.
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            String url = getResources().getString(R.string.service_host_address)
                    .concat(getString(R.string.manage_act_url));
            NetUtils netUtils = new NetUtils();
            Map<String, String> map = new HashMap<String, String>();
            MyApplication myApplication = (MyApplication) getApplication();
            map.put("user_id", myApplication.user_id);
            map.put("act_id", String.valueOf(act_id));
            map.put("type", String.valueOf(requestType));
            netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, manage_post_ok, url, map,
                    new ReturnDataOperate(), handler);
        }
    }

    /** 我的动态分享 */
    private void jsonRequestDynamicShare() {
        // Publishes this activity to the user's dynamic feed; the reply toasts the server's info
        // text either way.
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            String url = getResources().getString(R.string.service_host_address)
                    .concat(getString(R.string.dynamicShare_url));
            NetUtils netUtils = new NetUtils();
            Map<String, String> map = new HashMap<String, String>();
            MyApplication myApplication = (MyApplication) getApplication();
            map.put("user_id", myApplication.user_id);
            map.put("act_id", String.valueOf(act_id));
            netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_dynamic_share, url, map,
                    new ReturnDataOperate(), handler);
        }
    }

    @Override
    public void sink(int type) {
        switch (type) {
            case 1: // 分享动态
                jsonRequestDynamicShare();
                break;
            case 2:// 举报
                Intent intent = new Intent(this, ReportUI.class);
                intent.putExtra("act_id", String.valueOf(act_id));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void setValue() {
        // Rebuilds the title action and every detail view from bean; paging is reset, so the next
        // more-tap asks for page 2.
        commentPage = 1;
        act_state = bean.getAct_state();
        if(type == 0){ // 可以报名
            if(1 == act_join_state){
                setRectTitle("参加活动");
                title_mess.setVisibility(View.VISIBLE);
            } else if(2 == act_join_state){
                setRectTitle("退出活动");
                title_mess.setVisibility(View.VISIBLE);
            }
        } else if(1 == type){ // 我发起的
            if(act_state == 0){
                setRectTitle("管理");
                // Position 0 is the dismiss entry; the other labels match the btn_pop_set_2 to
                // btn_pop_set_4 cases in onSet, so a cancelled activity offers only a restore.
                arrTitle = new String[] { "取消", "取消活动", "成员已满", "编辑活动"  };
            } else if(1 == act_state){
                setRectTitle("管理");
                arrTitle = new String[] { "取消", "取消活动", "继续邀请", "编辑活动"  };
            } else if(2 == act_state){
                setRectTitle("管理");
                arrTitle = new String[] { "取消", "恢复活动"   };
            }
        } else if(2 == type){ // 已报名
            if(1 == act_join_state){
                setRectTitle("参加活动");
                title_mess.setVisibility(View.VISIBLE);
            } else if(2 == act_join_state){
                setRectTitle("退出活动");
                title_mess.setVisibility(View.VISIBLE);
            }
        } else if(3 == type){

            // For type 3 the role is decided here: the creator gets the manage menu, and any other
            // user gets join or quit, but only while the activity is open.
            MyApplication application = (MyApplication) getApplication();
            if(application.user_id.equals(String.valueOf(bean.getAct_fqr_id()))){
                if(act_state == 0){
                    setRectTitle("管理");
                    arrTitle = new String[] { "取消", "取消活动", "成员已满", "编辑活动"  };
                } else if(1 == act_state){
                    setRectTitle("管理");
                    arrTitle = new String[] { "取消", "取消活动", "继续邀请", "编辑活动"  };
                } else if(2 == act_state){
                    setRectTitle("管理");
                    arrTitle = new String[] { "取消", "恢复活动"   };
                }
            } else {
                if(act_state == 0){
                    // Done once per page so later reloads do not undo a flip made by a join or
                    // quit reply.
                    if(isFirst){
                        act_join_state = 1;
                        isFirst = false;
                    }
                    if(1 == act_join_state){
                        setRectTitle("参加活动");
                        title_mess.setVisibility(View.VISIBLE);
                    } else if(2 == act_join_state){
                        setRectTitle("退出活动");
                        title_mess.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        // Attached here rather than in findView_AddListener because onLongClick reads bean.
        tv_new_activity_item_address.setOnLongClickListener(this);
        tv_new_activity_item_signature.setOnLongClickListener(this);
        // Title colour and member count follow act_state: open and full are orange, cancelled is
        // gray with a suffix, and full adds a suffix to the count such as 5/5.
        if (act_state == 0) {
            tv_new_activity_item_title.setText(bean.getAct_name());
            tv_new_activity_item_title.setTextColor(getResources().getColor(R.color.orange));
            tv_new_activity_item_mennum.setText(bean.getAct_join_count()+"/"+bean.getAct_count());
        } else if (1 == act_state) {
            tv_new_activity_item_title.setText(bean.getAct_name());
            tv_new_activity_item_title.setTextColor(getResources().getColor(R.color.orange));
            tv_new_activity_item_mennum.setText(bean.getAct_join_count()+"/"+bean.getAct_count()+"(成员已满)");
        } else if (2 == act_state) {
            tv_new_activity_item_title.setText(bean.getAct_name()+"(已取消)");
            tv_new_activity_item_title.setTextColor(getResources().getColor(R.color.gray));
            tv_new_activity_item_mennum.setText(bean.getAct_join_count()+"/"+bean.getAct_count());
        }
        tv_new_activity_item_title2.setText(bean.getAct_topic());
        tv_new_activity_item_time.setText(bean.getAct_time());
        // act_type 1 to 8 picks index 0 to 7 of the attribute icons.
        iv_new_activity_item_attribute.setImageResource(attribute[bean
                .getAct_type() - 1]);
        String address = bean.getAct_address();
        // Breaks long addresses after the eighth character: a ten-character address ABCDEFGHIJ
        // shows as ABCDEFGH, a line break, then IJ.
        if (address.length() > 8) {
            address = address.substring(0, 8) + "\n"+ address.substring(8);
        }
        tv_new_activity_item_address.setText(address);
        tv_new_activity_item_time2.setText(Utils.getStandardDate(bean.getAct_fq_time()));
        tv_new_activity_item_name.setText(bean.getAct_fqr_nick());
        tv_new_activity_item_signature.setText(bean.getAct_desc());
        // Label 0 picks a random one of the first ten label images on every load, label 11 leaves
        // the view as it was, and any other label n uses index n-1.
        if (bean.getAct_lable() == 0) {
            int random = new Random().nextInt(10);
            iv_new_activity_item_biaoqian.setImageResource(Constants.arrLabelId[random]);
        }else if(bean.getAct_lable() != 11){
            iv_new_activity_item_biaoqian.setImageResource(Constants.arrLabelId[bean.getAct_lable() - 1]);
        }
        String laudText = "";
        int act_laud_type = bean.getAct_laud_type();
        if(1 == act_laud_type){
            laudText = "已赞";
        }
        // Shows the like count, with the liked suffix when act_laud_type is 1.
        tv_new_activity_item_niunum.setText(bean.getAct_laud()+laudText);
        tv_new_activity_item_messnum.setText(String.valueOf(bean.getAct_comment()));

        String url_pic = bean.getAct_fqr_pic();
        // A bitmap returned at once is shown directly; the listener sets the image when it arrives
        // later.
        Bitmap bitmap = imageDownLoader.downloadImage(url_pic, 3,new ImageDownLoader.onImageLoaderListener() {
            @Override
            public void onImageLoader(Bitmap bitmap, String url) {
                tv_new_activity_item_ico.setImageBitmap(bitmap);
            }
        });
        if (bitmap != null) {
            tv_new_activity_item_ico.setImageBitmap(bitmap);
        }

        // Orders the members as creator (friend_state set to 2), then the current user (set to 3),
        // then members whose friend_state is 1, then the rest in their original order. For [A(1),
        // C creator, B(0), M me, D(1)] the result is [C, M, A, D, B].
        listIcoMap = bean.getAct_member();

        int icoSize = listIcoMap.size();
        // The expand arrow is needed only when there are more members than the collapsed grid
        // shows.
        if (icoSize > NewActBodyIcoAdapter.MARK) {
            iv_new_activity_body_icola.setVisibility(View.VISIBLE);
        } else {
            iv_new_activity_body_icola.setVisibility(View.GONE);
        }
        String user_id;
        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
        for (int i = 0; i < listIcoMap.size(); i++) {
            user_id = listIcoMap.get(i).get("user_id");
            if(bean.getAct_fqr_id() == Integer.parseInt(user_id)){
                listIcoMap.get(i).put("friend_state", "2");
                listMap.add(listIcoMap.get(i));
                listIcoMap.remove(i);
                break;
            }
        }
        MyApplication myApplication = (MyApplication) getApplication();
        for (int i = 0; i < listIcoMap.size(); i++) {
            user_id = listIcoMap.get(i).get("user_id");
            if(myApplication.user_id.equals((user_id))){
                listIcoMap.get(i).put("friend_state", "3");
                listMap.add(listIcoMap.get(i));
                listIcoMap.remove(i);
                break;
            }

        }
        for (int i = 0; i < listIcoMap.size(); i++) {

            user_id = listIcoMap.get(i).get("user_id");
            // Moves every consecutive state-1 member at index i; the size check stops the inner
            // loop once removals leave i at the end of the list.
            while (("1").equals((listIcoMap.get(i).get("friend_state"))) ) {
                listMap.add(listIcoMap.get(i));
                listIcoMap.remove(i);
                if (i == listIcoMap.size()){
                    break;
                }
            }
        }
        // Refills the same list object in place, so the adapter and bean see the new order.
        listMap.addAll(listIcoMap);
        listIcoMap.removeAll(listIcoMap);
        listIcoMap.addAll(listMap);

        newActBodyIcoAdapter.setData(this, listIcoMap);
        // Type 4 always shows every member, matching the arrows hidden in prepareData.
        if(4 == getIntent().getIntExtra("type", -1)){
            newActBodyIcoAdapter.setLeng(listIcoMap.size());
        }
        newActBodyIcoAdapter.notifyDataSetChanged();

        listImgMap = bean.getAct_photo_list();
        int imgSize = listImgMap.size();
        // For anyone but the creator the photo section appears only when there are photos; the
        // creator always keeps it for the upload cell.
        if (imgSize > 0) {
            if(1 != type){
                llPhoto.setVisibility(View.VISIBLE);
                viewPhoto.setVisibility(View.VISIBLE);
            }
        } else if(1 != type){
            llPhoto.setVisibility(View.GONE);
            viewPhoto.setVisibility(View.GONE);
        }
        // The creator's grid gets one extra cell for uploading, so its arrow appears one photo
        // sooner: with exactly MARK photos it has MARK+1 cells and needs expanding.
        int m ;
        if(1 != type){
            m = 0;
        } else {
            m = 1;
        }
        if (imgSize > NewActBodyImgAdapter.MARK-m) {
            iv_new_activity_body_imgla.setVisibility(View.VISIBLE);
        } else {
            iv_new_activity_body_imgla.setVisibility(View.GONE);
        }

        if(1 == getIntent().getIntExtra("type", -1)){
            // The trailing null is the upload cell that the photo grid listener treats as the
            // picker; it is appended after the arrow check so it does not count as a photo.
            listImgMap.add(null);
        }
        newActBodyImgAdapter.setData(this, listImgMap);
        if(4 == getIntent().getIntExtra("type", -1)){
            newActBodyImgAdapter.setLeng(listImgMap.size());
        }
        newActBodyImgAdapter.notifyDataSetChanged();
    }

    /**
     * Handles every reply to handler-based requests and the text and choices coming back from the
     * popups; status 1 means success, and successful changes reload details, usually the first
     * comment page, and notify members.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case post_ok:
                    // bean is replaced even when the status is not 1, but the page is refilled
                    // only on success.
                    bean = (ActBean) msg.obj;
                    if (1 == bean.getStatus()) {

                        setValue();
                    }
                    break;
                case post_laud_ok:
                    returnBean = (RequestReturnBean) msg.obj;
                    if (1 == returnBean.getStatus()) {
                        // Reloads the details so the new like count and the liked state appear.
                        jsonRequestActInfo();
                    }
                    if (util != null) {
                        util.dismissDialog();
                    }
                    break;
                case messnum_ok:
                    jsonRequestSendMess(msg.obj.toString());
                    break;
                case post_messnum_ok:
                    if (util != null) {
                        util.dismissDialog();
                    }
                    returnBean = (RequestReturnBean) msg.obj;
                    if (1 == returnBean.getStatus()) {
                        jsonRequestActInfo();
                        jsonRequestGetMess(1);
                        // Notifies the other members with child type 2 after a new comment.
                        sendXmppMess(2);
                    }
                    break;
                case R.id.title:
                    // Returns from the manage popup: the message code is R.id.title, as passed to
                    // PopSet, and arg1 holds the tapped button id.
                    onSet(msg);
                    break;

                case post_dynamic_share:
                    if (util != null) {
                        util.dismissDialog();
                    }
                    returnBean = (RequestReturnBean) msg.obj;
                    if (1 == returnBean.getStatus()) {
                        // Child type 0 tells the other members that the activity changed or was
                        // shared.
                        sendXmppMess(0);
                        Toast.makeText(NewActivityBodyUI.this,returnBean.getInfo() , true).show();
                    } else {
                        Toast.makeText(NewActivityBodyUI.this,returnBean.getInfo() , false).show();
                    }

                    break;
                case manage_post_ok:
                    if (util != null) {
                        util.dismissDialog();
                    }
                    returnBean = (RequestReturnBean) msg.obj;
                    if (1 == returnBean.getStatus()) {
                        if(1 != type && requestType < 3){
                            // The join state flips only after a join or quit (requestType 1 or 2),
                            // whatever act_state is; the creator's menu requests leave it.
                            if(1 == act_join_state){
                                act_join_state = 2;
                            } else if(2 == act_join_state){
                                act_join_state = 1;
                            }
                        }
                        jsonRequestActInfo();
                        jsonRequestGetMess(1);

                        Toast.makeText(NewActivityBodyUI.this,
                                "操作成功", true).show();

                        sendXmppMess(0);
                    } else {
                        Toast.makeText(NewActivityBodyUI.this, "操作失败",
                                false).show();
                    }
                    break;
                case get_mess_post_ok:
                    // This local bean shadows the field, which is why the page-count check below
                    // names NewActivityBodyUI.this.bean.
                    ActBean bean = (ActBean)msg.obj;
                    if(1 == bean.getStatus()){
                        listTextMap = bean.getAct_comment_list();
                        if(listTextMap != null && listTextMap.size() >0){
                            tvComment.setVisibility(View.VISIBLE);
                            viewComment.setVisibility(View.VISIBLE);
                        } else {
                            tvComment.setVisibility(View.GONE);
                            viewComment.setVisibility(View.GONE);
                        }
                        // Page 1 replaces the adapter data and later pages append to it.
                        if(commentPage == 1){
                            newActBodyTextAdapter.setData(NewActivityBodyUI.this, listTextMap);
                        } else {
                            newActBodyTextAdapter.addData(listTextMap);
                        }
                        if(null != NewActivityBodyUI.this.bean){
                            // Hides more once the loaded pages cover the total comment count: with
                            // 23 comments page 2 covers 20 and keeps it, while page 3 covers 30
                            // and hides it.
                            if(commentPage*10 >= NewActivityBodyUI.this.bean.getAct_comment()){
                                tv_new_activity_more.setVisibility(View.GONE);
                            } else {
                                tv_new_activity_more.setVisibility(View.VISIBLE);
                            }
                        }

                        newActBodyTextAdapter.notifyDataSetChanged();
                    }
                    if (util != null) {
                        util.dismissDialog();
                    }
                    break;
                // REQUEST_FAILED only closes the progress dialog.
                case Constants.REQUEST_FAILED:
                    if (util != null) {
                        util.dismissDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Separate handler for the multi-file upload reply; it hides the progress row whether or not
     * the upload succeeded.
     */
    private Handler handlerSendFile = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case post_sendFile_ok:
                    ll_new_activity_body_img_pb.setVisibility(View.GONE);
                    returnBean = (RequestReturnBean) msg.obj;
                    if (1 == returnBean.getStatus()) {
                        jsonRequestActInfo();

                        // Child type 1 tells the other members that files were uploaded.
                        sendXmppMess(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** 下拉刷新 */
    @Override
    public void onHeaderRefresh(RefreshLinearLayout view) {

        // After a 10 ms delay both requests start and the header closes at once, without waiting
        // for the replies.
        rll_new_activity_body.postDelayed(new Runnable() {
            @Override
            public void run() {
                jsonRequestActInfo();
                jsonRequestGetMess(1);

                rll_new_activity_body.onHeaderRefreshComplete();
            }
        }, 10);
    }

    /**保存文字到剪切板*/
    private void setClip(final String text){
        // A one-item dialog; choosing copy puts the given text on the clipboard and confirms with
        // a toast.
        String[] array = new String[]{"复制"};
        new AlertDialog.Builder(this).setItems(array,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clip.setText(text);
                Toast.makeText(NewActivityBodyUI.this,"已经复制到剪贴板",true).show();
            }
        }).create().show();
    }
    /**
     * 发送通知 type  0 --->动态    1 --->发送文件   2--->发送消息   3--->聊天消息
     */
    private void sendXmppMess(int msg_act_child_type){
        // Sends a Gson-serialised MessageBean over XMPP to every member except the current user;
        // the creator receives msg_type 0 with act type 1, and everyone else gets this page's
        // msg_type with act type 2, so bean must already be loaded.
        List<Map<String, String>> act_member = bean.getAct_member();
        Gson gson = new Gson();
        MyApplication application = (MyApplication) getApplication();
        for (int i = 0; i < act_member.size(); i++) {
            Map<String, String> map = act_member.get(i);
            String user_id = map.get("user_id");
            if(!application.user_id.equals(user_id)){
                MessageBean messageBean = new MessageBean();
                if (String.valueOf(bean.getAct_fqr_id()).equals(map.get("user_id"))) {
                    messageBean.setMsg_type(0);
                    messageBean.setMsg_act_type(1);
                } else {
                    messageBean.setMsg_type(msg_type);
                    messageBean.setMsg_act_type(2);
                }
                messageBean.setMsg_act_id(bean.getAct_id());
                messageBean.setMsg_act_child_type(msg_act_child_type);
                String mess = gson.toJson(messageBean);
                XmppManager.sendMess(map.get("user_id"), mess);
            }
        }
    }
    @Override
    public void messCallBack(MessageBean messageBean) {
        // Only chat messages (non-zero chat id) for this activity raise the badge; every incoming
        // message still sends the key 5 broadcast so the activities list hears about it.
        if(act_id == messageBean.getMsg_act_id() && messageBean.getMsg_chat_id() != 0 ){
            chatNum++;
            title_mess_num.setText(String.valueOf(chatNum));
            title_mess_num.setVisibility(View.VISIBLE);
        }
        Intent intentClose = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
        intentClose.putExtra("key", 5);
        sendBroadcast(intentClose);
    }

    private void onSet(Message msg) {
        // arg1 is the popup button id: the second button cancels (5), or restores (6) when already
        // cancelled; the third marks full (3), or resumes inviting (4) when already full; the
        // fourth opens the editor with the current bean.
        switch (msg.arg1) {

            case R.id.btn_pop_set_2: // 取消活动
                if(2 == act_state){
                    requestType = 6;
                    jsonRequestManage();
                } else {
                    requestType = 5;
                    jsonRequestManage();
                }
                break;
            case R.id.btn_pop_set_3: // 成员已满
                if(1 == act_state){
                    requestType = 4;
                    jsonRequestManage();
                } else {
                    requestType = 3;
                    jsonRequestManage();
                }
                break;
            case R.id.btn_pop_set_4: // 编辑活动
                Intent intent = new Intent(this, NewActivityEditUI.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;

        }

    }
}
