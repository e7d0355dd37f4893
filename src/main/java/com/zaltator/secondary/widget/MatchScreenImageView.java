/*
 * Shows an image through its own Matrix and lets the user drag it with one finger and pinch-zoom
 * it with two, always keeping the scaled image covering a fixed rectangle centred in the view.
 * onSizeChanged derives the base scale and centring offsets from the drawable's intrinsic size,
 * and centerImage applies them. Touch events then drive dragImage or pinchZoom, which clamp the
 * movement or scale before calling setImageMatrix. onDraw paints the bitmap with that same matrix
 * and can outline the centre rectangle. A short tap is reported to an OnViewClickListener.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ScreenUtils2;

/**
 * 图片裁剪，缩放，拖动，匹配屏幕的low版。
 */
public class MatchScreenImageView extends AppCompatImageView {
    /**
     * When true, init creates centerPaint and onDraw outlines the centre rectangle; when false
     * centerPaint stays null and is never touched.
     */
    private boolean drawCenterRectangle;
    private int centerRectangleColor; // 中心矩形边框颜色
    private float centerStrokeWidth;

    /**
     * Size of the centre rectangle; the drag and zoom clamps keep the scaled image's edges outside
     * it.
     */
    private float minWidth, minHeight; //中心矩形的width,height
    private float minScale, baseScale, maxScale; //最小缩放，图片填充的基础缩放，最大缩放比
    private float scaleFactor; //最大缩放相对最小缩放的倍数
    /**
     * Intrinsic drawable size set in onSizeChanged, multiplied by the matrix scale to get the
     * on-screen image size.
     */
    private float drawWidth, drawHeight;
    private float offsetX, offsetY;//初始状态（铺满）时，图片和view的偏移。

    private float dragSlop; //判定为拖动的滑动距离
    private float lastTouchX, lastTouchY;//上次的motion事件 x,y坐标
    private float downX, downY;
    private float lastSpan; //上次两指距离
    /**
     * 0 for a one-finger drag, 1 once a second pointer goes down, reset to 0 on each ACTION_DOWN;
     * lifting the second finger does not reset it, so the rest of that gesture only runs
     * pinchZoom, which returns early with one pointer.
     */
    private int touchMode;

    /**
     * onDraw draws the bitmap with this matrix, so it, not only the ImageView's image matrix,
     * decides what is shown.
     */
    private Matrix matrix;
    private Paint centerPaint;
    private Bitmap bitmap;
    private float doubleClickScaleStep;

    private OnViewClickListener viewClickListener;

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public MatchScreenImageView(Context context) {
        this(context, null);
    }

