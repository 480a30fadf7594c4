package com.pelledor.lunci.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A few bars that rise and fall while the row beside them is playing.
 */
public class MusicLineView extends View {
    private static final int BAR_COUNT = 4;
    private static final long FRAME_DELAY = 150;
    /**
     * Views whose animation runs, so onDestroy() can stop them all.
     */
    private static List<MusicLineView> sStartedViews = new ArrayList<>();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFrame;
    private Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            mFrame++;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public MusicLineView(Context context) {
        this(context, null);
    }

    public MusicLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x2E, 0x8B, 0xE6));
    }

    /**
     * Called again on every progress update while playing, so a running view is left as it is.
     */
    public void onStart() {
        if (sStartedViews.contains(this)) {
            return;
        }
        sStartedViews.add(this);
        post(mNextFrame);
    }

    public void onStop() {
        sStartedViews.remove(this);
        removeCallbacks(mNextFrame);
    }

    public static void onDestroy() {
        for (MusicLineView view : sStartedViews) {
            view.removeCallbacks(view.mNextFrame);
        }
        sStartedViews.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars and gaps share the width equally; each bar steps through four heights, out of
        // step with its neighbours.
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        int height = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            float barHeight = height * ((mFrame + i * 3) % 4 + 1) / 4f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, height - barHeight, left + barWidth, height, mPaint);
        }
    }
}
