/*
 * Carries out a popup menu choice for one phrase row, using the state its PhraseMenuClickListener
 * captured. Remember and study choices write the opposite of the bind-time value to the database
 * and broadcast a reload; copy puts the Italian text on the clipboard; the view-page choice opens
 * ShowPhraseActivityViewpager for a result with the phrase id, list position and group.
 */
package app.phrase.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bratedex.app.italianphrases.Activity.ShowPhraseActivityViewpager;
import com.bratedex.app.italianphrases.R;

import util.DatabaseManager;

class PhraseMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final PhraseMenuClickListener clickListener;

    PhraseMenuItemListener(PhraseMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.meme_menu:
                // Remember 1 becomes false and any other value true. The captured value is not
                // updated, so a second tap before the list reloads writes the same value again.
                if (clickListener.remember == 1) {
                    DatabaseManager.getInstance().setRemember(clickListener.id, false);
                } else {
                    DatabaseManager.getInstance().setRemember(clickListener.id, true);
                }
                clickListener.adapter.broadcastReload();

                break;
            case R.id.meme_study:
                if (clickListener.flag == 1) {
                    DatabaseManager.getInstance().setFlag(clickListener.id, false);
                } else {
                    DatabaseManager.getInstance().setFlag(clickListener.id, true);
                }
                clickListener.adapter.broadcastReload();
                break;
            case R.id.meme_copy:
                // The clipboard manager and clip are kept in the adapter's fields rather than in
                // locals.
                clickListener.adapter.clipboardManager = (ClipboardManager) clickListener.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                clickListener.adapter.clipData = ClipData.newPlainText("text", clickListener.itText);
                clickListener.adapter.clipboardManager.setPrimaryClip(clickListener.adapter.clipData);
                Toast.makeText(clickListener.adapter.context, "Text Copied",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_go_to_view_page:
                Intent phraseIntent = new Intent(clickListener.adapter.context, ShowPhraseActivityViewpager.class);
                Bundle phraseBundle = new Bundle();
                phraseBundle.putInt("VERB_ID", clickListener.id);
                phraseBundle.putInt("LISTPOSITION", clickListener.listPosition);
                phraseBundle.putString("group_name", clickListener.adapter.groupName);

                // groupId 0 sends REQUEST_FROM 1 with no GROUP_ID; any other group sends 3 plus
                // its id. Example: groupId 7 gives REQUEST_FROM 3 and GROUP_ID 7.
                if (clickListener.adapter.groupId == 0) {
                    phraseBundle.putInt("REQUEST_FROM", 1);
                } else {
                    phraseBundle.putInt("REQUEST_FROM", 3);
                    phraseBundle.putInt("GROUP_ID", clickListener.adapter.groupId);
                }

                // The adapter's context must be an Activity; the result comes back under request
                // code 100.
                phraseIntent.putExtras(phraseBundle);
                ((Activity) clickListener.adapter.context).startActivityForResult(phraseIntent, 100);
        }
        // Returns true for every item, including ids not matched above, so the click always counts
        // as handled.
        return true;
    }
}
