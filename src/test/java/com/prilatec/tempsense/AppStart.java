package com.prilatec.tempsense;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prilatec.tempsense.bean.MemberInfo;
import com.prilatec.tempsense.ble.BLEService;
import com.prilatec.tempsense.db.Database;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does for the tests: the real BLEService is created and its binder handed to
 * bindService (a local service), then the launcher activity MainActivity is created and shown. It also runs the
 * app's loopers, finds what is on screen by its text, and follows the screens an activity starts.
 */
public final class AppStart {
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public static BLEService service;
    private static final Map<Activity, Intent> REQUESTS = new HashMap<>();

    private AppStart() {
    }

    /** MainActivity with the permissions it asks for granted. */
    public static ActivityController<MainActivity> main() {
        return main(true);
    }

    public static ActivityController<MainActivity> main(boolean grantPermissions) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        if (grantPermissions) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        service = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                service.onBind(new Intent(app, BLEService.class)));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** A fresh start with these members stored, each with its name in lower case as its header. */
    public static void storeMembers(String... names) {
        reset();
        for (String name : names) {
            MemberInfo member = new MemberInfo();
            member.setHeader(name.toLowerCase());
            member.setName(name);
            Database.init(RuntimeEnvironment.getApplication()).addMember(member);
        }
    }

    /** The app keeps state in statics (the database, the connection state) that outlive one test's application. */
    public static void reset() {
        setStatic(Database.class, "mInstance", null);
        MainActivity.change = 0;
        REQUESTS.clear();
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and the app's HandlerThreads, and lets other threads hand their work back. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
    }

    /** Lets the clock move on, as time passes for the app. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    /** Idles until the condition holds (work on plain threads, such as ProgressUtils' jobs, takes real time). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The thread of this name that was started since the before snapshot of the live threads. */
    public static Thread newThread(String name, Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> name.equals(thread.getName()) && !before.contains(thread)).findFirst().get();
    }

    /** Turns a wheel to the value as a scroll does: the value-change listener hears it. */
    public static void spin(NumberPicker picker, int value) {
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Runs what the thread's looper has queued, while the main thread runs nothing. */
    public static void idle(Thread worker) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread() == worker) {
                shadowOf(looper).idle();
            }
        }
    }

    public static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** What the TextView with this id shows. */
    public static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String title(Activity activity) {
        return shown(activity, R.id.title_toolbar);
    }

    /** The navigation icon slides the main pane aside and shows the member pane. */
    public static void openMemberPane(MainActivity main) {
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) {
                main.toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** The TextView showing exactly this text in any window (the activity, its alerts, popup windows), or null. */
    public static TextView find(String text) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
            TextView found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks what shows this text: through itself or its clickable parent, or a plain list row through its list. */
    public static void click(String text) {
        View view = find(text);
        assertNotNull("nothing shows \"" + text + "\"", view);
        View child = view;
        while (child.getParent() instanceof View && !(child.getParent() instanceof AdapterView) && !child.isClickable()) {
            child = (View) child.getParent();
        }
        if (!child.isClickable() && child.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) child.getParent();
            int position = list.getPositionForView(child);
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
        } else {
            child.performClick();
        }
        idle();
    }

    /** Creates and shows the screen that the activity started last, which must be of the given class. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no activity started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started.intent).setup();
        REQUESTS.put(screen.get(), started.intent);
        idle();
        return screen;
    }

    /** Hands the finished screen's result back to the activity that opened it, as Android does, and destroys the screen. */
    public static void back(Activity to, ActivityController<? extends Activity> screen) {
        Activity finished = screen.get();
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(to).receiveResult(REQUESTS.remove(finished), shadow.getResultCode(), shadow.getResultIntent());
        screen.pause().stop().destroy();
        idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
