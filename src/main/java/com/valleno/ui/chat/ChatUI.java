/*
 * Runs the chat screen for one activity group, identified by act_id from the launching intent's
 * ActBean. prepareData shows the locally cached messages, then loads the newest server page.
 * Pulling the list down asks for older pages. Text, picture and voice messages are appended to the
 * adapter at once and then posted to the server. When the server reply arrives in handler, the
 * matching local row receives its server id and is cached, and a notice is pushed over XMPP to
 * each other group member. An incoming notice for this group, delivered through messCallBack,
 * fetches that single message and appends it.
 */
package com.valleno.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.ChatAdapter;
import com.valleno.beans.ActBean;
import com.valleno.beans.MessageBean;
import com.valleno.beans.MsgBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.GetMsgDataOperate;
import com.valleno.callback.impl.GetMsgInfoOperate;
import com.valleno.callback.impl.SendDataOperate;
import com.valleno.db.operate.ChatDBOpenHelper;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.ui.BaseUI;
import com.valleno.ui.act.NewActivityBodyUI;
import com.valleno.ui.act.getimg.GetImgUtil;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.Log;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.views.RefreshListView;
import com.valleno.views.RefreshListView2;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 活动聊天窗口
 */
public class ChatUI extends BaseUI implements View.OnClickListener, View.OnTouchListener,
		XmppChatManagerListener.XmppMessCallBack, RefreshListView.OnScrollRefreshListener,
		RefreshListView2.OnScrollRefreshListener {

	// 录音Dialog
	private Dialog voiceDialog;
	/**
	 * Level image inside the recording dialog. It is set each time showVoiceDialog builds a new
	 * dialog, and setDialogImage updates it while recording.
	 */
	private ImageView chatRecordIv;
	private Resources res;

	private Utils util;
	private ChatDBOpenHelper chatDBOpenHelper;
	/**
	 * These request codes are handed to NetUtils and come back as msg.what in handler, which uses
	 * them to pick how the reply is parsed and applied.
	 */
	private final static int post_send_ok = 1;
	private final static int post_hist_ok = 2;
	private final static int post_mess_info_ok = 3;
	private final static int post_mess_ok = 4;
	private final static int post_del_ok = 5;
	/**
	 * Group id taken from the intent's ActBean. It keys the chat cache, the XMPP notice map and
	 * every request.
	 */
	private int act_id;

	/** 历史记录当前页 */
	public static int histNum = 1;

	private CheckBox mCbInput;
	private Button mBtnSend;
	private Button mBtnSendVoice;
	private EditText mEditTextContent;
	private RelativeLayout faceRl,addRl;
	private LinearLayout panelLin;
	private TextView faceTv, picTv, cameraTv,clearTv;
	private String amrName;
	/**
	 * Recording limit in seconds. recordRunnable adds 0.2 every 200 ms, so the limit is reached
	 * after about 250 ticks.
	 */
	private final static float LIMIT_RECORD_TIME = 50;
	private InputMethodManager imm;

	// 录音线程
	private AudioRecorder mAr;
	/**
	 * Seconds recorded so far. It is written by the recording thread and read on the main thread
	 * when a message is built. It is static, so it keeps the last recording's length until the
	 * next recording starts.
	 */
	private static float recordTime = 0;
	/**
	 * Latest amplitude sampled from mAr. setDialogImage maps it to one of ten level images.
	 */
	private static double voiceValue = 0.0;
	private Thread recordThread;
	/**
	 * imgName is the file name the camera is told to write into the picPath directory. The camera
	 * result branch rebuilds the same path from it.
	 */
	private String imgName, picPath;
	private ImageDownLoader mImageDownLoader; // 下载图片
	private ChatAdapter chatAdapter;
	private GetImgUtil getImgUtil;
	/**
	 * Both values are read from the intent. msg_type is copied into every XMPP notice that
	 * sendXmppMess builds.
	 */
	private int msg_act_type, msg_type;
	private ActBean actBean;
	private MsgBean msgBean;
	private RequestReturnBean bean;
	/**
	 * Chat list. Its pull-to-refresh calls scrollRefresh, and handler calls refreshFinish on every
	 * reply that ends a load.
	 */
	private RefreshListView2 rlv_message_liaotian_message;

	@Override
	protected void loadViewLayout() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
	}

	/**
	 * Before closing, removes chat notices (child type 3) for this group from the shared XMPP map
	 * and from the message DB, resets the chat badge count, then broadcasts key 5 to the
	 * activities screen.
	 */
	@Override
	protected void back() {
		// 将xmpp接收的消息中的聊天提示消息删除
		List<MessageBean> listMessBean = XmppChatManagerListener.map.get(act_id);
		if (listMessBean != null) {
			MessageDBOpenHelper messDb = new MessageDBOpenHelper(this);
			List<MessageBean> keptMessBeans = new ArrayList<MessageBean>();
			for (int i = 0; i < listMessBean.size(); i++) {
				MessageBean messageBean = listMessBean.get(i);
				if (3 == messageBean.getMsg_act_child_type()) {
					messDb.delMess(messageBean.getMsg_id());
				} else {
					keptMessBeans.add(messageBean);
				}
			}
			// The list is emptied and refilled in place rather than replaced. The map keeps the
			// same list object, so every holder of it sees only the kept entries.
			listMessBean.removeAll(listMessBean);
			listMessBean.addAll(keptMessBeans);
			NewActivityBodyUI.chatNum = 0;
		}

		Intent intentClose = new Intent(
				"com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
		intentClose.putExtra("key", 5);
		sendBroadcast(intentClose);
		this.finish();
	}

	/**
	 * Only send, face, picture and camera are handled here. Request code 1 is the gallery and 2 is
	 * the camera, and onActivityResult matches on both.
	 */
	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.iv_send:
			String type = "0";
			String text = mEditTextContent.getText().toString();
			// sendMess returns null for empty text, so nothing is posted then.
			MsgBean msgBean = sendMess(type, text);
			if (msgBean != null) {
				sendTextMessage(msgBean);
			}
			break;
		case R.id.tv_face:
			faceRl.setVisibility(View.VISIBLE);
			panelLin.setVisibility(View.GONE);
			break;
		case R.id.tv_pic:
			Intent pickPicIntent = new Intent();
			pickPicIntent.setType("image/*");
			pickPicIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(pickPicIntent, 1);
			break;
		case R.id.tv_camera:
			// The name is the current Unix second, e.g. "1234.jpg". A second capture within the
			// same second reuses the name.
			imgName = System.currentTimeMillis() / 1000 + ".jpg";
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(picPath, imgName);
			Uri uri = Uri.fromFile(out);
			Log.e(picPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		mCbInput = (CheckBox) findViewById(R.id.cb_input_type);
		mCbInput.setChecked(false);
		mBtnSend = (Button) findViewById(R.id.iv_send);
		mBtnSend.setOnClickListener(this);
		mBtnSendVoice = (Button) findViewById(R.id.btn_voice_send);
		mBtnSendVoice.setOnTouchListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		faceRl = (RelativeLayout) findViewById(R.id.rl_faceview);
		addRl = (RelativeLayout) findViewById(R.id.ll_facechoose);
		panelLin = (LinearLayout) findViewById(R.id.ll_app_panel);

		faceTv = (TextView) findViewById(R.id.tv_face);
		faceTv.setOnClickListener(this);
		picTv = (TextView) findViewById(R.id.tv_pic);
		picTv.setOnClickListener(this);
		cameraTv = (TextView) findViewById(R.id.tv_camera);
		cameraTv.setOnClickListener(this);
		clearTv = (TextView) findViewById(R.id.tv_clear);
		clearTv.setOnClickListener(this);
		
		// Pull-to-refresh on this list calls scrollRefresh, which loads older history.
		rlv_message_liaotian_message = (RefreshListView2) findViewById(R.id.rlv_message_liaotian_message);
		rlv_message_liaotian_message.setOnScrollRefreshListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("聊天");
		// 实例化工具对象
		util = new Utils();

		mImageDownLoader = new ImageDownLoader(this);

		// 实例化数据库操作
		chatDBOpenHelper = new ChatDBOpenHelper(this);
		getImgUtil = new GetImgUtil(this);
		res = getResources();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// A single listener is shared through XmppManager. This screen only registers itself as
		// the callback, so incoming notices reach messCallBack.
		if(XmppManager.messageListener==null){
			XmppManager.messageListener = new XmppChatManagerListener(this);
		}
		XmppManager.messageListener.setXmppMessCall(this);
		// 获取数据
		Intent intent = getIntent();
		msg_act_type = intent.getIntExtra("type", 0);
		msg_type = intent.getIntExtra("msg_type", 0);
		actBean = (ActBean) intent.getSerializableExtra("actBean");
		// The intent must carry an ActBean under "actBean", because act_id and the member list
		// used by sendXmppMess both come from it.
		act_id = actBean.getAct_id();

		// The cached rows are shown first so the screen has content before the server replies. A
		// DB error leaves list null.
		List<MsgBean> list = null;
		try {
			list = chatDBOpenHelper.select(String.valueOf(act_id));
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyApplication application = (MyApplication) getApplication();
		// user_id is parsed as an int here, so it must hold digits, e.g. "42".
		chatAdapter = new ChatAdapter(this, list, Integer.parseInt(application.user_id), mImageDownLoader, chatDBOpenHelper);
		rlv_message_liaotian_message.setAdapter(chatAdapter);

		// The camera writes its output into this directory, using the file name held in imgName.
		picPath = Constants.path + "/com.valleno/image/chat";

		// 将xmpp接收的消息中的聊天提示消息删除
		List<MessageBean> listMessBean = XmppChatManagerListener.map.get(act_id);
		// Performs the same notice cleanup as back(), so opening the chat also clears its pending
		// notices.
		if (listMessBean != null) {
			MessageDBOpenHelper messDb = new MessageDBOpenHelper(this);
			List<MessageBean> keptMessBeans = new ArrayList<MessageBean>();
			for (int i = 0; i < listMessBean.size(); i++) {
				MessageBean messageBean = listMessBean.get(i);
				if (3 == messageBean
						.getMsg_act_child_type()) {
					messDb.delMess(messageBean.getMsg_id());
				} else {
					keptMessBeans.add(messageBean);
				}
			}
			listMessBean.removeAll(listMessBean);
			listMessBean.addAll(keptMessBeans);
			NewActivityBodyUI.chatNum = 0;
		}

		// 获取最新聊天记录
		getMessage();
	}

	/**
	 * Called by RefreshListView2 when the user pulls down, and asks for the next older page.
	 */
	@Override
	public void scrollRefresh() {
		getHistMessage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add panel is hidden for every result, including cancellation.
		addRl.setVisibility(View.GONE);
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "CANCLE", false).show();
		} else {
			// The gallery returns a content Uri. Its file path is read from MediaStore's DATA
			// column, and the picture is skipped when no row or path comes back.
			if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = ChatUI.this.getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				// 图片不是本机文件（无游标或无路径）时不发送
				if (cursor == null || !cursor.moveToFirst()) {
					return;
				}

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				if (picturePath == null) {
					return;
				}
				Bitmap bitmap = mImageDownLoader.downloadImage(picturePath, 0,null);
				// The copy's file name is the source path with every character except letters,
				// digits, underscore and dot removed. For example, "/sdcard/DCIM/a b.jpg" becomes
				// "sdcardDCIMab.jpg".
				String path = Constants.path + "/com.valleno/image/photo"
						+ "/" + picturePath.replaceAll("[^\\w.]", "");
				getImgUtil.SaveBitmap(bitmap, path);
				sendFile("1", path);
			}

			// The camera reply carries no path, so the file is located again from picPath and
			// imgName. For the copy's name, the directory and file name are joined without a
			// separator before stripping.
			if (requestCode == 2 && resultCode == RESULT_OK) {
				Bitmap bitmap = mImageDownLoader.downloadImage(picPath + "/"
						+ imgName, 0, null);
				String path = Constants.path + "/com.valleno/image/photo"
						+ "/"
						+ (picPath + imgName).replaceAll("[^\\w.]", "");
				getImgUtil.SaveBitmap(bitmap, path);
				sendFile("1", path);
			}
			// 输入文字
			if (requestCode == Constants.CHAT_COMMON_WORD_CODE && data != null && resultCode == RESULT_OK) {
				mEditTextContent.setText(data.getStringExtra("phrasebook_word"));
			}
		}
	}

	// 录音触发按钮
	public boolean onTouch(View v, MotionEvent event) {
		// CHAT_RECODE_STATE is 1 while recording. It becomes 2 when stopped and 0 after a
		// too-short clip, so a press starts a recording only when none is running.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			amrName = System.currentTimeMillis() / 1000 + "";
			Log.e("amrName  =  " + amrName);

			// 开始计时
			if (Constants.CHAT_RECODE_STATE != 1) {
				// 修改UI
				mBtnSendVoice.setText(res.getString(R.string.chat_voice_end));
				mBtnSendVoice.setBackgroundResource(R.drawable.voice_down);
				// The clip is named by the current Unix second. ACTION_UP and the limit handler
				// rebuild the same path from amrName to upload it.
				mAr = new AudioRecorder(Constants.path + "/com.valleno/audio"
						+ "/" + amrName + ".amr");
				// The state is set before the thread starts, because recordRunnable loops only
				// while the state is 1.
				Constants.CHAT_RECODE_STATE = 1;
				showVoiceDialog();// 显示对话框
				try {
					mAr.start();// 开始录音
				} catch (IOException e) {
					e.printStackTrace();
				}
				recordThread();// 启动录音线程
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a release that ends an active recording does anything. The limit handler may
			// already have stopped it and set the state to 2.
			if (Constants.CHAT_RECODE_STATE == 1) {
				Constants.CHAT_RECODE_STATE = 2;
				if (voiceDialog.isShowing()) {
					voiceDialog.dismiss();
				}
				try {
					mAr.stop();
					voiceValue = 0.0;
				} catch (IOException e) {
					e.printStackTrace();
				}

				mBtnSendVoice.setText(res.getString(R.string.chat_voice_start));
				mBtnSendVoice.setBackgroundResource(R.drawable.voice_up);
				// Clips under one second, about five ticks, are dropped with a warning. Longer
				// ones are uploaded as type "2".
				if (recordTime < 1)// 录音时间过短，则提示录音过短的提示
				{
					showWarnToast();
					Constants.CHAT_RECODE_STATE = 0;
				} else {// 录音时间正常则发送语音消息
					Log.e("record time = " + recordTime);
					sendFile("2", Constants.path + "/com.valleno/audio" + "/"
							+ amrName + ".amr");
				}
			}
			break;
		}
		return false;
	}

	/**
	 * 展示录音dialog
	 */
	private void showVoiceDialog() {
		// A new dialog is built for each recording, and chatRecordIv is rebound to that dialog's
		// image view.
		voiceDialog = new Dialog(this, R.style.ChatDialogStyle);
		voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		voiceDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		voiceDialog.setContentView(R.layout.record_dialog);
		chatRecordIv = (ImageView) voiceDialog.findViewById(R.id.dialog_img);
		voiceDialog.show();
	}

	// 启动录音线程
	private void recordThread() {
		// A new thread is started for each press. It ends on its own once the state leaves 1.
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	// 录音线程
	private Runnable recordRunnable = new Runnable() {
		public void run() {
			// The counter restarts at zero for each recording, and it is the only writer of
			// recordTime during a recording.
			recordTime = 0;
			while (Constants.CHAT_RECODE_STATE == 1) {
				// At the limit, message 0 asks the main thread to stop. The loop may post it more
				// than once before the state changes, so the handler acts only while the state is
				// still 1.
				if (recordTime >= LIMIT_RECORD_TIME) {
					recordHandler.sendEmptyMessage(0);
				} else {
					try {
						// Each tick sleeps 200 ms and adds 0.2 s. The amplitude is then sampled
						// only if the recording was not stopped during the sleep.
						Thread.sleep(200);
						recordTime += 0.2;
						if (Constants.CHAT_RECODE_STATE == 1) {
							voiceValue = mAr.getAmplitude();
							recordHandler.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Runs on the thread that created the activity, so the recorder stop, dialog and button
	 * changes happen there. Message 0 is the time limit and message 1 is a level refresh.
	 */
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Repeats the ACTION_UP stop-and-send path for a recording that reached
				// LIMIT_RECORD_TIME while still pressed.
				if (Constants.CHAT_RECODE_STATE == 1) {
					Constants.CHAT_RECODE_STATE = 2;
					if (voiceDialog.isShowing()) {
						voiceDialog.dismiss();
					}
					try {
						mAr.stop();
						voiceValue = 0.0;
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					mBtnSendVoice.setText(res.getString(R.string.chat_voice_start));
					if (recordTime < 1)// 录音时间过短，则提示录音过短的提示
					{
						showWarnToast();
						Constants.CHAT_RECODE_STATE = 0;
					} else {// 录音时间正常则发送语音消息
						Log.e("record time = " + recordTime);
						sendFile("2", Constants.path + "/com.valleno/audio"+ "/" + amrName + ".amr");
					}
				}
				break;
			case 1:
				setDialogImage();
				break;
			}
		}

	};

	// 录音时显示Dialog图片
	private void setDialogImage() {
		// Each band roughly doubles the one before it. For example, an amplitude of 900 falls in
		// the 800 to 1600 band and shows record_animate_04.
		if (voiceValue < 200.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue < 400) {
			chatRecordIv.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue < 800) {
			chatRecordIv.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue < 1600) {
			chatRecordIv.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue < 3200) {
			chatRecordIv.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue < 5000) {
			chatRecordIv.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue < 7000) {
			chatRecordIv.setImageResource(R.drawable.record_animate_07);
		} else if (voiceValue < 10000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_08);
		} else if (voiceValue < 14000.0) {
			chatRecordIv.setImageResource(R.drawable.record_animate_09);
		} else {
			chatRecordIv.setImageResource(R.drawable.record_animate_10);
		}
	}

	/**
	 * 录音时间太短时Toast显示
	 */
	private void showWarnToast() {
		Toast.makeText(ChatUI.this, "录音时间太短！", false).show();
	}

	/**
	 * 发送文件消息
	 * 
	 * @param type
	 *            0为文字，1为图片，2为语音
	 * @param path
	 *            消息内容
	 */
	private void sendFile(String type, String path) {
		// The message time is the local Unix second plus application.time, written with ".00". For
		// example, 1000 plus an offset of -3 gives "997.00". handler later matches the server
		// reply by this string.
		MyApplication application = (MyApplication) getApplication();
		// 根据服务端与本地的时间差计算消息时间
		String time = String.valueOf(System.currentTimeMillis() / 1000
				+ application.time)
				+ ".00";
		// 创建用户所发送的聊天消息
		MsgBean msgBean = new MsgBean();
		msgBean.setAct_id(String.valueOf(act_id));
		msgBean.setUser_id(application.user_id);
		msgBean.setUser_nick(application.nick);
		msgBean.setUser_pic(application.user_pic);
		msgBean.setMsg_type(type);
		msgBean.setMsg_content(path);
		msgBean.setMsg_time(time);

		// 录音时间
		DecimalFormat lengthFormat = new DecimalFormat("##0");
		// The pattern has no fraction digits, so a length of 3.4 s is sent as "3". For pictures,
		// this is whatever recordTime last held.
		msgBean.setMsg_content_time(lengthFormat.format(recordTime));

		// The row is shown before the upload and has no msg_id until the post_send_ok reply fills
		// it in.
		chatAdapter.addMsgBean(msgBean);
		rlv_message_liaotian_message.setSelection(chatAdapter.getCount() - 1);

		// 上传文件消息
		File msg_content = new File(path);
		// The local path goes into msg_content for display. The upload sends the file itself as a
		// multipart part instead.
		sendFileMessage(msgBean, msg_content);
	}

	/**
	 * @param type 消息类型 0为文字，1为图片，2为语音
	 * @param text 消息内容
	 * @return 创建的消息，内容为空时返回null
	 */
	private MsgBean sendMess(String type, String text) {
		
		// Empty input is ignored and the field is left as it is. Only non-empty text clears the
		// field and adds a row.
		if ("".equals(text)) {
			return null;
		}
		
		mEditTextContent.setText("");

		MyApplication application = (MyApplication) getApplication();

		// 根据服务端与本地的时间差计算消息时间
		String time = String.valueOf(System.currentTimeMillis() / 1000
				+ application.time)
				+ ".00";
		// 创建用户所发送的聊天消息
		MsgBean msgBean = new MsgBean();
		msgBean.setAct_id(String.valueOf(act_id));
		msgBean.setUser_id(application.user_id);
		msgBean.setUser_nick(application.nick);
		msgBean.setUser_pic(application.user_pic);
		msgBean.setMsg_type(type);
		msgBean.setMsg_content(text);
		msgBean.setMsg_time(time);

		// Text messages carry the current recordTime with two decimals, e.g. "0.00" before any
		// recording.
		DecimalFormat lengthFormat = new DecimalFormat("##0.00");
		msgBean.setMsg_content_time(lengthFormat.format(recordTime));

		chatAdapter.addMsgBean(msgBean);
		rlv_message_liaotian_message.setSelection(chatAdapter.getCount() - 1);

		return msgBean;
	}

	/**
	 * 发送文字消息
	 * 
	 * @param msgBean
	 */
	private void sendTextMessage(MsgBean msgBean) {
		// 判断网络连接是否可用
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正确", false).show();
		} else {
			String url = getResources().getString(
					R.string.service_host_address).concat(
					getString(R.string.send_mess_url));

			NetUtils netUtils = new NetUtils();
			// Every field the server stores for a message is posted, and the reply is parsed by
			// SendDataOperate and handled under post_send_ok.
			Map<String, String> map = new HashMap<String, String>();
			// 封装参数
			map.put("act_id", msgBean.getAct_id());
			map.put("user_id", msgBean.getUser_id());
			map.put("msg_type", msgBean.getMsg_type());
			map.put("msg_content", msgBean.getMsg_content());
			map.put("msg_content_time", msgBean.getMsg_content_time());
			map.put("msg_time", msgBean.getMsg_time());

			// 请求
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_send_ok, url, map,
					new SendDataOperate(), handler);
		}
	}

	/**
	 * 获取单条消息详情
	 * 
	 * @param msg_id
	 */
	private void getTextMessage(String msg_id) {
		// 判断网络连接是否可用
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正确", false).show();
		} else {
			String url = getResources().getString(
					R.string.service_host_address).concat(
					getString(R.string.get_mess_info));

			// Asks the server for one message by id. handler appends it under post_mess_info_ok.
			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			// 封装参数
			map.put("msg_id", msg_id);

			// 请求
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_mess_info_ok, url, map,
					new GetMsgInfoOperate(), handler);
		}
	}

	/**
	 * 获取历史数据
	 */
	private void getHistMessage() {
		// 判断网络连接是否可用
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正确", false).show();
		} else {
			String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.get_mess_url));

			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			// 封装参数
			map.put("act_id", String.valueOf(act_id));
			// The page after the last one loaded is asked for: getMessage already loaded page 1,
			// so the first pull asks for page 2. histNum goes up only when that page arrives, so a
			// failed pull asks for the same page again. The field is static and shared by every
			// ChatUI.
			map.put("p", String.valueOf(histNum + 1));
			map.put("num", "10");

			// 请求
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_hist_ok, url, map,
					new GetMsgDataOperate(), handler);
		}
	}

	/**
	 * 获取最新聊天记录
	 */
	private void getMessage() {
		// 判断网络连接是否可用
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正确", false).show();
		} else {
			String url = getResources().getString(
					R.string.service_host_address).concat(
					getString(R.string.get_mess_url));

			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			// 封装参数
			map.put("act_id", String.valueOf(act_id));
			// Page 1 with 10 rows is the newest history. histNum is reset so the next pull asks
			// for page 2.
			map.put("p", "1");
			histNum = 1;
			map.put("num", "10");

			// 请求
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_mess_ok, url, map,
					new GetMsgDataOperate(), handler);
		}
	}

	/**
	 * 上传文件消息
	 * 
	 * @param msgBean
	 * @param msg_content
	 */
	private void sendFileMessage(MsgBean msgBean, File msg_content) {
		// util is created in prepareData, so a file message sent before that is dropped silently.
		if (util != null) {
			// 判断网络连接是否可用
			if (!util.isNetworkConnected(this)) {
				Toast.makeText(this, "请检查网络连接是否正确", false).show();
			} else {
				String url = getResources().getString(
						R.string.service_host_address).concat(
						getString(R.string.send_mess_url));

				NetUtils netUtils = new NetUtils();
				Map<String, String> map = new HashMap<String, String>();

				// 封装参数
				MyApplication application = (MyApplication) getApplication();

				map.put("act_id", String.valueOf(act_id));
				map.put("user_id", application.user_id);
				map.put("msg_type", msgBean.getMsg_type());
				// 录音时间
				map.put("msg_content_time", msgBean.getMsg_content_time());
				map.put("msg_time", msgBean.getMsg_time());

				// The file goes under the same "msg_content" key that text messages use for their
				// content.
				Map<String, File> mapFile = new HashMap<String, File>();
				mapFile.put("msg_content", msg_content);

				// 请求
				netUtils.requestNetFile(this, post_send_ok, url, map, mapFile,
						new SendDataOperate(), handler);
			}
		}
	}

	/**
	 * 发送xmpp消息，将消息提示发送给群组成员
	 */
	private void sendXmppMess(int msg_id){
		// 获取当前群组的用户信息列表
		List<Map<String, String>> act_member = actBean.getAct_member();
		// One notice is built per member. The sender's own id is skipped only at the send step.
		Gson gson = new Gson();
		
		MyApplication application = (MyApplication) getApplication();
		for (int i = 0; i < act_member.size(); i++) {
			Map<String, String> map = act_member.get(i);

			MessageBean messageBean = new MessageBean();
			messageBean.setMsg_type(msg_type);

			// A member whose id equals the group initiator's id gets act type 1, and every other
			// member gets 2.
			if (String.valueOf(actBean.getAct_fqr_id()).equals(map.get("user_id"))) {
				messageBean.setMsg_act_type(1);
			} else {
				messageBean.setMsg_act_type(2);
			}

			messageBean.setMsg_act_id(act_id);
			// Child type 3 marks a chat notice. messCallBack on the receiving side reacts only to
			// this type and fetches the message by msg_chat_id.
			messageBean.setMsg_act_child_type(3);
			messageBean.setMsg_chat_id(msg_id);
			messageBean.setMsg_state("0");
			String mess = gson.toJson(messageBean);

			// 不给当前用户自己发送xmpp消息
			if (!application.user_id.equals(map.get("user_id"))) {
				XmppManager.sendMess(map.get("user_id"), mess);
			}
		}
	}
	
	/**
	 * 聊天数据提示消息回调
	 */
	public void messCallBack(MessageBean messageBean) {
		// Notices for other groups or of other child types are ignored, so only chat notices for
		// the open group trigger a fetch.
		if (messageBean != null) {
			if (messageBean.getMsg_act_child_type() == 3) {
				if (act_id == messageBean.getMsg_act_id()) {
					getTextMessage(String.valueOf(messageBean.getMsg_chat_id()));
				}
			}
		}
	}
	
	/**
	 * Receives every NetUtils reply as msg.what and msg.obj, and dismisses the util dialog before
	 * applying each one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A failed request still ends the pull-to-refresh, otherwise the list would stay in
			// its loading state.
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				rlv_message_liaotian_message.refreshFinish();
				break;
			case post_send_ok:
				if (util != null) {
					util.dismissDialog();
				}
				// This writes the field msgBean. A status of 1 means the server stored the
				// message.
				msgBean = (MsgBean) msg.obj;
				if (1 == msgBean.getStatus()) {
					MsgBean msgBeanTem = null;
					for (int i = 0; i < chatAdapter.getList().size(); i++) {
						msgBeanTem = chatAdapter.getList().get(i);
						// The server reply is matched to the local row by msg_time, the
						// "seconds.00" string built in sendMess or sendFile. Two messages sent in
						// the same second share that string, so the first row without an id yet
						// takes it.
						if (null == msgBeanTem.getMsg_id() && msgBeanTem.getMsg_time().equals(msgBean.getMsg_time())) {
							msgBeanTem.setMsg_id(msgBean.getMsg_id());
							// 发送xmpp消息，将消息提示发送给群组成员
							sendXmppMess(Integer.parseInt(msgBean.getMsg_id()));
							break;
						}
					}

					// After the loop, msgBeanTem is the matched row if a match broke out, or else
					// the last row. Comparing ids ensures only a row that just received this
					// msg_id is cached.
					if (msgBeanTem != null && msgBean.getMsg_id().equals(msgBeanTem.getMsg_id())) {
						chatDBOpenHelper.insert(msgBeanTem);
					}
				}

				break;
			case post_hist_ok:
				if (util != null) {
					util.dismissDialog();
				}
				rlv_message_liaotian_message.refreshFinish();
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					// histNum moves forward only on success. For example, after page 2 arrives it
					// becomes 2, and the next pull asks for page 3.
					histNum++;
					chatAdapter.addMsgBeansAtHead(bean.getListData());
					chatDBOpenHelper.insert(bean.getListData(), String.valueOf(act_id));
					// Selecting the last prepended row keeps the view near where the user was. For
					// example, 10 new rows select index 9.
					rlv_message_liaotian_message.setSelection(bean.getListData().size() - 1);
				}
				break;
			case post_mess_info_ok:
				if (util != null) {
					util.dismissDialog();
				}
				// This local variable hides the field of the same name. The fetched message
				// already has its server id, so it is appended and cached directly.
				MsgBean msgBean = (MsgBean) msg.obj;
				if (1 == msgBean.getStatus()) {
					chatAdapter.addMsgBean(msgBean);
					chatDBOpenHelper.insert(msgBean);
					rlv_message_liaotian_message.setSelection(chatAdapter.getCount() - 1);
				}
				break;
			case post_mess_ok:
				if (util != null) {
					util.dismissDialog();
				}
				rlv_message_liaotian_message.refreshFinish();
				bean = (RequestReturnBean) msg.obj;
				if (1 == bean.getStatus()) {
					// Removing the list from itself empties it, so the server's newest page
					// replaces the rows loaded from cache.
					chatAdapter.getList().removeAll(chatAdapter.getList());
					chatAdapter.addMsgBeansAtHead(bean.getListData());
					// 将历史记录更新到数据库中
					chatDBOpenHelper.deleteAll(String.valueOf(act_id));
					chatDBOpenHelper.insert(bean.getListData(), String.valueOf(act_id));
					rlv_message_liaotian_message.setSelection(bean.getListData().size() - 1);
				}
				break;
			}
		}
	};
	
}
