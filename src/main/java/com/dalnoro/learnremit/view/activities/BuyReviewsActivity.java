/*
 * Shows a paged list of comment entries for one activity, whose actId comes from the launching
 * intent, and opens InstructorDetailActivity when an entry is tapped. Pages are fetched with a
 * 1-based page number and a fixed page size of 10. Pull-to-refresh requests page 1, which replaces
 * the list, and load-more requests the next page, which is appended. A failed request rolls the
 * page counter back, so the same page is asked for again next time.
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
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
import com.dalnoro.learnremit.view.activities.adapter.CommentAdapter;
import com.dalnoro.learnremit.view.activities.bean.CommentBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyReviewsActivity extends BaseActivity {

    private TextView tv_title;
    private SmartRefreshLayout mSwipeRefresh;
    RecyclerView recyclerView;
    /**
     * This list is replaced in onCreate just before the adapter is built. The adapter and the
     * request callback both use the field as it stands when they run.
     */
    List<CommentBean.DataDTO.ContentDTO> commentList = new ArrayList<>();
    CommentAdapter commentAdapter;
    /**
     * 1-based page counter: load-more increments it, refresh resets it to 1, and a failed
     * load-more decrements it.
     */
    private int pageNo =1;
    private int pageSize = 10;
    private String actId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //实现沉浸式
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_buy_reviews);
        StatusCompatibilityUtil.setPaddingSmart(
                getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // Without extras, actId stays null and no first page is requested.
        if (getIntent().getExtras() != null){
            actId = getIntent().getStringExtra("actId");
            getTeachList(pageNo);
        }

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("购买点评");
        ImageView iv_right = findViewById(R.id.iv_right);
        // The right icon is hidden, so the background set on it next is not shown.
        iv_right.setVisibility(View.GONE);
        iv_right.setBackgroundResource(R.mipmap.ic_search);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(commentList);
        recyclerView.setAdapter(commentAdapter);

        commentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(BuyReviewsActivity.this, InstructorDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Source", "4");
                bundle.putString("actId", actId);
                bundle.putString("teachId",commentList.get(position).getTechId());
                // Takes the tag id from the first element of the tapped entry's teachTagList.
                bundle.putString("tagId",commentList.get(position).getTeachTagList().get(0).getTagId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        mSwipeRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The counter is raised before the request. On page 2 it becomes 3, and if that
                // request fails, onError puts it back to 2.
                pageNo++;
                getTeachList(pageNo);
                // The load-more indicator is finished at once, without waiting for the response.
                mSwipeRefresh.finishLoadMore(true);
            }
        });
        mSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // resetNoMoreData clears the flag set on a status "0" response, so load-more works
                // again after a refresh.
                mSwipeRefresh.resetNoMoreData();
                pageNo = 1;
                getTeachList(pageNo);
                mSwipeRefresh.finishRefresh(true);
            }
        });
    }

    /**
     * The pageNo parameter shadows the field. The callbacks use it to know which page this
     * response belongs to, even if the field has changed since the request was sent.
     */
    private void getTeachList(final int pageNo) {

        OkGo.<String>post(ConstantUtils.appTechList4actId)
                .params("actId", actId)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        CommentBean commentBean = JSON.parseObject(response.body(), CommentBean.class);
                        if (commentBean.getSuccess().equals("true")){
                            // Page 1 replaces the list contents, and later pages are appended.
                            if (pageNo==1){
                                commentList.clear();
                            }
                            commentList.addAll(commentBean.getData().getContent());
                            commentAdapter.notifyDataSetChanged();
                        }else if (commentBean.getSuccess().equals("false")&& commentBean.getStatus().equals("0")){
                            Toast.makeText(BuyReviewsActivity.this, commentBean.getMessage(), Toast.LENGTH_SHORT).show();
                            mSwipeRefresh.setNoMoreData(true);
                        }else if (commentBean.getSuccess().equals("false")&&commentBean.getStatus().equals("44")){
                            // Status "44" finishes the collected activities, shows the re-login
                            // toast, clears stored preferences and starts LoginActivity in a new
                            // task.
                            ActivityCollector.finishAll();
                            BaseActivity.showTextToastShort(BuyReviewsActivity.this,"您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(BuyReviewsActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(BuyReviewsActivity.this);
                            startActivity(intent);
                        }else {
                            Toast.makeText(BuyReviewsActivity.this, commentBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Rolls back only when the failed page is above 1 and the field still
                        // points to it. If the field is 3 and page 3 fails, it becomes 2, so the
                        // next load-more asks for page 3 again. A failed page-1 refresh, or a
                        // field already reset by a refresh, is left alone.
                        if (pageNo > 1 && BuyReviewsActivity.this.pageNo == pageNo) {
                            BuyReviewsActivity.this.pageNo--;
                        }
                        Toast.makeText(BuyReviewsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
