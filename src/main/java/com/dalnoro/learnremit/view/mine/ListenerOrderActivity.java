/*
 * Shows order or spending records in a list that reloads on pull-to-refresh. onCreate attaches
 * ListenerOrderAdapter to a vertical RecyclerView and loads once. getOrderList shows a loading
 * dialog and GETs ftfdOrder. It checks the success flag with org.json, then parses the same body
 * with fastjson into ListenerOrderBean and replaces the adapter's rows with its data. Each row
 * shows the product name, pay time, order number and total amount.
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.mine.bean.ListenerOrderBean;
import com.dalnoro.learnremit.weigth.DateUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */
public class ListenerOrderActivity extends BaseActivity {

    private SmartRefreshLayout mSwiperLayout;
    private TextView tv_title;
    private View noDataLayout;
    private TextView Btn, tvPrompt;
    private RecyclerView recyclerView;
    private ListenerOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_listener_order);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        mSwiperLayout = findViewById(R.id.mSwiperLayout);
        tv_title = findViewById(R.id.tv_title);
        noDataLayout = findViewById(R.id.layout_no_data);
        tvPrompt = noDataLayout.findViewById(R.id.tv_prompt);
        Btn = noDataLayout.findViewById(R.id.btn);
        tv_title.setText("消费记录");
        recyclerView = findViewById(R.id.recyclerView);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        adapter = new ListenerOrderAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        getOrderList(); //获取订单列表
        mSwiperLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getOrderList(); //获取订单列表
                // This only starts the request, so the refresh header closes before the data
                // arrives; the loading dialog covers the wait.
                mSwiperLayout.finishRefresh(true);
            }
        });
    }

    /**
     * 获取订单
     */
    private void getOrderList() {
        showLoadingDialog();
        OkGo.<String>get(ConstantUtils.ftfdOrder).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed in both onSuccess and onError, so it closes after each
                // request, whether it succeeds or fails.
                dismissLoadingDialog();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(response.body());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A body that is not valid JSON leaves jo null, so neither the list nor a toast
                // changes and the earlier rows stay.
                if (null != jo) {
                    String message = jo.optString("message");
                    String success = jo.optString("success");
                    if ("true".equals(success)) {
                        // The body was already checked as JSON above; here it is parsed a second
                        // time into typed objects.
                        ListenerOrderBean bean = JSON.parseObject(response.body(), ListenerOrderBean.class);
                        // setList replaces all rows, so repeated refreshes do not add duplicates.
                        adapter.setList(bean.getData());
                    } else {//失败
                        Toast.makeText(ListenerOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Binds each order record to a row of item_listener_order through ItemHolder.
     */
    private class ListenerOrderAdapter extends BaseQuickAdapter<ListenerOrderBean.DataDTO, ItemHolder> {

        public ListenerOrderAdapter() {
            super(R.layout.item_listener_order);

        }

        @Override
        protected void convert(ItemHolder helper, ListenerOrderBean.DataDTO dataDTO) {

            helper.tvOrderName.setText(dataDTO.getProdName());
            try {
                // payDate is formatted as "yyyy-MM-dd HH:mm". If it throws a ParseException, the
                // time view keeps its previous text.
                helper.tvOrderTime.setText(DateUtils.longToString(dataDTO.getPayDate(), "yyyy-MM-dd HH:mm"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            helper.tvOrderNum.setText("订单号：" + dataDTO.getOdrNo());
            // The amount is shown exactly as returned, after a yuan sign, with no rounding or
            // decimal formatting.
            helper.tvOrderPrice.setText("¥" + dataDTO.getTotAmount());
        }

    }

    /**
     * Looks up the four row views once per holder, so convert can set them directly on every bind.
     */
    private static class ItemHolder extends BaseViewHolder {

        private TextView tvOrderName, tvOrderTime, tvOrderNum, tvOrderPrice;

        public ItemHolder(View itemView) {
            super(itemView);
            tvOrderName = itemView.findViewById(R.id.tv_order_name);
            tvOrderTime = itemView.findViewById(R.id.tv_order_time);
            tvOrderNum = itemView.findViewById(R.id.tv_order_num);
            tvOrderPrice = itemView.findViewById(R.id.tv_order_price);
        }

    }
}
