/*
 * Lists guided works in pages of ten. onResume and pull-to-refresh load page 1, and swipe-up loads
 * pageNo + 1. The OkGo callback replaces works on page 1, appends on later pages, and refreshes
 * the adapter. pageNo records the last page loaded successfully, so a failed load-more retries the
 * same page.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.mine.adapter.GuidWorkAdapter;
import com.dalnoro.learnremit.view.mine.bean.GuideWorkBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 指导作品: the works the user guided as a teacher, ten a page (pull to refresh, swipe up for
 * more); a work opens its detail, which marks it read. Mine refreshes its count on return.
 */
public class GuideWorkActivity extends BaseActivity {

    /**
     * The adapter shares this list by reference. It is mutated in place, so the adapter sees the
     * changes after notifyDataSetChanged.
     */
    private final List<GuideWorkBean.DataDTO.ContentDTO> works = new ArrayList<>();
    private GuidWorkAdapter adapter;
    private SmartRefreshLayout refresh;
    /**
     * Advanced only in onSuccess after a successful reply, never when the request is sent.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain swipe_refresh and layout_no_data, since both are looked up after
        // this call.
        RecyclerView list = MyMessageActivity.showSimpleList(this, "指导作品", "暂无指导作品");
        adapter = new GuidWorkAdapter(works);
        adapter.setOnItemClickListener((a, view, position) -> {
            Intent intent = new Intent(this, GuideWorkDetailActivity.class);
            // position indexes works directly, which holds because the adapter is built on this
            // same list.
            intent.putExtra("id", works.get(position).getId());
            startActivity(intent);
        });
        list.setAdapter(adapter);
        refresh = findViewById(R.id.swipe_refresh);
        refresh.setOnRefreshListener(layout -> load(1));
        refresh.setOnLoadMoreListener(layout -> load(pageNo + 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads page 1, which clears works and drops any later pages
        // already shown.
        load(1);
    }

    private void load(int page) {
        OkGo.<String>post(ConstantUtils.guideWorkList).params("pageNo", String.valueOf(page)).params("pageSize", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both finish calls run whether refresh or load-more started the request,
                        // so the indicator stops either way.
                        refresh.finishRefresh(true);
                        refresh.finishLoadMore(true);
                        try {
                            JSONObject json = new JSONObject(response.body());
                            if (!"true".equals(json.optString("success"))) {
                                // A failed reply with status "0" is taken as the end of the list
                                // and stops load-more. Any other failure leaves load-more enabled.
                                refresh.setNoMoreData("0".equals(json.optString("status")));
                                showTextToastShort(GuideWorkActivity.this, json.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is ignored without a toast, leaving the list
                            // unchanged.
                            return;
                        }
                        GuideWorkBean bean = JSON.parseObject(response.body(), GuideWorkBean.class);
                        pageNo = page;
                        if (page == 1) {
                            works.clear();
                        }
                        works.addAll(bean.getData().getContent());
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.layout_no_data).setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        refresh.finishRefresh(false);
                        refresh.finishLoadMore(false);
                        showTextToastShort(GuideWorkActivity.this, "网络请求失败");
                    }
                });
    }
}
