/*
 * Shows a translation result and animates a speaker icon while its spoken audio plays. bindMsg
 * sets the first translated text, starts the animation only for the newest message in MsgData, and
 * makes a tap request text-to-speech audio for that text through MediaUtil.play2Translate.
 * playAnimation runs a 500 ms timer that cycles three icon frames and stops itself once MediaUtil
 * no longer reports translating, with the disposable and frame fields shared between calls.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.TranslateInfo;
import com.pelledor.lunci.util.MediaUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TranslateViewHolder extends MsgViewHolder {
    private ImageView image;
    private FrameLayout flText;
    private TextView text;
    /**
     * Next animation frame to show, from 1 to 3; reset to 1 whenever the animation stops.
     */
    private int frame = 1;
    private Disposable disposable;

    public TranslateViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_translate);
        flText = itemView.findViewById(R.id.fl_text);
        text = itemView.findViewById(R.id.message_text);
    }

    @Override
    public void bindMsg(Msg msg) {
        TranslateInfo info = msg.getTranslateInfo();
        text.setText(info.getTransResult().get(0).getDst());

        List<Msg> list = MsgData.getMsgList();
        // Compared by identity, so the animation starts on bind only when this exact message
        // object is last in the list.
        if (list.get(list.size() - 1) == msg) {
            playAnimation();
        }

        flText.setOnClickListener((View v) -> {
            playAnimation();
            String translation = info.getTransResult().get(0).getDst();
            // Spaces become %20 before the text is appended as the tex query parameter.
            translation = translation.replaceAll(" ", "%20");
            MediaUtil.play2Translate(Configs.TTS_HOST + "text2audio?lan=zh&ctp=1&cuid=abcdxxx&tok="
                    + Configs.TTS_TOKEN + "&tex=" + translation + "&vol=9&per=1&spd=5&pit=5");
        });
    }

    public void playAnimation() {
        // A running animation is stopped and reset first, so repeated taps never leave two timers
        // changing the same image.
        if (disposable != null) {
            disposable.dispose();
            image.setImageResource(R.drawable.translate_voice_3);
            disposable = null;
            frame = 1;
        }
        Observable<Long> observable =
                Observable.interval(500, TimeUnit.MILLISECONDS);
        // Ticks are delivered on the main thread, so onNext can change the image directly.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Once playback ends the timer disposes itself and leaves the third frame
                        // as the resting icon.
                        if (!MediaUtil.isTranslating() && disposable != null) {
                            disposable.dispose();
                            image.setImageResource(R.drawable.translate_voice_3);
                            disposable = null;
                            frame = 1;
                        } else {
                            // Frames advance 1, 2, 3, then back to 1: ticks at 500, 1000 and 1500
                            // ms show voice_1, voice_2 and voice_3.
                            if (frame == 1) {
                                image.setImageResource(R.drawable.translate_voice_1);
                                frame = 2;
                                return;
                            }
                            if (frame == 2) {
                                image.setImageResource(R.drawable.translate_voice_2);
                                frame = 3;
                                return;
                            }
                            if (frame == 3) {
                                image.setImageResource(R.drawable.translate_voice_3);
                                frame = 1;
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
