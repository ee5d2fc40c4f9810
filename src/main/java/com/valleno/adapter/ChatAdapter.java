/*
 * Chat adapter that inflates each MsgBean row on the left or right by comparing its sender id with
 * my_id. Each row shows avatar, nickname and send time, then fills the content by msg type: "0"
 * text with faces, "1" an image thumbnail, "2" a voice clip. Both addMsgBean overloads cap the
 * list at ten messages and delete trimmed messages from the database through chatDBOpenHelper.
 * Thumbnails are scaled to 150 pixels wide and cached in map by content URL. Voice uses one shared
 * MediaPlayer, while a Timer cycles the play icon through setImgHandler.
 */
package com.valleno.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.beans.MsgBean;
import com.valleno.db.operate.ChatDBOpenHelper;
import com.valleno.ui.chat.ChatUI;
import com.valleno.ui.chat.LookOverActivity;
import com.valleno.ui.friends.FriendsInfoUI;
import com.valleno.utils.Constants;
import com.valleno.utils.FaceConversionUtil;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天界面的Adapter
 * 
 */
public class ChatAdapter extends BaseAdapter {
	private List<MsgBean> list;
	private Context context;
	private int my_id;
	private ImageDownLoader mImageDownLoader;
	private ChatDBOpenHelper chatDBOpenHelper;
	private MediaPlayer mediaPlayer;
	private Utils util;
	
	/**
	 * Scaled thumbnails keyed by message content; entries are only ever added in this class.
	 */
	private Map<String, Bitmap> map = new HashMap<String, Bitmap>();
	public List<MsgBean> getList() {
		return list;
	}
	
	/**
	 * Year/month/day and 24-hour time with seconds.
	 */
	private SimpleDateFormat timeSdf;
	
	public ChatAdapter(Context context, List<MsgBean> list, int my_id,
			ImageDownLoader mImageDownLoader,
			ChatDBOpenHelper chatDBOpenHelper) {
		
		this.context = context;
		this.list = list;
		this.my_id = my_id;
		this.mImageDownLoader = mImageDownLoader;
		this.chatDBOpenHelper = chatDBOpenHelper;
		util = new Utils();
		timeSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}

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

		final MsgBean msgBean = list.get(position);
		View view = null;
		// The sender id must parse as an int, or NumberFormatException is thrown.
		if (Integer.parseInt(msgBean.getUser_id()) != my_id) {
			view = View.inflate(context, R.layout.chatting_item_msg_text_left,
					null);
		} else {
			view = View.inflate(context,
					R.layout.chatting_item_msg_text_right, null);
		}

		final ImageView iv_userhead = (ImageView) view
				.findViewById(R.id.iv_userhead);

