/*
 * Records microphone audio as AMR-NB into one fixed file path. start() opens a recorder, stop()
 * ends and releases it, and getAmplitude() can be polled in between to drive a level meter.
 */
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
		// Creates any missing parent folders first so that the output file can be created there.
		new File(path).getParentFile().mkdirs();
		MediaRecorder mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setOutputFile(path);
		mr.prepare();
		mr.start();
		// Assigned only after start() succeeds, so stop() and getAmplitude() treat a failed start
		// as not recording.
		recorder = mr;
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 按下即松开时还没有录到声音，stop()会抛出RuntimeException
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
