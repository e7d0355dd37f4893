/*
 * Shows the user's messages in a pull-to-refresh list. onCreate builds the shared plain-list page
 * through showSimpleList, binds the adapter to the messages list and calls load, which posts to
 * the message-list endpoint. A successful reply refills the list, notifies the adapter and shows
 * or hides the no-data layout. A reply whose success is not "true" shows the server's message, and
 * a network error shows a failure toast. The refresh header is finished on both paths, so the
 * spinner always stops.
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.mine.adapter.MsgAdapter;
import com.dalnoro.learnremit.view.mine.bean.MsgBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: the user's notices, newest first, unread ones marked; the server counts them read once
 * listed, so Mine's count clears on return.
 */
public class MyMessageActivity extends BaseActivity {

    /**
     * The adapter keeps this same list instance, so load clears and refills it in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private final List<MsgBean> messages = new ArrayList<>();
    private MsgAdapter adapter;
    private SmartRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = showSimpleList(this, "我的消息", "暂无消息");
        adapter = new MsgAdapter(messages);
        list.setAdapter(adapter);
        // This lookup works only because showSimpleList has already set the layout; before
        // setContentView it would return null.
        refresh = findViewById(R.id.swipe_refresh);
        refresh.setOnRefreshListener(layout -> load());
        load();
    }

    /** Mine's plain list page (activity_simple_list): the title, back, the empty prompt; its list. */
    static RecyclerView showSimpleList(BaseActivity activity, String title, String emptyPrompt) {
        StatusCompatibilityUtil.immersive(activity);
        activity.setContentView(R.layout.activity_simple_list);
        // The title bar gets top padding after the page goes immersive, so the title is not drawn
        // under the status bar.
        StatusCompatibilityUtil.setPaddingSmart(activity.getApplicationContext(), activity.findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(activity, true);
        ((TextView) activity.findViewById(R.id.tv_title)).setText(title);
        activity.findViewById(R.id.iv_back).setOnClickListener(v -> activity.finish());
        ((TextView) activity.findViewById(R.id.tv_prompt)).setText(emptyPrompt);
        // The layout's button is hidden here, so a page that needs it must make it visible again
        // after this call.
        activity.findViewById(R.id.btn).setVisibility(View.GONE);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(activity));
        return list;
    }

    private void load() {
        OkGo.<String>post(ConstantUtils.msgNoticeList).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The refresh is finished before parsing, so the spinner stops even when the reply
                // fails or cannot be parsed.
                refresh.finishRefresh(true);
                try {
                    JSONObject json = new JSONObject(response.body());
                    // optString turns a boolean true into "true", so both a boolean and a string
                    // success pass; a missing key gives "" and counts as failure.
                    if (!"true".equals(json.optString("success"))) {
                        showTextToastShort(MyMessageActivity.this, json.optString("message"));
                        return;
                    }
                    messages.clear();
                    // The whole list is replaced rather than appended, so each pull-to-refresh
                    // shows exactly the server's current list.
                    messages.addAll(JSON.parseArray(json.optString("data"), MsgBean.class));
                } catch (JSONException e) {
                    // A body that is not JSON leaves the list and the empty-state view as they
                    // were.
                    return;
                }
                adapter.notifyDataSetChanged();
                // The no-data layout shows only when a successful load returns no messages.
                findViewById(R.id.layout_no_data).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Passing false marks the refresh as failed, and the list keeps whatever it showed
                // before.
                refresh.finishRefresh(false);
                showTextToastShort(MyMessageActivity.this, "网络请求失败");
            }
        });
    }
}
