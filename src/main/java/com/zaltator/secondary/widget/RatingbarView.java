/*
 * Shows a row of star icons for a score out of a maximum. Each position is a background star with
 * a fill star stacked on top at the same offset. Styled attributes choose the star size, counting
 * mode, layout style and drawables, and the views are built in the constructor and again when the
 * star count changes. The compact layout applies a score at once through applyScore. The margin
 * layout uses a Handler to play a scale-in of the background stars and then a chained bounce of
 * the fill stars, and the shared animating flag lets a new score cancel a sequence that is still
 * running.
 */
package com.zaltator.secondary.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StorageHelper;

/**
 * 星级评分控件：按分数占比显示星数，支持半星、全星、精确模式，
 * 带边距的布局风格下以动画方式显示。
 **/
public class RatingbarView extends FrameLayout {

    private int starBgRes;// 空星图标
    private int starEntireRes;// 满星图标
    private int starHalfRes;// 半星图标

    public static int halfTypeWithHalf = 1;// 半星模式：20分一颗星，余数不少于10分时加半颗星
    public static int halfTypeNoHalf = 2;// 全星模式：不使用半星图标
    public static int halfTypeDub = 3;  // 精确模式：>=90%为5星，>=80%为4星，否则20分一颗星向下取整
    public static int halfTypeDubAlt = 4;  // 与精确模式相同的计算方式
    private int halfType = halfTypeWithHalf; // 星数计算模式
    public static int sizeSmall = 1;// 小
    public static int sizeMedium = 2;  //中
    public static int sizeLarge = 3;   //大

    public static int sizeTiny = 4; //很小
    public static int sizeCompact = 5;//紧促型
    public static int sizeBig = 6;//特大

    //位置布局风格
    public static int layoutMargin = 1;//带间隔边距
    public static int layoutCompact = 2;//紧密型无间隔

    private int sizeType = sizeSmall;//星星大小
    /**
     * Public and read by setScore and onSizeChanged, but the star views only follow a new value
     * when rebuildStars runs again, for example through setStarNum.
     */
    public int layoutMode = layoutCompact;//布局风格

    private float score;
    private float maxScore;

    private int starCount = 5; //星星数量
    private int starSize;//星星大小
    /**
     * True from the start of the scale-in until the fill sequence ends or either set is cancelled;
     * animateScore reads it to decide whether to cancel, and the show listener reads it to skip
     * the fill step after a cancel.
     */
    private boolean animating;
    private int halfCount = 0;  //半颗星 无半颗星 为0
    /**
     * Full stars from the last counting pass; each counting method caps fullCount plus halfCount
     * at starCount.
     */
    private int fullCount = 0;
    private int starSpacing; //星星间距

    private Handler handler;

    private ImageView[] starBgViews;
    private ImageView[] starFillViews;
    private AnimatorSet showAnimSet;
    private AnimatorSet fillAnimSet;
    /**
     * Inset around the row: starSize / 10 in the margin layout and 0 in the compact one;
     * onSizeChanged adds it on both sides.
     */
    private int edgePadding;
    private Context context;

    public RatingbarView(Context context) {
        this(context, null);
    }

