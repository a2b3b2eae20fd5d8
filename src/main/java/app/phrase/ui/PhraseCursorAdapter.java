/*
 * Binds phrase rows from a database cursor, each showing Italian text, a translation, a study flag
 * and a menu button. newView inflates one of two row layouts by the theme preference and caches
 * child views in a PhraseRowHolder. bindView reads the row's columns, applies the display-mode
 * preference and the single expanded row, and attaches click handlers. Handlers write to the
 * database or change expandedPosition, then send a local RELOAD_LIST_GROUP broadcast instead of
 * notifying the adapter, so changes appear only once the list is reloaded. The menu button hands
 * row state to PhraseMenuClickListener, which reaches back into this adapter's fields.
 */
package app.phrase.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.italianphrases.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callback.ResetCallback;
import app.holder.PhraseRowHolder;
import util.AppUtils;
import util.DatabaseManager;
import app.util.FontUtils;
import util.PreferenceHelper;

public class PhraseCursorAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    int checkedPosition = -1;
    int swipeOffset = -2;
    /**
     * Selection markers use -2 for none; the reset callbacks below put them back to -2.
     */
    int topSelection = -2;
    int bottomSelection = -2;
    /**
     * Cursor position of the one row whose collapsible text is open, or -2 when none; positions
     * start at 0, so -2 matches no row.
     */
    int expandedPosition = -2;
    int displayLang = 0;
    int smallPadding = 0;
    int mediumPadding = 0;
    int largePadding = 0;
    int groupId;
    String groupName;
    Context context;
    String languageColumn;
    ClipboardManager clipboardManager;
    ClipData clipData;
    /**
     * Each reset clears one marker and tells observers the current data is no longer valid.
     */
    ResetCallback resetBottomCallback = new ResetCallback() {
        @Override
        public void onReset() {
            bottomSelection = -2;
            notifyDataSetInvalidated();
        }
    };
    ResetCallback resetTopCallback = new ResetCallback() {
        @Override
        public void onReset() {
            topSelection = -2;
            notifyDataSetInvalidated();
        }
    };

    public PhraseCursorAdapter(Cursor c, Context context, String languageColumn, int groupID, String groupName) {
        super(context, c, 0);
        inflater = LayoutInflater.from(context);
        this.groupId = groupID;
        this.languageColumn = languageColumn;
        this.groupName = groupName;
        this.context = context;
        // Paddings are converted from dp to pixels once here, so bindView needs no conversion per
        // row; smallPadding is the one the bind path uses.
        smallPadding = AppUtils.dpToPx(15.0F, context);
        mediumPadding = AppUtils.dpToPx(25.0F, this.context);
        largePadding = AppUtils.dpToPx(45.0F, this.context);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        final PhraseRowHolder holder = (PhraseRowHolder) convertView.getTag();

        if (holder != null) {
            holder.italianText.setText(cursor.getString(cursor.getColumnIndex("it")));
            holder.translationText.setText(cursor.getString(cursor.getColumnIndex(languageColumn)));
        }

        // Values are captured as final locals so the click listeners below keep this row's state
        // from bind time; they stay as they were until a reload rebinds the row.
        final String italianWord = cursor.getString(cursor.getColumnIndex("it"));
        final String translationWord = cursor.getString(cursor.getColumnIndex(languageColumn));
        final int isStudy = cursor.getInt(cursor.getColumnIndex("flag"));
        final int wordID = cursor.getInt(cursor.getColumnIndex("_id"));
        final int isRemember = cursor.getInt(cursor.getColumnIndex("isremember"));
        // The cursor position is the row key that expandedPosition is compared against.
        final int position = cursor.getPosition();

        // Read on every bind, so a changed preference applies at the next rebind; a missing
        // preference gives mode 2.
        displayLang = PreferenceHelper.getInt(this.context, "pref_display_lang", 2);

        // 0: translation expandable, 1: Italian expandable, 2: both always shown
        if (displayLang != 0) {
            if (displayLang == 1) {
                holder.italianToggle.setVisibility(View.VISIBLE);
                holder.translationText.setVisibility(View.VISIBLE);
                holder.translationToggle.setVisibility(View.GONE);
                if (position == expandedPosition) {
                    holder.italianText.setVisibility(View.VISIBLE);
                    holder.italianToggle.setImageResource(R.drawable.ic_chevron_up);
                } else {
                    holder.italianToggle.setImageResource(R.drawable.ic_chevron_down);
                    holder.italianText.setVisibility(View.GONE);
                }
            } else if (displayLang != 2) {
                holder.translationText.setVisibility(View.VISIBLE);
            } else {
                holder.translationToggle.setVisibility(View.GONE);
                holder.italianToggle.setVisibility(View.GONE);
                holder.translationText.setVisibility(View.VISIBLE);
                holder.italianText.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // The left margin is smallPadding, already in pixels; the right margin 15 is in
                // raw pixels.
                layoutParams.setMargins(smallPadding, 0, 15, 0);
                holder.translationText.setLayoutParams(layoutParams);
            }
        } else {
            holder.italianText.setVisibility(View.VISIBLE);
            holder.translationToggle.setVisibility(View.VISIBLE);
            holder.italianToggle.setVisibility(View.GONE);
            // Only the row at expandedPosition shows its translation and an up chevron; every
            // other row collapses it. Example: expandedPosition 3 opens row 3 while rows 0 to 2
            // stay closed.
            if (position != expandedPosition) {
                holder.translationToggle.setImageResource(R.drawable.ic_chevron_down);
                holder.translationText.setVisibility(View.GONE);
            } else {
                holder.translationText.setVisibility(View.VISIBLE);
                holder.translationToggle.setImageResource(R.drawable.ic_chevron_up);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.gravity = Gravity.CENTER_VERTICAL;
                layoutParams2.setMargins(0, 0, smallPadding, 0);
                holder.translationText.setLayoutParams(layoutParams2);
            }
        }

        holder.italianText.setText(italianWord);
        holder.translationText.setText(translationWord);
        holder.italianText.setTypeface(FontUtils.getTypeface(context, "fonts/RobotoCondensed-Regular.ttf"));
        holder.translationText.setTypeface(FontUtils.getTypeface(context, "fonts/RobotoCondensed-Regular.ttf"));

        // flag 1 marks the phrase as being studied; any other value shows the empty circle.
        if (isStudy == 1) {
            holder.flagIcon.setImageResource(R.drawable.ic_check_circle);
        } else {
            holder.flagIcon.setImageResource(R.drawable.ic_circle_outline);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        String theme_preference_updated = prefs.getString("theme_preference_updated", "1");

        /// STUDY OR UNSTUDY IMAGE CLICKED
        holder.flagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the opposite of the bind-time value: 1 clears the flag, anything else
                // sets it.
                if (isStudy == 1) {
                    DatabaseManager.getInstance().setFlag(wordID, false);
                } else {
                    DatabaseManager.getInstance().setFlag(wordID, true);
                }
                broadcastReload();
            }
        });

        // Show the popup menu for this phrase
        holder.menuButton.setOnClickListener(new PhraseMenuClickListener(this, isRemember, isStudy, context, wordID, italianWord, position));

        holder.translationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row closes it; tapping another row opens that one and closes
                // the previous, since only one position is stored.
                if (expandedPosition == position) {
                    expandedPosition = -2;
                } else {
                    expandedPosition = position;
                }
                // The adapter is not notified here; the new chevron and visibility show only when
                // the list is rebound after the broadcast.
                broadcastReload();
            }
        });

        // The same toggle as translationToggle, used in mode 1 where the Italian text is the
        // collapsible one.
        holder.italianToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPosition == position) {
                    expandedPosition = -2;
                } else {
                    expandedPosition = position;
                }
                broadcastReload();
            }
        });

    }

    /**
     * Sends a local broadcast with action RELOAD_LIST_GROUP, delivered only within this app's
     * process; the "xxx" extra is carried as is. Every change made by the row handlers and the
     * popup menu goes through this call.
     */
    public void broadcastReload() {
        Intent reloadIntent = new Intent("RELOAD_LIST_GROUP");
        reloadIntent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(context).sendBroadcast(reloadIntent);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        String theme_preference_updated = prefs.getString("theme_preference_updated", "1");
        PhraseRowHolder holder = null;
        // A missing preference counts as "1"; any other value picks the _vn layout.
        if (theme_preference_updated.equals("1")) {
            convertView = inflater.inflate(R.layout.row_phrase, parent, false);
        } else {
            convertView = inflater.inflate(R.layout.row_phrase_vn, parent, false);
        }


        // One holder is made per inflated view and stored as its tag; bindView reads it back
        // instead of searching the layout.
        holder = new PhraseRowHolder();
        holder.italianText = (TextView) convertView.findViewById(R.id.tvUpper);
        holder.translationText = (TextView) convertView.findViewById(R.id.tvLower);
        holder.flagIcon = (ImageView) convertView.findViewById(R.id.imvStudy);
        holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.layMenu);
        holder.menuButton = (ImageView) convertView.findViewById(R.id.imvSetting);
        holder.translationToggle = (ImageView) convertView.findViewById(R.id.imvLower);
        holder.italianToggle = (ImageView) convertView.findViewById(R.id.imvUpper);

        convertView.setTag(holder);
        return convertView;
    }
}
