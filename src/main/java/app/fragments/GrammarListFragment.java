/*
 * Shows a numbered list of grammar topics read from a string array, plus an action-bar search
 * field whose suggestions each open a single phrase. onCreateView reads the language and theme
 * preferences, picks the layouts and builds the labelled rows. It also wires a tap on a row to
 * open the study screen for that row's position. onCreateOptionsMenu inflates the search item and
 * hands the suggestion adapter the language that onCreateView stored, so the view is expected to
 * exist before the menu is built. Touching the list hides the soft keyboard.
 */
package app.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.Activity.ShowPhraseActivityViewpager;
import com.bratedex.app.italianphrases.Activity.StudyPhraseActivity;
import com.bratedex.app.italianphrases.R;

import java.util.ArrayList;

import app.phrase.ui.IconListAdapter;
import app.phrase.ui.SearchCursorAdapter;

import util.AppUtils;

public class GrammarListFragment extends Fragment {

    /**
     * Takes no arguments; the fragment reads all its settings from shared preferences when its
     * view is built.
     */
    public static GrammarListFragment newInstance() {
        GrammarListFragment fragment = new GrammarListFragment();
        return fragment;
    }

    SearchView searchView;
    SearchCursorAdapter suggestionsAdapter;
    SQLiteDatabase database = null;
    String query = "SELECT * FROM  " + "grammar ";
    Cursor cursor = null;
    ListView listView;
    /**
     * Defaults to English until onCreateView replaces it with the saved language_preference value;
     * the suggestion adapter receives whatever value is here when the menu is built.
     */
    String language = "en";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
// Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.phrase, menu);

// Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setVisibility(View.VISIBLE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));

        // The SearchView's inner text field has no public accessor, so its id is looked up by
        // resource name in the app's package at run time.
        int autoCompleteTextViewID = getResources().getIdentifier("search_src_text", "id", getActivity().getPackageName());
        final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);
        // With a threshold of 1, suggestions appear after a single typed character instead of the
        // default two.
        searchTextView.setThreshold(1);

        suggestionsAdapter = new SearchCursorAdapter(getActivity(), null, language);
        searchView.setSuggestionsAdapter(suggestionsAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true marks a highlighted suggestion as handled, so SearchView does not
                // rewrite the query text when a suggestion is only selected by focus and not
                // clicked.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {

                // position indexes the suggestion cursor. The viewer shows only this phrase, so
                // it opens at page 0. The current query text is passed along as GROUP_LETTER.
                Cursor c = searchView.getSuggestionsAdapter().getCursor();
                c.moveToPosition(position);
                int phraseId = c.getInt(c.getColumnIndex("_id"));
                Intent i = new Intent(getActivity(), ShowPhraseActivityViewpager.class);
                Bundle bundle = new Bundle();
                bundle.putInt("VERB_ID", phraseId);
                bundle.putInt("REQUEST_FROM", 2);
                bundle.putInt("LISTPOSITION", 0);
                bundle.putString("GROUP_LETTER", searchView.getQuery().toString());
                i.putExtras(bundle);

                startActivity(i);

                return true;
            }


        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        language = sharedPref.getString("language_preference", "en");
        // Only the value "2" selects the alternate theme; the default "1" and any other string
        // fall through to the standard layouts.
        String theme = sharedPref.getString("theme_preference_updated", "1");

        View rootView;
        if (theme.equals("2")) {
            rootView = inflater.inflate(R.layout.lis_theme2, container, false);
        } else {
            rootView = inflater.inflate(R.layout.grammar_list, container, false);
        }

        listView = (ListView) rootView.findViewById(R.id.grammar_list_view);

        String[] items = getResources().getStringArray(R.array.grammar_list_index);

        this.items = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            // Each label gets a two-digit, one-based prefix: with entries "X" and "Y", index 0
            // becomes "01.X" and index 1 becomes "02.Y", and the tenth entry is "10." followed by
            // its text. From the hundredth entry on, the number grows to three digits.
            this.items.add(String.format("%02d", (i + 1)) + "." + items[i]);
        }

        // The row layout follows the same theme choice as the root layout, so both switch
        // together.
        if (theme.equals("2"))
            adapter = new IconListAdapter(getActivity(),
                    R.layout.grammar_theme2,
                    this.items);
        else
            adapter = new IconListAdapter(getActivity(),
                    R.layout.grammar_list_row,
                    this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                try {
                    Intent i = new Intent(getActivity(), StudyPhraseActivity.class);
                    Bundle bundle = new Bundle();
                    // The zero-based list position is sent as the group number, and the numbered
                    // label, not the raw array entry, is sent as group_name.
                    bundle.putInt("group", position);
                    bundle.putString("group_name", (String) GrammarListFragment.this.items.get(position));
                    i.putExtras(bundle);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on every touch; returning false leaves the event unconsumed,
                // so scrolling and item clicks still work.
                AppUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        return rootView;
    }
    public IconListAdapter adapter;
    /**
     * Holds the numbered labels in list order, so a row's position indexes both this list and the
     * adapter.
     */
    private ArrayList items;

}
