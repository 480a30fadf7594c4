/*
 * Turns each user utterance into a chat reply and, where asked, a device action. sendMsg first
 * handles local states: a pending SMS confirmation, the debug on/off codes and exit phrases during
 * navigation. Anything else is posted to Configs.BACKEND_URL, and the asynchronous response goes
 * to handleReply. handleReply reads the reply's "type" and either appends Msg entries through
 * MsgData or calls the nested Actions helpers, which build Android intents or call system
 * services. Static fields carry state between turns; for example, an SMS prompt sets SEND_SMS so
 * that the user's next sendMsg is read as a yes/no answer rather than a new query.
 */
package com.pelledor.lunci.botbackend;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.MapLocationActivity;
import com.pelledor.lunci.activity.MapNavigationActivity;
import com.pelledor.lunci.activity.WebActivity;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.event.MusicEvent;
import com.pelledor.lunci.event.NaviRestartEvent;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.event.ShowUploadContactEvent;
import com.pelledor.lunci.event.SimpleEvent;
import com.pelledor.lunci.event.UserActionEvent;
import com.pelledor.lunci.model.Candiate;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.MusicEntity;
import com.pelledor.lunci.model.NearBy;
import com.pelledor.lunci.model.Restaurant;
import com.pelledor.lunci.speech.MySpeechRecognizer;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFRecognizer;
import com.pelledor.lunci.speech.XFSynthesizer;
import com.pelledor.lunci.util.ApplicationUtil;
import com.pelledor.lunci.util.ContentResolverUtil;
import com.pelledor.lunci.util.DoubleSimUtil;
import com.pelledor.lunci.util.HttpUtil;
import com.pelledor.lunci.util.LocationUtil;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.util.PermissionUtil;
import com.pelledor.lunci.util.StrUtil;
import com.pelledor.lunci.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only entry point shared by the input side (sendMsg) and the network reply side
 * (handleReply). All of its conversation state is held in static fields, so there is one dialog
 * state per process.
 */
public class BotAI {
    /**
     * Shown when the backend request fails at the transport level or returns a non-success HTTP
     * status.
     */
    static final String NETWORK_ERROR = "哎呀，很抱歉，我的网络好像出了点问题";
    /**
     * Default for missing text_read and text_read_1, and the reply when result_code is not 1 or
     * when handling a reply throws.
     */
    static final String ERROR = "很抱歉，我好像短路了一下";
    /**
     * True from the moment the SMS confirmation prompt is shown until the user's next answer is
     * resolved. While it is true, sendMsg never contacts the backend.
     */
    static boolean SEND_SMS = false;
    /**
     * Pending SMS body, recipient name and number. They are saved when the confirmation prompt is
     * shown and read only when the user confirms.
     */
    static String smscontent;
    static String smsname;
    static String smsnum;
    /**
     * Counts answers to the SMS confirmation, starting at 1. An unrecognised first answer raises
     * it to 2 and asks again. An unrecognised second answer (FLAG >= 2) cancels the SMS. Every
     * outcome that ends the prompt resets it to 1.
     */
    static int FLAG = 1;
    /**
     * Set to true each time a call is started from a backend reply or from CallToContacts.
     */
    private static boolean TO_CALL = false;
    private static String callName;
    private static String callNum;
    /**
     * Holds text_read_1 of the latest reply. The multi-candidate call branch appends a numbered
     * "index,name：number。" entry per candidate to build the spoken choice list.
     */
    private static String _textRead_1;
    /**
     * Holds text_read of the latest reply. Callbacks that run after speech finishes read this
     * field at that moment, not a value captured when they were created, so a newer reply that
     * arrives first changes what they show.
     */
    private static String _textRead;

