/*
 * Keeps the list of lines chosen for the current mode and drives three views from it: a ViewPager
 * with one page per line, an "n / total" indicator, and the child EcLineTranscriptFragment showing
 * the current line's text. EcVideoPlayerUpdateUiEvent loads the dialog, mode and course and picks
 * the lines; later player events move the current line through showLine. In learn mode, a line
 * ending posts its first featured word, the word-detail event that follows opens an inline answer
 * box, and submitting posts the graded answer. Handlers run on the main thread through EventBus.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateTranscriptEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusHideCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusAnimationEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.EcConstants.LearnedWordState;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * The transcript under the player: one page per line of the mode (swiping to a page plays that
 * line), the line indicator, the current line's text, and the close caption picker. In learn
 * mode it asks for the featured word of each line played (the word box) and posts the answer.
 */
public class EcTranscriptFragment extends EcBaseFragment {

	private static final String CLOSE_CAPTION_TAG = "close_caption";

	private TextView lineIndicator;
	private ViewPager pager;
	private EcLineTranscriptFragment lineTranscriptFragment;
	/**
	 * Starts empty, so the adapter reports zero pages before the first load; each load replaces
	 * the list rather than mutating it.
	 */
	private List<EcLine> lines = new ArrayList<EcLine>();
	/**
	 * The last index showLine accepted, reused to redraw after the caption settings change.
	 */
	private int currentLine;
	private EcDialog ecDialog;
	private ActivityType activityType;
	private long courseId;
	private View keyboard;
	/**
	 * Set when the answer box opens and read by answer(); both keep the last question's values
	 * until the next question.
	 */
	private EcWord askedWord;
	private int askedLineIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ec_transcript_fragment, container, false);
		lineIndicator = (TextView) view.findViewById(R.id.ecLineIndicator);
		pager = (ViewPager) view.findViewById(R.id.ecTranscriptPager);
		pager.setAdapter(new LinePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// True from the start of a user drag until the pager settles idle. onPageSelected
			// fires in between, and programmatic setCurrentItem calls never pass through the
			// dragging state, so they leave this false.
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
		// Reuses a child the fragment manager already holds, for example after recreation, instead
		// of adding a second one; executePendingTransactions runs the add at once rather than on a
		// later pass.
		Fragment child = getChildFragmentManager().findFragmentById(R.id.ecLineTranscriptContainer);
		if (child == null) {
			child = new EcLineTranscriptFragment();
			getChildFragmentManager().beginTransaction().add(R.id.ecLineTranscriptContainer, child).commit();
			getChildFragmentManager().executePendingTransactions();
		}
		lineTranscriptFragment = (EcLineTranscriptFragment) child;

		ViewGroup keyboardContainer = (ViewGroup) view.findViewById(R.id.ecKeyboardContainer);
		// Inflated without attaching, then added by hand and kept hidden until a learn-mode
		// question opens it.
		keyboard = inflater.inflate(R.layout.ec_learn_keyboard, keyboardContainer, false);
		keyboard.setVisibility(View.GONE);
		keyboardContainer.addView(keyboard);
		keyboard.findViewById(R.id.ecLearnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer();
			}
		});
		return view;
	}

	public Fragment getLineTranscriptFragment() {
		return lineTranscriptFragment;
	}

	public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
		ecDialog = event.getEcDialog();
		activityType = event.getActivityType();
		courseId = event.getCourseId();
		lines = getLines(ecDialog, activityType, courseId);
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

	/** In learn mode, a line played to its end asks for its featured word. */
	public void onEventMainThread(EcVideoLineEndEvent event) {
		if (activityType != ActivityType.DIALOG_LEARN) {
			return;
		}
		// Asks only for the first featured word of the ended line in this course. The index is the
		// line's place in this mode's list, which in featured-only modes can differ from its place
		// in the whole dialog.
		List<EcWord> featured = ecDialog.getLineFeaturedWords(event.getEcLine().getLineId().longValue(), courseId);
		if (!featured.isEmpty()) {
			EventBus.getDefault().post(new EcFeaturedWordStatusEvent(featured.get(0), lines.indexOf(event.getEcLine())));
		}
	}

	/** The word box: the learner types the word heard. */
	public void onEventMainThread(EcWordDetailShowEvent event) {
		if (activityType != ActivityType.DIALOG_LEARN || event.getEcWord() == null) {
			return;
		}
		askedWord = event.getEcWord();
		askedLineIndex = event.getLineIndex();
		TextView prompt = (TextView) keyboard.findViewById(R.id.ecLearnPrompt);
		EcLine line = lines.get(askedLineIndex);
		prompt.setText(getString(R.string.ec_learn_prompt,
				line.getText().replaceAll("(?i)\\b" + Pattern.quote(askedWord.getText()) + "\\b", "____"),
				askedWord.getTranslation() != null ? askedWord.getTranslation() : ""));
		((EditText) keyboard.findViewById(R.id.ecLearnAnswer)).setText("");
		keyboard.setVisibility(View.VISIBLE);
		EventBus.getDefault().post(new EcKeyboardShowEvent());
	}

	private void answer() {
		// The answer is trimmed and compared ignoring case, so " Like " is right for "like"; a
		// wrong answer carries the typed text, and a right one passes null in its place.
		String typed = ((EditText) keyboard.findViewById(R.id.ecLearnAnswer)).getText().toString().trim();
		boolean right = typed.equalsIgnoreCase(askedWord.getText());
		// The box is hidden first, then the keyboard-hide, detail-hide and answer events are
		// posted in that order.
		keyboard.setVisibility(View.GONE);
		EventBus.getDefault().post(new EcKeyboardHideEvent());
		EventBus.getDefault().post(new EcWordDetailHideEvent());
		EventBus.getDefault().post(new EcLearnAnswerEvent(lines.get(askedLineIndex), askedWord, askedLineIndex,
				right ? LearnedWordState.CORRECT.getValue() : LearnedWordState.INCORRECT.getValue(), askedWord.getText(),
				right ? null : typed));
	}

	/** The answer's status text has faded: the player shows what comes next for the word. */
	public void onEventMainThread(EcVideoStatusAnimationEndEvent event) {
		EventBus.getDefault().post(new EcVideoStatusUpdateEvent(event.getEcWord(), event.getLineIndex(), event.getWordState()));
	}

	public void onEventMainThread(EcVideoStatusShowCloseCaptionEvent event) {
		// True if at least one line has a translation; with an empty list it stays false, and the
		// picker is told no translation exists.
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
		// Rebuilds every page and reshows the current line so the caption settings just chosen
		// take effect; the rebuild happens because getItemPosition returns POSITION_NONE.
		pager.getAdapter().notifyDataSetChanged();
		showLine(currentLine);
	}

	private void showLine(int index) {
		// An out-of-range index, including every index when the list is empty, only clears the
		// indicator; the current line, the pager and the line text stay as they were.
		if (index < 0 || index >= lines.size()) {
			lineIndicator.setText("");
			return;
		}
		currentLine = index;
		// For example, index 2 of 5 lines shows "3 / 5".
		lineIndicator.setText((index + 1) + " / " + lines.size());
		// The call is skipped when the pager is already on the page; programmatic moves never set
		// the listener's swiped flag, so they post no page-selected event.
		if (pager.getCurrentItem() != index) {
			pager.setCurrentItem(index);
		}
		lineTranscriptFragment.showLine(lines.get(index));
	}

	/** The lines the player plays in this mode. */
	private List<EcLine> getLines(EcDialog ecDialog, ActivityType activityType, long courseId) {
		// Only featured lines are used in learn mode, and in speak mode when the preference asks
		// for it; every other mode plays all the dialog's lines.
		boolean featuredOnly = activityType == ActivityType.DIALOG_LEARN
				|| (activityType == ActivityType.DIALOG_SPEAK && new Preferences(getActivity()).getSpeakFeaturedLinesOnly());
		if (!featuredOnly) {
			return ecDialog.getLines();
		}
		// A course id of -1 skips the course list, and a course whose featured list is empty falls
		// back to the dialog's own featured lines.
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
			// Each page reads the caption preferences as it is built; both texts are always set,
			// and only their visibility follows the settings.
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
			// POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, which is
			// how a new line list or new caption settings reach pages already built.
			return POSITION_NONE;
		}
	}
}
