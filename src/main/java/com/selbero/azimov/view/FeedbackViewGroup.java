/*
 * Builds a vertical feedback form for one object and one feedback question set, and sends its
 * answers. initDataSet keys the answers by object id, type and set id, and reads the stored
 * required-feedback state. addForms then creates one input view per question, seeded with any
 * answer saved in the database, and links child questions to their parent's changes. The group
 * listens to every input view: a changed value triggers auto-sync, or a one-time login prompt
 * first. Submitting checks required questions, connectivity and login, may ask for confirmation,
 * then hands the answers to the shared feedback sync API. When reposting is not allowed, a
 * successful send rebuilds the view from the saved answers.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritelor.core.model.Product;
import com.pritelor.core.util.DateUtil;
import com.pritelor.core.util.JsonUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.otto.ActionBarIndicatorToken;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackViewGroup extends LinearLayout implements IFeedbackView.FeedbackChangeListener {
    private static final String TAG = "FeedbackViewGroup";
    private static int MAX_RATING = 5;

    /**
     * Used only when the multi-set validation config is on. It validates this group on submit, and
     * in sendFeedbacks it supplies the answers that replace mAnswers.
     */
    private final FeedbackValidationController mFeedbackValidationController;

    /**
     * Creates the FB view group
     */
    public FeedbackViewGroup(@NonNull FragmentActivity activity,
                             @NonNull FeedbackValidationController feedbackValidationController,
                             @Nullable JSONObject options) {
        // Options may be null. needsSubmitButton and the success message then fall back to their
        // defaults. No questions are shown until initDataSet is called.
        super(activity);
        mActivity = activity;
        mOptions = options;
        mFeedbackValidationController = feedbackValidationController;

        // set orientation to VERTICAL
        setOrientation(LinearLayout.VERTICAL);
        // Must run before initDataSet, because addForms and addSubmitButton add their views into
        // the mContentLayout created here.
        refreshViewGroup();
    }

    /**
     * Refreshes the views held by this one
     */
    private void refreshViewGroup() {
        // Clears every child, including the legend and the submit row, so a rebuild after a
        // successful send starts from an empty group.
        removeAllViews();

        LinearLayout headerLayout;
        // Add an empty header layout
        headerLayout = new LinearLayout(getContext());
        // The header stays empty in this class. The ids let either layout be found with
        // findViewById.
        headerLayout.setId(R.id.header_layout);
        addView(headerLayout);

        // content layout - where the inputs are going
        mContentLayout = new LinearLayout(getContext());
        mContentLayout.setId(R.id.content_layout);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mContentLayout);
    }

    /**
     * The data object for the FB
     *
     * @param obj   DataObject
     * @param setId Feedback set id
     */
    public void initDataSet(DataObject obj, int setId) {
        // store the data object
        mDataObject = obj;
        // data object serial
        String objSerial = Integer.toString(mDataObject.serial());
        // The serial as a string and the short type form become the object id and type of every
        // answer. mDataObject is stored before the guard in the other overload, so it is replaced
        // even when that call then returns at once.
        String objType = mDataObject.getTypeShort();
        // call the init
        initDataSet(objSerial, objType, setId);
    }

    /**
     * Init the dataset and show the feedback based on the arguments
     *
     * @param objId   Feedback object id
     * @param objType Feedback object type
     * @param setId   Feedback set id
     */
    public void initDataSet(String objId, String objType, int setId) {
        // don't init if already in
        if(mDataSetInit)return;
        // set the data
        mObjectId = objId;
        // Object id, object type and set id, together with a question serial, key every
        // FeedbackAnswer read and written by this group. mDataObject is left untouched here, so it
        // stays null when only this overload is used.
        mObjectType = objType;
        // get the Required Feedback Answer
        mRequiredFeedbackAnswer = FeedbackAnswers.getRequiredFeedbackAnswer(mObjectId, mObjectType);
        // store the feedback set id
        mFeedbackSetId = setId;
        // get the feedback set
        mQuestionSet = new FeedbackQuestionSet(mFeedbackSetId);
        // add the forms
        addForms();
        // if at least 1 question is required - add the required legend
        mandatoryFieldAlert:
        {
            // skip when synchronized answers are hidden
            if (mHasOneOfAnswersSavedinDb && Product.getInstance().getFeedbackSyncApi().hideWhenSynchronized())break mandatoryFieldAlert;
            // for each question - check the required
            for (FeedbackQuestionObj obj : mQuestionSet.getAllQuestions()) {
                // addForms must already have run, because it sets the synchronized flag tested by
                // the labelled block. The legend is added once, at the first required question. It
                // goes into this group after mContentLayout, so it shows below the forms and below
                // the submit button, which sits inside mContentLayout.
                if(obj.isRequired()){
                    addRequiredLegend();
                    break;
                }
            }
        }

        // Runs after mQuestionSet is assigned, which needsSubmitButton reads to look for
        // description questions.
        if (needsSubmitButton()) {
            addSubmitButton();
        }
        // Set last, even for an empty question set. Any later call then returns at the guard until
        // sendFeedbacks clears the flag for a rebuild.
        mDataSetInit = true;
    }

    private void addRequiredLegend() {
        // With the key missing, the default of true shows the legend.
        if (!Settings.getBoolean("CONFIG_feedback_show_required_legend", true)) {
            return;
        }
        AzimovTextView legend = new AzimovTextView(mActivity);
        // A configured semantics string overrides the bundled resource text.
        legend.setText(Settings.getString("SEMANTICS_feedback_required_legend", mActivity.getString(R.string.feedback_required_legend)));
        legend.setPadding(Util.dpToPixel(5), 0, 0, 0);
        addView(legend, getChildLayoutParams());
    }

    /**
     * Returns whether the submit button should be shown
     *
     * @return if the submit button is needed
     */
    protected boolean needsSubmitButton() {
        // Needed unless auto sync is on with no description question and the button is disabled by config, and not hidden by the options
        return (!Product.getInstance().getFeedbackSyncApi().isAutoSyncEnabled() || mQuestionSet.hasAtLeastOneDescQuestion() ||
                Settings.getBoolean("CONFIG_feedback_show_submit_button", true)) && (null == mOptions || mOptions.optInt("hide_submit_btn", 0)==0);
    }

    /**
     * Adds an input form for each question of the set
     */
    protected void addForms() {
        // A new wrapper is made on each call, so after a rebuild the field points at the fresh
        // forms rather than the detached old ones.
        mFormsWrapper = new LinearLayout(mActivity);
        mFormsWrapper.setOrientation(LinearLayout.VERTICAL);
        // Holds only the stored answers that parsed as JSON arrays, keyed by question serial. It
        // is used after the loop to seed each child form with its parent's saved answer.
        Map<Integer, JSONArray> answersBySerial = new HashMap<>();
        for (FeedbackQuestionObj qo : mQuestionSet.getAllQuestions()) {
            // One answer object per question, keyed by object, type, set and question serial. It
            // reads its stored value through getAnswerFromDb.
            FeedbackAnswer answer = new FeedbackAnswer(mObjectId, mObjectType, mQuestionSet.getSetId(), qo.serial());
            // synchronized answers are hidden - show a thank you row instead of the forms
            if (answer.isSynchronized() && Product.getInstance().getFeedbackSyncApi().hideWhenSynchronized()) {
                // At the first synchronized answer, while hiding is on, a single thank-you row is
                // added and the loop ends. Questions after it get neither a form nor an entry in
                // mAnswers. Forms already built for earlier questions stay in the wrapper.
                View titleView = View.inflate(mActivity, R.layout.feedback_title_row, null);
                TextView title = (TextView) titleView.findViewById(R.id.feedback_title);
                title.setText(R.string.feedback_thank_you);
                mFormsWrapper.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                mHasOneOfAnswersSavedinDb = true;
                break;
            }
            // Added before the type is checked, so a question with a null or unhandled type still
            // contributes its answer to what is sent.
            mAnswers.add(answer);
            // Stays an empty array when nothing is stored or parsing fails. A failed parse is only
            // printed and is not put into answersBySerial.
            JSONArray dbAnswer = new JSONArray();
            String answerString = answer.getAnswerFromDb();
            if (!TextUtils.isEmpty(answerString)) {
                try {
                    dbAnswer = new JSONArray(answerString);
                    answersBySerial.put(qo.serial(), dbAnswer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any stored answer that is synchronized sets the flag, including one whose text
                // failed to parse. Example: of three stored answers, if only the second is
                // synchronized the flag ends true.
                mHasOneOfAnswersSavedinDb |= answer.isSynchronized();
            }
            FeedbackQuestionObj.FeedbackQuestionType type = qo.getQstType();
            IFeedbackView inputForm = null;
            if (type != null) {
                switch (type) {
                    case NUMBER:
                        // The key defaults to true, so number questions use the scale view unless
                        // the config turns it off.
                        if (Settings.getBoolean("CONFIG_feedback_use_scale_rating", true)) {
                            inputForm = addScaleRatingBar(answer, qo, dbAnswer);
                        } else {
                            inputForm = addRatingBar(answer, qo, dbAnswer);
                        }
                        break;
                    case DESCRIPTION:
                        inputForm = addTextBox(answer, qo, dbAnswer);
                        break;
                    case YESNO:
                        inputForm = addYesNo(answer, qo, dbAnswer);
                        break;
                    case SLIDER:
                        inputForm = addSlider(answer, qo, dbAnswer);
                        break;
                    case SINGLE:
                        inputForm = addSingle(answer, qo, dbAnswer);
                        break;
                    case MULTI:
                        inputForm = addMulti(answer, qo, dbAnswer);
                        break;
                    case EVENT_TYPE_LINK:
                        // Can return null when the object is not an event or has no event types.
                        // The question then gets no form.
                        inputForm = addIndexRatingRating(answer, qo, dbAnswer);
                        break;
                    case BUTTON:
                        inputForm = addButton(answer, qo, dbAnswer);
                        break;
                    case DROPDOWN:
                        inputForm = addSpinner(answer, qo, dbAnswer);
                        break;
                    default:
                        break;
                }
            }
            // Only questions with a form are registered here. Validation and parent linking see
            // nothing else.
            if (inputForm != null) {
                mInputForms.put(qo.serial(), inputForm);
            }
            // Called after every question, including those that got no form.
            addQuestionSeparator(mFormsWrapper);
        }
        // link the child questions to their parent question
        for (FeedbackQuestionObj child : mQuestionSet.getAllQuestions()) {
            // A parent serial above 0 marks a child question. Linking runs only after all forms
            // exist, so a parent may come after its child in question order.
            if (child != null && child.getParentSerial() > 0) {
                IFeedbackView parentForm = mInputForms.get(child.getParentSerial());
                IFeedbackView childForm = mInputForms.get(child.serial());
                if (parentForm != null && childForm != null) {
                    // The child's own listener is registered on the parent, so the parent's later
                    // changes reach the child.
                    parentForm.addFeedbackChangeListener(childForm.getFeedbackChangeListener());
                    JSONArray parentAnswer = answersBySerial.get(child.getParentSerial());
                    // The initial push passes false, so it does not count as a user change.
                    // parentAnswer is null when the parent had no parseable saved answer. Example:
                    // if parent 7 stored "[1]", child forms of 7 receive that array.
                    childForm.getFeedbackChangeListener().onFeedbackChanged(false, parentAnswer);
                }
            }
        }
        // The wrapper gets the same 8dp side margins as most forms, on top of any margins of the
        // views inside it.
        mContentLayout.addView(mFormsWrapper, getChildLayoutParams());
    }

    /**
     * Valid only after addForms has run, because that is where the flag is set.
     */
    protected boolean hasOneOfAnswersSavedInDb() {
        return mHasOneOfAnswersSavedinDb;
    }

    protected LinearLayout.LayoutParams getChildLayoutParams() {
        // Fresh params have zero margins, so the result is 8dp, converted to pixels, on the left
        // and right, with no top or bottom margin.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int marginPx = Util.dpToPixel(8);
        lp.setMargins(lp.leftMargin + marginPx, lp.topMargin, lp.rightMargin + marginPx, lp.bottomMargin);

        return lp;
    }

    /**
     * Like the other builders, this creates the view from the question, the answer and the stored
     * array, then registers this group so onFeedbackChanged hears every change.
     */
    private IFeedbackView addRatingBar(FeedbackAnswer answer, FeedbackQuestionObj qo, JSONArray dbRating) {
        AzimovRatingFeedbackView ratingbar;
        ratingbar = new AzimovRatingFeedbackView(mActivity);
        ratingbar.create(qo, answer, dbRating);
        ratingbar.addFeedbackChangeListener(this);
        mFormsWrapper.addView(ratingbar, getChildLayoutParams());
        return ratingbar;
    }

    private IFeedbackView addScaleRatingBar(FeedbackAnswer answer, FeedbackQuestionObj qo, JSONArray dbRating) {
        AzimovScaleRatingFeedbackView ratingbar;
        ratingbar = new AzimovScaleRatingFeedbackView(mActivity);
        ratingbar.create(qo, answer, dbRating);
        ratingbar.addFeedbackChangeListener(this);
        mFormsWrapper.addView(ratingbar, getChildLayoutParams());
        return ratingbar;
    }

    private IFeedbackView addYesNo(FeedbackAnswer answer, FeedbackQuestionObj qo, JSONArray yesOrNo) {
        AzimovYesNoFeedbackView yesno;
        yesno = new AzimovYesNoFeedbackView(mActivity);
        yesno.create(qo, answer, yesOrNo);
        yesno.addFeedbackChangeListener(this);
        mFormsWrapper.addView(yesno, getChildLayoutParams());
        return yesno;
    }

    /**
     * Unlike the other builders, the listener is attached before create, and the view is added
     * with default params, without side margins.
     */
    private IFeedbackView addTextBox(FeedbackAnswer answer, FeedbackQuestionObj qo, JSONArray dbText) {
        AzimovTextFeedbackView feedbackView = new AzimovTextFeedbackView(mActivity);
        feedbackView.addFeedbackChangeListener(this);
        feedbackView.create(qo, answer, dbText);
        mFormsWrapper.addView(feedbackView);
        return feedbackView;
    }

    private IFeedbackView addSlider(FeedbackAnswer answer, FeedbackQuestionObj qo, JSONArray dbAnswer) {
        AzimovSliderFeedbackView slider = new AzimovSliderFeedbackView(mActivity);
        // The slider gets the event only when the stored data object is an Event. Through the
        // string overload of initDataSet it gets none.
        if (mDataObject instanceof Event) {
            slider.setEvent((Event) mDataObject);
        }
        slider.create(qo, answer, dbAnswer);
        slider.addFeedbackChangeListener(this);
        mFormsWrapper.addView(slider, getChildLayoutParams());
        return slider;
    }

    private IFeedbackView addSingle(FeedbackAnswer answer, FeedbackQuestionObj obj, JSONArray dbAnswer) {
        AzimovSingleFeedbackView single = new AzimovSingleFeedbackView(mActivity);
        single.create(obj, answer, dbAnswer);
        single.addFeedbackChangeListener(this);
        mFormsWrapper.addView(single, getChildLayoutParams());
        return single;
    }

    private IFeedbackView addMulti(FeedbackAnswer answer, FeedbackQuestionObj obj, JSONArray dbAnswer) {
        AzimovMultiFeedbackView multi = new AzimovMultiFeedbackView(mActivity);
        multi.create(obj, answer, dbAnswer);
        multi.addFeedbackChangeListener(this);
        mFormsWrapper.addView(multi, getChildLayoutParams());
        return multi;
    }

    private IFeedbackView addIndexRatingRating(FeedbackAnswer answer, FeedbackQuestionObj obj, JSONArray dbAnswer) {
        Cursor cursor = null;
        // loadInBackground is called directly, so the query runs on the calling thread while the
        // forms are built.
        if (mDataObject instanceof Event){
            cursor =   ((Event)mDataObject).eventTypesCursorLoader(getContext()).loadInBackground();
        }
        // A cursor with rows is handed to the view and is not closed here. An empty cursor is
        // closed and null is returned, so the question gets no form.
        if (cursor != null && cursor.getCount() != 0) {
            AzimovIndexRatingRatingFeedbackView indexRating = new AzimovIndexRatingRatingFeedbackView(mActivity);
            indexRating.setCursor(cursor);
            indexRating.create(obj, answer, dbAnswer);
            indexRating.addFeedbackChangeListener(this);
            mFormsWrapper.addView(indexRating, getChildLayoutParams());
            return indexRating;
        }
        else if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    private IFeedbackView addButton(FeedbackAnswer answer, FeedbackQuestionObj obj, JSONArray dbAnswer) {
        AzimovButtonFeedbackView buttonFeedbackView = new AzimovButtonFeedbackView(mActivity);
        buttonFeedbackView.create(obj, answer, dbAnswer);
        buttonFeedbackView.addFeedbackChangeListener(this);
        // Full width with no side margins, unlike most other forms.
        mFormsWrapper.addView(buttonFeedbackView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return buttonFeedbackView;
    }

    private IFeedbackView addSpinner(FeedbackAnswer answer, FeedbackQuestionObj obj, JSONArray dbAnswer) {
        // getContext() is the activity passed to super, so this matches the other builders.
        AzimovSpinnerFeedbackView spinnerFeedbackView = new AzimovSpinnerFeedbackView(getContext());
        spinnerFeedbackView.create(obj, answer, dbAnswer);
        spinnerFeedbackView.addFeedbackChangeListener(this);
        mFormsWrapper.addView(spinnerFeedbackView, getChildLayoutParams());
        return spinnerFeedbackView;
    }

    private void addSubmitButton() {

        // if there is at least 1 question  - add the submit button
        if (mQuestionSet.getAllQuestions().size() > 0) {
            mSubmitButton = new AzimovButton(mActivity, Typeface.DEFAULT_BOLD);
            mSubmitButton.setBackgroundResource(R.drawable.btn_default);
            mSubmitButton.setTextColor(getResources().getColor(R.color.default_btn_text_color));
            mSubmitButton.setTextSize(16);
            // set the text
            setSubmitButton(mSubmitButton);
            // set the layout
            LinearLayout.LayoutParams param = getChildLayoutParams();
            // The same centred params are used for the button row or the lone button, whichever is
            // added.
            param.gravity = Gravity.CENTER_HORIZONTAL;

            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each form's edit text, where it has one, loses focus, and the keyboard is
                    // hidden before validation runs.
                    for (int i = 0; i < mFormsWrapper.getChildCount(); i++) {
                        View child = mFormsWrapper.getChildAt(i).findViewById(R.id.feedbackEditText);
                        if (child != null)
                            child.clearFocus();
                    }
                    Util.hideKeyboard(mActivity, v.getWindowToken());
                    // With multi-set validation on, the controller takes over validation.
                    // Otherwise the local required check feeds submitFeedback, which stops with a
                    // message if it failed.
                    if (Settings.getBoolean("CONFIG_feedback_multi_set_validation_enabled", false)) {
                        validateFeedbackWithController();
                    } else {
                        boolean isValid = validateFeedback();
                        submitFeedback(isValid);
                    }
                }
            });

            // Shown only while the required answer is still pending and the config enables it. The
            // two buttons then share a row with width 0 and weight 1.0, so each gets half.
            if(mRequiredFeedbackAnswer != null && mRequiredFeedbackAnswer.equals(FeedbackAnswers.FEEDBACK_ANSWER_REQUIRED_PENDING) && Settings.getBoolean("CONFIG_feedback_enable_did_not_attend_button", false)){
                LinearLayout layout = new LinearLayout(mActivity);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                mDidNotAttendBtn = new AzimovButton(mActivity, Typeface.DEFAULT_BOLD);
                mDidNotAttendBtn.setText(R.string.feedbacks_did_not_attend);
                mDidNotAttendBtn.setBackgroundResource(R.drawable.btn_default);
                mDidNotAttendBtn.setTextColor(getResources().getColor(R.color.default_btn_text_color));
                mDidNotAttendBtn.setTextSize(16);

                mDidNotAttendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is changed before sendFeedbacks runs. That makes it skip the
                        // completion marker and disable this button instead of submit. This path
                        // calls sendFeedbacks directly, bypassing submitFeedback's required,
                        // internet and login checks and the confirmation dialog.
                        FeedbackAnswer feedbackAnswer = new FeedbackAnswer(mObjectId, mObjectType, mFeedbackSetId, FeedbackAnswers.FEEDBACK_QUESTION_ID_REQUIRED);
                        mRequiredFeedbackAnswer = FeedbackAnswers.FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED;
                        feedbackAnswer.setAnswerNotAttended();
                        feedbackAnswer.saveToDb();
                        sendFeedbacks();
                        BusProvider.getInstance().post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                    }
                });
                layout.addView(mDidNotAttendBtn,buttonParams);
                layout.addView(mSubmitButton,buttonParams);
                mContentLayout.addView(layout, param);
            }
            else{
                mContentLayout.addView(mSubmitButton, param);

            }
            // if there is a saved answer and reposting is not allowed - hide the button
            if (hasOneOfAnswersSavedInDb() && !Product.getInstance().getFeedbackSyncApi().allowsRepost()) {
                mSubmitButton.setVisibility(GONE);
            }
        }

    }

    public void validateFeedbackWithController() {
        // Passes this group to the shared controller. Any submission that follows depends on the
        // controller's own code.
        mFeedbackValidationController.onValidateFeedback(this);
    }

    public boolean validateFeedback() {
        // Only questions that got a form are checked.
        return hasAnsweredMandatoryQuestions(mInputForms);
    }

    public void submitFeedback(boolean allMandatoryQuestionsAnswered) {
        // The checks run in order: required answers, then internet, then login. Each failed check
        // shows a snackbar or a login prompt and returns without sending.
        if (!allMandatoryQuestionsAnswered) {
            Snackbar.make(this, Settings.getString("SEMANTICS_feedback_required_alert_message", R.string.feedback_answer_missing), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isInternetConnected()) {
            Snackbar.make(this, R.string.feedback_internet_connection_required, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // check for login
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            // After a successful login, sending is posted to the UI thread because it shows a
            // dialog and changes buttons. Fail and cancel leave the form unchanged, with nothing
            // sent.
            AttendeeApi.getInstance().login(mActivity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onAttendeeActivated(boolean justCreated) {
                    // send feedbacks
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendFeedbacksUi();
                        }
                    });
                }

                @Override
                public void onFail() {
                    // nothing to do just close the login
                }

                @Override
                public void onCancel() {
                    // nothing to do just close the login
                }
            });
        }
        else {
            sendFeedbacksUi();
        }
    }

    private void sendFeedbacksUi() {
        // When the sync API asks for confirmation, sending waits for OK in the dialog. Cancel
        // sends nothing.
        if(Product.getInstance().getFeedbackSyncApi().shouldShowConfirmation()) {
            showConfirmationDialog();
        }else{
            sendFeedbacks();
        }
    }

    /**
     * Sinchronizes the data if the autosync is enabled and the user is logged in
     */
    private void autoSync() {
        // check for auto sync
        if (!Product.getInstance().getFeedbackSyncApi().isAutoSyncEnabled() || !AttendeeApi.getInstance().isLoggedIn()) {
            // Nothing happens unless auto sync is on and the attendee is logged in.
            return;
        }
        // No finish listener is passed, so OnFeedbackChanged is posted straight away, not after
        // the sync completes.
        Product.getInstance().getFeedbackSyncApi().sync(null);
        FeedbackAnswers.OnFeedbackChanged onChanged = new FeedbackAnswers.OnFeedbackChanged();
        BusProvider.getInstance().post(onChanged);
    }

    /**
     * Set the submit button
     * Override to set another button.
     */
    protected void setSubmitButton(Button button) {
        // Subclasses can replace this to set another text or style. It is called before the button
        // is added.
        button.setText(getResources().getString(R.string.submit_feedback));
    }

    /**
     * Called after each question form is added; override to add a separator
     */
    protected void addQuestionSeparator(final ViewGroup formsWrapper) {
        // noop
    }

    private void showConfirmationDialog() {
        // The cancel button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.feedback_dialog_title)
                .setMessage(R.string.feedback_confirmation)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendFeedbacks();
                    }
                })
                .create().show();
    }

    public ArrayList<FeedbackAnswer> getAnswers() {
        // Returns the live list itself. It is replaced on rebuild and, in multi-set mode, during
        // sendFeedbacks.
        return mAnswers;
    }

    private void sendFeedbacks() {
        // Mark the required feedback as completed unless it was marked as not attended.
        if(mRequiredFeedbackAnswer == null || mRequiredFeedbackAnswer.equals(FeedbackAnswers.FEEDBACK_ANSWER_REQUIRED_PENDING)){
            // Writes the completion marker as the answer to the special required question, then
            // posts a change event. A stored not-attended value skips this step.
            FeedbackAnswer feedbackAnswer = new FeedbackAnswer(mObjectId, mObjectType, mFeedbackSetId, FeedbackAnswers.FEEDBACK_QUESTION_ID_REQUIRED);
            feedbackAnswer.setAnswerCompleted();
            feedbackAnswer.saveToDb();
            BusProvider.getInstance().post(new FeedbackAnswers.OnRequiredFeedbackChanged());
        }
        //Set properties of the button to look disabled and be disabled. A form opened with "[-1]"
        // already stored has no did-not-attend button: its submit button is the one.
        Button button = (mDidNotAttendBtn != null && mRequiredFeedbackAnswer != null && mRequiredFeedbackAnswer.equals(FeedbackAnswers.FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED)) ? mDidNotAttendBtn : mSubmitButton;

        // Disabled, showing "submitting", until the sync callback either hides it or restores it.
        button.setEnabled(false);
        button.setText(R.string.submiting);
        // A new token is posted to show the progress indicator. The same token is set to false and
        // posted again when sync finishes, whatever the result.
        mIndicatorToken = new ActionBarIndicatorToken(true);
        BusProvider.post(mIndicatorToken);
        // get the api
        final FeedbackSyncApi feedbackSyncApi = Product.getInstance().getFeedbackSyncApi();
        if (Settings.getBoolean("CONFIG_feedback_multi_set_validation_enabled", false)) {
            // In multi-set mode the controller's answers replace this group's own list before
            // syncing.
            mAnswers = mFeedbackValidationController.getAllAnswers();
        }
        // Object, set and answers are set on the shared API just before sync, so sync uses this
        // group's values.
        feedbackSyncApi.setObjectId(mObjectId);
        feedbackSyncApi.setFeedbackSet(mFeedbackSetId);
        feedbackSyncApi.setAnswers(mAnswers);
        feedbackSyncApi.sync(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result) {
                // The indicator is posted straight from the callback, while all view changes go
                // through Util.runOnUiThread.
                mIndicatorToken.setShow(false);
                BusProvider.post(mIndicatorToken);
                // if result is true show success and disable the submit button
                if (result) {
                    Util.runOnUiThread(mActivity, new Runnable() {
                        @Override
                        public void run() {

                            // A confirmation text in the options, if present and non-empty,
                            // overrides the default success message.
                            String success = JsonUtil.nullString(mOptions,"submitted_confirmation_text");
                            if (TextUtils.isEmpty(success)) {
                                success = getContext().getString(R.string.feedback_submit_successful);
                            }
                            Snackbar.make(FeedbackViewGroup.this, success, Snackbar.LENGTH_SHORT).show();

                            if (!feedbackSyncApi.allowsRepost()) {
                                mSubmitButton.setVisibility(GONE);
                                // rebuild the views from the saved answers
                                mFormsWrapper.setVisibility(GONE);
                                // Removes every child and builds empty header and content layouts
                                // again. The resets below let initDataSet rebuild the forms from
                                // the now-saved answers.
                                refreshViewGroup();
                                // the rebuilt forms give their answers anew
                                mAnswers = new ArrayList<>();
                                mInputForms = new HashMap<>();
                                mDataSetInit = false;
                                // Clearing the flag lets the guard in initDataSet pass so the
                                // forms are rebuilt from the saved answers, for the same object
                                // (with or without a data object).
                                initDataSet(mObjectId, mObjectType, mFeedbackSetId);
                            }
                            else {
                                mSubmitButton.setEnabled(true);
                                mSubmitButton.setText(R.string.submit_feedback);
                            }

                            // The did-not-attend button is hidden after any successful send,
                            // whichever button was used.
                            if(mDidNotAttendBtn != null){
                                mDidNotAttendBtn.setVisibility(GONE);
                            }

                            // Posted after the view updates above, inside the same UI-thread
                            // runnable.
                            BusProvider.post(new FeedbackSyncApi.FeedbackSent());

                        }
                    });
                    // if result is false show error
                } else {
                    Util.runOnUiThread(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            // On failure the entered answers stay as they are. Only the disabled
                            // button is restored.
                            Toast.makeText(mActivity, R.string.feedback_submit_failed, Toast.LENGTH_LONG).show();
                            // Restores whichever button was disabled in sendFeedbacks, chosen by
                            // the same test.
                            if(mDidNotAttendBtn != null && mRequiredFeedbackAnswer != null && mRequiredFeedbackAnswer.equals(FeedbackAnswers.FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED)){
                                mDidNotAttendBtn.setText(R.string.feedbacks_did_not_attend);
                                mDidNotAttendBtn.setEnabled(true);
                            }
                            else {
                                mSubmitButton.setText(R.string.submit_feedback);
                                mSubmitButton.setEnabled(true);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Checks all the questions and returns true if all mandatory/required questions are answered
     *
     * @param inputForms Map element for to correct question
     * @return boolean is all required questions are answered
     */
    private boolean hasAnsweredMandatoryQuestions(Map<Integer, IFeedbackView> inputForms) {
        // The loop checks every form rather than stopping at the first gap, so each missing
        // required answer is marked. Example: two required forms left empty both get
        // indicateProblem(true), and the result is false. A problem mark is never cleared here.
        boolean hasAnsweredMandatoryQuestions = true;
        for (IFeedbackView view : inputForms.values()) {
            // if it is required and not answered - mark it red
            if (view.isRequired() && !view.isAnswered()) {
                hasAnsweredMandatoryQuestions = false;
                view.indicateProblem(true);
            }
        }
        return hasAnsweredMandatoryQuestions;
    }

    /**
     * Checks whether feedback can be shown for the event, based on its start and stop time
     * and the configured offsets.
     *
     * @param event The event that is considered for Feedback visibility.
     * @return true if the current time is within the allowed window before start and after stop.
     */
    public static boolean isFeedbackVisible(Event event) {
        // An event without a start time is always visible.
        Date start = event.timeStart();
        if (start != null) {
            long timeStart = start.getTime();
            long currentDateTime = DateUtil.currentDateTime().getTime();

            boolean showAtTimeStart = Settings.getBoolean("CONFIG_detail_feedback_show_at_time_start", false);
            // With this config on, feedback stays hidden until the start time is reached.
            if (showAtTimeStart && currentDateTime < timeStart) {
                return false;
            }

            // The offset is in seconds and 0 disables it. Example: 600 hides feedback until ten
            // minutes after start. With -300 and show-at-start off, feedback opens five minutes
            // before start.
            long min_offset = Settings.getLong("CONFIG_feedback_time_start_offset", 0) * 1000;
            if (min_offset != 0 && currentDateTime < timeStart + min_offset) {
                return false;
            }

            // A buffer of 3600 keeps feedback visible until one hour after the stop time (the
            // start time when there is none). 0 leaves no upper limit. Events without a start time
            // are always visible.
            long max_offset = Settings.getLong("CONFIG_feedback_hide_past_event_buffer_seconds", 0) * 1000;
            long timeStop = event.timeStop() != null ? event.timeStop().getTime() : timeStart;
            // The comparison is strict, so feedback is still visible at exactly the stop time plus
            // the buffer.
            if (max_offset != 0 && currentDateTime > (timeStop + max_offset)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onFeedbackChanged(boolean isValueChaned, JSONArray answer) {
        // Only user changes, passed as true, act here. The false push made during parent linking
        // does nothing.
        if (isValueChaned) {
            if (AttendeeApi.getInstance().isLoggedIn()) {
                autoSync();
            } else if (!mPresentedUserLoginForFeedbackOnce) {
                // Set before the login call, so after a failed or cancelled login this group never
                // prompts again on changes. A rebuild does not reset it either.
                mPresentedUserLoginForFeedbackOnce = true;
                AttendeeApi.getInstance().login(mActivity, new AttendeeApi.OnAttendeeActivatedListener() {
                    @Override
                    public void onAttendeeActivated(boolean justCreated) {
                        autoSync();
                    }

                    @Override
                    public void onFail() {
                        // nothing to do just close the login
                    }

                    @Override
                    public void onCancel() {
                        // nothing to do just close the login
                    }
                });
            }
        }
    }

    /**
     * A new token is made on each send and reused to hide the indicator when that sync finishes.
     */
    private ActionBarIndicatorToken mIndicatorToken;
    private FragmentActivity mActivity;
    private JSONObject mOptions;
    private FeedbackQuestionSet mQuestionSet;
    private boolean mDataSetInit, mHasOneOfAnswersSavedinDb, mPresentedUserLoginForFeedbackOnce;
    private LinearLayout mFormsWrapper;
    private LinearLayout mContentLayout;
    /**
     * Forms keyed by question serial, holding only questions that got a form. Used for validation
     * and parent-child linking.
     */
    private Map<Integer, IFeedbackView> mInputForms = new HashMap<>();
    private ArrayList<FeedbackAnswer> mAnswers = new ArrayList<>();
    private String mObjectId;
    private String mObjectType;
    /**
     * Compared with the pending and not-attended constants. It is null when nothing is stored, and
     * sendFeedbacks treats null like pending.
     */
    private String mRequiredFeedbackAnswer;
    private int mFeedbackSetId;
    private Button mSubmitButton;
    private AzimovButton mDidNotAttendBtn;
    /**
     * Set only by the DataObject overload of initDataSet. The slider and event-type forms need an
     * Event here.
     */
    private DataObject mDataObject;
}
