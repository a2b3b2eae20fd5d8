package app.phrase.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one range row (range_row / range_row_vn) for RangeCursorAdapter.
 */
public class RangeListAdapter {

    static class RangeRowHolder {
        TextView rangeText;
        ImageView flagIcon;
    }
}
