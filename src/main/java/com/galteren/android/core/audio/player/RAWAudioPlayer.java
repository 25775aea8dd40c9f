/*
 * Plays a millisecond range of a raw take on its own thread and reports exactly once to the
 * StatusListener: onComplete(null) after the last bytes are written, or onError with the
 * exception's message. Milliseconds become byte offsets through BYTES_PER_MS, and both offsets are
 * clamped to the file length.
 */
package com.galteren.android.core.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galteren.android.core.audio.StatusListener;
import com.galteren.android.core.audio.EcAudioRecorder;
import com.galteren.android.core.data.EcException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a stretch of a raw take (16-bit mono PCM at the recorder's rate) back through an
 * AudioTrack. An end of -1 plays to the end of the take.
 */
public class RAWAudioPlayer {

	/**
	 * 16000 samples times 2 bytes divided by 1000 gives 32 bytes per millisecond.
	 */
	private static final int BYTES_PER_MS = EcAudioRecorder.SAMPLE_RATE * 2 / 1000;

	private final File raw;
	private final StatusListener listener;
	private final long startMs;
	private final long endMs;

	public RAWAudioPlayer(File raw, StatusListener listener, long startMs, long endMs) throws EcException {
		// A missing file fails here, on the caller's thread, instead of later inside play.
		if (!raw.exists()) {
			throw new EcException(EcException.Code.ASSERT, "No recording at " + raw);
		}
		this.raw = raw;
		this.listener = listener;
		this.startMs = startMs;
		this.endMs = endMs;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}, "RAWAudioPlayer").start();
	}

	private void play() {
		AudioTrack track = null;
		try {
			RandomAccessFile in = new RandomAccessFile(raw, "r");
			try {
				// Example: startMs 500 gives byte 16000; masking off the low bit keeps the start
				// on a 2-byte sample boundary.
				long from = Math.min(startMs * BYTES_PER_MS, in.length()) & ~1L;
				// When to is not past from, nothing is played, but onComplete is still called.
				long to = endMs == -1 ? in.length() : Math.min(endMs * BYTES_PER_MS, in.length());
				int bufferSize = AudioTrack.getMinBufferSize(EcAudioRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, EcAudioRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
				track.play();
				byte[] buffer = new byte[4096];
				in.seek(from);
				long left = to - from;
				while (left > 0) {
					// Each chunk is at most 4096 bytes, or what remains of the range.
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n <= 0) {
						break;
					}
					track.write(buffer, 0, n);
					left -= n;
				}
				track.stop();
			} finally {
				in.close();
			}
			listener.onComplete(null);
		} catch (IOException | RuntimeException e) {
			listener.onError(e.getMessage());
		} finally {
			if (track != null) {
				// The track is released whether playback ends normally or fails.
				track.release();
			}
		}
	}
}
