/*
 * Shows its image as a circle (crop type 1) or a rounded rectangle (crop type 0) by filling that
 * shape with a paint whose BitmapShader holds the scaled image. onSizeChanged works out the padded
 * content size and the circle radius or the rectangle, then calls updateShader, which takes a
 * bitmap from drawableToBitmap and scales it to fit. The bitmap field caches that source: once
 * set, later shaders reuse it until setBitmap replaces it, and setBitmap reruns onSizeChanged at
 * the current size and requests a redraw.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ImageLoaderUtils;
import com.zaltator.secondary.utils.LogUtils;

/**
 * @ClassName: CircleImageView
 * @Description: 圆形/圆角图片（裁剪类型 1 为圆形，0 为圆角）
 *
 */
public class CircleImageView extends AppCompatImageView {
    private Paint paint;
    private Matrix matrix;
    private Path path;
    private Bitmap bitmap;
    private RectF rect;

    /**
     * Read from civ_crop_type in the constructor; 1 draws a circle, 0 a rounded rectangle, and any
     * other value draws nothing in onDraw.
     */
    private int cropType = 1;
    private float radius;
    private float borderRadius;
    /**
     * Eight values as x/y radius pairs for top-left, top-right, bottom-right and bottom-left, the
     * order Path.addRoundRect reads; used only when borderRadius is -1.
     */
    private float[] cornerRadii = new float[8];

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropType == 1) {
            // The center uses integer halves of the view size, so a 101-pixel width gives 50.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        } else if (cropType == 0) {
            // -1 表示各个角使用单独的半径
            if (borderRadius == -1) {
                path.reset();
                path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
                canvas.drawPath(path, paint);
            } else {
                canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (cropType == 1) {
            // Shrinks a circle view to a square of its smaller measured side, so 120x80 becomes
            // 80x80.
            int diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = diameter / 2f;
            setMeasuredDimension(diameter, diameter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int dwidth = w - getPaddingLeft() - getPaddingRight();
        int dheight = h - getPaddingTop() - getPaddingBottom();
        if (cropType == 1) {
            // The circle uses the smaller content side: 100x60 content gives d 60 and radius 30,
            // and the shader is scaled for 60 by 60.
            int d = Math.min(dwidth, dheight);
            radius = d / 2;
            dwidth = d;
            dheight = d;
        } else if (cropType == 0) {
            rect = new RectF(0, 0, dwidth, dheight);
        }
        updateShader(dwidth, dheight);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap, such as the loader's first reply while the download runs, keeps the
        // current drawable, so the shader still gets a bitmap.
        if (bm != null) {
            super.setImageBitmap(bm);
        }
        setBitmap(bm);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        cropType = typedArr.getInt(R.styleable.CircleImageView_civ_crop_type, 1);
        borderRadius = typedArr.getDimension(R.styleable.CircleImageView_civ_border_radius, 0.0F);
        borderRadius = typedArr.getDimension(R.styleable.CircleImageView_civ_border_radius, -1.0F);
        float tl = typedArr.getDimension(R.styleable.CircleImageView_civ_border_lefttop_radius, 0.0F);
        float tr = typedArr.getDimension(R.styleable.CircleImageView_civ_border_rightttop_radius, 0.0F);
        float br = typedArr.getDimension(R.styleable.CircleImageView_civ_border_rightbottom_radius, 0.0F);
        float bl = typedArr.getDimension(R.styleable.CircleImageView_civ_border_leftbottom_radius, 0.0F);
        cornerRadii[0] = cornerRadii[1] = tl;
        cornerRadii[2] = cornerRadii[3] = tr;
        cornerRadii[4] = cornerRadii[5] = br;
        cornerRadii[6] = cornerRadii[7] = bl;
        typedArr.recycle();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        matrix = new Matrix();
        path = new Path();
    }


    public void loadAvatar(String avatarUrl, int defDrawable) {
        // A null or empty URL is only logged and leaves the current image unchanged; load errors,
        // OutOfMemoryError included, are printed and not rethrown.
        if (avatarUrl == null || avatarUrl.length() <= 0) {
            LogUtils.logInfo("CircleImageView", "setAvatarUrl:[" + avatarUrl + "]");
            return;
        }

        try {
            ImageLoaderUtils.getInstance().loadImage(avatarUrl, this, defDrawable);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap clears the cache, so the next shader is built from the current drawable
        // again.
        this.bitmap = bitmap;

        // Passing the current size through onSizeChanged rebuilds the shader from the new bitmap;
        // postInvalidate lets this be called off the UI thread.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        postInvalidate();
    }


    private void updateShader(int dwidth, int dheight) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = drawableToBitmap(drawable);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scale = 1.0f;
        if (cropType == 1) {
            // Scales the shorter bitmap side onto the diameter: a 200x300 bitmap in a 60-pixel
            // circle gives 60 / 200 = 0.3.
            scale = (float) dwidth / (float) Math.min(bitmapHeight, bitmapWidth);
        } else if (cropType == 0) {
            if (bitmapWidth != dwidth || bitmapHeight != dheight) {
                // Scales so the image covers both sides of the rectangle, with any overflow past
                // the right and bottom cut off since the shader starts at the origin: 100x50 into
                // 200x200 gives max(2, 4) = 4.
                scale = Math.max((float) dwidth / (float) bitmapWidth, (float) dheight / (float) bitmapHeight);
            }
        }
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // A cached bitmap is returned instead of the drawable passed in, so a drawable set later
        // is not used until setBitmap replaces or clears the cache.
        if (bitmap != null) {
            return bitmap;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            // createBitmap rejects a width or height of zero or less, which drawables without an
            // intrinsic size report, so those are drawn into a 1x1 bitmap.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
