/*
 * Shows the ranking of one homework. onCreate reads the item from the "k_homework_bean" extra and
 * finishes if it is absent; it picks the parent homework id for holiday work and the item's own id
 * otherwise. fetchRankList posts homework_id, token and size 100 through OkHttp and parses the
 * reply on the callback thread. collectRanks fills rankedUsers and sends RANK_OK_WHAT, or
 * RANK_FAIL_WHAT is sent on failure, and onHandleMessage updates the views. Scrolling fades the
 * top bar in and the back icon out over the first 200 px.
 */
package com.zaltator.secondary.ui.learn.work;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.RankAdapter2;
import com.zaltator.secondary.download.HttpClientHolder;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.PointRankListInfoBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.SystemConstant;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 作业排行榜
 */
public class WorkRankingAct extends BaseActivity {

    private ImageView ivBack; //返回
    private RecyclerView rvRank; //list
    private TextView tvRankRate; //提示语
    private TextView tvWorkName; //作业名称
    private TextView tvRankNumber; //进榜人数
    private TextView tvTextTip; //说明
    /**
     * Saved from the layout so that an empty successful result can restore the tip after a failure
     * message has replaced it.
     */
    private CharSequence defaultTextTip; //默认说明

    private RankAdapter2 rankAdapter; //适配器
    private GridLayoutManager layoutManager;

    private LinearLayout layoutNoRank; //未拉取到数据提示页

    /**
     * Chooses between the competition and excellent-homework titles in initViews.
     */
    private boolean competition;
    private String homeworkId;
    private String courseType;
    private HomeworkListItemRes itemRes; //作业实体

    /**
     * Message codes posted through uiHandler from the OkHttp callbacks and handled in
     * onHandleMessage.
     */
    private final int RANK_OK_WHAT = 16;
    private final int RANK_FAIL_WHAT = 17;
    /**
     * Tapping the no-rank layout retries only while this is true; it is cleared before the
     * refetch, so repeated taps during loading do not start more requests.
     */
    private boolean loadFailed; //接口数据拉取失败标识

    /**
     * Cleared and filled off the main thread by fetchRankList and collectRanks, then handed to the
     * adapter in onHandleMessage.
     */
    private final ArrayList<PointRankListInfoBean.DataBean> rankedUsers = new ArrayList<>(); //进榜的集合数据

    private void loadIntentData() {
        if (getIntent() != null) {
            // If the extra is missing, itemRes stays null and onCreate finishes the activity.
            itemRes = (HomeworkListItemRes) getIntent().getSerializableExtra("k_homework_bean");
        }
    }

