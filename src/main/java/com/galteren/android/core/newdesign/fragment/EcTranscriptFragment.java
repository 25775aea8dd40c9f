package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateTranscriptEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusHideCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.util.EcConstants.ActivityType;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The transcript under the player: one page per line of the mode (swiping to a page plays that
 * line), the line indicator, the current line's text, and the close caption picker.
 */
public class EcTranscriptFragment extends EcBaseFragment {

	private static final String CLOSE_CAPTION_TAG = "close_caption";

	private TextView lineIndicator;
	private ViewPager pager;
	private EcLineTranscriptFragment lineTranscriptFragment;
	private List<EcLine> lines = new ArrayList<EcLine>();
	private int currentLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ec_transcript_fragment, container, false);
		lineIndicator = (TextView) view.findViewById(R.id.ecLineIndicator);
		pager = (ViewPager) view.findViewById(R.id.ecTranscriptPager);
		pager.setAdapter(new LinePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			private boolean swiped;

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					swiped = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					swiped = false;
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Only a swipe asks the player for a line; pages turned by the player don't.
				if (swiped) {
					EventBus.getDefault().post(new EcTranscriptPageSelectedEvent(position));
				}
			}
		});
		Fragment child = getChildFragmentManager().findFragmentById(R.id.ecLineTranscriptContainer);
		if (child == null) {
			child = new EcLineTranscriptFragment();
			getChildFragmentManager().beginTransaction().add(R.id.ecLineTranscriptContainer, child).commit();
			getChildFragmentManager().executePendingTransactions();
		}
		lineTranscriptFragment = (EcLineTranscriptFragment) child;
		return view;
	}

	public Fragment getLineTranscriptFragment() {
		return lineTranscriptFragment;
	}

	public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
		lines = getLines(event.getEcDialog(), event.getActivityType(), event.getCourseId());
		pager.getAdapter().notifyDataSetChanged();
		showLine(0);
		sendFragmentReady(event.getDialogLoadTimestamp(), getName());
	}

	public void onEventMainThread(EcVideoPlayNextLineEvent event) {
		showLine(event.getLineIndex());
	}

	public void onEventMainThread(EcVideoPlayerUpdateTranscriptEvent event) {
		showLine(event.getLineIndex());
	}

	public void onEventMainThread(EcVideoStatusShowCloseCaptionEvent event) {
		boolean translated = false;
		for (EcLine line : lines) {
			translated |= line.getTranslation() != null;
		}
		EcCloseCaptionDialogFragment picker = new EcCloseCaptionDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(EcCloseCaptionDialogFragment.IS_TRANSLATION_AVAILABLE, translated);
		picker.setArguments(args);
		picker.show(getActivity().getSupportFragmentManager(), CLOSE_CAPTION_TAG);
	}

	public void onEventMainThread(EcVideoStatusHideCloseCaptionEvent event) {
		pager.getAdapter().notifyDataSetChanged();
		showLine(currentLine);
	}

	private void showLine(int index) {
		if (index < 0 || index >= lines.size()) {
			lineIndicator.setText("");
			return;
		}
		currentLine = index;
		lineIndicator.setText((index + 1) + " / " + lines.size());
		if (pager.getCurrentItem() != index) {
			pager.setCurrentItem(index);
		}
		lineTranscriptFragment.showLine(lines.get(index));
	}

	/** The lines the player plays in this mode. */
	private List<EcLine> getLines(EcDialog ecDialog, ActivityType activityType, long courseId) {
		boolean featuredOnly = activityType == ActivityType.DIALOG_LEARN
				|| (activityType == ActivityType.DIALOG_SPEAK && new Preferences(getActivity()).getSpeakFeaturedLinesOnly());
		if (!featuredOnly) {
			return ecDialog.getLines();
		}
		if (courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
			return ecDialog.getCourseFeaturedLines(courseId);
		}
		return ecDialog.getFeaturedLines();
	}

	private class LinePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(container.getContext()).inflate(R.layout.ec_transcript_page, container, false);
			EcLine line = lines.get(position);
			Preferences prefs = new Preferences(getActivity());
			TextView text = (TextView) page.findViewById(R.id.ecTranscriptPageText);
			TextView translation = (TextView) page.findViewById(R.id.ecTranscriptPageTranslation);
			text.setText(line.getText());
			text.setVisibility(prefs.isEnglishTranscriptEnabled() ? View.VISIBLE : View.GONE);
			translation.setText(line.getTranslation());
			translation.setVisibility(prefs.isLocalTranscriptEnabled() ? View.VISIBLE : View.GONE);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
