/*
 * Checks the main activity's drawer and back key under Robolectric. Drawer items swap the shown
 * fragment and the action bar title, open a web address, or kill the process. Back first closes an
 * open drawer, and then needs two presses within two seconds to finish. Results are read from the
 * activity's shadow, the toast shadow and the process shadow.
 */
package com.pridazo.newdiary;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.pridazo.newdiary.notes.NotesFragment;
import com.pridazo.newdiary.notes.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * A link item starts an ACTION_VIEW intent whose data string is the page address; item is a
     * menu id.
     */
    private static void assertOpens(MainActivity activity, int item, String address) {
        TestApp.navigate(activity, item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    /** Job 19: storage permission asked; Notes and Settings swap fragment and title; the links open their addresses. */
    @Test
    public void drawerItemsSwapScreensAndOpenLinks() {
        MainActivity activity = TestApp.start();
        // The storage permission is requested as soon as the activity starts, before any
        // navigation.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // navigate returns the fragment now shown, so the fragment type and the title are checked
        // together.
        assertTrue(TestApp.navigate(activity, R.id.menu_settings) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.menu_fragment_settings), activity.getSupportActionBar().getTitle());
        assertTrue(TestApp.navigate(activity, R.id.menu_home) instanceof NotesFragment);
        assertEquals(activity.getString(R.string.menu_fragment_notes), activity.getSupportActionBar().getTitle());
        assertOpens(activity, R.id.menu_twitter, "https://profile.example/");
        assertOpens(activity, R.id.menu_community, "https://community.example/");
    }

    private static void settle(MainActivity activity) {
        // Runs queued work for a second, draws the whole window into an offscreen bitmap, then
        // runs what that queued, so the drawer's animation has played out before its state is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(getMainLooper()).idle();
    }

    /** Job 19: back closes the drawer, then needs a second press within 2 s to leave. */
    @Test
    public void backClosesDrawerThenAsksTwice() throws InterruptedException {
        // lastBackPressTime is static and can outlive a test, so a value left by another test
        // could count as a recent press; 0 makes the next press count as a first one.
        ReflectionHelpers.setStaticField(MainActivity.class, "lastBackPressTime", 0L);
        MainActivity activity = TestApp.start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_navigation_drawer);
        drawer.openDrawer(Gravity.START);
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and does not count toward leaving.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        // The first press of a pair shows the repeat toast instead of finishing.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_close_repeat), ShadowToast.getTextOfLatestToast());
        // Sleeping past the 2 s window makes the next press a new first press, so only the press
        // right after it finishes the activity.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Job 19: Close kills the app's process. */
    @Test
    public void closeKillsProcess() {
        // Clearing earlier kills means wasKilled reflects only this test.
        ShadowProcess.clearKilledProcesses();
        TestApp.navigate(TestApp.start(), R.id.menu_close);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
