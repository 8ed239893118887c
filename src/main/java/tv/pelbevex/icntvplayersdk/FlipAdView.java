/*
 * Builds a picture-in-picture ad that sits over a player layout, shows a live clock and date
 * beside a front image, and flips in 3D between that front face and a second image. A FlipHandler
 * on the creating thread drives everything: a tick near each wall-clock second refreshes the clock
 * and, when the time matches a target before the hour, shows the overlay and schedules its hiding.
 * While visible, a repeating message flips the faces every interval seconds. The showingFront and
 * animating flags are shared between the handler, the animators and refreshPosition, which waits
 * for a running flip to end before rescaling.
 */
package tv.pelbevex.icntvplayersdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tv.pelbevex.been.FlipAdInfo;
import tv.pelbevex.vodlog.DisplayUtil;

/**
 * 动画广告工具类
 */
public class FlipAdView {
    private Context context;
    private FrameLayout parentLayout;
    private FrameLayout rootLayout;
    private FrameLayout flipFrame;
    private ImageView backImage;
    private TextView timeView;
    private TextView dateView;
    private FlipAdInfo adData;
    private FlipAdListener listener;
    private FlipHandler handler;
    /**
     * Minute and second suffix that triggers display, derived once from the ad's lead time before
     * the hour.
     */
    private final String showTimeString;
    private boolean showingFront = true;
    /**
     * True while a rotate-out animator runs; refreshPosition polls this to avoid moving the layout
     * mid-flip.
     */
    private boolean animating = false;

    private int rootWidth;
    private int rootHeight;

    private int imageWidth;
    private int imageHeight;
    private int imageMarginLeft;

    private int timeWidth;
    private int timeHeight;
    private int timeMarginLeft;
    private int timeMarginTopOffset;
    private int timeTextSize;

    private int dateWidth;
    private int dateHeight;
    private int dateMarginLeft;
    private int dateMarginTop;
    private int dateTextSize;


    private String frontImageUrl;
    private String backImageUrl;
    private String rotationProperty = "rotationY";//动画翻转属性

    public FlipAdView(Context context, FrameLayout parentLayout, FlipAdInfo adData) {
        this.context = context;
        this.parentLayout = parentLayout;
        this.adData = adData;
        // Sizes must be set first because initFrameLayout reads them to build the views.
        initSizes();
        String axis = this.adData.getAxis();
        if (!TextUtils.isEmpty(axis)) {
            // Only "x" selects rotationX; any other non-empty value, and an empty one, leave
            // rotationY.
            this.rotationProperty = axis.equals("x") ? "rotationX" : "rotationY";//动画旋转轴向
        }
        Log.i("FlipADUtil", "FlipADUtil: mFlipModel=" + rotationProperty);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // The offset below is a length of time, so it is formatted in UTC, not the device's zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: beforeTime 30 gives 3600000 - 30000 = 3570000 ms, formatted as "59:30", so the
        // ad appears 30 s before each hour; beforeTime 0 gives one full hour, which formats as
        // "00:00".
        long targetTime = 1000 * 60 * 60 - this.adData.getBeforeTime() * 1000;
        showTimeString = dateFormat.format(new Date(targetTime));
        Log.i("FlipADUtil", "FlipADUtil: mShowTimeString=" + showTimeString);
        List<String> picUrls = this.adData.getPicUrls();
        // With fewer than two URLs both stay null, and the image loader is then handed null URLs.
        if (picUrls != null && picUrls.size() > 1) {
            frontImageUrl = picUrls.get(0);
            backImageUrl = picUrls.get(1);
        }
        // The handler is created before refreshTime, which posts to it, and initFrameLayout runs
        // before refreshTime because it creates the text views that refreshTime writes.
        handler = new FlipHandler();
        initFrameLayout();
        refreshTime();
    }

