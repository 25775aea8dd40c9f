/*
 * Runs progress sync inside a bound service that clients reach through a Messenger. Incoming
 * messages land on the handler, which stores the reply Messenger sent with REGISTER_CLIENT. The
 * two sync messages each queue a flush of pending progress events on a single background thread.
 * Unknown messages go to the default Handler behaviour.
 */
package com.galteren.android.core.service.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.util.EcConstants;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service that syncs the learner's progress with the server: START_SYNC and
 * PRE_LOAD_USER_CONTENT_METADATA send the queued progress events, one run at a time.
 */
public class SyncService extends Service {

	private static final String TAG = "SyncService";

	/**
	 * A single worker thread runs the queued flushes in the order they were asked for.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Messenger messenger = new Messenger(new IncomingHandler(this));
	private Messenger client;

	private static class IncomingHandler extends Handler {

		/**
		 * The reference is weak, so a handler with messages still queued does not keep a destroyed
		 * service alive; a cleared reference simply drops the message.
		 */
		private final WeakReference<SyncService> serviceRef;

		IncomingHandler(SyncService service) {
			serviceRef = new WeakReference<SyncService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			SyncService service = serviceRef.get();
			if (service == null) {
				return;
			}
			if (msg.what == EcConstants.ServiceMessage.REGISTER_CLIENT.getValue()) {
				// Each REGISTER_CLIENT replaces the one before, so only the latest client is kept.
				service.client = msg.replyTo;
			} else if (msg.what == EcConstants.ServiceMessage.START_SYNC.getValue()
					|| msg.what == EcConstants.ServiceMessage.PRE_LOAD_USER_CONTENT_METADATA.getValue()) {
				service.sync();
			} else {
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	private void sync() {
		// The application context is captured so the background run does not hold the service
		// itself.
		final Context context = getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					EcProgressManager.getInstance().flushEvents(context);
				} catch (EcException e) {
					// A failed flush is only logged; the next sync message starts a new attempt.
					Log.w(TAG, "sync failed: " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// shutdown lets a flush already queued finish but refuses new ones.
		executor.shutdown();
		super.onDestroy();
	}
}
