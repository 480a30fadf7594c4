/*
 * Runs the chat screen: it shows MsgData's message list, sends typed text and shortcut labels to
 * BotAI.sendMsg, and starts voice input on whichever engine Configs.XF_NO_ENOUGH_LICENSE selects.
 * Most of the behaviour comes from EventBus subscribers running on the main thread: new messages,
 * recognition and synthesis state, music, history loading, toasts, the contact-upload question and
 * the activation dialog. onCreate builds the Configs tables, then the views, and only then
 * registers for events, because the handlers touch views; onDestroy unregisters. The Configs flags
 * TEXT_INPUT and DIALOG_END decide whether a spoken reply hands back to the microphone, which
 * forms a speak-then-listen loop.
 */
package com.pelledor.lunci.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.bluetooth.BluetoothService;
import com.pelledor.lunci.botbackend.AppUploader;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.botbackend.ContactUploader;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.event.AddCallCancelEvent;
import com.pelledor.lunci.event.AddMsgEvent;
import com.pelledor.lunci.event.KeyboardEvent;
import com.pelledor.lunci.event.MusicEvent;
import com.pelledor.lunci.event.RefreshMsgListEvent;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.event.ShowUploadContactEvent;
import com.pelledor.lunci.event.SimpleEvent;
import com.pelledor.lunci.event.SpeechRecognitionEvent;
import com.pelledor.lunci.event.SpeechSynthesizationEvent;
import com.pelledor.lunci.event.UpdateMusicProgressEvent;
import com.pelledor.lunci.event.UserActionEvent;
import com.pelledor.lunci.event.VolumeChangeEvent;
import com.pelledor.lunci.speech.MySpeechRecognizer;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFRecognizer;
import com.pelledor.lunci.speech.XFSynthesizer;
import com.pelledor.lunci.speech.XFWakeupService;
import com.pelledor.lunci.util.HttpUtil;
import com.pelledor.lunci.util.LocationUtil;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.PermissionUtil;
import com.pelledor.lunci.util.SoundPlayUtil;
import com.pelledor.lunci.util.StrUtil;
import com.pelledor.lunci.util.TimeUtil;
import com.pelledor.lunci.util.UserActionUtil;
import com.pelledor.lunci.view.adapter.MsgListAdapter;
import com.pelledor.lunci.view.customView.ActiveDialog;
import com.pelledor.lunci.view.customView.HintList;
import com.pelledor.lunci.view.customView.MyTitleBar;
import com.pelledor.lunci.view.customView.QuickFunctionsPanel;
import com.pelledor.lunci.view.fragment.QuickFunctionsFragment;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

/**
 * The chat screen: the conversation, typed input, and the replies spoken as MsgData's flags say.
 */
public class MainActivity extends BaseActivity implements QuickFunctionsFragment.OnQuickFunctionItemClickListener {
    /**
     * The usage counts are uploaded after this many replies.
     */
    private static final int USER_ACTIONS_PER_UPLOAD = 3;
    private RecyclerView mMsgList;
    private MsgListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private EditText mInput;
    private HintList mHintList;
    private QuickFunctionsPanel mQuickFunctionsPanel;
    private View mVoiceState;
    private TextView mVoiceStateText;
    private ProgressBar mVolume;
    /**
     * The voice state shown: R.string.listening, R.string.speaking, or 0 for none.
     */
    private int mVoiceStateShown;
    private View mMusicBar;
    private ImageView mMusicCover;
    private TextView mMusicName;
    private TextView mMusicSinger;
    private Button mMusicPlay;
    /**
     * Counts UserActionEvents since this activity was created; it is not saved, so a recreated
     * screen starts again from zero.
     */
    private int mUserActionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The panel, the hints and the help screen read these, in the language now chosen.
        Configs.initQuickFunctions();
        Configs.initTips();
        Configs.initHelps();
        setContentView(R.layout.activity_main);

