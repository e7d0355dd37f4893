/*
 * Draws a background ring and a progress arc on top of it, leaving a gap of angle degrees centered
 * at the bottom. onSizeChanged fits a square rect inside the view so the wider stroke stays within
 * bounds, and onDraw returns until that rect exists. Setters for widths, colors and maximum only
 * store values, while setmCurrProg clamps to the maximum and requests a redraw, so the maximum
 * must be set before the current progress. Both arcs share one paint, whose color, width and
 * shader are reset before each arc.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ScreenUtils2;

/**
 * @ClassName: CircleProgressView
 * @Description: 环形进度条
 * 
 */
public class CircleProgressView extends View {

    private float progWidth;    //进度条宽度
    private float unProgWidth;  //非进度条宽度
    private int progColor;
    private int unProgColor;

    private float maxProg;
    private float currProg;
    /**
     * Size in degrees of the gap left in the ring; 0 gives a full ring.
     */
    private int angle;
    private int startColor;
    private int endColor;
    /**
     * When true, the progress arc is painted with a sweep gradient of startColor and endColor
     * instead of progColor.
     */
    private boolean useGradient;

    private Paint paint;
    private RectF rect;
    private float centerX;
    private float centerY;
    private float radius;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        progWidth = typedArr.getDimension(R.styleable.CircleProgressView_cpv_prog_width, ScreenUtils2.dpToPx(5.0F));
        unProgWidth = typedArr.getDimension(R.styleable.CircleProgressView_cpv_unprog_width, ScreenUtils2.dpToPx(10.0F));
        progColor = typedArr.getColor(R.styleable.CircleProgressView_cpv_prog_color, -65536);
        unProgColor = typedArr.getColor(R.styleable.CircleProgressView_cpv_unprog_color, -16711936);
        maxProg = typedArr.getFloat(R.styleable.CircleProgressView_cpv_max_prog, 10.0F);
        currProg = typedArr.getFloat(R.styleable.CircleProgressView_cpv_curr_prog, 0.0F);
        angle = typedArr.getInt(R.styleable.CircleProgressView_cpv_angle, 0);
        startColor = typedArr.getColor(R.styleable.CircleProgressView_cpv_start_color, -16711936);
        endColor = typedArr.getColor(R.styleable.CircleProgressView_cpv_end_color, -16711936);
        useGradient = typedArr.getBoolean(R.styleable.CircleProgressView_cpv_use_gradient, false);
        typedArr.recycle();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(float maxProg, float currProg) {
        setmMaxProg(maxProg);
        setmCurrProg(currProg);
    }

    public boolean isCompleted() {
        // Compares against the maximum as currently stored, so a later setmMaxProg changes the
        // answer.
        return currProg >= maxProg;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rect == null) {
            return;
        }

        // Clears any gradient left from the previous frame so the background arc uses its plain
        // color.
        paint.setShader(null);
        paint.setColor(unProgColor);
        paint.setStrokeWidth(unProgWidth);
        // Android angles run clockwise from 3 o'clock, so 90 is the bottom; angle 60 starts at 120
        // and sweeps 300, leaving 60 to 120 open. Integer halving drops odd degrees, so angle 45
        // starts at 112.
        canvas.drawArc(rect, 90 + angle/2, 360 - angle, false, paint);

        paint.setColor(progColor);
        paint.setStrokeWidth(progWidth);
        if (useGradient) {
            int[] colors = new int[3];
            colors[0] = colors[2] = endColor;
            colors[1] = startColor;
            float[] positions = new float[3];
            positions[0] = 0;
            // SweepGradient positions are fractions of a turn from 3 o'clock, so startColor sits
            // at the arc's start (angle 60 gives 120 / 360 = 0.333) and endColor at 0 and 1.
            positions[1] = (angle > 0 ? 90 + angle / 2 : 270) * 1.0f / 360;
            positions[2] = 1;
            // rect.left + radius equals centerX, and likewise rect.top + radius equals centerY.
            SweepGradient shader = new SweepGradient(rect.left + radius, rect.top + radius, colors, positions);
            paint.setShader(shader);
        }
        // The sweep is the progress share of the open span: currProg 5 of 10 with angle 60 sweeps
        // 150 degrees.
        float sweepAngle = currProg * 1.0f / maxProg * (360 - angle);
        // With no gap the arc starts at 270, the top; otherwise it starts where the background arc
        // starts.
        float startAngle = angle > 0 ? 90 + angle / 2 : 270;
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progWidth = bundle.getFloat("mProgWidth");
            unProgWidth = bundle.getFloat("mUnProgWidth");
            maxProg = bundle.getFloat("mMaxProg");
            currProg = bundle.getFloat("mCurrProg");
            centerX = bundle.getFloat("mCenterX");
            centerY = bundle.getFloat("mCenterY");
            radius = bundle.getFloat("mRadius");
            progColor = bundle.getInt("mProgColor");
            unProgColor = bundle.getInt("mUnProgColor");
            super.onRestoreInstanceState(bundle.getParcelable("instance_state"));
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state under "instance_state" together with the progress fields in
        // one Bundle; onRestoreInstanceState reads entries back by the same keys.
        bundle.putParcelable("instance_state", super.onSaveInstanceState());
        bundle.putFloat("mProgWidth", progWidth);
        bundle.putFloat("mUnProgWidth", unProgWidth);
        bundle.putFloat("mMaxProg", maxProg);
        bundle.putFloat("mCurrProg", currProg);
        bundle.putFloat("mCenterX", centerX);
        bundle.putFloat("mCenterY", centerY);
        bundle.putFloat("mRadius", radius);
        bundle.putInt("mProgColor", progColor);
        bundle.putInt("mUnProgColor", unProgColor);
        bundle.putInt("mStartColor", startColor);
        bundle.putInt("mEndColor", endColor);
        bundle.putInt("mAngle", angle);
        bundle.putBoolean("mUseGradient", useGradient);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Integer halving of the smaller side, so a minimum of 201 gives 100.
        float maxR = Math.min(w, h) / 2;
        // The radius is pulled in by half the wider stroke so that stroke stays inside the view:
        // 200x200 with widths 5 and 10 gives radius 100 - 5 = 95 and rect 5..195.
        if (progWidth > unProgWidth) {
            radius = maxR - progWidth / 2;
        }
        else {
            radius = maxR - unProgWidth / 2;
        }
        float left = centerX - radius;
        float top = centerY - radius;
        rect = new RectF();
        rect.left = left;
        rect.top = top;
        rect.right = left + radius * 2;
        rect.bottom = top + radius * 2;
    }

    public void setStrokeCap(Paint.Cap cap) {
        // The paint is shared, so the cap applies to both arcs; initPaint sets ROUND.
        paint.setStrokeCap(cap);
    }

    public void setmMaxProg(float maxProg) {
        // Does not reclamp an already stored currProg or redraw; setProgress follows it with
        // setmCurrProg, which redraws.
        this.maxProg = maxProg;
    }

    public void setmCurrProg(float currProg) {
        // Values above maxProg are stored as maxProg.
        if (currProg > maxProg) {
            this.currProg = maxProg;
            postInvalidate();
        }
        else {
            this.currProg = currProg;
            postInvalidate();
        }
    }

    public float getmCurrProg() {
        return currProg;
    }

    public void setmProgColor(int color) {
        progColor = color;
    }

    public void setmUnProgColor(int color) {
        unProgColor = color;
    }

    public void setmProgWidth(float progWidth) {
        this.progWidth = progWidth;
    }

    public void setmUnProgWidth(float unProgWidth) {
        this.unProgWidth = unProgWidth;
    }
}
