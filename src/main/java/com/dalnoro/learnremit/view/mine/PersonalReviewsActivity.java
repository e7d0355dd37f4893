/*
 * Shows the signed-in user's review entries as a paged list fetched by POST, with pull-to-refresh
 * and load-more on a SmartRefreshLayout. The field list backs the adapter, and pageNo tracks the
 * last page asked for. Tapping an item's child views opens the upload, detail or review screens.
 * Tapping the course link either opens the course screen at once or first runs the presenter's
 * login. In that case xeUrl carries the tapped item's link into loginSuccess, which stores the
 * returned tokens, syncs them into a XiaoEWeb view and then opens the course screen.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.model.LoginXeModel;
import com.dalnoro.learnremit.mvp.presenter.LoginXePresenter;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.bean.XiaoeBean;
import com.dalnoro.learnremit.view.home.bean.WsShtListBean;
import com.dalnoro.learnremit.view.mine.adapter.ReviewsAdapter;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LoginXeContract.View so the presenter can report the result of xelogin() back through
 * loginSuccess or loginError.
 */
public class PersonalReviewsActivity extends BaseActivity implements LoginXeContract.View {
    private ImageView ivBack;

    private SmartRefreshLayout mSwipeRefresh;
    private TextView tvTitle;
    private RecyclerView recyclerView;

    ReviewsAdapter adapter;
    /**
     * This is the same list object handed to the adapter, so every change is followed by
     * notifyDataSetChanged and adapter positions index straight into it.
     */
    private List<WsShtListBean.DataDTO.ContentDTO> list = new ArrayList<>();

    /**
     * The 1-based page last requested: incremented by load-more, reset to 1 by refresh, and
     * stepped back when a load-more request fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    private XiaoEWeb xiaoEWeb;

    LoginXePresenter presenter;
    /**
     * Set when the course link is tapped and read later in loginSuccess, after the asynchronous
     * login finishes.
     */
    private String xeUrl;

