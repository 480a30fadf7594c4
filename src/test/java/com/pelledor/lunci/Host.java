package com.pelledor.lunci;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelledor.lunci.backend.BotBackend;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.model.DaoSession;
import com.pelledor.lunci.model.Msg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device around the app under Robolectric, which only records what the app asks for:
 * it runs the backend stand-in and points the backend setting at it, opens each started activity
 * as Android would and closes each one that finishes, answers permission requests as a user who
 * allows them, and tells what appears (screens, chat rows, toasts) when given a stream to print to.
 */
public class Host {
    public final BotBackend backend;
    private final PrintStream mOut;
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> mAnswered = new ArrayList<>();
    private int mShownRows;
    private int mShownToasts;

    public Host(PrintStream out) throws Exception {
        mOut = out;
        resetStatics();
        backend = new BotBackend();
        SettingsData.save("BACKEND_HOST", backend.host());
        Configs.setBackendHost(backend.host());
    }

    /**
     * Robolectric keeps the app's classes from one test to the next: a test starts as a fresh
     * process would, with no singletons, no chat list and the flags that nothing has set yet.
     */
    private static void resetStatics() throws Exception {
        Path root = Paths.get("target/classes/com/pelledor/lunci");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = "com.pelledor.lunci." + root.relativize(file).toString()
                        .replace(".class", "").replace('/', '.');
                Class<?> type = Class.forName(name, false, Host.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        MsgData.getMsgList().clear();
        Field session = MsgData.class.getDeclaredField("sDaoSession");
        session.setAccessible(true);
        if (session.get(null) != null) {
            ((DaoSession) session.get(null)).getDatabase().close();
        }
        for (String field : new String[]{"sDaoSession", "sLastTime"}) {
            Field f = MsgData.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == long.class ? (Object) 0L : null);
        }
        Configs.ACTIVITIES.clear();
        Configs.TEXT_INPUT = Configs.CALLING = Configs.IS_CONFIRM = Configs.isNavi = Configs.HAS_PLAY = false;
        Configs.SHOULD_TRANSLATE = Configs.SHOW_DEBUG = Configs.IS_IGNORE_UPDATE_CONTACTS = false;
        Configs.DIALOG_END = true;
        Configs.MUSIC_INFO = Configs.FM_INFO = Configs.CHILD_INFO = null;
        Configs.MUSIC_LIST = null;
        Configs.FM_LIST = null;
    }

    public void stop() {
        while (!mStack.isEmpty()) {
            mStack.remove(mStack.size() - 1).pause().stop().destroy();
        }
        backend.stop();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        open(new Intent(RuntimeEnvironment.getApplication(), activityClass));
        step();
        return activityClass.cast(top());
    }

    private void open(Intent intent) {
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            mStack.add(controller.setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        print("[screen] " + top().getClass().getSimpleName());
    }

    /**
     * One turn of the device: runs what is due on the main thread, then opens, closes and answers
     * what the app asked for meanwhile.
     */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(intent);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                print("[intent] " + intent);
            }
        }
        while (!mStack.isEmpty() && top().isFinishing()) {
            mStack.remove(mStack.size() - 1).pause().stop().destroy();
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).restart().resume();
                print("[screen] " + top().getClass().getSimpleName());
            }
        }
        if (!mStack.isEmpty()) {
            answerPermissions(top());
        }
        shadowOf(Looper.getMainLooper()).idle();
        printNews();
    }

    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && !mAnswered.contains(request)) {
            mAnswered.add(request);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void printNews() {
        List<Msg> rows = MsgData.getMsgList();
        if (mShownRows > rows.size()) {
            mShownRows = 0;
        }
        for (; mShownRows < rows.size(); mShownRows++) {
            Msg msg = rows.get(mShownRows);
            if (msg.getType() != -2) {
                print("[row " + msg.getType() + "] " + msg.getTextRead());
            }
        }
        if (ShadowToast.shownToastCount() > mShownToasts) {
            mShownToasts = ShadowToast.shownToastCount();
            print("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The windows on the screen, the topmost first: dialogs and pop-ups over the activities.
     */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
            Collections.reverse(roots);
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, List<View> shown) {
        if (!view.isShown()) {
            return;
        }
        shown.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /**
     * The shown views of the topmost window, in layout order.
     */
    public static List<View> shownViews() {
        List<View> shown = new ArrayList<>();
        for (View root : windows()) {
            collect(root, shown);
            if (!shown.isEmpty()) {
                break;
            }
        }
        return shown;
    }

    static String label(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view.getContentDescription() != null) {
            return view.getContentDescription().toString();
        }
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
    }

    /**
     * Taps the first shown view whose text, content description or id name is the given one, as
     * a finger would: the click goes to the nearest view that takes clicks.
     */
    public boolean tap(String what) {
        for (View view : shownViews()) {
            if (what.equals(label(view)) || (view.getId() > 0 && what.equals(view.getResources().getResourceEntryName(view.getId())))) {
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                if (target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                } else {
                    target.performClick();
                }
                step();
                return true;
            }
        }
        print("[not shown] " + what);
        return false;
    }

    public void back() {
        List<View> roots = windows();
        if (!roots.isEmpty() && top() != null && roots.get(0) != top().getWindow().getDecorView()) {
            roots.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            roots.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
        step();
    }

    public void screen() {
        StringBuilder texts = new StringBuilder("[screen] " + (top() == null ? "none" : top().getClass().getSimpleName()) + ":");
        for (View view : shownViews()) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append(" | ").append(((TextView) view).getText());
            }
        }
        print(texts.toString());
    }

    private void print(String line) {
        if (mOut != null) {
            mOut.println(line);
        }
    }

    /**
     * Steps until the condition holds or the time is up; tells whether it holds.
     */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Steps until nothing new has come for quietMillis, or maxMillis have passed.
     */
    public void settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        int rows = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            step();
            if (MsgData.getMsgList().size() != rows) {
                rows = MsgData.getMsgList().size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > quietMillis) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
