/*
 * Full-screen result screen shown after homework is submitted, driven by the HomeworkListItemRes
 * passed under "k_homework_bean". onCreate reads that item, finishing at once if it is missing,
 * binds the views, and then refreshRankingState computes a percentage score from the cached
 * points. From that score it picks one panel: resubmit, fail with retry, ranking with or without
 * score (possibly after a HomeworkInfoRequest), or a plain celebration. Only the two no-ranking
 * panels run the celebration animation, which ends by fading out and finishing on its own; the
 * others stay until the user closes them, since back is ignored. The rotation and star animators
 * repeat forever and are cancelled in onDestroy.
 */
package com.zaltator.secondary.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.homework.HomeworkInfoRequest;
import com.zaltator.secondary.ui.EtsMainStudentAct;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;

/**
 * 提交作业完毕的庆祝动效
 */

public class WorkCommitTipsAct extends BaseSimpleAct {

    private View viewLightBg;
    private View workFinishedTips;
    private View okAnimView;
    private View firstStar;
    private View secondStar;
    private View threeStar;
    private View fourStar;
    private FrameLayout topRootView;
    private FrameLayout layoutNoRank;
    private FrameLayout layoutNoPass;

    private RelativeLayout layoutHasRank;
    private ImageView ivRankingBg;
    private ImageView ivRankingNoScoreBg;
    private TextView tvRanking;

    private HomeworkListItemRes mItemRes;
    private String mCourseType;
    private boolean mIsCompetitionExam;
    /**
     * Infinite rotation of the light background, kept so onDestroy can cancel it.
     */
    private ValueAnimator mRotationAnimator;
    /**
     * Infinite star twinkle set, also cancelled in onDestroy.
     */
    private Animator mStarAnimator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are requested before setContentView, which the
        // framework requires for requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_work_commit_tips);
        readIntent();
        // Everything below dereferences mItemRes, so a missing extra ends the screen before any
        // view is bound.
        if(mItemRes == null) {
            FileLogUtils.debug(logTag, "mItemRes == null");
            finish();
            return;
        }
        mIsCompetitionExam = mItemRes.isCompetitionExam();
        mCourseType = mItemRes.getmCourseType();

