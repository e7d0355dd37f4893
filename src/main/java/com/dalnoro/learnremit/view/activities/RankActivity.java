/*
 * Shows a leaderboard for the group named by the "groupId" intent extra. It posts a page request
 * of up to 100 entries, parses the reply with fastjson into RankBean and replaces the contents of
 * the list the adapter holds, and pull-to-refresh resets the page to 1 and requests again. A reply
 * with success "false" and status "44" ends every activity tracked by ActivityCollector, clears
 * stored preferences and starts the login screen in a new task. Any other failed reply or network
 * error is shown as a toast.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.adapter.RankAdapter;
import com.dalnoro.learnremit.view.activities.bean.RankBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面
 */
public class RankActivity extends BaseActivity {
    RecyclerView recyclerView;
    /**
     * The adapter keeps this same instance, so updates must change it in place (clear and addAll)
     * and then notify the adapter; assigning a new list would leave the adapter showing stale
     * rows.
     */
    List<RankBean.DataDTO.ContentDTO> list = new ArrayList<>();
    RankAdapter adapter;
    private SmartRefreshLayout mSwipeRefresh;
    /**
     * Sent as the page size on every request, so one page holds up to 100 entries.
     */
    private int pageSize = 100;
    /**
     * Reset to 1 on refresh; in this class only page 1 is ever requested.
     */
    private int pageNo = 1;
    /**
     * groupId is sent to the server as the "groupsId" parameter.
     */
    private String groupId,actId;
    private TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this); //设置沉浸式
        setContentView(R.layout.activity_rank);
        StatusCompatibilityUtil.setPaddingSmart(this.getApplicationContext(), this.findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);  //黑色图标
        groupId=getIntent().getStringExtra("groupId");
        actId=getIntent().getStringExtra("actId");
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("排行榜");
        ImageView iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView=findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(RankActivity.this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RankAdapter(list);
        recyclerView.setAdapter(adapter);
        // Initial load of the first page when the screen opens.
        getRankList(pageNo);
        // 下拉刷新
        mSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                //刷新的时候恢复“没有更多数据”提示，这样才能使上拉加载生效
                mSwipeRefresh.resetNoMoreData();
                pageNo = 1;//重新定义页码，重新加载数据
                getRankList(pageNo);
                // The request is asynchronous, so the refresh indicator ends as soon as the
                // request is sent and the list changes later, when the reply arrives.
                mSwipeRefresh.finishRefresh(true);//传入false表示刷新失败
            }
        });
    }
    /**
     * The page number passed in is sent as-is, together with the fixed page size and the group id.
     */
    private void getRankList(final int pageNo) {
        PostRequest<String> post = (PostRequest<String>) OkGo.<String>post(ConstantUtils.GetRankList)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize)
                .params("groupsId",groupId);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final RankBean rankBean = JSON.parseObject(response.body(), RankBean.class);
                // "success" is compared as the string "true".
                if (rankBean.getSuccess().equals("true")) {
                    // Clearing first means each reply replaces the whole list, so only the rows
                    // from the latest page are shown.
                    list.clear();
                    list.addAll(rankBean.getData().getContent());
                    adapter.notifyDataSetChanged();

                }else if (rankBean.getSuccess().equals("false") && rankBean.getStatus().equals("44")) {
                    //请重新登录
                    ActivityCollector.finishAll();
                    showTextToastShort(RankActivity.this, "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // NEW_TASK is needed because the login screen is started from the Application
                    // context rather than from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Preferences are cleared before the login screen starts.
                    SharedPreferencesUtils.clear(getApplicationContext());
                    getApplication().startActivity(intent);
                }else {
                    // Any other reply shows the server's message text.
                    Toast.makeText(RankActivity.this, rankBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(RankActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
