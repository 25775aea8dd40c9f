package com.galteren.android.core.data.db.content;

import java.io.Serializable;

/**
 * A study activity of a dialog (watch, learn or speak). Course id -1 means every course.
 */
public class EcActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final long TYPE_WATCH = 1;
	public static final long TYPE_LEARN = 2;
	public static final long TYPE_SPEAK = 3;

	private long activityId;
	private Long typeId;
	private long courseId = -1;

	public long getActivityId() {
		return activityId;
	}

	public Long getTypeId() {
		return typeId;
	}

	public long getCourseId() {
		return courseId;
	}

	boolean isFor(long type, long course) {
		return typeId != null && typeId.longValue() == type && (courseId == -1 || courseId == course);
	}
}
