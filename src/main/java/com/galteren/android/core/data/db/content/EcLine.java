package com.galteren.android.core.data.db.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A transcript line of a dialog with its cue times in the video and in the slow-speak audio (ms).
 * Lines are equal by id, so a line read again from the cache finds its progress in a map.
 */
public class EcLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long lineId;
	private String text;
	private String translation;
	private int cueStart;
	private int cueEnd;
	private int slowSpeakStart;
	private int slowSpeakEnd;
	private List<EcLineWordMatch> lineWordMatches = new ArrayList<EcLineWordMatch>();

	public Long getLineId() {
		return lineId;
	}

	public String getText() {
		return text;
	}

	public String getTranslation() {
		return translation;
	}

	public int getCueStart() {
		return cueStart;
	}

	public int getCueEnd() {
		return cueEnd;
	}

	public int getSlowSpeakStart() {
		return slowSpeakStart;
	}

	public int getSlowSpeakEnd() {
		return slowSpeakEnd;
	}

	public List<EcLineWordMatch> getLineWordMatches() {
		return lineWordMatches;
	}

	public List<EcLineWordMatch> getLineFeaturedWordMatches() {
		List<EcLineWordMatch> featured = new ArrayList<EcLineWordMatch>();
		for (EcLineWordMatch match : lineWordMatches) {
			if (match.isFeatured()) {
				featured.add(match);
			}
		}
		return featured;
	}

	public List<EcWord> getCourseLineFeaturedWords(long courseId) {
		List<EcWord> words = new ArrayList<EcWord>();
		for (EcLineWordMatch match : lineWordMatches) {
			if (match.isFeaturedInCourse(courseId)) {
				words.add(match.getEcWord());
			}
		}
		return words;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EcLine && lineId != null && lineId.equals(((EcLine) o).lineId);
	}

	@Override
	public int hashCode() {
		return lineId == null ? 0 : lineId.hashCode();
	}
}
