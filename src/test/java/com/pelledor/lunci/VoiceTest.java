/*
 * Checks the voice path: tapping iv_voice and hearing text through Host passes it to the bot, and
 * the bot's reply is spoken. setUp builds the Host without launching anything, so each test
 * launches MainActivity itself, after any settings it needs such as a used-up quota day or
 * wake-up. say() waits up to 5 s for the last row's type to differ from -1, the type the tests
 * expect on the user's own row. row() counts back from the end, with 0 as the last row. Some tests
 * read the recognizer, the fallback TextToSpeech or the translate icon's drawable to see what the
 * engines did.
 */
package com.pelledor.lunci;

import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import com.iflytek.cloud.RecognizerResult;
import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFRecognizer;
import com.pelledor.lunci.util.MediaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void say(String text) {
        host.tap("iv_voice");
        host.hear(text);
        // The wait's result is ignored; callers check the rows themselves.
        host.waitFor(() -> ChatTest.lastRow().getType() != -1, 5000);
    }

    /**
     * row(0) is the last row and row(1) the one before it; it throws when there are too few rows.
     */
    private static Msg row(int fromEnd) {
        List<Msg> rows = MsgData.getMsgList();
        return rows.get(rows.size() - 1 - fromEnd);
    }

    @Test
    public void spokenTextReachesTheBotAndTheReplyIsSpoken() {
        host.launch(MainActivity.class);
        say("12乘以3等于几");
        assertEquals("12乘以3等于几", row(1).getTextRead());
        assertEquals(-1, row(1).getType());
        assertEquals("12乘以3等于36", row(0).getTextRead());
        assertTrue(host.spoken().contains("12乘以3等于36"));
    }

    @Test
    public void replyThatKeepsTheDialogueOpenListensAgain() {
        host.launch(MainActivity.class);
        say("给10086发短信说你好");
        // The recognizer must start listening again with no tap, so the next hear goes straight
        // into the open dialogue.
        assertTrue(host.waitFor(() -> XFRecognizer.getInstance().isListening(), 5000));
        host.hear("取消");
        assertEquals("取消发送", row(0).getTextRead());
    }

    @Test
    public void recognizerErrorShowsTheAsrErrorToast() {
        MainActivity main = host.launch(MainActivity.class);
        host.tap("iv_voice");
        // The engine had heard a word of it.
        XFRecognizer.getInstance().onResult(ReflectionHelpers.callConstructor(RecognizerResult.class,
                ReflectionHelpers.ClassParameter.from(String.class, "{\"ws\":[{\"cw\":[{\"w\":\"今天\"}]}],\"ls\":false}")), false);
        // Robolectric's shadow of the listening SpeechRecognizer reports a speech timeout;
        // host.step() follows so the toast can appear.
        shadowOf(host.listening()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        host.step();
        assertEquals(main.getString(R.string.asr_error) + ":" + main.getString(R.string.no_speech),
                ShadowToast.getTextOfLatestToast());
        // That word is not part of what is said next.
        say("你好");
        assertEquals("你好", row(1).getTextRead());
    }

    @Test
    public void quotaUsedUpTodayStartsOnTheFallbackEngines() {
        // Today's day of year is saved as the used-up day, and initSpeechManufactures runs again
        // before launch, so the app starts with the fallback engines chosen.
        SettingsData.save("XF_NO_ENOUGH_DAY", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        ((MyApplication) RuntimeEnvironment.getApplication()).initSpeechManufactures();
        host.launch(MainActivity.class);
        say("你好");
        // Reads the private mTts field to reach the fallback TextToSpeech; everything Host counts
        // as spoken must equal that engine's spoken list.
        TextToSpeech fallback = ReflectionHelpers.getField(MySpeechSynthesizer.getInstance(), "mTts");
        assertEquals("你好", row(1).getTextRead());
        assertEquals(shadowOf(fallback).getSpokenTextList(), host.spoken());
        assertTrue(host.spoken().contains(row(0).getTextRead()));
    }

    @Test
    public void wakeWordOpensTheMainScreenListening() {
        SettingsData.save("SHOULD_WAKE_UP", true);
        // Wake-up is saved as on, and the app context is set before launch.
        Configs.setAppContext(RuntimeEnvironment.getApplication());
        host.launch(MainActivity.class);
        host.hear("小伦小伦");
        assertTrue(host.top() instanceof MainActivity);
        // The wake word must leave MainActivity on top with the recognizer already listening.
        assertTrue(XFRecognizer.getInstance().isListening());
        say("你好");
        assertEquals("你好", row(1).getTextRead());
    }

    @Test
    public void translationModeTurnsSpeechIntoATranslateCardThatIsPlayed() {
        MainActivity main = host.launch(MainActivity.class);
        host.tap("sw_translate");
        say("Good morning, my friend");
        assertEquals("Good morning, my friend", row(1).getTextRead());
        assertEquals(24, row(0).getType());
        assertEquals("早上好我的朋友", row(0).getTextRead());
        // The translation is played as audio fetched from the backend's text2audio path.
        assertTrue(host.player().startsWith("[playing] " + host.backend.host() + "text2audio?"));
        ImageView icon = (ImageView) main.findViewById(R.id.iv_translate);
        // While playing, the icon shows translate_voice_1; after ten seconds of idling,
        // translating has ended and the icon rests on translate_voice_3.
        assertTrue(host.waitFor(() -> frame(icon) == R.drawable.translate_voice_1, 3000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(host.waitFor(() -> !MediaUtil.isTranslating() && frame(icon) == R.drawable.translate_voice_3, 3000));
    }

    /**
     * Gives the resource id the icon's drawable was made from, or 0 when there is no drawable, so
     * frames can be compared by id.
     */
    private static int frame(ImageView icon) {
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