    public MatchScreenImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchScreenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }

    /**
     * 读取xml自定义属性
     *
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Each getter falls back to its default when the attribute is absent, e.g. an 80dp square
        // rectangle, scale factor 4 and a 10px drag slop.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        scaleFactor = typedArray.getFloat(R.styleable.CropImageView_miv_scale_factor, 4f);
        dragSlop = typedArray.getFloat(R.styleable.CropImageView_miv_drag_slop, 10f);
        doubleClickScaleStep = typedArray.getFloat(R.styleable.CropImageView_miv_double_click_scale_step, 1);
        minWidth = typedArray.getDimension(R.styleable.CropImageView_miv_min_width, ScreenUtils2.dpToPx(80));
        minHeight = typedArray.getDimension(R.styleable.CropImageView_miv_min_height, ScreenUtils2.dpToPx(80));
        drawCenterRectangle = typedArray.getBoolean(R.styleable.CropImageView_miv_draw_center_rectangle, true);
        centerRectangleColor = typedArray.getColor(R.styleable.CropImageView_miv_center_rectangle_color, 0xff00ff00);
        centerStrokeWidth = typedArray.getDimension(R.styleable.CropImageView_miv_center_rectangle_stroke_width, ScreenUtils2.dpToPx(1));
        typedArray.recycle();
    }

    private void init() {
        matrix = new Matrix();
        // The drawable may still be null here; onDraw retries the conversion when it first draws.
        bitmap = drawableToBitmap(getDrawable());
        if (drawCenterRectangle) {
            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(centerRectangleColor);
            centerPaint.setStyle(Paint.Style.STROKE);
            centerPaint.setStrokeWidth(centerStrokeWidth);
        }
    }

    /**
     * Drawable转Bitmap
     *
     * @param drawable
     * @return
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned, so it is shared with the drawable rather than
        // copied.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Other drawables are rendered at their intrinsic size, which must be positive or
        // createBitmap throws; opaque ones use RGB_565 and the rest keep alpha with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masking strips the pointer index so a second finger's ACTION_POINTER_DOWN matches its
        // case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as a drag and records the down point for both movement
                // deltas and the tap test.
                touchMode = 0;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                downX = lastTouchX;
                downY = lastTouchY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 1;
                // Baseline that pinchZoom compares later spans against.
                lastSpan = getPointerSpan(event);
                break;
            case MotionEvent.ACTION_UP:
                if (viewClickListener != null) {
                    // Straight-line distance from down to up; e.g. a release 3px right and 4px
                    // down is exactly 5px, which is not below 5 and so is not a tap.
                    float upDistance = (float) Math.sqrt((event.getX() - downX) * (event.getX() - downX) + (event.getY() - downY) * (event.getY() - downY));
                    if (upDistance < 5.0f) { // 对比按下和抬起的移动距离，判断单击事件
                        viewClickListener.onViewClick(this);
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 0) { //1指 拖动
                    dragImage(event);
                } else if (touchMode == 1) { //2指 缩放
                    pinchZoom(event);
                }
                return true;

        }

        // Returning true for ACTION_DOWN keeps the following MOVE and UP events coming to this
        // view.
        return true;
    }

    /**
     * 1指拖动
     *
     * @param event
     */
    private void dragImage(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        float dx = x - lastTouchX;
        float dy = y - lastTouchY;
        float ds = (float) Math.sqrt(dx * dx + dy * dy);
        // Moves within dragSlop are ignored without updating lastTouchX/Y, so small moves add up;
        // with slop 10, two 6px moves apply 12px at once.
        if (ds <= dragSlop) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        dx = clampHorizontal(values, dx);
        dy = clampVertical(values, dy);

        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        lastTouchX = event.getX();
        lastTouchY = event.getY();
    }

    /**
     * 手指滑动后的水平边界检查.
     * <p>
     * 图片左右超出中心矩形时 |dx + left| > w，
     * 只移动到图片边缘刚好与中心矩形边缘对齐。
     *
     * @param values 图片 matrix 值
     * @param dx     水平手指滑动距离
     * @return 限制后的水平滑动距离
     */
    private float clampHorizontal(float[] values, float dx) {
        float scale = values[Matrix.MSCALE_X];
        float curWidth = drawWidth * scale;
        // L is how far the image is shifted from horizontal centre: its translation minus the
        // translation that would centre it.
        float L = values[Matrix.MTRANS_X] - (getWidth() - curWidth) / 2;//left
        float w = (curWidth - minWidth) / 2;//图片离中心矩形左右边界距离
        if (Math.abs(dx + L) > w) {
            // Example: curWidth 400 and minWidth 200 give w = 100; with L = 80 and dx = 50, |130|
            // > 100 so dx becomes 20, leaving L at exactly 100.
            dx = dx > 0 ? (-L + w) : (-L - w);
        }

        return dx;
    }


    /**
     * 手指滑动后的垂直边界检查.
     * <p>
     * 图片高度不大于中心矩形时不移动，
     * 图片上下超出中心矩形时 |dy + top| > h，
     * 只移动到图片边缘刚好与中心矩形边缘对齐。
     *
     * @param values 图片矩阵值
     * @param dy     垂直手指滑动距离
     * @return 限制后的垂直滑动距离
     */
    private float clampVertical(float[] values, float dy) {
        float scale = values[Matrix.MSCALE_Y];
        float curHeight = drawHeight * scale;
        // When the image is under 1px taller than the rectangle there is no room to move, so dy is
        // 0.
        if (curHeight - minHeight < 1)
            return 0; //图片高度不大于中心矩形
        float T = values[Matrix.MTRANS_Y] - (getHeight() - curHeight) / 2;//top
        float h = (curHeight - minHeight) / 2;//图片离中心矩形上下边界距离
        if (Math.abs(dy + T) > h) {
            // Example: h = 50, T = -30, dy = -40 gives |-70| > 50, so dy becomes -20 and T ends at
            // -50.
            dy = dy > 0 ? (-T + h) : (-T - h);
        }

        return dy;
    }

    /**
     * 2指，获得每个手指间的距离。
     *
     * @param event
     * @return 两指距离
     */
    private float getPointerSpan(MotionEvent event) {
        // Uses pointers 0 and 1 only, so a third finger is ignored and at least two pointers must
        // be down.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 2指，获取中心点
     *
     * @param event
     * @return 双指中心点 x 坐标
     */
    private float getCenterX(MotionEvent event) {
        // Averages every pointer, unlike getPointerSpan which uses only the first two.
        int numberOfPts = event.getPointerCount();
        float centerX = 0;
        for (int i = 0; i < numberOfPts; i++) {
            centerX += event.getX(i);
        }
        return centerX / numberOfPts;
    }

    /**
     * 2指，获取中心点
     *
     * @param event
     * @return 双指中心点 y 坐标
     */
    private float getCenterY(MotionEvent event) {
        int numberOfPts = event.getPointerCount();
        float centerY = 0;
        for (int i = 0; i < numberOfPts; i++) {
            centerY += event.getY(i);
        }
        return centerY / numberOfPts;
    }


    /**
     * 2指，缩放
     *
     * @param event
     */
    private void pinchZoom(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float span = getPointerSpan(event);
        float ds = span - lastSpan;

        // 使用双指距离变化，追踪两指缩放。
        if (Math.abs(ds) > dragSlop) {
            float scale = span / lastSpan;
            lastSpan = span;
            scaleAround(scale, getCenterX(event), getCenterY(event));

        }
    }

    /**
     * 将图片描绘到画布上
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // setImageDrawable clears the bitmap, and it is rebuilt here on the next draw.
        if (bitmap == null) {
            bitmap = drawableToBitmap(getDrawable());
            if (bitmap == null)
                return;
        }
        // Drawing with this class's matrix without calling super.onDraw bypasses the ImageView's
        // own scaleType drawing.
        canvas.drawBitmap(bitmap, matrix, null);
        if (drawCenterRectangle) {
            // Centred with the same view-centre reference the clamps use, so the outline matches
            // the drag limits.
            float l = (getWidth() - minWidth) / 2;
            float t = (getHeight() - minHeight) / 2;
            float r = l + minWidth;
            float b = t + minHeight;
            canvas.drawRect(l, t, r, b, centerPaint);
        }
    }


    /**
     * 布局大小更改回调
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        drawWidth = drawable.getIntrinsicWidth();
        drawHeight = drawable.getIntrinsicHeight();

        // Geometry is rebuilt only on a real size change; setImageDrawable passes 0 as the old
        // size to force it.
        if (w != oldw || h != oldh) {
            // If the rectangle is wider than the image at scale 1, the image is scaled to exactly
            // its width, otherwise to the view width; e.g. a 100px image with minWidth 240 gets
            // 2.4, a 1000px image in a 720px view gets 0.72.
            float wScale = minWidth / drawWidth;
            if (wScale > 1) {
                baseScale = wScale;
            }
            else
                baseScale = w / drawWidth;

            offsetX = (w - drawWidth * baseScale) / 2;
            offsetY = (h - drawHeight * baseScale) / 2;
            if (scaleFactor < 1) //保证 最大缩放 比最小缩放大。
                scaleFactor = 1;
            // Zoom can never go below the initial fit; e.g. factor 4 over base 0.72 allows up to
            // 2.88.
            minScale = baseScale;
            maxScale = scaleFactor * minScale;
            // Resets the matrix without calling setImageMatrix; onDraw reads it directly.
            centerImage();
        }
    }

    /**
     * 保存当前状态
     *
     * @return
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // The matrix goes in as its nine values and the superclass state is nested under its own
        // key for onRestoreInstanceState to unwrap.
        Bundle bundle = new Bundle();
        float[] values = new float[9];
        matrix.getValues(values);
        bundle.putSerializable("mMatrix", values);
        bundle.putFloat("mMinWidth", minWidth);
        bundle.putFloat("mMinHeight", minHeight);
        bundle.putFloat("mMaxScale", maxScale);
        bundle.putFloat("mMinScale", minScale);
        bundle.putFloat("mScaleFactor", scaleFactor);
        bundle.putFloat("mDragSlop", dragSlop);
        bundle.putFloat("mDrawWidth", drawWidth);
        bundle.putFloat("mDrawHeight", drawHeight);
        bundle.putFloat("mDoubleClickScaleStep", doubleClickScaleStep);
        bundle.putParcelable("instance_state", super.onSaveInstanceState());
        return bundle;
    }

    /**
     * 恢复当前状态
     *
     * @param state
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // baseScale and the offsets are not in the bundle; they are rebuilt only when
            // onSizeChanged next sees a size change.
            float[] values = (float[]) bundle.getSerializable("mMatrix");
            matrix = new Matrix();
            matrix.setValues(values);
            minWidth = bundle.getFloat("mMinWidth");
            minHeight = bundle.getFloat("mMinHeight");
            maxScale = bundle.getFloat("mMaxScale");
            minScale = bundle.getFloat("mMinScale");
            scaleFactor = bundle.getFloat("mScaleFactor");
            dragSlop = bundle.getFloat("mDragSlop");
            drawWidth = bundle.getFloat("mDrawWidth");
            drawHeight = bundle.getFloat("mDrawHeight");
            doubleClickScaleStep = bundle.getFloat("mDoubleClickScaleStep");
            Parcelable p = bundle.getParcelable("instance_state");
            super.onRestoreInstanceState(p);
            return;
        }
        // A state that is not a Bundle was not written by this class and goes straight to the
        // superclass.
        super.onRestoreInstanceState(state);
    }

    public void setmMinWidth(float minWidth) {
        // Nothing is recomputed or redrawn here; the new width applies at the next clamp, draw or
        // size change.
        this.minWidth = minWidth;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Copies values into the existing field, so passing this view's own matrix, as scaleAround
        // does, is harmless.
        this.matrix.set(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = null;
        // Before layout the size is 0, and the later real size change rebuilds the scales instead.
        if (drawable != null && getWidth() > 0 && getHeight() > 0)
            onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * 把图片缩放到中心 到baseScale，并横竖居中。
     */
    public void centerImage() {
        // Scale comes before translation, so the offsets are in view pixels, not image pixels.
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate(offsetX, offsetY);
    }

    /**
     * 缩放图片
     *
     * @param scale 缩放比例
     * @param x     缩放中心 x 坐标
     * @param y     缩放中心 y 坐标
     */
    public void scaleAround(float scale, float x, float y) {
        float values[] = new float[9];
        matrix.getValues(values);
        scale = clampScale(scale, values);
        float prevX = values[Matrix.MTRANS_X];
        float prevY = values[Matrix.MTRANS_Y];
        matrix.postScale(scale, scale, x, y);
        matrix.getValues(values);

        // These record how far scaling about the pivot moved the image; overscrollX/Y replace them
        // with any correction needed.
        float dx = values[Matrix.MTRANS_X] - prevX;
        float dy = values[Matrix.MTRANS_Y] - prevY;

        dx = overscrollX(values, dx);
        dy = overscrollY(values, dy);

        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * 缩放时，防止越界，返回正常范围内的scale
     *
     * @param scale
     * @param values
     * @return
     */
    private float clampScale(float scale, float values[]) {
        float scaleX = values[Matrix.MSCALE_X];

        float s = scaleX * scale;
        if (minScale > s || s > maxScale) {
            // Example: at scale 2 with max 2.88, a 1.5 request would reach 3, so the factor
            // becomes 1.44 and lands exactly on 2.88.
            scale = ((s < minScale) ? minScale : maxScale) / scaleX;
        }
        return scale;
    }



    /**
     * 缩放检查水平边界
     *
     * @param values
     * @param dx
     * @return 放回正常范围内 dx
     */
    private float overscrollX(float values[], float dx) {
        float scale = values[Matrix.MSCALE_X];
        float curWidth = drawWidth * scale;
        float L = values[Matrix.MTRANS_X] - (getWidth() - curWidth) / 2;//left
        float w = (curWidth - minWidth) / 2;//图片离中心矩形左右边界距离
        float L_abs = Math.abs(L);
        // The incoming dx is discarded: inside the limit no correction is made, outside it the
        // offset is pulled back to exactly ±w, e.g. L = 130 and w = 100 give -30.
        if (L_abs <= w) { // 图片离中心矩形左右边界距离。在内部时，没有拖动空间。
            dx = 0;
        }
        if (L_abs > w) { //图片左右超过 中心矩形边界，只能拖动到刚好，也就是left=w
            dx = (L > 0) ? w - L_abs : L_abs - w;
        }
        return dx;
    }



    /**
     * 缩放检查垂直边界
     *
     * @param values
     * @param dy
     * @return 放回正常范围内 dy
     */
    private float overscrollY(float values[], float dy) {

        float scale = values[Matrix.MSCALE_Y];
        float curHeight = drawHeight * scale;
        float T = values[Matrix.MTRANS_Y] - (getHeight() - curHeight) / 2;//top
        // Floored at 0, unlike overscrollX, so an image shorter than the rectangle is pulled back
        // to vertical centre.
        float h = Math.max((curHeight - minHeight) / 2, 0);//图片离中心矩形上下边界距离
        float T_abs = Math.abs(T);
        if (T_abs <= h) { // 图片离中心矩形上下边界距离。在内部时，没有拖动空间。
            dy = 0;
        }
        if (T_abs > h) { //图片上下超过 中心矩形边界，只能拖动到刚好，也就是top=h
            dy = (T > 0) ? h - T_abs : T_abs - h;
        }

        return dy;
    }


    /**
     * 图片view被点击回调接口
     */
    public interface OnViewClickListener {
        /**
         * Called from onTouchEvent, with this view, when a finger lifts less than 5px from its
         * down point.
         */
        void onViewClick(View view);
    }
}
