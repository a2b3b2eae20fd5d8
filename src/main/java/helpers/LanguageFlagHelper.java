package helpers;

import android.widget.ImageView;

import com.bratedex.app.italianphrases.R;

/**
 * Shows the flag of a translation language (a code of R.array.locale) on a button.
 */
public class LanguageFlagHelper {

    public static void setFlag(ImageView button, String languageCode) {
        // Codes without a case leave the button's current image as it is, and a null code throws
        // NullPointerException in the switch.
        switch (languageCode) {
            case "en":
                button.setImageResource(R.drawable.ic_flag_en);
                break;
            case "vi":
                button.setImageResource(R.drawable.ic_flag_vi);
                break;
            case "fr":
                button.setImageResource(R.drawable.ic_flag_fr);
                break;
            case "es":
                button.setImageResource(R.drawable.ic_flag_es);
                break;
            case "de":
                button.setImageResource(R.drawable.ic_flag_de);
                break;
        }
    }
}
