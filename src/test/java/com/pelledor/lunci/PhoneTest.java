/*
 * Checks calls, text messages, contacts, alarms, timers and calendar entries started from the
 * chat, under Robolectric. Each Host writes to mPrinted, and the tests read that back through
 * printed() to find the intents, sent messages and toasts by their "[intent]", "[sms]" and
 * "[toast]" prefixes. setUp grants contact reading before the main screen starts; some tests also
 * grant the call permission or set static Configs values before they speak. say() sends text as
 * recognized speech so that replies are spoken, while ChatTest.type types it. Many checks poll
 * with host.waitFor, because announcements and replies arrive later on the main looper.
 */
package com.pelledor.lunci;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.SettingsActivity;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.speech.XFSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static com.pelledor.lunci.ChatTest.lastRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * Holds everything the Host prints during one test; printed() decodes the whole buffer each
     * time, so a check sees all output so far.
     */
    private final ByteArrayOutputStream mPrinted = new ByteArrayOutputStream();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Autoflush is on, so each println reaches the buffer at once and the polls inside waitFor
        // can see it.
        host = new Host(new PrintStream(mPrinted, true, "UTF-8"));
        // The user let the app read the contacts before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted before launch, so the main screen starts with it already in
        // place.
        host.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String printed() {
        return new String(mPrinted.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Waits up to 5 s for a view with exactly this label and only then taps it. The tap's boolean
     * result is not checked here, so the wait is what fails the test when the label never shows.
     */
    private void tapWhenShown(final String text) {
        assertTrue(host.waitFor(() -> Host.shownViews().stream().anyMatch(v -> text.equals(Host.label(v))), 5000));
        host.tap(text);
    }

    /**
     * As the recognizer hands on what the user said: the replies are spoken.
     */
    private void say(String text) {
        // Clearing TEXT_INPUT marks the message as not typed; this is a static flag, and the send
        // reads it.
        Configs.TEXT_INPUT = false;
        BotAI.sendMsg(text);
    }

    @Test
    public void callByNumberDialsAfterTheAnnouncement() throws Exception {
        say("打电话给10086");
        // The announcement offers a skip button; tapping it must lead to the CALL intent for
        // tel:10086 being printed.
        tapWhenShown(host.top().getString(R.string.skip));
        assertTrue(host.waitFor(() -> printed().contains("[intent] Intent { act=android.intent.action.CALL dat=tel:10086"), 5000));
        assertTrue(host.spoken().contains("拨打电话: 10086"));
    }

    @Test
    public void cancelRowStopsTheCall() throws Exception {
        Configs.IS_IGNORE_UPDATE_CONTACTS = true;
        // With CALL_PHONE granted the call can go out when the announcement ends, so the cancel
        // has to come while it is still being spoken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        say("打电话给10086");
        // One main-thread task at a time, to stop while the announcement is being spoken.
        long end = System.currentTimeMillis() + 5000;
        // Loops until the synthesizer reports speaking and the announcement is among the spoken
        // texts, or until 5 s pass. Running a single task per pass keeps the looper from running
        // on past the announcement into the call.
        while (!(XFSynthesizer.getInstance().isSpeeching() && host.spoken().contains("拨打电话: 10086"))
                && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                // An idle looper has nothing to run, so sleep briefly and let other threads post
                // their work.
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The screen is drawn meanwhile.
        View list = host.top().findViewById(R.id.rv_msg);
        // Measuring and laying out the list at its current bounds brings the newest rows into
        // views, so the cancel row can be found and tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(host.tap("取消拨打"));
        host.settle(300, 2000);
        assertEquals("取消拨打", lastRow().getTextRead());
        // No CALL intent may have been printed at all, for any number.
        assertFalse(printed().contains("act=android.intent.action.CALL"));
    }

    @Test
    public void callByNameWithTwoCandidatesShowsThemAndATapDials() throws Exception {
        ChatTest.type(host, "打电话给李明");
        // The first call by name is expected to offer a contact upload; after the tap, a stored
        // update time above 0 is awaited, and then the single number for 李明 must have been dialed.
        tapWhenShown(host.top().getString(R.string.upload));
        assertTrue(host.waitFor(() -> SettingsData.getLong("LAST_CONTACT_UPDATE_TIME", 0L) > 0L, 5000));
        assertTrue(printed().contains("dat=tel:13911112222"));
        ChatTest.type(host, "打电话给王伟");
        assertEquals(18, lastRow().getType());
        // Both numbers for the same name are read out in order, numbered 1 and 2.
        assertEquals("请问您要拨打哪一个？1,王伟：13700001111。2,王伟：15800002222。", lastRow().getTextRead());
        // Tapping one number dials that number and not the other.
        tapWhenShown("15800002222");
        assertTrue(host.waitFor(() -> printed().contains("dat=tel:15800002222"), 5000));
    }

    @Test
    public void smsIsSentAfterConfirmation() throws Exception {
        ChatTest.type(host, "给张三发短信说我晚点到");
        assertTrue(host.waitFor(() -> lastRow().getTextRead().equals("发送短信 张三:13812345678内容为:我晚点到。是否确认发送？"), 5000));
        ChatTest.type(host, "确认");
        assertTrue(printed().contains("[sms] 13812345678: 我晚点到"));
        assertTrue(printed().contains("[toast] 短信发送成功"));
        // The next one is told once too.
        int toasts = ShadowToast.shownToastCount();
        ChatTest.type(host, "给张三发短信说明天见");
        ChatTest.type(host, "确认");
        assertTrue(printed().contains("[sms] 13812345678: 明天见"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void smsGoesThroughTheSimChosenInTheSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A phone with two SIMs; the settings chose the second.
        for (int sim = 1; sim <= 2; sim++) {
            PhoneAccountHandle account = new PhoneAccountHandle(new ComponentName("com.android.phone", "SimAccount"), "sim" + sim);
            ((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).registerPhoneAccount(
                    PhoneAccount.builder(account, "SIM " + sim).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
            shadowOf(telephony).setPhoneAccountHandleSubscriptionId(account, sim);
        }
        Configs.FIRST_SIM = false;
        ChatTest.type(host, "给张三发短信说我晚点到");
        ChatTest.type(host, "确认");
        // With FIRST_SIM false the text must be found on the SmsManager of subscription 2.
        assertEquals("我晚点到", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams().getText());
    }

    @Test
    public void smsIsCancelledByNoOrAfterTwoWrongAnswers() throws Exception {
        ChatTest.type(host, "给张三发短信说我晚点到");
        // The wait's result is ignored; if the question never came, the next assertion fails on
        // the row text.
        host.waitFor(() -> lastRow().getTextRead().endsWith("是否确认发送？"), 5000);
        ChatTest.type(host, "取消");
        assertEquals("取消发送", lastRow().getTextRead());
        ChatTest.type(host, "给张三发短信说我晚点到");
        host.waitFor(() -> lastRow().getTextRead().endsWith("是否确认发送？"), 5000);
        ChatTest.type(host, "好的");
        assertEquals("选择错误,请选择确认或者取消", lastRow().getTextRead());
        ChatTest.type(host, "嗯");
        // An answer that is neither confirm nor cancel gets one retry prompt, and a second such
        // answer cancels the message.
        assertEquals("选择错误,取消发送", lastRow().getTextRead());
        host.settle(300, 2000);
        // Neither round may have printed any sent message.
        assertFalse(printed().contains("[sms]"));
    }

    @Test
    public void addContactStartsTheContactsApp() throws Exception {
        ChatTest.type(host, "添加联系人李四13800000000");
        assertEquals("新建联系人 李四 13800000000", lastRow().getTextRead());
        assertTrue(printed().contains("[intent] Intent { act=android.intent.action.INSERT typ=vnd.android.cursor.dir/contact"));
        assertTrue(printed().contains("phone=13800000000"));
    }

    @Test
    public void weeklyAlarmStartsTheClockWithItsDay() throws Exception {
        ChatTest.type(host, "每周一早上八点叫我起床");
        assertEquals("好的，闹钟已设为每周一8:00", lastRow().getTextRead());
        assertTrue(printed().contains("[intent] Intent { act=android.intent.action.SET_ALARM"));
        assertTrue(printed().contains("android.intent.extra.alarm.HOUR=8"));
        // Monday must arrive as day 2, following java.util.Calendar's numbering in which SUNDAY is
        // 1.
        assertTrue(printed().contains("android.intent.extra.alarm.DAYS=[2]"));
    }

    @Test
    public void alarmWithAnUnknownRepeatDayHasNoDays() throws Exception {
        // Calls the action directly with a repeat text that names no day; after host.step() the
        // alarm intent must still be printed, but without any DAYS extra.
        BotAI.Actions.setAlarm(7, 0, "every someday");
        host.step();
        assertTrue(printed().contains("act=android.intent.action.SET_ALARM"));
        assertFalse(printed().contains("DAYS"));
    }

    @Test
    public void timerStartsTheClock() throws Exception {
        ChatTest.type(host, "倒计时五分钟");
        assertEquals("好的，开始五分钟倒计时", lastRow().getTextRead());
        assertTrue(printed().contains("[intent] Intent { act=android.intent.action.SET_TIMER"));
        // Five minutes are passed as 300 seconds in the LENGTH extra.
        assertTrue(printed().contains("android.intent.extra.alarm.LENGTH=300"));
    }

    @Test
    public void scheduleStartsTheCalendar() throws Exception {
        ChatTest.type(host, "明天下午三点开会");
        // Builds tomorrow at 15:00:00.000 in the default time zone; beginTime must equal its epoch
        // milliseconds exactly, so seconds and milliseconds are cleared.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 15);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals("好的，已添加日程：明天15:00开会", lastRow().getTextRead());
        assertTrue(printed().contains("[intent] Intent { act=android.intent.action.INSERT dat=content://com.android.calendar/events"));
        assertTrue(printed().contains("title=开会"));
        assertTrue(printed().contains("beginTime=" + start.getTimeInMillis()));
    }

    @Test
    public void contactUploadSavesItsTimeAndClosesTheDialog() throws Exception {
        host.launch(SettingsActivity.class);
        host.tap(host.top().getString(R.string.settings_upload_contact));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog shown during the upload must close on its own within 5 s. Only after that are
        // the stored upload time and the success toast checked.
        assertTrue(host.waitFor(() -> !dialog.isShowing(), 5000));
        assertTrue(SettingsData.getLong("LAST_CONTACT_UPDATE_TIME", 0L) > 0L);
        assertTrue(printed().contains("[toast] " + host.top().getString(R.string.upload_contact_success)));
    }
}
