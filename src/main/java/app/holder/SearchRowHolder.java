package app.holder;

import android.widget.TextView;

/**
 * The views of one search suggestion, kept in the row's tag by SearchCursorAdapter.
 */
public class SearchRowHolder {
    public TextView italianText;
    public TextView translationText;
}
