package com.galteren.android.core.newdesign.fragment;

import android.support.v4.app.Fragment;

import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the core's fragments: receives the screen's events while started, and tells the player
 * when it is ready for a loaded dialog.
 */
public abstract class EcBaseFragment extends Fragment {

	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	protected void sendFragmentReady(long loadTimestamp, String name) {
		EventBus.getDefault().post(new EcVideoFragmentReadyEvent(loadTimestamp, name));
	}

	public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {
	}

	public void onEventMainThread(EcLearnAnswerEvent event) {
	}
}
