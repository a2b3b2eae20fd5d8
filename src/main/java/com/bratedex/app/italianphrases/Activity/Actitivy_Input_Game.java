/*
 * Runs a typed-answer phrase quiz. onCreate picks a themed layout, reads the group and flag
 * extras, and queries either ten rows in an id range or every flagged row into phraseCursor, then
 * resetQuiz leaves only the restart button visible. Restart shows the current row's column 2 as
 * the question; submitting, or pressing Enter, runs checkAnswer, which compares the input with
 * column 1, records a result item and moves the cursor on. Once the last row is answered,
 * quizFinished makes submit, hint and play open the score dialog, which can open the full result
 * list. The handlers share the cursor, position, both counts and the answers list.
 */
package com.bratedex.app.italianphrases.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.R;
import com.bratedex.app.italianphrases.Utils.MyJNIService;

import java.util.ArrayList;

import app.phrase.ui.ResultAdapter;
import util.AppUtils;
import util.DatabaseManager;
import util.LocaleHelper;
import util.PreferenceHelper;

public class Actitivy_Input_Game extends base.BaseActivity implements OnClickListener {

    Activity activityContext;
    Activity currentActivity;
    TextView infoView, questionView, feedbackView;
    EditText answerInput;
    Button submitButton, hintButton, restartButton, playButton;
    ImageButton exitButton, resetButton;
    ImageButton flagButton;
    String themePreference;
    TextView titleView;
    String language = "";
    Cursor phraseCursor;
    private SQLiteDatabase database;
    int groupId;
    private boolean quizFinished = false;
    private int position = 0;
    private int correctCount = 0;
    private int wrongCount = 0;
    /**
     * Filled by checkAnswer with one u2.ResultItem per answered row, in order; resetQuiz replaces
     * it with a new list, and showResultList hands it to ResultAdapter.
     */
    ArrayList answers = null;
    String currentPhrase = "";
    /**
     * Mirrors the row's bookmark state for the flag button's icon: set from the "flag" extra, then
     * toggled on each tap.
     */
    boolean flagged = false;
    boolean tipShown = false;

    /**
     * Removes at most one trailing c, so "ciao.." becomes "ciao." and an empty string comes back
     * unchanged; the length check keeps charAt from running on an empty string.
     */
    private String stripTrailingChar(String str, char c) {
         if (str.length() > 0 && str.charAt(str.length() -1) == c)
        str = str.substring(0, str.length()-1);
        return str;
    }

    /**
     * Hides the question controls and shows the restart button, so a round has to be started again
     * from onClick. It rewinds the cursor and zeroes position and both counts, but quizFinished is
     * left as it is until restart clears it. Any exception, for example from a cursor that is null
     * because the query failed, is swallowed.
     */
    private void resetQuiz() {
        try {
            resetButton.setVisibility(View.GONE);
            refreshAds();
            answers = new ArrayList<u2.ResultItem>();
            questionView.setVisibility(View.VISIBLE);
            questionView.setText("");
            feedbackView.setVisibility(View.GONE);
            feedbackView.setText("");
            submitButton.setVisibility(View.GONE);
            hintButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            answerInput.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            answerInput.setText("");
            answerInput.setHint("");
            restartButton.setVisibility(View.VISIBLE);
            // Restart and the first checkAnswer read the current row without moving the cursor, so
            // it must point at row 0 here; on an empty cursor this returns false and restart shows
            // a toast instead.
            phraseCursor.moveToFirst();
            position = 0;
            correctCount = 0;
            wrongCount = 0;
        } catch (Exception e) {

        }

    }

    /**
     * Builds a titleless score dialog that ignores outside touches. Its "all answers" button opens
     * the result list first and only then dismisses this dialog. The dialog is passed in for the
     * dismiss calls, which are wrapped so a failed dismiss is ignored.
     */
    public void showResultDialog(Activity activity,int correct,int wrong) {

        final Dialog resultDialog = new Dialog(activity);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setTitle(getString(R.string.res_score));
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_score, null,false);

        resultDialog.setCanceledOnTouchOutside(false);

        resultDialog.setContentView(layout);
        TextView correctText = layout.findViewById(R.id.correct);
        TextView wrongText = layout.findViewById(R.id.wrong);
        correctText.setText(correct+"");
        wrongText.setText(wrong+"");

