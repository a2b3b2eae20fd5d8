/*
 * Binds a phrase cursor to the review row layout. newView inflates a row, and bindView fills it
 * from the cursor's "it" column and the column named by languageCode. It then shows or removes the
 * translation according to a boolean preference that is read on every bind, so a change to it
 * appears once the rows are bound again.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.bratedex.app.italianphrases.R;

import util.PreferenceHelper;

/**
 * Rows of the review page: the Italian phrase, and its translation (the languageCode column)
 * while "pref_PREF_DISPLAY_IN_REVIEWIT" is on, as the page's translation button sets it.
 */
public class PhraseCursorAdapter extends CursorAdapter {
    String languageCode;

    public PhraseCursorAdapter(Context context, Cursor cursor, String languageCode, int pageIndex) {
        // Flags 0 register no content observer, so the list changes only when the caller passes in
        // a new cursor.
        super(context, cursor, 0);
        this.languageCode = languageCode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_review_phrase, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView italianText = (TextView) view.findViewById(R.id.tvReviewItalian);
        TextView translationText = (TextView) view.findViewById(R.id.tvReviewTranslation);
        italianText.setText(cursor.getString(cursor.getColumnIndex("it")));
        // The cursor must have a column named exactly as languageCode, such as "en".
        translationText.setText(cursor.getString(cursor.getColumnIndex(languageCode)));

        // The default is true, so the translation shows until the preference has been stored as
        // false; GONE lets the Italian line take the row's whole height.
        if (PreferenceHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWIT", true)) {
            translationText.setVisibility(View.VISIBLE);
        } else {
            translationText.setVisibility(View.GONE);
        }
    }
}
