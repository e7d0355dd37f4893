/*
 * Shows a fixed prompt header made of a title line, a content line and a progress image. All three
 * are taken from XML attributes when the layout is inflated. The work happens once in init, which
 * is called only by the two-argument constructor, and the class has no setters to change the
 * values later.
 */
package com.dalnoro.learnremit.weigth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnoro.learnremit.R;

public class SelectCommonTop extends ConstraintLayout {

    private View mView;

    private String prompt_conent;
    private String prompt_title;
    private Drawable progressDrawable;
    private TextView mTvPrompt_01, mTvPrompt_02;
    private ImageView ivProgress;


    public SelectCommonTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectCommonTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectCommonTop(Context context) {
        super(context);
    }


    private void init(Context context, AttributeSet attrs) {
        // Without attributes the layout is never inflated, so the view stays empty.
        if (attrs == null) {
            return;
        }
        // Attributes are read by index: 1 is the content, 2 the title and 0 the drawable. The
        // title goes to the first prompt view and the content to the second.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelectCommonTop);
        prompt_conent = array.getString(1);
        prompt_title = array.getString(2);
        progressDrawable = array.getDrawable(0);

        mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_top, this);

        mTvPrompt_01 = mView.findViewById(R.id.tv_prompt_01);
        mTvPrompt_02 = mView.findViewById(R.id.tv_prompt_02);
        ivProgress = mView.findViewById(R.id.iv_progress);

        mTvPrompt_01.setText(prompt_title);
        mTvPrompt_02.setText(prompt_conent);
        // If the drawable attribute is missing, getDrawable returns null, and
        // setImageDrawable(null) leaves the progress image empty.
        ivProgress.setImageDrawable(progressDrawable);

        // Recycled only after all three values are read.
        array.recycle();
    }

}
