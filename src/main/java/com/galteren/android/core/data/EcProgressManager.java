/*
 * Keeps the learner's dialog progress and the queue of progress events, with the server as the
 * first source and the SQLite store behind EcDbHelper as the fallback. The static create…Event
 * methods build event JSON through EventBuilder. queueEvent stores each event under the active
 * account, and flushEvents sends the whole queue in one batch. loadDialogProgress flushes that
 * queue before it asks the server, then stores the server's JSON as received. The cache-only reads
 * (loadDialogProgressFromCache and the three activity getters) therefore see the last answer or
 * local save. Progress rows and queued events are keyed by the active login's account id.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.EcDbHelper;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.EcConstants;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The learner's progress: the local progress store of each dialog, the queue of progress events
 * that are sent to the server (POST {server}/events), and the server's progress of a dialog
 * (GET {server}/progress/{dialogId}?accountId={id}), which is taken into the store.
 */
public class EcProgressManager {

	/**
	 * Name of the SharedPreferences file that touchCourseProgress writes; its keys are course ids
	 * as text and its values are times in ms.
	 */
	private static final String COURSE_PREFS = "ec_course_progress";

	/**
	 * Created lazily by getInstance.
	 */
	private static EcProgressManager instance;

	/**
	 * Turns progress JSON into EcDialogProgress in parse and back into JSON in saveDialogProgress,
	 * so a locally saved progress reads back through the same parse as the server's.
	 */
	private final Gson gson = new Gson();

	/**
	 * Synchronized so that threads calling it at the same time all get the same instance.
	 */
	public static synchronized EcProgressManager getInstance() {
		if (instance == null) {
			instance = new EcProgressManager();
		}
		return instance;
	}

