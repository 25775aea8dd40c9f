/*
 * Owns a single TextView, cleared whenever the player loads a dialog and filled by the parent
 * EcTranscriptFragment through showLine each time the current line changes.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;

/**
 * The current line's text under the transcript pages, in the languages the close captions allow.
 */
public class EcLineTranscriptFragment extends EcBaseFragment {

	private TextView lineText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ec_line_transcript_fragment, container, false);
		lineText = (TextView) view.findViewById(R.id.ecLineTranscriptText);
		return view;
	}

	/**
	 * Clears any line left over from a previous dialog, then reports ready with the player's load
	 * timestamp.
	 */
	public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
		lineText.setText("");
		sendFragmentReady(event.getDialogLoadTimestamp(), getName());
	}

	/**
	 * Reads the caption preferences on every call, so a changed setting shows on the next call. A
	 * newline goes between the two texts only when both appear: "Hello" and "Hola" give
	 * "Hello\nHola", and with both disabled the view is emptied.
	 */
	void showLine(EcLine line) {
		Preferences prefs = new Preferences(getActivity());
		StringBuilder text = new StringBuilder();
		if (prefs.isEnglishTranscriptEnabled() && line.getText() != null) {
			text.append(line.getText());
		}
		if (prefs.isLocalTranscriptEnabled() && line.getTranslation() != null) {
			text.append(text.length() > 0 ? "\n" : "").append(line.getTranslation());
		}
		lineText.setText(text);
	}
}
