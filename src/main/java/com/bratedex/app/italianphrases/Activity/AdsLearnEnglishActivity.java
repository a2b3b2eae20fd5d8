/*
 * Shows one padded TextView with the learn-English text, built in code without a layout file.
 */
package com.bratedex.app.italianphrases.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratedex.app.italianphrases.R;

/**
 * A plain screen that stands for the drawer's "learn English" ad.
 */
public class AdsLearnEnglishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // setPadding takes pixels, so the 48 is not scaled for the screen's density.
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.learn_english_text);
        setContentView(text);
    }
}