    private void initViews() {
        rvRank = findViewById(R.id.rv_rank);
        tvRankRate = findViewById(R.id.tv_rank_rate);
        tvWorkName = findViewById(R.id.tv_work_name);
        tvRankNumber = findViewById(R.id.tv_rank_number);
        tvTextTip = findViewById(R.id.tv_text_tip);
        defaultTextTip = tvTextTip.getText();
        layoutNoRank = findViewById(R.id.layout_no_work_rank);
        ivBack = findViewById(R.id.iv_back);
        NestedScrollView scrollView = findViewById(R.id.scrollview);

        initDuckLoadingViews();

        String title = competition ? "比赛排行榜" : "优秀作业榜";
        initTopBar("", title, "");

        //点击刷新数据
        layoutNoRank.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String param) {
                if (loadFailed) {
                    loadFailed = false;
                    fetchRankList();
                }
            }
        });

        ivBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String param) {
                exitPage();
            }
        });
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Example: scrollY 0 hides the bar, shows the back icon and sets the green status bar;
            // scrollY 50 gives bar alpha 0.25 and back alpha 0.75; 200 or more shows the bar fully
            // and switches to the light status bar.
            if (scrollY == 0) {
                topbarContentLayout.setAlpha(0f);
                ivBack.setAlpha(1f);
                //清除深色状态栏（代表白色状态栏）
                StatusBarUtils.getInstance().clearLightStatusBar(getActivity());
                //设置状态栏颜色
                StatusBarUtils.getInstance().setStatusBarColor(getActivity(), 0xFF3AD56F);
            } else if (scrollY < 200) {
                float bar = (float) scrollY / (float) 200;
                topbarContentLayout.setAlpha(bar);
                ivBack.setAlpha(1f - bar);
            } else {
                topbarContentLayout.setAlpha(1f);
                ivBack.setAlpha(0f);
                // 设为深色状态栏字体颜色
                StatusBarUtils.getInstance().setLightStatusBar(getActivity());
            }
        });
    }

    /**
     * 显示排名列表
     */
    private void showRankList() {
        //调用接口拉取最新的排名数据
        fetchRankList();

        // The request is started before the views and adapter below are set up; the adapter is
        // only filled later, in onHandleMessage.
        topbarContentLayout.setAlpha(0f);
        tvRankRate.setText(getString(R.string.str_rank_rate, AppPrefsUtils.getHomeworkRankRate()));
        tvWorkName.setText(itemRes.getName());

        rankAdapter = new RankAdapter2(WorkRankingAct.this);
        layoutManager = new GridLayoutManager(this, 2);
        rvRank.setLayoutManager(layoutManager);
        rvRank.setNestedScrollingEnabled(false); //禁止滚动，显示完整列表
        // With 2 spans and a space of s pixels, column 0 gets left 0 and right s - s/2, and column
        // 1 gets left s/2 and right 0, so the outer edges are flush and the inner gap adds up to
        // s. For example, s = 57 gives 29 + 28.
        rvRank.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spanCount = layoutManager.getSpanCount();
                int space = ScreenUtils2.dpToPx(19);
                int column = parent.getChildAdapterPosition(view) % spanCount;
                outRect.left = space * column / spanCount;
                outRect.right = space - (space * (column + 1) / spanCount);
                outRect.bottom = ScreenUtils2.dpToPx((16));
            }
        });
        rvRank.setAdapter(rankAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_ranking);
        StatusBarUtils.getInstance().clearLightStatusBar(WorkRankingAct.this);
        //设置状态栏颜色
        StatusBarUtils.getInstance().setStatusBarColor(WorkRankingAct.this, 0xFF3AD56F);
        loadIntentData();

        if (itemRes == null) {
            FileLogUtils.debug(logTag, "mItemRes == null");
            finish();
            return;
        }
        competition = itemRes.isCompetitionExam(); //是否比赛
        courseType = itemRes.getmCourseType(); //作业类型

        // Holiday homework is ranked by its parent homework id; all other homework uses its own
        // id.
        if (itemRes.isWorkHoliday()) {
            //假期作业使用parent_homework_id查排行榜
            homeworkId = itemRes.getParentHomeworkId();
        } else {
            homeworkId = itemRes.getId();
        }
        FileLogUtils.debug(logTag, "onCreate: homeworkId = " + homeworkId);

        initViews(); //初始化ui
        showRankList(); //默认调用接口
    }

    /**
     * 筛选出进榜的用户
     */
    private void collectRanks(PointRankListInfoBean rankBean) {
        // rate is the full score: total points for mistake work, 100 for course types 5, 9, 6 and
        // 4, and total points otherwise. Each other user's score becomes a percentage, e.g. score
        // 60 of total 80 is 75, and is kept when it reaches the threshold. The current user is
        // added first by comparing getAvg_point directly with the threshold, and is matched by id
        // in the server list so they are not added twice.
        float rate = itemRes.isWorkMistake() ? itemRes.getTotal_point() : ((StorageHelper.isType5(courseType) || StorageHelper.isType9(courseType)
                || StorageHelper.isType6(courseType) || StorageHelper.isType4(courseType)) ? 100 : itemRes.getTotal_point());

        //将自己加入list
        if (itemRes.getAvg_point() >= AppPrefsUtils.getHomeworkRankRate()) {
            PointRankListInfoBean.DataBean dataBean = new PointRankListInfoBean.DataBean();
            dataBean.setName(getUserLoginInfo().getUserName());
            dataBean.setUserId(StorageHelper.toIntSafe(getUserLoginInfo().getUserId()));
            rankedUsers.add(dataBean);
        }

        //遍历list
        for (PointRankListInfoBean.DataBean itemBean : rankBean.getData()) {
            if ((itemBean.getScore() * 100.0F / rate) >= AppPrefsUtils.getHomeworkRankRate()
                    &&(!TextUtils.equals(itemBean.getUserId() + "", getUserLoginInfo().getUserId()))){
                rankedUsers.add(itemBean);
            }
        }

        //赋值给adapter
        uiHandler.sendEmptyMessage(RANK_OK_WHAT);
    }

    /**
     * 根据作业获得排行榜
     */
    private void fetchRankList() {
        // The URL is logged with a query string only for the debug log; the actual request sends
        // the same id as a POST form.
        showDuckLoading();

        final String token = AppPrefsUtils.getToken();
        //point-service获得排行榜的接口的网址
        FileLogUtils.debug(logTag, "getRankList: " + SystemConstant.apiHost +
                "/point-service/homework/rank/list?homework_id=" + homeworkId);

        FormBody formBody = new FormBody.Builder()
                .add("homework_id", homeworkId)
                .add("token", token)
                .add("size", String.valueOf(100))
                .build();

        Request request = new Request.Builder()
                .url(SystemConstant.apiHost + "/point-service/homework/rank/list")
                .post(formBody)
                .build();

        Call call = HttpClientHolder.getHttpClient().newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.sendEmptyMessage(RANK_FAIL_WHAT);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                FileLogUtils.debug(logTag, "getRankList response: " + res);

                PointRankListInfoBean rankBean = (PointRankListInfoBean) JsonUtils.fromJson(res, PointRankListInfoBean.class);
                // A reply that cannot be parsed or has a non-zero code is handled the same way as
                // a network failure.
                if (rankBean == null || rankBean.getCode() != 0) {
                    uiHandler.sendEmptyMessage(RANK_FAIL_WHAT);
                } else {
                    // Cleared before collecting so a retry does not append onto the previous
                    // result.
                    rankedUsers.clear();
                    collectRanks(rankBean);
                }
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // On success, a non-empty rankedUsers shows the count and the grid; an empty one shows the
        // no-rank layout with the default tip. On failure, the failure text is shown and
        // loadFailed is set so the layout can retry.
        switch (msg.what) {
            case RANK_OK_WHAT:
                if (rankedUsers.size() > 0) { //显示排名
                    tvRankNumber.setVisibility(View.VISIBLE);
                    rvRank.setVisibility(View.VISIBLE);
                    tvRankNumber.setText(getString(R.string.str_rank_number, rankedUsers.size()));
                    rankAdapter.setItems(rankedUsers);
                    layoutNoRank.setVisibility(View.GONE);
                } else { //未进榜，不显示数据
                    tvTextTip.setText(defaultTextTip);
                    tvRankNumber.setVisibility(View.GONE);
                    rvRank.setVisibility(View.GONE);
                    layoutNoRank.setVisibility(View.VISIBLE);
                }

                hideDuckLoadingAfterMinTime();
                break;
            case RANK_FAIL_WHAT: //刷新失败
                hideDuckLoadingAfterMinTime();
                loadFailed = true;
                tvTextTip.setText(getString(R.string.str_load_rank_fail));
                tvRankNumber.setVisibility(View.GONE);
                rvRank.setVisibility(View.GONE);
                layoutNoRank.setVisibility(View.VISIBLE);
                break;
        }
    }
}
