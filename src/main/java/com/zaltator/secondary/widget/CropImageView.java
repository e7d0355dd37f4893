/*
 * Shows a drawable through one matrix that the user can drag, pinch-zoom and double-tap-zoom
 * around a fixed rectangle centered in the view, and can draw that rectangle's outline over the
 * image. onSizeChanged derives a starting scale and centering offsets from the drawable's
 * intrinsic size, the rectangle and the view, sets the allowed scale range from them and resets
 * the matrix. onTouchEvent sends moves to the drag or pinch handler, chosen by the last
 * pointer-down, and passes near-stationary events to a GestureDetector for double taps. Each
 * gesture edits imageMatrix in place, clamps it with the constrain and correction helpers, and
 * applies it through setImageMatrix, and onDraw paints the cached bitmap with it. The matrix and
 * sizes are saved to and restored from a Bundle.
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
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ScreenUtils2;

public class CropImageView extends AppCompatImageView {
    /**
     * Rendered form of the current drawable, or null until it can be made; setImageDrawable clears
     * it and onDraw rebuilds it lazily.
     */
    private Bitmap bitmap;
    /**
     * Every gesture post-concatenates onto this matrix, and scaling is always uniform, so MSCALE_X
     * alone gives the current zoom.
     */
    private Matrix imageMatrix;

    /**
     * 悬浮框的大小
     */
    private float minWidth;
    /**
     * These sizes are used both for the drawn outline and as the area the helpers keep the image
     * over, always centered in the view.
     */
    private float minHeight;
    /**
     * 最大和最小缩放大小
     */
    private float maxScale;
    /**
     * Absolute matrix scales: minScale equals baseScale and maxScale is minScale times
     * scaleFactor, both set in onSizeChanged.
     */
    private float minScale;
    /**
     * 最大缩放比例
     * 1=原图大小，2=原图大小两倍
     */
    private float scaleFactor;

    /**
     * Chosen on ACTION_DOWN / ACTION_POINTER_DOWN and read on ACTION_MOVE.
     */
    private static final int MODE_DRAG = 0;
    private static final int MODE_ZOOM = 1;
    /**
     * 双击缩放步长
     */
    private float doubleClickScaleStep;
    /**
     * 默认居中后的缩放比例
     */
    private float baseScale;
    /**
     * 居中后偏移量
     */
    private float offsetX;
    /**
     * Translation that centers the image at baseScale; resetMatrix applies it after scaling.
     */
    private float offsetY;
    /**
     * 图片真实大小
     */
    private float drawWidth;
    /**
     * Intrinsic drawable size in pixels at scale 1; on-screen sizes are this times the matrix
     * scale.
     */
    private float drawHeight;
    /**
     * 触摸状态
     */
    private int touchMode;
    /**
     * Anchor for drag deltas and the tap test; handleDrag moves it after each applied drag, so
     * deltas are incremental.
     */
    private float downX;
    private float downY;
    /**
     * 上次触摸缩放，两点的距离
     */
    private float lastPinchDistance;
    /**
     * 触发滑动需要的距离
     */
    private float dragSlop;
    /**
     * Only receives events that pass the small-movement test at the end of onTouchEvent.
     */
    private GestureDetector gestureDetector;
    /**
     * 是否开启中心矩形方框
     * 默认显示
     */
    private boolean drawCenterRectangle;
    /**
     * 中心矩形方框 颜色
     * 默认绿色
     */
    private int centerRectangleColor;


    /**
     * Created only when drawCenterRectangle is true, and onDraw only uses it then.
     */
    private Paint centerRectanglePaint;
    /**
     * 中心矩形 外框的宽度
     */
    private float centerRectangleStrokeWidth;


    public CropImageView(Context context) {
        this(context,null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * readAttributes must run before init, because init reads drawCenterRectangle and the
     * rectangle color and stroke width.
     */
    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);

        // Defaults: zoom up to 4x the base scale, a drag threshold of 10 pixels and a double-tap
        // step of 1.0 in absolute scale.
        scaleFactor = a.getFloat(R.styleable.CropImageView_miv_scale_factor,4.0f);
        dragSlop = a.getFloat(R.styleable.CropImageView_miv_drag_slop,10);

        doubleClickScaleStep = a.getFloat(R.styleable.CropImageView_miv_double_click_scale_step,1.0f);

        // Rectangle defaults to 80dp square, converted to pixels; XML dimensions are already in
        // pixels via getDimension.
        minWidth = a.getDimension(R.styleable.CropImageView_miv_min_width,
                ScreenUtils2.dpToPx(80f));
        minHeight = a.getDimension(R.styleable.CropImageView_miv_min_height,
                ScreenUtils2.dpToPx(80f));

        drawCenterRectangle = a.getBoolean(R.styleable.CropImageView_miv_draw_center_rectangle,true);
        // Default color is opaque green in ARGB.
        centerRectangleColor = a.getColor(R.styleable.CropImageView_miv_center_rectangle_color,
                0xFF00FF00);
        centerRectangleStrokeWidth = a.getDimension(R.styleable.CropImageView_miv_center_rectangle_stroke_width,
                ScreenUtils2.dpToPx(1));


        a.recycle();
    }

    private void init(){
        imageMatrix = new Matrix();
        // The drawable may still be null here; onDraw tries again when it first draws.
        bitmap = toBitmap(getDrawable());
        gestureDetector = new GestureDetector(getContext(),new DoubleTapZoomListener());

        if(drawCenterRectangle){
            centerRectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerRectanglePaint.setColor(centerRectangleColor);
            centerRectanglePaint.setStyle(Paint.Style.STROKE);
            centerRectanglePaint.setStrokeWidth(centerRectangleStrokeWidth);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        // Without a drawable all earlier sizes and the matrix are left unchanged.
        if(drawable == null){
            return;
        }

        drawWidth = drawable.getIntrinsicWidth();
        drawHeight = drawable.getIntrinsicHeight();

        // Recomputes only on a real size change; setImageDrawable passes 0 as old sizes to force
        // this branch.
        if(w != oldw || h != oldh){
            // Example with a 240px rectangle: an image of 120x480 gives scaleX 2 and scaleY 0.5,
            // so baseScale 2 makes it 240x960 and covers the rectangle in both directions.
            float scaleX = minWidth / drawWidth;
            float scaleY = minHeight /drawHeight;
            baseScale = 1.0f;
            if(scaleX > 1 || scaleY > 1){
                // 当图片的高度小于可视框的高度时，需要放大图片让图片完成覆盖可视框
                baseScale = Math.max(scaleX,scaleY);
            }else{
                // Image at least as large as the rectangle: it shrinks only if larger than the
                // view in both directions, e.g. 2160x2400 in a 1080x1920 view gives 0.5 and 0.8,
                // so baseScale 0.5; otherwise it stays at 1.
                scaleX = w / drawWidth;
                scaleY = h / drawHeight;
                if(scaleX < 1 && scaleY < 1){
                    baseScale = Math.min(scaleX,scaleY);
                }
            }

            float scaledWidth = drawWidth * baseScale;
            float scaledHeight = drawHeight * baseScale;
            // 居中显示
            offsetX = (w - scaledWidth) / 2;
            offsetY = (h - scaledHeight) / 2;
            // A factor below 1 would make maxScale smaller than minScale, so it is raised to 1.
            if(scaleFactor < 1){
                scaleFactor = 1;
            }
            minScale = baseScale;
            maxScale = minScale * scaleFactor;
            // Any earlier drag or zoom is discarded whenever the size is recomputed.
            resetMatrix();
        }
    }

    /**
     * 重置到初始矩阵
     */
    public void resetMatrix(){
        // Scale first, then translate, so the offsets are in screen pixels and are not themselves
        // scaled.
        imageMatrix.reset();
        imageMatrix.postScale(baseScale,baseScale);
        imageMatrix.postTranslate(offsetX,offsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn here with imageMatrix, and super.onDraw is never called.
        if(bitmap == null){
            bitmap = toBitmap(getDrawable());
            if(bitmap == null){
                return;
            }
        }
        canvas.drawBitmap(bitmap,imageMatrix,null);

        if(drawCenterRectangle){
            // 获取可视框的起点坐标
            float left = (getWidth() - minWidth) / 2;
            float top = (getHeight() - minHeight) / 2;
            // 绘制框
            canvas.drawRect(left,top,left + minWidth,top + minHeight,centerRectanglePaint);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The nine matrix values go in as a float array; the parent view state is nested under its
        // own key and unwrapped on restore.
        Bundle bundle = new Bundle();
        float[] matValues = new float[9];
        imageMatrix.getValues(matValues);

        bundle.putSerializable("mMatrix", matValues);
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

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle){
            Bundle bundle = (Bundle) state;
            // Keys must match those written in onSaveInstanceState; a fresh Matrix is built from
            // the nine values.
            float[] values = (float[]) bundle.getSerializable("mMatrix");
            imageMatrix = new Matrix();
            imageMatrix.setValues(values);
            minWidth = bundle.getFloat("mMinWidth");
            minHeight = bundle.getFloat("mMinHeight");
            maxScale = bundle.getFloat("mMaxScale");
            minScale = bundle.getFloat("mMinScale");
            scaleFactor = bundle.getFloat("mScaleFactor");
            dragSlop = bundle.getFloat("mDragSlop");
            drawWidth = bundle.getFloat("mDrawWidth");
            drawHeight = bundle.getFloat("mDrawHeight");
            doubleClickScaleStep = bundle.getFloat("mDoubleClickScaleStep");

            // The nested parent state goes to super; a state that is not a Bundle goes to super
            // unchanged.
            super.onRestoreInstanceState(bundle.getParcelable("instance_state"));
            return;
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN matches for any second
        // or later finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN falls through to the tap test with zero distance, so the gesture
                // detector always sees the down.
                touchMode = MODE_DRAG;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom mode lasts until the next ACTION_DOWN, even after a finger lifts;
                // handlePinchZoom then ignores moves with fewer than two pointers.
                touchMode = MODE_ZOOM;
                lastPinchDistance = pointerSpacing(event);
                return true;
            // Moves are consumed here and never reach the gesture detector.
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    handleDrag(event);
                } else if (touchMode == MODE_ZOOM) {
                    handlePinchZoom(event);
                }
                return true;
        }
        /**
         * 判断是否触发了点击
         */
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if((float) Math.sqrt(dx*dx+dy*dy) < 5){
            return gestureDetector.onTouchEvent(event);
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 处理拖动逻辑
     * @param event
     */
    private void handleDrag(MotionEvent event) {
        // Below dragSlop the anchor is not moved, so small moves add up: with a slop of 10, moves
        // of 6px then 6px apply one 12px drag.
        float currentX = event.getX();
        float currentY = event.getY();

        float deltaX = currentX - downX;
        float deltaY = currentY - downY;
        //当拖动的距离不超过dragSlop时不触发拖动
        if ((float) Math.sqrt(deltaX*deltaX+deltaY*deltaY) <= dragSlop) {
            return;
        }
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);

        // Each axis is clamped on its own against the pre-move matrix values.
        deltaX = constrainDragX(matrixValues, deltaX);
        deltaY = constrainDragY(matrixValues, deltaY);
        // 执行移动操作
        imageMatrix.postTranslate(deltaX, deltaY);
        // Passing imageMatrix itself makes the copy in setImageMatrix a no-op; the super call is
        // what hands ImageView the changed matrix.
        setImageMatrix(imageMatrix);
        // 更新触摸起点坐标
        downX = event.getX();
        downY = event.getY();
    }

    /**
     * 处理缩放逻辑
     * @param event
     */
    private void handlePinchZoom(MotionEvent event) {
        // pointerSpacing reads pointer indexes 0 and 1, so both must exist.
        if(event.getPointerCount() < 2){
            return;
        }
        float newDistance = pointerSpacing(event);
        // Changes within dragSlop are skipped without updating lastPinchDistance, so they
        // accumulate across moves.
        if(Math.abs(newDistance - lastPinchDistance) <= dragSlop){
            return;
        }
        //获得缩放比例
        float scale = newDistance/lastPinchDistance;
        //设置最后一次的两点间距
        lastPinchDistance = newDistance;

        // The focal point is the average position of all current pointers.
        this.zoomAt(scale,this.centerX(event),this.centerY(event));
    }


    /**
     * 缩放并且保持中心位置
     * @param scale 缩放的值
     * @param centerX 缩放的x中心坐标
     * @param centerY 缩放的y中心坐标
     */
    public void zoomAt(float scale,float centerX,float centerY){
        // scale is relative to the current zoom; limitScale turns it into a factor that keeps the
        // absolute scale within minScale to maxScale.
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);
        //检查缩放的范围是否满足要求
        float limitScale = this.limitScale(scale,matrixValues);
        float preTranslateX = matrixValues[Matrix.MTRANS_X];
        float preTranslateY = matrixValues[Matrix.MTRANS_Y];
        // Scaling about the focal point also moves the translation; the corrections below then
        // pull the image back within the rectangle limits.
        imageMatrix.postScale(limitScale,limitScale,centerX,centerY);
        imageMatrix.getValues(matrixValues);
        // 检查缩放后是否溢出
        float dx = matrixValues[Matrix.MTRANS_X] - preTranslateX;
        float dy = matrixValues[Matrix.MTRANS_Y] - preTranslateY;
        // The correction helpers compute from the new matrix values alone.
        dx = horizontalCorrection(matrixValues, dx);
        dy = verticalCorrection(matrixValues, dy);
        imageMatrix.postTranslate(dx,dy);
        setImageMatrix(imageMatrix);
    }

    /**
     * onDown returns true so the detector reports ACTION_DOWN as handled, which onTouchEvent
     * passes back.
     */
    class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            zoomOnDoubleTap(e);
            return true;
        }
    }
    /**
     * 双击缩放
     * @param e
     */
    private void zoomOnDoubleTap(MotionEvent e) {
        // Adds the step to the absolute scale, caps it at maxScale and converts it to a relative
        // factor about the view center, not the tap point; e.g. scale 1, step 1 gives factor 2,
        // while at 4 with max 4 the factor is 1. It never zooms out.
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);
        float currentScale = matrixValues[Matrix.MSCALE_X];
        float scale = currentScale + doubleClickScaleStep;
        if(scale > maxScale){
            scale = maxScale;
        }
        zoomAt(scale / currentScale,getWidth()/2,getHeight()/2);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Keeps imageMatrix equal to whatever matrix is given, so callers outside the class also
        // drive onDraw.
        super.setImageMatrix(matrix);
        imageMatrix.set(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The cached bitmap and the computed sizes belong to the previous image.
        bitmap = null;
        // Only once laid out; before that, the first onSizeChanged computes the sizes.
        if(getWidth() > 0 && getHeight() > 0){
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    /**
     * 检查缩放后的值，是否满足最大最小值范围
     *
     * @param mScale 缩放的值
     * @return 返回最终要缩放的倍数
     */
    private float limitScale(float mScale, float[] values) {
        // Example: at scale 3 with maxScale 4, a request of 1.5 targets 4.5, so 4/3 is returned
        // and the scale lands exactly on 4; at 1.2 with minScale 1, a request of 0.5 returns
        // 1/1.2.
        float limitedScale = mScale;
        float currentScale = values[Matrix.MSCALE_X];
        float targetScale = currentScale * mScale;
        if (targetScale < minScale) {
            limitedScale = minScale / currentScale;
        } else if (targetScale > maxScale) {
            // 如果超过最大缩放比例，限制缩放比例为最大比例
            limitedScale = maxScale / currentScale;
        }
        return limitedScale;
    }

    /**
     * 检查Matrix的x轴 平移或缩放后，是否满足条件
     * @param mValues
     * @param mTranslateX
     * @return 返回最终平移的x轴像素
     */
    private float constrainDragX(float[] mValues, float mTranslateX){
        // 计算缩放后的图片宽度
        float scaledWidth = drawWidth * mValues[Matrix.MSCALE_X];
        // currentLeft is how far the image is shifted from the centered position; maxDeltaX is how
        // far it may shift while still spanning the rectangle. Example: image 1000px wide,
        // rectangle 240px: maxDeltaX is 380, so at currentLeft 360 a drag of +50 is cut to 20.
        float currentTransX = mValues[Matrix.MTRANS_X];
        float currentLeft = currentTransX - (getWidth() - scaledWidth) / 2;
        float maxDeltaX = (scaledWidth - minWidth) / 2;
        if(Math.abs(mTranslateX + currentLeft) > maxDeltaX){
            if(mTranslateX > 0){
                mTranslateX = maxDeltaX - currentLeft;
            }else{
                mTranslateX = -maxDeltaX - currentLeft;
            }
        }
        return mTranslateX;
    }

    /**
     * 检查Matrix的y轴 平移或缩放后，是否满足条件
     * @param mValues
     * @param mTranslateY
     * @return 返回最终平移的y轴像素
     */
    private float constrainDragY(float[] mValues, float mTranslateY){
        // 计算缩放后的图片高度
        float scaledHeight = drawHeight * mValues[Matrix.MSCALE_Y];
        // Same rule as constrainDragX, using heights and the Y translation.
        float currentTransY = mValues[Matrix.MTRANS_Y];
        float currentTop = currentTransY - (getHeight() - scaledHeight) / 2;
        float maxDeltaY = (scaledHeight - minHeight) / 2;
        if(Math.abs(mTranslateY + currentTop) > maxDeltaY){
            if(mTranslateY > 0){
                mTranslateY = maxDeltaY - currentTop;
            }else{
                mTranslateY = -maxDeltaY - currentTop;
            }
        }
        return mTranslateY;
    }

    /**
     * 返回第一第二手指的间距
     * @param event
     * @return
     */
    private float pointerSpacing(MotionEvent event){
        // Only pointers 0 and 1 are used, whatever the pointer count.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x*x + y*y);
    }

    /**
     * Average of all pointer X positions; called only from handlePinchZoom with at least two
     * pointers.
     */
    private float centerX(MotionEvent event){
        int pointerCount = event.getPointerCount();
        float sumX = 0;
        for (int i = 0; i < pointerCount; i++) {
            sumX += event.getX(i);
        }
        return sumX/pointerCount;
    }

    private float centerY(MotionEvent event){
        int pointerCount = event.getPointerCount();
        float sumY = 0;
        for (int i = 0; i < pointerCount; i++) {
            sumY += event.getY(i);
        }
        return sumY/pointerCount;
    }
    /**
     * 获取图片居中后剩余的距离
     * @param mValues
     * @param dx 缩放引起的x轴位移（未参与计算）
     * @return 返回缩放后x轴需要矫正的距离
     */
    private float horizontalCorrection(float[] mValues,float dx){
        // Returns the shift that moves currentLeft back to plus or minus maxDelta, or 0 if already
        // within it; e.g. currentLeft -500 with maxDelta 380 returns 120.
        float scaleWidth = drawWidth * mValues[Matrix.MSCALE_X];
        float currentTransX = mValues[Matrix.MTRANS_X];
        float currentLeft = currentTransX - (getWidth() - scaleWidth) / 2;
        float maxDelta = (scaleWidth - minWidth) / 2;

        float deltaX = Math.abs(currentLeft);
        if(deltaX > maxDelta){
            deltaX = currentLeft > 0 ? maxDelta - deltaX : deltaX - maxDelta;
        }else{
            deltaX = 0;
        }
        return deltaX;
    }

    /**
     * 图片在缩放后，可能y轴超出可视框，返回需要矫正的距离
     * @param mValues
     * @return
     */
    private float verticalCorrection(float[] mValues,float dy){
        // Same as horizontalCorrection for the Y axis; dy is likewise not used.
        float scaleHeight = drawHeight * mValues[Matrix.MSCALE_Y];
        float currentTransY = mValues[Matrix.MTRANS_Y];

        float currentTop = currentTransY - (getHeight() - scaleHeight) / 2;
        float maxDelta = (scaleHeight - minHeight) / 2;

        float deltaY = Math.abs(currentTop);
        if (deltaY > maxDelta) {
            deltaY = currentTop > 0 ? maxDelta - deltaY : deltaY - maxDelta;
        } else {
           deltaY = 0;
        }
        return deltaY;
    }


    /**
     * A BitmapDrawable gives its own bitmap directly; other drawables are drawn once into a new
     * bitmap at intrinsic size.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if(drawable == null){
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size yield null, and onDraw then draws nothing.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return null;
        }

        // RGB_565 has no alpha channel and uses 2 bytes per pixel, so it is only used for opaque
        // drawables; others get ARGB_8888.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the full intrinsic size so draw fills the whole bitmap.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }


}
