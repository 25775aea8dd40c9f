/*
 * Keeps per-line progress of a dialog's watch, learn and speak modes in the progress store, and
 * derives each mode's share and status from it. The three create...Map methods pair each line of a
 * mode with its stored record, in the lines' order. The three update...Line methods load the
 * dialog's progress, or start a fresh one, and replace the line's record by line id. They then run
 * compute, which recounts each mode present, sets the dialog's status from the activities it
 * matches, and saves the whole progress. computeProgress runs the same recount without a change,
 * and only when cached progress exists.
 */
package com.galteren.android.core.newdesign.util;

import android.content.Context;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants.LearnedWordState;
import com.galteren.android.core.util.EcConstants.ProgressStatus;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-line progress of the player: the line maps of a mode, and the updates of the local progress
 * store as lines are watched, learned and spoken.
 */
public class ProgressUtil {

	/**
	 * Preference file and key of the set of dialog ids that addDialogPaywallHit counts.
	 */
	private static final String PAYWALL_PREFS = "ec_paywall";
	private static final String PAYWALL_HITS = "dialogs";

	/**
	 * LinkedHashMap keeps the lines' order. A line with no stored record, or any line when
	 * progress is null, gets a new record holding just its line id, so every value is non-null.
	 */
	public static Map<EcLine, EcWatchedLine> createWatchedLineMap(List<EcLine> lines, EcActivityProgress progress) {
		Map<EcLine, EcWatchedLine> map = new LinkedHashMap<EcLine, EcWatchedLine>();
		for (EcLine line : lines) {
			EcWatchedLine watched = null;
			if (progress != null) {
				for (EcWatchedLine w : progress.getWatchedLines()) {
					// When several stored records share a line id, the last one in the list wins,
					// because the loop does not stop at the first match.
					if (w.getLineId() == line.getLineId().longValue()) {
						watched = w;
					}
				}
			}
			map.put(line, watched != null ? watched : new EcWatchedLine(line.getLineId().longValue()));
		}
		return map;
	}

	/**
	 * Same pairing as the watched map, over the learned lines; an unmatched line gets a fresh
	 * record built from its line id.
	 */
	public static Map<EcLine, EcLearnedLine> createLearnedLineMap(List<EcLine> lines, EcActivityProgress progress) {
		Map<EcLine, EcLearnedLine> map = new LinkedHashMap<EcLine, EcLearnedLine>();
		for (EcLine line : lines) {
			EcLearnedLine learned = null;
			if (progress != null) {
				for (EcLearnedLine l : progress.getLearnedLines()) {
					if (l.getLineId() == line.getLineId().longValue()) {
						learned = l;
					}
				}
			}
			map.put(line, learned != null ? learned : new EcLearnedLine(line.getLineId().longValue()));
		}
		return map;
	}

	/** A line not spoken yet maps to null. */
	public static Map<EcLine, EcSpokenLine> createSpokenLineMap(List<EcLine> lines, EcActivityProgress progress) {
		Map<EcLine, EcSpokenLine> map = new LinkedHashMap<EcLine, EcSpokenLine>();
		for (EcLine line : lines) {
			EcSpokenLine spoken = null;
			if (progress != null) {
				for (EcSpokenLine s : progress.getSpokenLines()) {
					if (s.getLineId() == line.getLineId().longValue()) {
						spoken = s;
					}
				}
			}
			// The key is still put for an unspoken line, so the map has one entry per line even
			// where the value is null.
			map.put(line, spoken);
		}
		return map;
	}

