/*
 * Shows one instructor's profile and lets the user start an order for one of the instructor's
 * priced tags. initView reads the instructor id, tag id and Source from the launching intent and
 * calls getTeachDetail, whose response fills three images, the name, up to six coloured tag chips
 * and the dataList behind the RecyclerView. Tapping a row posts a user-info check first. Depending
 * on that reply's success and status fields, the tap opens PaymentOrderActivity for that row,
 * offers a dialog to update profile data first, forces a fresh login, or shows the server message.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.adapter.InstructorAdapter;
import com.dalnoro.learnremit.view.activities.bean.TeachDetailBean;
import com.dalnoro.learnremit.weigth.FlowLayout;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstructorDetailActivity extends BaseActivity {
    FlowLayout flow;
    RecyclerView recyclerView;
    TextView tv_title;
    ImageView ivAdv1;
    ImageView ivAdv2;
    CircleImageView ivTeachPic;
    TextView tvTeachName;
    private String teachId;
    private String tagId;
    /**
     * Shared by the adapter and the detail callback: rows are appended here, and a tapped row's
     * position indexes straight into this list in openPaymentOrder.
     */
    private List<TeachDetailBean.DataDTO.TeachTagListDTO> dataList = new ArrayList<>();
    InstructorAdapter adapter;
    /**
     * Copied from the "Source" extra and passed on unchanged to the payment screen; actId is only
     * filled when this is "4".
     */
    private String source;
    private String actId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_instructor_detail);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        //设置状态栏字体颜色
        StatusCompatibilityUtil.darkMode(this, true);

        // initView has already sent the detail request by the time the loading dialog is shown;
        // that request's callbacks are what dismiss it.
        initView();
        showLoadingDialog();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets dataList while it is still empty; rows appear only after getTeachDetail
        // appends to it and calls notifyDataSetChanged.
        adapter = new InstructorAdapter(dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Each tap shows the loading dialog again; both callbacks of checkUserInformation
                // dismiss it.
                showLoadingDialog();
                checkUserInformation(position);
            }
        });

    }

    /**
     * Posts a check with no parameters, then routes the tapped position by the reply; pos is
     * carried through so whichever path proceeds opens the row that was tapped.
     */
    private void checkUserInformation(int pos) {
        OkGo.<String>post(ConstantUtils.checkUserInfo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        try {
                            // optString turns a missing field into an empty string, so a reply
                            // whose success is neither "true" nor "false" only closes the loading
                            // dialog.
                            org.json.JSONObject json = new org.json.JSONObject(response.body());
                            String success = json.optString("success");
                            String status = json.optString("status");
                            String message = json.optString("message");
                            if (success.equals("true")) {
                                openPaymentOrder(pos);
                            } else if (success.equals("false")) {
                                if (status.equals("44")) {
                                    // Status 44 closes every activity tracked by ActivityCollector
                                    // and clears stored preferences before showing the login
                                    // screen. NEW_TASK is required because the activity is started
                                    // from the application context rather than from an activity.
                                    ActivityCollector.finishAll();
                                    showTextToastShort(getApplicationContext(), "您的账号在其他设备登录，请重新登录");
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getApplicationContext());
                                    getApplicationContext().startActivity(intent);
                                } else if (status.equals("10")) {
                                    // Statuses 10 and 20 show the same text; showWarningDialog
                                    // uses the status to pick which profile screen its confirm
                                    // button opens.
                                    showWarningDialog(status, "维护信息更便于老师进行更优质的点评", pos);
                                } else if (status.equals("20")) {
                                    showWarningDialog(status, "维护信息更便于老师进行更优质的点评", pos);
                                } else {
                                    showTextToastShort(InstructorDetailActivity.this, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the payment bundle from row i. For example, a tap on position 2 sends
     * dataList.get(2)'s amount as "fee" and its tag id as "tagId", turned into strings by
     * concatenation with "". actId is null unless Source was "4".
     */
    private void openPaymentOrder(int i) {
        Bundle bundle = new Bundle();
        bundle.putString("Source", source);
        bundle.putString("fee", dataList.get(i).getComAmount() + "");
        bundle.putString("tagId", dataList.get(i).getTechTagId() + "");
        bundle.putString("teachId", teachId);
        bundle.putString("actId", actId);
        readyGo(PaymentOrderActivity.class, bundle);
    }

    private void showWarningDialog(String status, String value, int pos) {
        // Reuses the dialog_logout layout with new text. The transparent window background leaves
        // only the layout's own drawing visible.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_logout, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);
        // The views are looked up through the dialog after show(), because an AlertDialog builds
        // its content when it is first shown.
        dialog.show();
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(value);
        confirm.setText("去更新");
        // Cancel does not block the purchase: it closes the dialog and still opens the payment
        // order for the same row.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPaymentOrder(pos);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens ChooseUserTypeActivity for "10" or PersonalInformationActivity for
                // "20", passing the status as commitIs. It does not open the payment order, so the
                // user must tap the row again after updating.
                if (status.equals("10")) {
                    Intent intent = new Intent(InstructorDetailActivity.this, ChooseUserTypeActivity.class);
                    intent.putExtra("commitIs", "10");
                    startActivity(intent);
                } else if (status.equals("20")) {
                    Intent intent = new Intent(InstructorDetailActivity.this, PersonalInformationActivity.class);
                    intent.putExtra("commitIs", "20");
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });

    }

    private void initView() {
        flow = findViewById(R.id.flow);
        recyclerView = findViewById(R.id.recyclerView);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("讲师详情");
        ivAdv1 = findViewById(R.id.iv_adv1);
        ivAdv2= findViewById(R.id.iv_adv2);
        ivTeachPic = findViewById(R.id.iv_instructor_pic);
        tvTeachName = findViewById(R.id.tv_teach_name);

        // Without extras no detail request is sent, and the page keeps only the fixed title.
        if (getIntent().getExtras() != null) {
            teachId = getIntent().getStringExtra("teachId");
            tagId = getIntent().getStringExtra("tagId");
            source = getIntent().getStringExtra("Source");
            // actId is read only for Source "4"; otherwise it stays null and is forwarded as null.
            if (source.equals("4")) {
                actId = getIntent().getStringExtra("actId");
            }
            getTeachDetail();
        }
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Posts the instructor id under the key "techId" together with tagId. On success it fills the
     * header views, the chips and the list; on a false success flag it shows the server's message
     * instead.
     */
    private void getTeachDetail() {
        OkGo.<String>post(ConstantUtils.TeachDetail)
                .params("techId", teachId)
                .params("tagId", tagId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        // fastjson maps the raw body onto TeachDetailBean, and success is compared
                        // as the string "true".
                        TeachDetailBean bean = JSON.parseObject(response.body(), TeachDetailBean.class);
                        if ("true".equals(bean.getSuccess())) {

                            // Each of the three images is loaded by appending the relative path
                            // from the response to a fixed prefix. White is shown both while
                            // loading and on failure, so a broken image leaves a blank area.
                            Glide.with(InstructorDetailActivity.this)
                                    .load("https://statics.host.example/zwpgupl/dst" + bean.getData().getDetailIntroducePict())
                                    .placeholder(R.color.white) //图片加载出来前，显示的图片
                                    .error(R.color.white) //图片加载失败后，显示的图片
                                    .into(ivAdv2);

                            Glide.with(InstructorDetailActivity.this)
                                    .load("https://statics.host.example/zwpgupl/dst" + bean.getData().getDetailPict())
                                    .placeholder(R.color.white) //图片加载出来前，显示的图片
                                    .error(R.color.white) //图片加载失败后，显示的图片
                                    .into(ivAdv1);
                            Glide.with(InstructorDetailActivity.this)
                                    .load("https://statics.host.example/zwpgupl/dst" + bean.getData().getHeadPict())
                                    .placeholder(R.color.white) //图片加载出来前，显示的图片
                                    .error(R.color.white) //图片加载失败后，显示的图片
                                    .into(ivTeachPic);
                            tvTeachName.setText(bean.getData().getTechName());

                            // Appends rather than replaces. That is sound only because
                            // getTeachDetail runs once, from initView during onCreate.
                            dataList.addAll(bean.getData().getTeachTagList());
                            List<String> data = new ArrayList<>();
                            for (int i = 0; i < dataList.size(); i++) {
                                data.add(dataList.get(i).getTagName());
                            }
                            // The chip row is capped at six while the list keeps every tag. For
                            // example, 9 tags give 6 chips and 9 rows, and 3 tags give 3 chips and
                            // 3 rows.
                            int length = data.size() > 6 ? 6 : data.size();
                            for (int i = 0; i < length; i++) {
                                //根据item布局文件获取view
                                TextView textView = (TextView) LayoutInflater.from(InstructorDetailActivity.this).inflate(R.layout.item_author_flag, flow, false);
                                // Index i selects bg_tag0 to bg_tag5, one background per chip
                                // position. The cap of six ensures no chip is left without one.
                                if (i == 0) {
                                    textView.setBackgroundResource(R.drawable.bg_tag0);
                                } else if (i == 1) {
                                    textView.setBackgroundResource(R.drawable.bg_tag1);
                                } else if (i == 2) {
                                    textView.setBackgroundResource(R.drawable.bg_tag2);
                                } else if (i == 3) {
                                    textView.setBackgroundResource(R.drawable.bg_tag3);
                                } else if (i == 4) {
                                    textView.setBackgroundResource(R.drawable.bg_tag4);
                                } else if (i == 5) {
                                    textView.setBackgroundResource(R.drawable.bg_tag5);
                                }
                                textView.setText(data.get(i));
                                flow.addView(textView);
                            }

                            adapter.notifyDataSetChanged();
                            dismissLoadingDialog();
                        } else {
                            dismissLoadingDialog();
                            showTextToastShort(InstructorDetailActivity.this, bean.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(InstructorDetailActivity.this, "网络请求失败");
                    }
                });

    }

}
