package app.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one phrase row, kept in the row's tag by PhraseCursorAdapter.
 */
public class PhraseRowHolder {
    public TextView italianText;
    public TextView translationText;
    public ImageView flagIcon;
    public RelativeLayout menuLayout;
    public ImageView menuButton;
    public ImageView translationToggle;
    public ImageView italianToggle;
}
