package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * What the feedback question forms share: the question's title (with "*" when required), the
 * answer, saved through its FeedbackAnswer at each change of the user and told to the listeners,
 * and a child question shown only while its parent's answer holds the value it waits for.
 */
public abstract class AzimovFeedbackView extends LinearLayout implements IFeedbackView {

    protected FeedbackQuestionObj mQuestion;
    private FeedbackAnswer mAnswer;
    private JSONArray mValue = new JSONArray();
    private TextView mTitle;
    private int mTitleColor;
    private final List<FeedbackChangeListener> mListeners = new ArrayList<>();

    public AzimovFeedbackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Shows the question with its stored answer. */
    public void create(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray stored) {
        mQuestion = question;
        mAnswer = answer;
        mValue = stored == null ? new JSONArray() : stored;
        mTitle = new AzimovTextView(getContext(), Typeface.BOLD);
        mTitle.setText(question.isRequired() ? question.getQuestion() + " *" : question.getQuestion());
        mTitleColor = mTitle.getCurrentTextColor();
        addView(mTitle);
        build(mValue);
    }

    /** Adds the inputs, showing the stored answer (empty when none). */
    protected abstract void build(JSONArray stored);

    /** The user changed the answer: save it and tell the listeners. */
    protected void onAnswer(JSONArray value) {
        mValue = value;
        mAnswer.setAnswer(value);
        mAnswer.saveToDb();
        indicateProblem(false);
        for (FeedbackChangeListener listener : mListeners) {
            listener.onFeedbackChanged(true, value);
        }
    }

    @Override
    public void addFeedbackChangeListener(FeedbackChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public FeedbackChangeListener getFeedbackChangeListener() {
        return new FeedbackChangeListener() {
            @Override
            public void onFeedbackChanged(boolean isValueChanged, JSONArray answer) {
                setVisibility(shows(answer) ? VISIBLE : GONE);
            }
        };
    }

    private boolean shows(JSONArray parentAnswer) {
        if (parentAnswer == null || parentAnswer.length() == 0) {
            return false;
        }
        for (int i = 0; mQuestion.getParentAnswer() != null && i < parentAnswer.length(); i++) {
            if (mQuestion.getParentAnswer().equals(parentAnswer.opt(i).toString())) {
                return true;
            }
        }
        return mQuestion.getParentAnswer() == null;
    }

    /** Required while shown. */
    @Override
    public boolean isRequired() {
        return mQuestion.isRequired() && getVisibility() == VISIBLE;
    }

    @Override
    public boolean isAnswered() {
        return mValue.length() > 0;
    }

    @Override
    public void indicateProblem(boolean problem) {
        mTitle.setTextColor(problem ? Color.RED : mTitleColor);
    }

    /** Adds a choice of the labels, checked by the stored value; the answer is [value]. */
    protected void addChoices(String[] labels, final int[] values, JSONArray stored, int orientation) {
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(orientation);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i + 1);
            button.setText(labels[i]);
            group.addView(button);
            if (stored.length() > 0 && stored.optInt(0) == values[i]) {
                group.check(i + 1);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onAnswer(one(values[checkedId - 1]));
            }
        });
        addView(group);
    }

    /** The answer of one value. */
    protected static JSONArray one(Object value) {
        return new JSONArray().put(value);
    }
}
