/*
 * Lists the editions for the grade and area passed in and, when one is tapped, runs a chain of
 * requests. getIsVip records the membership status, then validEdit checks the edition against the
 * locally stored version and saves any new data. Depending on the result, the chain opens
 * CategorySelectionActivity, opens a payment screen, reloads the list, or shows the server's
 * message. The tapped item lives in dataDTO and the membership result in vipStatus, because both
 * are read in later asynchronous callbacks. The three request methods tag their calls with this
 * activity, and onDestroy cancels them by that tag.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.FileUtil;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.util.onKeyDownUtil;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.PayInstructionsActivity;
import com.dalnoro.learnremit.view.activities.PayInstructionsProActivity;
import com.dalnoro.learnremit.view.prompt.bean.MaterialsSelectionBean;
import com.dalnoro.learnremit.weigth.CustomAlertDialog;
import com.dalnoro.learnremit.weigth.DateUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialsSelectionActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvSelectContent;
    private TextView tvReset;
    private RecyclerView rvMaterials;
    private String opinion;
    private String areaId;
    private String gradeId;
    private TextView tvTitle;
    /**
     * Built on ls, so list changes go through ls followed by notifyDataSetChanged.
     */
    MaterialsAdapter materialsAdapter;
    List<MaterialsSelectionBean.DataDTO> ls = new ArrayList<>();
    /**
     * Local store keyed by "editionId_gradeId"; validEdit reads the stored version from it and
     * writes new data back under the same key.
     */
    private FtfdTrainingSource ftfdTrainingSource;
    /**
     * The last tapped item, kept here because the validEdit callback and startToCategoryPage read
     * it after the network calls return; a later tap replaces it.
     */
    private MaterialsSelectionBean.DataDTO dataDTO;
    /**
     * Set by getIsVip; the value "1" selects vipFee for the price, and any other value selects
     * noVipFee.
     */
    private String vipStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_materials_select);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);

        // initView must come first because initData writes to tvTitle, tvSelectContent and
        // rvMaterials; initData also fills gradeId and areaId before getMaterials sends them.
        initView();
        initData();
        getMaterials();
    }

    /**
     * GET on ConstantUtils.ftfdEdition, with gradeId and areaId (sent as districtId) as query
     * parameters.
     */
    private void getMaterials() {
        OkGo.<String>get(ConstantUtils.ftfdEdition)
                .params("gradeId", gradeId)
                .params("districtId", areaId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Runs before parsing, so it also closes the dialog reopened by
                        // validEdit's status-20 branch. A body that is not JSON leaves the list
                        // unchanged and shows nothing.
                        dismissLoadingDialog();
                        JSONObject jsObj =null;
                        try {
                            jsObj = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsObj != null) {
                            // {"success":"true"/"false","message":"result",data:{***}}
                            String message = jsObj.optString("message");
                            String success = jsObj.optString("success");

                            if ("true".equals(success)){
                                MaterialsSelectionBean materialsSelectionBean = JSON.parseObject(response.body(), MaterialsSelectionBean.class);
                                // Clears ls before adding, so a reload from the status-20 branch
                                // replaces the entries already listed.
                                ls.clear();
                                ls.addAll(materialsSelectionBean.getData());
                                materialsAdapter.notifyDataSetChanged();
                            }else {
                                Toast.makeText(MaterialsSelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        MaterialsSelectionActivity.this. dismissLoadingDialog();
                    }
                });

    }

    private void initData() {


        if (getIntent() != null) {
            opinion = getIntent().getStringExtra("opinion");
            gradeId = getIntent().getStringExtra("gradeId");
            areaId = getIntent().getStringExtra("areaId");
            // The selection text from the previous screens is shown as-is at the top.
            tvTitle.setText("模块选择");
            tvSelectContent.setText(opinion);

        }

        ftfdTrainingSource = new FtfdTrainingSource();
        materialsAdapter = new MaterialsAdapter(ls);
        rvMaterials.setAdapter(materialsAdapter);
        materialsAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only proceeds when isClickAllowed() returns true; any other tap is ignored.
            if (!onKeyDownUtil.isClickAllowed()) {
                return;
            }
            dataDTO = materialsAdapter.getItem(position);
            // Stored in the static ConstantUtils.freeTimes before membership is checked;
            // getFreeTimes must hold an integer string, or parseInt throws NumberFormatException.
            ConstantUtils.freeTimes=Integer.parseInt(dataDTO.getFreeTimes());
            getIsVip();

        });
    }

    /**
     * Opens the loading dialog. The paths that end the chain here close it, and on success the
     * dialog stays open until validEdit's callback closes it.
     */
    private void getIsVip() {
        showLoadingDialog();
        OkGo.<String>get(ConstantUtils.ftfdIsVip)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsObj = null;
                        try {
                            jsObj = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsObj != null) {
                            String message = jsObj.optString("message");
                            String success = jsObj.optString("success");

                            if ("true".equals(success)){
                                JSONObject data = jsObj.optJSONObject("data");
                                // Written to the field, not a local, because the status-30 branch
                                // in validEdit and showVipPrompt read it later.
                                MaterialsSelectionActivity.this.vipStatus = data.optString("ftfdVip");
                                if ("1".equals(vipStatus)){
                                    String ftfdVipExpdate = data.optString("ftfdVipExpdate");
                                    try {
                                        DateUtils.longToString(Long.parseLong(ftfdVipExpdate), "yyyy.MM.dd");
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The chain continues whatever the membership status is; only the
                                // price chosen later depends on it.
                                validEdit(dataDTO);
                            }else if(jsObj.optString("success").equals("false")&&jsObj.optString("status").equals("44")){
                                // logged in on another device: force re-login
                                MaterialsSelectionActivity.this. dismissLoadingDialog();
                                // finishAll runs before the login screen starts. The new-task flag
                                // is required because startActivity is called on the Application
                                // rather than on an Activity. Saved preferences are cleared before
                                // the start.
                                ActivityCollector.finishAll();
                                showTextToastShort(MaterialsSelectionActivity.this,"您的账号在其他设备登录，请重新登录");
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferencesUtils.clear(getApplicationContext());
                                getApplication().startActivity(intent);
                            }else {
                                MaterialsSelectionActivity.this. dismissLoadingDialog();
                                Toast.makeText(MaterialsSelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The body was not JSON, so the dialog is closed with no message.
                            MaterialsSelectionActivity.this. dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        MaterialsSelectionActivity.this. dismissLoadingDialog();
                    }
                });
    }

    private void validEdit(MaterialsSelectionBean.DataDTO dataDTO) {
        // The cache key is the edition id, "_" and gradeId, e.g. id "12" and grade "3" give "12_3".
        // setData below uses the same key.
        String version = ftfdTrainingSource.getVersion(dataDTO.id + "_" + gradeId);
        // Sends the stored version, or whatever getVersion returns when nothing is stored under
        // the key, together with the edition, grade and district ids. The reply's success flag and
        // status choose the next step.
        OkGo.<String>get(ConstantUtils.validateEdition)
                .params("editionId", dataDTO.id)
                .params("gradeId", gradeId)
                .params("districtId", areaId)
                .params("version", version)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Runs on every successful response, before parsing and even for a body
                        // that is not JSON.
                        FileUtil.saveUnitDataToText(MaterialsSelectionActivity.this, response.body(), "aaaaaaa");

                        dismissLoadingDialog();
                        JSONObject jsObj =null;
                        try {
                            jsObj = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsObj != null) {
                            // {"success":"true"/"false","message":"result",data:{***}}
                            String message = jsObj.optString("message");
                            String success = jsObj.optString("success");

                            if ("true".equals(success)){
                                JSONObject data = jsObj.optJSONObject("data");
                                String outFtfdTrainingDtoList =null;
                                int dataVersion;
                                // Data is stored only when a data object is present, but the
                                // category page opens below either way.
                                if (data != null) {
                                   outFtfdTrainingDtoList = data.optString("outFtfdTrainingDtoList");
                                    // optInt gives 0 when version is missing or not a number.
                                    dataVersion = data.optInt("version");

                                    // OkGo delivers this callback on the main thread. The default
                                    // Realm configuration is set to allow writes on the UI thread
                                    // just before setData stores the data.
                                    Realm.setDefaultConfiguration(new RealmConfiguration.Builder().allowWritesOnUiThread(true).build());
                                    ftfdTrainingSource.setData(dataVersion, dataDTO.id + "_" + gradeId, outFtfdTrainingDtoList);
                                }
                                    startToCategoryPage(dataDTO.id);
                            }else {
                                // Cases: 40 opens the category page as on success. 20 shows the
                                // message, reopens the dialog and reloads the list. 30 opens
                                // PayInstructionsProActivity. Any other status, including 0 when
                                // status is missing, shows the message.
                                int status = jsObj.optInt("status");
                                if (40 == status) {
                                    startToCategoryPage(dataDTO.id);
                                } else if (20 == status) {
                                    Toast.makeText(MaterialsSelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                                    showLoadingDialog();
                                    getMaterials();
                                } else if (30 == status) {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(MaterialsSelectionActivity.this, PayInstructionsProActivity.class);
                                    bundle.putString("ftfdJcId", dataDTO.id);
                                    bundle.putString("gradeId", gradeId);
                                    // For example, vipStatus "1" sends dataDTO.vipFee, while "0"
                                    // or null sends noVipFee.
                                    bundle.putString("price", "1".equals(vipStatus)?dataDTO.vipFee:dataDTO.noVipFee);
                                    bundle.putString("studyType", "question");
                                    bundle.putString("Source", "7");
                                    // Reads the field, which holds the same item passed to
                                    // validEdit as its parameter.
                                    bundle.putString("showtime", MaterialsSelectionActivity.this.dataDTO.effeDays);
                                    bundle.putString("noVipFee", MaterialsSelectionActivity.this.dataDTO.noVipFee);

                                    bundle.putString("clickType", "1");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }else {
                                    Toast.makeText(MaterialsSelectionActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        MaterialsSelectionActivity.this. dismissLoadingDialog();
                    }
                });
    }

    /**
     * Passes the opinion text unchanged, the area, grade and edition ids, and the whole tapped
     * item serialized with Gson under "datas".
     */
    private void startToCategoryPage(String id) {
        StringBuilder builder = new StringBuilder(opinion);
        Bundle bundle = new Bundle();
        bundle.putString("opinion", builder.toString());
        bundle.putString("areaId", areaId);
        bundle.putString("materialsId", id);
        bundle.putString("gradeId", gradeId);
        bundle.putString("datas", new Gson().toJson(dataDTO));
        Intent intent = new Intent(MaterialsSelectionActivity.this, CategorySelectionActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvSelectContent = findViewById(R.id.tv_select_content);
        tvReset = findViewById(R.id.tv_reset);
        rvMaterials = findViewById(R.id.rv_materials);

        ivBack.setOnClickListener(view -> this.finish());
        // Closes the selection screens except the main one, then restarts the flow at region
        // selection.
        tvReset.setOnClickListener(view -> {
            ActivityCollector.finishAllExcludeMain();
            startActivity(new Intent(this, RegionSelectionActivity.class));
        });
    }
    /**
     * Builds the membership prompt. "去购买" opens PayInstructionsActivity with the same keys as the
     * status-30 branch except showtime and noVipFee. The skip text and the close icon only dismiss
     * the dialog.
     */
    private void showVipPrompt(MaterialsSelectionBean.DataDTO item) {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, R.layout.layout_prompt_vip);
        TextView tvContent = (TextView) customAlertDialog.getItemView(R.id.tv_content);
        TextView tvConfirm = (TextView) customAlertDialog.getItemView(R.id.tv_confirm);
        TextView tvCancel = (TextView) customAlertDialog.getItemView(R.id.tv_cancel);
        ImageView ivCancel = (ImageView) customAlertDialog.getItemView(R.id.iv_cancel);
        tvCancel.setText("跳过");
        tvConfirm.setText("去购买");
        tvContent.setText("你还未开通会员");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();

                Bundle bundle = new Bundle();
                Intent intent = new Intent(MaterialsSelectionActivity.this, PayInstructionsActivity.class);
                bundle.putString("ftfdJcId", item.id);
                bundle.putString("gradeId", gradeId);
                // Same price rule as the status-30 branch: vipFee only when vipStatus is "1".
                bundle.putString("price", "1".equals(vipStatus)?item.vipFee:item.noVipFee);
                bundle.putString("studyType", "question");
                bundle.putString("Source", "7");
                bundle.putString("clickType", "1");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with this activity; getMaterials, getIsVip and
        // validEdit all tag with it.
        OkGo.getInstance().cancelTag(this);
    }

    private static class MaterialsAdapter extends BaseQuickAdapter<MaterialsSelectionBean.DataDTO, ItemHolder> {

        public MaterialsAdapter(List<MaterialsSelectionBean.DataDTO> ls) {
            super(R.layout.item_materials_select, ls);
        }

        @Override
        protected void convert(ItemHolder holder, MaterialsSelectionBean.DataDTO dataDTO) {
            holder.tvMaterialsName.setText(dataDTO.getName());
            // Hides group3 when isCharge is "0"; any other value, or null, leaves it visible.
            holder.setGone(R.id.group3, "0".equals(dataDTO.getIsCharge()));
            // Same alternation as the grade list: even indexes get bg_01, odd indexes get bg_02.
            int itemPosition = getItemPosition(dataDTO);
            if (itemPosition % 2 == 0) {
                holder.ivMaterialsBg.setImageDrawable(getContext().getDrawable(R.mipmap.ic_grade_bg_01));
            } else {
                holder.ivMaterialsBg.setImageDrawable(getContext().getDrawable(R.mipmap.ic_grade_bg_02));
            }

        }

    }

    /**
     * Looks up the name and background views once per holder for convert to reuse.
     */
    private static class ItemHolder extends BaseViewHolder {
        private TextView tvMaterialsName;
        private ImageView ivMaterialsBg;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tvMaterialsName = itemView.findViewById(R.id.tv_materials_name);
            ivMaterialsBg = itemView.findViewById(R.id.iv_materials_bg);
        }
    }
}
