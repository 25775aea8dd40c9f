/*
 * Extends QuizChoicesFragment to bind its view fields and click handlers, and to run several of
 * its UI methods later through a Handler. onCreateView stores the root view in contentView_. It
 * prefers the parent's view and otherwise inflates a default layout. onViewCreated then looks up
 * the choice and text views under that root and attaches listeners that call the parent's matching
 * choice methods. The overridden result and animation methods return at once; they post the
 * parent's implementation to handler_ and log any RuntimeException instead of passing it to the
 * caller.
 */
package com.galteren.android.core.quiz.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.video.widget.QuizChoices;

public final class QuizChoicesFragment_
    extends QuizChoicesFragment
{

    /**
     * Root view from onCreateView; findViewById searches under it, so every lookup yields null
     * until onCreateView has run.
     */
    private View contentView_;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted work runs later on that thread, in the order it was posted.
     */
    private Handler handler_ = new Handler();

    /**
     * Empty hook, called before super.onCreate so any setup it gains would precede the parent's
     * creation logic.
     */
    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the parent's view fields by id, then wires clicks. An id absent from the layout leaves
     * its field null and gets no listener, because of the null checks below.
     */
    private void afterSetContentView_() {
        this.third_choice = ((QuizChoices) findViewById(R.id.third_choice));
        this.quiz_instruction = ((TextView) findViewById(R.id.quiz_instruction));
        this.first_choice = ((QuizChoices) findViewById(R.id.first_choice));
        this.correct_text = ((TextView) findViewById(R.id.correct_text));
        this.incorrect_text = ((TextView) findViewById(R.id.incorrect_text));
        this.second_choice = ((QuizChoices) findViewById(R.id.second_choice));
        this.forth_choice = ((QuizChoices) findViewById(R.id.forth_choice));
        {
            // Each listener forwards to the parent's no-argument method named like the view, e.g.
            // a tap on R.id.first_choice calls first_choice().
            View view = this.findViewById(R.id.first_choice);
            if (view!= null) {
                View.OnClickListener listener = new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.first_choice();
                    }

                }
                ;
                view.setOnClickListener(listener);
            }
            view = this.findViewById(R.id.third_choice);
            if (view!= null) {
                View.OnClickListener listener = new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.third_choice();
                    }

                }
                ;
                view.setOnClickListener(listener);
            }
            view = this.findViewById(R.id.second_choice);
            if (view!= null) {
                View.OnClickListener listener = new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.second_choice();
                    }

                }
                ;
                view.setOnClickListener(listener);
            }
            view = this.findViewById(R.id.forth_choice);
            if (view!= null) {
                View.OnClickListener listener = new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        QuizChoicesFragment_.this.forth_choice();
                    }

                }
                ;
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins. Otherwise the default layout is inflated with
        // attachToRoot false, since the returned view is attached by the fragment framework, not
        // here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_quiz_choices_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must follow the parent's onViewCreated and needs contentView_ already set by
        // onCreateView; earlier, every findViewById below would return null.
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Reads from contentView_ rather than the fragment's attached view, so lookups work as soon as
     * onCreateView has returned.
     */
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static QuizChoicesFragment_.FragmentBuilder_ builder() {
        return new QuizChoicesFragment_.FragmentBuilder_();
    }

    @Override
    public void removeWrongChoices(final int correctAnswerIndex, final boolean isTwoQuestion) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.removeWrongChoices(correctAnswerIndex, isTwoQuestion);
                } catch (RuntimeException e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        })
        ;
    }

    @Override
    public void showWordDetails(final InternalModels.RootQuizWord word) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.showWordDetails(word);
                } catch (RuntimeException e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        })
        ;
    }

    @Override
    public void fadeOutWrongAnswer(final View wrongAnswer) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.fadeOutWrongAnswer(wrongAnswer);
                } catch (RuntimeException e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        })
        ;
    }

    @Override
    public void removeTwoWrongChoices(final int firstChoiceIndex, final int correctAnswerIndex, final boolean isFourQuestion) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.removeTwoWrongChoices(firstChoiceIndex, correctAnswerIndex, isFourQuestion);
                } catch (RuntimeException e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        })
        ;
    }

    @Override
    public void setChoiceBG(final boolean isTwoQuestion, final QuizChoices choiceView) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.setChoiceBG(isTwoQuestion, choiceView);
                } catch (RuntimeException e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        })
        ;
    }

    @Override
    public void showQuestionResult(final boolean isCorrect) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    QuizChoicesFragment_.super.showQuestionResult(isCorrect);
                } catch (RuntimeException e) {
                    Log.e("QuizChoicesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        })
        ;
    }

    /**
     * Holds an arguments Bundle that starts empty; no setters are declared, so built fragments get
     * an empty Bundle.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns the subclass typed as QuizChoicesFragment, so the bindings and deferred
         * overrides above are active on every built instance.
         */
        public QuizChoicesFragment build() {
            QuizChoicesFragment_ fragment_ = new QuizChoicesFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
