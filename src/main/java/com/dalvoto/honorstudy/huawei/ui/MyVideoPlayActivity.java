/*
 * Plays the "videourl" extra in a VideoView with media controls, titled from the "title" and
 * "videotitle" extras.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.util.Util;

/**
 * Plays a plain video URL (the "videourl" extra), with "title" in the action bar and "videotitle"
 * above the player.
 */
public class MyVideoPlayActivity extends BaseActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.getSysTheme(this, getIntent().getStringExtra("title"));
		setContentView(R.layout.activity_my_video_play);
		((TextView) findViewById(R.id.tv_video_title)).setText(getIntent().getStringExtra("videotitle"));
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		// Uri.parse throws NullPointerException when the "videourl" extra is missing.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videourl")));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The video is paused on leaving the foreground; nothing here restarts it.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the player when the screen is destroyed.
		videoView.stopPlayback();
	}
}