	/**
	 * Without a course unit, the request carries no courseUnitId parameter.
	 */
	public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog) throws EcException {
		return loadDialogProgress(context, ecDialog, null);
	}

	/**
	 * Goes to the server; when it cannot be reached or has no progress yet, the local store
	 * answers (null when that has none either).
	 */
	public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog, Long courseUnitId) throws EcException {
		// Fails with ASSERT before any network or store work.
		checkDialog(ecDialog);
		try {
			// The server answers from the events it has, so the queued ones go first.
			flushEvents(context);
		} catch (EcException e) {
			// Offline: the local store answers below.
		}
		// The account id picks both the server's answer and the store row, so another login on the
		// device does not see this one's progress.
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		// For dialog 12, account 7 and unit 3 the path is /progress/12?accountId=7&courseUnitId=3;
		// with a null unit it ends after accountId=7.
		String path = "/progress/" + ecDialog.getDialogId() + "?accountId=" + accountId
				+ (courseUnitId == null ? "" : "&courseUnitId=" + courseUnitId);
		String json;
		// Only an unreachable server (IOException) falls back to the store. An HTTP 401, 404 or
		// other error from get is an EcException, which leaves this method without touching the
		// store.
		try {
			json = EcServerApi.get(context, path);
		} catch (IOException e) {
			json = null;
		}
		// get also returns null for a 204, so when the server has no progress for this dialog the
		// store answers.
		if (json == null) {
			return loadDialogProgressFromCache(context, ecDialog);
		}
		// Parsing comes before the write, so JSON that Gson rejects throws PARSE and never
		// replaces the stored row.
		EcDialogProgress progress = parse(json);
		// The server's text is stored as received and replaces any earlier row for this dialog and
		// account.
		EcDbHelper.getInstance(context).putDialogProgress(ecDialog.getDialogId(), accountId, json);
		return progress;
	}

	/** The stored progress, or null when the learner has none on this dialog. */
	public EcDialogProgress loadDialogProgressFromCache(Context context, EcDialog ecDialog) throws EcException {
		checkDialog(ecDialog);
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		String json = EcDbHelper.getInstance(context).getDialogProgress(ecDialog.getDialogId(), accountId);
		// When there is no row, the result is null, not an exception.
		return json == null ? null : parse(json);
	}

	/** Writes the learner's progress on the dialog to the local store. */
	public void saveDialogProgress(Context context, EcDialogProgress progress) {
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		// Overwrites the row that loadDialogProgress wrote; the next server answer overwrites this
		// one in turn.
		EcDbHelper.getInstance(context).putDialogProgress(progress.getDialogId(), accountId, gson.toJson(progress));
	}

	public EcActivityProgress getDialogWatchActivityProgress(Context context, EcDialog ecDialog) throws EcException {
		// Reads only the local store, so it reflects the last loadDialogProgress or local save.
		EcDialogProgress progress = loadDialogProgressFromCache(context, ecDialog);
		return progress == null ? null : progress.getWatchActivityProgress();
	}

	public EcActivityProgress getDialogLearnActivityProgress(Context context, EcDialog ecDialog) throws EcException {
		EcDialogProgress progress = loadDialogProgressFromCache(context, ecDialog);
		return progress == null ? null : progress.getLearnActivityProgress();
	}

	public EcActivityProgress getDialogSpeakActivityProgress(Context context, EcDialog ecDialog) throws EcException {
		EcDialogProgress progress = loadDialogProgressFromCache(context, ecDialog);
		return progress == null ? null : progress.getSpeakActivityProgress();
	}

	/**
	 * Takes the recognizer's result for a line into the line's speak progress (a new line when
	 * the line had none) and stores it.
	 */
	public EcSpokenLine processSpeakResultXml(Context context, EcDialog ecDialog, EcSpokenLine ecSpokenLine,
			SpeakResult speakResult) throws EcException {
		// A score without a status counts as no result: PARSE is thrown before any line is created
		// or changed.
		SpeakResultScore score = speakResult.getSpeakResultScore();
		if (score.getStatus() == null) {
			throw new EcException(EcException.Code.PARSE, "No score in the speak result");
		}
		// A line with no earlier progress is keyed by the dialog line id that the recognizer's
		// request carried.
		EcSpokenLine line = ecSpokenLine != null ? ecSpokenLine
				: new EcSpokenLine(speakResult.getSpeakResultRequest().getDialogLineId().longValue());
		List<EcSpokenWord> words = new ArrayList<EcSpokenWord>();
		// Each recognized word keeps its word instance id and the numeric value of its status.
		for (SpeakResultWord word : speakResult.getSpeakResultWords()) {
			words.add(new EcSpokenWord(word.getWordInstanceId().longValue(), word.getStatus().getValue()));
		}
		// Passes this attempt's points, max points and score, the state derived from the score,
		// the completed status and the words to the line.
		line.setResult(score.getLinePoints(), score.getMaxPoints(), score.getScore(),
				Progress.States.getFromScore(score.getScore()), EcConstants.ProgressStatus.COMPLETED.getValue(), words);
		// The same line object is handed to ProgressUtil with its dialog and then returned to the
		// caller.
		ProgressUtil.updateSpokenLine(context, ecDialog, line);
		return line;
	}

	/** Notes when the learner last studied in the course. */
	public void touchCourseProgress(Context context, long courseId) throws EcException {
		// commit writes synchronously. The key is the course id as text and the value is the
		// current time in ms, so the last call for a course wins.
		context.getSharedPreferences(COURSE_PREFS, Context.MODE_PRIVATE).edit()
				.putLong(String.valueOf(courseId), System.currentTimeMillis()).commit();
	}

	/** Keeps the event in the local store until flushEvents sends it. */
	public void queueEvent(Context context, EcEvent event) throws EcException {
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		// Stored under the active account, so a flush for another login leaves this event queued.
		EcDbHelper.getInstance(context).addEvent(accountId, event.getJson().toString());
	}

	/**
	 * Sends the learner's queued events to the server (POST {server}/events?accountId={id}, a JSON
	 * array) and drops them from the store once the server took them.
	 */
	public synchronized void flushEvents(Context context) throws EcException {
		// The method is synchronized, so two flushes on this instance cannot read and post the
		// same rows at once.
		long accountId = EcAccountManager.getInstance().getActiveLogin(context).getAccountId();
		EcDbHelper db = EcDbHelper.getInstance(context);
		// The events are read only once here. An event queued after this point is not in this
		// batch, and it survives the delete below.
		Map<Long, String> events = db.getEvents(accountId);
		if (events.isEmpty()) {
			return;
		}
		// Joins the stored JSON texts into an array without reparsing them. After "[" the length
		// is 1, so only later items get a comma: two events {a} and {b} give [{a},{b}].
		StringBuilder body = new StringBuilder("[");
		for (String json : events.values()) {
			body.append(body.length() > 1 ? "," : "").append(json);
		}
		body.append(']');
		// A failed send throws NETWORK and keeps the queue, so the same events go out on the next
		// flush. An HTTP error from post leaves this method as an EcException in the same way.
		try {
			EcServerApi.post(context, "/events?accountId=" + accountId, body.toString());
		} catch (IOException e) {
			throw new EcException(EcException.Code.NETWORK, "Cannot send progress events", e);
		}
		// Deletes the ids read above, and only after post returned, so no event is dropped unless
		// the server answered 200.
		db.deleteEvents(events.keySet());
	}

	/**
	 * Starts from event(), so the event carries type, activityId and timestamp ahead of the line
	 * id, progress, attempts and watch count.
	 */
	public static EcEvent createDialogLineWatchEvent(Context context, long lineId, double progress, int attempts,
			int watchedCount, long activityId) throws JSONException {
		return event("DIALOG_LINE_WATCH", activityId).put("lineId", lineId).put("progress", progress)
				.put("attempts", attempts).put("watchedCount", watchedCount).build();
	}

	public static EcEvent createViewedWordEvent(Context context, EcWord word, long activityId) throws JSONException {
		// word() adds the three word ids; viewed and learned events carry nothing beyond those and
		// the common keys.
		return word(event("VIEWED_WORD", activityId), word).build();
	}

	public static EcEvent createTypedWordEvent(Context context, EcWord word, String answer, boolean correct,
			long activityId) throws JSONException {
		return word(event("TYPED_WORD", activityId), word).put("answer", answer).put("correct", correct).build();
	}

	public static EcEvent createLearnedWordEvent(Context context, EcWord word, long activityId) throws JSONException {
		return word(event("LEARNED_WORD", activityId), word).build();
	}

	public static EcEvent createStudiedWordEvent(Context context, EcWord word, int activityTypeId, Long activityId)
			throws JSONException {
		// A null activityId is sent as 0.
		return word(event("STUDIED_WORD", activityId == null ? 0 : activityId.longValue()), word)
				.put("activityTypeId", activityTypeId).build();
	}

	public static EcEvent createRecordedWordEvent(Context context, boolean good, EcWord word, long activityId)
			throws JSONException {
		return word(event("RECORDED_WORD", activityId), word).put("good", good).build();
	}

	public static EcEvent createDialogLineSpeakEvent(Context context, int linePoints, int points, int totalPoints,
			double score, String grade, int errorCode, int rejectionCode, String xmlUrl, long lineId, double progress,
			int attempts, int lineCount, long activityId, long sessionLineTimeKey) throws JSONException {
		return event("DIALOG_LINE_SPEAK", activityId).put("linePoints", linePoints).put("points", points)
				.put("totalPoints", totalPoints).put("score", score).put("grade", grade).put("errorCode", errorCode)
				.put("rejectionCode", rejectionCode).put("xmlUrl", xmlUrl).put("lineId", lineId).put("progress", progress)
				.put("attempts", attempts).put("lineCount", lineCount).put("sessionLineTimeKey", sessionLineTimeKey).build();
	}

	public static EcEvent createCompleteActivityWatchEvent(Context context, long timeOnTaskSec, long activityId)
			throws JSONException {
		return event("COMPLETE_ACTIVITY_WATCH", activityId).put("timeOnTask", timeOnTaskSec).build();
	}

	public static EcEvent createCompleteActivityLearnEvent(Context context, long timeOnTaskSec, long total,
			long correct, long activityId) throws JSONException {
		return event("COMPLETE_ACTIVITY_LEARN", activityId).put("timeOnTask", timeOnTaskSec).put("total", total)
				.put("correct", correct).build();
	}

	public static EcEvent createCompleteActivitySpeakEvent(Context context, String grade, double score,
			long timeOnTaskSec, long total, long correct, long activityId) throws JSONException {
		return event("COMPLETE_ACTIVITY_SPEAK", activityId).put("grade", grade).put("score", score)
				.put("timeOnTask", timeOnTaskSec).put("total", total).put("correct", correct).build();
	}

	/** Builds the JSON of an event. */
	private static class EventBuilder {
		/**
		 * A key put twice keeps the later value, because JSONObject.put replaces it.
		 */
		private final JSONObject json = new JSONObject();

		EventBuilder put(String key, Object value) throws JSONException {
			json.put(key, value);
			return this;
		}

		EcEvent build() {
			return new EcEvent(json);
		}
	}

	private static EventBuilder event(String type, long activityId) throws JSONException {
		// The timestamp is the build time in ms, not the time flushEvents sends the event.
		return new EventBuilder().put("type", type).put("activityId", activityId).put("timestamp", System.currentTimeMillis());
	}

	private static EventBuilder word(EventBuilder builder, EcWord word) throws JSONException {
		// The instance, root and head ids are copied from the word unchanged.
		return builder.put("wordInstanceId", word.getWordInstanceId()).put("wordRootId", word.getWordRootId())
				.put("wordHeadId", word.getWordHeadId());
	}

	private static void checkDialog(EcDialog ecDialog) throws EcException {
		if (ecDialog == null) {
			throw new EcException(EcException.Code.ASSERT, "No dialog");
		}
	}

	private EcDialogProgress parse(String json) throws EcException {
		try {
			// Gson's syntax and mapping errors both extend JsonParseException, so either one
			// becomes a PARSE EcException that keeps the cause.
			return gson.fromJson(json, EcDialogProgress.class);
		} catch (JsonParseException e) {
			throw new EcException(EcException.Code.PARSE, "Bad progress data", e);
		}
	}
}
