/*
 * Robolectric tests for GrammarListFragment, hosted in a minimal activity that has a toolbar. A
 * test database is installed before each test and closed after it. The first test checks the
 * numbered topic rows, their font and icon, and the intent a row click sends. The others type into
 * the menu's search box, wait for the suggestion cursor, and check which phrase ids match by
 * prefix, which character ranges are highlighted, and the intent that opens the phrase viewer. One
 * of them covers Vietnamese matching without accents.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bratedex.app.italianphrases.Activity.ShowPhraseActivityViewpager;
import com.bratedex.app.italianphrases.Activity.StudyPhraseActivity;
import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.phrase.ui.SearchCursorAdapter;
import testutil.TestDatabase;
import util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class GrammarListFragmentTest {
    /** Hosts the fragment with a toolbar for its options menu, as the main screen does. */
    public static class Host extends AppCompatActivity {
        /**
         * Created when the field is initialised, so tests can reach its suggestionsAdapter and
         * searchView through host.fragment.
         */
        GrammarListFragment fragment = GrammarListFragment.newInstance();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // An AppCompat theme must be in place before super.onCreate, or AppCompatActivity
            // rejects the activity.
            setTheme(R.style.AppWhiteTheme);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            Toolbar toolbar = new Toolbar(this);
            root.addView(toolbar);
            // A fragment transaction needs a container id, and the root created in code has none
            // until one is generated.
            root.setId(View.generateViewId());
            setContentView(root);
            // Making the toolbar the action bar is what lets the fragment's options menu, which
            // holds the search view, be created.
            setSupportActionBar(toolbar);
            // commitNow attaches the fragment synchronously, so its views exist once setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDatabase.install(context);
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    private Host host() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Runs work posted to the main looper during the next 100 ms before the assertions read
        // the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return host;
    }

    @Test
    public void topicsAreNumberedWithIconAndFontAndOpenTheirPhrases() {
        Host host = host();
        ListView list = host.findViewById(R.id.grammar_list_view);
        // Test data gives 21 topics; each label's number is its position plus one, so position 9
        // is "10.Restaurant".
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("01.Studied phrases", list.getAdapter().getItem(0));
        assertEquals("10.Restaurant", list.getAdapter().getItem(9));

        View row = list.getChildAt(1);
        TextView label = row.findViewById(R.id.tvIconText);
        assertEquals("02.Greetings", label.getText().toString());
        assertEquals("fonts/RobotoCondensed-Bold.ttf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
        ImageView icon = row.findViewById(R.id.imvDrawerItem);
        assertEquals(R.drawable.ic_file_text, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The click at position 1 sends group 1, the position itself, together with that row's
        // label as group_name.
        list.performItemClick(row, 1, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(StudyPhraseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("group", -1));
        assertEquals("02.Greetings", started.getStringExtra("group_name"));
    }

    /** Types into the menu's search box; returns the suggested ids. */
    private static List<Long> type(Host host, String text) throws InterruptedException {
        SearchCursorAdapter adapter = host.fragment.suggestionsAdapter;
        host.fragment.searchView.setQuery(text, false);
        // Each round sleeps 10 ms to give work off the main thread time to finish, then idles the
        // looper to deliver what it posted. The loop stops once a cursor arrives or after 200
        // rounds, about 2 s, so a missing result fails an assertion instead of hanging.
        for (int i = 0; i < 200 && adapter.getCursor() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getItemId(i));
        return ids;
    }

    /** The highlighted ranges of a suggestion line, as "start-end". */
    private static List<String> highlights(View row, int textId) {
        Spanned text = (Spanned) ((TextView) row.findViewById(textId)).getText();
        List<String> ranges = new ArrayList<>();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            // Transparent spans draw no highlight, so they are left out. Each range is start
            // inclusive and end exclusive, so "0-1" marks only the first character.
            if (span.getBackgroundColor() != Color.TRANSPARENT) {
                ranges.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span));
            }
        }
        return ranges;
    }

    @Test
    public void searchSuggestsPrefixMatchesHighlightedAndOpensTheViewer() throws Exception {
        Host host = host();
        // "it" or the translation starts with "c" ("Giochi a calcio?" only contains it).
        assertEquals(Arrays.asList(2L, 7L, 19L, 30L, 32L, 40L), type(host, "c"));
        // Builds the first suggestion's row with a throwaway parent, so its text and spans can be
        // read.
        View row = host.fragment.suggestionsAdapter.getView(0, null, new FrameLayout(host));
        // Two one-character ranges, at offsets 0 and 6, show that more than one occurrence of "c"
        // is marked in the same Italian line.
        assertEquals(Arrays.asList("0-1", "6-7"), highlights(row, R.id.tvItalian));

        AutoCompleteTextView box = host.fragment.searchView.findViewById(R.id.search_src_text);
        // Position 2 is the third suggestion, id 19 in the list above, and VERB_ID carries that
        // id.
        box.getOnItemClickListener().onItemClick(null, null, 2, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ShowPhraseActivityViewpager.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("REQUEST_FROM", -1));
        assertEquals(19, started.getIntExtra("VERB_ID", -1));
        // The typed query travels as GROUP_LETTER and reappears in the viewer title below.
        assertEquals("c", started.getStringExtra("GROUP_LETTER"));
        // The viewer shows only the picked phrase, so the third suggestion is titled (1/1).
        ShowPhraseActivityViewpager viewer = Robolectric.buildActivity(ShowPhraseActivityViewpager.class, started).setup().get();
        assertEquals("Result: 'c' (1/1)", ((TextView) viewer.findViewById(R.id.tv_list_phrases_title)).getText().toString());
    }

    @Test
    public void vietnameseMatchesWithoutAccentsAndHighlightsTheAccentedText() throws Exception {
        // Written before the host is built, so the fragment reads "vi" as it is created.
        PreferenceHelper.putString(context, "language_preference", "vi");
        Host host = host();
        // Only vi_unaccent starts with "ban"; vi starts with "Bạn".
        assertEquals(Arrays.asList(32L, 34L, 39L, 40L), type(host, "ban"));
        View row = host.fragment.suggestionsAdapter.getView(0, null, new FrameLayout(host));
        assertEquals("Bạn làm nghề gì?", ((TextView) row.findViewById(R.id.tvTranslation)).getText().toString());
        // The match is found in the unaccented column, yet the highlight "0-3" is placed on the
        // displayed accented text and covers the three characters of "Bạn".
        assertEquals(Arrays.asList("0-3"), highlights(row, R.id.tvTranslation));
    }
}
