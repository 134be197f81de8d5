/*
 * Runs the app from its launcher intent and follows each activity it opens until none appears
 * within next's 5000 wait. It then saves a screenshot of the last activity to target/screen.png
 * and prints the file's path.
 */
package cn.briveto.fun;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): the backend (TestFunApplication), then the app from its launcher intent, to the screen it settles on. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Activity screen = AppRun.start(AppRun.launcherIntent());
        for (Activity next; (next = AppRun.next(5000)) != null; ) {
            screen = next;
        }
        File png = new File("target/screen.png");
        AppRun.screenshot(screen, png);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
