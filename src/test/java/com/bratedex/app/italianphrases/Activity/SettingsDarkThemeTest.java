/*
 * Checks that, with the stored theme value "2", each listed screen opens in a dark theme.
 * opensDark builds the activity named by the intent's component and reads the resolved
 * isLightTheme attribute, where data 0 means false. It also checks that the window is not floating
 * and that the activity has not begun finishing after setup. Each intent carries the extras its
 * screen reads, and page supplies group 1 and flag 0 for screens opened on a phrase group.
 */
package com.bratedex.app.italianphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;

import com.bratedex.app.italianphrases.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestDatabase;
import util.PreferenceHelper;

/** The theme chosen in the settings ("2", dark) is what each screen with dark layouts opens in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDarkThemeTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDatabase.install(context);
        // Stored before any screen is built, so each one finds it as it is created.
        PreferenceHelper.putString(context, "theme_preference_updated", "2");
    }

    @After
    public void tearDown() {
        TestDatabase.close();
    }

    private void opensDark(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        // Loading the class from the component's name lets one helper build any Activity subclass,
        // and the name labels every failed assertion.
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        TypedValue light = new TypedValue();
        assertTrue(name, screen.getTheme().resolveAttribute(R.attr.isLightTheme, light, true));
        // data 0 in the resolved value means isLightTheme is false, so the theme is dark.
        assertEquals(name, 0, light.data);
        assertFalse(name, screen.getWindow().isFloating()); // a full screen, not a dialog
        // A screen that finished itself during setup fails here rather than passing unnoticed.
        assertFalse(name, screen.isFinishing());
    }

    private Intent page(Class<?> screen) {
        return new Intent(context, screen).putExtra("group", 1).putExtra("flag", 0);
    }

    @Test
    public void darkThemeOpensTheScreensWithDarkLayouts() throws Exception {
        opensDark(new Intent(context, MainActivity.class));
        opensDark(new Intent(context, ShowPhraseActivityViewpager.class).putExtra("REQUEST_FROM", 4)
                .putExtra("GROUP_ID", 1).putExtra("LISTPOSITION", 0).putExtra("VERB_ID", 1));
        opensDark(new Intent(context, ShowPhraseActivityViewpagerFromNotification.class).putExtra("VERB_ID", 1));
        opensDark(page(ReviewPhraseActivity.class));
        opensDark(page(Actitivy_Input_Game.class));
        opensDark(page(PracticeWithReview.class));
        opensDark(new Intent(context, YourBookmarkActivity.class));
        opensDark(new Intent(context, YourRecordFilesActivity.class));
    }
}
