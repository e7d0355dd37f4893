/*
 * Lists the membership tiers returned by the server, lets the user pick one, and hands the chosen
 * tier's id and price to PaymentOrderActivity. It also passes on an optional referral code and
 * extras copied from this activity's own intent. The selected row index `pos` is shared by three
 * places: the item click listener, the list-load callback (which re-applies it) and pay(). A
 * separate card-payment row opens CardPaymentActivity instead. A receiver registered in initView
 * and unregistered in onDestroy closes the page when the payment-success action is broadcast. The
 * referral-code row recolours while the soft keyboard is visible.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.activities.CardPaymentActivity;
import com.dalnoro.learnremit.view.activities.PaymentOrderActivity;
import com.dalnoro.learnremit.view.prompt.bean.VipBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipActivity extends BaseActivity {

    private RecyclerView rvList;
    private OpenVipAdapter adapter;
    private TextView tvPay;
    private TextView tvCancel;
    private LinearLayout llCardPay;
    /**
     * Filled only by the getVipList success callback, which appends to it. getVipList is called
     * only from onCreate, so the tiers are loaded once per activity instance.
     */
    private List<VipBean> list = new ArrayList<>();
    /**
     * Defaults to 0, so the first tier is preselected once the list loads and pay() works without
     * any click. pay() checks it against list.size() before indexing.
     */
    private int pos;
    private EditText et_recommend_code;
    private TextView tv_recommend_code;
    private RelativeLayout accelerate;
    /**
     * Read from the "clickType" extra. The value "1" gives the cancel button its skip label; any
     * other value gives it the cancel label.
     */
    private String clickType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_open_vip);

        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(),findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);

        // Must run before the adapter is attached, because rvList and the other views are only
        // assigned inside initView.
        initView();
        adapter = new OpenVipAdapter();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        // The request is asynchronous, so the click listener set just below is already in place
        // before any rows exist.
        getVipList();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Stores the row so pay() charges for it, then lets the adapter redraw the
                // highlight.
                pos = position;
                OpenVipActivity.this.adapter.setChecked(pos);
            }

        });
    }

    private void getVipList() {
        showLoadingDialog();
        // The body is expected to be a JSON object with "success", "message" and a "data" array of
        // tiers.
        OkGo.<String>get(ConstantUtils.ftfdVipList)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        JSONObject jsonObject = null;
                        try {
                            // If parsing fails, jsonObject stays null and nothing happens beyond
                            // dismissing the dialog.
                            jsonObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            String message = jsonObject.optString("message");
                            // Compared as text, so both a JSON boolean true and the string "true"
                            // count as success; optString turns the boolean into "true".
                            boolean success = "true".equals(jsonObject.optString("success"));
                            if (success) {
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject1 = dataArray.optJSONObject(i);
                                    // Each tier becomes VipBean(id, name, buyPrice). Because
                                    // optString is used, missing keys arrive as empty strings
                                    // rather than null.
                                    list.add(new VipBean(jsonObject1.optString("id"), jsonObject1.optString("name"), jsonObject1.optString("buyPrice")));
                                }
                                adapter.setList(list);
                                // Re-applies the current selection, usually row 0, so a highlight
                                // is visible as soon as the rows appear.
                                adapter.setChecked(pos);
                            } else {
                                Toast.makeText(OpenVipActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // After a network error the list stays empty, so pay() returns early and
                        // tapping pay does nothing.
                        dismissLoadingDialog();
                    }
                });
    }

    private void initView() {
        rvList = findViewById(R.id.rv_list);
        tvPay = findViewById(R.id.tv_pay);
        View ivBack = findViewById(R.id.iv_back);
        tvCancel = findViewById(R.id.tv_cancel);
        llCardPay = findViewById(R.id.ll_card_pay);
        et_recommend_code = findViewById(R.id.et_recommend_code);
        tv_recommend_code = findViewById(R.id.tv_recommend_code);
        et_recommend_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rejects a leading zero by clearing the whole field. For example, pasting "0123"
                // leaves it empty. The clear re-enters this watcher with an empty sequence, which
                // fails the length check, so the change does not loop.
                if (charSequence.length() > 0 && charSequence.charAt(0) == '0') {
                    et_recommend_code.setText("");                                    // 将当前内容置空
                    et_recommend_code.setError("第一位不能为0");  // 提醒用户第一位不能为0
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (!text.isEmpty()) {
                    try {
                        int number = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        accelerate = findViewById(R.id.accelerate);
        final View rootView = findViewById(R.id.root_layout);
        // Runs on every layout pass of the root view, which includes the passes triggered when the
        // keyboard opens or closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                // The part of the window hidden below the visible frame. With a 2000 px root and
                // visible bottom 1200, keypadHeight is 800, which exceeds 300 (15%), so the
                // keyboard is treated as shown. With bottom 2000 it is 0.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 如果软键盘高度超过屏幕高度的15%，则认为软键盘已弹出
                    // 软键盘已弹出，修改字体颜色为白色
                    tv_recommend_code.setTextColor(Color.WHITE);
                    et_recommend_code.setTextColor(Color.WHITE);
                    et_recommend_code.setHintTextColor(Color.WHITE);
                    accelerate.setBackgroundResource(R.drawable.background_image);
                } else {
                    // 软键盘已收起，修改字体颜色为黑色
                    tv_recommend_code.setTextColor(Color.BLACK);
                    et_recommend_code.setTextColor(Color.BLACK);
                    et_recommend_code.setHintTextColor(Color.GRAY);
                    // Resource id 0 removes the background that was set while the keyboard was
                    // open.
                    accelerate.setBackgroundResource(0);
                }
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("会员类型选择");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBtnClick();
            }
        });
        llCardPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the caller's "Source" extra unchanged to the card-payment screen.
                String source = getIntent().getStringExtra("Source");
                Intent intent = new Intent(OpenVipActivity.this, CardPaymentActivity.class);
                intent.putExtra("Source", source);
                startActivityForResult(intent, 1);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.FTFDPaySuccess);
        // Paired with unregisterReceiver in onDestroy. initView runs once per onCreate, so there
        // is exactly one registration to undo.
        registerReceiver(mRefreshBroadcastReceiver, filter);
        if (getIntent() != null) {
            clickType = getIntent().getStringExtra("clickType");
            // Requires the "clickType" extra to be present, since equals is called on it directly.
            if (clickType.equals("1")) {
                tvCancel.setText("跳过");
            } else {
                tvCancel.setText("取消");
            }
        }
    }

    private void cancelBtnClick() {
        // Both values simply close the page; clickType only changes the button's label.
        if (clickType.equals("1")) {
            finish();
        } else {
            finish();
        }
    }

    private void pay() {
        // No-op while the list is still empty, i.e. before loading finishes or after a failed
        // load.
        if (pos >= list.size()) {
            return;
        }
        String source = getIntent().getStringExtra("Source");

        Intent intent = new Intent(this, PaymentOrderActivity.class);
        String studyType = getIntent().getStringExtra("studyType");
        Bundle bundle = new Bundle();
        bundle.putString("Source", source);
        bundle.putString("price", list.get(pos).getVipPrice());
        bundle.putString("id", list.get(pos).getId());
        bundle.putString("studyType", studyType);
        bundle.putString("referralCode", et_recommend_code.getText().toString());
        // "Source" decides which extra ids are added. "6" forwards questionBundle unless studyType
        // is "question", "7" adds ftfdJcId and gradeId, and "8" adds ftfdSjId. Any other source
        // starts nothing. Each branch sets result code 1 before finishing, so the caller sees it.
        if ("6".equals(source)) {
            // studyType must be non-null for source "6", because equals is called on it.
            if (!studyType.equals("question")) {
                Bundle questionBundle = getIntent().getBundleExtra("questionBundle");
                intent.putExtra("questionBundle", questionBundle);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            setResult(1);
            finish();

        } else if ("7".equals(source)) {
            String ftfdJcId = getIntent().getStringExtra("ftfdJcId");
            String gradeId = getIntent().getStringExtra("gradeId");
            bundle.putString("ftfdJcId", ftfdJcId);
            bundle.putString("gradeId", gradeId);
            intent.putExtras(bundle);
            startActivity(intent);
            setResult(1);
            finish();
        } else if ("8".equals(source)) {
            String ftfdSjId = getIntent().getStringExtra("ftfdSjId");
            bundle.putString("ftfdSjId", ftfdSjId);
            intent.putExtras(bundle);
            startActivity(intent);
            setResult(1);
            finish();
        }
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the page when the payment-success action defined in ConstantUtils arrives.
            if (intent.getAction().equals(ConstantUtils.FTFDPaySuccess)) {
                // 支付成功，关闭页面
                finish();
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    private class OpenVipAdapter extends BaseQuickAdapter<VipBean, OpenVipActivity.ItemHolder> {

        /**
         * Starts at 0, matching the activity's default `pos`.
         */
        int checkPos = 0;

        public OpenVipAdapter() {
            super(R.layout.item_open_vip);
        }

        @Override
        protected void convert(OpenVipActivity.ItemHolder helper, VipBean item) {

            helper.tvVipType.setText(item.getVipName());
            helper.tvVipPrice.setText("￥" + item.getVipPrice());

            // The checked row is bound with the selected state cleared, and every other row with
            // it set. The item layout's drawables decide how each state looks.
            if (checkPos == getItemPosition(item)) {
                helper.llBg.setSelected(false);
                helper.tvVipPrice.setSelected(false);
                helper.tvVipType.setSelected(false);
            } else {
                helper.llBg.setSelected(true);
                helper.tvVipPrice.setSelected(true);
                helper.tvVipType.setSelected(true);
            }
        }

        public void setChecked(int pos) {
            this.checkPos = pos;
            // Rebinds every row, so the previously checked row loses its state as well.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the three item views looked up once per holder, so convert can use them directly on
     * every bind.
     */
    private static class ItemHolder extends BaseViewHolder {
        private LinearLayout llBg;
        private TextView tvVipType;
        private TextView tvVipPrice;

        public ItemHolder(View convertView) {
            super(convertView);
            tvVipType = convertView.findViewById(R.id.tv_vip_type);
            tvVipPrice = convertView.findViewById(R.id.tv_vip_price);
            llBg = convertView.findViewById(R.id.ll_bg);
        }
    }
}
