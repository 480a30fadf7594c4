/*
 * Holds one SoundPool with a single stream, loaded once with the recognition-start clip. init must
 * run before play, which raises the voice-call volume to its maximum and plays sound ID 1. destroy
 * frees the pool, so a later init builds and loads it again.
 */
package com.pelledor.lunci.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.pelledor.lunci.R;

public class SoundPlayUtil {
    public static SoundPool mSoundPlayer;
    static Context mContext;

    private SoundPlayUtil() {
    }

    /**
     * Builds the pool only once but replaces the context on every call. On Lollipop and later the
     * pool plays as voice-call audio; older versions use the alarm stream.
     */
    public static void init(Context context) {
        // initialize sound player and load audio asset
        if (mSoundPlayer == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(1);

                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_VOICE_CALL);

                builder.setAudioAttributes(attrBuilder.build());
                mSoundPlayer = builder.build();
            } else {
                @SuppressWarnings("deprecation")
                SoundPool pool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
                mSoundPlayer = pool;
            }
            mSoundPlayer.load(context, R.raw.bdspeech_recognition_start, 1);
        }
        mContext = context;
    }

    public static void play() {
        if (mContext != null) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_PLAY_SOUND);
        }
        // Full left and right volume, priority 0, no loop, normal rate.
        mSoundPlayer.play(1, 1, 1, 0, 0, 1);
    }

    public static void destroy() {
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
            mContext = null;
        }
    }
}