        initViews();
        // Must follow initViews, since each result panel touches the bound views.
        refreshRankingState();
    }

    /**
     * 初始化控件
     *
     */
    private void initViews() {
        viewLightBg = findViewById(R.id.view_light_bg);
        workFinishedTips = findViewById(R.id.work_finshed_tips);
        okAnimView = findViewById(R.id.v_ok_anim);
        firstStar = findViewById(R.id.v_first_star);
        secondStar = findViewById(R.id.v_seconde_star);
        threeStar = findViewById(R.id.v_three_star);
        fourStar = findViewById(R.id.v_four_star);
        topRootView = findViewById(R.id.fl_top_root_view);
        layoutNoRank = findViewById(R.id.layout_no_rank);

        //排名相关
        layoutHasRank = findViewById(R.id.layout_has_rank);
        tvRanking = findViewById(R.id.tv_ranking);
        Button btnGotoRanking = findViewById(R.id.btn_goto_ranking);
        ImageView ivCloseRank = findViewById(R.id.iv_close_rank);
        ivRankingBg = findViewById(R.id.iv_ranking_bg);
        ivRankingNoScoreBg = findViewById(R.id.iv_ranking_no_score_bg);
        layoutNoPass = findViewById(R.id.layout_no_pass);

        // Passes the same homework item on to the ranking screen; this screen stays open
        // underneath.
        btnGotoRanking.setOnClickListener(v -> {
            Intent intent = new Intent(this, WorkRankingAct.class);
            intent.putExtra("k_homework_bean", mItemRes);
            startActivity(intent);
        });
        // One of the few ways out of the ranking panels, since onBackPressed is ignored.
        ivCloseRank.setOnClickListener(v -> finish());
    }


    /**
     * 五角星的闪亮动画
     */
    private Animator createStarAnimator() {
        // Four stars pulse in alpha (0.2 to 1 to 0.2, the third 0.1 to 1 to 0.1) once per second
        // forever; start delays of 0, 200 and 400 ms stagger them, with the first and fourth
        // sharing 200 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator1 = ObjectAnimator.ofFloat(firstStar
                , "alpha", 0.2f, 1f, 0.2f);
        animator1.setDuration(1000);
        animator1.setStartDelay(200);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each star is made visible when its own pulse begins, after its start delay.
                firstStar.setVisibility(View.VISIBLE);
            }
        });
        ValueAnimator animator2 = ObjectAnimator.ofFloat(secondStar
                , "alpha", 0.2f, 1f, 0.2f);
        animator2.setDuration(1000);
        animator2.setStartDelay(400);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                secondStar.setVisibility(View.VISIBLE);
            }
        });
        ValueAnimator animator3 = ObjectAnimator.ofFloat(threeStar
                , "alpha", 0.1f, 1f, 0.1f);
        animator3.setDuration(1000);
        animator3.setStartDelay(0);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                threeStar.setVisibility(View.VISIBLE);
            }
        });
        ValueAnimator animator4 = ObjectAnimator.ofFloat(fourStar
                , "alpha", 0.2f, 1f, 0.2f);
        animator4.setDuration(1000);
        animator4.setStartDelay(200);
        animator4.setRepeatCount(ValueAnimator.INFINITE);
        animator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fourStar.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.playTogether(animator1, animator2, animator3, animator4);
        return animatorSet;
    }

    private void playResultAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
         // Wraps the single tips animator in a sequential set; every later stage is chained from
         // that animator's listener.
         animatorSet.playSequentially(createTipsAnimator());
         animatorSet.start();
    }

    /**
     * 恭喜你提交作业完毕提示的动画
     */
    private Animator createTipsAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The scale overshoots from 0.5 up to 1.05 and back to 1 over 1.5 s, giving a small
        // bounce.
        ValueAnimator animatorScale1 = ObjectAnimator.ofFloat(workFinishedTips
                , "scaleX", 0.5f, 1.05f, 1f);
        animatorScale1.setDuration(1500);
        animatorScale1.setInterpolator(new LinearInterpolator());

        ValueAnimator animatorScale2 = ObjectAnimator.ofFloat(workFinishedTips
                , "scaleY", 0.5f, 1.05f, 1f);
        animatorScale2.setDuration(1500);
        animatorScale2.setInterpolator(new LinearInterpolator());

        ValueAnimator animatorAlpha1 = ObjectAnimator.ofFloat(viewLightBg
                , "alpha", 0f, 1f);
        animatorAlpha1.setDuration(1000);
        // The later stages hang off the light background's fade-in ending at about 1000 ms, not
        // off the end of the whole set.
        animatorAlpha1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //ok动画
                okAnimView.postDelayed(() -> {
                    okAnimView.setBackgroundResource(R.drawable.work_finshed_ok);
                    AnimationDrawable animationDrawable = (AnimationDrawable) okAnimView.getBackground();
                    animationDrawable.start();
                }, 100);

                //旋转的光效背景
                ValueAnimator animator = ObjectAnimator.ofFloat(viewLightBg, "rotation"
                        , 0f, 360f);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(2500);
                // Repeats forever at one turn per 2.5 s until onDestroy cancels it.
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
                mRotationAnimator = animator;

                //黄色五个角的星星
                mStarAnimator = createStarAnimator();
                mStarAnimator.start();

                //延时消失提示框
                okAnimView.postDelayed(() -> {
                    exitWithAnimation();
                }, 2930);
            }
        });
        animatorAlpha1.setInterpolator(new LinearInterpolator());

        ValueAnimator animatorAlpha2 = ObjectAnimator.ofFloat(workFinishedTips
                , "alpha", 0f, 1f);
        animatorAlpha2.setDuration(1000);
        animatorAlpha2.setInterpolator(new LinearInterpolator());

        ValueAnimator animatorScale3 = ObjectAnimator.ofFloat(viewLightBg
                , "scaleX", 0.2f, 1f);
        animatorScale3.setDuration(800);
        animatorScale3.setInterpolator(new LinearInterpolator());

        ValueAnimator animatorScale4 = ObjectAnimator.ofFloat(viewLightBg
                , "scaleY", 0.2f, 1f);
        animatorScale4.setDuration(800);
        animatorScale4.setInterpolator(new LinearInterpolator());

        // All six start together; the tips scale runs longest at 1.5 s, while the light scales
        // finish at 0.8 s.
        animatorSet.playTogether(animatorScale1
                , animatorScale2
                , animatorAlpha1
                , animatorAlpha2
                , animatorScale3
                , animatorScale4);
        return animatorSet;
    }

    /**
     * 不支持排名，正常的提示
     */
    private void showNoRankingNormal() {
        // Competition exams get their own background image.
        if(mIsCompetitionExam) {
            workFinishedTips.setBackgroundResource(R.mipmap.ic_competition_bg_without_ranking);
        } else {
            workFinishedTips.setBackgroundResource(R.mipmap.ic_work_bg_without_ranking);
        }
        layoutHasRank.setVisibility(View.GONE);
        layoutNoRank.setVisibility(View.VISIBLE);
        // One of only two panels that start the celebration and its automatic exit.
        playResultAnimator();
    }

    /**
     * 不支持排名，重做提示
     */
    private void showNoRankingResubmit() {
        layoutHasRank.setVisibility(View.GONE);
        layoutNoRank.setVisibility(View.VISIBLE);
        workFinishedTips.setBackgroundResource(R.mipmap.ic_work_bg_without_ranking_re_submit);
        playResultAnimator();
    }

    /**
     * 支持排名，无成绩并且重做
     */
    private void showRankingNoScoreResubmit() {
        // Ranking panels do not call playResultAnimator, so they stay until the user leaves.
        layoutNoRank.setVisibility(View.GONE);
        layoutHasRank.setVisibility(View.VISIBLE);
        ivRankingNoScoreBg.setVisibility(View.VISIBLE);
        ivRankingBg.setVisibility(View.GONE);
        tvRanking.setVisibility(View.GONE);
        // Has no competition variant, unlike showRankingNoScore.
        ivRankingNoScoreBg.setBackgroundResource(R.mipmap.ic_work_bg_with_ranking_no_score_re_submit);
    }

    /**
     * 支持排名，有成绩
     */
    private void showRankingWithScore() {
        layoutNoRank.setVisibility(View.GONE);
        layoutHasRank.setVisibility(View.VISIBLE);
        ivRankingNoScoreBg.setVisibility(View.GONE);
        ivRankingBg.setVisibility(View.VISIBLE);
        tvRanking.setVisibility(View.VISIBLE);
        if (mIsCompetitionExam) {
            ivRankingBg.setBackgroundResource(R.mipmap.ic_competition_bg_with_ranking);
        } else {
            ivRankingBg.setBackgroundResource(R.mipmap.ic_work_bg_with_ranking);
        }
    }

    /**
     * 支持排名，无成绩
     */
    private void showRankingNoScore() {
        layoutNoRank.setVisibility(View.GONE);
        layoutHasRank.setVisibility(View.VISIBLE);
        ivRankingNoScoreBg.setVisibility(View.VISIBLE);
        ivRankingBg.setVisibility(View.GONE);
        tvRanking.setVisibility(View.GONE);
        if(mIsCompetitionExam) {
            ivRankingNoScoreBg.setBackgroundResource(R.mipmap.ic_competition_bg_with_ranking_no_score);
        } else {
            ivRankingNoScoreBg.setBackgroundResource(R.mipmap.ic_work_bg_with_ranking_no_score);
        }

    }

    /**
     * 不合格，可以重新练习
     */
    private void showNoPass() {
        // Only makes the fail panel visible; the other layouts keep their current visibility.
        layoutNoPass.setVisibility(View.VISIBLE);
        TextView tvStart = findViewById(R.id.tv_start);
        TextView tvPassLine = findViewById(R.id.tv_passline);
        RelativeLayout layoutClose = findViewById(R.id.layout_close);
        layoutClose.setOnClickListener(v -> finish());
        tvStart.setOnClickListener(v -> {
            // The retry button flags task data for refresh, returns to the main student screen
            // with FLAG_ACTIVITY_CLEAR_TOP and closes this screen.
            AppPrefsUtils.setTabTaskFlushData(true);
            Intent intent = new Intent(getContext(), EtsMainStudentAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        // The pass-line percent is inserted into the formatted tip string.
        tvPassLine.setText(getString(R.string.str_work_dlg_no_pass_tip, mItemRes.getPassLinePercent()));
        tvStart.setText(getString(R.string.str_btn_repractice));

    }

    @Override
    public void onBackPressed() {
        // Back is consumed without calling super, so the user must leave through the panel buttons
        // or the automatic exit.
        return;
    }

    @Override
    protected void onDestroy() {
        // Both animators repeat forever and would keep running without these cancels.
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
        }
        if (mStarAnimator != null) {
            mStarAnimator.cancel();
        }
        super.onDestroy();
    }

    private void exitWithAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // A 300 ms fade of the whole top view while the no-rank panel shrinks to half size; only
        // reached from the no-ranking celebration.
        ValueAnimator animator1 = ObjectAnimator.ofFloat(topRootView
                , "alpha", 1f, 0f);
        animator1.setDuration(300);
        animator1.setInterpolator(new LinearInterpolator());
        ValueAnimator animator2 = ObjectAnimator.ofFloat(layoutNoRank
                , "scaleX", 1f, 0.5f);
        animator2.setDuration(300);
        animator2.setInterpolator(new LinearInterpolator());
        ValueAnimator animator3 = ObjectAnimator.ofFloat(layoutNoRank
                , "scaleY", 1f, 0.5f);
        animator3.setDuration(300);
        animator3.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(animator1, animator2, animator3);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends the screen automatically, with a fade transition in place of the default
                // one.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 根据得分、及格线和排名设置显示对应的提示
     */
    private void refreshRankingState() {
        // Cached point string keyed by the homework id, parsed by toFloatSafe below.
        String sComplete = AppPrefsUtils.popCachedWorkPoint(mItemRes.getId());
        float total = mItemRes.getTotal_point();
        if(StorageHelper.isType5(mCourseType)
                || StorageHelper.isType9(mCourseType)
                || StorageHelper.isType6(mCourseType)
                || StorageHelper.isType4(mCourseType)
                || StorageHelper.isType109Or110(mCourseType)) {
            // For these course types the score is treated as out of 100, ignoring the item's own
            // total.
            total = 100;
        }
        float flComplete = StorageHelper.toFloatSafe(sComplete);
        // Example: 45 points of a 50 total gives 45 * 100 / 50 = 90; for the listed types the
        // total is 100, so 45 stays 45. A total of 0 gives Infinity, or NaN when the score is also
        // 0, because float division does not throw.
        float avgPoint = flComplete * 100 / total;
        // Stored on the item before any button can pass it on to the ranking screen.
        mItemRes.setAvg_point(avgPoint);
        // Overtime submission skips all score checks and shows only a resubmit panel, chosen by
        // the rank preference.
        if(mItemRes.isAllowOverTimeWork()) {
            if(AppPrefsUtils.isHomeworkShowRank()) {
                showRankingNoScoreResubmit();
            } else {
                showNoRankingResubmit();
            }
        } else {
            // Failing the pass line takes priority over any ranking display.
            if(mItemRes.isHasPassLine() && avgPoint < mItemRes.getPassLinePercent()) {
                showNoPass();
            } else if(AppPrefsUtils.isHomeworkShowRank()) {
                // Holiday work takes its average from the server instead of the local score.
                if(mItemRes.isWorkHoliday()) {
                    loadHomeworkInfo();
                } else {
                    // The local percentage must reach the configured rank rate to get the scored
                    // ranking view.
                    if(avgPoint >= AppPrefsUtils.getHomeworkRankRate()) {
                        showRankingWithScore();
                    } else {
                        showRankingNoScore();
                    }
                }
            } else {
                showNoRankingNormal();
            }
        }
    }

    private void readIntent() {
        if(getIntent() != null) {
            // Left null when the intent or the extra is absent, which onCreate treats as a reason
            // to finish.
            mItemRes = (HomeworkListItemRes) getIntent().getSerializableExtra(
                    "k_homework_bean");
        }
    }


    public void loadHomeworkInfo() {
        HomeworkInfoRequest request = new HomeworkInfoRequest(this);
        // Queries by the parent homework id and the resource id.
        request.setHomeworkId(mItemRes.getParentHomeworkId());
        request.setResourceId(mItemRes.getResource_id());
        request.setCallback(new ResultListener<HomeworkInfoRes>() {
            @Override
            public void onSuccess(HomeworkInfoRes response) {
                // A null response leaves the screen without any panel change.
                if(response != null && mItemRes != null) {
                    float avg = response.getAvgPoint();
                    // The response average is scaled by 100 and passed on as a string, so 0.5
                    // becomes "50.0" before rounding to an int.
                    String sAvg = "" + avg * 100;
                    int avgPoint = StorageHelper.roundToInt(sAvg);
                    // The panel change goes through runOnMainThread rather than touching the views
                    // straight from the callback.
                    ToastUtils2.runOnMainThread(() -> {
                        if(avgPoint >= AppPrefsUtils.getHomeworkRankRate()) {
                            showRankingWithScore();
                        } else {
                            showRankingNoScore();
                        }
                    });
                }
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils2.runOnMainThread(() -> {
                    // Any request error falls back to the no-score ranking panel.
                    showRankingNoScore();
                });

            }
        });
        request.send();
    }

}
