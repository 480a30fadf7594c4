package com.pelledor.lunci;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelledor.lunci.backend.BotBackend;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.data.UserActionsInfoData;
import com.pelledor.lunci.model.DaoSession;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.ApplicationUtil;
import com.pelledor.lunci.util.UserActionUtil;
import com.pelledor.lunci.speech.BluetoothHeadsetUtil;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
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
    /**
     * The request code each activity started for a result was started with.
     */
    private final Map<Intent, Integer> mStartedForResult = new IdentityHashMap<>();
    private final Map<Activity, Integer> mRequestCodes = new IdentityHashMap<>();
    private int mShownRows;
    private int mShownToasts;
    private final List<MediaPlayer> mPlayers = new CopyOnWriteArrayList<>();
    private String mShownPlayer = "[stopped]";
    private int mShownUploads;
    private int mShownFeedback;

    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    /**
     * The phone's text-to-speech engines, each with how many of its utterances were told.
     */
    private final Map<TextToSpeech, Integer> mSpeakers = new HashMap<>();
    /**
     * The phone's speech recognizers, each with the last request it was started with; the ones
     * started and not yet answered, the latest last.
     */
    private final Map<SpeechRecognizer, Intent> mRecognizers = new HashMap<>();
    private final List<SpeechRecognizer> mListening = new ArrayList<>();

    public Host(PrintStream out) throws Exception {
        mOut = out;
        resetStatics();
        // A phone has an Android id from its first start; Robolectric's has none, which the app
        // read at its start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
        Configs.DEVICE_ID = "5f3c9a1e2b7d4c60";
        backend = new BotBackend();
        SettingsData.save("BACKEND_HOST", backend.host());
        Configs.setBackendHost(backend.host());
        SettingsData.save("TRANSLATE_HOST", backend.host());
        SettingsData.save("TTS_HOST", backend.host());
        Configs.TRANSLATE_HOST = Configs.TTS_HOST = backend.host();
        grantInstallPermissions();
        answerMediaPlayers();
        Handset.setUp();
        placeDevice();
    }

    /**
     * The phone's GPS and geocoder: a fix at 天安门 in 北京 from both location providers (location
     * on, as on a phone; Robolectric starts with the network one off) and the address the
     * geocoder gives for it (PhoneGeocoder, where a test or the start shadows Geocoder with it).
     */
    private static void placeDevice() {
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(39.908823);
            fix.setLongitude(116.397470);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
        }
        Address address = new Address(Locale.SIMPLIFIED_CHINESE);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        address.setThoroughfare("东长安街");
        address.setAddressLine(0, "北京市东城区东长安街");
        address.setLatitude(39.908823);
        address.setLongitude(116.397470);
        PhoneGeocoder.ADDRESSES.clear();
        PhoneGeocoder.ADDRESSES.add(address);
    }

    /**
     * The media players read each address as a device would: the length of the WAV there, from
     * its header, fetched from the network or read from the file; an address that can't be read
     * has no media.
     */
    private void answerMediaPlayers() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = address(source);
            try (InputStream in = address.startsWith("http") ? new URL(ascii(address)).openStream() : new FileInputStream(address)) {
                byte[] header = new byte[44];
                new DataInputStream(in).readFully(header);
                if (!new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
                    return null;
                }
                ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
            } catch (IOException e) {
                return null;
            }
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
    }

    /**
     * An address as Android's HTTP stack sends it: characters beyond ASCII percent-encoded in UTF-8.
     */
    private static String ascii(String address) {
        StringBuilder ascii = new StringBuilder();
        for (byte b : address.getBytes(StandardCharsets.UTF_8)) {
            ascii.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        return ascii.toString();
    }

    private static String address(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the media players do: "[playing] address", "[paused] address" or "[stopped]".
     */
    public String player() {
        String paused = null;
        for (MediaPlayer player : mPlayers) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                return "[playing] " + address(shadow.getDataSource());
            } else if (shadow.getState() == ShadowMediaPlayer.State.PAUSED) {
                paused = "[paused] " + address(shadow.getDataSource());
            } else if (shadow.getState() == ShadowMediaPlayer.State.END) {
                mPlayers.remove(player);
            }
        }
        return paused == null ? "[stopped]" : paused;
    }

    /**
     * Robolectric keeps the app's classes from one test to the next: a test starts as a fresh
     * process would, with no singletons, no chat list and the flags that nothing has set yet.
     */
    private static void resetStatics() throws Exception {
        // The iFlytek stand-in keeps one wakeuper per process, as its SDK does.
        for (String pkg : new String[]{"com/pelledor/lunci", "com/iflytek"}) {
            Path root = Paths.get("target/classes/" + pkg);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = pkg.replace('/', '.') + "." + root.relativize(file).toString()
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
        // The settings the test before left open are reopened on this run's, and loaded again.
        SettingsData.init();
        Configs.setAppContext(RuntimeEnvironment.getApplication());
        Configs.ACTIVITIES.clear();
        Configs.TEXT_INPUT = Configs.CALLING = Configs.IS_CONFIRM = Configs.isNavi = Configs.HAS_PLAY = false;
        Configs.SHOULD_TRANSLATE = Configs.SHOW_DEBUG = Configs.IS_IGNORE_UPDATE_CONTACTS = false;
        Configs.DIALOG_END = true;
        Configs.MUSIC_INFO = Configs.FM_INFO = Configs.CHILD_INFO = null;
        Configs.MUSIC_LIST = null;
        Configs.FM_LIST = null;
        MediaUtil.release();
        MediaUtil.userPausing = false;
        for (String field : new String[]{"sPackageManager", "sApplications"}) {
            Field f = ApplicationUtil.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        // No headset yet, nothing activated, and the enum singletons' usage counts start over on
        // the new database.
        Configs.ACTIVATION = Configs.BLUETOOTH_UP = false;
        BluetoothHeadsetUtil.destroy();
        Field audio = BluetoothHeadsetUtil.class.getDeclaredField("mAudioManager");
        audio.setAccessible(true);
        audio.set(null, null);
        for (String field : new String[]{"list", "replyList"}) {
            Field f = UserActionUtil.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(UserActionUtil.INSTANCE, new ArrayList<>());
        }
        Constructor<UserActionsInfoData> data = UserActionsInfoData.class.getDeclaredConstructor();
        data.setAccessible(true);
        Field instance = UserActionsInfoData.UserAction.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(UserActionsInfoData.UserAction.INSTANCE, data.newInstance());
    }

    public void stop() {
        while (!mStack.isEmpty()) {
            mStack.remove(mStack.size() - 1).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : mServices.values()) {
            service.destroy();
        }
        backend.stop();
        // The next test's app opens its own settings, as a new install's would, not these.
        try {
            Field preferences = SettingsData.class.getDeclaredField("sPreferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Android builds the top screen again: after a rotation, or, killed, after it killed the
     * app's process in the background, when only the screen's saved state is left.
     */
    public void recreate(boolean killed) {
        ActivityController<? extends Activity> controller = mStack.remove(mStack.size() - 1);
        if (killed) {
            Bundle state = new Bundle();
            controller.pause().saveInstanceState(state).stop().destroy();
            mStack.add(Robolectric.buildActivity(controller.get().getClass(), controller.get().getIntent()).setup(state));
        } else {
            mStack.add(controller.recreate());
        }
        step();
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        open(new Intent(RuntimeEnvironment.getApplication(), activityClass));
        step();
        return activityClass.cast(top());
    }

    private void open(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                mStack.remove(mStack.size() - 1).pause().stop().destroy();
            }
        } else if (bringToFront(intent)) {
            return;
        } else if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            mStack.add(controller.setup());
            if (mStartedForResult.containsKey(intent)) {
                mRequestCodes.put(top(), mStartedForResult.remove(intent));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        print("[screen] " + top().getClass().getSimpleName());
        printWebViews(top().getWindow().getDecorView());
    }

    /**
     * The permissions a device grants when it installs the app: the manifest's normal ones (those
     * of this list; Robolectric knows no framework permission's protection level).
     */
    private static void grantInstallPermissions() throws Exception {
        List<String> normal = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WAKE_LOCK, "com.android.alarm.permission.SET_ALARM");
        for (String permission : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (normal.contains(permission)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
        }
    }

    /**
     * A singleTask screen that is open gets the intent: the screens over it close, and it comes
     * back to the top.
     */
    private boolean bringToFront(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < mStack.size(); i++) {
            if (mStack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                if (i == mStack.size() - 1) {
                    mStack.get(i).pause().newIntent(intent).resume();
                } else {
                    while (mStack.size() > i + 1) {
                        mStack.remove(mStack.size() - 1).pause().stop().destroy();
                    }
                    mStack.get(i).newIntent(intent).restart().resume();
                    print("[screen] " + top().getClass().getSimpleName());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * What each web view of a new screen was asked to load: its address, or the text of its HTML.
     */
    private void printWebViews(View view) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            print("[web] " + (web.getLastLoadDataWithBaseURL() == null ? web.getLastLoadedUrl()
                    : web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * One turn of the device: runs what is due on the main thread, then opens, closes and answers
     * what the app asked for meanwhile.
     */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        if (!mStack.isEmpty()) {
            for (ShadowActivity.IntentForResult started; (started = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                if (started.requestCode >= 0) {
                    mStartedForResult.put(started.intent, started.requestCode);
                }
            }
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(intent);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // Not toString, which hides a tel: number and tells only that there are extras.
                print("[intent] Intent { " + intent.toShortString(false, true, false, false) + " }"
                        + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            }
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            startService(intent);
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = mServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        if (sms.getLastSentTextMessageParams() != null) {
            ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
            sms.clearLastSentTextMessageParams();
            print("[sms] " + params.getDestinationAddress() + ": " + params.getText());
            try {
                params.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
        while (!mStack.isEmpty() && top().isFinishing()) {
            Activity finished = top();
            mStack.remove(mStack.size() - 1).pause().stop().destroy();
            if (!mStack.isEmpty()) {
                Integer requestCode = mRequestCodes.remove(finished);
                if (requestCode != null) {
                    shadowOf(top()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                mStack.get(mStack.size() - 1).restart().resume();
                print("[screen] " + top().getClass().getSimpleName());
            }
        }
        if (!mStack.isEmpty()) {
            answerPermissions(top());
        }
        bindSpeakers();
        shadowOf(Looper.getMainLooper()).idle();
        printNews();
        printSpoken();
        listening();
    }

    /**
     * Services the app starts run as on a device: created once, then given each start.
     */
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            if (!mServices.containsKey(name)) {
                mServices.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mServices.get(name).withIntent(intent).startCommand(0, 1);
    }

    /**
     * Whether the app's service of that class runs.
     */
    public boolean runs(Class<? extends Service> type) {
        return mServices.containsKey(type.getName());
    }

    /**
     * The speaker: each new text-to-speech engine is bound (onInit). Robolectric itself completes
     * each utterance on the main thread (onStart, onDone), as a speaker would.
     */
    private void bindSpeakers() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && !mSpeakers.containsKey(tts)) {
            mSpeakers.put(tts, 0);
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /**
     * Tells what was spoken: "[spoken] text".
     */
    private void printSpoken() {
        bindSpeakers();
        for (Map.Entry<TextToSpeech, Integer> speaker : mSpeakers.entrySet()) {
            List<String> texts = shadowOf(speaker.getKey()).getSpokenTextList();
            for (int i = speaker.getValue(); i < texts.size(); i++) {
                print("[spoken] " + texts.get(i));
            }
            speaker.setValue(texts.size());
        }
    }

    /**
     * Everything spoken so far, by every engine.
     */
    public List<String> spoken() {
        printSpoken();
        List<String> spoken = new ArrayList<>();
        for (TextToSpeech tts : mSpeakers.keySet()) {
            spoken.addAll(shadowOf(tts).getSpokenTextList());
        }
        return spoken;
    }

    /**
     * The recognizer that started listening last and has not been answered, or null.
     */
    public SpeechRecognizer listening() {
        SpeechRecognizer latest = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (latest != null && !mRecognizers.containsKey(latest)) {
            mRecognizers.put(latest, null);
        }
        for (Map.Entry<SpeechRecognizer, Intent> recognizer : mRecognizers.entrySet()) {
            Intent request = shadowOf(recognizer.getKey()).getLastRecognizerIntent();
            if (request != null && request != recognizer.getValue()) {
                recognizer.setValue(request);
                mListening.remove(recognizer.getKey());
                mListening.add(recognizer.getKey());
            }
        }
        return mListening.isEmpty() ? null : mListening.get(mListening.size() - 1);
    }

    /**
     * The microphone: the listening recognizer hears the text, as Android's recognition service
     * reports it (ready, volume, end of speech, the text as its result). Tells whether one listened.
     */
    public boolean hear(String text) {
        SpeechRecognizer recognizer = listening();
        if (recognizer == null) {
            print("[not listening]");
            return false;
        }
        mListening.remove(recognizer);
        ShadowSpeechRecognizer microphone = shadowOf(recognizer);
        microphone.triggerOnReadyForSpeech(new Bundle());
        microphone.triggerOnRmsChanged(6);
        microphone.triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        microphone.triggerOnResults(results);
        step();
        return true;
    }

    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && !mAnswered.contains(request)) {
            mAnswered.add(request);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // Android's own answer clears this; left set, the activity's next request is cancelled.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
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
        if (!player().equals(mShownPlayer)) {
            mShownPlayer = player();
            print(mShownPlayer);
        }
        if (ShadowToast.shownToastCount() > mShownToasts) {
            mShownToasts = ShadowToast.shownToastCount();
            print("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (; mShownUploads < backend.userClicks.uploads.size(); mShownUploads++) {
            StringBuilder clicks = new StringBuilder("[upload] userclick:");
            JSONArray upload = backend.userClicks.uploads.get(mShownUploads);
            for (int i = 0; i < upload.length(); i++) {
                clicks.append(' ').append(upload.optJSONObject(i).optString("service"))
                        .append('=').append(upload.optJSONObject(i).optInt("click_nums"));
            }
            print(clicks.toString());
        }
        for (; mShownFeedback < backend.feedback.received.size(); mShownFeedback++) {
            print("[upload] feedback: " + backend.feedback.received.get(mShownFeedback));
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
                while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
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
