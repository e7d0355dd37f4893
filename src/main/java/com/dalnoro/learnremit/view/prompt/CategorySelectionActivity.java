/*
 * Lists the study categories that the JSON in the "datas" extra enables and routes a tapped
 * category to its next screen. getEntity turns the sync, spec and mock show flags into rows with
 * ids 1, 2 and 3, and a tap on a row's image or record label builds a Bundle from the incoming
 * extras. Id 1 opens UnitSelectActivity directly, while other taps go through getIsVip, whose
 * callback opens the exam, pattern or record screen or shows a purchase prompt. With empty
 * arguments getIsVip only refreshes the membership banner, as at start, after a purchase and on a
 * pay-success broadcast; getTime shows the material expiry when isCharge is 1.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.prompt.bean.AnalyzeBean;
import com.dalnoro.learnremit.view.prompt.bean.CategoryBean;
import com.dalnoro.learnremit.view.prompt.bean.VipTimeBean;
import com.dalnoro.learnremit.weigth.CustomAlertDialog;
import com.dalnoro.learnremit.weigth.DateUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 提示：类别选择
 */

public class CategorySelectionActivity extends BaseActivity {

    private ImageView ivRight;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSelectContent;
    private RecyclerView rvList;
    private TextView tvVip;
    private TextView tv_jiaocai;
    /**
     * Trail of earlier choices from the "opinion" extra; shown in the header and, on a tap,
     * extended with "-" and the category name for the next screen.
     */
    private String opinion;
    /**
     * Raw JSON from the "datas" extra, forwarded unchanged in every Bundle and parsed again by
     * getEntity.
     */
    private String datas;
    private AnalyzeBean datasbean;
    /**
     * Written only in getIsVip's callback; "1" means the user is treated as a member and the
     * chosen screen may open.
     */
    private String vipStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_category_select);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        //白色背景黑色字体
        StatusCompatibilityUtil.darkMode(this, true);

        initView();
        CategorySelectionAdapter categorySelectionAdapter = new CategorySelectionAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);


        rvList.setAdapter(categorySelectionAdapter);

        if (getIntent() != null) {
            datas = getIntent().getStringExtra("datas");

            datasbean=  JSON.parseObject(datas, AnalyzeBean.class);
        }
        // Must follow the read of datas, since getEntity parses that string; the adapter's
        // positions then match the list getEntity rebuilds inside the click handler.
        categorySelectionAdapter.setList(getEntity());

        // Only these two child views fire the listener below; taps elsewhere on a row do nothing.
        categorySelectionAdapter.addChildClickViewIds(R.id.iv_category_bg, R.id.tv_category_record);
        //在启动任何考试界面之前,先查询会员状态
        getIsVip(null, "", "","");

        categorySelectionAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // getEntity rebuilds the list from the same datas, so position indexes the same
                // filtered order the adapter shows; the id is 1, 2 or 3.
                String categoryType = getEntity().get(position).getId() + "";
                StringBuilder opinionBuilder = new StringBuilder(opinion);
                String categoryName = getEntity().get(position).getName();

                Bundle bundle;
                switch (view.getId()) {
                    case R.id.iv_category_bg:
                        // Example: opinion "Grade 3" and category "Sync" give "Grade 3-Sync" as
                        // the next screen's opinion.
                        opinionBuilder.append("-");

                        bundle = new Bundle();
                        bundle.putString("areaId", getIntent().getStringExtra("areaId"));
                        bundle.putString("materialsId", getIntent().getStringExtra("materialsId"));
                        bundle.putString("gradeId", getIntent().getStringExtra("gradeId"));
                        bundle.putString("datas", datas);
                        bundle.putString("opinion", opinionBuilder.append(categoryName).toString());
                        bundle.putString("id", categoryType);

                        // Category 1 skips the membership query, so no loading dialog is shown for
                        // it.
                        if (categoryType.equals("1")) {
                                Intent intent = new Intent(CategorySelectionActivity.this, UnitSelectActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);

                        } else {
                            // The loading dialog is closed in getIsVip's success callback, which
                            // then decides whether to navigate.
                            showLoadingDialog();
                            // clickType "1" makes the callback set vipStatus to "1" without
                            // reading ftfdVip, so a successful reply opens the screen for id 2 or
                            // 3.
                            getIsVip(bundle, "1", "start",categoryType);
                        }
                        break;
                    case R.id.tv_category_record:

                        bundle = new Bundle();
                        bundle.putString("materialsId", getIntent().getStringExtra("materialsId"));
                        bundle.putString("gradeId", getIntent().getStringExtra("gradeId"));
                        bundle.putString("trainingType", categoryType);
                        bundle.putString("datas", datas);


                        showLoadingDialog();
                        // Record taps pass id "0", which the callback maps to StudyRecordActivity;
                        // the tapped category id travels as trainingType instead.
                        getIsVip(bundle, "2", "record","0");
                        break;
                    default:
                        break;
                }


            }
        });
        // A charged material shows its own expiry date in tv_jiaocai next to the membership
        // banner.
        if (datasbean.isCharge == 1) {
            getTime();
        }
    }

    /**
     * Requests the material's expiry for the grade and material ids from the intent; the tag lets
     * onDestroy cancel the request.
     */
    private void getTime() {
        OkGo.<String>get(ConstantUtils.appFtfdJcExpdate)
                .params("grade", getIntent().getStringExtra("gradeId"))
                .params("ftfdJcId", getIntent().getStringExtra("materialsId"))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A body that is not JSON is only logged, leaving wholeJos null, so
                        // nothing is shown.
                        JSONObject wholeJos = null;
                        try {
                            wholeJos = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (wholeJos != null) {
                            String message = wholeJos.optString("message");


                            // optString turns a boolean true into "true", so this accepts the flag
                            // as a boolean or as a string.
                            if ("true".equals(wholeJos.optString("success"))) {
                                VipTimeBean vipTimeBean = new Gson().fromJson(response.body(), VipTimeBean.class);

                                // java.time needs API 26; on older devices the expiry text is not
                                // set.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    tv_jiaocai.setText("亲爱的同学，您当前的教材有效期至" + convertTimestampToDate(vipTimeBean.data.vipExpdate));
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Treats the value as epoch milliseconds and formats the UTC calendar date: 0 gives
     * "1970.01.01" and 86400000 gives "1970.01.02". A time late in a UTC day can show a different
     * date than the device's own zone would.
     */
    public static String convertTimestampToDate(long timestamp) {
        Instant instant = Instant.ofEpochMilli(timestamp);
        return instant.atZone(ZoneOffset.UTC).toLocalDate().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
    }
    /**
     * clickType picks the rule for vipStatus: "1" starts a category, "2" opens records, "" only
     * refreshes the banner. bundle and studyType go on to the purchase screen, and id chooses the
     * screen opened after a member check; with id "" nothing opens.
     */
    private void getIsVip(Bundle bundle, String clickType, String studyType,String id) {

        OkGo.<String>get(ConstantUtils.ftfdIsVip)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Closes the dialog before parsing, so it is dismissed even when the body
                        // cannot be read.
                        dismissLoadingDialog();
                        JSONObject wholeJos = null;
                        try {
                            wholeJos = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (wholeJos != null) {
                            String message = wholeJos.optString("message");


                            if ("true".equals(wholeJos.optString("success"))) {
                                JSONObject jsonObjectData = wholeJos.optJSONObject("data");
                                // Records and refreshes both grant access when the material is
                                // charged; otherwise ftfdVip from the reply decides.
                                if (clickType.equals("2")) {
                                    if(( datasbean.getIsCharge() == 1)){
                                        vipStatus = "1";
                                    }  else {
                                        vipStatus=jsonObjectData.optString("ftfdVip");
                                    }

                                } else if (clickType.equals("1")) {
                                    vipStatus = "1";

                                } else {
                                    if( datasbean.getIsCharge() == 1){
                                        vipStatus = "1";
                                    } else {
                                        vipStatus=jsonObjectData.optString("ftfdVip");
                                    }
                                }

                                // INVISIBLE keeps the banner's space. The prompt appears only for
                                // real taps, so background refreshes never open a dialog.
                                if (!"1".equals(vipStatus)) {
                                    tvVip.setVisibility(View.INVISIBLE);
                                    if (!clickType.equals("")) {
                                        showVipPrompt(bundle, clickType, studyType);
                                    }
                                } else {
                                    tvVip.setVisibility(View.VISIBLE);
                                    String ftfdVipExpdate = jsonObjectData.optString("ftfdVipExpdate");
                                    // optString yields the text "null" for a JSON null, which
                                    // hides the banner with GONE instead of parsing.
                                    if (!ftfdVipExpdate.equals("null")) {
                                        try {
                                            // The string is read as a long and formatted as
                                            // yyyy.MM.dd; a ParseException is only logged and
                                            // leaves the banner text as it was.
                                            String ftfdVipExpdate1 = DateUtils.longToString(Long.parseLong(ftfdVipExpdate), "yyyy.MM.dd");
                                            tvVip.setText("亲爱的同学，您当前的会员有效期至" + ftfdVipExpdate1);
                                            tvVip.setVisibility(View.VISIBLE);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        tvVip.setVisibility(View.GONE);
                                    }

                                    // Id "1" never reaches this point, since that category opens
                                    // directly in the click handler.
                                    if (!id.equals("")){
                                        if ("3".equals(id)) {
                                            Intent intent = new Intent(CategorySelectionActivity.this, ExamSelectActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        } else if ("2".equals(id)) {
                                            Intent intent = new Intent(CategorySelectionActivity.this, PatternSelectActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        } else if ("0".equals(id)) {
                                            Intent intent = new Intent(CategorySelectionActivity.this, StudyRecordActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    }

                                }


                            } else {
                                // Status 44 with a false flag ends the session: every activity is
                                // closed, stored preferences are cleared and LoginActivity is
                                // started from the application context, which needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                if (wholeJos.optString("success").equals("false") && wholeJos.optString("status").equals("44")) {
                                    ActivityCollector.finishAll();
                                    showTextToastShort(CategorySelectionActivity.this, "您的账号在其他设备登录，请重新登录");
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getApplicationContext());
                                    getApplication().startActivity(intent);
                                } else {
                                    // Any other failure shows the server's message.
                                    Toast.makeText(CategorySelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                    }
                });

    }

    /**
     * Offers a purchase to a non-member; the tapped action's bundle travels to OpenVipActivity as
     * "questionBundle" together with clickType and studyType.
     */
    private void showVipPrompt(Bundle bundle, String clickType, String studyType) {

        CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, R.layout.layout_prompt_vip);

        TextView tvContent = (TextView) customAlertDialog.getItemView(R.id.tv_content);
        TextView tvConfirm = (TextView) customAlertDialog.getItemView(R.id.tv_confirm);
        TextView tvCancel = (TextView) customAlertDialog.getItemView(R.id.tv_cancel);
        ImageView ivCancel = (ImageView) customAlertDialog.getItemView(R.id.iv_cancel);

        // Start taps label the dismiss button "跳过", other taps "取消"; either way it only closes the
        // dialog.
        if (clickType.equals("1")) {
            tvCancel.setText("跳过");
        } else {
            tvCancel.setText("取消");
        }

        tvConfirm.setText("去购买");
        tvContent.setText("您还未开通会员");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CategorySelectionActivity.this, OpenVipActivity.class);
                intent.putExtra("clickType", clickType);
                intent.putExtra("studyType", studyType);
                intent.putExtra("Source", "6");
                intent.putExtra("questionBundle", bundle);
                // Request code 1 is matched in onActivityResult; the dialog closes once the
                // purchase screen is launched.
                startActivityForResult(intent, 1);
                customAlertDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertDialog.dismiss();
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertDialog.dismiss();
            }
        });
    }

    /**
     * 获取实体类
     */
    private List<CategoryBean> getEntity() {

        // Parses datas again into a local that hides the field, so each call returns a new list.
        AnalyzeBean datasbean = JSON.parseObject(datas, AnalyzeBean.class);

        List<CategoryBean> categoryBeans = new ArrayList<>();
        if (datasbean.getSyncShow() == 1) {
            categoryBeans.add(new CategoryBean(datasbean.getSyncName(), 1, "学习记录"));
        }
        if (datasbean.getSpecShow() == 1) {
            categoryBeans.add(new CategoryBean(datasbean.getSpecName(), 2, "学习记录"));
        }
        if (datasbean.getMockShow() == 1) {
            categoryBeans.add(new CategoryBean(datasbean.getMockName(), 3, "学习记录"));
        }

        return categoryBeans;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the purchase screen triggers a refresh; the empty arguments mean
        // it updates the banner and opens nothing.
        if (requestCode == 1 && resultCode == 1) {
            getIsVip(null, "", "","");
        }
    }

    private void initView() {
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSelectContent = (TextView) findViewById(R.id.tv_select_content);
        rvList = (RecyclerView) findViewById(R.id.rv_list);

        ivBack.setOnClickListener(view -> {
            finish();
        });

        if (getIntent() != null) {
            // opinion is read here, before onCreate installs the click handler that copies it into
            // a StringBuilder.
            opinion = getIntent().getStringExtra("opinion");
            tvTitle.setText("类型选择");
            tvSelectContent.setText(opinion);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantUtils.FTFDPaySuccess);
        // Registered here and unregistered in onDestroy; the pair must stay matched, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(mRefreshBroadcastReceiver, filter);

        tvVip = (TextView) findViewById(R.id.tv_vip);
        tv_jiaocai = (TextView) findViewById(R.id.tv_jiaocai);
        View tvReset = findViewById(R.id.tv_reset);

        // Closes all activities except the main one, then starts over at region selection.
        tvReset.setOnClickListener(view -> {
            ActivityCollector.finishAllExcludeMain();
            startActivity(new Intent(CategorySelectionActivity.this, RegionSelectionActivity.class));
        });
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收广播刷新数据
            if (intent.getAction().equals(ConstantUtils.FTFDPaySuccess)) {
                // Empty arguments: the banner is refreshed, with no prompt and no navigation.
                getIsVip(null, "", "","");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
        // Cancels every request tagged with this activity, both getTime and getIsVip, so none
        // stays pending for a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 适配器
     */
    private static class CategorySelectionAdapter extends BaseQuickAdapter<CategoryBean, ItemHolder> {

        public CategorySelectionAdapter() {
            super(R.layout.item_category_select);
        }

        @Override
        protected void convert(@NonNull ItemHolder holder, CategoryBean categoryBean) {
            holder.tvCategroyName.setText(categoryBean.getName());
            holder.tvRecord.setText(categoryBean.getRecord());

            // Even ids use the second background and odd ids the first: id 2 gets ic_grade_bg_02,
            // ids 1 and 3 get ic_grade_bg_01.
            if (categoryBean.getId() % 2 == 0) {
                holder.ivCategroyName.setImageDrawable(getContext().getDrawable(R.mipmap.ic_grade_bg_02));
            } else {
                holder.ivCategroyName.setImageDrawable(getContext().getDrawable(R.mipmap.ic_grade_bg_01));
            }
        }
    }

    /**
     * ViewHolder
     */
    private static class ItemHolder extends BaseViewHolder {
        private ImageView ivCategroyName;
        private TextView tvCategroyName;
        private TextView tvRecord;

        /**
         * Looks up the row's views once; iv_category_bg and tv_category_record are the same ids
         * registered as clickable children in onCreate.
         */
        public ItemHolder(View view) {
            super(view);
            ivCategroyName = (ImageView) view.findViewById(R.id.iv_category_bg);
            tvCategroyName = (TextView) view.findViewById(R.id.tv_category_name);
            tvRecord = (TextView) view.findViewById(R.id.tv_category_record);

        }
    }
}