        // initFields creates the adapter before initViews attaches it to the list.
        initFields();
        initViews();
        // Registered after the views exist, because every subscriber writes to them.
        EventBus.getDefault().register(this);
        startService(new Intent(this, BluetoothService.class));
        if (Configs.SHOULD_WAKE_UP) {
            startService(new Intent(this, XFWakeupService.class));
        }
        // Handles the intent that created the screen the same way onNewIntent handles later ones.
        listenIfAsked(getIntent());
        if (Configs.SHOULD_UPLOAD_APP) {
            AppUploader.upload(false);
        }
        // History is loaded only when the message list is empty, so a list that still holds
        // messages when the screen is created is left as it is.
        if (MsgData.getMsgList().isEmpty()) {
            MsgData.loadHistory();
        }
        // The city that BotAI's requests carry as "location".
        LocationUtil.refreshLocation();
    }

    /**
     * XFWakeupService opens this screen with "start voice recognition" when it hears the wake word.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent and not the one that created
        // the screen.
        setIntent(intent);
        listenIfAsked(intent);
    }

    private void listenIfAsked(Intent intent) {
        if (intent.getBooleanExtra("start voice recognition", false)) {
            startListening();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The dialog holds this activity; the next one builds its own.
        ActiveDialog.toNull();
        super.onDestroy();
    }

    @Override
    protected void initFields() {
        TimeUtil.init();
        SoundPlayUtil.init(getApplicationContext());
        // The adapter wraps MsgData's own list, so changes made through MsgData appear after
        // notifyDataSetChanged in the event handlers.
        mAdapter = new MsgListAdapter(MsgData.getMsgList());
    }

    @Override
    protected void initViews() {
        mMsgList = (RecyclerView) findViewById(R.id.rv_msg);
        mMsgList.setLayoutManager(new LinearLayoutManager(this));
        mMsgList.setAdapter(mAdapter);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down loads more history; onRefreshMsgListEvent stops the spinner and
                // decides whether pulling stays enabled.
                MsgData.loadHistory();
            }
        });
        mInput = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.bt_send).setOnClickListener(this);
        findViewById(R.id.bt_quick_functions).setOnClickListener(this);
        MyTitleBar _titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        _titleBar.getRightButton().setContentDescription(getString(R.string.menu));
        _titleBar.setOnRightButtonClickListener(this);
        mQuickFunctionsPanel = (QuickFunctionsPanel) findViewById(R.id.qf_panel);
        mQuickFunctionsPanel.setLockLayout(mRefreshLayout);
        mHintList = (HintList) findViewById(R.id.hl_hints);
        mHintList.setHeadMessage(getString(R.string.hint_head));
        // The first six tips, each sending itself when tapped.
        mHintList.setHintList(Configs.TIPS.subList(0, 6).toArray(new String[0]));
        // The hints are visible only while there are no messages.
        showHintsIfEmpty();
        findViewById(R.id.iv_voice).setOnClickListener(this);
        mVoiceState = findViewById(R.id.ll_voice_state);
        mVoiceStateText = (TextView) findViewById(R.id.tv_voice_state);
        mVolume = (ProgressBar) findViewById(R.id.pb_volume);
        ImageView translateSwitch = _titleBar.getTranslateSwtich();
        translateSwitch.setImageResource(R.drawable.ic_translate_switch);
        translateSwitch.setActivated(Configs.SHOULD_TRANSLATE);
        translateSwitch.setOnClickListener(this);
        mMusicBar = findViewById(R.id.ll_music_bar);
        mMusicCover = (ImageView) findViewById(R.id.iv_music_cover);
        mMusicName = (TextView) findViewById(R.id.tv_music_name);
        mMusicSinger = (TextView) findViewById(R.id.tv_music_singer);
        mMusicPlay = (Button) findViewById(R.id.bt_music_play);
        mMusicPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                // The text is trimmed; blank input sends nothing and leaves the field as it is.
                String text = mInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    // Marking the input as typed keeps onAddMsgEvent and listenAgain from
                    // reopening the microphone after the reply.
                    Configs.TEXT_INPUT = true;
                    mInput.setText("");
                    BotAI.sendMsg(text);
                }
                break;
            case R.id.iv_voice:
                startListening();
                break;
            case R.id.bt_quick_functions:
                mQuickFunctionsPanel.callOnSwitch();
                break;
            case R.id.menu_button:
                showMenu(v);
                break;
            case R.id.sw_translate:
                // While on, what is heard goes to translation instead of the bot.
                Configs.SHOULD_TRANSLATE = !Configs.SHOULD_TRANSLATE;
                v.setActivated(Configs.SHOULD_TRANSLATE);
                break;
            case R.id.bt_music_play:
                if (MediaUtil.isPlaying()) {
                    MediaUtil.pause();
                    MediaUtil.userPausing = true;
                } else {
                    MediaUtil.play();
                    MediaUtil.userPausing = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Listens on the engine XF_NO_ENOUGH_LICENSE picks; replies are spoken again.
     */
    private void startListening() {
        // Clearing TEXT_INPUT lets the reply to this voice input go on into the speak-then-listen
        // loop.
        Configs.TEXT_INPUT = false;
        if (Configs.XF_NO_ENOUGH_LICENSE) {
            MySpeechRecognizer.getInstance().startListening();
        } else {
            XFRecognizer.getInstance().startListening();
        }
    }

    private void scrollToBottom() {
        mMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    private void showHintsIfEmpty() {
        mHintList.setVisibility(MsgData.getMsgList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The title bar's menu: one entry per screen.
     */
    private void showMenu(View anchor) {
        PopupMenu _menu = new PopupMenu(this, anchor);
        _menu.inflate(R.menu.menu_main);
        _menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_settings:
                        SettingsActivity.launch(MainActivity.this);
                        break;
                    case R.id.menu_language:
                        startActivity(new Intent(MainActivity.this, LanguageActivity.class));
                        break;
                    case R.id.menu_translate:
                        TranslateActivity.launch(MainActivity.this);
                        break;
                    case R.id.menu_help:
                        HelpActivity.launch(MainActivity.this);
                        break;
                    case R.id.menu_feedback:
                        FeedbackActivity.launch(MainActivity.this);
                        break;
                    case R.id.menu_about:
                        AboutActivity.launch(MainActivity.this);
                        break;
                    default:
                        // Unknown items return false, so the menu does not count them as handled.
                        return false;
                }
                return true;
            }
        });
        _menu.show();
    }

    /**
     * A shortcut sends its label, as a hint does; the debug entry switches the backend instead.
     */
    @Override
    public void onQuickFunctionItemClicked(TextView view) {
        String _label = view.getText().toString();
        // The debug label appears in the panel only when SHOW_DEBUG was on at the time
        // initQuickFunctions ran.
        if (_label.equals(Configs.SWITCH_SERVER)) {
            Configs.switchBackendHost();
            // The toast shows the host just switched to, read after switchBackendHost has applied
            // it.
            Toast.makeText(this, getString(R.string.server_switched, Configs.BACKEND_HOST), Toast.LENGTH_SHORT).show();
        } else {
            BotAI.sendMsg(_label);
        }
    }

    /**
     * The panel takes the keyboard's height, and the chat keeps its last row in view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardEvent(KeyboardEvent event) {
        // Hide events are ignored, so the panel keeps its last height.
        if (event.isShowed()) {
            mQuickFunctionsPanel.setPanelHeight(Configs.SOFT_INPUT_HEIGHT);
            scrollToBottom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddMsgEvent(final AddMsgEvent event) {
        // Redraws the whole list, because the event does not say which rows changed.
        mAdapter.notifyDataSetChanged();
        showHintsIfEmpty();
        if (event.isScroll()) {
            scrollToBottom();
        }
        String text = event.getTextRead();
        // A callback carried by the event takes precedence (the MySpeechSynthesizer one first,
        // then the XF one) and is spoken even if the event is not marked for reading; without one,
        // the reply is spoken only when it is marked for reading and stop-reading and the text is
        // not empty.
        if (event.getmBDSpeechFinish() != null) {
            MySpeechSynthesizer.getInstance().speak(text, event.getmBDSpeechFinish());
        } else if (event.getOnSpeechFinish() != null) {
            XFSynthesizer.getInstance().speak(text, event.getOnSpeechFinish());
        } else if (event.isRead() && event.isStopReading() && !StrUtil.isEmptyString(text)) {
            // The loop applies only to voice input; typed input, or a non-looping reply, is spoken
            // once on the licensed engine.
            if (event.isLoop() && !Configs.TEXT_INPUT) {
                speakThenListen(text);
            } else if (Configs.XF_NO_ENOUGH_LICENSE) {
                MySpeechSynthesizer.getInstance().speak(text, false);
            } else {
                XFSynthesizer.getInstance().speak(text, false);
            }
        }
    }

    /**
     * A reply that may go on with the dialogue: once it is spoken, listening starts again unless
     * the reply ended the dialogue or the user typed meanwhile.
     */
    private void speakThenListen(String text) {
        if (Configs.XF_NO_ENOUGH_LICENSE) {
            MySpeechSynthesizer.getInstance().speak(text, new MySpeechSynthesizer.OnSpeechFinish() {
                @Override
                public void onSpeechFinish() {
                    listenAgain();
                }
            });
        } else {
            XFSynthesizer.getInstance().speak(text, new XFSynthesizer.OnSpeechFinish() {
                @Override
                public void onSpeechFinish() {
                    listenAgain();
                }
            });
        }
    }

    private void listenAgain() {
        // Both flags are read when speaking ends, not when it starts, so a reply that ends the
        // dialogue, or typing during the speech, stops the loop.
        if (!Configs.DIALOG_END && !Configs.TEXT_INPUT) {
            startListening();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechRecognitionEvent(SpeechRecognitionEvent event) {
        showVoiceState(event.isStart(), R.string.listening);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechSynthesizationEvent(SpeechSynthesizationEvent event) {
        showVoiceState(event.isStart(), R.string.speaking);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChangeEvent(VolumeChangeEvent event) {
        // The cast drops any fraction of the volume level.
        mVolume.setProgress((int) event.getmVolume());
    }

    /**
     * The end of a state hides only that state: listening may start before the speech that led
     * to it has reported its end.
     */
    private void showVoiceState(boolean start, int state) {
        // Example: speaking starts (shown = speaking), then listening starts (shown = listening);
        // when the late "speaking ended" arrives, the state does not match the shown one, so the
        // listening banner stays.
        if (start) {
            mVoiceStateShown = state;
            mVoiceStateText.setText(state);
            mVolume.setProgress(0);
            // The volume bar is shown only while listening, and starts from 0 each time.
            mVolume.setVisibility(state == R.string.listening ? View.VISIBLE : View.GONE);
            mVoiceState.setVisibility(View.VISIBLE);
        } else if (mVoiceStateShown == state) {
            mVoiceStateShown = 0;
            mVoiceState.setVisibility(View.GONE);
        }
    }

    /**
     * The bar over the input shows what plays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicEvent(MusicEvent event) {
        // A new song is treated as playing, so the button offers pause until a progress event says
        // otherwise.
        mMusicBar.setVisibility(View.VISIBLE);
        mMusicName.setText(event.getSongName());
        mMusicSinger.setText(event.getSinger());
        mMusicPlay.setText(R.string.pause);
        // With no album icon, the default cover is set directly; otherwise Picasso shows the
        // default while loading and keeps it if loading fails.
        if (StrUtil.isEmptyString(event.getAlbumIcon())) {
            mMusicCover.setImageResource(R.drawable.msg_music_album);
        } else {
            Picasso.with(this)
                    .load(event.getAlbumIcon())
                    .placeholder(R.drawable.msg_music_album)
                    .error(R.drawable.msg_music_album)
                    .into(mMusicCover);
        }
    }

    /**
     * The player posts progress while it plays and once more when it stops, so the bar's button
     * follows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMusicProgressEvent(UpdateMusicProgressEvent event) {
        mMusicPlay.setText(MediaUtil.isPlaying() ? R.string.pause : R.string.play);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCallCancelEvent(AddCallCancelEvent event) {
        // Redraws the list and scrolls only when the event asks for it.
        mAdapter.notifyDataSetChanged();
        if (event.isIsScoll()) {
            scrollToBottom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMsgListEvent(RefreshMsgListEvent event) {
        mAdapter.notifyDataSetChanged();
        showHintsIfEmpty();
        // Stops the pull spinner, and pulling stays enabled only if the event reports that more
        // history is available.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(event.hasMore());
        if (event.getNewItemCount() > 0) {
            // With N new rows loaded, scrolling to position N brings the row just after them into
            // view; nothing moves when none were loaded.
            mMsgList.scrollToPosition(event.getNewItemCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastEvent(ShowToastEvent event) {
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Before the first call: upload the contacts or skip that for this run, then the call goes on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowUploadContactEvent(ShowUploadContactEvent event) {
        // The dialog cannot be cancelled, so one of the two buttons has to be pressed, and both of
        // them go on to BotAI.Actions.toCall.
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_upload_contact)
                .setMessage(R.string.upload_contact_ask)
                .setCancelable(false)
                .setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The contacts are uploaded only if the permission is granted, and a
                        // refusal does nothing.
                        PermissionUtil.requestPermission(Manifest.permission.READ_CONTACTS, new PermissionUtil.OnResult() {
                            @Override
                            public void onSuccess() {
                                ContactUploader.upload(false);
                            }

                            @Override
                            public void onFailed(int error) {
                            }
                        });
                        // The call goes on right after the permission request, without waiting for
                        // the result or the upload.
                        BotAI.Actions.toCall();
                    }
                })
                .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the skip in Configs, where it lasts as long as the process.
                        Configs.IS_IGNORE_UPDATE_CONTACTS = true;
                        BotAI.Actions.toCall();
                    }
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSimpleEvent(SimpleEvent event) {
        // Events are told apart by their description string; unknown descriptions are ignored.
        switch (event.getDescription()) {
            case "BluetoothDialog":
                showActiveDialog();
                break;
            case "BLUETOOTH2CLICK":
                // The headset button starts listening, or stops it while listening.
                if (Configs.XF_NO_ENOUGH_LICENSE && MySpeechRecognizer.getInstance().isListening()) {
                    MySpeechRecognizer.getInstance().stopListening();
                } else if (!Configs.XF_NO_ENOUGH_LICENSE && XFRecognizer.getInstance().isListening()) {
                    XFRecognizer.getInstance().stopListening();
                } else {
                    startListening();
                }
                break;
            case "MediaStop":
                // Releases the player and hides the bar, which the next MusicEvent shows again.
                MediaUtil.release();
                mMusicBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The serial code typed into the activation dialog goes to HttpUtil.codeActive.
     */
    private void showActiveDialog() {
        // getInstance hands back a shared dialog for this activity; onDestroy's toNull clears it.
        final ActiveDialog dialog = ActiveDialog.getInstance(this);
        dialog.show();
        // The code is typed into the dialog, so its window has to take the keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final EditText code = (EditText) dialog.findViewById(R.id.et_serial_code);
        dialog.findViewById(R.id.bt_active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed code is sent and the dialog closes straight away, without waiting
                // for the activation result.
                HttpUtil.codeActive(code.getText().toString().trim());
                dialog.dismiss();
            }
        });
    }

    /**
     * Each reply counts one click of its service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserActionEvent(UserActionEvent event) {
        // Each event is added as a one-item list.
        UserActionUtil.INSTANCE.addUserAction(Collections.singletonList(event));
        mUserActionCount++;
        // Uploads on every third event since the screen was created: at counts 3, 6, 9 and so on.
        if (mUserActionCount % USER_ACTIONS_PER_UPLOAD == 0) {
            UserActionUtil.INSTANCE.postData();
        }
    }
}
