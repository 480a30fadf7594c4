/*
 * Runs the app's single track player as static state: play(url) swaps in a new MediaPlayer, starts
 * it once prepared unless a speech engine is busy, and on completion moves to the next item of the
 * FM or song list. A phone-state listener pauses playback and announces the caller on ringing,
 * then resumes on idle if the user did not cause the pause. A second player plays translation
 * audio over the track, pausing it and later resuming it. While sound plays, a background thread
 * posts a progress event every 300 ms. getAllMediaList searches device audio by song and singer
 * name.
 */
package com.pelledor.lunci.util;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.event.MusicEvent;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.event.UpdateMusicProgressEvent;
import com.pelledor.lunci.model.Fm;
import com.pelledor.lunci.model.MusicEntity;
import com.pelledor.lunci.model.Song;
import com.pelledor.lunci.speech.BluetoothHeadsetUtil;
import com.pelledor.lunci.speech.MySpeechRecognizer;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFRecognizer;
import com.pelledor.lunci.speech.XFSynthesizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MediaUtil {

    /**
     * The one track player, null until play(url) and again after release() or a rejected data
     * source. sUrl holds a track url only while this exists, so getLength and getProgress touch it
     * only for a matching url. seekTo has no null check and needs it set.
     */
    private static MediaPlayer sPlayer;
    /**
     * Separate player for translation audio, replaced on each play2Translate call so a new clip
     * never shares a player with the last one.
     */
    private static MediaPlayer translater;
    /**
     * Set outside this class; while true, neither the call-ended listener nor the end of a
     * translation clip resumes the track.
     */
    public static boolean userPausing = false;
    /**
     * Fetched at class load from Configs.APP_CONTEXT, so that context must be set before MediaUtil
     * is first used.
     */
    static TelephonyManager telephonyManager = (TelephonyManager) Configs.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
    /**
     * Url of the track in sPlayer. play(url) treats a match as already loaded and returns, and the
     * list navigation finds the current position by it.
     */
    private static String sUrl = "";
    /**
     * At most one progress thread; null when none runs.
     */
    private static Thread sUpdateThread;
    /**
     * True after pause(), or when a prepared track was held back because speech was active; play()
     * clears it. The resume paths require it, so they never start a track that was not paused.
     */
    private static boolean isPausing = false;
    /**
     * Ringing pauses the track, moves synthesis to the call stream and announces the caller;
     * off-hook pauses too; idle moves synthesis back to the music stream and may resume the track.
     */
    public static PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // 来电，停止一切播放
                Configs.CALLING = true;
                pause();
                XFSynthesizer.getInstance().switchStream(AudioManager.STREAM_VOICE_CALL);

                // A non-empty number is announced by its contact name and a null number as
                // unknown; an empty string gets no announcement.
                if (incomingNumber != null && !incomingNumber.equals("")) {
                    String name = ContentResolverUtil.queryContactName(incomingNumber);
                    stopListenerSpeech(name);
                }
                if (incomingNumber == null) {
                    stopListenerSpeech(null);
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // 摘机/拨号状态
                Configs.CALLING = true;
                pause();
                Configs.LOSS_AUDIO = false;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Configs.CALLING = false;
                XFSynthesizer.getInstance().switchStream(AudioManager.STREAM_MUSIC);
                // 空闲状态
                if (!userPausing && musicPausing() && !Configs.LOSS_AUDIO && !Configs.LOCATION) {
                    if (Configs.XF_NO_ENOUGH_LICENSE) {
                        MySpeechSynthesizer.getInstance().stop();
                    }else {
                        XFSynthesizer.getInstance().stop();
                    }
                    Configs.HAS_PLAY = true;
                    play();
                }

            }
        }
    };
    /**
     * True from the moment a translation clip is prepared until it completes.
     */
    private static boolean translating = false;

    /**
     * Silences both synthesizers and both recognizers, whichever is active, then queues the caller
     * announcement through setTimer, which speaks the name twice.
     */
    public static void stopListenerSpeech(String name) {
        if (MySpeechSynthesizer.getInstance().isSpeeching()) {
            MySpeechSynthesizer.getInstance().stop();
        }
        if (MySpeechRecognizer.getInstance().isListening()) {
            MySpeechRecognizer.getInstance().cancel();
        }
        if (XFSynthesizer.getInstance().isSpeeching()) {
            XFSynthesizer.getInstance().stop();
        }
        if (XFRecognizer.getInstance().isListening()) {
            XFRecognizer.getInstance().cancel();
        }
        if (name != null) {
            setTimer(name + "给您来电话了," + name + "给您来电话了");
        } else {
            setTimer("陌生来电,陌生来电");
        }
    }

    /**
     * Speaks once, 2000 ms later, on the Timer's thread. The engine is chosen when the task fires,
     * not when it is scheduled. Each call creates a new Timer, which ends after it.
     */
    public static void setTimer(final String content) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Configs.XF_NO_ENOUGH_LICENSE) {
                    MySpeechSynthesizer.getInstance().speak(content, false);
                } else {
                    XFSynthesizer.getInstance().speak(content, false);
                }
                // Its one task done, the timer's thread ends.
                timer.cancel();
            }
        }, 2000);
    }

    public static void init() {
        phoneListener();
    }

    public static void phoneListener() {
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Returns true at once when url is already loaded, playing or paused, so it never restarts the
     * same track. Otherwise it releases the old player, sets up a new one and prepares it
     * asynchronously. In that case true means only that the data source was accepted, not that
     * sound has started. Example: play(a) twice loads a once; play(b) in between would release a
     * and load b.
     */
    public static boolean play(final String url) {
        boolean success = true;

        if (sUrl.equals(url)) {
            return true;
        }

        release();

        sUrl = url;

        sPlayer = new MediaPlayer();
        try {
            Configs.LOSS_AUDIO = false;
            // Server death, an IO error or a time-out shows a toast, stops playback and returns
            // true, marking the error handled. Other errors reach return false, which by
            // MediaPlayer's contract leads to its completion listener, once onPrepared has set it,
            // and so to the next track.
            sPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                    LogUtil.e("what: %s, extra: %s", what, extra);
                    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                        EventBus.getDefault().post(ShowToastEvent.getInstance("播放出错，网络服务错误"));
                        MediaUtil.stop();
                        return true;
                    } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                            EventBus.getDefault().post(ShowToastEvent.getInstance("播放出错，网络文件错误"));
                            MediaUtil.stop();
                            return true;
                        }
                    } else {
                        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                            EventBus.getDefault().post(ShowToastEvent.getInstance("播放出错，网络连接超时"));
                            MediaUtil.stop();
                            return true;
                        } else if (url.contains("http")) {
                            HttpUtil.getAsyn(url, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    EventBus.getDefault().post(ShowToastEvent.getInstance("播放出错，网络文件错误"));
                                    MediaUtil.stop();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {

                                    if (response.code() != 200) {
                                        EventBus.getDefault().post(ShowToastEvent.getInstance("播放出错，网络文件错误"));
                                        MediaUtil.stop();
                                    }
                                }
                            });
                        }
                    }
                    return false;
                }
            });
            sPlayer.setDataSource(Configs.APP_CONTEXT, Uri.parse(url));

            // The stream type is fixed at creation: while a Bluetooth headset mic is on, the track
            // goes to the voice-call stream.
            if (BluetoothHeadsetUtil.isMicOn()) {
                sPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            sPlayer.prepareAsync();
            // Once prepared, the track starts only if the active engine, chosen by
            // Configs.XF_NO_ENOUGH_LICENSE, is neither speaking nor listening. Otherwise it is
            // marked paused, so a resume path can start it later.
            sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (Configs.XF_NO_ENOUGH_LICENSE) {
                        if (!MySpeechSynthesizer.getInstance().isSpeeching() &&
                                !MySpeechRecognizer.getInstance().isListening()) {
                            play();
                        } else {
                            isPausing = true;
                        }
                    } else {
                        if (!XFSynthesizer.getInstance().isSpeeching() &&
                                !XFRecognizer.getInstance().isListening()) {
                            play();
                        } else {
                            isPausing = true;
                        }
                    }
                    // Completion stops progress events and advances through the current list.
                    sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            MediaUtil.stopUpdating();
                            MediaUtil.toPlayNext();
                        }
                    });
                }
            });
            // Set as soon as loading begins, before preparation finishes; release() clears it.
            Configs.HAS_PLAY = true;
        } catch (IOException e) {
            LogUtil.e("Wrong music url! url: %s", url);
            success = false;
            // Nothing is playing this url, so a later call tries it again.
            sPlayer.release();
            sPlayer = null;
            sUrl = "";
        }

        return success;
    }

    public static boolean isTranslating() {
        return translating;
    }

    /**
     * Plays a translation clip on its own player. When the clip is ready it pauses the track. When
     * the clip ends it resumes the track only if something had been played, the track is paused,
     * the user did not pause it and no call is active.
     */
    public static void play2Translate(final String url) {

        if (translater == null) {
            translater = new MediaPlayer();
        } else {
            translater.release();
            translater = new MediaPlayer();
        }
        try {
            translater.setDataSource(Configs.APP_CONTEXT, Uri.parse(url));
            translater.prepareAsync();
            translater.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    translating = true;

                    if (isPlaying()) {
                        pause();
                    }

                    mediaPlayer.start();
                }
            });
            translater.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    translating = false;
                    translater.release();
                    if (Configs.HAS_PLAY && musicPausing() && !userPausing && !Configs.CALLING) {
                        play();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one item in the current list, wrapping from the first to the last. FM_LIST takes
     * priority: when it is non-null, MUSIC_LIST is not searched even if the current url is missing
     * from FM_LIST. If the url is in neither list, nothing happens. Example: with three items and
     * index 1 playing, index 0 is played and a MusicEvent is posted for it.
     */
    public static void toPlayPre() {
        if (Configs.FM_LIST != null) {
            for (int i = 0; i < Configs.FM_LIST.size(); i++) {
                if (Configs.FM_LIST.get(i).getTrackUrl().equals(sUrl)) {
                    if (i == 0) {
                        Fm fm = Configs.FM_LIST.get(Configs.FM_LIST.size() - 1);
                        play(fm.getTrackUrl());
                        // FM items carry no artist, so the event gets an empty artist and the
                        // album name in 【】 before the track title.
                        EventBus.getDefault().post(new MusicEvent(fm.getTrackUrl(), "", "【" + fm.getAlbumName() + "】" + fm.getTrackTitle(), fm.getAlbumIcon()));
                    } else {
                        Fm fm = Configs.FM_LIST.get(i - 1);
                        play(fm.getTrackUrl());
                        EventBus.getDefault().post(new MusicEvent(fm.getTrackUrl(), "", "【" + fm.getAlbumName() + "】" + fm.getTrackTitle(), fm.getAlbumIcon()));
                    }
                    return;
                }
            }
        } else if (Configs.MUSIC_LIST != null) {
            for (int i = 0; i < Configs.MUSIC_LIST.size(); i++) {
                if (Configs.MUSIC_LIST.get(i).getUrl().equals(sUrl)) {
                    if (i == 0) {
                        Song song = Configs.MUSIC_LIST.get(Configs.MUSIC_LIST.size() - 1);
                        play(song.getUrl());
                        EventBus.getDefault().post(new MusicEvent(song.getUrl(), song.getArtist(), song.getName(), song.getAlbumIcon()));
                    } else {
                        Song song = Configs.MUSIC_LIST.get(i - 1);
                        play(song.getUrl());
                        EventBus.getDefault().post(new MusicEvent(song.getUrl(), song.getArtist(), song.getName(), song.getAlbumIcon()));
                    }
                    return;
                }

            }
        }

    }

    /**
     * Works like toPlayPre but goes forward: from the last index it wraps to index 0, so with
     * items a, b, c and c playing, a comes next. With one item the target url equals sUrl, so
     * play(url) returns at once without restarting it.
     */
    public static void toPlayNext() {
        if (Configs.FM_LIST != null) {
            for (int i = 0; i < Configs.FM_LIST.size(); i++) {
                if (Configs.FM_LIST.get(i).getTrackUrl().equals(sUrl)) {
                    if (i >= (Configs.FM_LIST.size() - 1)) {
                        Fm fm = Configs.FM_LIST.get(0);
                        play(fm.getTrackUrl());
                        EventBus.getDefault().post(new MusicEvent(fm.getTrackUrl(), "", "【" + fm.getAlbumName() + "】" + fm.getTrackTitle(), fm.getAlbumIcon()));
                    } else {
                        Fm fm = Configs.FM_LIST.get(i + 1);
                        play(fm.getTrackUrl());
                        EventBus.getDefault().post(new MusicEvent(fm.getTrackUrl(), "", "【" + fm.getAlbumName() + "】" + fm.getTrackTitle(), fm.getAlbumIcon()));
                    }
                    return;
                }
            }
        } else if (Configs.MUSIC_LIST != null) {
            for (int i = 0; i < Configs.MUSIC_LIST.size(); i++) {
                if (Configs.MUSIC_LIST.get(i).getUrl().equals(sUrl)) {
                    if (i >= (Configs.MUSIC_LIST.size() - 1)) {
                        Song song = Configs.MUSIC_LIST.get(0);
                        play(song.getUrl());
                        EventBus.getDefault().post(new MusicEvent(song.getUrl(), song.getArtist(), song.getName(), song.getAlbumIcon()));

                    } else {
                        Song song = Configs.MUSIC_LIST.get(i + 1);
                        play(song.getUrl());
                        EventBus.getDefault().post(new MusicEvent(song.getUrl(), song.getArtist(), song.getName(), song.getAlbumIcon()));
                    }
                    return;
                }
            }
        }
    }


    /**
     * Starts or resumes the loaded track after requesting audio focus. The headset mic is closed
     * and progress updates begin only if the player then reports playing; the mic stays open while
     * Configs.SHOULD_WAKE_UP is set.
     */
    public static void play() {
        BluetoothHeadsetUtil.requestFocus();
        if (sPlayer != null) {
            sPlayer.start();
            isPausing = false;
        }
        if (sPlayer != null && sPlayer.isPlaying()) {
            if (!Configs.SHOULD_WAKE_UP) {
                BluetoothHeadsetUtil.stopMic();
            }

            startUpdating();
        }
    }

    /**
     * True only for the loaded url while sound is actually running; a paused track gives false.
     */
    public static boolean isPlaying(String url) {
        return url.equals(sUrl) && sPlayer != null && sPlayer.isPlaying();
    }

    public static boolean isSameUrl(String url) {
        return url.equals(sUrl);
    }

    public static boolean isPlaying() {
        return sPlayer != null && sPlayer.isPlaying();
    }

    public static boolean musicPausing() {
        return isPausing;
    }

    /**
     * Requires sPlayer to be set. It always starts playback after seeking, even from pause,
     * without clearing isPausing or starting progress updates.
     */
    public static void seekTo(int position) {
        sPlayer.seekTo(position);
        sPlayer.start();
    }

    /**
     * Acts only while sound is running, so a paused or still-preparing track stays loaded. When it
     * acts, release() also clears sUrl, so the same url can be played again.
     */
    public static void stop() {
        if (sPlayer != null) {
            if (isPlaying()) {
                sPlayer.stop();
                stopUpdating();
                release();
            }
        }
    }

    /**
     * Marks the track paused so the resume paths can restart it; progress updates stop even when
     * no player exists.
     */
    public static void pause() {
        if (sPlayer != null) {
            sPlayer.pause();
            isPausing = true;
        }
        stopUpdating();
    }

    /**
     * Rewinds to the start and plays, with the same mic and progress handling as play() but
     * without the audio focus request or clearing isPausing.
     */
    public static void restart() {
        if (sPlayer != null) {
            sPlayer.seekTo(0);
            sPlayer.start();
            if (sPlayer.isPlaying()) {
                if (!Configs.SHOULD_WAKE_UP) {
                    BluetoothHeadsetUtil.stopMic();
                }

                startUpdating();
            }
        }
    }

    /**
     * Stops progress updates, frees the player and clears sUrl and HAS_PLAY; with no player, only
     * the progress updates are stopped.
     */
    public static void release() {
        stopUpdating();
        if (sPlayer != null) {
            sPlayer.stop();
            sPlayer.release();
            Configs.HAS_PLAY = false;
            sPlayer = null;
            sUrl = "";
        }

    }

    /**
     * Duration in ms of the loaded track, or -1 for any other url.
     */
    public static int getLength(String url) {
        return url.equals(sUrl) ? sPlayer.getDuration() : -1;
    }

    /**
     * Position in ms of the loaded track; 0 for another url or when the player reports a negative
     * position.
     */
    public static int getProgress(String url) {
        return url.equals(sUrl) && sPlayer.getCurrentPosition() >= 0 ? sPlayer.getCurrentPosition() : 0;
    }


    /**
     * Posts an UpdateMusicProgressEvent for the current url every 300 ms until interrupted. An
     * interrupt that arrives during post makes the next sleep throw at once, so the loop still
     * ends. One last event is posted on the way out, so listeners see the final position.
     */
    private static class UpdateThread extends Thread {

        public void run() {
            LogUtil.w("Song progress: starting updating");
            while (true) {
                EventBus.getDefault().post(new UpdateMusicProgressEvent(sUrl));

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    EventBus.getDefault().post(new UpdateMusicProgressEvent(sUrl));
                    LogUtil.w("Song progress: stop updating");
                    return;
                }
            }
        }
    }

    /**
     * Keeps at most one thread: a second call while one runs does nothing.
     */
    private static void startUpdating() {
        if (sUpdateThread == null) {
            sUpdateThread = new UpdateThread();
            sUpdateThread.start();
        }
    }

    /**
     * Clearing the field right after interrupting lets startUpdating create a fresh thread even
     * before the old one has exited.
     */
    private static void stopUpdating() {
        if (sUpdateThread != null) {
            sUpdateThread.interrupt();
            sUpdateThread = null;
        }
    }

    /**
     * Searches device audio, newest first, for files whose display name contains song and, when
     * singer is not null, whose artist contains singer. Each match must pass checkIsMusic, then is
     * opened and prepared on the calling thread to read its real length, and is kept only at 30000
     * ms or more. Any other exception ends the scan and returns what was collected so far; the
     * cursor is closed in every case.
     */
    public static List<MusicEntity> getAllMediaList(Context context, String song, String singer) {
        List<MusicEntity> mediaList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Audio.AudioColumns._ID, // 0
                            MediaStore.Audio.AudioColumns.TITLE, // 1
                            MediaStore.Audio.AudioColumns.DISPLAY_NAME, // 2
                            MediaStore.Audio.AudioColumns.DURATION, // 3
                            MediaStore.Audio.AudioColumns.ARTIST, // 4
                            MediaStore.Audio.AudioColumns.DATA, // 5
                            MediaStore.Audio.AudioColumns.SIZE, // 6
                    }, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC"

            );

            if (cursor != null) {
                int count = cursor.getCount();

                if (count > 0) {
                    mediaList = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        MusicEntity entity = new MusicEntity();

                        entity.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                        entity.display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                        entity.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
                        entity.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                        boolean matched = false;
                        if (singer == null) {
                            matched = entity.display_name.contains(song);
                        } else {
                            matched = entity.display_name.contains(song) && entity.artist != null && entity.artist.contains(singer);
                        }

                        if (matched) {
                            // With the fixed 100000 passed here, totalSecond is 100 and minute is
                            // 1, so this check comes down to the file being over 1024 * 1024
                            // bytes.
                            if (MediaUtil.checkIsMusic(100000, entity.size)) {
                                entity.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                                MediaPlayer mediaPlayer = new MediaPlayer();
                                try {
                                    // prepare the file to read its real duration
                                    mediaPlayer.setDataSource(entity.path);
                                    mediaPlayer.prepare();

                                    int realDuration = mediaPlayer.getDuration();
                                    if (realDuration >= 1000 * 30)
                                        mediaList.add(entity);
                                } catch (IOException e) {
                                    // A file that can't be read is left out; the others still count.
                                    LogUtil.e("Can't read %s", entity.path);
                                } finally {
                                    mediaPlayer.release();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return mediaList;
    }

    /**
     * Splits the length into minutes and leftover seconds and needs minute % 60 above 0 or the
     * seconds above 30, plus a size over 1 MiB; zero or negative input gives false. Example: 95000
     * ms is 1 min 35 s, which passes with 2 MiB; 20000 ms is 0 min 20 s, which fails at any size.
     */
    public static boolean checkIsMusic(int duration, long size) {
        boolean result = false;
        if (duration > 0 && size > 0) {
            int totalSecond = duration / 1000;
            int second = totalSecond % 60;
            int minute = totalSecond / 60;

            if ((minute % 60 > 0 || second > 30) && size > 1024 * 1024) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

}
