package com.pelledor.lunci;

import android.widget.EditText;

import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The start: launches the app under Robolectric as the launcher does and follows the splash to the
 * main screen, then reads standard input: "tap: X" taps what shows X, "back" presses back, "screen"
 * prints the top screen and its texts, and any other line is typed into the main screen and sent.
 * It prints what appears. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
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
            } else {
                ((EditText) host.top().findViewById(R.id.et_input)).setText(line);
                host.top().findViewById(R.id.bt_send).performClick();
            }
            host.settle(1500, 10000);
        }
        host.stop();
    }
}
