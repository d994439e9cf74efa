/*
 * Robolectric tests of application start-up and of colour-theme selection. The first checks that
 * starting the application starts ClipService, and that the crash handler installed by
 * App.onCreate stores a failed state with zero percent in preferences before passing the exception
 * on to the handler that was in place before. The second checks that Methods.setColorTheme maps a
 * listed colour value to its theme style and falls back to AppTheme for a value it does not list.
 */
package com.torletor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.torletor.allvideodownloader.Utils.Constant;
import com.torletor.allvideodownloader.Utils.Constants;
import com.torletor.allvideodownloader.Utils.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startStartsClipServiceAndCrashIsRecordedThenPassedOn() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(ClipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The default handler is global to the JVM, so it is saved here and restored in finally to
        // keep later tests from inheriting the test's recording handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
            // onCreate runs again with the recording handler already installed, so the handler App
            // sets up sees it as the one to pass on to, and the crash ends up in passedOn.
            app.onCreate();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            SharedPreferences prefs = app.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
            assertEquals("failed", prefs.getString("state", null));
            assertEquals(0, prefs.getInt("percent", -1));
            assertSame(crash, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void colourThemeMapsListedColoursAndFallsBackToAppTheme() {
        Constant.color = -16121;
        new Methods().setColorTheme();
        assertEquals(R.style.AppTheme_amber, Constant.theme);
        Resources.Theme theme = RuntimeEnvironment.getApplication().getResources().newTheme();
        theme.applyStyle(Constant.theme, true);
        // The chosen style's colorPrimary must resolve to the same value that was stored in
        // Constant.color, which ties the style to the colour.
        assertEquals(-16121, theme.obtainStyledAttributes(new int[]{R.attr.colorPrimary}).getColor(0, 0));

        Constant.color = 0;
        new Methods().setColorTheme();
        assertEquals(R.style.AppTheme, Constant.theme);
    }
}
