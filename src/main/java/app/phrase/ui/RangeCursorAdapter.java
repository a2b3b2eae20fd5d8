/*
 * Shows one row per cursor entry, each describing a block of ten items, plus an "all" row, with a
 * check icon on a blue or white square set by the row's flag. newView picks the layout from the
 * theme preference and caches two child views in a RangeListAdapter.RangeRowHolder tag; bindView
 * fills them from the _id and flag columns.
 */
package app.phrase.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.R;

public class RangeCursorAdapter extends CursorAdapter {
    Context context;
    Cursor cursor;

    public RangeCursorAdapter(Context context, Cursor cursor, int flags) {
        // The flags argument is ignored; 0 is passed, so the adapter registers no content observer
        // and never requeries on its own.
        super(context, cursor, 0);
        this.context = context;
        this.cursor = cursor;
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        RangeListAdapter.RangeRowHolder holder = new RangeListAdapter.RangeRowHolder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        String theme_preference_updated = prefs.getString("theme_preference_updated", "1");

        View view;

        // Only the exact value "2" picks range_row_vn; a missing preference or any other value
        // gives range_row.
        if (theme_preference_updated.equals("2")) {
            view = LayoutInflater.from(context).inflate(R.layout.range_row_vn, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.range_row, parent, false);
        }

        holder.rangeText = (TextView) view.findViewById(R.id.tvRange);
        holder.flagIcon = (ImageView) view.findViewById(R.id.imvFlagRange);


        view.setTag(holder);
        return view;
    }

    // The bindView method is used to bind all data to a given view
// such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final RangeListAdapter.RangeRowHolder holder = (RangeListAdapter.RangeRowHolder) view.getTag();

        final int from_id = cursor.getInt(cursor.getColumnIndex("_id"));

        // _id 0 is the whole-list row; every other id maps to a block of ten.
        if (from_id == 0) {
            holder.rangeText.setText(this.context.getString(R.string.all_verbs));
        } else {
            // Example: _id 3 gives from_number 2 and range_from 20, so the text ends "21 -> 30";
            // _id 1 gives "1 -> 10".
            int from_number = from_id - 1;
            int range_from = (from_number * 10);
            String from_text = this.context.getString(R.string.showing_verbs_from) + " " + (range_from + 1)
                    + " -> " + (range_from + 10);
            holder.rangeText.setText(from_text);
        }

        final int is_range_studied = cursor.getInt(cursor.getColumnIndex("flag"));

        // The check image is the same either way; only the background square shows whether the
        // range is flagged (1) or not (any other value).
        if (is_range_studied == 1) {
            holder.flagIcon.setImageResource(R.drawable.ic_check);
            holder.flagIcon.setBackgroundResource(R.drawable.ic_square_blue);
        } else {
            holder.flagIcon.setImageResource(R.drawable.ic_check);
            holder.flagIcon.setBackgroundResource(R.drawable.ic_square_white);
        }
    }
}
