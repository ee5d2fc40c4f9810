package com.valleno.ui.chat;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：从麦克风录制AMR_NB到给定路径
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法建立录音目录：" + dir);
		}
		MediaRecorder mr = new MediaRecorder();
		try {
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(path);
			mr.prepare();
			mr.start();
		} catch (IOException | RuntimeException e) {
			mr.release();
			throw e instanceof IOException ? (IOException) e : new IOException("录音启动失败", e);
		}
		recorder = mr;
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			throw new IOException("录音停止失败", e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/** 上次调用以来的最大振幅，未在录音时为0 */
	public double getAmplitude() {
		MediaRecorder mr = recorder;
		if (mr == null) {
			return 0;
		}
		try {
			return mr.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
