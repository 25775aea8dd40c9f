package com.galteren.android.core.data.db.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A word of a line; a featured word is one that learn mode asks for. A course may list its own
 * featured words.
 */
public class EcLineWordMatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private EcWord ecWord;
	private boolean featured;
	private List<Long> featuredCourseIds = new ArrayList<Long>();

	public EcWord getEcWord() {
		return ecWord;
	}

	public boolean isFeatured() {
		return featured;
	}

	/** Featured in the given course's own word list. */
	public boolean isFeaturedInCourse(long courseId) {
		return featured && featuredCourseIds.contains(courseId);
	}
}
