/*
 * Walks the main screen's menu, settings, language, help, feedback, hint and shortcut panels and
 * checks that each one reaches its screen, or reaches the chat with the expected reply. Each test
 * gets a fresh Host on MainActivity. open() taps Menu and then an entry by its English label,
 * which relies on the phone being English by default. The language test starts the app over by
 * rerunning MyApplication.onCreate and making a new Host, so only saved settings can keep the
 * strings Chinese. Host.backend and UploadRoutes expose what the test server received.
 */
package com.pelledor.lunci;

import android.widget.EditText;
import android.widget.TextView;

import com.pelledor.lunci.activity.AboutActivity;
import com.pelledor.lunci.activity.FeedbackActivity;
import com.pelledor.lunci.activity.HelpActivity;
import com.pelledor.lunci.activity.ImagePickerActivity;
import com.pelledor.lunci.activity.LanguageActivity;
import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.SettingsActivity;
import com.pelledor.lunci.activity.TranslateActivity;
import com.pelledor.lunci.backend.UploadRoutes;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.speech.XFWakeupService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.pelledor.lunci.ChatTest.lastRow;
import static com.pelledor.lunci.ChatTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's menu, panels and the screens it opens. Robolectric's phone is English, so the
 * app starts in English, unless a test gives the phone another language.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
        host.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void open(String entry) {
        // Both taps are asserted, so a missing menu or entry fails here rather than at a later
        // step.
        assertTrue(host.tap("Menu"));
        assertTrue(host.tap(entry));
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        String[] entries = {"Settings", "Language", "Translate", "Help center", "Feedback", "About"};
        // The two arrays pair up by index, so an entry added to one needs its screen at the same
        // position in the other.
        Class<?>[] screens = {SettingsActivity.class, LanguageActivity.class, TranslateActivity.class,
                HelpActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            open(entries[i]);
            assertEquals(screens[i], host.top().getClass());
            host.back();
            // Each back must land on the main screen, so every pass of the loop opens the menu
            // from there.
            assertTrue(host.top() instanceof MainActivity);
        }
    }

    @Test
    public void settingsSwitchesSaveAndAct() {
        // A message is sent first, so the chat has rows for the clear step at the end to remove.
        type(host, "1加1等于几");
        open("Settings");
        host.tap("switch_wake_up");
        assertTrue(SettingsData.getBoolean("SHOULD_WAKE_UP", false));
        // The wake-up switch both saves SHOULD_WAKE_UP and runs XFWakeupService; switching it off
        // again must stop the service.
        assertTrue(host.runs(XFWakeupService.class));
        host.tap("switch_wake_up");
        assertFalse(host.runs(XFWakeupService.class));
        host.tap("switch_upload_app");
        // App upload is checked on the backend side: the app's own package must arrive under the
        // name Lunci.
        assertTrue(host.waitFor(() -> "com.pelledor.lunci".equals(UploadRoutes.INSTALLED_APPS.get("Lunci")), 3000));
        host.tap("Clear chat history");
        host.tap("OK");
        // Clearing needs the confirm dialog's OK; afterwards both the in-memory list and the
        // database count must be empty.
        assertTrue(MsgData.getMsgList().isEmpty());
        assertEquals(0, MsgData.getAllDBInfo());
    }

    @Test
    public void languageSwitchChangesStringsAndSurvivesRestart() throws Exception {
        open("Language");
        host.tap("中文");
        host.tap("Done");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("发送", ((TextView) host.top().findViewById(R.id.bt_send)).getText().toString());
        // Switching the language also switches the quick functions to Chinese keys.
        assertTrue(Configs.QUICK_FUNCTIONS.containsKey("讲笑话"));
        host.stop();
        // A new start of the app on the same English phone.
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        host = new Host(null);
        host.launch(MainActivity.class);
        assertEquals("发送", ((TextView) host.top().findViewById(R.id.bt_send)).getText().toString());
    }

    @Test
    public void helpPhraseReachesTheChat() {
        open("Help center");
        // Turned, the screen keeps one list, which still opens its pages.
        host.recreate(false);
        host.tap("Daily life");
        host.tap("Time");
        host.tap("What time is it");
        assertTrue(host.top() instanceof MainActivity);
        // The tapped phrase is expected as the chat row at index 1.
        assertEquals("What time is it", MsgData.getMsgList().get(1).getTextRead());
    }

    @Test
    public void feedbackWithPictureReachesBackendAndClosesScreen() throws Exception {
        open("Feedback");
        host.tap("Send");
        // Sending with empty text only shows a toast and leaves the screen open.
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) host.top().findViewById(R.id.edit_text)).setText("The voice is too low");
        // image_add_1 opens the picker, and picking screen.png returns to the feedback screen.
        host.tap("image_add_1");
        assertTrue(host.waitFor(() -> host.top() instanceof ImagePickerActivity, 2000));
        host.tap("screen.png");
        assertTrue(host.top() instanceof FeedbackActivity);
        host.tap("Send");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        // The backend receives the form with the typed text as msg and the picked file's name as
        // the first entry of files.
        JSONObject form = host.backend.feedback.received.get(0);
        assertEquals("The voice is too low", form.getString("msg"));
        assertEquals("screen.png", form.getJSONArray("files").getString(0));
    }

    /**
     * A hint shown after a refresh and a shortcut each reach the chat and get their computed reply;
     * the English ones get the replies of the Chinese ones they stand for.
     */
    private void hintAndShortcutGetTheirReplies(String hint, String shortcuts, String joke) {
        int refreshes = 0;
        // Each pass refreshes once and then tries to tap the quoted hint; refreshes counts the
        // misses, so after 20 misses the loop ends and the next assertions fail.
        do {
            assertTrue(host.tap("refresh"));
        } while (!host.tap("\"" + hint + "\"") && ++refreshes < 20);
        assertTrue(host.waitFor(() -> lastRow().getType() == 1, 3000));
        assertEquals(hint, MsgData.getMsgList().get(1).getTextRead());
        // The English hint gets the same computed answer as the Chinese one it stands for.
        assertEquals("1加1等于2", lastRow().getTextRead());
        // Once a hint is sent, the hint panel is no longer shown.
        assertFalse(host.top().findViewById(R.id.hl_hints).isShown());
        host.tap(shortcuts);
        assertTrue(host.tap(joke));
        // The joke text must be the second-to-last row, with its reply after it; that reply must
        // not be the failure text.
        assertTrue(host.waitFor(() -> joke.equals(MsgData.getMsgList().get(MsgData.getMsgList().size() - 2).getTextRead()), 3000));
        assertNotEquals("很抱歉，我好像短路了一下", lastRow().getTextRead());
    }

    @Test
    public void hintAndQuickFunctionSendTheirText() {
        // Also after Android killed the app in the background, the shortcuts open, and brought the
        // screen back.
        host.tap("Shortcuts");
        host.recreate(true);
        hintAndShortcutGetTheirReplies("What is 1 plus 1", "Shortcuts", "Joke");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void hintAndQuickFunctionOfAChinesePhoneGetTheirReplies() {
        hintAndShortcutGetTheirReplies("1加1等于几", "快捷", "讲笑话");
    }

    @Test
    public void debugCodeShowsServerSwitch() {
        // Typing the debug code makes a server switch appear among the shortcuts.
        type(host, "#*showdebug*#");
        host.tap("Shortcuts");
        assertTrue(host.tap(Configs.SWITCH_SERVER));
        // The first tap points BACKEND_HOST at the local address and saves it in the settings.
        assertEquals("http://127.0.0.1:8081/", Configs.BACKEND_HOST);
        assertEquals("http://127.0.0.1:8081/", SettingsData.getString("BACKEND_HOST", null));
        host.tap(Configs.SWITCH_SERVER);
        // The second tap switches back to the test backend, which is checked on BACKEND_URL with
        // "chat/" removed.
        assertEquals(host.backend.host(), Configs.BACKEND_URL.replace("chat/", ""));
    }
}
