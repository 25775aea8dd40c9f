package com.galteren.android.core.data.models;

/**
 * Models kept by the core itself.
 */
public class InternalModels {

	/** A named progress value of a model, e.g. its "grade". */
	public static class ProgressEntry extends AbstractModel {
		protected String modelType;
		protected long modelId;
		protected String progressName;
		protected String progressDetail;

		public String getProgressDetail() {
			return progressDetail;
		}
	}

	/** A root word asked in a quiz, with its translation. */
	public static class RootQuizWord extends AbstractModel {
		protected String text;
		protected String translation;

		public String getText() {
			return text;
		}

		public String getTranslation() {
			return translation;
		}
	}
}