	public static void updateWatchedLine(Context context, EcDialog ecDialog, EcWatchedLine watchedLine, int status) {
		// The caller's own record is what gets stored, so the status set here is the one saved.
		watchedLine.setProgressStatus(status);
		EcDialogProgress progress = loadOrCreate(context, ecDialog);
		// Creates the watch mode on first use, so a dialog never watched before still gets a
		// record.
		EcActivityProgress watch = watchProgress(progress, ecDialog);
		List<EcWatchedLine> lines = watch.getWatchedLines();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getLineId() == watchedLine.getLineId()) {
				lines.remove(i);
			}
		}
		// Appended after any old record with the same line id is taken out, so the newest record
		// sits at the end of the list.
		lines.add(watchedLine);
		// -1 means no course, so compute falls back to the dialog's featured lines; that list only
		// affects learn and, optionally, speak.
		compute(context, ecDialog, progress, -1);
	}

	/** Takes the answer to a featured word; the line is learned once all its featured words are right. */
	public static void updateLearnedLine(Context context, EcDialog ecDialog, EcLine ecLine, EcWord ecWord,
			EcLearnedLine learnedLine, String incorrectAnswer, int wordState, long courseId) throws EcException {
		// Looks up the word's answer by word instance id. A first answer gets a new record, which
		// is added to the line.
		EcLearnedWord learnedWord = learnedLine.getLearnedWord(ecWord.getWordInstanceId().longValue());
		if (learnedWord == null) {
			learnedWord = new EcLearnedWord(ecWord.getWordInstanceId().longValue());
			learnedLine.getLearnedWords().add(learnedWord);
		}
		learnedWord.setState(wordState);
		// A correct answer clears any stored wrong answer; any other state keeps the text given,
		// which may be null.
		learnedWord.setIncorrectAnswer(wordState == LearnedWordState.CORRECT.getValue() ? null : incorrectAnswer);
		// The line becomes COMPLETED only as isCompleted judges it against this course's featured
		// words of the line; otherwise it is STARTED, even when the only answer so far is wrong.
		learnedLine.setProgressStatus(learnedLine.isCompleted(ecDialog.getLineFeaturedWords(learnedLine.getLineId(), courseId))
				? ProgressStatus.COMPLETED.getValue() : ProgressStatus.STARTED.getValue());

		EcDialogProgress progress = loadOrCreate(context, ecDialog);
		if (progress.getLearnActivityProgress() == null) {
			// A missing learn mode is created with the learn activity's id, or 0 when the dialog
			// has none.
			progress.setLearnActivityProgress(new EcActivityProgress(activityId(ecDialog.getLearnActivity())));
		}
		List<EcLearnedLine> lines = progress.getLearnActivityProgress().getLearnedLines();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getLineId() == learnedLine.getLineId()) {
				lines.remove(i);
			}
		}
		lines.add(learnedLine);
		// courseId passes through, so compute counts learn lines against the course's featured
		// lines when that list is non-empty.
		compute(context, ecDialog, progress, courseId);
	}

	/** Stores a scored line in the speak progress. */
	public static void updateSpokenLine(Context context, EcDialog ecDialog, EcSpokenLine spokenLine) {
		EcDialogProgress progress = loadOrCreate(context, ecDialog);
		if (progress.getSpeakActivityProgress() == null) {
			// Created on first use, like the learn mode.
			progress.setSpeakActivityProgress(new EcActivityProgress(activityId(ecDialog.getSpeakActivity())));
		}
		List<EcSpokenLine> lines = progress.getSpeakActivityProgress().getSpokenLines();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getLineId() == spokenLine.getLineId()) {
				lines.remove(i);
			}
		}
		lines.add(spokenLine);
		compute(context, ecDialog, progress, -1);
	}

	/**
	 * True if at least one word of the line was answered right; false for a line with no answers
	 * at all.
	 */
	public static boolean lineHasCorrectAnswer(EcLearnedLine learnedLine) {
		for (EcLearnedWord word : learnedLine.getLearnedWords()) {
			if (word.getState() == LearnedWordState.CORRECT.getValue()) {
				return true;
			}
		}
		return false;
	}

	/** Counts the dialog among those studied past the free part; true once it is counted. */
	public static boolean addDialogPaywallHit(Context context, EcDialog ecDialog) {
		android.content.SharedPreferences prefs = context.getSharedPreferences(PAYWALL_PREFS, Context.MODE_PRIVATE);
		// The set is copied into a new HashSet, because the one from getStringSet must not be
		// changed in place; only the new set passed to putStringSet is saved.
		Set<String> hits = new HashSet<String>(prefs.getStringSet(PAYWALL_HITS, new HashSet<String>()));
		// Adding an id already present leaves the set unchanged, so each dialog counts once.
		hits.add(String.valueOf(ecDialog.getDialogId()));
		// commit writes at once and returns whether the write succeeded; that result is the
		// method's answer.
		return prefs.edit().putStringSet(PAYWALL_HITS, hits).commit();
	}

	public static void computeProgress(Context context, EcDialog ecDialog) {
		computeProgress(context, ecDialog, -1);
	}

	/** Recomputes the share done and the status of each mode and of the dialog, and stores them. */
	public static void computeProgress(Context context, EcDialog ecDialog, long courseId) {
		// Unlike the update methods, this never creates progress: with nothing cached, nothing is
		// recounted or saved.
		if (ecDialog == null) {
			return;
		}
		try {
			EcDialogProgress progress = EcProgressManager.getInstance().loadDialogProgressFromCache(context, ecDialog);
			if (progress != null) {
				compute(context, ecDialog, progress, courseId);
			}
		} catch (EcException e) {
			// A load failure is only printed, and the recount is skipped.
			e.printStackTrace();
		}
	}

	private static void compute(Context context, EcDialog ecDialog, EcDialogProgress progress, long courseId) {
		// A course id other than -1 with a non-empty course list picks the course's featured
		// lines. For example, -1, or a course with no featured lines, uses the dialog's featured
		// lines.
		List<EcLine> featured = courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()
				? ecDialog.getCourseFeaturedLines(courseId) : ecDialog.getFeaturedLines();
		// Speak counts only the featured lines when the preference asks for it; otherwise it
		// counts every line of the dialog.
		List<EcLine> speakLines = new Preferences(context).getSpeakFeaturedLinesOnly() ? featured : ecDialog.getLines();

		EcActivityProgress watch = progress.getWatchActivityProgress();
		if (watch != null) {
			Set<Long> done = new HashSet<Long>();
			boolean started = false;
			for (EcWatchedLine line : watch.getWatchedLines()) {
				// Watch counts as started once any record has left NOT_STARTED, even if none is
				// completed.
				started |= line.getProgressStatus() != ProgressStatus.NOT_STARTED.getValue();
				if (line.isCompleted()) {
					done.add(line.getLineId());
				}
			}
			// Watch is measured against every line of the dialog, not the featured ones.
			update(watch, ecDialog.getLines(), done, started);
		}
		EcActivityProgress learn = progress.getLearnActivityProgress();
		if (learn != null) {
			Set<Long> done = new HashSet<Long>();
			for (EcLearnedLine line : learn.getLearnedLines()) {
				if (line.isCompleted()) {
					done.add(line.getLineId());
				}
			}
			// Learn and speak count as started as soon as they hold any record.
			update(learn, featured, done, !learn.getLearnedLines().isEmpty());
		}
		EcActivityProgress speak = progress.getSpeakActivityProgress();
		if (speak != null) {
			Set<Long> done = new HashSet<Long>();
			for (EcSpokenLine line : speak.getSpokenLines()) {
				if (line.isCompleted()) {
					done.add(line.getLineId());
				}
			}
			update(speak, speakLines, done, !speak.getSpokenLines().isEmpty());
		}

		// all starts true and any starts false. With no matched activities, all stays true but any
		// stays false, so the dialog is NOT_STARTED.
		boolean all = true;
		boolean any = false;
		for (EcActivity activity : ecDialog.getDialogActivityMatches()) {
			// An activity with no type counts as neither done nor started. Any type other than
			// watch or learn is taken as speak.
			EcActivityProgress p = activity.getTypeId() == null ? null
					: activity.getTypeId().longValue() == EcActivity.TYPE_WATCH ? watch
					: activity.getTypeId().longValue() == EcActivity.TYPE_LEARN ? learn : speak;
			all &= p != null && p.isCompleted();
			any |= p != null && p.getProgressStatus() != ProgressStatus.NOT_STARTED.getValue();
		}
		// COMPLETED needs every matched activity completed and at least one started. For example,
		// watch and learn done but speak never stored gives STARTED.
		progress.setProgressStatus(all && any ? ProgressStatus.COMPLETED.getValue()
				: any ? ProgressStatus.STARTED.getValue() : ProgressStatus.NOT_STARTED.getValue());
		// Saves the whole dialog progress, including any record an update method has just stored.
		EcProgressManager.getInstance().saveDialogProgress(context, progress);
	}

	/** A completed mode stays completed when it is studied again. */
	private static void update(EcActivityProgress activity, List<EcLine> lines, Set<Long> done, boolean started) {
		// Only records whose ids appear in this mode's lines count, so records of other lines add
		// nothing.
		int count = 0;
		for (EcLine line : lines) {
			if (done.contains(line.getLineId())) {
				count++;
			}
		}
		// The share is the fraction of this mode's lines found done; for example, 3 of 4 gives
		// 0.75. No lines gives 0 rather than a division by zero.
		double share = lines.isEmpty() ? 0 : (double) count / lines.size();
		// Once a mode is completed, its share can only rise and its status is left as is; for
		// example, a stored 1.0 with a new count of 0.5 keeps 1.0.
		if (activity.isCompleted()) {
			activity.setProgress(Math.max(activity.getProgress(), share));
			return;
		}
		activity.setProgress(share);
		// COMPLETED needs at least one line and all of them done. For example, 4 of 4 is
		// COMPLETED, 0 of 4 with started true is STARTED, and 0 of 0 is NOT_STARTED unless
		// started.
		activity.setProgressStatus(!lines.isEmpty() && count == lines.size() ? ProgressStatus.COMPLETED.getValue()
				: started || count > 0 ? ProgressStatus.STARTED.getValue() : ProgressStatus.NOT_STARTED.getValue());
	}

	private static EcDialogProgress loadOrCreate(Context context, EcDialog ecDialog) {
		EcDialogProgress progress = null;
		try {
			// A load failure is printed and treated as no progress, so a fresh progress for the
			// dialog id is returned and the caller's change goes on top of it.
			progress = EcProgressManager.getInstance().loadDialogProgressFromCache(context, ecDialog);
		} catch (EcException e) {
			e.printStackTrace();
		}
		return progress != null ? progress : new EcDialogProgress(ecDialog.getDialogId().longValue());
	}

	private static EcActivityProgress watchProgress(EcDialogProgress progress, EcDialog ecDialog) {
		if (progress.getWatchActivityProgress() == null) {
			progress.setWatchActivityProgress(new EcActivityProgress(activityId(ecDialog.getWatchActivity())));
		}
		return progress.getWatchActivityProgress();
	}

	private static long activityId(EcActivity activity) {
		// Gives 0 when the dialog lacks that activity.
		return activity == null ? 0 : activity.getActivityId();
	}
}
