/*
 * Shows a paged, pull-to-refresh list of news items and opens a detail screen for a tapped item.
 * The adapter is bound once to the list field, so every load changes that same list in place and
 * then notifies the adapter. The page number field is shared by refresh, load-more and the request
 * callbacks: refresh resets it to 1, load-more advances it, and a failed request steps it back.
 * The server reports the end of the data as a failure with status "0", which turns off further
 * loading until the next refresh.
 */
package com.dalnoro.learnremit.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.bean.NewsBean;
import com.dalnoro.learnremit.view.home.adapter.HomeNewsAdapter;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsActivity extends BaseActivity {

    private TextView tv_title;
    private HomeNewsAdapter adapter;
    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old rows.
     */
    List<NewsBean.DataDTO> list = new ArrayList<>();
    RecyclerView recyclerView;
    private SmartRefreshLayout mSwipeRefresh;
    /**
     * Next page to request, counted from 1; each request asks for pageSize rows.
     */
    private  int pageNo = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_home_news);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(),findViewById(R.id.rl_title));
        // 状态栏暗色模式
        StatusCompatibilityUtil.darkMode(this, true);


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("资讯");

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeNewsAdapter(list);

        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped position indexes the backing list directly; the item's id is passed
                // on as "id".
                NewsBean.DataDTO item = list.get(position);
                bundle.putString("id", item.getId());
                readyGo(HomeNewsDetailsActivity.class,bundle);
            }
        });

        // The loading dialog is shown only for this first load, but every response callback
        // dismisses it.
        showLoadingDialog();
        getNewsList(pageNo);

        initData();
    }


    private void initData() {

        mSwipeRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // 上拉加载更多
                pageNo ++;
                getNewsList(pageNo);
                // Load-more is finished at once, before the response arrives, so the footer stops
                // spinning whatever the result.
                mSwipeRefresh.finishLoadMore(true);
            }
        });

        // 下拉刷新
        mSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the end-of-data state set when the server answered status "0", so
                // load-more works again after a refresh.
                mSwipeRefresh.resetNoMoreData();
                pageNo = 1;
                getNewsList(pageNo);
                mSwipeRefresh.finishRefresh(true);
            }
        });
    }

    /**
     * The parameter shadows the field: callbacks see the page that was requested, and onError
     * compares it with the field's current value.
     */
    private void getNewsList(int pageNo) {
            PostRequest request = OkGo.post(ConstantUtils.GetNewsList);
            request.params("pageNo",pageNo + "");
            request.params("pageSize",pageSize);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();

                NewsBean newsBean = JSON.parseObject(response.body(),NewsBean.class);

                if (newsBean.getSuccess().equals("true")){

                    // Page 1 replaces the list, so a refresh starts over; every later page is
                    // appended.
                    if (pageNo == 1){
                        list.clear();
                    }
                    list.addAll(newsBean.getData());
                    adapter.notifyDataSetChanged();
                }else {
                    // Status "0" is treated as the end of the data: the message is toasted and
                    // load-more is turned off until the next refresh.
                    if (newsBean.getSuccess().equals("false")&&newsBean.getStatus().equals("0")) {
                        Toast.makeText(HomeNewsActivity.this, newsBean.getMessage(), Toast.LENGTH_SHORT).show();
                        mSwipeRefresh.setNoMoreData(true);

                    }
                    else if(newsBean.getSuccess().equals("false")&&newsBean.getStatus().equals("44")){
                        // Status "44" logs out: all activities are closed, preferences cleared and
                        // login opened in a new task.
                        ActivityCollector.finishAll();
                        showTextToastShort(HomeNewsActivity.this,"您的账号在其他设备登录，请重新登录");
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SharedPreferencesUtils.clear(getApplicationContext());
                        getApplication().startActivity(intent);
                    }else{

                        Toast.makeText(HomeNewsActivity.this, newsBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                // The step back only happens if the field still holds the failed page. Example:
                // load-more sets pageNo to 3 and that request fails, so the field goes back to 2
                // and the next pull asks for 3 again. If a refresh has set the field to 1
                // meanwhile, it is left alone.
                if (pageNo > 1 && HomeNewsActivity.this.pageNo == pageNo) {
                    HomeNewsActivity.this.pageNo = pageNo - 1;
                }
                Toast.makeText(HomeNewsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }





}
