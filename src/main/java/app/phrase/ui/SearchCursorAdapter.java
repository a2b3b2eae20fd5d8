/*
 * Backs a search list: every filter constraint runs a fresh prefix query on the Italianphrases
 * table, and each row shows the Italian text and its translation with every occurrence of the
 * search text highlighted. runQuery and bindView share the searchText and language fields: the
 * query stores them and binding reads them, so highlighting follows the most recent query. For the
 * "vi" language the query also matches an accent-stripped column, and the translation highlight
 * compares accent-stripped strings.
 */
package app.phrase.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.cursoradapter.widget.CursorAdapter;
import app.holder.SearchRowHolder;
import util.AppUtils;
import util.DatabaseManager;

public class SearchCursorAdapter extends CursorAdapter {

    Cursor originalCursor;
    FilterQueryProvider queryProvider;
    /**
     * Empty until the first query, so rows bound before any filtering get no highlight.
     */
    String searchText = "";
    /**
     * Overwritten from the preference on each query; until then rows read the "en" column.
     */
    String language = "en";
    Context appContext;

    public SearchCursorAdapter(final Context context, Cursor c, String languageCode) {
        super(context, c, false);

        //Set query provider because we're really querying the database, not looking for something in the original cursor
        this.queryProvider = new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint runs no query and yields a null cursor.
                if (constraint == null)
                    return null;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

                // The language code is spliced into the SQL as a column name, so it must name a
                // column of Italianphrases; the search values go in as bound arguments.
                language = prefs.getString("language_preference", "en");

                Cursor c = null;
                try {
                    // The stored text is what bindView later highlights.
                    searchText = constraint.toString();

                    // Each pattern ends in %, so LIKE matches a column that starts with the text:
                    // "ci" matches "Ciao" (SQLite LIKE ignores ASCII case) but not "Arrivederci".
                    if (language.equals("vi")) {
                        // The third match runs against vi_unaccent with accents stripped from the
                        // input, so unaccented typing still finds accented translations.
                        c = DatabaseManager.getInstance().getDatabase(appContext)
                                .rawQuery("SELECT _id, " + language + ", it  FROM  Italianphrases where it like ? or "
                                        + language + " like ? or vi_unaccent like ? ", new String[]{searchText + "%", searchText + "%",
                                        AppUtils.removeAccents(constraint.toString()) + "%"});
                    } else {
                        c = DatabaseManager.getInstance().getDatabase(appContext)
                                .rawQuery("SELECT _id, " + language + ", it  FROM  Italianphrases where it like ? or " + language + " like ? ",
                                        new String[]{searchText + "%", constraint.toString() + "%"});
                    }

                } catch (Exception e) {
                    // On any exception the trace is printed and c stays null.
                    e.printStackTrace();
                }
                return c;
            }
        };
        // runQuery reads appContext only when a filter runs, which can happen only after the
        // provider is set below.
        originalCursor = c;
        appContext = context;
        setFilterQueryProvider(queryProvider);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.row_search, parent, false);
        SearchRowHolder holder = new SearchRowHolder();
        holder.italianText = (TextView) v.findViewById(R.id.tvItalian);
        holder.translationText = (TextView) v.findViewById(R.id.tvTranslation);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Any exception in this body is swallowed by the catch at the end, leaving the row with
        // what it showed before.
        try {
            final SearchRowHolder holder = (SearchRowHolder) view.getTag();
            String fromLang = null;
            String italianWord = null;
            if (language.equals("vi")) {
                fromLang = language;
            } else {
                fromLang = language;
            }
            // getColumnIndexOrThrow throws when the cursor lacks the column, which sends binding
            // to that catch.
            String translationWord = cursor.getString(cursor.getColumnIndexOrThrow(fromLang));
            italianWord = cursor.getString(cursor.getColumnIndexOrThrow("it"));

            SpannableString spanStringTranslation = null;
            SpannableString spannable = null;

            if (searchText != null && !searchText.isEmpty()) {
                spannable = new SpannableString(italianWord);
                // Pattern.quote makes the text literal, so characters such as "?" or "." match
                // themselves; matching ignores case and finds every occurrence, not only the
                // prefix the query used. Example: "ci" in "Ciao, ci vediamo" highlights 0 to 2 and
                // 6 to 8.
                Pattern pattern = Pattern.compile(Pattern.quote(searchText),
                        Pattern.CASE_INSENSITIVE);

                Matcher matcher = pattern.matcher(italianWord);

                // A transparent span covers the whole string first, and the match spans are laid
                // over it.
                spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0,
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                while (matcher.find()) {
                    spannable.setSpan(
                            new BackgroundColorSpan(Color.parseColor("#0288D1")),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // spannable stays null only when searchText is empty, and then plain text is shown.
            if (spannable != null) {
                holder.italianText.setText(spannable);
            } else {
                holder.italianText.setText(italianWord);
            }

            // The Italian highlight above uses the raw search text for every language; only the
            // translation gets accent handling for "vi".
            if (!language.equals("vi")) {
                if (searchText != null && !searchText.isEmpty()) {
                    spanStringTranslation = new SpannableString(translationWord);
                    Pattern pattern = Pattern.compile(Pattern.quote(searchText),
                            Pattern.CASE_INSENSITIVE);

                    Matcher matcher = pattern.matcher(translationWord);

                    spanStringTranslation.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0,
                            spanStringTranslation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    while (matcher.find()) {
                        spanStringTranslation.setSpan(
                                new BackgroundColorSpan(Color.parseColor("#0288D1")),
                                matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (spanStringTranslation != null) {
                    holder.translationText.setText(spanStringTranslation);
                } else {
                    holder.translationText.setText(translationWord);
                }
            } else {

                // For "vi", non-breaking spaces become plain spaces and accents are stripped from
                // the search text and the translation. Offsets found in the stripped string are
                // applied to the original translationWord. They line up only while removeAccents
                // keeps every character at its index.
                String searchTextNoAccent = searchText.replace("\u00A0", " ");

                searchTextNoAccent = AppUtils.removeAccents(searchTextNoAccent);

                String translationNoAccent = AppUtils.removeAccents(translationWord);

                // Null or empty stripped text leaves spanStringTranslation null, so the plain
                // translation is shown.
                if (searchTextNoAccent != null && !searchTextNoAccent.isEmpty()) {
                    spanStringTranslation = new SpannableString(translationWord);
                    Pattern pattern = Pattern.compile(Pattern.quote(searchTextNoAccent),
                            Pattern.CASE_INSENSITIVE);

                    Matcher matcher = pattern.matcher(translationNoAccent);

                    spanStringTranslation.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0,
                            spanStringTranslation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    while (matcher.find()) {
                        spanStringTranslation.setSpan(
                                new BackgroundColorSpan(Color.parseColor("#0288D1")),
                                matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (spanStringTranslation != null) {
                    holder.translationText.setText(spanStringTranslation);
                } else {
                    holder.translationText.setText(translationWord);
                }
            }
        } catch (Exception e) {

        }
    }
}
