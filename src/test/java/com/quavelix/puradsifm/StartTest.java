/*
 * Checks the hand-off from the splash screen to the landing screen. The first test expects nothing
 * to start by 2.4 s; by 2.6 s the landing screen has started and the splash is finishing. It then
 * opens the landing screen and prints the station rows and the selected name. The second test
 * makes MusicService unbindable so no station list can arrive, and the splash must still be open
 * after 10 s. Destroying it must leave nothing scheduled on the main looper.
 */
package com.quavelix.puradsifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavelix.puradsifm.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher starts the splash, which opens the landing screen. Prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLandingScreenAfterStationsAndTwoAndAHalfSeconds() throws Exception {
        ActivityController<? extends Activity> splash = Host.launch();
        Host.idle(2400);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Host.idle(200);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ActivityLandingScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Host.open gives a separate landing screen, whose list and selection are read after a
        // second.
        ActivityLandingScreen landing = Host.open().get();
        Host.idle(1000);
        RecyclerView list = landing.findViewById(R.id.list);
        System.out.println("Stations:");
        // Only the child rows the RecyclerView has laid out are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.nav)).getText());
        }
        System.out.println("Selected: " + ((TextView) landing.findViewById(R.id.item_name)).getText());
    }

    @Test
    public void splashWaitsWhileTheStationListCannotArrive() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class));
        ActivityController<? extends Activity> splash = Host.launch();
        Host.idle(10_000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(splash.get().isFinishing());
        splash.pause().stop().destroy();
        Host.idle(2000);
        // A zero next-task time means no task is pending, so destroying the splash also cancels
        // its wait.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
