/*
 * Builds a multi-choice dialog with one transcript row, or two when the bundle flag is true, and
 * pre-checks each row from Preferences. Checkbox clicks keep the selectedItems indices up to date.
 * The OK button writes index 0 and index 1 membership back to Preferences, posts
 * EcVideoStatusHideCloseCaptionEvent and calls MyECActivityMgr.setIs_CloseCaption(false). Cancel
 * and a released back key also call setIs_CloseCaption(false), but they leave Preferences
 * unchanged.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.activity.MyECActivityMgr;
import com.galteren.android.core.newdesign.events.EcVideoStatusHideCloseCaptionEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.Locale;

public class EcCloseCaptionDialogFragment extends EcBaseDialogFragment {

	public static String IS_TRANSLATION_AVAILABLE = "isTranslationAvailable"; // as a bundle key
	
	/**
	 * Row indices that are currently checked: 0 is the English row and 1 is the local row.
	 * onCreateDialog seeds it from Preferences, the click listener changes it, and the OK button
	 * reads it.
	 */
	LinkedList<Integer> selectedItems = new LinkedList<Integer>();
	
	public @Override
    Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean isTranslationAvailable = getArguments().getBoolean(IS_TRANSLATION_AVAILABLE);
		
		String appLanguageLocaleText = Locale.getDefault().toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		final Preferences prefs = new Preferences(getActivity());		
		
		builder.setTitle(R.string.transcript_picker_title);
		
		final CharSequence[] transcripts;
		final boolean[] checked;
		
		// Array length sets the row count, so the local row only appears when translation is
		// available.
		if(!isTranslationAvailable){
			transcripts = new CharSequence[1];
			checked = new boolean[1];
		}else{
			transcripts = new CharSequence[2];
			checked = new boolean[2];
		}
		
		checked[0] = prefs.isEnglishTranscriptEnabled();
		transcripts[0] = getString(R.string.english_transcript);
		
		if(checked[0]){
			selectedItems.add(0);
		}
		
		// Without this branch index 1 never enters selectedItems, so OK stores false for the local
		// transcript.
		if(isTranslationAvailable){
			checked[1] = prefs.isLocalTranscriptEnabled();
			transcripts[1] = getString(R.string.local_transcript);
			if(checked[1]){
				selectedItems.add(1);
			}
		}
		
		builder.setMultiChoiceItems(transcripts, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if(isChecked){
					selectedItems.add(which);
				}else if(selectedItems.contains(which)){
					// The Integer cast picks remove(Object), which deletes the value and not the
					// position. With the list [1] and which = 1, remove(int) would throw
					// IndexOutOfBoundsException.
					selectedItems.remove((Integer) which);
				}
			}
		});
		
		
		setNegativeButton(builder, R.string.cancel);
		setPositiveButton(builder, R.string.ok, prefs);
		setCancelable(builder, true);
		
		return builder.create();
	}

	protected void setPositiveButton(AlertDialog.Builder dialogBuilder, int stringResource, final Preferences prefs) {
		dialogBuilder.setPositiveButton(stringResource, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Each preference becomes true only if its row index is still selected when OK is
				// pressed.
				prefs.setEnglishTranscript(selectedItems.contains(0));
				prefs.setLocalTranscript(selectedItems.contains(1));
				EventBus.getDefault().post(new EcVideoStatusHideCloseCaptionEvent());
				MyECActivityMgr.setIs_CloseCaption(false);
			}
		});
	}

	protected void setNegativeButton(AlertDialog.Builder dialogBuilder, int textRes) {
		dialogBuilder.setNegativeButton(textRes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MyECActivityMgr.setIs_CloseCaption(false);
			}
		});
	}
	
	protected AlertDialog.Builder setCancelable(AlertDialog.Builder b, boolean isCancelable){
		b.setCancelable(isCancelable);
		// Sets cancelability on both the builder's dialog and the DialogFragment itself.
		setCancelable(isCancelable);
		if(isCancelable){
			b.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the release of a back press that was not cancelled is handled.
					// Returning true consumes it, so it dismisses the dialog and resets the flag
					// once.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
						dialog.dismiss();
						MyECActivityMgr.setIs_CloseCaption(false);
						return true;
					}
					return false; // pass on to be processed as normal
				}
			});
		}
		return b;
	}
}
