package com.pelledor.lunci;

import android.view.View;
import android.widget.EditText;

import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.SplashActivity;
import com.pelledor.lunci.botbackend.BotAI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The start: launches the app under Robolectric as the launcher does and follows the splash to the
 * main screen, then reads standard input: "tap: X" taps what shows X, "back" presses back, "screen"
 * prints the top screen and its texts, "enter: ID: TEXT" types TEXT into the top screen's text
 * field ID, "headset" connects a paired Bluetooth headset (Headset), "voice: TEXT" taps the voice
 * button and says TEXT into the microphone (Host.hear; what the app speaks shows as "[spoken]"),
 * "hear: TEXT" says TEXT to whatever recognizer listens (the wake-up service's, say), and any other line is typed into the text field of a dialog when one shows, else into the main screen
 * and sent; over another screen (navigation, say) it goes to the bot as speech does (BotAI.sendMsg).
 * The device is a Chinese phone (zh-CN), stands at 天安门 (Host) and shows AMap's map view without
 * its native engine.
 * It prints what appears. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class Start {
    @Test
    public void start() throws Exception {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        Host host = new Host(out);
        host.launch(SplashActivity.class);
        host.waitFor(() -> host.top() instanceof MainActivity, 10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            out.println("> " + line);
            if (line.startsWith("tap: ")) {
                host.tap(line.substring(5).trim());
            } else if (line.equals("back")) {
                host.back();
            } else if (line.equals("screen")) {
                host.screen();
            } else if (line.startsWith("enter: ")) {
                String[] field = line.substring(7).split(":", 2);
                ((EditText) host.top().findViewById(host.top().getResources().getIdentifier(field[0].trim(), "id",
                        host.top().getPackageName()))).setText(field[1].trim());
            } else if (line.startsWith("voice: ")) {
                host.tap("iv_voice");
                host.hear(line.substring(7).trim());
            } else if (line.startsWith("hear: ")) {
                host.hear(line.substring(6).trim());
            } else if (line.equals("headset")) {
                Headset.connect("Lunci Headset", "00:11:22:AA:BB:CC");
            } else if (dialogField(host) != null) {
                dialogField(host).setText(line);
            } else if (host.top().findViewById(R.id.et_input) == null) {
                BotAI.sendMsg(line);
            } else {
                ((EditText) host.top().findViewById(R.id.et_input)).setText(line);
                host.top().findViewById(R.id.bt_send).performClick();
            }
            host.settle(1500, 10000);
        }
        host.stop();
    }

    /**
     * The text field of a dialog over the screen; null when none shows.
     */
    private static EditText dialogField(Host host) {
        if (Host.windows().get(0) == host.top().getWindow().getDecorView()) {
            return null;
        }
        for (View view : Host.shownViews()) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        return null;
    }
}
