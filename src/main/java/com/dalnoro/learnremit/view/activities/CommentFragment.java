/*
 * Shows a paged, vertically scrolling list of instructor entries fetched from the server, and
 * opens an instructor detail screen when an entry is tapped. initView wires up the list, adapter
 * and refresh layout, then loads page 1. Pull-down resets to page 1 and pull-up advances the page
 * counter, and both go through getTeachList. On success, getTeachList replaces the shared
 * commentList for page 1 or appends to it for later pages, then redraws the adapter. A failure
 * with status "0" marks the end of data, and status "44" logs the user out to the login screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.dalnoro.learnremit.base.BaseFragment;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.adapter.CommentAdapter;
import com.dalnoro.learnremit.view.activities.bean.CommentBean;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {

    RecyclerView recyclerView;
    CommentAdapter commentAdapter;
    /**
     * Backing list that the adapter holds by reference; item clicks index this same list, so it
     * must not be swapped for another instance after the adapter is built.
     */
    List<CommentBean.DataDTO.ContentDTO> commentList = new ArrayList<>();
    private SmartRefreshLayout mSwipeRefresh;
    /**
     * Current page, starting at 1. Load-more advances it, refresh and onDestroyView reset it, and
     * a failed request for a later page steps it back.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) bindViewId(R.id.recyclerView);
        mSwipeRefresh = (SmartRefreshLayout) bindViewId(R.id.swipe_refresh);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // A new list is made each time the view is built, so no entries from an earlier view carry
        // over; the adapter is then built on this new list.
        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(commentList);
        recyclerView.setAdapter(commentAdapter);


        commentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                Intent intent = new Intent(getActivity(), InstructorDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped position indexes commentList directly, which holds because the
                // adapter displays this same list.
                bundle.putString("teachId", commentList.get(i).getTechId());
                bundle.putString("tagId", "");
                bundle.putString("Source", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        getTeachList(pageNo);
        mSwipeRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, for example from 2 to 3; onError steps
                // it back to 2 if page 3 fails.
                pageNo++;
                getTeachList(pageNo);
                // The loading indicator is closed at once, without waiting for the response.
                mSwipeRefresh.finishLoadMore(true);
            }
        });
        mSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears the no-more-data state that a status "0" response sets, so pull-up works
                // again after refreshing.
                mSwipeRefresh.resetNoMoreData();//恢复上拉状态
                pageNo = 1;
                getTeachList(pageNo);
                mSwipeRefresh.finishRefresh(true);

            }
        });


    }

    /**
     * 讲师列表
     */
    private void getTeachList(int pageNo) {
        // Both tag fields are sent empty; only the page number and page size vary between calls.
        PostRequest<String> request = OkGo.post(ConstantUtils.GetTeachList)
                .params("tagId", "")
                .params("tagName", "")
                .params("pageNo", pageNo)
                .params("pageSize", pageSize);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CommentBean commentBean = JSON.parseObject(response.body(), CommentBean.class);
                if (commentBean.getSuccess().equals("true")) {
                    // This pageNo is the method parameter, meaning the page this request asked
                    // for, not the field.
                    if (pageNo == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(commentBean.getData().getContent());
                    commentAdapter.notifyDataSetChanged();
                } else if (commentBean.getSuccess().equals("false") && commentBean.getStatus().equals("0")) {
                    Toast.makeText(getActivity(), commentBean.getMessage(), Toast.LENGTH_SHORT).show();
                    // Status "0" is treated as the end of data: the message is shown and pull-up
                    // stays disabled until the next refresh.
                    mSwipeRefresh.setNoMoreData(true);
                } else if (commentBean.getSuccess().equals("false") && commentBean.getStatus().equals("44")) {
                    // Status "44" closes every tracked activity, clears the saved preferences and
                    // starts the login screen in a new task.
                    ActivityCollector.finishAll();
                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferencesUtils.clear(getActivity());
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), commentBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Steps back only when the failed page is past 1 and the field still points at it.
                // For example, with the field at 3 and page 3 failing, the field becomes 2, so the
                // next pull-up asks for 3 again. If a refresh has already reset the field to 1, it
                // is left alone.
                if (pageNo > 1 && CommentFragment.this.pageNo == pageNo) {
                    CommentFragment.this.pageNo--;
                }
                // The fragment may already be detached when the error arrives, and then no toast
                // is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rebuilt view always starts again from page 1.
        pageNo = 1;
    }
}
