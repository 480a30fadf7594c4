/*
 * Robolectric tests that launch MainActivity through a per-test Host and drive Bluetooth with
 * Headset helpers and typed messages with ChatTest. They check that connecting a headset posts a
 * BluetoothEvent and shows activation, that only an accepted serial code activates, that the media
 * button toggles listening and passes on keys the app doesn't use, that a paired kit is linked and
 * relinked, that unknown devices are left alone, and that clicks are counted per service and
 * uploaded. Background work is awaited with host.waitFor and a timeout in milliseconds; tearDown
 * stops the host before closing the kit's end of the link.
 */
package com.pelledor.lunci;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.data.UserActionsInfoData;
import com.pelledor.lunci.event.BluetoothEvent;
import com.pelledor.lunci.model.UserActionsInfo;
import com.pelledor.lunci.speech.BluetoothHeadsetUtil;
import com.pelledor.lunci.speech.XFRecognizer;
import com.pelledor.lunci.util.BluetoothChatUtil;
import com.pelledor.lunci.view.customView.ActiveDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Expected as BluetoothHeadsetUtil.bAddress after connecting and as aAddress after activation.
     */
    private static final String HEADSET = "00:11:22:AA:BB:CC";
    /**
     * Gets one entry per BluetoothEvent; the assertion reads only the last one.
     */
    private final List<Boolean> mConnected = new ArrayList<>();
    private Host host;
    /**
     * The kit's end of the last link; closed after the app's end, so the link's reader ends.
     */
    private BluetoothSocket mKitLink;

    @Before
    public void setUp() throws Exception {
        // A fresh Host for each test.
        host = new Host(null);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        host.stop();
        if (mKitLink != null) {
            shadowOf(mKitLink).getInputStreamFeeder().close();
        }
    }

    @Subscribe
    public void onBluetoothEvent(BluetoothEvent event) {
        mConnected.add(event.isConnected());
    }

    private ActiveDialog connectHeadset() {
        Headset.connect("Lunci Headset", HEADSET);
        // Lets the main looper deliver the connection before the dialog is looked up.
        host.step();
        return ActiveDialog.getInstance(host.top());
    }

    private void activate(ActiveDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et_serial_code)).setText(code);
        // Taps the button labelled with R.string.active on the top activity.
        host.tap(host.top().getString(R.string.active));
    }

    @Test
    public void connectingHeadsetPostsBluetoothEventAndShowsActivationDialog() {
        host.launch(MainActivity.class);
        EventBus.getDefault().register(this);
        ActiveDialog dialog = connectHeadset();
        assertEquals(Boolean.TRUE, mConnected.get(mConnected.size() - 1));
        assertTrue(dialog.isShowing());
        assertEquals(HEADSET, BluetoothHeadsetUtil.bAddress);
    }

    @Test
    public void serialCodeActivatesOnlyWhenTheBackendAcceptsIt() {
        host.launch(MainActivity.class);
        // A rejected code shows the failure toast within 5000 ms and leaves ACTIVATION false.
        activate(connectHeadset(), "LC00000000");
        assertTrue(host.waitFor(() -> host.top().getString(R.string.code_active_faild)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(Configs.ACTIVATION);

        // Reconnecting brings up a fresh dialog for the second code.
        activate(connectHeadset(), "LC20190001");
        // The answer's thread saves the setting last.
        assertTrue(host.waitFor(() -> !SettingsData.getBoolean("IS_SHOW_BAIDU_AD", true), 5000));
        assertTrue(Configs.ACTIVATION);
        // Activation records the headset's address as aAddress.
        assertEquals(HEADSET, BluetoothHeadsetUtil.aAddress);
    }

    @Test
    public void headsetButtonStartsAndStopsListening() {
        host.launch(MainActivity.class);
        connectHeadset().dismiss();
        // Each press is a down and an up; the first starts listening and the second stops it.
        pressHeadsetButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(XFRecognizer.getInstance().isListening());
        pressHeadsetButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(XFRecognizer.getInstance().isListening());
        // A key the app doesn't use goes on to the other players, press and release.
        List<KeyEvent> player = new ArrayList<>();
        IntentFilter buttons = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // A priority below the default of 0, so this receiver gets the key after the app's
        // receiver, and only if that receiver lets the broadcast go on.
        buttons.setPriority(-10);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                player.add(intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
            }
        }, buttons);
        pressHeadsetButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        // 2 means the press and the release were both passed on.
        assertEquals(2, player.size());
    }

    /**
     * Android hands the media button on as ordered broadcasts, one for the press and one for the
     * release.
     */
    private void pressHeadsetButton(int key) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)), null);
            // Steps the host after each broadcast so both are delivered in order.
            host.step();
        }
    }

    @Test
    public void serviceConnectsToPairedKitAndReconnectsWhenTheLinkIsLost() throws Exception {
        // The same Serial Port Profile UUID that BluetoothChatUtil asks for.
        UUID serialPort = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        BluetoothDevice kit = Headset.pair("DaDaKit", "00:11:22:33:44:55");
        host.launch(MainActivity.class);
        BluetoothChatUtil link = BluetoothChatUtil.getInstance(RuntimeEnvironment.getApplication());
        // Robolectric gives every RFCOMM socket asked for the same one, until reset.
        BluetoothSocket first = kit.createRfcommSocketToServiceRecord(serialPort);
        // State 3 is connected; the first socket must be the one the app linked.
        assertTrue(host.waitFor(() -> first.isConnected() && link.getState() == 3, 5000));

        // After the reset the next socket asked for is a new one, so mKitLink is the socket the
        // reconnect should use.
        ShadowBluetoothDevice.reset();
        mKitLink = kit.createRfcommSocketToServiceRecord(serialPort);
        // The kit goes out of range: its end of the link closes.
        shadowOf(first).getInputStreamFeeder().close();
        // The app noticed that the link was lost and connected again, this time on the new socket.
        assertTrue(host.waitFor(() -> mKitLink.isConnected() && link.getState() == 3, 5000));
    }

    @Test
    public void serviceLeavesOtherDevicesItFindsAlone() {
        host.launch(MainActivity.class);
        BluetoothDevice speaker = Headset.adapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(speaker).setName("Speaker");
        // An unpaired device is found, and then discovery ends.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        BluetoothChatUtil link = BluetoothChatUtil.getInstance(RuntimeEnvironment.getApplication());
        // Expected to time out after 1000 ms with the state still below 2, so no connection was
        // attempted.
        assertFalse(host.waitFor(() -> link.getState() >= 2, 1000));
    }

    @Test
    public void repliesCountClicksPerServiceAndTheUploadClearsThem() {
        host.launch(MainActivity.class);
        ChatTest.type(host, "你好");
        // The same message twice gives one CHAT row with a count of 2, not two rows.
        ChatTest.type(host, "你好");
        List<UserActionsInfo> stored = UserActionsInfoData.UserAction.INSTANCE.getInstance().loadAllUserActions();
        assertEquals(1, stored.size());
        assertEquals("CHAT", stored.get(0).getService());
        assertEquals(2, stored.get(0).getClickNum());

        // A message of a different kind causes the stored rows to be uploaded; the wait ends when
        // the backend has an upload and the table is empty.
        ChatTest.type(host, "现在几点");
        assertTrue(host.waitFor(() -> !host.backend.userClicks.uploads.isEmpty()
                && UserActionsInfoData.UserAction.INSTANCE.getInstance().loadAllUserActions().isEmpty(), 5000));
        JSONArray upload = host.backend.userClicks.uploads.get(0);
        // Two entries, the first of which is the earlier CHAT row with its click count of 2.
        assertEquals(2, upload.length());
        assertEquals("CHAT", upload.optJSONObject(0).optString("service"));
        assertEquals(2, upload.optJSONObject(0).optInt("click_nums"));
    }
}
