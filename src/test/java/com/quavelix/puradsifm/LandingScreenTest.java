/*
 * Drives the real landing screen, reached through Host.start before each test, and checks what it
 * shows and does. Tests press views or send session commands, then run the main looper through
 * Host.idle so that scrolls, drawer animations and service work finish. They then compare the
 * picker, the title, the list highlight and the media session's metadata and queue.
 */
package com.quavelix.puradsifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quavelix.puradsifm.adapter.Shop;
import com.quavelix.puradsifm.service.contentcatalogs.MusicLibrary;
import com.quavelix.puradsifm.utils.Constants;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResolveInfo;

/** What the landing screen shows and does. */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    private ActivityLandingScreen landing;

    @Before
    public void startApp() throws Exception {
        // The counter is a static field, so it is reset to make each test's interstitial count
        // start from zero.
        Constants.noOfClick = 0;
        landing = Host.start().get();
    }

    @Test
    public void showsTheStationsAndQueuesThem() {
        assertEquals(View.GONE, landing.findViewById(R.id.progress_circular).getVisibility());
        assertEquals("Pura Hits", text(R.id.item_name));
        assertShowsStation(0, "Pura Hits");
        RecyclerView list = landing.findViewById(R.id.list);
        // The list holds four stations, one row each, in resource order.
        assertEquals(4, list.getChildCount());
        assertEquals("Pura Chill", ((TextView) list.getChildAt(3).findViewById(R.id.nav)).getText());
        assertEquals(4, MusicLibrary.getPlayingQueue().size());
        // The session's queue has one item per queued station, so both lists hold four.
        assertEquals(4, MediaControllerCompat.getMediaController(landing).getQueue().size());
        // The infinite adapter reports far more items than stations, which is what lets the picker
        // wrap in both directions.
        assertTrue(picker().getAdapter().getItemCount() > 1000);
        // Starting the screen queues the stations but plays none, so the session has no metadata
        // yet.
        assertNull(MediaControllerCompat.getMediaController(landing).getMetadata());
    }

    @Test
    public void nextPreviousAndSwipeMoveOneStationWrappingAndPlayIt() {
        int first = picker().getCurrentItem();
        click(R.id.img_previous);
        // Previous moves the picker one adapter item back. The real position wraps from station 0
        // to the last station, 3.
        assertEquals(first - 1, picker().getCurrentItem());
        assertShowsStation(3, "Pura Chill");
        assertPlaying("pura_chill");
        click(R.id.img_next);
        assertShowsStation(0, "Pura Hits");
        assertPlaying("pura_hits");
        // The swipe moves leftward by 110 px, from x 250 to x 140, which advances one station. The
        // idle that follows lets the snap finish.
        swipeLeft(picker());
        Host.idle(1000);
        assertShowsStation(1, "Pura Latina");
        assertPlaying("pura_latina");
    }

    @Test
    public void aStationPickedFromTheListIsScrolledToAndHighlighted() {
        DrawerLayout drawer = landing.findViewById(R.id.activity_main);
        shadowOf(landing).clickMenuItem(R.id.action_list);
        Host.idle(1000);
        // The list menu item opens the right-hand drawer, and the idle lets the opening animation
        // finish.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        RecyclerView list = landing.findViewById(R.id.list);
        list.getChildAt(2).performClick();
        Host.idle(1000);
        // Picking a row closes the drawer as well as scrolling the picker to that station.
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertShowsStation(2, "Pura Rock");
    }

    @Test
    public void rateFlipsTheStoredRatingAndItStays() {
        click(R.id.item_btn_rate);
        assertTrue(Shop.get().isRated("pura_hits"));
        assertEquals(R.drawable.ic_star_black_24dp, icon(R.id.item_btn_rate));
        // A new activity reads the stored rating, so the filled star must survive a rebuild of the
        // screen.
        landing = Robolectric.buildActivity(ActivityLandingScreen.class).setup().get();
        Host.idle(1000);
        assertEquals(R.drawable.ic_star_black_24dp, icon(R.id.item_btn_rate));
        click(R.id.item_btn_rate);
        assertFalse(Shop.get().isRated("pura_hits"));
        assertEquals(R.drawable.ic_star_border_black_24dp, icon(R.id.item_btn_rate));
    }

    @Test
    public void drawerLinksStartOnceTheDrawerHasClosedAndBackClosesItFirst() {
        DrawerLayout drawer = landing.findViewById(R.id.activity_main);
        drawer.openDrawer(Gravity.START);
        Host.idle(1000);
        // With the drawer open, back closes the drawer and leaves the activity running.
        landing.onBackPressed();
        Host.idle(1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(landing.isFinishing());

        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(landing.getString(R.string.facebook)));
        selectDrawerItem(R.id.action_facebook);
        Host.idle(1000);
        // With nothing installed to handle the link, selecting it starts no activity at all.
        assertNull(shadowOf(landing).getNextStartedActivity());
        shadowOf(landing.getPackageManager()).addResolveInfoForIntent(facebook,
                ShadowResolveInfo.newResolveInfo("Browser", "com.example.browser", "Browser"));
        selectDrawerItem(R.id.action_facebook);
        Host.idle(1000);
        assertEquals(facebook.getData(), shadowOf(landing).getNextStartedActivity().getData());

        selectDrawerItem(R.id.action_share);
        // The share chooser starts only after the drawer has finished closing, so nothing has
        // started before the idle.
        assertNull(shadowOf(landing).getNextStartedActivity());
        Host.idle(1000);
        Intent chooser = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to Puradsi FM: https://play.google.com/store/apps/details?id=com.quavelix.puradsifm",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(landing).clickMenuItem(R.id.action_list);
        Host.idle(1000);
        shadowOf(landing).clickMenuItem(R.id.action_list);
        Host.idle(1000);
        // Toggling the list drawer open and shut starts no activity.
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void thePickerFollowsTheStationTheServicePlays() {
        // The service plays the first station whose name holds "chill", and the picker must move
        // to it from the session's metadata alone.
        MediaControllerCompat.getMediaController(landing).getTransportControls().playFromSearch("chill", null);
        Host.idle(1000);
        assertShowsStation(3, "Pura Chill");
    }

    @Test
    public void everyThirdInteractionShowsAnInterstitialAndTheBannerFitsTheScreen() {
        View banner = ((android.view.ViewGroup) landing.findViewById(R.id.adContainer)).getChildAt(0);
        // At the default screen size the banner is 320 by 100.
        assertEquals(320, banner.getWidth());
        assertEquals(100, banner.getHeight());
        click(R.id.img_playPause);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        click(R.id.img_next);
        // The play/pause press logs nothing, and the next press brings the first interstitial
        // request.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // A 400 by 900 dp screen must give the larger 300 by 250 banner.
        RuntimeEnvironment.setQualifiers("w400dp-h900dp");
        landing = Robolectric.buildActivity(ActivityLandingScreen.class).setup().get();
        banner = ((android.view.ViewGroup) landing.findViewById(R.id.adContainer)).getChildAt(0);
        assertEquals(300, banner.getWidth());
        assertEquals(250, banner.getHeight());
    }

    private DiscreteScrollView picker() {
        return landing.findViewById(R.id.item_picker);
    }

    private static void swipeLeft(View view) {
        // All four events share one down time and span 50 ms, so the view reads them as a single
        // quick drag.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 140, y, 0));
    }

    private void click(int id) {
        landing.findViewById(id).performClick();
        // Each click idles for a second so that scrolling, playback and drawer changes settle
        // before the assertions.
        Host.idle(1000);
    }

    private void selectDrawerItem(int id) {
        ((DrawerLayout) landing.findViewById(R.id.activity_main)).openDrawer(Gravity.START);
        // The drawer is opened and allowed to settle before the item is selected, as when a user
        // taps it. Callers idle afterwards.
        Host.idle(1000);
        ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    private String text(int id) {
        return ((TextView) landing.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // The drawable is compared by the resource it was created from, not by its pixels.
        return shadowOf(((ImageView) landing.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The picker, the title and the list highlight all show this station. */
    private void assertShowsStation(int index, String name) {
        // getRealPosition maps the picker's adapter position back to a station index.
        assertEquals(index, ((InfiniteScrollAdapter<?>) picker().getAdapter()).getRealPosition(picker().getCurrentItem()));
        assertEquals(name, text(R.id.item_name));
        RecyclerView list = landing.findViewById(R.id.list);
        int primary = ContextCompat.getColor(landing, R.color.colorPrimary);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.nav);
            // Only the current station's row is in the primary colour, and every other row is
            // opaque white.
            assertEquals(i == index ? primary : 0xFFFFFFFF, row.getCurrentTextColor());
        }
    }

    private void assertPlaying(String mediaId) {
        // The media id comes from the metadata that the service's play published, so it shows what
        // is actually playing.
        assertEquals(mediaId, MediaControllerCompat.getMediaController(landing).getMetadata().getDescription().getMediaId());
    }
}
