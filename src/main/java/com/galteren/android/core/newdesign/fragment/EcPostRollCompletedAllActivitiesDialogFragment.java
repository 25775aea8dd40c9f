/*
 * Builds a plain AlertDialog with the study-result title and a single OK button that posts
 * FinishPlay on the default EventBus.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.galteren.android.core.R;
import com.galteren.android.core.newdesign.events.FinishPlay;

import de.greenrobot.event.EventBus;

/**
 * Shown when every activity of the dialog is completed; a watch-only course also shows the
 * points earned ("watcOnlyActivityPoints"). OK closes the player.
 */
public class EcPostRollCompletedAllActivitiesDialogFragment extends EcBaseDialogFragment {

	public static EcPostRollCompletedAllActivitiesDialogFragment newInstance() {
		return new EcPostRollCompletedAllActivitiesDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getString(R.string.ec_all_activities_completed);
		Bundle args = getArguments();
		// newInstance sets no arguments, so the points appear only when the caller attaches them;
		// message "Done" with points "20" reads "Done 20".
		if (args != null && args.getString("watcOnlyActivityPoints") != null) {
			message = message + " " + args.getString("watcOnlyActivityPoints");
		}
		// The positive button also dismisses the dialog after posting, which is the standard
		// AlertDialog button behaviour.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.study_result)
				.setMessage(message)
				.setPositiveButton(R.string.ok, (dialog, which) -> EventBus.getDefault().post(new FinishPlay()))
				.create();
	}
}
