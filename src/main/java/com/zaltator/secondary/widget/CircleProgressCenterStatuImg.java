/*
 * Composite view that inflates a layout holding a status ImageView and a CircleProgressView,
 * copies its styled stroke widths and colors into the progress view, and sizes the image from its
 * styled width and height. After that, progress calls are forwarded to the inner view, and the
 * center image can be swapped by resource id. The constructor reads attributes before building
 * views because initViews consumes those fields.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ScreenUtils2;

/**
 * @ClassName: CircleProgressCenterStatuImg
 * @Description: 带中心状态图片的环形进度条
 * 
 */
public class CircleProgressCenterStatuImg extends RelativeLayout {

    private float progWidth;            //进度条宽度
    private float unProgWidth;          //非进度条宽度
    private float statuImgWidth;        //状态图片宽度
    private float statuImgHeight;      //状态图片高度
    private int progColor;
    private int unProgColor;
    private Drawable defaultStatuDrawable;
    /**
     * Last id given to setCenterBg; starts at 0 and is not changed by the default drawable from
     * attributes.
     */
    private int centerResId = 0;

    private ImageView statuImageView;
    private CircleProgressView progressView;



    public CircleProgressCenterStatuImg(Context context) {
        this(context, null);
    }

    public CircleProgressCenterStatuImg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressCenterStatuImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressCenterStatuImg);
        progWidth = typedArr.getDimension(R.styleable.CircleProgressCenterStatuImg_cpcsi_prog_width, ScreenUtils2.dpToPx(15.0F));
        unProgWidth = typedArr.getDimension(R.styleable.CircleProgressCenterStatuImg_cpcsi_unprog_width, ScreenUtils2.dpToPx(20.0F));
        statuImgWidth = typedArr.getDimension(R.styleable.CircleProgressCenterStatuImg_cpcsi_statu_img_width, ScreenUtils2.dpToPx(20.0F));
        statuImgHeight = typedArr.getDimension(R.styleable.CircleProgressCenterStatuImg_cpcsi_statu_img_height, ScreenUtils2.dpToPx(20.0F));
        progColor = typedArr.getColor(R.styleable.CircleProgressCenterStatuImg_cpcsi_prog_color, -16776961);
        unProgColor = typedArr.getColor(R.styleable.CircleProgressCenterStatuImg_cpcsi_unprog_color, -16711921);
        defaultStatuDrawable = typedArr.getDrawable(R.styleable.CircleProgressCenterStatuImg_cpcsi_def_statu_img);
        typedArr.recycle();
    }

    private void initViews(Context context) {
        // With this view as the root, the inflated children are attached here, so the ids looked
        // up below resolve among them.
        inflate(context, R.layout.item_circle_prog_center_img, this);
        statuImageView = (ImageView) this.findViewById(R.id.iv_play_statu);
        progressView = (CircleProgressView) this.findViewById(R.id.cpv_timer_progress);

        if (defaultStatuDrawable != null) {
            statuImageView.setImageDrawable(defaultStatuDrawable);
        }
        // These setters only store values, so a postInvalidate follows to redraw with them.
        progressView.setmProgColor(progColor);
        progressView.setmProgWidth(progWidth);
        progressView.setmUnProgColor(unProgColor);
        progressView.setmUnProgWidth(unProgWidth);
        progressView.postInvalidate();

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) statuImageView.getLayoutParams();
        // Adding 0.5 before truncating rounds to the nearest pixel, so 20.6 becomes 21; set in the
        // constructor, these sizes are used by the first layout pass.
        layoutParams.width = (int)(statuImgWidth + 0.5f);
        layoutParams.height = (int)(statuImgHeight + 0.5f);
    }

    public void setMaxProg(float maxProg) {
        progressView.setmMaxProg(maxProg);
    }

    /**
     * The inner view clamps to its current maximum, so call setMaxProg first; setProgress does
     * both in that order.
     */
    public void setCurrProg(float currProg) {
        progressView.setmCurrProg(currProg);
    }

    public float getCurrProg() {
        return progressView.getmCurrProg();
    }

    public boolean isProgressComplete() {
        return progressView.isCompleted();
    }

    public void setProgressHidden(boolean isHiden) {
        if (isHiden) {
            // INVISIBLE keeps the ring's space in the layout.
            progressView.setVisibility(View.INVISIBLE);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void setProgress(float maxProg, float currProg) {
        progressView.setProgress(maxProg, currProg);
    }

    public void setCenterBg(int resId) {
        // Skips reloading a resource already shown; since the id starts at 0, a first call with 0
        // does nothing.
        if (resId == centerResId) {
            return;
        }

        statuImageView.setImageResource(resId);
        centerResId = resId;
    }


    public void setmProgColor(int color) {
        progColor = color;
        // The color is stored even when the inner view is absent.
        if (progressView != null) {
            progressView.setmProgColor(color);
        }
    }



    public int getmCenterResId() {
        return centerResId;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            statuImgWidth = bundle.getFloat("mStatusImgWidth");
            statuImgHeight = bundle.getFloat("mStatusImgHeight");
            // The superclass state is unwrapped from the "instance_state" entry that
            // onSaveInstanceState nests it under; any other state type goes straight to the
            // superclass.
            super.onRestoreInstanceState(bundle.getParcelable("instance_state"));
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state with the status image size in one Bundle so
        // onRestoreInstanceState can read both back by the same keys.
        bundle.putParcelable("instance_state", super.onSaveInstanceState());
        bundle.putFloat("mStatusImgWidth", statuImgWidth);
        bundle.putFloat("mStatusImgHeight", statuImgHeight);
        return bundle;
    }
}