		// A non-null return is shown at once; otherwise the listener sets the avatar once a
		// non-null bitmap arrives.
		Bitmap bitmap = mImageDownLoader.downloadImage(msgBean.getUser_pic(),
				2, new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if (bitmap != null) {
							iv_userhead.setImageBitmap(bitmap);
						}
					}
        });
		if (bitmap != null) {
			iv_userhead.setImageBitmap(bitmap);
		}
		
		iv_userhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriendsInfoUI.class);
				intent.putExtra("user_id", msgBean.getUser_id());
				context.startActivity(intent);
			}
		});

		TextView tv_chat_nickname = (TextView) view
				.findViewById(R.id.tv_chat_nickname);
		tv_chat_nickname.setText(msgBean.getUser_nick());

		// 显示时间
		long msg_time_l = (long) (Double.parseDouble(msgBean.getMsg_time()) * 1000);
		// msg_time is seconds, possibly fractional, turned into milliseconds on the line above,
		// e.g. "1.5" gives 1500.
		String time = timeSdf.format(new Timestamp(msg_time_l));

		TextView tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);

		tv_sendtime.setText(time);

		// 显示内容
		if (msgBean.getMsg_type().equals("0")) {
			// Any type other than "0", "1" or "2" leaves the content area as inflated.
			showTextView(view, msgBean);

		} else if (msgBean.getMsg_type().equals("1")) {
			showImgView(view, msgBean);

		} else if (msgBean.getMsg_type().equals("2")) {
			showMp3View(view, msgBean);
		}
		return view;
	}

	// 添加一条消息，列表最多保留10条，多出的从数据库中删除
	public void addMsgBean(MsgBean msgBean) {
		// Trimming deletes the oldest message from the database before removing it from the list;
		// with ten messages, adding one gives eleven, so index 0 is deleted and dropped.
		list.add(msgBean);
		while (list.size() > 10) {
			chatDBOpenHelper.delete(list.get(0).getMsg_id());
			list.remove(0);
		}
		notifyDataSetChanged();
	}
	
    // 获取历史消息的时候，更新列表
	public void addMsgBean(List<Object> listData) {
		if (listData != null) {
			// Reset to 1 whenever a non-null history list arrives; nothing changes for null.
			ChatUI.histNum = 1;
			for (int i = 0; i < listData.size(); i++) {
				list.add((MsgBean) listData.get(i));
			}
			while (list.size() > 10) {
				chatDBOpenHelper.delete(list.get(0).getMsg_id());
				list.remove(0);
			}
			notifyDataSetChanged();
		}
	}
	
	// 将消息逐条插入到列表头部
	public void addMsgBeansAtHead(List<Object> listData) {
		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				// Inserting each item at index 0 reverses its order: a, b, c end up as c, b, a at
				// the head; this path does not trim, so the list can exceed ten.
				list.add(0, (MsgBean) listData.get(i));
			}
			notifyDataSetChanged();
		}
	}
    
	public void showTextView(View convertView, MsgBean msgBean) {
		TextView tv_chatcontent = (TextView) convertView
				.findViewById(R.id.tv_chatcontent);
		// Cleared first because the content is then built up only by append.
		tv_chatcontent.setText("");
		String content = msgBean.getMsg_content();
		int indexHead, indexTail;
		
		// Each "[...]" token is looked up as a face, and unknown tokens stay as text. The loop
		// stops once no "[" or no "]" after it remains, and the rest is appended after it. For
		// example, "hi[x]!" gives "hi", then a face or "[x]", then "!".
		while (true) {
			indexHead = content.indexOf("[");
			if (-1 == indexHead) break;
			indexTail = content.indexOf("]", indexHead);
			if (-1 == indexTail) break;
			tv_chatcontent.append(content.substring(0, indexHead));
			
			String str = content.substring(indexHead, indexTail + 1);
			content = content.substring(indexTail + 1);
			String emojiStr = FaceConversionUtil.getDrawableName(str);//获取图片名字
			
			// A null or empty drawable name means the token is not a known face and is kept as
			// literal text.
			if (null == emojiStr || "".equals(emojiStr)) {
				tv_chatcontent.append(str);
			} else {
				// The drawable is found by name at run time and drawn at the chat_face_size
				// dimension.
				int resID = context.getResources().getIdentifier(emojiStr, "drawable",  
						context.getPackageName());
                int size = context.getResources().getDimensionPixelOffset(R.dimen.chat_face_size);
				
				SpannableString spannableString = FaceConversionUtil.getInstance()  
			                .addFace(context, resID, emojiStr, size);
				tv_chatcontent.append(spannableString);
			}
		}
		// The tail after the last token, or the whole string when no token was found.
		tv_chatcontent.append(content);
	}

	public void showImgView(View convertView, MsgBean msgBean) {
		TextView tv_chatcontent = (TextView) convertView
				.findViewById(R.id.tv_chatcontent);
		// Text is hidden and the progress layout shown until a thumbnail is set.
		tv_chatcontent.setVisibility(View.GONE);

		final LinearLayout pb_chatcontent = (LinearLayout) convertView
				.findViewById(R.id.pb_chatcontent);
		pb_chatcontent.setVisibility(View.VISIBLE);
		
		final ImageView iv_chatcontent = (ImageView) convertView
				.findViewById(R.id.iv_chatcontent);
		
		final MsgBean msgbean = msgBean;
		iv_chatcontent.setTag(msgBean.getMsg_content());
		iv_chatcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LookOverActivity.class);
				intent.putExtra("act_id", msgbean.getAct_id());
				intent.putExtra("img_path", msgbean.getMsg_content());
				context.startActivity(intent);
			}
		});
		
		// A cached thumbnail is shown straight away without asking the downloader.
		Bitmap bmp = map.get(msgBean.getMsg_content());
		if (bmp == null) {
			Bitmap bitmap = mImageDownLoader.downloadImage(
					msgBean.getMsg_content(), 2,
					new ImageDownLoader.onImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							// Checks the cache again, since another row with the same URL may have
							// stored a thumbnail first.
							Bitmap bmp = map.get(msgbean.getMsg_content());
							if (bmp == null) {
								bmp = small(bitmap);
								map.put(msgbean.getMsg_content(), bmp);
							}
							iv_chatcontent.setImageBitmap(bmp);
							iv_chatcontent.setVisibility(View.VISIBLE);
							pb_chatcontent.setVisibility(View.GONE);
						}
					});
			// A non-null return is scaled, cached and shown at once, just as the listener does.
			if (bitmap != null) {
				bmp = map.get(msgBean.getMsg_content());
				if (bmp == null) {
					bmp = small(bitmap);
					map.put(msgBean.getMsg_content(), bmp);
				}
				iv_chatcontent.setImageBitmap(bmp);
				iv_chatcontent.setVisibility(View.VISIBLE);
				pb_chatcontent.setVisibility(View.GONE);
			}
		} else {
			iv_chatcontent.setImageBitmap(bmp);
			iv_chatcontent.setVisibility(View.VISIBLE);
			pb_chatcontent.setVisibility(View.GONE);
		}
	}

	public void showMp3View(View convertView, MsgBean msgBean) {
		TextView tv_chatcontent = (TextView) convertView
				.findViewById(R.id.tv_chatcontent);
		tv_chatcontent.setVisibility(View.GONE);

		LinearLayout ll_chat_voice = (LinearLayout) convertView
				.findViewById(R.id.ll_chat_voice);
		ll_chat_voice.setVisibility(View.VISIBLE);
		
		TextView tv_chat_voice_length = (TextView) convertView.findViewById(R.id.tv_chat_voice_length);
		// Length in seconds with an "s" suffix, e.g. 5 shows "5s".
		tv_chat_voice_length.setText(msgBean.getMsg_content_time() + "s");

		if (msgBean.getMsg_content() != null) {
		    //看文件是否存在本地
		    mImageDownLoader.isFileExists(msgBean.getMsg_content(), 4);
		}
		
		final MsgBean mBean = msgBean;
		final ImageView iv_chat_voice = (ImageView)convertView.findViewById(R.id.iv_chat_voice);
		// The tag holds the current animation frame index, 0 to 2.
		iv_chat_voice.setTag(0);  //记录Tag值的变化来播放动画效果
		iv_chat_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stops the clip if one is playing, otherwise starts this one.
				playAmr(mBean);
				
				final Timer timer = new Timer();
				TimerTask timerTask = new TimerTask(){
					public void run() {
						int[] id;
						if (Integer.parseInt(mBean.getUser_id()) != my_id) {
							id = new int[] { R.drawable.chatfrom_voice_playing,
									R.drawable.chatfrom_voice_playing1,
									R.drawable.chatfrom_voice_playing2 };
						} else {
							id = new int[] { R.drawable.chatto_voice_playing,
									R.drawable.chatto_voice_playing1,
									R.drawable.chatto_voice_playing2 };
						}
						
						// The frame index goes 0, 1, 2, 0 on each tick; once the player has
						// stopped, the timer is cancelled and frame 0 is shown.
						int tag = Integer.parseInt(iv_chat_voice.getTag().toString());
					    tag ++;
						if (tag > 2) tag = 0;
						if (!mediaPlayer.isPlaying()) {
							timer.cancel();
							tag = 0;
						}
						
						Message msg = new Message();
						msg.what = tag;
						msg.arg1 = id[tag];
						msg.obj = iv_chat_voice;
						// TimerTask runs on the Timer's own thread, so the icon change goes
						// through setImgHandler.
						setImgHandler.sendMessage(msg);
					}
				};
				// First tick at once, then every 500 ms.
				timer.schedule(timerTask, 0, 500);
			}
		});
	}

	// 播放语音
	private void playAmr(MsgBean msgBean) {
		// A tap while playing only stops the player; the next tap finds it not playing and builds
		// a new one.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) { 
			if (mediaPlayer.isPlaying()) { 
				mediaPlayer.stop();  
			} 
		} else {
			try {
				mediaPlayer = new MediaPlayer();
				
				mediaPlayer.reset();
				String url = "";
				if (util.isNetworkConnected(context)) {
					url = msgBean.getMsg_content();
				} else {
					url = Constants.path 
							+ "/com.valleno/audio" + File.separator 
							+ msgBean.getMsg_content().replaceAll("[^\\w.]", "");
				}
				mediaPlayer.setDataSource(url);
				// prepare blocks until the source is ready; any exception below is printed and
				// playback skipped.
				mediaPlayer.prepare(); // 准备
				mediaPlayer.start(); // 开始播放
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

					}
				});

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * The same factor on both axes keeps the aspect ratio: 600x400 gives 0.25 and a 150x100
	 * thumbnail.
	 */
	private static Bitmap small(Bitmap bitmap) {
		float scale = 150.0f / bitmap.getWidth();// 缩放比
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;

	}
	
	/**
	 * Built when the adapter is constructed, so it runs on that thread's Looper; msg.what becomes
	 * the new frame tag and arg1 the drawable to show.
	 */
	Handler setImgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageView iv_chat_voice = (ImageView)msg.obj;
			iv_chat_voice.setTag(msg.what);
			iv_chat_voice.setImageResource(msg.arg1);
		}
	};
}
