/*
 * Shows the question types for one edition and grade as a list and opens the question screen for
 * the type the user taps. initView reads the grade and edition ids from the intent. getPatternList
 * then uses them to load the type list from the local training source into the adapter, so
 * initView must run first. Tapping a row forwards the type, its row position and the intent's ids
 * to PatternQuestionSelectActivity. The clear icon opens a confirm dialog that wipes the stored
 * answer records for the current user and then shows a success dialog.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.realmStore.QuestionRecordSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.prompt.bean.StemTypeBean;
import com.dalnoro.learnremit.weigth.CustomAlertDialog;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PatternSelectActivity extends BaseActivity {

    private ImageView ivBack, ivClear;
    private TextView tvTitle;
    private RecyclerView rvList;

    private PatternSelectionAdapter adapter;
    /**
     * Raw "datas" extra that this screen never parses; every item click forwards it unchanged to
     * the next screen.
     */
    String datas;
    /**
     * Filled by initView from intent extras, with editionId taken from the "materialsId" extra;
     * getPatternList joins editionId and gradeId into its lookup key.
     */
    private String opinion, gradeId, editionId;
    /**
     * Fixed first argument of the local type lookup in getPatternList.
     */
    private String trainingType = "2";

    private String type = "outFtfdStemTypeDtoList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_pattern_select);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // initView assigns rvList and the ids, so it has to run before the layout manager is set
        // and before getPatternList builds its lookup key.
        initView();
        datas = getIntent().getStringExtra("datas");
        adapter = new PatternSelectionAdapter();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        // The adapter is created before this call because getPatternList ends by handing its rows
        // to adapter.setList.
        getPatternList();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(PatternSelectActivity.this, PatternQuestionSelectActivity.class);
                bundle.putString("trainingType", "2");
                // The stem type comes from the bean in the tapped row, and the row position itself
                // is sent as questionListIndex, e.g. tapping the third row sends 2.
                bundle.putInt("stemType", ((StemTypeBean) PatternSelectActivity.this.adapter.getData().get(position)).stemType);
                bundle.putInt("questionListIndex", position);
                bundle.putString("gradeId", PatternSelectActivity.this.getIntent().getStringExtra("gradeId"));
                bundle.putString("areaId", PatternSelectActivity.this.getIntent().getStringExtra("areaId"));
                // The next screen receives this screen's "materialsId" extra under the key
                // "editionId".
                bundle.putString("editionId", PatternSelectActivity.this.getIntent().getStringExtra("materialsId"));
                bundle.putString("datas", datas);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrompt("1");
            }
        });
    }


    /**
     * Builds a new dialog on each call. Type "1" asks the user to confirm the reset, and type "2"
     * reports success with confirm and cancel hidden, so that dialog closes only through
     * iv_cancel. Any other type keeps the layout's default texts.
     */
    private void showPrompt(String type) {
        CustomAlertDialog dialog = new CustomAlertDialog(this, R.layout.layout_prompt_vip);
        TextView tv_content = dialog.getItemView(R.id.tv_content);
        TextView tv_confirm = dialog.getItemView(R.id.tv_confirm);
        TextView tv_cancel = dialog.getItemView(R.id.tv_cancel);
        ImageView iv_cancel = dialog.getItemView(R.id.iv_cancel);
        ImageView iv_prompt = dialog.getItemView(R.id.iv_prompt);
        if ("1".equals(type)) {
            tv_cancel.setText("取消");
            tv_confirm.setText("确认");
            tv_content.setText("确认重置答题记录吗？");
            iv_prompt.setImageDrawable(dialog.getContext().getDrawable(R.mipmap.ic_notice_vip));
        }

        if ("2".equals(type)) {
            tv_content.setText("重置成功");
            tv_confirm.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            iv_prompt.setImageDrawable(dialog.getContext().getDrawable(R.mipmap.ic_pay_success));
        }


        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is dismissed before the records of the stored user id are
                // cleared, and a new success dialog is opened. For type "2" this button is hidden,
                // so nothing follows.
                dialog.dismiss();
                if ("1".equals(type)) {
                    String uId = SharedPreferencesUtils.get(PatternSelectActivity.this, ConstantUtils.UId, "").toString();
                    new QuestionRecordSource().clearRecord(uId);
                    showPrompt("2");

                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    private void getPatternList() {
        FtfdTrainingSource source = new FtfdTrainingSource();
        // The lookup key is the two strings joined by "_", e.g. editionId "3" and gradeId "7" give
        // "3_7".
        // A missing extra is joined as "null".
        JSONArray ftfdTypeList = source.getFtfdTypeList(trainingType, editionId + "_" + gradeId);
        List<StemTypeBean> list = new ArrayList<>();
        // Each array element becomes one row; a missing "stemType" reads as 0 through getIntValue,
        // and "outFtfdChStemDtoList" is kept as a raw JSON string.
        for (int i = 0; i < ftfdTypeList.size(); i++) {
            JSONObject object = ftfdTypeList.getJSONObject(i);
            StemTypeBean bean = new StemTypeBean();
            bean.setStemType(object.getIntValue("stemType"));
            bean.setOutFtfdChStemDtoList(object.getString("outFtfdChStemDtoList"));
            list.add(bean);
        }
        // setList replaces all rows with the newly built list.
        adapter.setList(list);
    }

    private static class PatternSelectionAdapter extends BaseQuickAdapter<StemTypeBean, ItemHolder> {

        public PatternSelectionAdapter() {
            super(R.layout.item_pattern_selector);
        }

        @Override
        protected void convert(@NonNull ItemHolder holder, StemTypeBean bean) {
            int stemType = bean.stemType;
            holder.tvPatternName.setText(StringUtils.getPatternName(stemType));
            // The background alternates by row position: rows 0, 2 and 4 get the first image, rows
            // 1 and 3 the second.
            if (getItemPosition(bean) % 2 == 0) {
                holder.ivPatternBg.setImageDrawable(getContext().getDrawable(R.mipmap.ic_pattern_bg_01));
            } else {
                holder.ivPatternBg.setImageDrawable(getContext().getDrawable(R.mipmap.ic_pattern_bg_02));
            }
        }
    }

    private static class ItemHolder extends BaseViewHolder {
        private TextView tvPatternName;
        private ImageView ivPatternBg;

        /**
         * The two views are looked up once per holder, so convert only sets their text and image.
         */
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            tvPatternName = itemView.findViewById(R.id.tv_pattern_name);
            ivPatternBg = itemView.findViewById(R.id.iv_pattern_bg);
        }
    }


    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rvList = findViewById(R.id.rv_list);
        ivClear = findViewById(R.id.iv_clear_local_record);

        ivBack.setOnClickListener(v -> finish());
        // Extras are read only when an intent exists; otherwise both ids stay null and the lookup
        // key in getPatternList becomes "null_null".
        if (getIntent() != null) {
            opinion = getIntent().getStringExtra("opinion");
            gradeId = getIntent().getStringExtra("gradeId");
            editionId = getIntent().getStringExtra("materialsId");
            tvTitle.setText("题型选择");
        }
    }
}
