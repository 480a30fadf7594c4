/*
 * Robolectric tests that each send one chat message to the main screen and check three things: the
 * reply rows in MsgData, the screen that tapping a card opens, and the system settings a command
 * changes. Every test starts on a new Host launched on MainActivity. What Host prints is captured,
 * so a test can look for the intent it printed. send types the text and lets the replies settle
 * before the assertions read the end of the row list.
 */
package com.pelledor.lunci;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.pelledor.lunci.activity.ImageActivity;
import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.WebActivity;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.model.Msg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Collects Host's printed lines as UTF-8. The launch test searches it for the intent that
     * started another package's activity, because Host opens only the app's own activities and
     * prints the others as intent lines.
     */
    private final ByteArrayOutputStream mPrinted = new ByteArrayOutputStream();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Building Host resets the app's statics and starts the backend, so launching MainActivity
        // must come after it.
        host = new Host(new PrintStream(mPrinted, true, "UTF-8"));
        host.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        // Closes every open activity and service and stops the backend, so the next test's Host
        // starts with none of them.
        host.stop();
    }

    /**
     * Sends the text and waits until the reply's rows and screens have come.
     */
    private void send(String text) {
        ChatTest.type(host, text);
        // ChatTest.type returns once the last row is no longer the user's own, but a reply can add
        // more rows. settle keeps stepping until the row count has stayed the same for 300 ms, and
        // gives up after 5 s.
        host.settle(300, 5000);
    }

    /**
     * Counts back from the newest row: row(0) is the last and row(1) the one before it. An index
     * past the start of the list throws IndexOutOfBoundsException.
     */
    private static Msg row(int fromEnd) {
        List<Msg> rows = MsgData.getMsgList();
        return rows.get(rows.size() - 1 - fromEnd);
    }

    private ShadowWebView web() {
        // Fails unless the tap opened a WebActivity, then returns the shadow that records what its
        // web view was asked to load.
        assertTrue(host.top() instanceof WebActivity);
        return shadowOf((WebView) host.top().findViewById(R.id.web_view));
    }

    @Test
    public void weatherGivesOneCardPerDayThatOpensTheCitysWeatherPage() {
        send("哈尔滨天气");
        // The three newest rows must all be weather cards (type 11), one per day. row(2), the
        // oldest of the three, is the first day.
        for (int i = 0; i < 3; i++) {
            assertEquals(11, row(i).getType());
        }
        assertEquals("哈尔滨今天小雪，气温:零下18至零下9度", row(2).getTextRead());
        // The date must have the form year-month-day followed by a weekday. On failure, the actual
        // date is shown as the message.
        assertTrue(row(2).getWeather().getDate(), row(2).getWeather().getDate().matches("\\d{4}-\\d\\d-\\d\\d 周[日一二三四五六]"));
        // tap clicks the first shown view labelled with the city, or its nearest clickable
        // ancestor.
        assertTrue(host.tap("哈尔滨"));
        assertEquals("https://m.baidu.com/s?word=哈尔滨天气", web().getLastLoadedUrl());
    }

    @Test
    public void weatherTextWithoutColonKeepsItsCards() {
        send("上海明天会下雨吗");
        assertEquals(11, row(2).getType());
        assertEquals("上海明天有小雨", row(2).getTextRead());
    }

    @Test
    public void cityWithoutWeatherGivesTheServiceError() {
        send("火星天气");
        // The newest row carries the service error text.
        assertEquals("很抱歉，天气查询服务出错了", row(0).getTextRead());
    }

    @Test
    public void stockGivesTextAndCardThatOpensTheStockPage() {
        send("查一下腾讯股票");
        // The reply is two rows: the text at row(1), then the stock card at row(0).
        assertEquals("腾讯控股现价372.60，上涨1.20%", row(1).getTextRead());
        assertEquals("00700", row(0).getStock().getCode());
        assertTrue(host.tap("腾讯控股"));
        // The card's page address is built on the backend's host, which Host also saved as the
        // app's backend setting.
        assertEquals(host.backend.host() + "cards/stock/00700", web().getLastLoadedUrl());
    }

    @Test
    public void newsRowOpensItsPage() {
        send("看新闻");
        assertEquals(13, row(0).getType());
        // A news reply is a single row of type 13 that holds four items. Tapping one item's title
        // opens that item's page.
        assertEquals(4, row(0).getNewsList().size());
        assertTrue(host.tap("城市马拉松周末开跑，三万名选手参赛"));
        assertEquals(host.backend.host() + "cards/news/1", web().getLastLoadedUrl());
    }

    @Test
    public void webGivesLinkCardAndOpensThePage() {
        send("打开百度网站");
        assertEquals(16, row(0).getType());
        assertEquals(host.backend.host() + "cards/web/baidu", web().getLastLoadedUrl());
    }

    @Test
    public void recipeSearchShowsTheFoundRecipes() {
        send("红烧肉怎么做");
        assertEquals("为您找到红烧肉的做法", row(0).getTextRead());
        // The recipe page is loaded as HTML data rather than an address, so its text is checked.
        // It must name the dish and an ingredient, and must not contain a different dish.
        String page = web().getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("红烧肉") && page.contains("五花肉"));
        assertFalse(page.contains("麻婆豆腐"));
    }

    @Test
    public void pictureReplyGivesImageCardThatOpensTheImage() {
        send("来张猫的图片");
        assertEquals(2, row(0).getType());
        assertEquals(host.backend.host() + "cards/picture/cat.png", row(0).getImageUrl());
        // An image view has no text, so it is found by its id name.
        assertTrue(host.tap("image"));
        assertTrue(host.top() instanceof ImageActivity);
        // The address reaches ImageActivity as its url extra.
        assertEquals(row(0).getImageUrl(), host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void translationGivesTheTranslatedText() {
        send("把谢谢翻译成英文");
        assertEquals("Thank you", row(0).getTextRead());
    }

    @Test
    public void launchStartsTheInstalledAppOfThatLabel() {
        send("打开时钟");
        assertEquals("正在为您打开时钟", row(0).getTextRead());
        // The component is the clock activity Handset installed with this label. The full printed
        // output is the failure message.
        assertTrue(mPrinted.toString(), mPrinted.toString().contains("cmp=com.android.deskclock/.Main }"));
    }

    @Test
    public void launchOfAnAppNotInstalledSaysSo() {
        send("打开微信");
        assertEquals("很抱歉，没有找到应用 微信", row(0).getTextRead());
        // A bracket is only a character of the name.
        send("打开时钟:(");
        // Everything after the command word, punctuation included, is taken as the name of the
        // missing app, even though an app labelled with the part before the colon is installed.
        assertEquals("很抱歉，没有找到应用 时钟:(", row(0).getTextRead());
    }

    @Test
    public void settingsChangeWhatTheManagersHold() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so one step up must give 6. Flag 0 asks for no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        send("音量调大");
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("已为您调高音量", row(0).getTextRead());

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        send("亮度调高");
        // Brightness starts at 100 and must end at 135, a rise of 35.
        assertEquals(135, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Each setting is put into the opposite state first, so the command has to change it.
        wifi.setWifiEnabled(true);
        send("关闭WiFi");
        assertFalse(wifi.isWifiEnabled());

        BluetoothAdapter.getDefaultAdapter().disable();
        send("打开蓝牙");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