        Button buttonAllAnwsers = (Button) resultDialog.findViewById(R.id.all_answser);

        buttonAllAnwsers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultList();
                if (resultDialog != null && resultDialog.isShowing()) {
                    try {
                        resultDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }
        });
        // OK
        Button buttonOK = (Button) resultDialog.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    resultDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        resultDialog.show();

    }

    /**
     * Blank input gets a toast and nothing is recorded. Otherwise the keyboard is hidden and,
     * while the round is running, the answer is graded against the row the cursor is on; once the
     * round is over the call only reopens the score dialog.
     */
    void checkAnswer() {

        try {

            if (answerInput.getText().toString().trim().length() == 0) {
                Toast.makeText(Actitivy_Input_Game.this, "Please input your answer!", Toast.LENGTH_SHORT).show();
                return;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService( Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(answerInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (!quizFinished) {
                // Compare case-insensitively, with collapsed whitespace and no trailing period
                String result = answerInput.getText().toString().trim().toLowerCase().replaceAll("[\\p{Zs}\\s]+"," ");
                result = stripTrailingChar(result, '.');
                // The expected answer gets the same lowercasing, whitespace collapsing and
                // single-period stripping, so "Buon giorno." matches the input traced above.
                String answer = phraseCursor.getString(1).toLowerCase().replaceAll("[\\p{Zs}\\s]+"," ");
                answer = stripTrailingChar(answer, '.');

                boolean flag = false;
                // Column 3 holds the row's bookmark flag; 1 marks the result item as flagged and
                // any other value leaves it unflagged.
                int intFlag = phraseCursor.getInt(3);
                if (intFlag == 1)
                    flag = true;
                u2.ResultItem resultItem = null;
                if (answer.equals(result)) {

                    feedbackView.setBackgroundColor(Color.GREEN);
                    correctCount++;
                    // The result keeps the normalized expected answer but the raw input exactly as
                    // typed.
                    resultItem = new u2.ResultItem(flag, true, answer, answerInput.getText().toString());

                } else {
                    feedbackView.setBackgroundColor(Color.RED);
                    wrongCount++;
                    resultItem = new u2.ResultItem(flag, false, answer, answerInput.getText().toString());
                }
                resultItem.setQuestion(currentPhrase);
                answers.add(resultItem);

                // Shows correct count, answered count and percentage, computed before position
                // moves on: with 3 correct after the fourth answer, position+1 is 4 and the text
                // is "3/4/75.00%".
                feedbackView.setText(String.valueOf(correctCount) + "/" + String.valueOf(position+1) + "/" + String.format("%.2f", (float)correctCount * 100 / (position+1)) + "%");
                position += 1;
                // After the last row the cursor is not advanced and the question text stays; from
                // here every submit, hint or play shows the score dialog.
                if (position == phraseCursor.getCount()) {
                    quizFinished = true;
                    // Count finished rounds, wrapping back to 0 at 9
                    int numberAds = PreferenceHelper.getInt(getApplicationContext(), "pref_number_clickIT", 0);
                    numberAds++;
                    if (numberAds >= 9)
                        numberAds = 0;
                    PreferenceHelper.putInt(getApplicationContext(), "pref_number_clickIT", numberAds);
                } else {
                    // position now names the next row, so moving the cursor here keeps the later
                    // getString(1) reads and the play button's column 4 blob on the question being
                    // shown.
                    phraseCursor.moveToPosition(position);
                    questionView.setText(phraseCursor.getString(2));
                    currentPhrase = phraseCursor.getString(2);
                }
                answerInput.setText("");
                answerInput.setHint("");

            } else {
                showResultDialog(currentActivity, correctCount, wrongCount);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Fullscreen dialog listing every recorded answer through ResultAdapter. It reuses the header
     * ids, with btn_exit as a back button, btn_reset hidden and a fixed title; both back and OK
     * just dismiss it.
     */
    void showResultList() {

        final Dialog resultDialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_results, null,false);

        resultDialog.setCanceledOnTouchOutside(false);

        resultDialog.setContentView(layout);

        ImageButton btnBack = (ImageButton) layout.findViewById(R.id.btn_exit);
        ImageButton next = (ImageButton) layout.findViewById(R.id.btn_reset);
        TextView title = (TextView) layout.findViewById(R.id.tv_category);
        title.setText("Result");
        next.setVisibility(View.GONE);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        ListView resultsListView = (ListView) layout.findViewById(R.id.listview_result);
        ResultAdapter resultAdapter = new ResultAdapter(this,R.layout.list_result_item,answers);

        resultsListView.setAdapter(resultAdapter);


        Button buttonOK = (Button) resultDialog.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    resultDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        resultDialog.show();

    }
    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here, before any resources load, lets LocaleHelper decide the locale that the
        // layouts and strings of this activity use.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubmit:
                checkAnswer();
                break;
            // The hint repositions the cursor to the current row and shows the expected answer
            // from column 1 in a toast, without counting it as an attempt.
            case R.id.buttonHint:
                try {
                    if (!quizFinished) {
                        phraseCursor.moveToPosition(position);
                        Toast.makeText(this, phraseCursor.getString(1), Toast.LENGTH_SHORT).show();
                    } else {
                        showResultDialog(currentActivity, correctCount, wrongCount);
                    }

                } catch (Exception e) {

                }

                break;
            case R.id.buttonPlay:
                try {
                    if (!quizFinished) {
                        // The row's column 4 blob goes through MyJNIService after initialize, and
                        // the resulting bytes are handed to the shared AudioPlayer; any failure
                        // here is swallowed.
                        MyJNIService.initialize();
                        byte[] inData = MyJNIService.PlayBuffer(phraseCursor.getBlob(4));
                        util.AudioPlayer.getInstance().play(inData, activityContext, null);
                    } else {
                        showResultDialog(currentActivity, correctCount, wrongCount);
                    }

                } catch (Exception e) {

                }

                break;
            // Toggles the bookmark state and icon, then writes 1 for flagged or 0 for unflagged
            // through DatabaseManager under "practice" for this groupId; the open cursor is not
            // requeried.
            case R.id.btn_flag_phrase:
                int intFlag = 1;
                if (flagged) {
                    flagged = false;
                    flagButton.setImageResource(R.drawable.my_bookmark_blank);
                    intFlag = 0;
                } else {
                    flagged = true;
                    flagButton.setImageResource(R.drawable.heart_empty);
                }
                DatabaseManager.getInstance().updateFlag("practice", intFlag, groupId);
                break;
            // Starts a round: shows the question controls and the row the cursor points at, which
            // is row 0 after resetQuiz. With no rows, for example no flagged phrases, only a toast
            // appears, but the reset button has already been made visible.
            case R.id.buttonReStart:
                try {
                    resetButton.setVisibility(View.VISIBLE);
                    if (phraseCursor.getCount() > 0) {
                        questionView.setVisibility(View.VISIBLE);
                        feedbackView.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        hintButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        answerInput.setVisibility(View.VISIBLE);
                        infoView.setVisibility(View.VISIBLE);
                        restartButton.setVisibility(View.GONE);
                        questionView.setText(phraseCursor.getString(2));
                        currentPhrase = phraseCursor.getString(2);
                        quizFinished = false;
                    } else {
                        Toast.makeText(currentActivity, "Please bookmark the pharse, there is no phase items in bookmark!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }

                break;

            case R.id.btn_exit:
                // With tipShown set, the first exit only hides the keyboard and clears the flag;
                // the next exit closes the activity.
                if (tipShown) {
                    AppUtils.hideKeyboard(activityContext);
                    tipShown = false;
                } else finish();
                break;
            case R.id.btn_reset:
                resetQuiz();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme "2" selects the alternate style and layout; setTheme has to run before
        // setContentView for the style to affect the inflated views.
        themePreference = sharedPref.getString("theme_preference_updated", "1");
        if(themePreference.equals("2")){

           setTheme(R.style.AppTheme2);
           setContentView(R.layout.activity_input_game2);
        }
        else
        {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_input_game);
        }
        flagButton = findViewById(R.id.btn_flag_phrase);
        flagButton.setVisibility(View.VISIBLE);
        flagButton.setOnClickListener(this);
        activityContext = this;

        refreshAds();
        ImageButton doubleButton = (ImageButton)findViewById(R.id.btn_double_card_back);
        ImageButton trippleButton = (ImageButton)findViewById(R.id.btn_tripple_card_back);
        ImageButton previewButton = (ImageButton)findViewById(R.id.btn_preview_card);

        titleView = (TextView)findViewById(R.id.tv_category);
        exitButton = (ImageButton)findViewById(R.id.btn_exit);
        resetButton = (ImageButton)findViewById(R.id.btn_reset);

        // These card buttons are part of the shared header, and this quiz never shows them.
        doubleButton.setVisibility(View.GONE);
        trippleButton.setVisibility(View.GONE);
        previewButton.setVisibility(View.GONE);

        exitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        language = sharedPref.getString("language_preference", "en");
        currentActivity = this;
        questionView = (TextView)  findViewById(R.id.textViewQuestion);
        feedbackView = (TextView)  findViewById(R.id.textViewFeedback);
        infoView  = (TextView)  findViewById(R.id.textViewInfo);
        submitButton   = (Button) findViewById(R.id.buttonSubmit);
        hintButton    = (Button) findViewById(R.id.buttonHint);
        playButton = (Button) findViewById(R.id.buttonPlay);
        restartButton = (Button) findViewById(R.id.buttonReStart);
        answerInput = (EditText) findViewById(R.id.answerPhraseInput);

        Bundle extras = getIntent().getExtras();
        // groupId picks the row range below; the "flag" extra only sets the initial bookmark icon
        // and state.
        groupId = extras.getInt("group");
        int flag = extras.getInt("flag");
        if (flag == 0) {
            flagged = false;
            flagButton.setImageResource(R.drawable.my_bookmark_blank);
        } else {
            flagged = true;
            flagButton.setImageResource(R.drawable.heart_empty);
        }

        // Touching the question hides the keyboard; returning false lets the view still handle the
        // touch normally.
        questionView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(activityContext);
                return false;
            }
        });
        try {
            database = DatabaseManager.getInstance().getDatabase(activityContext);
            // Each group covers ten consecutive ids: group 3 gives offset 20, so ids 21 to 30. A
            // group of 0 or less selects flagged rows instead.
            int offset = (this.groupId - 1) * 10;
            int itemMin = offset + 1;
            int itemMax = offset + 10;
            String query = "";
            if (this.groupId > 0)
                query = "SELECT _id, it, " + this.language + ", flag ," + "data FROM " + "Italianphrases" + " where  (_id >= " + itemMin + ") AND  (_id <= " + itemMax + ") ORDER by _id ASC";
            else{
                // The bookmark list has no single group to flag, so its flag button is hidden.
                flagButton.setVisibility(View.GONE);
                query = "SELECT _id, it, " + this.language + ", flag ," + "data FROM " + "Italianphrases" + " where flag = " + 1 + " ORDER by _id ASC ";
            }

            phraseCursor = database.rawQuery(query, null);

            answerInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter on a hardware key or the IME Done action submits the answer; returning
                    // true consumes the event so no newline or default action follows.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE)) {
                        checkAnswer();
                        return true;
                    }
                    return false;
                }
            });
            getResources().getStringArray(R.array.quiz_type);
                if (this.groupId > 0) {
                    titleView.setText(getString(R.string.practice_input_text) + " " + itemMin + " -> " + itemMax);
                } else {
                    titleView.setText(getString(R.string.bookmark_title));
                }

                submitButton.setOnClickListener(this);
                restartButton.setOnClickListener(this);
                hintButton.setOnClickListener(this);
                playButton.setOnClickListener(this);
                // Runs only if the query succeeded; any exception in this block is printed and
                // skipped, which can leave the cursor null and the buttons without listeners.
                resetQuiz();
                refreshAds();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_play, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try {
            // The cursor is closed once the activity is destroyed and then set to null, so a later
            // close attempt is skipped.
            if (phraseCursor != null && !phraseCursor.isClosed()) {
                phraseCursor.close();
                phraseCursor = null;
            }
        } catch (Exception e) {

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The menu reset does the same as the header reset button, returning the quiz to its
            // pre-start state.
            case R.id.action_reset_quiz:
                resetQuiz();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