    /**
     * 根据屏幕分辨率初始化各控件尺寸
     */
    private void initSizes() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Log.i("FlipADUtil", "initSize: width=" + metrics.widthPixels + "---height=" + metrics.heightPixels);
        // Either dimension matching 1080p selects the larger set; every other screen gets values
        // about two thirds as large.
        if (metrics.widthPixels == 1920 || metrics.heightPixels == 1080) {
            Log.i("FlipADUtil", "initSize: 1080");
            rootWidth = 371;
            rootHeight = 89;
            imageWidth = 178;
            imageHeight = 89;
            imageMarginLeft = 15;
            timeWidth = 177;
            timeHeight = 45;
            timeMarginLeft = 10;
            timeMarginTopOffset = 0;
            timeTextSize = 40;
            dateWidth = 177;
            dateHeight = 30;
            dateMarginLeft = 10;
            dateMarginTop = 48;
            dateTextSize = 26;
        } else {
            Log.i("FlipADUtil", "initSize: else");
            rootWidth = 247;
            rootHeight = 59;
            imageWidth = 119;
            imageHeight = 59;
            imageMarginLeft = 10;
            timeWidth = 118;
            timeHeight = 30;
            timeMarginLeft = 6;
            timeMarginTopOffset = 0;
            timeTextSize = 26;
            dateWidth = 118;
            dateHeight = 20;
            dateMarginLeft = 6;
            dateMarginTop = 32;
            dateTextSize = 18;
        }
    }

    private Animator createFadeInAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        // Zero duration with a 500 ms delay makes the alpha jump halfway through the 1000 ms
        // rotation, when the view is edge-on at 90 degrees and the swap cannot be seen.
        animator.setDuration(0);
        animator.setStartDelay(500);
        return animator;
    }

    private Animator createFadeOutAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animator.setDuration(0);
        animator.setStartDelay(500);
        return animator;
    }

    private Animator createRotateInAnimator(View view) {
        // Rotates from -180 back to 0, so the incoming face turns into view from the opposite
        // side.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, rotationProperty, -180, 0);
        animator.setDuration(1000);
        return animator;
    }

    private Animator createRotateOutAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, rotationProperty, 0, 180);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag lets a deferred refreshPosition proceed; the root is raised
                // again in case other views were added over it meanwhile.
                animating = false;
                if (rootLayout != null) {
                    rootLayout.bringToFront();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }

    private void playFlip(View out, View in) {
        Animator fadeOutAnimator = createFadeOutAnimator(out);
        AnimatorSet outAnimatorSet = new AnimatorSet();
        // Separate play calls with no before or after links make the fade and rotation run
        // together.
        outAnimatorSet.play(fadeOutAnimator);
        outAnimatorSet.play(createRotateOutAnimator(out));
        outAnimatorSet.start();

        Animator fadeInAnimator = createFadeInAnimator(in);
        AnimatorSet inAnimatorSet = new AnimatorSet();
        inAnimatorSet.play(fadeInAnimator);
        inAnimatorSet.play(createRotateInAnimator(in));
        // Both sets start at once, so the outgoing and incoming faces turn in step.
        inAnimatorSet.start();
    }

    private void refreshTime() {
        // Uses the device time zone; splitting on commas gives weekday, date and time at indexes
        // 0, 1 and 2.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE,yyyy/MM/dd,HH:mm:ss");
        String nowString = dateFormat.format(new Date());
        String[] parts = nowString.split(",");
        timeView.setText(parts[2]);
        dateView.setText(parts[1]);
        Log.i("FlipADUtil", "refreshFlipADTime: dataString=" + nowString + "---mShowTimeString=" + showTimeString);
        // Example: "Monday,2024/05/06,12:59:30" ends with "59:30", so the overlay shows once per
        // hour at that second and is hidden after duration seconds.
        if (nowString.endsWith(showTimeString)) {
            showFrameLayout();
            handler.sendEmptyMessageDelayed(FlipHandler.MSG_HIDE_FLIPAD, adData.getDuration() * 1000);
        }
        // Posted for the start of the next wall-clock second, so delays do not add up and skip one.
        handler.sendEmptyMessageDelayed(FlipHandler.MSG_CHANGE_TIME, 1000 - System.currentTimeMillis() % 1000);
    }

    /**
     * 翻转广告动作执行
     */
    private void flip() {
        Log.i("FlipADUtil", "flipAD: ");
        if (rootLayout != null) {
            rootLayout.bringToFront();
        }
        // The flag records which face is on top, so each call flips to the other one.
        if (showingFront) {
            playFlip(flipFrame, backImage);
            showingFront = false;
        } else {
            playFlip(backImage, flipFrame);
            showingFront = true;
        }
    }

    private void initTimeViews() {
        Log.i("FlipADUtil", "initTimeViews: ");
        timeView = new TextView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(timeWidth, timeHeight);
        // Time sits at the top of the frame and the date below it at dateMarginTop; both are
        // right-aligned and sized in raw pixels, not sp.
        lp.setMargins(timeMarginLeft, timeMarginTopOffset, 0, 0);
        timeView.setLayoutParams(lp);
        timeView.setIncludeFontPadding(false);
        timeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        timeView.setTextColor(0xffffffff);
        timeView.getPaint().setFakeBoldText(true);
        // Placeholder text, replaced by the first refreshTime call at the end of the constructor.
        timeView.setText("00:00:00");

        dateView = new TextView(context);
        lp = new FrameLayout.LayoutParams(dateWidth, dateHeight);
        lp.setMargins(dateMarginLeft, dateMarginTop, 0, 0);
        dateView.setLayoutParams(lp);
        dateView.setIncludeFontPadding(false);
        dateView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        dateView.setTextColor(0xffffffff);
        dateView.setText("00月00日");
    }

    /**
     * 初始化画中画布局
     */
    private void initFrameLayout() {
        Log.i("FlipADUtil", "initFlipADFrameLayout: ");
        initTimeViews();
        rootLayout = new FrameLayout(context);
        rootLayout.setTag("flipADFrameLayout");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rootWidth, rootHeight);
        lp.setMargins(adData.getPosX(), adData.getPosY(), 0, 0);
        rootLayout.setLayoutParams(lp);

        flipFrame = new FrameLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flipFrame.setLayoutParams(frameParams);
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        // The front image sits on the right of the frame, with the time and date texts on its
        // left.
        imageViewParams.gravity = Gravity.RIGHT;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(imageViewParams);

        ImageLoader.getInstance().displayImage(frontImageUrl, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        flipFrame.addView(timeView);
        flipFrame.addView(dateView);
        // Image is added last, so it draws above the two text views where they overlap.
        flipFrame.addView(imageView);

        backImage = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(imageMarginLeft, 0, 0, 0);
        backImage.setLayoutParams(params);
        // The back face starts transparent and only becomes visible through the fade-in during a
        // flip.
        backImage.setAlpha(0f);
        backImage.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageLoader.getInstance().displayImage(backImageUrl, backImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // A large camera distance keeps the 3D rotation from exaggerating perspective or being
        // clipped near 90 degrees.
        float cameraDistance = context.getResources().getDisplayMetrics().density * 160 * 1000;//设置透视距离
        flipFrame.setCameraDistance(cameraDistance);
        backImage.setCameraDistance(cameraDistance);

        rootLayout.addView(backImage);
        // Back image first, then the front frame, so the front face is drawn on top initially.
        rootLayout.addView(flipFrame);
        // Stays hidden until refreshTime matches the target time.
        rootLayout.setVisibility(View.INVISIBLE);
        rootLayout.setTag("mFlipADFrameLayout");
        parentLayout.addView(rootLayout);
    }

    /**
     * 显示画中画layout
     */
    private void showFrameLayout() {
        Log.i("FlipADUtil", "addFlipADFrameLayout: ");
        if (rootLayout != null) {
            //先刷新位置
            refreshPosition(parentLayout.getWidth(), parentLayout.getHeight());
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.bringToFront();
            if (listener != null) {
                int materialId = adData.getMaterialId();
                int adId = adData.getAdId();
                int materialTypeId = adData.getMaterialTypeId();
                int duration = adData.getDuration();
                listener.onShow(materialId, adId, materialTypeId, duration);
            }
            // Removing any pending flip first keeps only one repeating flip chain alive.
            handler.removeMessages(FlipHandler.MSG_CHANGE_AD);
            handler.sendEmptyMessageDelayed(FlipHandler.MSG_CHANGE_AD, adData.getInterval() * 1000);
        }
    }

    /**
     * 隐藏画中画layout
     */
    private void hideFrameLayout() {
        Log.i("FlipADUtil", "removeFlipADFrameLayout: ");
        if (parentLayout != null) {
            if (rootLayout != null) {
                rootLayout.setVisibility(View.INVISIBLE);
            }
            // This flip plays after the overlay is already invisible and leaves the front on top.
            playFlip(backImage, flipFrame);
            // Resets the face state so the next showing starts with the clock and front image.
            showingFront = true;
        }
        // Stops the flip loop; MSG_CHANGE_TIME keeps ticking, so the ad shows again at the next
        // match.
        handler.removeMessages(FlipHandler.MSG_CHANGE_AD);
    }

    public void release() {
        if (handler != null) {
            // Drops the clock tick, flip and hide messages plus any deferred refreshPosition
            // runnables.
            handler.removeCallbacksAndMessages(null);
        }
        if (parentLayout != null && rootLayout != null) {
            parentLayout.removeView(rootLayout);
        }
    }

    /**
     * 刷新画中画广告的位置
     *
     * @param width  播放器的宽度
     * @param height 播放器的高度
     */
    public void refreshPosition(final int width, final int height) {
        Log.i("FlipADUtil", "refreshFlipADPosition: ");
        // Retries every 100 ms until the current flip ends, since changing scale and pivot
        // mid-rotation would disturb it.
        if (animating) {
            Log.i("FlipADUtil", "refreshFlipADPosition: mIsAnimationPlaying=" + animating);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPosition(width, height);
                }
            }, 100);
        } else {
            Log.i("FlipADUtil", "refreshFlipADPosition: mIsAnimationPlaying=" + animating);
            View flipADFrameLayout = parentLayout.findViewWithTag("mFlipADFrameLayout");
            if (flipADFrameLayout != null) {
                // Ratio of player size to screen size; example: 960 wide on a 1920 screen gives pw
                // 0.5, so posX 200 becomes leftMargin (int)(100 + 0.5) = 100.
                float pw = width * 1.0f / (DisplayUtil.getScreenWidth(context) * 1.0f);
                float ph = height * 1.0f / (DisplayUtil.getScreenHeight(context) * 1.0f);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                lp.leftMargin = (int) (adData.getPosX() * 1.0f * pw + 0.5);
                lp.topMargin = (int) (adData.getPosY() * 1.0f * ph + 0.5);
                flipADFrameLayout.setLayoutParams(lp);
                // Pivot at the top-left corner keeps the scaled overlay anchored at its margin
                // instead of shrinking toward its centre.
                flipADFrameLayout.setPivotX(0);
                flipADFrameLayout.setScaleX(pw);
                flipADFrameLayout.setPivotY(0);
                flipADFrameLayout.setScaleY(ph);
                Log.i("FlipADUtil","refreshFlipADPosition fw:"+width+"   fH:"+height+"   pw:"+pw+"   ph:"+ph+"   leftMargin:"+lp.leftMargin+"    topMargin: "+lp.topMargin );
            }
        }
    }

    public void setListener(FlipAdListener listener) {
        this.listener = listener;
    }

    /**
     * Called from showFrameLayout each time the overlay appears, with the ad's ids and display
     * duration.
     */
    interface FlipAdListener {
        void onShow(int materialId, int adId, int materialTypeId, int duration);
    }


    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built the view.
     */
    private class FlipHandler extends Handler {
        public static final int MSG_CHANGE_AD = 4001;
        public static final int MSG_HIDE_FLIPAD = 4002;
        public static final int MSG_CHANGE_TIME = 4000;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_TIME://刷新时间
                    refreshTime();
                    break;
                case MSG_CHANGE_AD://变换显示广告相应的图片
                    flip();
                    // Reposts itself, flipping every interval seconds until hideFrameLayout or
                    // release removes it.
                    sendEmptyMessageDelayed(MSG_CHANGE_AD, adData.getInterval() * 1000);
                    break;
                case MSG_HIDE_FLIPAD://隐藏广告
                    hideFrameLayout();
                    break;
            }
        }
    }
}
