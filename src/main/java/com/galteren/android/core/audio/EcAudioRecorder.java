/*
 * Captures microphone audio on a background thread while posting EventBus events in sequence:
 * ready on start, volume per buffer, stop once the microphone is released, then complete with the
 * recognizer's result, or error on any failure. Three volatile flags link the calling thread to
 * the recording thread. stopRecording only sets flags; the loop checks them between reads, so a
 * take ends at most one buffer later. recognize POSTs the whole file and parses the reply into a
 * SpeakResult.
 */
package com.galteren.android.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderErrorEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderReadyEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderVolumeEvent;
import com.galteren.android.core.audio.recognizer.SpeakResult;
import com.galteren.android.core.data.db.content.EcLine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import de.greenrobot.event.EventBus;

/**
 * Records a take of a line from the microphone (16-bit mono PCM) into a ".raw.temp" file, posting
 * the input level for the VU meter. A stop (not a cancel) or the time-out sends the take to the
 * speech recognizer, whose answer is posted as EcAudioRecorderCompleteEvent; the player keeps the
 * take when the recognizer accepts it.
 */
public class EcAudioRecorder {

	private static final String TAG = "EcAudioRecorder";

	/**
	 * The rate is used for capture, sent to the recognizer as sampleRate and used by
	 * RAWAudioPlayer, so changing it affects all three.
	 */
	public static final int SAMPLE_RATE = 16000;

	private final String recognizerUrl;
	private final int accountId;
	private final String language;

	/**
	 * Volatile because the calling thread writes these flags and the recording thread reads them,
	 * and the reverse.
	 */
	private volatile boolean recording;
	private volatile boolean stopRequested;
	private volatile boolean cancelled;

	public EcAudioRecorder(String recognizerUrl, int accountId, String language) {
		this.recognizerUrl = recognizerUrl;
		this.accountId = accountId;
		this.language = language;
	}

	/**
	 * @return false when the microphone cannot be opened
	 * @throws IllegalStateException while a take is being recorded
	 */
	public boolean start(final File out, final int dialogId, final EcLine line, final long startMillis,
			final String lineLanguage, final int timeoutMs) {
		// recording stays true until the recording thread releases the microphone, so a start
		// before that throws.
		if (recording) {
			throw new IllegalStateException("Already recording");
		}
		// Buffer size in bytes, at least 4096; a negative error code from getMinBufferSize is
		// replaced by 4096 as well.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 4096);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// If the microphone cannot be opened it is released at once, and the method returns
		// without posting any event.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			return false;
		}
		audioRecord.startRecording();
		recording = true;
		// Resetting the flags discards a stop or cancel that arrived before this start.
		stopRequested = false;
		cancelled = false;
		EventBus.getDefault().post(new EcAudioRecorderReadyEvent());
		final int size = bufferSize;
		new Thread(new Runnable() {
			@Override
			public void run() {
				record(audioRecord, size, out, dialogId, line, startMillis, lineLanguage, timeoutMs);
			}
		}, TAG).start();
		return true;
	}

	public boolean isRecording() {
		return recording;
	}

	/** Ends the take; a cancelled take is thrown away. */
	public void stopRecording(boolean cancel) {
		// cancelled is written before stopRequested, and the thread reads cancelled only after
		// seeing the stop, so volatile ordering guarantees it sees the cancel.
		cancelled = cancel;
		stopRequested = true;
	}

	private void record(AudioRecord audioRecord, int bufferSize, File out, int dialogId, EcLine line, long startMillis,
			String lineLanguage, int timeoutMs) {
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				short[] samples = new short[bufferSize / 2];
				byte[] bytes = new byte[samples.length * 2];
				// Example: timeoutMs 10000 ends the loop about 10 s after start, plus at most one
				// blocking read.
				long end = System.currentTimeMillis() + timeoutMs;
				while (!stopRequested && System.currentTimeMillis() < end) {
					int n = audioRecord.read(samples, 0, samples.length);
					if (n < 0) {
						throw new IOException("AudioRecord read " + n);
					}
					double sum = 0;
					for (int i = 0; i < n; i++) {
						// Little-endian PCM: sample 0x1234 becomes bytes 0x34 then 0x12.
						bytes[2 * i] = (byte) samples[i];
						bytes[2 * i + 1] = (byte) (samples[i] >> 8);
						sum += (double) samples[i] * samples[i];
					}
					os.write(bytes, 0, n * 2);
					if (n > 0) {
						// Root mean square scaled by Short.MAX_VALUE: samples all at ±16384 give
						// about 0.5. This is skipped when n is 0 to avoid dividing by zero.
						EventBus.getDefault().post(new EcAudioRecorderVolumeEvent((float) (Math.sqrt(sum / n) / Short.MAX_VALUE)));
					}
				}
			} finally {
				// The microphone is released and recording cleared even when a read fails, so a
				// later start can succeed.
				os.close();
				audioRecord.stop();
				audioRecord.release();
				recording = false;
			}
			// Stop is posted before recognition begins, so listeners learn the microphone is free
			// while the network call runs.
			EventBus.getDefault().post(new EcAudioRecorderStopEvent());
			// A cancelled take is deleted and produces no complete event.
			if (cancelled) {
				out.delete();
				return;
			}
			EventBus.getDefault().post(new EcAudioRecorderCompleteEvent(recognize(out, dialogId, line, startMillis, lineLanguage)));
		} catch (Exception e) {
			// Recognizer failures land here too, so in that case an error follows a stop event
			// that has already been posted.
			Log.w(TAG, "recording failed", e);
			recording = false;
			EventBus.getDefault().post(new EcAudioRecorderErrorEvent());
		}
	}

	/** Sends the take to the recognizer and reads its answer. */
	private SpeakResult recognize(File take, int dialogId, EcLine line, long startMillis, String lineLanguage) throws Exception {
		String query = "?accountId=" + accountId + "&dialogId=" + dialogId + "&lineId=" + line.getLineId()
				+ "&sessionLineTimeKey=" + startMillis + "&sampleRate=" + SAMPLE_RATE + "&lang="
				+ URLEncoder.encode(lineLanguage != null ? lineLanguage : language, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(recognizerUrl + query).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		try {
			OutputStream os = conn.getOutputStream();
			InputStream in = new FileInputStream(take);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				in.close();
				os.close();
			}
			// A non-200 reply raises an IOException, which record turns into an error event.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Recognizer answered HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			is.close();
			SpeakResult result = new SpeakResult();
			result.parse(body.toString("UTF-8"));
			return result;
		} finally {
			// Disconnecting in finally releases the connection on success and on failure.
			conn.disconnect();
		}
	}
}
