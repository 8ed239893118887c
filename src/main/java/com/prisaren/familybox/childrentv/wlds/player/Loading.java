/*
 * Draws a looping row of up to three star bitmaps as a buffering indicator. start() runs a Timer
 * whose thread bumps num every 500 ms and calls postInvalidate, and onDraw maps num onto 0 to 3
 * stars, so one full cycle lasts 2 seconds. onSizeChanged sizes the stars from the laid-out
 * dimensions, and stop() cancels the timer and clears the row.
 */
package com.prisaren.familybox.childrentv.wlds.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.prisaren.familybox.newtv.R;

import java.util.Timer;
import java.util.TimerTask;

public class Loading extends View {
    
    //默认宽度
    private int defaultWidth = 300;
    /**
     * Used by onMeasure whenever the height mode is not EXACTLY, as defaultWidth is for the width.
     */
    private int defaultHeight = 180;
    
    private Paint mPaint;
    
    /**
     * Decoded once in init from R.mipmap.star and scaled into each star's square; srcRect covers
     * the whole bitmap.
     */
    private Bitmap bitmap;
    
    private Rect srcRect;
    
    //每个圆的宽度
    private int mSigleViewWidth = 10;
    
    //圆之间的距离
    private int mMarginBetweenCircles = 20;

    //view 的高度
    private int mViewHeight = defaultHeight;

    /**
     * Tick counter written by the timer thread and read by onDraw modulo totalNumbOfCircles + 1;
     * stop() resets it to 0.
     */
    private int num = 0;
    //显示的点的个数
    private int totalNumbOfCircles = 3;

    /**
     * Guards start() so a second call does not create another Timer while one is running.
     */
    private boolean mIsOnLoading = false;
    
    /**
     * A cancelled Timer cannot be scheduled again, so start() builds a fresh Timer and task each
     * time.
     */
    private Timer mTimer;
    private TimerTask mTask;
    
    
    public Loading(Context context) {
        super(context);
        init();
    }
    
    public Loading(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public Loading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.star);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // Only EXACTLY sizes are used; AT_MOST and UNSPECIFIED both fall back to 300 by 180
        // pixels.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = defaultWidth;
        }
        
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = defaultHeight;
        }
        //存储测量结果
        setMeasuredDimension(width, height);
    }
    
    /**
     * 根据 width 和 height 尽可能的分配最合理的区域
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Three stars plus two gaps of one star width take five widths, hence w / 5; h / 2 caps a
        // star at half the height. Example w=300, h=180: min(90, 60)=60, stars at x=0, 120, 240
        // and y=60, the last ending at 300.
        mSigleViewWidth = Math.min(h / 2, w / 5);
        mMarginBetweenCircles = mSigleViewWidth;
        mViewHeight = h;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // dotCount runs 0..3 and i = 0 is skipped, so exactly dotCount stars are drawn. When
        // dotCount is 0 the view stays empty between cycles.
        int dotCount = num % (totalNumbOfCircles + 1);
        
        for (int i = 0; i < dotCount + 1; i++) {
            if (i == 0) {
                continue;
            }
            int x = (mSigleViewWidth + mMarginBetweenCircles) * (i - 1);
            int y = (mViewHeight - mSigleViewWidth)/2;
            Rect desRect = new Rect(x, y, x + mSigleViewWidth, y + mSigleViewWidth);
            //抗锯齿并过滤位图
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, srcRect, desRect, mPaint);
        }
    }
    
    public void start() {
        if (!mIsOnLoading) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    num++;
                    postInvalidate();
                }
            };

            mTimer = new Timer();
            // The first tick fires at once, then every 500 ms; postInvalidate is needed because
            // run() executes on the timer thread.
            mTimer.schedule(mTask, 0, 500);
            mIsOnLoading = true;
        }
    }

    public void stop() {
        if (mIsOnLoading) {
            mTask.cancel();
            mTimer.cancel();
            mIsOnLoading = false;
            num = 0; // 重置
            // This is invalidate, not postInvalidate, so stop() must run on the UI thread; with
            // num at 0 the next draw shows no stars.
            invalidate();   // 取消显示，等待下次开启
        }
    }
}
