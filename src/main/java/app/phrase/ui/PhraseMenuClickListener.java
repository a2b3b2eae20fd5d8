/*
 * Opens a popup menu for one phrase row, using row state captured at bind time: the remember value
 * sets the checkmark of the first menu item and the study flag picks the title of the third. Menu
 * choices go to a PhraseMenuItemListener that reads these same final fields.
 */
package app.phrase.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.bratedex.app.italianphrases.R;

class PhraseMenuClickListener implements View.OnClickListener {
    final PhraseCursorAdapter adapter;
    final int remember;
    final int flag;
    final Context context;
    final int id;
    final String itText;
    final int listPosition;

    PhraseMenuClickListener(PhraseCursorAdapter adapter, int remember, int flag, Context context, int id, String itText, int listPosition) {
        this.adapter = adapter;
        this.remember = remember;
        this.flag = flag;
        this.context = context;
        this.id = id;
        this.itText = itText;
        this.listPosition = listPosition;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.context, v);
        popup.inflate(R.menu.editor_menu);
        // Items are addressed by index, so reordering editor_menu changes which items get this
        // state.
        if (remember == 1) {
            popup.getMenu().getItem(0).setChecked(true);
        } else {
            popup.getMenu().getItem(0).setChecked(false);
        }
        if (flag == 1) {
            popup.getMenu().getItem(2).setTitle(context.getString(R.string.delete_from_study));
        } else {
            popup.getMenu().getItem(2).setTitle(adapter.context.getString(R.string.add_to_study));
        }
        popup.show();

        // Each popup gets its own item listener tied to this row's captured fields.
        popup.setOnMenuItemClickListener(new PhraseMenuItemListener(this));
    }
}
