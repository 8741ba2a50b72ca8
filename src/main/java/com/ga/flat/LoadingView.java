/*
 * Shows a splash screen with a growing progress bar, a percent label, animated dots, a scaled logo
 * and a tiled background. Construction inflates the layout, sizes the logo and hint image from the
 * screen, and starts a 500 ms timer. Each timer tick reaches the constructing thread's looper
 * through a Handler, which animates the dots and, while MainActivity reports a new home, checks
 * whether the home download has stalled. Callers feed per-phase percentages into updateProgress,
 * which blends them into one value that only grows and pushes it to the bar, until timeCancel
 * stops the ticks.
 */
package com.ga.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sf.fkyx.R;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动界面(带进度条)
 */
public class LoadingView extends RelativeLayout {

    /**
     * Reference screen in design pixels; initLogo scales each DESIGN_ size below by the ratio of
     * the real screen to it.
     */
    static final double DESIGN_SCREEN_HEIGHT = 1136;
    static final double DESIGN_SCREEN_WIDTH = 640;

    static final double DESIGN_LOGO_HEIGHT = 240;
    static final double DESIGN_LOGO_WIDTH = 430;
    /**
     * Horizontal offset added to the centered logo position; at 0 the logo sits exactly centered.
     */
    static final double DESIGN_LOGO_CENTER = 0;
    static final double DESIGN_LOGO_TOP = 241;

    static final double DESIGN_TIP_HEIGHT = 48;
    static final double DESIGN_TIP_WIDTH = 504;
    static final double DESIGN_TIP_TOP = 600;

    /**
     * tick_cnt advances on every tick and picks the dot frame; timers counts ticks only while a
     * new home is expected and paces the stall check.
     */
    private int tick_cnt;
    private int timers;

    public static final int APP_LOAD_TYPE = 0;
    public static final int H5_LOAD_TYPE = 1;
    public static final int SECOND_H5_LOAD_TYPE = 2;
    public static final int DOWNLOAD_H5_TYPE = 3;
    private ImageView mLogoView;
    private ImageView tipImg;
    private Timer mTimer = new Timer();

    private Handler mHandler;
    private ImageView percentImageView = null;
    private TextView percentTextView = null;
    private TextView loadingTextView = null;
    private TextView loadingAniTextView = null;

    /**
     * Full bar width, given in dp here and converted to pixels once in init, so 100% fills exactly
     * this many pixels.
     */
    private int loadingMaxLength = 250;
    /**
     * Each phase percent starts at -1, meaning not yet reported, and updateProgress never lets it
     * go down.
     */
    public int appPercent = -1;

    public int h5FirstPercent = -1;
    public int h5SecondPercent = -1;
    public int downloadSecondPercent = -1;
    public float currentProgress = -1;//总的加载进度

    /**
     * progressLoadingHold freezes the overall progress at the first download report, so the
     * download phase fills only what remains; predownloadSecondPercent is the download percent
     * seen at the previous stall check.
     */
    public float progressLoadingHold = -1;
    public float predownloadSecondPercent = -1;


    private long lastUpdateTime = 0;


    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Looks up the system dimension by name, and returns 0 on devices that have a hardware menu
     * key; getStatusBarHeight follows the same rule.
     */
    public int getNavigationBarHeight() {
        if (!ViewConfiguration.get(getContext()).hasPermanentMenuKey()) {
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    public int getStatusBarHeight() {
        if (!ViewConfiguration.get(getContext()).hasPermanentMenuKey()) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Rounds to the nearest pixel: 250 dp at density 3.0 gives 750 + 0.5, truncated to 750.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressLint("HandlerLeak")
    private void init(Context context) {
        // The inflated children must exist before initLogo, which slides the tiled background
        // beneath them at index 0.
        inflate(context, R.layout.loading, this);
        percentImageView = findViewById(R.id.lbImageView);
        percentTextView = findViewById(R.id.precentText);
        loadingTextView = findViewById(R.id.loadingText);
        loadingAniTextView = findViewById(R.id.loadingAni);

        loadingMaxLength = dip2px(context, loadingMaxLength);

        initLogo(context);

        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // the view must be built on the UI thread for the text changes to run there.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Four frames cycle every 2 s: tick 0 blank, 1 one dot, 2 two dots, 3 three dots,
                // then blank again.
                int ticks = tick_cnt++ % 4;
                switch (ticks) {
                    case 0:
                        loadingAniTextView.setText("");
                        break;
                    case 1:
                        loadingAniTextView.setText(".");
                        break;
                    case 2:
                        loadingAniTextView.setText("..");
                        break;
                    case 3:
                        loadingAniTextView.setText("...");
                        break;

                }

                if (MainActivity.getMainActivity().hasNewHome()) {

                    // Until the download reports above 0, ticks are only counted, and they
                    // still count towards the next check below.
                    if (downloadSecondPercent <= 0) {
                        // Keeping the -1 or 0 here makes the first positive percent count as
                        // progress at the next check.
                        predownloadSecondPercent = downloadSecondPercent;
                        timers++;
                        return;
                    }

                    timers++;


                    // The stall check runs every 10th tick, about every 5 s, and compares with the
                    // previous check.
                    if (timers % 10 == 0) {

                        // The download advanced since the last check, so it is not stalled.
                        if (downloadSecondPercent > predownloadSecondPercent) {
                            predownloadSecondPercent = downloadSecondPercent;
                            return;
                        }

                        // No gain since the previous check, for example 37 and then 37 again five
                        // seconds later, ends here.
                        LogHelper.log("time out 5");
                        // 如果超时，则走回退流程

                        MainActivity.getMainActivity().onHomeDownloadFail();
                        return;

                    }
                }
            }
        };

        // The task runs on the Timer's own thread, so it only sends an empty message and leaves
        // all view work to the Handler.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    public void updateProgress(int percent, int type) {
        // Clamped to 0..100, so 130 counts as 100 and -5 as 0.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        switch (type) {
            case APP_LOAD_TYPE:
                if (appPercent < percent)
                    this.appPercent = percent;

                break;
            case H5_LOAD_TYPE:
                if (h5FirstPercent < percent)
                    this.h5FirstPercent = percent;

                break;
            case SECOND_H5_LOAD_TYPE:
                // A second-page report implies the first page finished, so the first H5 value
                // jumps to 100.
                this.h5FirstPercent = 100;
                if (h5SecondPercent < percent)
                    this.h5SecondPercent = percent;

                break;
            case DOWNLOAD_H5_TYPE:
                // Only the first download report sees -1, because any clamped percent is at least
                // 0 and replaces it; that single call records the progress reached so far as the
                // hold.
                if (downloadSecondPercent == -1)
                    progressLoadingHold = currentProgress;

                if (downloadSecondPercent < percent)
                    this.downloadSecondPercent = percent;
                break;
            default:
                break;
        }

        int totalPercent;
        if (MainActivity.getMainActivity().hasNewHome()) {
            // The span above the hold is filled 60% by the download and 40% by the second page,
            // e.g. hold 40, download 50, second page 100 gives 40 + 60 × (30 + 40) / 100 = 82.
            totalPercent = (int) (progressLoadingHold + (100 - progressLoadingHold) * (downloadSecondPercent * 0.6 + h5SecondPercent * 0.4) / 100.0);

        } else {
            // The app phase drives 99% of the bar and the first H5 phase 1%, e.g. 80 and 100 give
            // 79.2 + 1 = 80.2, shown as 80.
            totalPercent = (int) (appPercent * 0.99f + h5FirstPercent * 0.01f);
        }

        // A total at or below what is already shown is dropped, so the bar never moves back.
        if (currentProgress >= totalPercent) {
            return;
        }
        currentProgress = totalPercent;
        // Pixels per percent, e.g. 750 px / 100 = 7.5, so 82% sets the bar width to 615 px.
        float singlePercent = loadingMaxLength / 100.0f;
        updateUI(totalPercentText((int) currentProgress), (int) (currentProgress * singlePercent));
    }

