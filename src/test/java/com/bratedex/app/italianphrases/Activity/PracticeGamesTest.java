/*
 * Robolectric tests of the two practice games, the typed-answer Actitivy_Input_Game and the
 * multiple-choice PracticeWithReview, each started on one group with flag 0, plus a randomized
 * check of PracticeWithReview.pickDistinctIndexes. setUp installs the test database and registers
 * media info for phrase.wav in the cache directory. Questions and answers are read from the
 * Italianphrases table by id, and practiceFlag reads the practice table by row, so the expected
 * strings come from the data rather than from literals. The asserts show each game's page running
 * through consecutive phrase ids (1 to 10 for group 1, 11 onward for group 2), and the group's
 * practice row being the one its flag button sets.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import testutil.TestDatabase;
import u2.ResultItem;
import util.DatabaseManager;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class PracticeGamesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDatabase.install(context);
        // ShadowMediaPlayer only prepares data sources it has media info for. MediaInfo(100, 0)
        // gives this path a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(context.getCacheDir(), "phrase.wav").getPath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    private <T extends Activity> T start(Class<T> game, int group) {
        // Both games read the group and flag extras, and every test here passes flag 0.
        Intent intent = new Intent(context, game).putExtra("group", group).putExtra("flag", 0);
        return Robolectric.buildActivity(game, intent).setup().get();
    }

    private String query(String sql, Object arg) {
        // The argument is bound as a string. The helper expects at least one row, since it reads
        // column 0 after moveToFirst without checking its result.
        Cursor c = DatabaseManager.getInstance().getDatabase(context).rawQuery(sql, new String[]{String.valueOf(arg)});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private String phrase(String column, int id) {
        // The column name is spliced into the SQL, and callers pass only fixed column names.
        return query("SELECT " + column + " FROM Italianphrases WHERE _id = ?", id);
    }

    private String practiceFlag(int row) {
        return query("SELECT flag FROM practice WHERE _id = ?", row);
    }

    @Test
    public void typedAnswerGamePlaysAPage() {
        Actitivy_Input_Game game = start(Actitivy_Input_Game.class, 1);
        TextView question = game.findViewById(R.id.textViewQuestion);
        TextView feedback = game.findViewById(R.id.textViewFeedback);
        EditText input = game.findViewById(R.id.answerPhraseInput);
        // The answer field stays hidden until restart starts the page.
        assertEquals(View.GONE, input.getVisibility());
        Button restart = game.findViewById(R.id.buttonReStart);
        assertEquals(Color.WHITE, restart.getCurrentTextColor()); // on AppTheme's dark fill
        restart.performClick();
        // The first question is the English text of phrase 1, the first id in group 1.
        assertEquals(phrase("en", 1), question.getText().toString());

        // Blank input is refused with a toast and is not scored, so the feedback stays empty.
        input.setText("   ");
        game.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please input your answer!", ShadowToast.getTextOfLatestToast());
        assertEquals("", feedback.getText().toString());

        // Case, runs of spaces and one trailing period do not matter; Done submits.
        input.setText("  " + phrase("it", 1).replaceAll("\\.$", "").toUpperCase().replace(" ", "  \t") + ". ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Feedback reads correct/answered/percent with two decimals, so one right answer out of
        // one gives "1/1/100.00%".
        assertEquals(String.format("1/1/%.2f%%", 100f), feedback.getText().toString());
        assertEquals(Color.GREEN, ((ColorDrawable) feedback.getBackground()).getColor());
        assertEquals(phrase("en", 2), question.getText().toString());

        // Only one trailing period is dropped, so this counts wrong. Enter submits.
        input.setText(phrase("it", 2) + "..");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // One right out of two gives 50.00% and a red background.
        assertEquals(String.format("1/2/%.2f%%", 50f), feedback.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) feedback.getBackground()).getColor());
        // Ids 3 to 10 are answered exactly, which gives 9 right out of 10: 90.00%.
        for (int id = 3; id <= 10; id++) {
            input.setText(phrase("it", id));
            game.findViewById(R.id.buttonSubmit).performClick();
        }
        assertEquals(String.format("9/10/%.2f%%", 90f), feedback.getText().toString());

        // The hint button opens the score dialog. Its all-answers button lists all ten results in
        // order, and each result keeps the answer exactly as typed, including the two periods.
        game.findViewById(R.id.buttonHint).performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("9", ((TextView) score.findViewById(R.id.correct)).getText().toString());
        assertEquals("1", ((TextView) score.findViewById(R.id.wrong)).getText().toString());
        score.findViewById(R.id.all_answser).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_result);
        assertEquals(10, list.getAdapter().getCount());
        ResultItem second = (ResultItem) list.getAdapter().getItem(1);
        assertEquals(phrase("en", 2), second.getQuestion());
        assertEquals(phrase("it", 2) + "..", second.getUserAnswer());
        assertFalse(second.isCorrect());
        // Play after the last answer shows the score again and leaves the page's flag alone.
        game.findViewById(R.id.buttonPlay).performClick();
        assertEquals("9", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.correct)).getText().toString());
        assertEquals("0", practiceFlag(1));
        // getView with a null convertView inflates a new row, so the text colour comes from the
        // row layout itself.
        TextView prompt = list.getAdapter().getView(1, null, list).findViewById(R.id.tvResultQuestion);
        assertEquals(game.getColor(R.color.dark_text), prompt.getCurrentTextColor()); // on the light dialog

        // The reset menu item brings the restart button back. The flag button then sets practice
        // row 1 for group 1 and leaves row 0 at "0".
        shadowOf(game).clickMenuItem(R.id.action_reset_quiz);
        assertEquals(View.VISIBLE, game.findViewById(R.id.buttonReStart).getVisibility());
        game.findViewById(R.id.btn_flag_phrase).performClick();
        assertEquals("1", practiceFlag(1));
        assertEquals("0", practiceFlag(0));
    }

    @Test
    public void multipleChoiceGamePlaysAPage() {
        // On group 2, question 1 is phrase 11: its Italian text is shown with a "1. " prefix, and
        // its English text is one of the four choices.
        PracticeWithReview game = start(PracticeWithReview.class, 2);
        TextView title = game.findViewById(R.id.title_txt);
        TextView question = game.findViewById(R.id.question_txt);
        RadioGroup choices = game.findViewById(R.id.choices_rgroup);
        String right = phrase("en", 11);
        assertEquals("Question (1/10)", title.getText().toString());
        assertEquals("1. " + phrase("it", 11), question.getText().toString());
        Set<String> others = new HashSet<>();
        for (int i = 0; i < 4; i++) others.add(((RadioButton) choices.getChildAt(i)).getText().toString());
        // After removing the right answer, a set of size 3 shows that all four choices are
        // different texts.
        assertTrue(others.remove(right));
        assertEquals(3, others.size());
        assertEquals(View.VISIBLE, game.findViewById(R.id.start_layout).getVisibility());

        RadioButton rightButton = choice(choices, right), wrongButton = choice(choices, others.iterator().next());
        // The picked choice is coloured at once: green when it is right, red when it is wrong.
        rightButton.performClick();
        assertEquals(Color.GREEN, rightButton.getCurrentTextColor());
        wrongButton.performClick();
        assertEquals(Color.RED, wrongButton.getCurrentTextColor());

        // next_btn moves to question 2 and shows the middle layout.
        game.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.middle_layout).getVisibility());
        // Question 2 starts with nothing picked, so a check colours nothing.
        assertEquals(-1, choices.getCheckedRadioButtonId());
        game.findViewById(R.id.checkbtn_two).performClick();
        for (int i = 0; i < 4; i++) {
            int colour = ((RadioButton) choices.getChildAt(i)).getCurrentTextColor();
            assertTrue(colour != Color.RED && colour != Color.GREEN);
        }
        // Eight forward taps from question 2 reach question 10 and show the end layout. One tap on
        // each back button then returns to question 8.
        for (int i = 0; i < 8; i++) game.findViewById(R.id.next_arrow_btn).performClick();
        assertEquals("Question (10/10)", title.getText().toString());
        assertEquals(View.VISIBLE, game.findViewById(R.id.end_layout).getVisibility());
        game.findViewById(R.id.previous_arrow_btn).performClick();
        game.findViewById(R.id.previous_btn).performClick();
        assertEquals("Question (8/10)", title.getText().toString());

        // Flagging from group 2 sets practice row 2 and leaves row 0 unchanged.
        game.findViewById(R.id.flag_btn).performClick();
        assertEquals("1", practiceFlag(2));
        assertEquals("0", practiceFlag(0));
        // After the switch, the question shown is question 1's English text, even though question
        // 8 was open, and the Italian text of phrase 11 is now among the choices.
        game.findViewById(R.id.language_btn).performClick();
        assertEquals("Questions in English", ShadowToast.getTextOfLatestToast());
        assertEquals("1. " + right, question.getText().toString());
        assertTrue(choice(choices, phrase("it", 11)) != null);
    }

    private RadioButton choice(RadioGroup group, String text) {
        // Returns the first radio button whose text matches exactly, or null when none does.
        for (int i = 0; i < group.getChildCount(); i++)
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(text)) return (RadioButton) group.getChildAt(i);
        return null;
    }

    @Test
    public void fourBookmarksAreTooFewForMultipleChoice() {
        // The manager opens the database here, before the bookmark calls use it.
        DatabaseManager.getInstance().getDatabase(context);
        DatabaseManager.getInstance().deleteAllBookmarks();
        // After all bookmarks are cleared, exactly phrases 1 to 4 are flagged. With that group 0,
        // the game opens a dialog, and its positive button finishes the game.
        for (int id = 1; id <= 4; id++) DatabaseManager.getInstance().setFlag(id, true);
        PracticeWithReview game = start(PracticeWithReview.class, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void pickDistinctIndexesGivesThreeOthersFromOneToSize() {
        // Each cur is tried 50 times, so picks that vary between calls are checked many times.
        // Example: cur 2 with size 4 can only yield {1, 3, 4} in some order, while cur 0 may yield
        // any three of 1 to 4.
        for (int run = 0; run < 50; run++) {
            for (int cur = 0; cur < 5; cur++) {
                int[] picked = PracticeWithReview.pickDistinctIndexes(cur, 4, 0);
                Set<Integer> seen = new HashSet<>();
                for (int k = 0; k < 3; k++) {
                    assertTrue(picked[k] >= 1 && picked[k] <= 4 && picked[k] != cur);
                    seen.add(picked[k]);
                }
                assertEquals(3, seen.size());
            }
        }
    }
}
