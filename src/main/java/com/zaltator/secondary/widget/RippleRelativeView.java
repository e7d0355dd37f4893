/*
 * Draws stroked concentric rings that grow outward from the view's centre and fade as they grow.
 * addCircle queues a ring at the minimum radius and starts a redraw loop. Each onDraw draws every
 * ring, advances its radius, lowers its alpha, drops rings past the maximum radius and asks a
 * Handler to invalidate again 50 ms later. onSizeChanged derives the maximum radius and the fade
 * per step from the view size, and stopRipple ends the loop by making onDraw return early.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.ArrayList;

/**
 * 同心圆波纹扩散动画视图
 */
public class RippleRelativeView extends View {

    /**
     * One ring, holding its current radius in pixels and its paint alpha; both are changed in
     * place on every frame.
     */
    private class CircleInfo {
        public int radius;
        public int alpha;

        public CircleInfo(int alpha, int radius) {
            this.alpha = alpha;
            this.radius = radius;
        }

        @Override
        public String toString() {
            return "CircleInfo{" +
                    "radius=" + radius +
                    ", alphat=" + alpha +
                    '}';
        }
    }

    private Paint paint;
    private float centerX, centerY;
    private boolean running = false;
    /**
     * Shared by addCircle and drawCircles, which lock on the list itself when adding and removing
     * rings.
     */
    private ArrayList<CircleInfo> circles = new ArrayList<>();
    private Handler handler = null;

    //paint color
    private int color;
    //each step radius
    private int stepSpacing;
    //initialize min radius
    private int minRadius;
    //max radius
    private int maxRadius;
    //each step alpha
    private int alphaStep;
    //time space
    private long timeSpacing;
    //stroke width
    private int strokeWidth;
    //max alpha
    private int maxAlpha;
    //min alpha
    private int minAlpha;


    public RippleRelativeView(Context context) {
        this(context, null);
    }

    public RippleRelativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Paint paintNoAlpha = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNoAlpha.setColor(Color.GREEN);
        paintNoAlpha.setStyle(Paint.Style.STROKE);
        paintNoAlpha.setStrokeWidth(ToastUtils2.dpToPx(1f));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleRelativeView);
        //paint color
        color = typedArray.getColor(R.styleable.RippleRelativeView_rrv_color, 0xFFFF3943);
        //each step radius
        stepSpacing = typedArray.getDimensionPixelSize(R.styleable.RippleRelativeView_rrv_step_spac, ToastUtils2.dpToPx(1f));
        //initialize min radius
        minRadius = typedArray.getDimensionPixelSize(R.styleable.RippleRelativeView_rrv_min_radius, ToastUtils2.dpToPx(35f));
        //time space
        timeSpacing = typedArray.getInt(R.styleable.RippleRelativeView_rrv_time_space, 150);
        //stroke width
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RippleRelativeView_rrv_stroke_width, ToastUtils2.dpToPx(1f));
        //max alpha
        maxAlpha = typedArray.getInt(R.styleable.RippleRelativeView_rrv_max_alpha, 255);
        //min alpha
        minAlpha = typedArray.getInt(R.styleable.RippleRelativeView_rrv_min_alpha, 10);

        typedArray.recycle();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        drawCircles(canvas);

        // Created on the first running frame, and its callback only invalidates, so frames keep
        // coming while running is true. Removing message 0 first leaves at most one redraw pending
        // even if onDraw runs again before the delay.
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    invalidate();
                    return true;
                }
            });
        }

        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is the largest radius whose stroke still fits the shorter side; 200 by 160 with a 2
        // px stroke gives 80 - 1 = 79.
        maxRadius = Math.min(w, h) / 2 - strokeWidth / 2;
        //init alphaStep
        int intervalTimePoint = (maxRadius - minRadius) / stepSpacing;
        // A view too small for minRadius still gets one step, which keeps the divisions below from
        // dividing by zero.
        if (intervalTimePoint <= 0) {
            intervalTimePoint = 1;
        }
        alphaStep = (maxAlpha - minAlpha) / intervalTimePoint;
        //init timeSpacing
        timeSpacing = 1000 / (intervalTimePoint);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    /**
     * Only clears the flag, so the next onDraw returns before drawing or rescheduling; rings left
     * in the list are kept for a later start.
     */
    public void stopRipple() {
        if (running) {
            running = false;
        }
    }

    private void drawCircles(Canvas canvas) {
        int length = circles.size();
        if (length <= 0) {
            return;
        }
        // Each ring is drawn in its current state and then moved one step outward and faded by
        // alphaStep for the next frame.
        for (int i = 0; i < length; i++) {
            CircleInfo circleInfo = circles.get(i);
            drawRing(canvas, circleInfo.alpha, circleInfo.radius);
            circleInfo.alpha -= alphaStep;
            circleInfo.radius += stepSpacing;
        }

        synchronized (circles) {
            // Walks backwards so that removing a ring does not shift the indexes still to be
            // checked.
            for (int i = length - 1; i >= 0; i--) {
                if (circles.get(i).radius > maxRadius) {
                    circles.remove(i);
                }
            }
        }

    }

    private void drawRing(Canvas canvas, int alpha, int radius) {
        paint.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void addCircle() {
        synchronized (circles) {
            int length = circles.size();
            // A ring is added only when the list is empty or the newest ring has grown more than
            // three steps past minRadius, for example beyond 38 with minRadius 35 and a step of 1,
            // so rapid calls do not stack rings on top of each other.
            if (length <= 0 || (length >= 1 && circles.get(length - 1)
                    .radius > minRadius + (stepSpacing * 3))) {
                circles.add(new CircleInfo(maxAlpha, minRadius));
            }
        }

        // Starts the loop only when it is stopped; if it is already running, the next frame draws
        // the new ring.
        if (!running) {
            running = true;
            invalidate();
        }
    }

}
