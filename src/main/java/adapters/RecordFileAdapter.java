/*
 * Shows recording files as rows of name, date and size, reusing recycled row views. The positions
 * chosen in multi-select mode are kept in a SparseBooleanArray that toggleSelection changes and
 * clearSelection empties; removeItem takes an item out of the backing list.
 */
package adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratedex.app.italianphrases.R;

import java.util.List;

import model.RecordFileItem;

/**
 * Rows of the recordings list. It keeps the positions chosen in the list's multi-select mode; the
 * list it is given is its own backing list, so removing an item removes it there too.
 */
public class RecordFileAdapter extends ArrayAdapter<RecordFileItem> {
    private int resource;
    /**
     * Keys are list positions, and they are not shifted when removeItem takes an earlier item out.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public RecordFileAdapter(Context context, int resource, List<RecordFileItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching, because the ListView adds the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        RecordFileItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.record_file_name)).setText(item.getFileName());
        ((TextView) convertView.findViewById(R.id.record_file_date)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.record_file_size)).setText(item.getSize());
        return convertView;
    }

    public void toggleSelection(int position) {
        // A position that is unchecked again is deleted rather than set to false, so the array's
        // size() equals the number of checked rows.
        if (checkedItems.get(position)) {
            checkedItems.delete(position);
        } else {
            checkedItems.put(position, true);
        }
    }

    public SparseBooleanArray getCheckedItems() {
        // Returns the live array, so a caller that reads it sees later toggles and clears.
        return checkedItems;
    }

    public void removeItem(RecordFileItem item) {
        remove(item);
    }

    public void clearSelection() {
        checkedItems.clear();
    }
}
