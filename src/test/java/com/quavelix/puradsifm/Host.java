package com.quavelix.puradsifm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.ParcelableListBinder;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManagerGlobal;

import androidx.media.MediaBrowserServiceCompat;

import com.quavelix.puradsifm.service.MusicService;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The part of a device that Robolectric lacks, for the start and the tests alike: it binds
 * MusicService, creates Picasso's provider, hands the intents the app starts the service with to
 * MusicService.onStartCommand, joins media sessions to their controllers as the system's media
 * session service does, and draws the windows, which runs the animations that advance as they draw
 * (a drawer opening, say).
 */
final class Host {

    /** Kept referenced: the service binder holds it weakly. */
    static MusicService service;

    private Host() {
    }

    /** Starts the launcher activity of the manifest, as a launcher does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(app.getSystemService(Context.MEDIA_SESSION_SERVICE), "mService",
                proxy(ISessionManager.class, (manager, method, args) -> method.getName().equals("createSession")
                        ? new SessionRecord((ISessionCallback) args[1]).session : null));
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launcher).setup();
    }

    /** Launches the app and lets the splash hand over to the landing screen, which it returns. */
    static ActivityController<ActivityLandingScreen> start() throws ClassNotFoundException {
        launch();
        idle(3000);
        ActivityController<ActivityLandingScreen> landing = open();
        idle(1000);
        return landing;
    }

    /** Creates and shows the activity that the app started last. */
    static ActivityController<ActivityLandingScreen> open() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityLandingScreen.class, intent).setup();
    }

    /**
     * Runs the main looper for this long, handing started-service intents on as they come and
     * drawing the windows every 100 ms.
     */
    static void idle(long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (long step = 0; step < millis; step += 100) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service.onStartCommand(intent, 0, 0);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String name : windows.getViewRootNames()) {
                windows.getRootView(name).draw(canvas);
            }
        }
    }

    /** Idles until done holds, for at most ten seconds, giving threads real time to answer. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * Robolectric's MediaController answers from values a test sets: this shadow lets its own
     * code talk to the session through SessionRecord instead.
     */
    @Implements(MediaController.class)
    public static class RealMediaController {
    }

    /**
     * The system's side of one media session: it keeps what the session sets, answers its
     * controllers from that, tells their callbacks of each change ("setX" calls "onXChanged"), and
     * hands each command of a controller ("x" or "sendX") to the session's callback ("onX").
     */
    private static class SessionRecord implements InvocationHandler {
        private final Map<String, Object> values = new HashMap<>();
        private final List<ISessionControllerCallback> callbacks = new ArrayList<>();
        private final Binder binder = new Binder();
        private final ISessionCallback sessionCallback;
        private final ISessionController controller = proxy(ISessionController.class, this);
        final ISession session = proxy(ISession.class, this);

        SessionRecord(ISessionCallback sessionCallback) {
            this.sessionCallback = sessionCallback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            String name = method.getName();
            Class<?> type = method.getDeclaringClass();
            if (type == Object.class) {
                return method.invoke(this, args);
            } else if (name.equals("asBinder")) {
                return binder;
            } else if (name.equals("getController")) {
                return controller;
            } else if (name.equals("getBinderForSetQueue")) {
                return new ParcelableListBinder<>(MediaSession.QueueItem.class,
                        queue -> update("Queue", new ParceledListSlice<>(queue)));
            } else if (name.equals("registerCallback")) {
                callbacks.add((ISessionControllerCallback) args[1]);
            } else if (name.equals("unregisterCallback")) {
                callbacks.remove(args[0]);
            } else if (name.equals("getFlags")) {
                return ((Integer) values.getOrDefault("Flags", 0)).longValue();
            } else if (type == ISession.class && name.startsWith("set")) {
                update(name.substring(3), args[0]);
            } else if (type == ISessionController.class && name.startsWith("get")) {
                Object value = values.get(name.substring(3));
                return value != null || method.getReturnType() != int.class ? value : 0;
            } else if (type == ISessionController.class) {
                Object[] callbackArgs = new Object[args.length + 2];
                callbackArgs[0] = args[0];
                callbackArgs[1] = Process.myPid();
                callbackArgs[2] = Process.myUid();
                System.arraycopy(args, 1, callbackArgs, 3, args.length - 1);
                String verb = name.startsWith("send") ? name.substring(4) : name;
                String callbackName = "on" + Character.toUpperCase(verb.charAt(0)) + verb.substring(1);
                for (Method callback : ISessionCallback.class.getMethods()) {
                    if (callback.getName().equals(callbackName) && callback.getParameterCount() == callbackArgs.length) {
                        callback.invoke(sessionCallback, callbackArgs);
                    }
                }
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }

        private void update(String key, Object value) {
            values.put(key, value);
            for (Method method : ISessionControllerCallback.class.getMethods()) {
                if (method.getName().equals("on" + key + "Changed")) {
                    for (ISessionControllerCallback callback : new ArrayList<>(callbacks)) {
                        try {
                            method.invoke(callback, value);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }
}
