/*
 * Shows a list of string labels, each row pairing a label with an icon picked by row position from
 * a fixed table. getView inflates a row only when no recycled view is offered, caches its two
 * child views in a holder stored as the view's tag, and on every call rebinds the label and icon,
 * so recycled rows never search the layout again.
 */
package app.phrase.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.app.italianphrases.R;

import java.util.ArrayList;

import app.util.FontUtils;

public class IconListAdapter extends ArrayAdapter {
    /**
     * Icons are indexed by row position, not by label, so entry n belongs to the nth item; any
     * position must stay below the 21 entries listed here.
     */
    int[] iconResIds = {R.drawable.ic_grammar, R.drawable.ic_file_text, R.drawable.ic_history, R.drawable.ic_star, R.drawable.ic_verb, R.drawable.ic_make,
            R.drawable.ic_went, R.drawable.ic_feel, R.drawable.ic_canned_answer, R.drawable.ic_book_closed, R.drawable.ic_have, R.drawable.ic_get, R.drawable.ic_do,
            R.drawable.ic_be, R.drawable.ic_abc, R.drawable.ic_body, R.drawable.ic_build, R.drawable.ic_unconstraint, R.drawable.ic_history,
            R.drawable.ic_bits, R.drawable.ic_book_open};
    private ArrayList items;
    private Context context;
    int itemLayoutRes;

    public IconListAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.items = data;
        this.context = context;
        this.itemLayoutRes = layoutResourceId;
    }

    @Override
    public String getItem(int i) {
        // Items are read as strings, so every element of the backing list must be a String or
        // null.
        return (String) items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        IconViewHolder holder;

        if (v == null) {
            // The context must be an Activity, since its inflater is reached through a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayoutRes, parent, false);
            holder = new IconViewHolder();
            holder.label = (TextView) v.findViewById(R.id.tvIconText);
            holder.icon = (ImageView) v.findViewById(R.id.imvDrawerItem);
            // The bold typeface is set once when the row is created; recycled rows keep it.
            Typeface typeFace = FontUtils.getTypeface(context, "fonts/RobotoCondensed-Bold.ttf");
            holder.label.setTypeface(typeFace);
            v.setTag(holder);
        } else {
            holder = (IconViewHolder) v.getTag();
        }

        String label = (String) items.get(position);

        // A null label leaves whatever text the recycled row showed before.
        if (label != null) {
            holder.label.setText(label);
        }

        holder.icon.setImageResource(iconResIds[position]);

        return v;
    }

    private class IconViewHolder {
        public TextView label;
        public ImageView icon;
    }

}