    public RatingbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingbarView);
        sizeType = typedArray.getInt(R.styleable.RatingbarView_rbv_size, sizeSmall);
        halfType = typedArray.getInt(R.styleable.RatingbarView_rbv_half_type, halfTypeWithHalf);
        // The layout style comes from the rbv_anim attribute, where 1 selects the animated margin
        // layout and 2 the compact one.
        layoutMode = typedArray.getInt(R.styleable.RatingbarView_rbv_anim, layoutCompact);
        starBgRes = typedArray.getResourceId(R.styleable.RatingbarView_rbv_star_bg_id, R.mipmap.ic_star_entire_grey);
        starEntireRes = typedArray.getResourceId(R.styleable.RatingbarView_rbv_star_entire_id, R.mipmap.ic_star_entire_yellow);
        starHalfRes = typedArray.getResourceId(R.styleable.RatingbarView_rbv_star_half_id, R.mipmap.ic_star_half_yellow);
        typedArray.recycle();

        // With no Looper argument the Handler binds to the constructing thread's Looper. Message 2
        // starts the scale-in and message 1 the fill, so animateScore can drop pending steps with
        // removeMessages.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    playFillAnimation();
                } else if (msg.what == 2) {
                    playShowAnimation();
                }
            }
        };
        rebuildStars();
    }

    /**
     * Both builders replace all child views and both arrays, so every star is hidden until a score
     * is applied again.
     */
    private void rebuildStars() {
        if (layoutMode == layoutMargin) {
            buildStarsWithMargin();
        } else {
            buildStars();
        }
    }

    /**
     * In the compact layout star i sits at left offset i * (starSize + starSpacing) with no outer
     * inset; for example, 12 px stars with 2 px spacing put the third star at 28 px. An unknown
     * sizeType keeps the previous starSize and starSpacing, which are 0 before the first build.
     */
    private void buildStars() {
        starBgViews = new ImageView[starCount];
        starFillViews = new ImageView[starCount];
        if (sizeType == sizeSmall) {
            starSpacing = ScreenUtils2.dpToPx(2f);
            starSize = ScreenUtils2.dpToPx(12f);
        } else if (sizeType == sizeMedium) {
            starSpacing = ScreenUtils2.dpToPx(3f);
            starSize = ScreenUtils2.dpToPx(15f);
        } else if (sizeType == sizeLarge) {
            starSpacing = ScreenUtils2.dpToPx(8f);
            starSize = ScreenUtils2.dpToPx(26f);
        } else if (sizeType == sizeTiny) {//一种很小的大小
            starSpacing = ScreenUtils2.dpToPx(1f);
            starSize = ScreenUtils2.dpToPx(10f);
        } else if (sizeType == sizeCompact) {//紧促型
            starSpacing = ScreenUtils2.dpToPx(4f);
            starSize = ScreenUtils2.dpToPx(12f);
        } else if (sizeType == sizeBig) { //特别大的一种
            starSpacing = ScreenUtils2.dpToPx(6f);
            starSize = ScreenUtils2.dpToPx(18f);
        }
        edgePadding = 0;
        requestLayout();
        removeAllViews();
        int leftMargin = 0;
        for (int i = 0; i < starCount; i++) {
            ImageView starBgIv = new ImageView(getContext());
            starBgIv.setBackgroundResource(starBgRes);
            FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(starSize, starSize);
            bgLayoutParams.leftMargin = leftMargin;
            bgLayoutParams.width = bgLayoutParams.height = starSize;
            bgLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            starBgIv.setLayoutParams(bgLayoutParams);
            starBgViews[i] = starBgIv;
            starBgIv.setVisibility(View.INVISIBLE);
            addView(starBgIv);

            // Added after the background, so FrameLayout draws it above the star at the same
            // offset; this is the view whose drawable switches between full and half.
            ImageView starFillIv = new ImageView(getContext());
            starFillIv.setBackgroundResource(starEntireRes);
            FrameLayout.LayoutParams fillLayoutParams = new FrameLayout.LayoutParams(starSize, starSize);
            fillLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            fillLayoutParams.width = fillLayoutParams.height = starSize;
            fillLayoutParams.leftMargin = leftMargin;
            starFillIv.setLayoutParams(fillLayoutParams);
            starFillIv.setVisibility(View.INVISIBLE);
            starFillViews[i] = starFillIv;
            starFillIv.setVisibility(View.INVISIBLE);
            addView(starFillIv);

            // The next offset comes from the index rather than being accumulated: after star i it
            // is (i + 1) * (starSize + starSpacing).
            leftMargin = i + 1;
            leftMargin = leftMargin * (starSize + starSpacing); // 左边距  star之间相隔
        }
    }

    /**
     * Uses the same sizes as the compact layout, but insets the row by edgePadding = starSize / 10
     * with integer division, so a 26 px star gets 2 px, on top and bottom, before the first star
     * and after the last.
     */
    private void buildStarsWithMargin() {
        starBgViews = new ImageView[starCount];
        starFillViews = new ImageView[starCount];
        if (sizeType == sizeSmall) {
            starSpacing = ScreenUtils2.dpToPx(2f);
            starSize = ScreenUtils2.dpToPx(12f);
        } else if (sizeType == sizeMedium) {
            starSpacing = ScreenUtils2.dpToPx(3f);
            starSize = ScreenUtils2.dpToPx(15f);
        } else if (sizeType == sizeLarge) {
            starSpacing = ScreenUtils2.dpToPx(8f);
            starSize = ScreenUtils2.dpToPx(26f);
        } else if (sizeType == sizeTiny) {//一种很小的大小
            starSpacing = ScreenUtils2.dpToPx(1f);
            starSize = ScreenUtils2.dpToPx(10f);
        } else if (sizeType == sizeCompact) {//紧促型
            starSpacing = ScreenUtils2.dpToPx(4f);
            starSize = ScreenUtils2.dpToPx(12f);
        } else if (sizeType == sizeBig) { //特别大的一种
            starSpacing = ScreenUtils2.dpToPx(6f);
            starSize = ScreenUtils2.dpToPx(18f);
        }
        edgePadding = starSize / 10;
        requestLayout();
        removeAllViews();
        int leftMargin = edgePadding;
        for (int i = 0; i < starCount; i++) {
            ImageView starBgIv = new ImageView(getContext());
            starBgIv.setBackgroundResource(starBgRes);
            FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(starSize, starSize);
            bgLayoutParams.leftMargin = leftMargin;
            bgLayoutParams.topMargin = edgePadding;
            if (i == starCount - 1) {
                bgLayoutParams.rightMargin = edgePadding;
            } else {
                bgLayoutParams.rightMargin = 0;
            }
            bgLayoutParams.bottomMargin = edgePadding;
            bgLayoutParams.width = bgLayoutParams.height = starSize;
            bgLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            starBgIv.setLayoutParams(bgLayoutParams);
            starBgViews[i] = starBgIv;
            starBgIv.setVisibility(View.INVISIBLE);
            addView(starBgIv);

            ImageView starFillIv = new ImageView(getContext());
            starFillIv.setBackgroundResource(starEntireRes);
            FrameLayout.LayoutParams fillLayoutParams = new FrameLayout.LayoutParams(starSize, starSize);
            fillLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            fillLayoutParams.width = fillLayoutParams.height = starSize;
            fillLayoutParams.leftMargin = leftMargin;
            fillLayoutParams.topMargin = edgePadding;
            if (i == starCount - 1) {
                fillLayoutParams.rightMargin = edgePadding;
            } else {
                fillLayoutParams.rightMargin = 0;
            }
            fillLayoutParams.bottomMargin = edgePadding;
            starFillIv.setLayoutParams(fillLayoutParams);
            starFillIv.setVisibility(View.INVISIBLE);
            starFillViews[i] = starFillIv;
            starFillIv.setVisibility(View.INVISIBLE);
            addView(starFillIv);

            // Star i + 1 starts at (i + 1) * (starSize + starSpacing) + edgePadding; 40 px stars
            // with 6 px spacing and a 4 px inset give offsets 4, 50 and 96.
            leftMargin = i + 1;
            leftMargin = leftMargin * (starSize + starSpacing) + edgePadding; // 左边距  star之间相隔+edgePadding 才是真实的距离
        }
    }


    /**
     * Scale-in animation for all the background stars at once.
     */
    private void playShowAnimation() {
        // A fresh set is built on each run; animateScore keeps this reference so it can cancel the
        // set if a new score arrives mid-run.
        showAnimSet = new AnimatorSet();

        // adding the x,y scale animation to animation set for each star
        for (int i = 0; i < starCount; i++) {
            View view = starBgViews[i];
            // Repeated playTogether calls add to the same set, so all background stars scale up
            // from 0.1 at the same moment.
            showAnimSet.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1.0f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1.0f)
            );
        }
        showAnimSet.setDuration(250);
        showAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // Resets the row so a replay starts from empty stars: every fill is hidden and
                // every background shown.
                animating = true;
                for (int i = 0; i < starCount; i++) {
                    starFillViews[i].setVisibility(INVISIBLE);
                    starBgViews[i].setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // A cancel clears the flag in onAnimationCancel before this end callback runs, so
                // only a normal end queues the fill 150 ms later.
                if (!animating) {
                    return;
                }
                handler.sendEmptyMessageDelayed(1, 150);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                animating = false;
            }
        });
        showAnimSet.start();
    }

    // 计算星数
    public void getStarNum() {
        if (halfType == halfTypeWithHalf) {
            getStarNumWithHalf();
        } else if (halfType == halfTypeNoHalf) {
            getStarNumNoHalf();
        } else if (halfType == halfTypeDub) {
            getStarNumDub();
        } else if (halfType == halfTypeDubAlt) {
            getStarNumDub();
        }
    }

    /**
     * On the truncated percent, 90 or more gives 5 stars, 80 to 89 gives 4, and below that percent
     * / 20 is used, so 79 gives 3. The result is then capped at starCount, so with 3 stars a score
     * of 95 still shows 3.
     */
    public void getStarNumDub() {
        halfCount = 0;
        // A zero maximum shows no stars instead of forming a ratio with a zero divisor.
        if (maxScore == 0) {
            fullCount = 0;
            return;
        }
        int percentStar = (int) (StorageHelper.toFloatTwoDecimals(score / maxScore) * 100);
        if (percentStar >= 90) {
            fullCount = 5;
        } else if (percentStar >= 80) {
            fullCount = 4;
        } else if (percentStar > 0) {
            fullCount = percentStar / 20;
        } else {
            fullCount = 0;
        }
        if (fullCount > starCount) {
            fullCount = starCount;
        }
    }

    /**
     * Whole stars only: StorageHelper.scoreLevel maps the truncated percent to a count, which is
     * then capped at starCount.
     */
    public void getStarNumNoHalf() {
        halfCount = 0;
        if (maxScore == 0) {
            fullCount = 0;
            return;
        }
        int percentStar = (int) (StorageHelper.toFloatTwoDecimals(score / maxScore) * 100);
        fullCount = StorageHelper.scoreLevel(percentStar);
        if (fullCount > starCount) {
            fullCount = starCount;
        }
    }

    public void getStarNumWithHalf() {
        fullCount = 0;
        halfCount = 0;
        if (maxScore == 0) {
            return;
        }
        // Stars come from the ratio run through StorageHelper.toFloatTwoDecimals, times 100 and
        // truncated. From 95 up there are 5 full stars. Below that, each 20 points is a full star,
        // and a remainder of 10 or more adds a half, e.g. 73 gives 3 full and 1 half.
        int percentStar = (int) (StorageHelper.toFloatTwoDecimals(score / maxScore) * 100);
        if (percentStar >= 95) {
            fullCount = 5;
            halfCount = 0;
        } else {
            fullCount = percentStar / 20;
            int temp = percentStar % 20;
            if (temp < 10) {
                halfCount = 0;
            } else {
                halfCount = 1;
            }
        }
        if (fullCount > starCount) {
            fullCount = starCount;
        }
        // These caps keep the fill indexes inside the arrays; with starCount 3 and 73 percent,
        // fullCount stays 3 and the half star is dropped.
        if (fullCount + halfCount > starCount) {
            halfCount = 0;
        }
    }

    /**
     * Runs from message 1 after the scale-in. It recounts the stars, gives the first fullCount
     * fill views the full drawable and the next halfCount the half one, hides every fill, and then
     * reveals the filled ones in turn with a bounce.
     */
    private void playFillAnimation() {
        getStarNum();
        for (int i = 0; i < fullCount; i++) {
            starFillViews[i].setBackgroundResource(starEntireRes);
        }
        for (int i = 0; i < halfCount; i++) {
            starFillViews[i + fullCount].setBackgroundResource(starHalfRes);
        }
        for (int i = 0; i < starCount; i++) {
            starFillViews[i].setVisibility(INVISIBLE);
        }

        fillAnimSet = new AnimatorSet();
        AnimatorSet prevSet = null;
        int starNum = fullCount + halfCount;
        for (int i = 0; i < starNum; i++) {
            final View viewScale = starFillViews[i];
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new BounceInterpolator());
            set.playTogether(
                    ObjectAnimator.ofFloat(viewScale, "scaleX", 0.1f, 1.1f, 0.9f, 1.0f),
                    ObjectAnimator.ofFloat(viewScale, "scaleY", 0.1f, 1.1f, 0.9f, 1.0f)
            );
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    if (!animating) {
                        return;
                    }
                    viewScale.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            set.setDuration(250);
            // The previous star's set waits on a 100 ms delay and the new set is placed after it,
            // so each star's bounce begins only after the one before it has finished.
            if (i > 0) {
                fillAnimSet.play(prevSet).after(100).before(set);
            } else {
                fillAnimSet.play(set);
            }
            prevSet = set;
        }
        fillAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Clearing the flag on both end and cancel means animateScore skips cancelling
                // when nothing is running.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                animating = false;
            }
        });
        fillAnimSet.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width is starCount stars plus starCount - 1 gaps; 5 stars of 36 px with 6 px gaps
        // give 204 by 36, and the margin layout adds edgePadding on each side.
        int newWidth = (starSize * starCount) + (starSpacing * (starCount - 1));
        int newHeight = starSize;
        if (layoutMode == layoutMargin) {
            newWidth += edgePadding * 2;
            newHeight += edgePadding * 2;
        }
        setMeasuredDimension(newWidth, newHeight);
    }

    /**
     * Set at construction and by setStarNum, cleared by the first animateScore call; while it is
     * set, an unchanged score still replays the animation.
     */
    private boolean firstLoad = true;

    public void setScore(float maxScore, float score) {
        if (layoutMode == layoutMargin) {
            animateScore(maxScore, score);
        } else {
            applyScore(maxScore, score);
        }
    }

    /**
     * Rebuilding leaves every star hidden, so the stored score is applied again. Setting firstLoad
     * first makes the margin layout replay even though the values are the same.
     */
    public void setStarNum(int starNum) {
        this.starCount = starNum;
        rebuildStars();
        firstLoad = true;
        setScore(maxScore, score);
    }

    /**
     * Only stores the mode; it takes effect at the next counting pass, in applyScore or in the
     * fill animation.
     */
    public void setmHalfType(int mHalfType) {
        this.halfType = mHalfType;
    }

    /**
     * Takes effect at once. Every background is shown; a fill is shown with the full drawable
     * below fullCount, with the half drawable for the next halfCount, and hidden otherwise, so 2
     * full and 1 half out of 5 shows fills 0, 1 and 2.
     */
    public void applyScore(float maxScore, float score) {
        this.maxScore = maxScore;
        this.score = score;
        // The counts are reset here because an unrecognised halfType makes getStarNum leave them
        // untouched.
        halfCount = 0;
        fullCount = 0;
        getStarNum();
        for (int i = 0; i < starCount; i++) {
            starBgViews[i].setVisibility(VISIBLE);
            if (i < fullCount) {
                starFillViews[i].setBackgroundResource(starEntireRes);
                starFillViews[i].setVisibility(VISIBLE);
            } else if (i < fullCount + halfCount) {
                starFillViews[i].setBackgroundResource(starHalfRes);
                starFillViews[i].setVisibility(VISIBLE);
            } else { // 默认显示空星，故空星不需要显示
                starFillViews[i].setVisibility(INVISIBLE);
            }
        }
    }

    public void animateScore(float maxScore, float score) {
        // Unchanged values replay the scale-in only on the first call after the stars are built.
        // Because the fields start at 0, a first call of (0, 0) still animates; later identical
        // calls do nothing.
        if (this.maxScore == maxScore && this.score == score) {
            if (firstLoad) {
                handler.sendEmptyMessage(2);
            }
        } else {
            // Pending messages are dropped, including a fill queued in the 150 ms gap, and
            // cancelling a set clears animating through its listener, so the old chain cannot
            // carry on once the new scale-in starts.
            if (animating) {
                handler.removeMessages(2);
                handler.removeMessages(1);
                if (showAnimSet != null && showAnimSet.isRunning()) {
                    showAnimSet.cancel();
                }
                if (fillAnimSet != null && fillAnimSet.isRunning()) {
                    fillAnimSet.cancel();
                }
            }
            this.maxScore = maxScore;
            this.score = score;
            handler.sendEmptyMessage(2);
        }

        if (firstLoad) {
            firstLoad = false;
        }
    }
}