    private TextView Btn;
    private TextView tvPrompt;
    private View noDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_person_reviews);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        //状态栏暗色
        StatusCompatibilityUtil.darkMode(this, true);

        // Built before initData registers the click listener that may call presenter.xelogin().
        presenter = new LoginXePresenter(new LoginXeModel(), this);

        noDataLayout = findViewById(R.id.layout_no_data);
        tvPrompt = noDataLayout.findViewById(R.id.tv_prompt);
        Btn = noDataLayout.findViewById(R.id.btn);

        // The empty-state layout is only made visible when the server reports failure while the
        // list is empty.
        tvPrompt.setText("暂无购买任何作品");
        Btn.setText("去购买");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("我的点评");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ReviewsAdapter(list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        mSwipeRefresh = (SmartRefreshLayout) findViewById(R.id.swipe_refresh);
        // The dialog is dismissed in both onSuccess and onError of the first request.
        showLoadingDialog();

        getFindWsShtList(pageNo);

        // Must run after adapter and mSwipeRefresh are assigned, because it registers listeners on
        // both.
        initData();

    }

    private void initData() {
        // Only these three child view ids fire onItemChildClick, and the handler branches on which
        // one was tapped.
        adapter.addChildClickViewIds(R.id.tv_match_name, R.id.tv_to_course, R.id.tv_to_eval);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {
                    case R.id.tv_match_name:
                        // Entries with status "3" open the upload screen and all others open the
                        // detail screen. Both receive the entry's id and status.
                        if (list.get(position).getStatus().equals("3")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("shtId", list.get(position).getId());
                            bundle.putString("status", list.get(position).getStatus());
                            Intent intent = new Intent(PersonalReviewsActivity.this, UploadShtActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("shtId", list.get(position).getId());
                            bundle.putString("status", list.get(position).getStatus());
                            Intent intent = new Intent(PersonalReviewsActivity.this, ShtDetailActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                        break;
                    case R.id.tv_to_course:
                        xeUrl = list.get(position).getXeUrl();
                        // A non-empty token_key in preferences, written by loginSuccess, means the
                        // course login already happened. Otherwise navigation is deferred until
                        // the presenter's callback.
                        if (!TextUtils.isEmpty((CharSequence) SharedPreferencesUtils.get(PersonalReviewsActivity.this, ConstantUtils.token_key, ""))) {
                            Intent intent;
                            intent = new Intent(PersonalReviewsActivity.this, PersonalCourseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "课程详情");
                            bundle.putString("xeUrl", list.get(position).getXeUrl());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            presenter.xelogin();
                        }
                        break;
                    // The review screen receives only the entry id.
                    case R.id.tv_to_eval:
                        Bundle bundle = new Bundle();
                        bundle.putString("shtId", list.get(position).getId());
                        Intent intent = new Intent(PersonalReviewsActivity.this, LookShtActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        break;
                }

            }
        });
        //上拉加载监听
        mSwipeRefresh.setOnLoadMoreListener(refreshLayout -> {
            // The pre-increment requests the next page, e.g. page 2 after page 1 has loaded. If
            // that request fails, onError moves pageNo back to 1.
            getFindWsShtList(++pageNo);
            mSwipeRefresh.finishLoadMore(true);
        });

        //下拉刷新
        mSwipeRefresh.setOnRefreshListener(refreshLayout -> {
            // Clears the no-more-data flag set by the status "0" branch, so load-more works again
            // after a refresh.
            mSwipeRefresh.resetNoMoreData();
            pageNo = 1;
            getFindWsShtList(1);
            mSwipeRefresh.finishRefresh(true);
        });


        // Sends a broadcast with the JumpReview action and closes this screen.
        Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(ConstantUtils.JumpReview);
                sendBroadcast(intent);
                finish();
            }
        });

    }

    /**
     * The parameter pageNo shadows the field, and onError compares the two to tell whether this
     * request is still the latest one.
     */
    private void getFindWsShtList(int pageNo) {
        OkGo.<String>post(ConstantUtils.FindWsShtList)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        WsShtListBean wsShtListBean = JSON.parseObject(response.body(), WsShtListBean.class);
                        if (wsShtListBean.getSuccess().equals("true")) {
                            // Page 1 replaces the list contents and later pages append to it.
                            if (pageNo == 1) {
                                noDataLayout.setVisibility(View.GONE);
                                list.clear();
                            }
                            list.addAll(wsShtListBean.getData().getContent());
                            adapter.notifyDataSetChanged();
                        } else if (wsShtListBean.getSuccess().equals("false") && list.size() == 0 && !"44".equals(wsShtListBean.getStatus())) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else if (wsShtListBean.getSuccess().equals("false") && wsShtListBean.getStatus().equals("0")) {
                            Toast.makeText(PersonalReviewsActivity.this, wsShtListBean.getMessage(), Toast.LENGTH_SHORT).show();
                            // Status "0" with items present shows the server message and stops
                            // further load-more.
                            mSwipeRefresh.setNoMoreData(true);
                        } else if (wsShtListBean.getSuccess().equals("false") && wsShtListBean.getStatus().equals("44")) {
                            // Status "44" finishes all tracked activities and clears all stored
                            // preferences. It then starts the login screen from the application
                            // context, which is why FLAG_ACTIVITY_NEW_TASK is added.
                            ActivityCollector.finishAll();
                            showTextToastShort(PersonalReviewsActivity.this, "您的账号在其他设备登录，请重新登录");
                            Intent intent1 = new Intent(getApplicationContext(), LoginActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            getApplication().startActivity(intent1);
                        } else {
                            Toast.makeText(PersonalReviewsActivity.this, wsShtListBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        // Rolls back only a failed load-more that is still current. For example,
                        // if page 3 fails while the field is 3, it returns to 2 so the next
                        // load-more retries page 3. Page 1 failures never decrement, and a refresh
                        // that already reset the field is left alone.
                        if (pageNo > 1 && pageNo == PersonalReviewsActivity.this.pageNo) {
                            PersonalReviewsActivity.this.pageNo--;
                        }
                        showTextToastShort(PersonalReviewsActivity.this, "网络请求失败");
                    }
                });
    }

    @Override
    public void loginSuccess(XiaoeBean xiaoeBean) {
        // The web view is built inside web_layout at full width and height and loads the main
        // course URL.
        RelativeLayout webBox = findViewById(R.id.web_layout);
        xiaoEWeb = XiaoEWeb.with(this)
                .setWebParent(webBox, new ViewGroup.LayoutParams(-1, -1))
                .useDefaultUI()
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))

                .buildWeb()
                .loadUrl(ConstantUtils.xiaoeMain);

        // The tokens are saved before the XEToken is built, because the token is assembled by
        // reading them back from preferences.
        SharedPreferencesUtils.put(this, ConstantUtils.token_value, xiaoeBean.getData().getToken_value());
        SharedPreferencesUtils.put(this, ConstantUtils.token_key, xiaoeBean.getData().getToken_key());
        //设置XEToken
        XEToken token = new XEToken(String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.token_key, ""))
                , String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.token_value, "")));
        // Pushes the token into the web view so its session uses the new login.
        xiaoEWeb.sync(token);
        Intent intent;
        intent = new Intent(this, PersonalCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "课程详情");
        // Uses the link saved when the course item was tapped, so the user lands on that course
        // after logging in.
        bundle.putString("xeUrl", xeUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void loginError(String error) {
        // A failed login only shows the error text. xeUrl stays set and no navigation happens.
        BaseActivity.showTextToastShort(this, error);
    }
}
