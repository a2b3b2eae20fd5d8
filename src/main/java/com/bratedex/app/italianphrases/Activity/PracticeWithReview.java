/*
 * Runs a multiple-choice phrase practice screen. onCreate picks the theme and layout, wires the
 * buttons to onClick, reads the group number and flag state from the launching intent, then calls
 * loadQuestions. loadQuestions reads ten rows for a group, or every flagged row when the group is
 * 0 or less, and builds one QuizItem per row holding its correct answer. It then adds answers
 * borrowed from three other rows as wrong choices, shuffles them and shows the first question.
 * showQuestion rebuilds the radio buttons and can play the row's audio, checkAnswer colors the
 * picked choice, and onClick changes currentIndex or preferences before redrawing or reloading.
 */
package com.bratedex.app.italianphrases.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.R;
import com.bratedex.app.italianphrases.Utils.MyJNIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import base.BaseActivity;

import model.QuizItem;

import util.AudioPlayer;
import util.DatabaseManager;
import helpers.LanguageFlagHelper;
import util.LocaleHelper;
import util.PreferenceHelper;

public class PracticeWithReview extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    Activity activity;

    Context context;
    TextView titleView;
    TextView rangeLabel;
    TextView questionView;
    RadioGroup choicesGroup;

    ImageButton languageButton;
    ImageButton backButton;
    ImageButton restartButton;
    ImageButton flagButton;
    ImageButton audioButton;

    Button checkButtonOne;
    Button nextButton;
    Button previousButton;
    Button checkButtonTwo;
    Button nextArrowButton;
    Button previousArrowButton;
    Button checkButtonThree;

    String themeSetting;
    LinearLayout startLayout;
    LinearLayout middleLayout;
    LinearLayout endLayout;

    /**
     * Taken from the intent extra "group"; 0 or less switches loadQuestions to reviewing flagged
     * rows. Group n covers _id values (n-1)*10+1 to (n-1)*10+10, e.g. group 3 covers 21..30.
     */
    int groupNumber;
    ArrayList<QuizItem> questions = null;

    /**
     * Position in questions of the item on screen; showQuestion and checkAnswer both read it, so
     * it must be updated before showQuestion is called.
     */
    int currentIndex = 0;
    /**
     * Language preference code, used as the translation column name in the SQL query and cursor
     * lookups and to pick the flag icon; defaults to en.
     */
    String language = "";
    /**
     * Whether the current group is flagged; seeded from the intent extra "flag" and toggled by the
     * flag button.
     */
    boolean flagged = false;
    /**
     * Read from PREF_AUDIO_ENABLE_IN_PRACTICE; showQuestion plays audio only when set, so a toggle
     * takes effect from the next question shown.
     */
    boolean audioEnabled;
    int sessionId;

    /**
     * Picks three distinct indexes for wrong choices, none equal to curIndex. Each draw is
     * nextInt(size - min) plus one, so picks lie in 1..size-min, and a value already used is
     * redrawn. Example: with 10 questions the caller passes size 9 and min 0, so picks come from
     * 1..9. The loop only ends if that range holds at least three values other than curIndex. The
     * fourth slot of the returned array stays 0.
     */
    public static int[] pickDistinctIndexes(int curIndex, int size, int min) {
            int[] result = new int[4];
            ArrayList<Object> usedIndexes = new ArrayList();
            usedIndexes.add(curIndex);
            Random rand = new Random();
            int loop = size - min;
            int randomNum;
            // one distinct index per wrong choice
            for (int d=0; d < 3; d++){
                randomNum = rand.nextInt(loop);
                // The pre-increment shifts each draw up by one before the duplicate test, so the
                // stored value is the shifted one.
                while (usedIndexes.contains(++randomNum)){
                    randomNum = rand.nextInt(loop);
                }
                result[d] = randomNum;
                usedIndexes.add(randomNum);
            }
            return result;
        }

        /**
         * Resets the list, index and views, then rebuilds every question from the database.
         * Restart and the language toggle call it again, so it must cope with a filled list. Query
         * and cursor failures are only printed, and the questions added up to that point are kept.
         */
        void loadQuestions(){
            try {
                if(questions != null){
                    questions.clear();
                }
                currentIndex = 0;
                startLayout.setVisibility(View.GONE);
                middleLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
                titleView.setText("");
                choicesGroup.removeAllViews();
                questionView.setText("");
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context);
                Cursor cursor;
                String query;
                int startRange = (groupNumber-1)*10+1;
                int endRange = (groupNumber-1)*10+10;
                // For a group the label shows its id span, e.g. group 2 shows 11 -> 20; otherwise
                // it names the flagged review.
                if(groupNumber > 0){
                    rangeLabel.setText(getString(R.string.group)+" "+startRange+" -> "+endRange);
                }else {
                    rangeLabel.setText(getString(R.string.review_flagged));
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                language = prefs.getString("language_preference","en");
                // When true, the Italian text is the question and the chosen language is the
                // answer; false swaps both, and the language button shows the matching flag.
                boolean display_in_reviewIt = PreferenceHelper.getBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWIT",true);
                if(!display_in_reviewIt) {
                    LanguageFlagHelper.setFlag(languageButton,language);
                }else {
                    languageButton.setImageResource(R.drawable.ic_italy);
                }

                // Both queries select the same columns ordered by _id, so items follow phrase
                // order; flagged review also hides the flag button.
                if(groupNumber>0) {
                    query = "SELECT _id, it, " + language + ", flag , isremember,data FROM "
                            + "Italianphrases"
                            + " where  (_id >= " + startRange + ") AND  (_id <= " + endRange + ") ORDER by _id ASC";
                }else {
                    flagButton.setVisibility(View.GONE);
                    query = "SELECT _id, it, " + language + ", flag ,isremember, data FROM "
                            + "Italianphrases"
                            + " where flag = " + 1 + " ORDER by _id ASC ";
                }

                cursor = db.rawQuery(query, null);
                QuizItem item;
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Only the correct answer is added here. Wrong choices are appended after all
                    // rows are read, because they borrow answers from other rows.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        item = new QuizItem();
                        if (display_in_reviewIt) {
                            item.setQuestion(cursor.getString(cursor.getColumnIndex("it")));
                            item.setAnswer(cursor.getString(cursor.getColumnIndex(language)));
                            item.getChoices().add(item.getAnswer());
                        } else {
                            item.setQuestion(cursor.getString(cursor.getColumnIndex(language)));
                            item.setAnswer(cursor.getString(cursor.getColumnIndex("it")));
                            item.getChoices().add(item.getAnswer());
                        }
                        // The audio blob is kept on the item so showQuestion can play it later.
                        item.setAudioData(cursor.getBlob(cursor.getColumnIndex("data")));
                        questions.add(item);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            int s = questions.size();
            // Five rows is the fewest accepted; with fewer a dialog is shown and the activity
            // finishes on OK. With exactly five, picks for each question come from indexes 1..4,
            // leaving out the current one.
            if(s >= 5) {
                for (int i = 0; i < questions.size(); i++) {
                    //adds the answers of three other questions as wrong choices
                    int[] qIndex = pickDistinctIndexes(i, s - 1, 0);
                    questions.get(i).getChoices().add(questions.get(qIndex[0]).getAnswer());
                    questions.get(i).getChoices().add(questions.get(qIndex[1]).getAnswer());
                    questions.get(i).getChoices().add(questions.get(qIndex[2]).getAnswer());
                    //Shuffles the choices
                    Collections.shuffle(questions.get(i).getChoices());
                }
                currentIndex = 0;
                // The first question is shown only after every item has its four shuffled choices.
                showQuestion(questions.get(currentIndex), currentIndex);
            }else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(getString(R.string.exitWhenNotEnoughQ)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.create().show();
            }
        }

        /**
         * Compares the checked button's text with the current answer and colors that button green
         * on a match, red otherwise. It returns when nothing is checked, which happens when
         * showQuestion calls clearCheck and onCheckedChanged receives -1. getChildAt(checkedId)
         * finds the same button because showQuestion gives each button its position as its id.
         */
        void checkAnswer(){
            String answer = questions.get(currentIndex).getAnswer();
            int checkedId = choicesGroup.getCheckedRadioButtonId();
            // nothing selected yet
            if(checkedId == -1)
                return;
            String UserAnswer = ((RadioButton) findViewById(checkedId)).getText().toString();
            if(!answer.equals(UserAnswer))
                ((RadioButton) choicesGroup.getChildAt(checkedId)).setTextColor(Color.RED);
            else
                ((RadioButton) choicesGroup.getChildAt(checkedId)).setTextColor(Color.GREEN);
        }

        /**
         * Shows the start layout for the first question, the end layout for the last and the
         * middle layout for the rest. It then adds one radio button per choice with ids 0..n-1 and
         * plays the audio when enabled. The title reads currentIndex, so callers pass index equal
         * to it; e.g. index 2 of 10 shows (3/10).
         */
        void showQuestion(QuizItem question, int index) {
            titleView.setText(context.getString(R.string.txt_question)+" ("+(currentIndex+1)+"/"+questions.size()+")");
            if(index == 0) {
                startLayout.setVisibility(View.VISIBLE);
                middleLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
            }else if(index == questions.size() - 1){
                startLayout.setVisibility(View.GONE);
                middleLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.VISIBLE);
            }else{
                startLayout.setVisibility(View.GONE);
                middleLayout.setVisibility(View.VISIBLE);
                endLayout.setVisibility(View.GONE);
            }
            // The previous pick is cleared and the old buttons removed first. Otherwise choices
            // from the previous question would pile up, and the reused ids 0..3 would clash.
            choicesGroup.clearCheck();
            choicesGroup.removeAllViews();
            questionView.setText((index+1)+". "+question.getQuestion());
            choicesGroup.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < question.getChoices().size(); i++) {
                RadioButton rb = new RadioButton(this);
                rb.setId(i);
                // Theme setting 2 is the dark theme, so a gray text color is used; any other value
                // uses the dark text color.
                if(themeSetting.equals("2")) {
                    rb.setTextColor(getResources().getColor(R.color.gray_filter));
                }else{
                    rb.setTextColor(getResources().getColor(R.color.dark_text));
                }
                rb.setTextSize(16f);
                rb.setText(question.getChoices().get(i));
                choicesGroup.addView(rb, i);
            }
            if(audioEnabled) {
                try {
                    // The stored blob goes through MyJNIService.PlayBuffer and the returned bytes
                    // are passed to AudioPlayer; any failure is printed and the question stays on
                    // screen.
                    MyJNIService.initialize();
                    byte[] data = MyJNIService.PlayBuffer(question.getAudioData());
                    AudioPlayer.getInstance().play(data, (Activity) context,null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void attachBaseContext(Context newBase) {
            // Wraps the base context with LocaleHelper before the activity uses it, so string and
            // resource lookups go through the wrapped context.
            super.attachBaseContext(LocaleHelper.wrap(newBase));
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Checking runs as soon as a choice is picked, the same as pressing any of the three
            // check buttons.
            checkAnswer();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.checkbtn_one:
                case R.id.checkbtn_two:
                case R.id.checkbtn_three:
                    checkAnswer();
                    break;
                case R.id.next_btn:
                    // Next moves forward only while not on the last question; on the last it does
                    // nothing.
                    if(currentIndex < questions.size() - 1)
                        ++currentIndex;
                    else
                        return;
                    showQuestion(questions.get(currentIndex), currentIndex);
                    break;
                case R.id.previous_btn:
                    // This previous button steps back only while currentIndex is below the last
                    // index; on the last question it does nothing.
                    if(currentIndex < questions.size() - 1)
                        --currentIndex;
                    else
                        return;
                    showQuestion(questions.get(currentIndex), currentIndex);
                    break;
                case R.id.previous_arrow_btn:
                    // The arrow variant steps back whenever currentIndex is at most the last
                    // index.
                    if(currentIndex <= questions.size() - 1)
                        --currentIndex;
                    else
                        return;
                    showQuestion(questions.get(currentIndex), currentIndex);
                    break;
                case R.id.next_arrow_btn:
                    if(currentIndex < questions.size() - 1)
                        ++currentIndex;
                    else
                        return;
                    showQuestion(questions.get(currentIndex), currentIndex);
                    break;
                case R.id.back_btn:
                    onBackPressed();
                    break;
                case R.id.restart_btn:
                    // Restart reloads from the database, so wrong choices are drawn again,
                    // reshuffled, and the first question is shown.
                    loadQuestions();
                    break;
                case R.id.language_btn:
                    // Flips which side is Italian, updates the icon, shows a toast and reloads so
                    // the question and answer columns swap; any failure here is dropped without a
                    // message.
                    boolean display_in_reviewIt = PreferenceHelper.getBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWIT",true);
                    try {
                        String texttochange = "";
                        if (display_in_reviewIt) {
                            PreferenceHelper.putBoolean(this, "pref_PREF_DISPLAY_IN_REVIEWIT", false);
                            LanguageFlagHelper.setFlag(languageButton,language);

                            String[] langNames = getResources().getStringArray(R.array.languages_list);
                            // Finds the language code's position in languages_list and takes the
                            // display name at the same position in languages; an unknown code
                            // falls back to the last entry. E.g. with three entries and no match,
                            // lIndex ends at 3 and becomes 2.
                            int lIndex = 0;
                            for(; lIndex<langNames.length; ++lIndex){
                                if(langNames[lIndex].equals(language)){
                                    break;
                                }
                            }
                            if(lIndex == langNames.length)
                                lIndex -= 1;
                            String[] display_languages = getResources().getStringArray(R.array.languages);
                            texttochange = getString(R.string.wording)+" " + display_languages[lIndex];
                        } else {
                            PreferenceHelper.putBoolean(this, "pref_PREF_DISPLAY_IN_REVIEWIT", true);
                            languageButton.setImageResource(R.drawable.ic_italy);
                            texttochange = getString(R.string.wording)+" "+ "Italian";
                        }
                        Toast.makeText(this, texttochange, Toast.LENGTH_SHORT).show();
                        loadQuestions();
                    }catch (Exception e){
                    }
                    break;
                case R.id.flag_btn:
                    // mswitch is 1 when the group becomes flagged and 0 when it is cleared; the
                    // new state is stored through DatabaseManager.updateFlag for this group.
                    int mswitch = 0;
                    if(flagged){
                        flagged = false;
                        flagButton.setImageResource(R.drawable.ic_flag_empty);
                    }else{
                        flagged = true;
                        flagButton.setImageResource(R.drawable.ic_flag_red);
                        mswitch = 1;//To set to flag
                    }
                    DatabaseManager.getInstance().updateFlag("practice", mswitch, groupNumber);
                    break;
                case R.id.audio_btn:
                    // The new audio state is saved to the preference so later screens start with
                    // the same setting.
                    if(audioEnabled){
                        audioEnabled = false;
                        audioButton.setImageResource(R.drawable.ic_volume_mute);
                        PreferenceHelper.putBoolean(context,"PREF_AUDIO_ENABLE_IN_PRACTICE",false);
                    }else{
                        audioEnabled = true;
                        audioButton.setImageResource(R.drawable.ic_volume_on);
                        PreferenceHelper.putBoolean(context,"PREF_AUDIO_ENABLE_IN_PRACTICE",true);
                    }
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Theme preference 2 selects the dark theme and layout; setTheme runs before
            // setContentView so the style applies to the inflated views.
            themeSetting = prefs.getString("theme_preference_updated", "1");
            if(themeSetting.equals("2")) {
                setTheme(R.style.AppTheme2);
                setContentView(R.layout.activity_practice_dark);
            }else{
                setTheme(R.style.AppTheme1);
                setContentView(R.layout.activity_practice_light);
            }
            activity = this;
            context = this;
            refreshAds();
            backButton = findViewById(R.id.back_btn);
            restartButton = findViewById(R.id.restart_btn);
            rangeLabel = findViewById(R.id.range_txt);
            languageButton = findViewById(R.id.language_btn);
            flagButton = findViewById(R.id.flag_btn);
            flagButton.setVisibility(View.VISIBLE);
            languageButton.setVisibility(View.VISIBLE);
            flagButton.setOnClickListener(this);
            languageButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            restartButton.setOnClickListener(this);
            audioButton = findViewById(R.id.audio_btn);
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setOnClickListener(this);
            // Audio defaults to on when the preference has never been saved.
            audioEnabled = PreferenceHelper.getBoolean(context,"PREF_AUDIO_ENABLE_IN_PRACTICE",true);
            if(audioEnabled)
                audioButton.setImageResource(R.drawable.ic_volume_on);
            else
                audioButton.setImageResource(R.drawable.ic_volume_mute);
            language = prefs.getString("language_preference","en");
            boolean display_in_reviewIt = PreferenceHelper.getBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWIT",true);
            if(!display_in_reviewIt) {
                LanguageFlagHelper.setFlag(languageButton,language);
            }else {
                languageButton.setImageResource(R.drawable.ic_italy);
            }
            refreshAds();
            startLayout = findViewById(R.id.start_layout);
            middleLayout = findViewById(R.id.middle_layout);
            endLayout = findViewById(R.id.end_layout);
            startLayout.setVisibility(View.GONE);
            middleLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
            checkButtonOne = findViewById(R.id.checkbtn_one);
            nextButton = findViewById(R.id.next_btn);
            previousButton = findViewById(R.id.previous_btn);
            checkButtonTwo = findViewById(R.id.checkbtn_two);
            nextArrowButton = findViewById(R.id.next_arrow_btn);
            previousArrowButton = findViewById(R.id.previous_arrow_btn);
            checkButtonThree = findViewById(R.id.checkbtn_three);
            checkButtonOne.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            checkButtonTwo.setOnClickListener(this);
            nextArrowButton.setOnClickListener(this);
            previousArrowButton.setOnClickListener(this);
            checkButtonThree.setOnClickListener(this);
            backButton = findViewById(R.id.back_btn);
            backButton.setOnClickListener(this);
            titleView = findViewById(R.id.title_txt);
            questionView = findViewById(R.id.question_txt);
            choicesGroup = findViewById(R.id.choices_rgroup);
            choicesGroup.setOnCheckedChangeListener(this);
            try {
                Bundle extras = getIntent().getExtras();
                // Missing extras throw here and are only printed, leaving groupNumber at 0, which
                // loadQuestions treats as flagged review.
                groupNumber = extras.getInt("group");
                int iflag = extras.getInt("flag");
                if(iflag == 0) {
                    flagged = false;
                    flagButton.setImageResource(R.drawable.ic_flag_empty);
                }else{
                    flagged = true;
                    flagButton.setImageResource(R.drawable.ic_flag_red);
                }
            }catch (Exception e){
               e.printStackTrace();
            }
            // The list must exist before loadQuestions, which clears it only when non-null and
            // then adds items to it.
            questions = new ArrayList<>();
            loadQuestions();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
        }
}
