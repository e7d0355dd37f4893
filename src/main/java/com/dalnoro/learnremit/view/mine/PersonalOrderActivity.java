/*
 * Shows the user's orders in a vertical RecyclerView with pull-to-refresh. onCreate sets up the
 * title, back icon and adapter, shows a loading dialog and posts the order request. Each response
 * is parsed with fastjson into OrderBean and then fills the list, shows the empty-state layout or
 * toasts the server message. Refreshing clears the rows and repeats the same request.
 */
package com.dalnoro.learnremit.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.mine.adapter.OrderAdapter;
import com.dalnoro.learnremit.view.mine.bean.OrderBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalOrderActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * This single list object is handed to OrderAdapter and is only cleared and refilled in place,
     * never reassigned.
     */
    private List<OrderBean.DataDTO> list = new ArrayList<>();
    private OrderAdapter adapter;
    private TextView tv_title;
    private SmartRefreshLayout mSwiperLayout;
    private View noDataLayout;
    private TextView tvPrompt;
    private TextView Btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);//透明化
        setContentView(R.layout.activity_person_order);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);

        mSwiperLayout = (SmartRefreshLayout) findViewById(R.id.mSwiperLayout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        noDataLayout = findViewById(R.id.layout_no_data);
        tvPrompt = noDataLayout.findViewById(R.id.tv_prompt);
        Btn = noDataLayout.findViewById(R.id.btn);
        tv_title.setText("我的订单");
        recyclerView=findViewById(R.id.recyclerView);
        ImageView back = findViewById(R.id.iv_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new OrderAdapter(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        showLoadingDialog();

        getOrderList();

        mSwiperLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Cleared before refetching, and the adapter is notified at once. The response
                // replaces the rows.
                list.clear();
                adapter.notifyDataSetChanged();
                getOrderList();
                // The refresh indicator is finished right after the request is posted, so it stops
                // before the response arrives, and no loading dialog covers a refresh.
                mSwiperLayout.finishRefresh(true);
            }
        });




    }

    private void getOrderList(){

        OkGo.<String>post(ConstantUtils.Odrallist)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        OrderBean orderBean = JSON.parseObject(response.body(), OrderBean.class);
                        // The dialog is dismissed on both the success and the error path,
                        // including when it was never shown during a refresh.
                        dismissLoadingDialog();
                        // The flag is compared as the string "true". The list is cleared again
                        // here, so the fetched orders replace any rows instead of adding to them.
                        if("true".equals(orderBean.getSuccess())){
                            noDataLayout.setVisibility(View.GONE);
                            list.clear();
                            list.addAll(orderBean.getData());
                            adapter.notifyDataSetChanged();
                        }else if(orderBean.getSuccess().equals("false")&&orderBean.getData()==null){
                            // A failure with no data shows the empty state only when no rows are
                            // on screen. After a refresh has cleared the list, this is always the
                            // case.
                            if (list.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (orderBean.getStatus().equals("0") && orderBean.getSuccess().equals("false")) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            tvPrompt.setText("暂无订单信息");
                            Btn.setVisibility(View.GONE);
                        }else {
                            // Any other response only toasts the server message and leaves the
                            // current rows and the empty-state layout as they were.
                            showTextToastShort(PersonalOrderActivity.this, orderBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure toasts a fixed message and leaves the list unchanged.
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(PersonalOrderActivity.this,"网络请求失败");
                    }
                });


    }
}
