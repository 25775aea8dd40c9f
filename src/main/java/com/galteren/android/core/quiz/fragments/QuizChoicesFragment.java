/*
 * Reacts to taps on a quiz question's choices. Each of the four tap methods passes its index to
 * choose, which compares it with the right index in the arguments, fades the tapped choice when it
 * is wrong, and shows the correct or incorrect text. The view fields are filled from outside this
 * class and must be set before any tap or hint call, because onCreateView here builds no views.
 * The removal methods fade wrong choices as hints, using the same 0-3 order.
 */
package com.galteren.android.core.quiz.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.video.widget.QuizChoices;

/**
 * A quiz question with two to four choices (layout ec_quiz_choices_fragment, bound by
 * QuizChoicesFragment_). The arguments name the right choice ("correctAnswerIndex", 0-3).
 */
public class QuizChoicesFragment extends Fragment {

	public static final String CORRECT_ANSWER_INDEX = "correctAnswerIndex";

	protected QuizChoices first_choice, second_choice, third_choice, forth_choice;
	protected TextView quiz_instruction, correct_text, incorrect_text;

	/** The layout is inflated by QuizChoicesFragment_. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void first_choice() {
		choose(0, first_choice);
	}

	public void second_choice() {
		choose(1, second_choice);
	}

	public void third_choice() {
		choose(2, third_choice);
	}

	public void forth_choice() {
		choose(3, forth_choice);
	}

	private void choose(int index, QuizChoices choice) {
		// With no arguments, or no stored index (the default of -1), no tap is ever correct.
		boolean correct = getArguments() != null && getArguments().getInt(CORRECT_ANSWER_INDEX, -1) == index;
		if (!correct) {
			// Only a wrong choice is hidden; the right one stays visible.
			fadeOutWrongAnswer(choice);
		}
		showQuestionResult(correct);
	}

	private QuizChoices[] choices() {
		// The array order matches the indexes 0-3 that the tap methods use.
		return new QuizChoices[] { first_choice, second_choice, third_choice, forth_choice };
	}

	/** Leaves the right choice only (of the first two in a two-choice question). */
	public void removeWrongChoices(int correctAnswerIndex, boolean isTwoQuestion) {
		QuizChoices[] choices = choices();
		for (int i = 0; i < choices.length; i++) {
			// In a two-choice question only indexes 0 and 1 are considered, so the other two views
			// are left untouched.
			if (i != correctAnswerIndex && (!isTwoQuestion || i < 2)) {
				fadeOutWrongAnswer(choices[i]);
			}
		}
	}

	/** Takes away two wrong choices, keeping the one chosen and the right one. */
	public void removeTwoWrongChoices(int firstChoiceIndex, int correctAnswerIndex, boolean isFourQuestion) {
		QuizChoices[] choices = choices();
		int removed = 0;
		// Walks the first three choices, or four in a four-choice question, and stops once two are
		// faded. For example, chosen 0, right 2, four choices: it fades 1 and 3.
		for (int i = 0; i < (isFourQuestion ? 4 : 3) && removed < 2; i++) {
			if (i != firstChoiceIndex && i != correctAnswerIndex) {
				fadeOutWrongAnswer(choices[i]);
				removed++;
			}
		}
	}

	public void fadeOutWrongAnswer(View wrongAnswer) {
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(300);
		wrongAnswer.startAnimation(fade);
		// The view is hidden and disabled at once, so no further tap reaches it.
		wrongAnswer.setVisibility(View.INVISIBLE);
		wrongAnswer.setEnabled(false);
	}

	public void setChoiceBG(boolean isTwoQuestion, QuizChoices choiceView) {
		choiceView.setBackgroundResource(isTwoQuestion ? R.drawable.ec_quiz_choice_wide : R.drawable.ec_quiz_choice);
	}

	public void showQuestionResult(boolean isCorrect) {
		correct_text.setVisibility(isCorrect ? View.VISIBLE : View.GONE);
		incorrect_text.setVisibility(isCorrect ? View.GONE : View.VISIBLE);
	}

	public void showWordDetails(InternalModels.RootQuizWord word) {
		// Two spaces separate the word from its translation; a null translation leaves the word
		// followed by just the spaces.
		quiz_instruction.setText(word.getText() + "  " + (word.getTranslation() != null ? word.getTranslation() : ""));
	}
}
