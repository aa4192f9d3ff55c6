/*
 * Drives the landing screen and its media session under Robolectric, while a local HTTP server
 * answers the station stream requests. Java's http.proxyHost and http.proxyPort properties send
 * plain-http requests to that server. Each test starts a fresh landing screen through Host and
 * acts on it with clicks, menu items, the sleep dialog, search intents or a second
 * MediaBrowserCompat client. It then reads the result back from the activity's
 * MediaControllerCompat through session() and state(). The static requests list records every path
 * the server receives, so a test can count how often a stream was opened.
 */
package com.quavelix.puradsifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quavelix.puradsifm.customViews.SeekArc;
import com.quavelix.puradsifm.service.MusicService;
import com.quavelix.puradsifm.utils.PrefStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What MusicService does for the landing screen and other clients. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /** Stands in for the stream servers, through the http proxy settings: Pura Rock's is down. */
    private static HttpServer streams;
    /**
     * The server's handler runs on its own thread while the test thread reads, so the list is
     * synchronized; it is static and is cleared before each test.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ActivityController<ActivityLandingScreen> controller;
    private ActivityLandingScreen landing;

    @BeforeClass
    public static void startStreams() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy
        // property; a backlog of 0 uses the system default.
        streams = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        streams.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // Every path gets 200 with no body (length -1) except /rock, which gets 404, so only
            // that station's stream fails to open.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/rock") ? 404 : 200, -1);
            exchange.close();
        });
        streams.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(streams.getAddress().getPort()));
    }

    @AfterClass
    public static void stopStreams() {
        System.clearProperty("http.proxyHost");
        streams.stop(0);
    }

    @Before
    public void startApp() throws Exception {
        requests.clear();
        // The controller is kept so later steps can pause, stop, restart or send new intents to
        // this same screen.
        controller = Host.start();
        landing = controller.get();
    }

    @Test
    public void playPausesAndResumesTheSelectedStation() throws Exception {
        ImageView button = landing.findViewById(R.id.img_playPause);
        button.performClick();
        // The first click plays the default station, pura_hits; the stream opens off the main
        // thread, so this waits on the state instead of a fixed time.
        Host.idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("pura_hits", session().getMetadata().getDescription().getMediaId());
        // The button image follows the state: the pause icon while playing, the play icon after
        // the second click pauses.
        assertEquals(R.drawable.ic_pause_white_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        Host.idle(100);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        Host.idle(100);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void aStationWhoseStreamCannotBeReachedShowsAnError() throws Exception {
        // With the order Hits, Latina, Rock, Chill, going back from Pura Hits wraps to Chill and
        // the second press reaches Pura Rock, whose request gets the 404.
        landing.findViewById(R.id.img_previous).performClick();
        Host.idle(1000);
        landing.findViewById(R.id.img_previous).performClick();
        Host.idleUntil(() -> state() == PlaybackStateCompat.STATE_ERROR);
        assertEquals("pura_rock", session().getMetadata().getDescription().getMediaId());
        assertEquals(PlaybackStateCompat.STATE_ERROR, state());
        assertEquals("Unable to Reach Streaming server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSleepDialogSetsAndResetsTheTimer() {
        Application app = RuntimeEnvironment.getApplication();
        SeekArc arc = openSleepDialog().findViewById(R.id.seekArc);
        // A touch at three o'clock is a quarter of the dial's 120 minutes.
        arc.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                arc.getWidth(), arc.getHeight() / 2f, 0));
        assertEquals(30, arc.getProgress());
        // TIME must be 1,800,000 ms (30 minutes) after the click, so it is bounded by the clock
        // read before the click and the clock read after it.
        long before = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_setSleepTime).performClick();
        Intent set = shadowOf(app).getNextStartedService();
        assertEquals("SET_ALARM", set.getAction());
        long time = set.getLongExtra("TIME", 0);
        assertTrue(time >= before + 1_800_000 && time <= System.currentTimeMillis() + 1_800_000);
        // The preference holds the duration in milliseconds, not the end time, and the reopened
        // dialog shows it as 30 minutes.
        assertEquals(1_800_000, PrefStore.with(app).getIntegerData("sleepTime", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = openSleepDialog();
        assertEquals("30", ((TextView) dialog.findViewById(R.id.tv_sleepValue)).getText().toString());
        dialog.findViewById(R.id.but_reset).performClick();
        assertEquals("RESET_ALARM", shadowOf(app).getNextStartedService().getAction());
        assertEquals(0, PrefStore.with(app).getIntegerData("sleepTime", 0));
    }

    @Test
    public void theSleepTimerClosesTheScreenAtItsTimeUnlessReset() {
        // The 2-minute timer replaces the 1-minute one: at 90 seconds, past the first deadline,
        // the screen is still open.
        setSleepTimer(1);
        setSleepTimer(2);
        Host.idle(90_000);
        assertFalse(landing.isFinishing());
        // Reset cancels the 2-minute timer, so at 150 seconds in all the screen is still open.
        openSleepDialog().findViewById(R.id.but_reset).performClick();
        Host.idle(60_000);
        assertFalse(landing.isFinishing());
        setSleepTimer(1);
        // 61 seconds passes the 1-minute deadline, which stops playback and finishes the screen.
        Host.idle(61_000);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void exitStopsPlaybackAndClosesTheScreen() {
        shadowOf(landing).clickMenuItem(R.id.action_exit);
        Host.idle(100);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void aVoiceSearchPlaysTheMatchingStationOnConnectingOrAtOnce() {
        // The first query arrives while the screen is stopped and the second while it is only
        // paused. The third is the intent of a newly built screen; each must select its matching
        // station.
        controller.pause().stop();
        controller.newIntent(search("latina"));
        controller.restart().resume();
        Host.idle(1000);
        assertEquals("pura_latina", session().getMetadata().getDescription().getMediaId());
        controller.pause();
        controller.newIntent(search("rock"));
        controller.resume();
        Host.idle(1000);
        assertEquals("pura_rock", session().getMetadata().getDescription().getMediaId());
        // landing is reassigned so that session() reads the new screen's controller.
        landing = Robolectric.buildActivity(ActivityLandingScreen.class, search("chill")).setup().get();
        Host.idle(1000);
        assertEquals("pura_chill", session().getMetadata().getDescription().getMediaId());
    }

    @Test
    public void searchMatchesNamesIgnoringCaseAndChangesNothingWithoutAMatch() throws Exception {
        MediaControllerCompat.TransportControls controls = session().getTransportControls();
        // Upper-case ROCK still matches Pura Rock, and the one /rock request shows the stream was
        // opened once.
        controls.playFromSearch("ROCK", null);
        Host.idle(1000);
        assertEquals("pura_rock", session().getMetadata().getDescription().getMediaId());
        assertEquals(1, Collections.frequency(requests, "/rock"));
        // A query with no match leaves Pura Rock selected, while the empty query below selects
        // pura_hits.
        controls.playFromSearch("jazz", null);
        Host.idle(100);
        assertEquals("pura_rock", session().getMetadata().getDescription().getMediaId());
        controls.playFromSearch("", null);
        Host.idle(100);
        assertEquals("pura_hits", session().getMetadata().getDescription().getMediaId());
        controls.playFromSearch("chill", null);
        Host.idleUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        Host.idle(1000);
        // Playback started by a search is paused by the screen's own play/pause button.
        landing.findViewById(R.id.img_playPause).performClick();
        Host.idle(100);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void anotherBrowserClientGetsTheStationsAndItsStopClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> stations = new ArrayList<>();
        // A one-element array lets the callback reach the browser it is passed to, because a
        // captured local must be effectively final and is not assigned until the constructor
        // returns.
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        // Subscribing needs the root, which is only known once the connection is
                        // up.
                        browser[0].subscribe(browser[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                            @Override
                            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                                for (MediaBrowserCompat.MediaItem child : children) {
                                    stations.add(child.getDescription().getTitle().toString());
                                }
                            }
                        });
                    }
                }, null);
        browser[0].connect();
        Host.idle(100);
        assertEquals("[Pura Hits, Pura Latina, Pura Rock, Pura Chill]", stations.toString());
        // A stop sent through a second controller on the same session token ends playback and
        // closes the landing screen too.
        new MediaControllerCompat(app, browser[0].getSessionToken()).getTransportControls().stop();
        Host.idle(100);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertTrue(landing.isFinishing());
    }

    private AlertDialog openSleepDialog() {
        // The returned dialog is whichever dialog is latest, so this relies on the timer menu item
        // opening one.
        shadowOf(landing).clickMenuItem(R.id.action_timer);
        Host.idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void setSleepTimer(int minutes) {
        AlertDialog dialog = openSleepDialog();
        ((SeekArc) dialog.findViewById(R.id.seekArc)).setProgress(minutes);
        dialog.findViewById(R.id.but_setSleepTime).performClick();
        Host.idle(100);
    }

    private static Intent search(String query) {
        return new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private MediaControllerCompat session() {
        return MediaControllerCompat.getMediaController(landing);
    }

    /**
     * Before the session reports any state, state() returns STATE_NONE, so idleUntil conditions
     * can be checked from the start.
     */
    private int state() {
        PlaybackStateCompat state = session().getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }
}
