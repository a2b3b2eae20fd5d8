/*
 * Fills the typed-answer game's result rows from a list of ResultItem. It reuses recycled views,
 * numbers each prompt by its position, and colours the typed answer by the item's correct flag.
 */
package app.phrase.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratedex.app.italianphrases.R;

import java.util.ArrayList;

import u2.ResultItem;

/**
 * Rows of the typed-answer game's results: the prompt, the expected answer and what was typed,
 * green when it counted as right and red when not.
 */
public class ResultAdapter extends ArrayAdapter<ResultItem> {
    int itemLayoutRes;

    public ResultAdapter(Context context, int layoutResourceId, ArrayList<ResultItem> data) {
        super(context, layoutResourceId, data);
        this.itemLayoutRes = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused, and every field is set again below, so no text or colour from
        // an earlier item stays.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
        }
        ResultItem item = getItem(position);
        TextView question = v.findViewById(R.id.tvResultQuestion);
        TextView answer = v.findViewById(R.id.tvResultAnswer);
        TextView userAnswer = v.findViewById(R.id.tvResultUserAnswer);
        // Numbering starts at 1, so the item at position 0 shows as "1. " followed by its
        // question.
        question.setText((position + 1) + ". " + item.getQuestion());
        answer.setText(item.getAnswer());
        userAnswer.setText(item.getUserAnswer());
        // The colour is set on both branches, so a recycled row never keeps the other state's
        // colour.
        userAnswer.setTextColor(item.isCorrect() ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
        return v;
    }
}