    public String totalPercentText(int percent) {
        return percent + "%";
    }

    private void updateUI(String str, int progress) {
        // A call within 20 ms of the previous one is deferred to the end of that window.
        long now = System.currentTimeMillis();
        // E.g. last update at 1000 and now 1008 gives wait 12; lastUpdateTime moves only for an
        // immediate update, so every call in one window targets the same end time.
        long wait = Math.max(0, lastUpdateTime + 20 - now);
        if (wait == 0) {
            lastUpdateTime = now;
        }

        UIKit.postDelayed(() -> {
            percentTextView.setText(str);
            ViewGroup.LayoutParams lp = percentImageView.getLayoutParams();
            lp.width = progress;
            percentImageView.setLayoutParams(lp);

        }, wait);

    }

    /**
     * A cancelled Timer discards its task and cannot be scheduled again, so the dots freeze and
     * the stall check stops for this view.
     */
    public void timeCancel() {
        if (mTimer != null) {
            LogHelper.log("cancel");
            mTimer.cancel();
        }
    }

    public void initLogo(Context context) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float bestScale;

        // Screens shorter than 1.7:1 scale by height and taller ones by width; 1080×1920 is about
        // 1.78 and scales by 1080 / 640 = 1.6875.
        double aspectRatio = (float) dm.heightPixels / dm.widthPixels;
        if (aspectRatio < 1.7) {
            bestScale = dm.heightPixels / (float) DESIGN_SCREEN_HEIGHT;
        } else {
            bestScale = dm.widthPixels / (float) DESIGN_SCREEN_WIDTH;
        }

        int h = 0;
        // Past 1.976:1 both top offsets move down by 126 design units, e.g. 1080×2340 at scale
        // 1.6875 puts the logo top at (241 + 126) × 1.6875 ≈ 619 px instead of 406.
        if (aspectRatio > 1.976) h = 126;//全面屏

        ImageView backgroundView = new ImageView(context);
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_tile);
        BitmapDrawable mTileDrawable = new BitmapDrawable(getResources(), mBitmap);
        mTileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundView.setBackground(mTileDrawable);
        // Index 0 places the repeating tile behind every inflated child.
        this.addView(backgroundView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        mLogoView = new ImageView(context);
        mLogoView.setImageResource(R.drawable.ic_logo);
        LayoutParams lp = new LayoutParams((int) (DESIGN_LOGO_WIDTH * bestScale), (int) (DESIGN_LOGO_HEIGHT * bestScale));
        // At 1080 px width and scale 1.6875 the logo is 725 px wide, giving a left margin of (1080
        // - 725) / 2 = 177 with integer division.
        lp.leftMargin = (int) ((DESIGN_LOGO_CENTER * bestScale) + ((dm.widthPixels - lp.width) / 2));
        lp.topMargin = (int) ((DESIGN_LOGO_TOP + h) * bestScale);
        this.addView(mLogoView, lp);
        tipImg = new ImageView(context);
        tipImg.setImageResource(R.drawable.word);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (DESIGN_TIP_WIDTH * bestScale), (int) (DESIGN_TIP_HEIGHT * bestScale));
        lp2.leftMargin = (dm.widthPixels - lp2.width) / 2;
        lp2.topMargin = (int) ((DESIGN_TIP_TOP + h) * bestScale);
        this.addView(tipImg, lp2);
    }
}
