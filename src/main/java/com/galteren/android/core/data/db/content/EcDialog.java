package com.galteren.android.core.data.db.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lesson dialog: its video, slow-speak audio, transcript lines and study activities.
 */
public class EcDialog implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long dialogId;
	private String title;
	private String videoUrl;
	private String slowSpeakAudioUrl;
	private List<EcLine> lines = new ArrayList<EcLine>();
	private List<EcActivity> activities = new ArrayList<EcActivity>();
	private Map<Long, Long> courseUnitIds = new HashMap<Long, Long>();

	public Long getDialogId() {
		return dialogId;
	}

	public String getTitle() {
		return title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getSlowSpeakAudioUrl() {
		return slowSpeakAudioUrl;
	}

	public List<EcLine> getLines() {
		return lines;
	}

	/** The lines that hold a featured word. */
	public List<EcLine> getFeaturedLines() {
		List<EcLine> featured = new ArrayList<EcLine>();
		for (EcLine line : lines) {
			if (!line.getLineFeaturedWordMatches().isEmpty()) {
				featured.add(line);
			}
		}
		return featured;
	}

	/** The lines that hold a featured word of the course's own list. */
	public List<EcLine> getCourseFeaturedLines(long courseId) {
		List<EcLine> featured = new ArrayList<EcLine>();
		for (EcLine line : lines) {
			if (!line.getCourseLineFeaturedWords(courseId).isEmpty()) {
				featured.add(line);
			}
		}
		return featured;
	}

	/** The featured words of a line: the course's own list when it has one, else the line's. */
	public List<EcWord> getLineFeaturedWords(long lineId, long courseId) {
		List<EcWord> words = new ArrayList<EcWord>();
		for (EcLine line : lines) {
			if (line.getLineId().longValue() == lineId) {
				if (courseId != -1 && !line.getCourseLineFeaturedWords(courseId).isEmpty()) {
					return line.getCourseLineFeaturedWords(courseId);
				}
				for (EcLineWordMatch match : line.getLineFeaturedWordMatches()) {
					words.add(match.getEcWord());
				}
			}
		}
		return words;
	}

	/** The unit of the course that holds this dialog, 0 when the course has none. */
	public long getCourseUnitId(long courseId) {
		Long unitId = courseUnitIds.get(courseId);
		return unitId == null ? 0 : unitId.longValue();
	}

	public Collection<EcActivity> getDialogActivityMatches() {
		return activities;
	}

	public EcActivity getWatchActivity() {
		return getActivity(EcActivity.TYPE_WATCH, -1);
	}

	public EcActivity getLearnActivity() {
		return getActivity(EcActivity.TYPE_LEARN, -1);
	}

	public EcActivity getSpeakActivity() {
		return getActivity(EcActivity.TYPE_SPEAK, -1);
	}

	public boolean hasWatchActivityForCourse(long courseId) {
		return getActivity(EcActivity.TYPE_WATCH, courseId) != null;
	}

	public boolean hasLearnActivityForCourse(long courseId) {
		return getActivity(EcActivity.TYPE_LEARN, courseId) != null;
	}

	public boolean hasSpeakActivityForCourse(long courseId) {
		return getActivity(EcActivity.TYPE_SPEAK, courseId) != null;
	}

	private EcActivity getActivity(long type, long courseId) {
		for (EcActivity activity : activities) {
			if (activity.isFor(type, courseId)) {
				return activity;
			}
		}
		return null;
	}
}
