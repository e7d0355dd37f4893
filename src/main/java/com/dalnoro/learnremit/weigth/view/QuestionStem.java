/*
 * Builds a question header view that shows a question number, a toggle row for a listening
 * transcript and an audio play button, all inflated from one layout. Clicks never change the
 * view's own state: they go to the PlayAudioCallBack set with setAudioPlayCallBack. The host
 * answers by calling setExpand or setFold, or one of the play, stop and pause icon setters. The
 * isExpand flag is shared by the toggle click handler and those two setters, and it decides which
 * fold or expand request a click reports. The child views are looked up only when init runs with
 * non-null attributes.
 */
package com.dalnoro.learnremit.weigth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.dalnoro.learnremit.R;

public class QuestionStem extends ConstraintLayout {

    private View mView;
    private ImageView ivExpand;
    /**
     * Holds the state last applied by setExpand or setFold. It starts as true before either is
     * called, so the first toggle click is reported as onFold.
     */
    private boolean isExpand = true;
    private LinearLayout llCheck;
    private TextView tvCheck;
    private ImageView ivCheckContent;
    private ImageView ivCheckContentBottom;
    private TextView tvQuestionNum;
    private TextView tvQuestionContent;
    private ImageView ivPlayAudio;

    PlayAudioCallBack playAudioCallBack;


    private String question_content;
    private String location;
    private String question_audio;

    public QuestionStem(Context context) {
        super(context);
    }

    public QuestionStem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QuestionStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Attributes are read by index in the QuestionStem styleable: index 1 becomes the content
        // string and index 0 the location string.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuestionStem);
        question_content = array.getString(1);
        location = array.getString(0);
        // Passing this as the root attaches the layout's children directly to this view, so mView
        // is this layout and every findViewById searches its children.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_question_stem, this);

        ivExpand = mView.findViewById(R.id.iv_expand);
        tvQuestionNum = mView.findViewById(R.id.tv_question_num);
        llCheck = mView.findViewById(R.id.ll_check);
        tvCheck = mView.findViewById(R.id.tvCheck);
        ivPlayAudio = mView.findViewById(R.id.iv_play_audio);
        // The click only reports a request and leaves isExpand unchanged. The row keeps sending
        // the same request until the host calls setExpand or setFold.
        llCheck.setOnClickListener(v -> {
            if (isExpand) {
                //当前为展开状态，点击请求折叠
                if (playAudioCallBack != null) {
                    playAudioCallBack.onFold(v);
                }

            } else {
                if (playAudioCallBack != null) {
                    playAudioCallBack.onExpand(v);
                }
            }
        });

        ivPlayAudio.setOnClickListener(v -> {
            //点击播放音频
            if (playAudioCallBack != null) {
                playAudioCallBack.onClick(v);
            }
        });


        // Called after every attribute read, since the TypedArray must not be used once recycled.
        array.recycle();
    }


    public void setAudioPlayCallBack(PlayAudioCallBack playAudioCallBack) {
        this.playAudioCallBack = playAudioCallBack;
    }

    /**
     * The expanded state turns the arrow 180 degrees and shows the hide-transcript prompt. setFold
     * undoes both, so the next toggle click reports the opposite request.
     */
    public void setExpand() {
        isExpand = true;
        ivExpand.setRotation(180);
        tvCheck.setText("点击隐藏听力原文");
        invalidate();
    }

    public void setFold() {
        isExpand = false;
        ivExpand.setRotation(0);
        tvCheck.setText("点击查看听力原文");
        invalidate();
    }

    /**
     * Glide loads the icon into the play button asynchronously. The three icon setters differ only
     * in the mipmap they load.
     */
    public void setPlayAudio() {
        Glide.with(getContext()).load(R.mipmap.ic_play_stem).into(ivPlayAudio);
    }

    public void setStopAudio() {
        Glide.with(getContext()).load(R.mipmap.ic_play_stem_stop).into(ivPlayAudio);
    }

    public void setPauseAudio() {
        Glide.with(getContext()).load(R.mipmap.ic_play_stem_pause).into(ivPlayAudio);
    }

    /**
     * onClick receives play-button taps. The toggle row calls onFold or onExpand depending on
     * isExpand.
     */
    public interface PlayAudioCallBack {
        void onClick(View view);

        /**
         * 展开状态下点击，请求折叠
         */
        void onFold(View view);

        /**
         * 折叠状态下点击，请求展开
         */
        void onExpand(View view);

    }

    public void setQuestionNum(String num) {
        tvQuestionNum.setText(num);
    }


    /**
     * With clickable set to false, touch clicks on the play button are not handled, so onClick is
     * not forwarded while it is disabled.
     */
    public void setPlayAudioEnable(boolean enable){
        ivPlayAudio.setClickable(enable);
    }
}
