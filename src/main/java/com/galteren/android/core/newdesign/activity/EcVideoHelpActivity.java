/*
 * Shows the help layout and closes with RESULT_OK when its OK button is tapped. A caller that
 * started it for a result can tell this apart from a back press, which leaves the result canceled.
 */
package com.galteren.android.core.newdesign.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galteren.android.core.R;

/**
 * The listening guide shown before the first play; OK closes it.
 */
public class EcVideoHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_video_help_activity);
		findViewById(R.id.ecVideoHelpOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
