/*
 * Robolectric tests of the chat flow: the splash screen leading to MainActivity, a typed message
 * and its reply, a failing backend, and history reloaded after a restart. Host is given no output
 * stream here, so it prints nothing. lastRow and type are static so that CardsTest drives its
 * chats the same way.
 */
package com.pelledor.lunci;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.SplashActivity;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.model.Msg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Newest row. An empty list throws IndexOutOfBoundsException.
     */
    static Msg lastRow() {
        List<Msg> rows = MsgData.getMsgList();
        return rows.get(rows.size() - 1);
    }

    static void type(Host host, String text) {
        ((EditText) host.top().findViewById(R.id.et_input)).setText(text);
        host.top().findViewById(R.id.bt_send).performClick();
        // The user's own row has type -1, so any other type means a reply has come. After 5 s this
        // returns without failing, and callers check the rows themselves.
        host.waitFor(() -> lastRow().getType() != -1, 5000);
    }

    @Test
    public void launchFollowsSplashToMainScreen() {
        host.launch(SplashActivity.class);
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
    }

    /**
     * How many times the main screen was asked for since the last call.
     */
    private static int mainScreensStarted() {
        int started = 0;
        // Takes every start from Robolectric's queue, so a second call counts only the starts
        // since the first. This test never calls Host.step, which takes from the same queue.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                started++;
            }
        }
        return started;
    }

    @Test
    public void splashOpensMainOnceAfterThePermissionsAndNotAfterRefusalOrBack() throws Exception {
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Android pauses the splash while it asks.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        // Both permissions are refused.
        splash.get().onRequestPermissionsResult(123, asked, refused);
        splash.resume();
        // Nothing opens the main screen after a refusal.
        assertEquals(0, mainScreensStarted());
        splash.pause().stop().destroy();

        splash = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        // The permissions are granted before the result arrives, so the activity's own permission
        // checks pass as well.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.get().onRequestPermissionsResult(123, asked, granted);
        splash.resume();
        // Left with back before its time is up.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Sleeps 2.5 s on the real clock so any delayed start from either splash has had time to
        // happen. Only the granted one may count.
        Thread.sleep(2500);
        assertEquals(1, mainScreensStarted());
    }

    @Test
    public void typedMessageGivesUserRowAndComputedReply() {
        host.launch(MainActivity.class);
        type(host, "12乘以3等于几");
        List<Msg> rows = MsgData.getMsgList();
        assertEquals("12乘以3等于几", rows.get(rows.size() - 2).getTextRead());
        // The second-to-last row is the user's message, with type -1.
        assertEquals(-1, rows.get(rows.size() - 2).getType());
        assertEquals("12乘以3等于36", lastRow().getTextRead());
    }

    @Test
    public void failingBackendGivesNetworkErrorRow() {
        host.launch(MainActivity.class);
        // With the backend stopped before sending, the request fails.
        host.backend.stop();
        type(host, "你好");
        assertEquals("哎呀，很抱歉，我的网络好像出了点问题", lastRow().getTextRead());
    }

    @Test
    public void historyComesBackAfterRestart() throws Exception {
        host.launch(MainActivity.class);
        type(host, "你好");
        host.stop();
        // The in-memory list is emptied, so the rows can only come back from what was stored.
        MsgData.getMsgList().clear();
        host = new Host(null);
        host.launch(MainActivity.class);
        // Waits up to 2 s for at least two rows. The user's message must be the second-to-last.
        assertTrue(host.waitFor(() -> MsgData.getMsgList().size() >= 2, 2000));
        assertEquals("你好", MsgData.getMsgList().get(MsgData.getMsgList().size() - 2).getTextRead());
    }
}