    /**
     * Entry point for every user utterance. The order of checks matters: the pending SMS answer
     * comes first, then the two debug codes, then the navigation exit phrases. Only after those
     * does the text go to the backend.
     */
    public static void sendMsg(String msgSend) {
        // Confirmation mode. The user's answer is echoed, and any active recognizer is stopped
        // before the answer is judged.
        if (SEND_SMS) {
            MsgData.addMsg(new Msg(Msg.Type.TEXT_SEND, msgSend));
            // Both recognizers are checked because either engine may be the one currently
            // listening.
            if (XFRecognizer.getInstance().isListening()) {
                XFRecognizer.getInstance().stopListening();
            }
            if (MySpeechRecognizer.getInstance().isListening()) {
                MySpeechRecognizer.getInstance().stopListening();
            }
            // Only exact matches count. There is no trimming and no substring match, so "是的，发送"
            // counts as neither a yes nor a no.
            if (msgSend.equals("是的") || msgSend.equals("是") || msgSend.equals("确定") || msgSend.equals("发送")
                || msgSend.equals("确认")) {
                SEND_SMS = false;
                FLAG = 1;
                // Uses the three fields saved when the prompt was shown, not anything parsed from
                // this answer. The reply then repeats name, number and body.
                Actions.sendMessage(smsname, smsnum, smscontent);
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "发送短信 " + smsname + " " + smsnum + "内容为:" + smscontent + "。"), true,
                    true, true);
            } else if (msgSend.equals("否") || msgSend.equals("不") || msgSend.equals("取消") || msgSend.equals("不发送")
                || msgSend.equals("不发")) {
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "取消发送"));
                SEND_SMS = false;
                FLAG = 1;

            } else if (FLAG >= 2) {
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "选择错误,取消发送"));
                FLAG = 1;
                SEND_SMS = false;
                Configs.DIALOG_END = true;
            } else {
                Configs.DIALOG_END = false;
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "选择错误,请选择确认或者取消"));
                FLAG++;
            }
        } else if (msgSend.equals("#*showdebug*#")) {
            SharedPreferences sharedPreferences = Configs.APP_CONTEXT.getSharedPreferences(
                "DEBUGMODEL", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("DEBUG", true);
            edit.commit();
            Configs.SHOW_DEBUG = true;
            Configs.initQuickFunctions();
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "切换服务器功能已经开启"));
        } else if (msgSend.equals("#*hidedebug*#")) {
            SharedPreferences sharedPreferences = Configs.APP_CONTEXT.getSharedPreferences(
                "DEBUGMODEL", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("DEBUG", false);
            edit.commit();
            Configs.SHOW_DEBUG = false;
            Configs.initQuickFunctions();
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "切换服务器功能已经关闭"));
        } else {
            // During navigation, any of these exit phrases closes MapNavigationActivity and
            // returns. Nothing is echoed and nothing is sent to the backend.
            if (Configs.isNavi) {
                Log.e("---", "isNavi" + Configs.isNavi);
                if (msgSend.equals("退出导航") || msgSend.equals("结束导航") || msgSend.equals("退出")
                    || msgSend.equals("取消导航") || msgSend.equals("结束") || msgSend.equals("离开")) {
                    MapNavigationActivity.instance.finish();
                    return;
                }
            }
            // Blank input is dropped before it is echoed or sent.
            if (msgSend == null || msgSend.equals(""))
                return;

            // prepare to send message
            MsgData.addMsg(new Msg(Msg.Type.TEXT_SEND, msgSend));
            // The request body carries the device id, the raw utterance, Configs.CITY as location,
            // an app key and special_tag 2. A JSONException is only logged, and whatever was built
            // so far is still sent.
            JSONObject _jsonObject = new JSONObject();
            try {
                _jsonObject.put("device_id", Configs.DEVICE_ID)
                    .put("message", msgSend)
                    .put("location", Configs.CITY)
                    .put("app_key", "YOUR_APP_KEY")
                    .put("special_tag", 2);
            } catch (JSONException e) {
                LogUtil.e("Exceptions happens when creating JsonObject! Exception: %s",
                    e.toString());
            }

            String _json = _jsonObject.toString();

            // The callbacks run after sendMsg has returned, so the request is logged (below)
            // before any reply is handled.
            HttpUtil.postJsonAsyn(Configs.BACKEND_URL, _json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, NETWORK_ERROR));
                    LogUtil.e("Posting Json message failed! Exception: %s", e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // Reads the whole body as a string. handleReply then parses it and updates
                        // the message list.
                        String _ret = response.body().string();
                        handleReply(_ret);
                        LogUtil.json(_ret);
                    } else {
                        // Closes the unsuccessful response so its connection is released before
                        // the error message is shown.
                        response.close();
                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, NETWORK_ERROR));
                        LogUtil.e("Posting Json message got unsuccessful response! statusCode=",
                            response.code());
                    }
                }
            });
            LogUtil.json(_json);
        }
    }

    /**
     * Dispatches one backend reply. The reply is expected to hold result_code, type, service,
     * operation, text_read, text_read_1, is_dialog_end, data and, for media types, slots. Any
     * exception thrown inside, such as a missing data object, ends in the outer catch, which shows
     * ERROR.
     */
    public static void handleReply(String reply) {
        // Cuts off whatever is still being spoken before the new reply is spoken.
        // Configs.XF_NO_ENOUGH_LICENSE chooses between MySpeechSynthesizer and XFSynthesizer, and
        // the same choice is repeated in every speaking branch below.
        if (Configs.XF_NO_ENOUGH_LICENSE) {
            if (MySpeechSynthesizer.getInstance().isSpeeching()) {
                MySpeechSynthesizer.getInstance().stop();
            }

        } else {
            if (XFSynthesizer.getInstance().isSpeeching()) {
                XFSynthesizer.getInstance().stop();
            }
        }
        try {
            JSONObject _response = new JSONObject(reply);
            // The defaults steer malformed replies: a missing result_code (-1) takes the error
            // branch, and a missing type ("error") falls to the switch's default case.
            int _resultCode = _response.optInt("result_code", -1);
            String _type = _response.optString("type", "error");
            String _service = _response.optString("service", "error");
            // The top-level "operation" and the service name are published before any other
            // handling, so listeners see every reply, including failed ones.
            EventBus.getDefault().post(
                new UserActionEvent(_response.optString("operation", "unknown"), _service)
            );
            _textRead = _response.optString("text_read", ERROR);
            _textRead_1 = _response.optString("text_read_1", ERROR);
            String _operation;
            final JSONObject _data = _response.optJSONObject("data");
            // A reply without is_dialog_end closes the dialog.
            Configs.DIALOG_END = _response.optBoolean("is_dialog_end", true);
            // The operation used for sub-dispatch (dialogue, map, call, contact, alarm, schedule)
            // is data.operation, not the top-level operation posted above. Without a data object
            // it becomes "unknown".
            if (_data == null) {
                _operation = "unknown";
            } else {
                _operation = _data.optString("operation", "unknown");
            }

            // switch RDN
            if (_type.equals("weather") || (_type.equals("chat") && !Configs.XF_NO_ENOUGH_LICENSE)) {
                XFSynthesizer.getInstance().switchRDN(true);
            } else {
                XFSynthesizer.getInstance().switchRDN(false);
            }
            // Only result_code 1 is handled by type. Any other value ends in the generic ERROR
            // message.
            if (_resultCode == 1) {
                switch (_type) {
                    case "weather": {
                        // A missing or empty weather_list gives a service error message. With one
                        // entry, a single card carries the adjusted spoken text.
                        final JSONArray _dataList = _data.optJSONArray("weather_list");
                        if (_dataList == null || _dataList.length() == 0) {
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，天气查询服务出错了"));
                            LogUtil.e("Service error: \"weather\"");
                        } else {
                            // StrUtil.weatherSpeechFixed rewrites the spoken text before it is
                            // attached to the first card.
                            _textRead = StrUtil.weatherSpeechFixed(_textRead);
                            if (_dataList.length() == 1) {
                                MsgData.addMsg(new Msg(Msg.Type.WEATHER, _textRead,
                                    _dataList.getJSONObject(0)));
                            } else {
                                // With several days, the first card carries the spoken text. The
                                // later cards (from index 1) carry empty text and are added with a
                                // different flag set.
                                MsgData.addMsg(
                                    new Msg(Msg.Type.WEATHER, _textRead,
                                        _dataList.getJSONObject(0)),
                                    true,
                                    true,
                                    true);
                                for (int _i = 1; _i < _dataList.length(); _i++) {
                                    MsgData.addMsg(
                                        new Msg(Msg.Type.WEATHER, "", _dataList.getJSONObject(
                                            _i)),
                                        false,
                                        true,
                                        false,
                                        false);
                                }
                            }
                        }
                        break;
                    }

                    case "finance": {
                        // An empty data object means the service failed. Otherwise the spoken
                        // text, if any, is added as a plain reply first, then the finance card
                        // with the same text.
                        if (_data.length() > 0) {
                            if (_textRead != null && !_textRead.equals("")) {
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                            }
                            MsgData.addMsg(new Msg(Msg.Type.FINANCE, _textRead, _data),
                                true,
                                true, false, false);
                        } else {
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，金融服务出错了"));
                            LogUtil.e("Service error: \"finance\"");
                        }
                        break;
                    }

                    case "news": {
                        // News needs a non-empty news_list. The whole data object, not only the
                        // list, goes into the NEWS card.
                        final JSONArray _dataList = _data.optJSONArray("news_list");
                        if (_dataList == null || _dataList.length() == 0) {
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，新闻服务出错了"));
                            LogUtil.e("Service error: \"news\"");
                        } else {
                            MsgData.addMsg(
                                new Msg(Msg.Type.NEWS, _textRead, _data), true, true, true);

                        }
                        break;
                    }

                    case "music":
                        // Music first searches local media. getJSONObject throws if "slots" is
                        // missing, and that case ends in the outer catch. A non-empty song slot
                        // triggers the local search, filtered by the first artist slot when there
                        // is one.
                        final JSONObject slots = _response.getJSONObject("slots");
                        List<MusicEntity> list;
                        if (!slots.optString("song", "").equals("")) {
                            JSONArray jsonArray = slots.optJSONArray("artist");
                            if (jsonArray != null && jsonArray.length() >= 1) {
                                String singer = jsonArray.get(0).toString();
                                list = MediaUtil.getAllMediaList(Configs.APP_CONTEXT,
                                    slots.optString("song", ""),
                                    singer);
                            } else {
                                list = MediaUtil.getAllMediaList(Configs.APP_CONTEXT,
                                    slots.optString("song", ""),
                                    null);
                            }
                            // Local matches are rebuilt into the same song_list shape the backend
                            // sends (artist, musicUrl, songName, albumIcon), so later code can use
                            // Configs.MUSIC_INFO the same way for both sources.
                            JSONArray array = new JSONArray();

                            if (list.size() >= 1) {
                                for (int i = 0; i < list.size(); i++) {
                                    JSONObject song = new JSONObject();
                                    // An artist that is null, empty or contains "unknown" is
                                    // stored as "", so the announcement below has no artist name
                                    // in it.
                                    if (list.get(i).artist != null && !list.get(i).artist.equals("")
                                        && !list.get(i).artist.contains("unknown")) {
                                        song.put("artist", list.get(i).artist);
                                    } else {
                                        song.put("artist", "");
                                    }
                                    song.put("musicUrl", list.get(i).path);
                                    song.put("songName", list.get(i).title);
                                    song.put("albumIcon", "");
                                    array.put(song);
                                }
                                JSONObject object = new JSONObject();
                                object.put("song_list", array);
                                // The whole list is kept in Configs.MUSIC_INFO, and only the first
                                // entry is announced and played.
                                Configs.MUSIC_INFO = object;
                                final JSONObject jsonObject = array.getJSONObject(0);
                                final String url = jsonObject.optString("musicUrl", "");
                                final String singer = jsonObject.optString("artist", "");
                                final String name = jsonObject.optString("songName", "");
                                object.put("text_read", "即将为您播放" + singer + "的" + name);
                                // Playback starts only after the announcement finishes. The MUSIC
                                // card is added, a MusicEvent is posted (last flag true when more
                                // than one local match exists), and a paused player is released
                                // before play() gets the new path.
                                if (Configs.XF_NO_ENOUGH_LICENSE) {
                                    MySpeechSynthesizer.getInstance().speak(
                                        "即将为您播放" + singer + "的" + name,
                                        new MySpeechSynthesizer.OnSpeechFinish() {
                                            @Override
                                            public void onSpeechFinish() {
                                                MsgData.addMsg(
                                                    new Msg(Msg.Type.MUSIC,
                                                        "即将为您播放" + singer + "的" + name, Configs
                                                        .MUSIC_INFO), true, true, false, false);
                                                EventBus.getDefault().post(
                                                    new MusicEvent(url, singer, name,
                                                        jsonObject.optString("albumIcon", ""),
                                                        list.size() != 1));
                                                if (MediaUtil.musicPausing())
                                                    MediaUtil.release();
                                                MediaUtil.play(url);

                                            }
                                        });
                                } else {
                                    XFSynthesizer.getInstance().speak("即将为您播放" + singer + "的" + name,
                                        new XFSynthesizer.OnSpeechFinish() {
                                            @Override
                                            public void onSpeechFinish() {
                                                MsgData.addMsg(
                                                    new Msg(Msg.Type.MUSIC,
                                                        "即将为您播放" + singer + "的" + name, Configs
                                                        .MUSIC_INFO), true, true, false, false);
                                                EventBus.getDefault().post(
                                                    new MusicEvent(url, singer, name,
                                                        jsonObject.optString("albumIcon", ""),
                                                        list.size() != 1));
                                                if (MediaUtil.musicPausing())
                                                    MediaUtil.release();
                                                MediaUtil.play(url);
                                            }
                                        });
                                }
                                // This break is reached only when local matches were found. With
                                // no match, or with an empty song slot, control falls through to
                                // the backend's own song_list below.
                                break;
                            }
                        }
                        // Backend fallback: the first song_list entry is played. A missing data
                        // object, an empty list or an empty musicUrl each give the "song not
                        // found" reply.
                        if (_data != null) {
                            JSONArray dataList = _data.optJSONArray("song_list");

                            if (dataList != null && dataList.length() >= 1) {
                                try {
                                    // Stores the backend data object itself, not a copy, as the
                                    // current music info.
                                    Configs.MUSIC_INFO = _data;
                                    final JSONObject jsonObject = dataList.getJSONObject(0);
                                    final String url = jsonObject.optString("musicUrl", "");
                                    if (!url.equals("")) {
                                        if (Configs.XF_NO_ENOUGH_LICENSE) {
                                            // After speech ends, the MUSIC card uses the _textRead
                                            // field as it is at that moment, and the MusicEvent
                                            // fills missing artist, name or icon with placeholder
                                            // defaults.
                                            MySpeechSynthesizer.getInstance().speak(_textRead,
                                                new MySpeechSynthesizer.OnSpeechFinish() {
                                                    @Override
                                                    public void onSpeechFinish() {
                                                        MsgData.addMsg(
                                                            new Msg(Msg.Type.MUSIC, _textRead,
                                                                _data), true, true, false, false);
                                                        EventBus.getDefault().post(new MusicEvent(
                                                            url,
                                                            jsonObject.optString("artist",
                                                                "unknown"),
                                                            jsonObject.optString("songName",
                                                                "unknown"),
                                                            jsonObject.optString("albumIcon",
                                                                "unkown"), true));
                                                        MediaUtil.play(url);
                                                    }
                                                });

                                        } else {
                                            XFSynthesizer.getInstance().speak(_textRead,
                                                new XFSynthesizer.OnSpeechFinish() {
                                                    @Override
                                                    public void onSpeechFinish() {
                                                        MsgData.addMsg(
                                                            new Msg(Msg.Type.MUSIC, _textRead,
                                                                _data), true, true,
                                                            false, false);
                                                        EventBus.getDefault()
                                                            .post(
                                                                new MusicEvent(url,
                                                                    jsonObject.optString("artist",
                                                                        "unknown"),
                                                                    jsonObject.optString("songName",
                                                                        "unknown"),
                                                                    jsonObject.optString(
                                                                        "albumIcon", "unkown"),
                                                                    true));
                                                        MediaUtil.play(url);
                                                    }
                                                });
                                        }
                                    } else {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                                            "很抱歉,暂时找不到这首歌曲，换一个试试吧"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                MsgData.addMsg(
                                    new Msg(Msg.Type.TEXT_REPLY, "很抱歉,暂时找不到这首歌曲，换一个试试吧"));
                            }
                        } else {
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉,暂时找不到这首歌曲，换一个试试吧"));
                        }
                        break;
                    case "FM": {
                        // FM needs a data object with a "tracks" array, which is then stored as
                        // Configs.FM_INFO. Otherwise the "program not found" reply is shown.
                        if (_data != null && _data.optJSONArray("tracks") != null) {
                            Configs.FM_INFO = _data;
                            // With empty spoken text, playback starts at once. With spoken text,
                            // the addMsg overload with a finish listener is used, and playback
                            // starts in that listener.
                            if (_textRead.equals("")) {
                                JSONArray jsonArray = _data.optJSONArray("tracks");
                                // A non-empty tracks array plays its first track's play_url_64.
                                // The title is built as "【album】track" and the large cover URL is
                                // used as the icon.
                                if (jsonArray != null && jsonArray.length() >= 1) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        if (!jsonObject.optString("play_url_64", "").equals("")) {
                                            MsgData.addMsg(
                                                new Msg(Msg.Type.FM, _textRead, _data),
                                                true,
                                                true, false, false);
                                            EventBus.getDefault().post(
                                                new MusicEvent(
                                                    jsonObject.optString("play_url_64", ""),
                                                    "",
                                                    "【" + jsonObject.optString("album_title",
                                                        "unknown") + "】" + jsonObject.optString(
                                                        "track_title",
                                                        "unknown"),
                                                    jsonObject.optString("cover_url_large",
                                                        "unkown"), true));
                                            MediaUtil.play(
                                                jsonObject.optString("play_url_64", ""));
                                        } else {
                                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                                                "很抱歉,暂时找不到这个节目，换一个试试吧"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An empty tracks array falls back to play_url_64 and the
                                    // titles on the data object itself. That MusicEvent uses the
                                    // constructor without the trailing flag.
                                    if (!_data.optString("play_url_64", "").equals("")) {
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.FM, _textRead, _data), true,
                                            true, false, false);
                                        EventBus.getDefault().post(
                                            new MusicEvent(
                                                _data.optString("play_url_64", ""),
                                                "",
                                                "【" + _data.optString("album_title", "unknown")
                                                    + "】" + _data.optString("track_title",
                                                    "unknown"),
                                                _data.optString("cover_url_large", "unkown")));
                                        MediaUtil.play(_data.optString("play_url_64", ""));
                                    } else {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                                            "很抱歉,暂时找不到这个节目，换一个试试吧"));
                                    }
                                }
                            } else {
                                // Same track and fallback choice as the empty-text branch, but
                                // deferred until the FM card's spoken text finishes. This variant
                                // speaks through MySpeechSynthesizer.
                                if (Configs.XF_NO_ENOUGH_LICENSE) {
                                    MsgData.addMsg(
                                        new Msg(Msg.Type.FM, _textRead, _data),
                                        new MySpeechSynthesizer.OnSpeechFinish() {
                                            @Override
                                            public void onSpeechFinish() {
                                                JSONArray jsonArray = _data.optJSONArray("tracks");
                                                if (jsonArray != null && jsonArray.length() >= 1) {
                                                    try {
                                                        jsonArray.getJSONObject(0)
                                                            .optString("play_url_64", "");
                                                        EventBus.getDefault().post(
                                                            new MusicEvent(
                                                                jsonArray.getJSONObject(0).optString(
                                                                    "play_url_64", ""),
                                                                "",
                                                                "【" + jsonArray
                                                                    .getJSONObject(0)
                                                                    .optString("album_title",
                                                                        "unknown") + "】" +
                                                                    jsonArray.getJSONObject(0)
                                                                        .optString(
                                                                            "track_title",
                                                                            "unknown"),
                                                                jsonArray.getJSONObject(0)
                                                                    .optString("cover_url_large",
                                                                        "unkown"),
                                                                true));
                                                        MediaUtil.play(
                                                            jsonArray.getJSONObject(0)
                                                                .optString("play_url_64", ""));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (!_data.optString("play_url_64", "")
                                                        .equals("")) {
                                                        EventBus.getDefault().post(
                                                            new MusicEvent(
                                                                _data.optString("play_url_64", ""),
                                                                "",
                                                                "【" + _data.optString(
                                                                    "album_title", "unknown") + "】"
                                                                    + _data.optString(
                                                                    "track_title", "unknown"),
                                                                _data.optString("cover_url_large",
                                                                    "unkown")));
                                                        MediaUtil.play(
                                                            _data.optString("play_url_64", ""));
                                                    } else {
                                                        MsgData.addMsg(
                                                            new Msg(
                                                                Msg.Type.TEXT_REPLY,
                                                                "很抱歉,暂时找不到这个节目，换一个试试吧"));
                                                    }
                                                }
                                            }
                                        });

                                } else {
                                    // Same deferred playback as the branch above, through
                                    // XFSynthesizer.
                                    MsgData.addMsg(
                                        new Msg(Msg.Type.FM, _textRead, _data),
                                        new XFSynthesizer.OnSpeechFinish() {
                                            @Override
                                            public void onSpeechFinish() {
                                                JSONArray jsonArray = _data.optJSONArray("tracks");
                                                if (jsonArray != null && jsonArray.length() >= 1) {
                                                    try {
                                                        jsonArray.getJSONObject(0)
                                                            .optString("play_url_64", "");
                                                        EventBus.getDefault().post(
                                                            new MusicEvent(
                                                                jsonArray.getJSONObject(0).optString(
                                                                    "play_url_64", ""),
                                                                "",
                                                                "【" + jsonArray
                                                                    .getJSONObject(0)
                                                                    .optString("album_title",
                                                                        "unknown") + "】" +
                                                                    jsonArray.getJSONObject(0)
                                                                        .optString(
                                                                            "track_title",
                                                                            "unknown"),
                                                                jsonArray.getJSONObject(0)
                                                                    .optString("cover_url_large",
                                                                        "unkown"),
                                                                true));
                                                        MediaUtil.play(
                                                            jsonArray.getJSONObject(0)
                                                                .optString("play_url_64", ""));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (!_data.optString("play_url_64", "")
                                                        .equals("")) {
                                                        EventBus.getDefault().post(
                                                            new MusicEvent(
                                                                _data.optString("play_url_64", ""),
                                                                "",
                                                                "【" + _data.optString(
                                                                    "album_title", "unknown") + "】"
                                                                    + _data.optString(
                                                                    "track_title", "unknown"),
                                                                _data.optString("cover_url_large",
                                                                    "unkown")));
                                                        MediaUtil.play(
                                                            _data.optString("play_url_64", ""));
                                                    } else {
                                                        MsgData.addMsg(
                                                            new Msg(
                                                                Msg.Type.TEXT_REPLY,
                                                                "很抱歉,暂时找不到这个节目，换一个试试吧"));
                                                    }
                                                }
                                            }
                                        });
                                }
                            }
                        } else {
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉,暂时找不到这个节目，换一个试试吧"));
                        }
                        break;
                    }
                    case "child": {
                        // getJSONObject("slots") and getJSONArray("song_list") throw when absent,
                        // and such replies end in the outer catch. An empty song_list also throws
                        // at getJSONObject(0) for the same reason.
                        final JSONObject cSlots = _response.getJSONObject("slots");
                        if (_data != null) {
                            JSONArray jsonArray = _data.getJSONArray("song_list");
                            final String url = jsonArray.getJSONObject(0).optString("musicUrl");
                            final String singer = jsonArray.getJSONObject(0).optString("artist");
                            final String name = jsonArray.getJSONObject(0).optString("songName");
                            final String albumIcon = jsonArray.getJSONObject(0)
                                .optString("albumIcon");
                            // The list is copied with blank or "unknown" artists cleared, then
                            // kept as Configs.CHILD_INFO. Only the first entry is announced and
                            // played.
                            final JSONArray array = new JSONArray();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject song = new JSONObject();
                                if (!jsonArray.getJSONObject(i).optString("artist").equals("") &&
                                    jsonArray.getJSONObject(i).optString("artist") != null &&
                                    !jsonArray.getJSONObject(i).optString("artist")
                                        .contains("unknown")) {
                                    song.put("artist",
                                        jsonArray.getJSONObject(i).optString("artist"));
                                } else {
                                    song.put("artist", "");
                                }
                                song.put("musicUrl",
                                    jsonArray.getJSONObject(i).optString("musicUrl"));
                                song.put("songName",
                                    jsonArray.getJSONObject(i).optString("songName"));
                                song.put("albumIcon",
                                    jsonArray.getJSONObject(i).optString("albumIcon"));
                                array.put(song);
                            }
                            JSONObject object = new JSONObject();
                            object.put("song_list", array);
                            Configs.CHILD_INFO = object;
                            if (Configs.XF_NO_ENOUGH_LICENSE) {
                                // The announcement names the album slot and the first song's name.
                                // After it ends, the CHILD card is added, a MusicEvent with last
                                // flag false is posted, a paused player is released, and play()
                                // starts the URL.
                                MySpeechSynthesizer.getInstance().speak(
                                    "即将为您播放" + cSlots.optString("album") + "。" + name,
                                    new MySpeechSynthesizer.OnSpeechFinish() {
                                        @Override
                                        public void onSpeechFinish() {
                                            MsgData.addMsg(
                                                new Msg(Msg.Type.CHILD,
                                                    "即将为您播放" + cSlots.optString(
                                                        "album") + "。" + name, Configs.CHILD_INFO),
                                                true, true, false, false);
                                            EventBus.getDefault().post(
                                                new MusicEvent(url, singer, name,
                                                    albumIcon, false));
                                            if (MediaUtil.musicPausing())
                                                MediaUtil.release();
                                            MediaUtil.play(url);
                                        }
                                    });
                            } else {
                                XFSynthesizer.getInstance().speak(
                                    "即将为您播放" + cSlots.optString("album") + "。" + name,
                                    new XFSynthesizer.OnSpeechFinish() {
                                        @Override
                                        public void onSpeechFinish() {
                                            MsgData.addMsg(
                                                new Msg(Msg.Type.CHILD,
                                                    "即将为您播放" + cSlots.optString(
                                                        "album") + "。" + name, Configs.CHILD_INFO),
                                                true, true, false, false);
                                            EventBus.getDefault().post(
                                                new MusicEvent(url, singer, name,
                                                    albumIcon, false));
                                            if (MediaUtil.musicPausing())
                                                MediaUtil.release();
                                            MediaUtil.play(url);
                                        }
                                    });
                            }

                        } else {
                            // Without a data object, only the spoken text is shown.
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead));
                        }
                        break;
                    }
                    case "restaurant": {
                        // keyword, poi and city default to null when absent. The search is
                        // asynchronous, and its listener adds either the result card or an error
                        // reply.
                        final String _keyword = _data.optString("keyword", null);
                        final String _poi = _data.optString("poi", null);
                        final String city = _data.optString("city", null);
                        LocationUtil.getRestaurants(_keyword, _poi, city,
                            new LocationUtil.OnRestaurantResultListener() {
                                @Override
                                public void onRestaurantResult(List<Restaurant> restaurants) {
                                    MsgData.addMsg(new Msg(restaurants));
                                }

                                @Override
                                public void onFailure(int errorCode) {
                                    // Error code -3 gets the "cannot find this place in the
                                    // current city" reply. Every other code gets a generic
                                    // restaurant-service error. Both are logged.
                                    if (errorCode == -3)
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "很抱歉，当前城市无法查询到该地点"));
                                    else
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "很抱歉，餐馆查询服务出错了"));
                                    LogUtil.e("餐馆查询服务出错，errorCode=%s", errorCode);
                                }
                            }
                        );

                        break;
                    }

                    case "nearBy": {
                        final String _nearBy_poi = _data.optString("poi", null);
                        // Nearby search always uses the device's Configs.CITY, not a city from the
                        // reply. The poi is passed along to the result card.
                        LocationUtil.getNearBy(_nearBy_poi, Configs.CITY,
                            new LocationUtil.OnNearByResultListener() {
                                @Override
                                public void onNearByResult(List<NearBy> nearBy) {
                                    MsgData.addMsg(new Msg(nearBy, _nearBy_poi));
                                }

                                @Override
                                public void onFailure(int errorCode) {
                                    if (errorCode == -3)
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "很抱歉，当前城市无法查询到该地点"));
                                    else
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "很抱歉，附近查询服务出错了"));
                                    LogUtil.e("附近查询服务出错，errorCode=%s", errorCode);
                                }
                            }
                        );
                        break;
                    }

                    case "web": {
                        // The URL card is always added. The page itself opens only when data.url
                        // is non-empty and no navigation is running.
                        MsgData.addMsg(new Msg(Msg.Type.URL, _textRead, _data), true, true, true);
                        if (_data.optString("url") != null && !_data.optString("url").equals("")
                            && !Configs.isNavi) {
                            WebActivity.launch(Configs.APP_CONTEXT,
                                _data.optString("url", "https://www.hao123.com/"), true);
                        }
                        break;
                    }

                    case "cookbook": {
                        String _keyword = _data.optString("keyword", null);
                        // Without a keyword, the reply text is shown and the entrance page opens
                        // (unless navigating). The break inside ends the case before any search.
                        if (StrUtil.isEmptyString(_keyword)) {
                            // if keyword is empty, then return the cookbook entrance page
                            final String _url = _data.optString("url",
                                "https://m.meishij.net/html5/");
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true, true);
                            if (!Configs.isNavi) {
                                WebActivity.launch(Configs.APP_CONTEXT, _url, true);
                                break;
                            } else
                                break;
                        }
                        String _url = _data.optString("url",
                            "https://m.meishij.net/html5/search.php");
                        // With a keyword, a search request is posted. On success, the response
                        // body text, not a URL, goes to WebActivity with the last argument false.
                        // That happens only when not navigating.
                        HttpUtil.postCookbookSearch(
                            _url, _keyword,
                            new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，打开网页出错了"));
                                    LogUtil.e("Service error: \"cookbook\"（network failure）");
                                }

                                @Override
                                public void onResponse(Call call, Response response)
                                    throws IOException {
                                    if (response.isSuccessful()) {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true,
                                            true, true);
                                        if (!Configs.isNavi)
                                            WebActivity.launch(
                                                Configs.APP_CONTEXT, response.body().string(),
                                                false);
                                    } else {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，打开网页出错了"));
                                        LogUtil.e(
                                            "Service error: \"cookbook\"（network failure）" +
                                                " statusCode=",
                                            response.code());
                                    }
                                    // Closes the response on both the success and the status-error
                                    // path once it has been handled.
                                    response.close();
                                }
                            }
                        );
                        break;
                    }
                    case "launch": {
                        String _keyword = _data.optString("keyword");
                        // The launch chain is keyword → package name
                        // (ApplicationUtil.findPackageName) → launchApplication. An empty keyword,
                        // an unknown package or a failed launch each give a distinct log line and
                        // a user-facing message.
                        if (StrUtil.isEmptyString(_keyword)) {
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，打开应用服务出错了"));
                            LogUtil.e("Service error: \"application\"");
                        } else {
                            String _packageName = ApplicationUtil.findPackageName(_keyword);
                            if (StrUtil.isEmptyString(_packageName)) {
                                MsgData.addMsg(
                                    new Msg(Msg.Type.TEXT_REPLY, "很抱歉，没有找到应用 " + _keyword));
                                LogUtil.e("Service error: \"application\"(no matching application)");
                            } else {
                                if (ApplicationUtil.launchApplication(_packageName)) {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                        true);
                                    break;
                                } else {
                                    MsgData.addMsg(
                                        new Msg(Msg.Type.TEXT_REPLY, "很抱歉，没有找到应用 " + _keyword));
                                    LogUtil.e("Service error: \"application\"launching failed)");
                                }
                            }
                        }
                        break;
                    }

                    case "settings": {
                        // option selects the setting and value the change, such as "on", "off",
                        // "up", "down" or "check". Branches that end with break share the final
                        // text_read reply.
                        final String _option = _data.optString("option");
                        String _value = _data.optString("value");

                        // the replies below replace text_read, so they return instead of falling through
                        switch (_option) {
                            case "volume":
                                Actions.setVolume(_value);
                                break;
                            case "brightness":
                                // Brightness goes through the write-settings permission check
                                // first, because Actions.setBrightness writes system settings.
                                checkBrightnessPermission(_value);
                                break;
                            case "bluetooth":
                                Actions.setBluetooth(_value);
                                break;
                            case "wifi":
                                Actions.setWifi(_value);
                                break;
                            case "network":
                                // On and off cannot be switched from here, so the value is turned
                                // into a word for the message. For example, "on" becomes "开启",
                                // giving "…无法自动开启移动网络，请手动开启". Any other value, such as "check",
                                // goes to Actions.setNetwork.
                                if (_value.equals("on") || _value.equals("off")) {
                                    if (_value.equals("on")) {
                                        _value = "开启";
                                    } else {
                                        _value = "关闭";
                                    }

                                    MsgData.addMsg(
                                        new Msg(Msg.Type.TEXT_REPLY, "由于android系统安全机制，无法自动" + _value +
                                            "移动网络，请手动" + _value));
                                    return;
                                } else {
                                    Actions.setNetwork(_value);
                                }
                                break;
                            case "airplane_mode":

                                // Any value other than "on" reads as "关闭" in the message. No
                                // setting is changed.
                                if (_value.equals("on")) {
                                    _value = "开启";
                                } else {
                                    _value = "关闭";
                                }

                                MsgData.addMsg(
                                    new Msg(Msg.Type.TEXT_REPLY, "由于android系统安全机制，无法自动" + _value +
                                        "飞行模式，请手动" + _value));
                                return;
                            default:
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，系统设置服务出错了"));
                                LogUtil.e("Service error: \"application\" system settings failed)");
                                return;
                        }
                        // Reached only by the settings branches that ended with break. It shows
                        // the backend's text for the change.
                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead));
                        break;
                    }
                    case "dialogue":
                        // Media controls mostly check Configs.HAS_PLAY first. Without it, most
                        // operations only explain that nothing is playing. Unknown operations are
                        // ignored with no reply.
                        switch (_operation) {
                            case "repeat":
                                // Repeat speaks "重新播放" first and restarts the media only when that
                                // speech finishes, so the prompt and the audio do not overlap.
                                if (Configs.HAS_PLAY) {
                                    if (Configs.XF_NO_ENOUGH_LICENSE) {
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "重新播放"),
                                            new MySpeechSynthesizer.OnSpeechFinish() {
                                                @Override
                                                public void onSpeechFinish() {
                                                    MediaUtil.restart();
                                                }
                                            });
                                    } else {
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "重新播放"),
                                            new XFSynthesizer.OnSpeechFinish() {
                                                @Override
                                                public void onSpeechFinish() {
                                                    MediaUtil.restart();
                                                }
                                            });
                                    }

                                } else {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "当前没有正在播放的音频"));
                                }
                                break;
                            case "pause":
                                // Pause clears IS_PLAYING_SPEECH even when nothing is playing.
                                // With media present, it marks the pause as user-initiated before
                                // pausing.
                                Configs.IS_PLAYING_SPEECH = false;
                                if (Configs.HAS_PLAY) {
                                    MediaUtil.userPausing = true;
                                    MediaUtil.pause();
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "暂停播放"));
                                } else {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "已经暂停了"));
                                }
                                break;
                            case "stop":
                                if (Configs.HAS_PLAY) {
                                    EventBus.getDefault().post(new SimpleEvent("MediaStop"));
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "停止播放"));
                                } else {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "已经停止了"));
                                }
                                break;
                            case "continue":
                                // Continue only clears MediaUtil.userPausing and replies. No play
                                // method is called in this branch.
                                if (Configs.HAS_PLAY) {

                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "继续播放"));
                                    MediaUtil.userPausing = false;
                                } else {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "当前没有正在播放的音频"));
                                }
                                break;
                            case "next":
                                // Next and previous move through the current list with MediaUtil
                                // and then confirm in text.
                                if (Configs.HAS_PLAY) {
                                    MediaUtil.toPlayNext();
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "播放下一首"));
                                } else {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "当前没有正在播放的音频"));
                                }
                                break;
                            case "pre":
                                if (Configs.HAS_PLAY) {
                                    MediaUtil.toPlayPre();
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "播放上一首"));

                                } else {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "当前没有正在播放的音频"));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case "map":
                        switch (_operation) {
                            // An empty poi becomes null and no reply text is shown; a named poi
                            // first shows the spoken text. Outside navigation, MapLocationActivity
                            // opens with poi and city. During navigation, the current address is
                            // fetched and read back instead.
                            case "position": {
                                String _poi = _data.optString("poi");
                                String _city = _data.optString("city");
                                if (StrUtil.isEmptyString(_poi)) {
                                    _poi = null;
                                } else {
                                    MsgData.addMsg(
                                        new Msg(Msg.Type.TEXT_REPLY, _textRead),
                                        true, true, true);
                                }
                                if (!Configs.isNavi) {
                                    MapLocationActivity.launch(Configs.APP_CONTEXT, _poi, _city);
                                } else {
                                    LocationUtil.getLocation(new AMapLocationListener() {
                                        @Override
                                        public void onLocationChanged(AMapLocation aMapLocation) {
                                            // The reply is the localised "you_now" prefix followed
                                            // by the address of the fetched location.
                                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, Configs
                                                .APP_CONTEXT
                                                .getString(R.string.you_now) + aMapLocation
                                                .getAddress()), true,
                                                false);
                                        }
                                    });
                                }
                                break;
                            }
                            case "navigation": {
                                // Playing media is paused before any route speech or navigation
                                // starts.
                                if (Configs.HAS_PLAY) {
                                    if (MediaUtil.isPlaying())
                                        MediaUtil.pause();
                                }
                                final String _to = _data.optString("to");
                                final String _toCity = _data.optString("to_city");
                                final String _from = _data.optString("from", null);
                                final String _fromCity = _data.optString("from_city");
                                // Case 1: no destination address, but both cities are known, so
                                // the route goes city to city. For example, to="", to_city="B",
                                // from_city="A" with no from address launches (A, A, B, B). A from
                                // address replaces the first A.
                                if (StrUtil.isEmptyString(_to) && !StrUtil.isEmptyString(_toCity) &&
                                    !StrUtil.isEmptyString(_fromCity)) {
                                    // 从出发城市开始导航
                                    if (StrUtil.isEmptyString(_from)) {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true,
                                            true, true, false);
                                        // The navigation branches always speak through
                                        // MySpeechSynthesizer, whatever the licence flag says. The
                                        // route starts only after the speech finishes.
                                        MySpeechSynthesizer.getInstance().speak(
                                            _textRead, new MySpeechSynthesizer.OnSpeechFinish() {
                                                @Override
                                                public void onSpeechFinish() {
                                                    // When navigation is already running, a
                                                    // NaviRestartEvent with the raw fields is posted
                                                    // instead of opening a second navigation activity.
                                                    if (Configs.isNavi) {
                                                        EventBus.getDefault().post(
                                                            new NaviRestartEvent(
                                                                _from, _fromCity,
                                                                _to, _toCity));
                                                    } else {
                                                        MapNavigationActivity.launch(
                                                            Configs.APP_CONTEXT,
                                                            _fromCity, _fromCity,
                                                            _toCity, _toCity);
                                                    }
                                                }
                                            });

                                    } else {
                                        // 从from(addr)开始导航
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true,
                                            true, true, false);
                                        MySpeechSynthesizer.getInstance().speak(
                                            _textRead, new MySpeechSynthesizer.OnSpeechFinish() {
                                                @Override
                                                public void onSpeechFinish() {
                                                    if (Configs.isNavi) {
                                                        EventBus.getDefault().post(
                                                            new NaviRestartEvent(
                                                                _from,
                                                                _fromCity,
                                                                _to,
                                                                _toCity));
                                                    } else {
                                                        MapNavigationActivity.launch(
                                                            Configs.APP_CONTEXT, _from, _fromCity,
                                                            _toCity, _toCity);
                                                    }
                                                }
                                            });
                                    }
                                } else if ((StrUtil.isEmptyString(_to) && StrUtil.isEmptyString(
                                    _toCity))
                                    || (StrUtil.isEmptyString(_from) && StrUtil.isEmptyString(
                                    _fromCity))) {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，导航服务出错了"));
                                    LogUtil.e("Service error: \"map\"(lack destination)");
                                } else {
                                    // Case 3: destination and origin data are both present, and
                                    // all four fields are passed unchanged.
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                        true, false);
                                    MySpeechSynthesizer.getInstance().speak(_textRead,
                                        new MySpeechSynthesizer.OnSpeechFinish() {
                                            @Override
                                            public void onSpeechFinish() {
                                                if (Configs.isNavi) {
                                                    EventBus.getDefault().post(
                                                        new NaviRestartEvent(
                                                            _from, _fromCity, _to, _toCity));
                                                } else {
                                                    MapNavigationActivity.launch(
                                                        Configs.APP_CONTEXT,
                                                        _from, _fromCity, _to, _toCity);
                                                }
                                            }
                                        });
                                }
                                break;
                            }
                            default:
                                // A map operation other than position or navigation is reported as
                                // a map-service error.
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，地图服务出错了"));
                                LogUtil.e("Service error: \"map\"");
                                break;
                        }
                        break;

                    case "call": {
                        // The contact name and originalName from the reply are passed to MsgData
                        // before any call operation runs.
                        MsgData.updateContact(_data.optString("name"),
                            _data.optString("originalName"));
                        switch (_operation) {
                            case "history":
                                // history shows the spoken text and opens the system call log.
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead));
                                Actions.showCalls();
                                break;
                            case "call":
                                // Number resolution order: first data.tel. If tel is empty and
                                // there are no candidates, the name is looked up in the contacts.
                                // A missing contacts permission ends the case with a message.
                                final JSONArray _dataList = _data.optJSONArray("candidates");
                                String _name = _data.optString("name");
                                String _number = _data.optString("tel");

                                if (StrUtil.isEmptyString(_number) &&
                                    (_dataList == null || _dataList.equals(""))) {
                                    if (!StrUtil.isEmptyString(_name)) {
                                        try {
                                            _number = ContentResolverUtil.queryPhoneNumber(_name);
                                        } catch (SecurityException e) {
                                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "缺少读取联系人权限，无法查询联系人"));
                                            break;
                                        }
                                    } else {
                                        _name = "";
                                    }
                                }

                                // With a number known, a single-candidate CANDIDATES card is built
                                // in the same {"candidates":[{"num","name"}]} shape the backend
                                // uses. It is followed by a CALL_CANCEL entry tagged "CallCancel",
                                // and then the call is placed.
                                if (!StrUtil.isEmptyString(_number)) {
                                    Configs.IS_CONFIRM = true;
                                    JSONObject data = new JSONObject();
                                    JSONArray callInfos = new JSONArray();
                                    JSONObject callInfo = new JSONObject();


                                    try {
                                        callInfo.put("num", _number);
                                        callInfo.put("name", _name);
                                        callInfos.put(callInfo);
                                        data.put("candidates", callInfos);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    MsgData.addMsg(
                                        new Msg(Msg.Type.CANDIDATES, "拨打电话:" + _name + " 。", data),
                                        true, false, true);
                                    MsgData.addMsg(new Msg(Msg.Type.CALL_CANCEL, ""),
                                        "CallCancel");
                                    Actions.call(_number, _name);
                                    TO_CALL = true;
                                } else {
                                    // No number: with neither a name nor candidates, the user is
                                    // asked whom to call. A name with no candidates means the
                                    // contact was not found.
                                    Configs.IS_CONFIRM = true;
                                    if (_name.equals("") && (_dataList == null || _dataList.equals
                                        (""))) {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "请问你想拨打给谁？"));
                                    } else {
                                        if (_dataList == null || _dataList.equals("")) {
                                            MsgData.addMsg(
                                                new Msg(Msg.Type.TEXT_REPLY, "很抱歉，未查询到联系人" + _name));
                                        } else {
                                            final JSONArray _candiateList = _data.optJSONArray(
                                                "candidates");
                                            ArrayList<Object> candiateList = new ArrayList<>(
                                                _candiateList.length());
                                            String callName = null;
                                            String callContactId = null;
                                            boolean isSamePeople = false;
                                            // Checks whether every candidate has the same contact
                                            // id. With ids [a, a], isSamePeople ends true. With
                                            // [a, a, b], index 2 differs, so it ends false. With a
                                            // single candidate, the loop never compares, so it
                                            // stays false and the list is shown.
                                            for (int i = 0; i < _candiateList.length(); i++) {
                                                JSONObject temp = _candiateList.optJSONObject(i);
                                                if (i == 0) {
                                                    callName = temp.optString("name");
                                                    callContactId = temp.optString("id");
                                                }
                                                if (i > 0) {
                                                    if (callContactId.equals(temp.optString("id")) && (i == 1 || isSamePeople)) {
                                                        callContactId = temp.optString("id");
                                                        isSamePeople = true;
                                                    } else {
                                                        isSamePeople = false;
                                                    }
                                                }
                                                if (temp != null) {

                                                    candiateList.add(new Candiate(temp));
                                                    // Adds "index,name：number。" for each candidate. For
                                                    // example, with two candidates "1,A：n1。2,A：n2。" is
                                                    // appended to the text_read_1 value.
                                                    _textRead_1 += (i + 1) + "," +
                                                        temp.optString("name", "") + "：" +
                                                        temp.optString("num", "") + "。";
                                                }
                                            }
                                            // All candidates belong to one person, so no choice is
                                            // asked. A call card and a cancel entry are added, and
                                            // one of that person's numbers is dialled directly.
                                            if (isSamePeople) {
                                                Configs.DIALOG_END = true;
                                                MsgData.addMsg(
                                                    new Msg(Msg.Type.CANDIDATES,
                                                        "拨打电话:" + callName + " 。", _data), true,
                                                    false, true);
                                                MsgData.addMsg(new Msg(Msg.Type.CALL_CANCEL,
                                                    ""), "CallCancel");
                                                // Chooses the first number StrUtil.isFixedTelephone
                                                // rejects, falling back to index 0 when all are
                                                // accepted. For example, nums [fixed, other] give
                                                // callNo 1.
                                                int callNo = 0;
                                                for (int i = 0; i < _candiateList.length(); i++) {
                                                    if (!StrUtil.isFixedTelephone(
                                                        _candiateList.optJSONObject(i)
                                                            .optString("num"))) {
                                                        callNo = i;
                                                        break;
                                                    }
                                                    if (i == _candiateList.length() - 1) {
                                                        callNo = 0;
                                                    }
                                                }
                                                Actions.call(
                                                    _candiateList.optJSONObject(callNo).optString
                                                        ("num"),
                                                    _candiateList.optJSONObject(callNo).optString
                                                        ("name"));
                                                TO_CALL = true;
                                            } else {
                                                // Different people: the numbered list card is shown
                                                // with the built text, and the user picks from it.
                                                MsgData.addMsg(
                                                    new Msg(Msg.Type.CANDIDATES, _textRead_1, _data),
                                                    true, true, false);
                                            }
                                        }
                                    }
                                }
                                break;

                            default:
                                // A call operation other than history or call is reported as a
                                // phone-service error.
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，电话服务出错了"));
                                LogUtil.e("Service error: \"call\"");
                                break;
                        }
                        break;
                    }
                    case "message": {
                        final JSONArray _dataList = _data.optJSONArray("candidates");
                        String _name = _data.optString("name");
                        String _number = _data.optString("tel");
                        final String _content = _data.optString("content", "");
                        // More than one candidate: each candidate object is tagged with the SMS
                        // body, type "sms" and, when the body is empty, its index. opt returns the
                        // stored objects, so the tags are also written into _data, which the card
                        // below carries.
                        if (_dataList != null && !_dataList.equals("") && _dataList.length() > 1) {
                            JSONObject object;
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < _dataList.length(); i++) {
                                object = (JSONObject) _dataList.opt(i);
                                object.put("content", _content);
                                object.put("type", "sms");
                                if (_content.equals("")) {
                                    object.put("index", i);
                                }
                                jsonArray.put(i, object);
                            }
                            final JSONArray _candiateList = _data.optJSONArray("candidates");
                            ArrayList<Object> candiateList = new ArrayList<>(_candiateList.length());

                            // The list is offered only while the backend keeps the dialog open. If
                            // the dialog has ended, the SMS flow is dropped with a "no matching
                            // contact" message.
                            if (!Configs.DIALOG_END) {
                                for (int i = 0; i < _candiateList.length(); i++) {
                                    JSONObject temp = _candiateList.optJSONObject(i);
                                    if (temp != null) {
                                        candiateList.add(new Candiate(temp));
                                        _textRead += (i + 1) + "," + temp.optString("name", "") +
                                            ":" + temp.optString("num", "") + "。";
                                    }
                                }
                                MsgData.addMsg(
                                    new Msg(Msg.Type.CANDIDATES, _textRead, _data), true, true,
                                    false);

                            } else {
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "未匹配到联系人， 退出短信操作"),
                                    true,
                                    true, false);
                            }

                        } else {
                            // Single recipient: an empty tel with no candidates leads to a contact
                            // lookup by name, or to an empty name when none was given.
                            if (StrUtil.isEmptyString(_number) &&
                                (_dataList == null || _dataList.equals(""))) {
                                if (!StrUtil.isEmptyString(_name)) {
                                    _number = ContentResolverUtil.queryPhoneNumber(_name);
                                } else {
                                    _name = "";
                                }
                            }

                            // Both number and body are needed. Once SEND_SMS permission is
                            // granted, the pending fields are saved and the confirmation question
                            // is shown. SEND_SMS is then set and the dialog kept open, so sendMsg
                            // treats the next utterance as the answer.
                            if (!StrUtil.isEmptyString(_number) && !StrUtil.isEmptyString(
                                _content)) {
                                final String final_name = _name;
                                final String final_number = _number;
                                PermissionUtil.requestPermission("android.permission.SEND_SMS",
                                    new PermissionUtil.OnResult() {
                                        @Override
                                        public void onSuccess() {
                                            smscontent = _content;
                                            smsname = final_name;
                                            smsnum = final_number;
                                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                                                "发送短信 " + final_name + ":" + final_number + "内容为:"
                                                    + _content + "。是否确认发送？"), true, true, true);
                                            SEND_SMS = true;
                                            Configs.DIALOG_END = false;
                                        }

                                        @Override
                                        public void onFailed(int errorCode) {
                                            MsgData.addMsg(
                                                new Msg(Msg.Type.TEXT_REPLY, "缺少发送短信的权限，请允许权限"));
                                        }
                                    });

                            } else {
                                // Follow-up questions for incomplete requests. A name with no
                                // number means not found. With nothing at all, the user is asked
                                // for recipient and body. If only a body or only candidates is
                                // present, the user is asked for the recipient, or, with
                                // candidates, nothing is added. A number without a body leads to a
                                // question about the content.
                                if (StrUtil.isEmptyString(_number)) {
                                    if (!StrUtil.isEmptyString(_name)) {
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "很抱歉，未查询到联系人" + _name));
                                    } else {
                                        if (StrUtil.isEmptyString(_content) &&
                                            (_dataList == null || _dataList.equals(""))) {
                                            MsgData.addMsg(
                                                new Msg(Msg.Type.TEXT_REPLY, "请问您想发送短信给谁，发送什么内容？"));
                                        } else {
                                            if (_dataList != null && !_dataList.equals("")) {

                                            } else {
                                                MsgData.addMsg(
                                                    new Msg(Msg.Type.TEXT_REPLY, "请问您想发送短信给谁？"));
                                            }
                                        }
                                    }

                                } else {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "请问您想发送什么内容？"));
                                }
                            }
                        }
                        break;
                    }
                    case "contact": {
                        // name and tel come from the reply. optString gives "" when a key is
                        // missing, which keeps the trimmed messages below free of the text "null".
                        String _name = _data.optString("name");
                        String _number = _data.optString("tel");
                        switch (_operation) {
                            case "add":
                                // add: a name that already exists in the contacts opens that
                                // contact for editing with the new number. Otherwise the insert
                                // screen opens. The message is trimmed, so name "A" with no number
                                // gives "新建联系人 A".
                                if (!StrUtil.isEmptyString(_name)) {
                                    String _id = ContentResolverUtil.queryContactId(_name, true);
                                    if (!StrUtil.isEmptyString(_id)) {
                                        Actions.editContact(_id, _number);
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY, "编辑联系人 " + _name), true, true,
                                            true);
                                        break;
                                    }
                                }
                                Actions.addContact(_name, _number);
                                MsgData.addMsg(
                                    new Msg(Msg.Type.TEXT_REPLY, ("新建联系人 " + _name + " " + _number).trim()),
                                    true, true, true);
                                break;
                            case "delete": {
                                // Delete needs a name or a number. The lookup uses the number when
                                // one is given, otherwise the name. The boolean argument to
                                // queryContactId chooses which of the two is searched.
                                if (StrUtil.isEmptyString(_name) && StrUtil.isEmptyString(_number)) {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "未查找到联系人"));
                                    break;
                                }

                                String _id;
                                if (StrUtil.isEmptyString(_number)) {
                                    //delete contact by name
                                    _id = ContentResolverUtil.queryContactId(_name, true);
                                } else {
                                    //delete contact by number
                                    _id = ContentResolverUtil.queryContactId(_number, false);
                                }
                                if (StrUtil.isEmptyString(_id)) {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "未查找到联系人"));
                                } else {
                                    // Opens the found contact's page. The confirmation text lists
                                    // whichever of name and number were given.
                                    Actions.deleteContact(_id);
                                    MsgData.addMsg(
                                        new Msg(Msg.Type.TEXT_REPLY, ("删除联系人 " + _name + " " + _number)
                                            .trim()),
                                        true,
                                        true, true);
                                }
                                break;
                            }
                            case "find_field":
                                // find_field completes the missing half: a name gives a number, or
                                // a number gives a name. An empty lookup result in either
                                // direction is reported as not found.
                                if (StrUtil.isEmptyString(_name) && StrUtil.isEmptyString(_number)) {
                                    MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "未查找到联系人"));
                                    break;
                                }
                                if (StrUtil.isEmptyString(_number)) {
                                    //query contact number by name
                                    _number = ContentResolverUtil.queryPhoneNumber(_name);
                                    if (StrUtil.isEmptyString(_number)) {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "未查找到联系人"));
                                    } else {
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY,
                                                ("找到联系人 " + _name + " " + _number).trim()));
                                    }
                                } else {
                                    //query contact name by number
                                    _name = ContentResolverUtil.queryContactName(_number);
                                    if (StrUtil.isEmptyString(_name)) {
                                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "未查找到联系人"));
                                    } else {
                                        MsgData.addMsg(
                                            new Msg(Msg.Type.TEXT_REPLY,
                                                ("找到联系人 " + _name + " " + _number).trim()));
                                    }
                                }
                                break;
                            default:
                                MsgData
                                    .addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，暂不支持该联系人服务"));
                                LogUtil.e("Service error: \"contact\"");
                                break;
                        }
                        break;
                    }
                    case "alarm": {
                        switch (_operation) {
                            case "set":
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                                // Missing hour or minute arrive as -1, and setAlarm leaves such
                                // out-of-range values out of the intent. A missing repeat_days
                                // arrives as "", which adds no repeat days.
                                Actions.setAlarm(_data.optInt("hour", -1),
                                    _data.optInt("minute", -1),
                                    _data.optString("repeat_days"));
                                break;
                            case "cancel":
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                                // Cancels by time. On older systems this only opens the alarm
                                // list.
                                Actions.cancelAlarm(_data.optInt("hour", -1),
                                    _data.optInt("minute", -1));
                                break;
                            case "show":
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                                Actions.showAlarms();
                                break;
                            case "timer":
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                                // Timer length is in seconds and defaults to 300, a five-minute
                                // timer, when the reply has no length.
                                Actions.startTimer(_data.optInt("length", 300));
                                break;
                            default:
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，闹钟服务出错了"));
                                LogUtil.e("Service error: \"alarm\"");
                                break;
                        }
                        break;
                    }
                    case "schedule": {
                        switch (_operation) {
                            case "set":
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                                // Missing times arrive as -1. addSchedule treats any time not in
                                // the future as absent.
                                Actions.addSchedule(_data.optString("content"),
                                    _data.optLong("time_start", -1),
                                    _data.optLong("time_end", -1));
                                break;
                            case "cancel":
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                                // Looks up an event between the two times. If none is found, the
                                // calendar opens at the start time instead.
                                Actions.deleteSchedule(_data.optLong("time_start", -1),
                                    _data.optLong("time_end", -1));
                                break;
                            case "show":
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead), true, true,
                                    true);
                                Actions.showSchedule(_data.optLong("time_start", -1));
                                break;
                            default:
                                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，日程服务出错了"));
                                LogUtil.e("Service error: \"schedule\"");
                                break;
                        }
                        break;
                    }
                    case "chat": {
                        // The translation service shows data.translate, or "Translation error"
                        // when it is absent. Any other chat reply shows the spoken text.
                        if (_service.equals("TRANSLATION")) {
                            String translate = _data.optString("translate", "Translation error");
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, translate));
                        } else {
                            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, _textRead));
                        }
                        break;
                    }
                    default: {
                        // An unrecognised type gets a "cannot answer this yet" reply, and the type
                        // is logged.
                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，这个问题目前我还不会"));
                        LogUtil.e("Unsupported SERVICE: \"%s\"", _type);
                        break;
                    }
                }
            } else {
                // A failed result always closes the dialog, overriding is_dialog_end read above.
                Configs.DIALOG_END = true;
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, ERROR));
                LogUtil.e("ReturnCode is ERROR! message: %s", _response.optString("text_read"));
            }
        } catch (Exception e) {
            // Catches parse errors and missing required keys from any branch above. Callbacks that
            // run later are outside this try.
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, ERROR));
            LogUtil.e("Exceptions happens when handling response! Exception: %s",
                e.toString());
        }
    }

    /**
     * From Android M (API 23) on, writing system brightness needs the user-granted write-settings
     * permission. Without it, a prompt is shown and this app's page of the system permission
     * screen opens. The brightness change is not retried here once access is granted.
     */
    private static void checkBrightnessPermission(String _value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(Configs.APP_CONTEXT)) {
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "请允许修改系统设置权限"));
                Uri selfPackageUri = Uri.parse("package:" + Configs.APP_CONTEXT.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                ApplicationUtil.startActivity(intent);
            } else {
                Actions.setBrightness(_value);
            }
        } else {
            Actions.setBrightness(_value);
        }
    }


    /**
     * Thin wrappers around Android intents and system services. Most report "no app installed"
     * through a ShowToastEvent when ApplicationUtil.startActivity returns false.
     */
    public static class Actions {
        /**
         * Name spoken before dialling, falling back to the number. call sets it and toCall reads
         * it.
         */
        static String speechName;
        /**
         * Call intent built by call and started later by toCall's speech callback. A second call
         * before the first speech ends replaces it, so the later number is the one dialled.
         */
        static Intent _intent;


        public static void showCalls() {
            // Opens the system call log through its content URI.
            Intent _intent = new Intent(Intent.ACTION_VIEW);
            _intent.setData(CallLog.Calls.CONTENT_URI);
            ApplicationUtil.startActivity(_intent);
        }

        /**
         * Dials after CALL_PHONE is granted. The intent is built first. Media is paused and the
         * dialog flags are set, then the call goes either to toCall or to the contact-upload
         * prompt.
         */
        public static void call(final String number, final String name) {
            PermissionUtil.requestPermission("android.permission.CALL_PHONE",
                new PermissionUtil.OnResult() {
                    @Override
                    public void onSuccess() {
                        _intent = new Intent(Intent.ACTION_CALL);
                        _intent.setData(Uri.parse("tel:" + number));
                        // On multi-SIM devices from API 23, the phone account handle at index 0 or
                        // 1 is attached according to Configs.FIRST_SIM. Below API 23, no SIM is
                        // specified.
                        if (DoubleSimUtil.isMultiSim() && DoubleSimUtil.getSimList() != null) {
                            if (Configs.FIRST_SIM) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    _intent.putExtra(
                                        "android.telecom.extra.PHONE_ACCOUNT_HANDLE",
                                        DoubleSimUtil.getSimList().get(0));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    _intent.putExtra(
                                        "android.telecom.extra.PHONE_ACCOUNT_HANDLE",
                                        DoubleSimUtil.getSimList().get(1));
                                }
                            }
                        }
                        if (MediaUtil.musicPausing() || MediaUtil.isPlaying())
                            MediaUtil.pause();
                        // The dialog ends and CALLING is raised before the spoken prompt. toCall's
                        // callback lowers CALLING just before the dialler starts.
                        Configs.DIALOG_END = true;
                        Configs.IS_NO_REPLY = true;
                        Configs.CALLING = true;
                        if (name.equals("")) {
                            speechName = number;
                        } else {
                            speechName = name;
                        }

                        // Dials at once if contacts were ever uploaded (stored time above 0) or
                        // the upload was declined. Otherwise only a ShowUploadContactEvent is
                        // posted, and no call is placed here.
                        if (SettingsData.getLong("LAST_CONTACT_UPDATE_TIME", 0L) > 0L) {
                            toCall();
                        } else {
                            //no contact data has been uploaded.
                            if (Configs.IS_IGNORE_UPDATE_CONTACTS) {
                                toCall();
                            } else {
                                EventBus.getDefault().post(new ShowUploadContactEvent());
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "缺少拨打电话的权限，请允许权限"));
                    }
                });
        }

        /**
         * Clears IS_PLAYING_SPEECH 3000 ms later on a Timer thread. Each call creates a new Timer.
         */
        public static void setIsPlayingSpeechBoolean() {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Configs.IS_PLAYING_SPEECH = false;
                }
            }, 3000);
        }

        /**
         * Speaks "拨打电话:" plus the name, then starts the saved intent only if Configs.IS_CONFIRM is
         * still true when speech ends. If it is false by then, nothing is dialled.
         */
        public static void toCall() {
            if (Configs.XF_NO_ENOUGH_LICENSE) {
                MsgData.addMsg(
                    new Msg(Msg.Type.SpeechText, ("拨打电话:" + speechName + " ").trim()),
                    new MySpeechSynthesizer.OnSpeechFinish() {
                        @Override
                        public void onSpeechFinish() {
                            if (Configs.IS_CONFIRM) {
                                Configs.CALLING = false;
                                // A false result means no activity could take the call intent, so
                                // a toast event is posted instead.
                                if (!ApplicationUtil.startActivity(_intent)) {
                                    EventBus.getDefault().post(ShowToastEvent.getInstance(
                                        "您没有安装打电话的应用"));
                                }
                                setIsPlayingSpeechBoolean();
                            }
                        }
                    });
            } else {
                MsgData.addMsg(
                    new Msg(Msg.Type.SpeechText, ("拨打电话: " + speechName + " ").trim()),
                    new XFSynthesizer.OnSpeechFinish() {
                        @Override
                        public void onSpeechFinish() {
                            if (Configs.IS_CONFIRM) {
                                Configs.CALLING = false;
                                if (!ApplicationUtil.startActivity(_intent)) {
                                    EventBus.getDefault().post(ShowToastEvent.getInstance(
                                        "您没有安装打电话的应用"));
                                }
                                setIsPlayingSpeechBoolean();
                            }
                        }
                    });
            }


        }

        /**
         * Sends the text as one or more SMS parts through SmsManager and shows a toast for the
         * send result. The chosen SIM's handle, when any, is carried on the result intent and used
         * below to pick the sending subscription.
         */
        public static void sendMessage(String name, String number, String content) {
            String SENT_SMS_ACTION = "SENT_SMS_ACTION";
            Intent sentIntent = new Intent(SENT_SMS_ACTION);
            if (DoubleSimUtil.isMultiSim() && DoubleSimUtil.getSimList() != null) {
                if (Configs.FIRST_SIM) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        sentIntent.putExtra(
                            "android.telecom.extra.PHONE_ACCOUNT_HANDLE",
                            DoubleSimUtil.getSimList().get(0));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        sentIntent.putExtra(
                            "android.telecom.extra.PHONE_ACCOUNT_HANDLE",
                            DoubleSimUtil.getSimList().get(1));
                    }
                }
            }
            // Request code 0 and flags 0 mean each send reuses one broadcast PendingIntent for the
            // same action.
            PendingIntent sentPI = PendingIntent.getBroadcast(Configs.APP_CONTEXT, 0, sentIntent, 0);
            Configs.APP_CONTEXT.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent _intent) {
                    // One receiver for each message sent, so it goes once it has told the result.
                    Configs.APP_CONTEXT.unregisterReceiver(this);
                    // Success and the three listed radio or PDU errors each toast. Any other
                    // result code passes with no toast.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(Configs.APP_CONTEXT, "短信发送成功", Toast.LENGTH_SHORT)
                                .show();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(Configs.APP_CONTEXT, "短信发送失败", Toast.LENGTH_SHORT)
                                .show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(Configs.APP_CONTEXT, "短信发送失败", Toast.LENGTH_SHORT)
                                .show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(Configs.APP_CONTEXT, "短信发送失败", Toast.LENGTH_SHORT)
                                .show();
                            break;
                    }
                }
            }, new IntentFilter(SENT_SMS_ACTION));
            // The SIM chosen in the settings sends it, where Android tells its subscription (API 30).
            SmsManager smsManager = SmsManager.getDefault();
            // Below API 30, or when no SIM handle was attached, the default SmsManager sends the
            // message.
            if (sentIntent.hasExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(((TelephonyManager) Configs.APP_CONTEXT
                    .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriptionId(
                    (PhoneAccountHandle) sentIntent.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE")));
            }
            // divideMessage splits text longer than one SMS into parts. Every part goes to the
            // same number with the same sent intent and no delivery-report intent.
            List<String> divideContents = smsManager.divideMessage(content);
            for (String text : divideContents) {
                smsManager.sendTextMessage(number, null, text, sentPI, null);

            }
        }

        /**
         * Opens the contacts app's insert screen prefilled with name and number. Saving is left to
         * the user.
         */
        public static void addContact(String name, String number) {
            Intent _intent = new Intent(Intent.ACTION_INSERT);
            _intent.setType("vnd.android.cursor.dir/contact");
            _intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            _intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            if (!ApplicationUtil.startActivity(_intent)) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装联系人应用"));
            }
        }

        /**
         * Opens the contact with the given id in the editor, with the number prefilled.
         */
        public static void editContact(String id, String number) {
            Intent _intent = new Intent(Intent.ACTION_EDIT);
            _intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id));
            _intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            if (!ApplicationUtil.startActivity(_intent)) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装联系人应用"));
            }
        }

        /**
         * Opens the contact's page through ACTION_VIEW. The removal itself is left to the user on
         * that page.
         */
        public static void deleteContact(String id) {
            Intent _intent = new Intent(Intent.ACTION_VIEW);
            _intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id));
            if (!ApplicationUtil.startActivity(_intent)) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装联系人应用"));
            }
        }

        /**
         * Builds a set-alarm intent with vibrate on (API 19+). Hour is added only in 0–23 and
         * minute only in 0–59, so -1 values are left out.
         */
        public static void setAlarm(int hour, int minute, final String repeatMode) {
            Intent _intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                _intent.putExtra(AlarmClock.EXTRA_VIBRATE, true);
            }
            if (hour >= 0 && hour < 24) {
                _intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
            }            // else no hour info
            if (minute >= 0 && minute < 60) {
                _intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
            }            // else no minute info
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                switch (repeatMode) {
                    // "every day" sets all seven weekdays, and "every weekend" sets Sunday and
                    // Saturday, using Calendar's day constants.
                    case "every day": {
                        _intent.putIntegerArrayListExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(Arrays.asList(
                            Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)));
                        break;
                    }
                    case "every weekend": {
                        _intent.putIntegerArrayListExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(Arrays.asList(
                            Calendar.SUNDAY, Calendar.SATURDAY)));
                        break;
                    }
                    default: {
                        // substring(6) drops the "every " prefix. For example, "every monday"
                        // passes "monday" to TimeUtil.getWeekday, and the day is added only if the
                        // result is above 0.
                        if (repeatMode.startsWith("every")) {
                            final int _weekday = TimeUtil.getWeekday(repeatMode.substring(6));
                            if (_weekday > 0) {
                                _intent.putIntegerArrayListExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(Arrays.asList(
                                    _weekday)));
                            }
                        }
                    }
                }

            }

            if (!ApplicationUtil.startActivity(_intent)) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装闹钟应用"));
            }
        }

        /**
         * From API 23, asks the clock app to dismiss the alarm matching the given time. Missing
         * parts are left out the same way as in setAlarm. On older systems, the alarm list is
         * shown instead.
         */
        public static void cancelAlarm(int hour, int minute) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent _intent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
                _intent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE,
                    AlarmClock.ALARM_SEARCH_MODE_TIME);
                if (hour >= 0 && hour < 24) {
                    _intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
                }            // else no hour info
                if (minute >= 0 && minute < 60) {
                    _intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
                }            // else no minute info

                if (!ApplicationUtil.startActivity(_intent)) {
                    EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装闹钟应用"));
                }
            } else {
                showAlarms();
            }
        }

        /**
         * Alarm list on API 19+. Older systems get the plain set-alarm screen.
         */
        public static void showAlarms() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent _intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                if (!ApplicationUtil.startActivity(_intent)) {
                    EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装闹钟应用"));
                }
            } else {
                alarmDefault();
            }
        }

        /**
         * Fallback that opens the clock app's set-alarm screen with no extras.
         */
        private static void alarmDefault() {
            Intent _intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            if (!ApplicationUtil.startActivity(_intent)) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装闹钟应用"));
            }
        }

        /**
         * Opens a timer of the given number of seconds on API 19+. On older systems, the plain
         * alarm screen opens.
         */
        public static void startTimer(int length) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent _intent = new Intent(AlarmClock.ACTION_SET_TIMER);
                _intent.putExtra(AlarmClock.EXTRA_LENGTH, length);
                if (!ApplicationUtil.startActivity(_intent)) {
                    EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装闹钟应用"));
                }
            } else {
                alarmDefault();
            }
        }

        /**
         * Opens the calendar's new-event screen. A start time in the future sets the begin time;
         * any other value, including -1, marks the event all-day. An end time is added only if it
         * is in the future.
         */
        public static void addSchedule(String title, long startTime, long endTime) {
            Intent _intent = new Intent(Intent.ACTION_INSERT);
            _intent.setData(CalendarContract.Events.CONTENT_URI);
            if (!StrUtil.isEmptyString(title)) {
                _intent.putExtra(CalendarContract.Events.TITLE, title);
            }
            long _now = System.currentTimeMillis();
            if (startTime > _now) {
                _intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
            } else {
                _intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            }
            if (endTime > _now) {
                _intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            }

            if (!ApplicationUtil.startActivity(_intent)) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装日历应用"));
            }
        }

        /**
         * Opens the calendar at the given epoch milliseconds. A negative value means now.
         */
        public static void showSchedule(long time) {
            if (time < 0) {
                time = System.currentTimeMillis();
            }
            Intent _intent = new Intent(Intent.ACTION_VIEW);
            _intent.setData(Uri.parse("content://com.android.calendar/time/" + time));
            if (!ApplicationUtil.startActivity(_intent)) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装日历应用"));
            }
        }

        /**
         * Looks for an event between the two times. Without a match, the calendar opens at
         * startTime (-1 becomes now). With a match, that event's page opens.
         */
        public static void deleteSchedule(long startTime, long endTime) {
            String _id = ContentResolverUtil.queryScheduleId(startTime, endTime);
            if (StrUtil.isEmptyString(_id)) {
                showSchedule(startTime);
            } else {
                Intent _intent = new Intent(Intent.ACTION_VIEW);
                _intent.setData(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, _id));
                if (!ApplicationUtil.startActivity(_intent)) {
                    EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装日历应用"));
                }
            }
        }

        /**
         * "on" sets the ringer to normal and "off" sets it to vibrate, not silent. "up" and "down"
         * move the music stream one step and show the volume UI. "check" opens sound settings.
         */
        public static void setVolume(String value) {
            switch (value) {
                case "on": {
                    AudioManager _audioManager = (AudioManager) Configs.APP_CONTEXT
                        .getSystemService(Context.AUDIO_SERVICE);
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                }
                case "off": {
                    AudioManager _audioManager = (AudioManager) Configs.APP_CONTEXT
                        .getSystemService(Context.AUDIO_SERVICE);
                    _audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                }
                case "check": {
                    Intent _intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                    ApplicationUtil.startActivity(_intent);
                    break;
                }
                case "up": {
                    AudioManager _audioManager = (AudioManager) Configs.APP_CONTEXT
                        .getSystemService(Context.AUDIO_SERVICE);
                    _audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                }
                case "down": {
                    AudioManager _audioManager = (AudioManager) Configs.APP_CONTEXT
                        .getSystemService(Context.AUDIO_SERVICE);
                    _audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
                }
                default: {
                    EventBus.getDefault().post(
                        ShowToastEvent.getInstance("不支持的系统设置！value=" + value));
                    LogUtil.e("不支持的系统设置！value=%s", value);
                    break;
                }
            }
        }

        /**
         * Reads the current brightness (0–255, or 100 if unreadable). "up" and "down" switch to
         * manual mode first so the written value takes effect, then step by 35 and clamp. For
         * example, 240 + 35 = 275 is capped at 255 with a "maximum brightness" toast.
         */
        public static void setBrightness(String value) {
            int _currentBrightness = Settings.System.getInt(
                Configs.APP_CONTEXT.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                100
            );

            switch (value) {
                case "up": {
                    Settings.System.putInt(
                        Configs.APP_CONTEXT.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                    _currentBrightness += 35;
                    if (_currentBrightness > 255) {
                        EventBus.getDefault().post(
                            ShowToastEvent.getInstance("已达到最大亮度"));
                        _currentBrightness = 255;
                    }
                    Settings.System.putInt(
                        Configs.APP_CONTEXT.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        _currentBrightness);

                    break;
                }
                case "down": {
                    Settings.System.putInt(
                        Configs.APP_CONTEXT.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                    _currentBrightness -= 35;
                    if (_currentBrightness < 0) {
                        EventBus.getDefault().post(
                            ShowToastEvent.getInstance("已达到最低亮度"));
                        _currentBrightness = 0;
                    }
                    Settings.System.putInt(
                        Configs.APP_CONTEXT.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        _currentBrightness);

                    break;
                }
                case "check": {
                    Intent _intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    ApplicationUtil.startActivity(_intent);
                    break;
                }
                default: {
                    EventBus.getDefault().post(
                        ShowToastEvent.getInstance("不支持的系统设置！value=" + value));
                    LogUtil.e("不支持的系统设置！value=%s", value);
                    break;
                }
            }
        }

        /**
         * "on" and "off" toggle the default adapter, and a null adapter means the device has no
         * Bluetooth. "check" opens Bluetooth settings.
         */
        public static void setBluetooth(String value) {
            switch (value) {
                case "on": {
                    BluetoothAdapter _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    // if not support bluetooth
                    if (_bluetoothAdapter != null) {
                        _bluetoothAdapter.enable();
                    } else {
                        EventBus.getDefault().post(ShowToastEvent.getInstance("您的手机不支持蓝牙功能！"));
                    }
                    break;
                }
                case "off": {
                    BluetoothAdapter _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    // if not support bluetooth
                    if (_bluetoothAdapter != null) {
                        _bluetoothAdapter.disable();
                    } else {
                        EventBus.getDefault().post(ShowToastEvent.getInstance("您的手机不支持蓝牙功能！"));
                    }
                    break;
                }
                case "check": {
                    Intent _intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    ApplicationUtil.startActivity(_intent);
                    break;
                }
                default: {
                    EventBus.getDefault().post(
                        ShowToastEvent.getInstance("不支持的系统设置！value=" + value));
                    LogUtil.e("不支持的系统设置！value=%s", value);
                    break;
                }
            }
        }

        /**
         * "on" and "off" call setWifiEnabled, and a null WifiManager is reported as no Wi-Fi
         * support. "check" opens Wi-Fi settings.
         */
        public static void setWifi(String value) {
            switch (value) {
                case "on": {
                    WifiManager _wifiManager = (WifiManager) Configs.APP_CONTEXT
                        .getSystemService(Context.WIFI_SERVICE);

                    // if not support WIFI
                    if (_wifiManager != null) {
                        _wifiManager.setWifiEnabled(true);
                    } else {
                        EventBus.getDefault().post(ShowToastEvent.getInstance("您的手机不支持Wifi功能！"));
                    }
                    break;
                }
                case "off": {
                    WifiManager _wifiManager = (WifiManager) Configs.APP_CONTEXT
                        .getSystemService(Context.WIFI_SERVICE);

                    // if not support WIFI
                    if (_wifiManager != null) {
                        _wifiManager.setWifiEnabled(false);
                    } else {
                        EventBus.getDefault().post(ShowToastEvent.getInstance("您的手机不支持Wifi功能！"));
                    }
                    break;
                }
                case "check": {
                    Intent _intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    ApplicationUtil.startActivity(_intent);
                    break;
                }
                default: {
                    EventBus.getDefault().post(
                        ShowToastEvent.getInstance("不支持的系统设置！value=" + value));
                    LogUtil.e("不支持的系统设置！value=%s", value);
                    break;
                }
            }
        }

        /**
         * Only "check", which opens wireless settings, is handled. on and off were already
         * answered by handleReply, and any other value is reported as unsupported.
         */
        public static void setNetwork(String value) {
            switch (value) {
                case "check": {
                    Intent _intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    ApplicationUtil.startActivity(_intent);
                    break;
                }
                default: {
                    EventBus.getDefault().post(
                        ShowToastEvent.getInstance("不支持的系统设置！value=" + value));
                    LogUtil.e("不支持的系统设置！value=%s", value);
                    break;
                }
            }
        }
    }

    /**
     * Places a call to a known number outside a backend reply. It builds the same single-candidate
     * card and cancel entry as the call branch, but keeps the dialog open (DIALOG_END false)
     * before dialling.
     */
    public static void CallToContacts(String _number, String _name) {
        JSONObject data = new JSONObject();
        JSONArray callInfos = new JSONArray();
        JSONObject callInfo = new JSONObject();

        try {
            callInfo.put("num", _number);
            callInfo.put("name", _name);
            callInfos.put(callInfo);
            data.put("candidates", callInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Configs.DIALOG_END = false;
        MsgData.addMsg(new Msg(Msg.Type.CANDIDATES, "拨打电话：" + _name + "。", data), true, false,
            true);
        MsgData.addMsg(new Msg(Msg.Type.CALL_CANCEL, ""), "CallCancel");
        Actions.call(_number, _name);

        TO_CALL = true;
    }

}
