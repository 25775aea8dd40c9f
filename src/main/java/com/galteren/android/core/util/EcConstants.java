package com.galteren.android.core.util;

/**
 * Constants shared by the core's screens, progress store and sync service.
 */
public class EcConstants {

	/** The three study modes of a dialog, with the points that completing one earns. */
	public enum ActivityType {
		DIALOG_WATCH(10), DIALOG_LEARN(20), DIALOG_SPEAK(30);

		private final int points;

		ActivityType(int points) {
			this.points = points;
		}

		public int getPoints() {
			return points;
		}
	}

	public enum ProgressStatus {
		NOT_STARTED(0), STARTED(1), COMPLETED(2);

		private final int value;

		ProgressStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum LearnedWordState {
		CORRECT(0), INCORRECT(1);

		private final int value;

		LearnedWordState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum SpokenLineStatus {
		GOOD, OKAY, BAD, FAILED, REJECTED
	}

	public enum SpokenWordStatus {
		GOOD(0), BAD(1);

		private final int value;

		SpokenWordStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum SpokenWordEvaluation {
		MATCH, SUBSTITUTION, INSERTION, DELETION
	}

	/** Messages between the screens and SyncService. */
	public enum ServiceMessage {
		REGISTER_CLIENT(1), START_SYNC(2), PRE_LOAD_USER_CONTENT_METADATA(3);

		private final int value;

		ServiceMessage(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
