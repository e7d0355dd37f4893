/*
 * Lists the exam sets of one textbook and grade, read from training data stored on the device, in
 * a two-column grid. The sets are looked up with trainingType "3" and the key materialsId_gradeId,
 * and each one is copied into an ExamBean. Tapping a charged set opens the payment page with
 * Source "8" and the set's non-member price. Tapping any other set opens the question page with
 * the textbook, grade, datas extra, set id and list position.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.view.activities.PayInstructionsActivity;
import com.dalnoro.learnremit.view.prompt.bean.ExamBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟考试: the exam sets of the chosen textbook (extras materialsId, gradeId, datas), from the
 * training data stored on the device. A charged set (isCharge "1") is bought first (Source "8");
 * the others open for answering (trainingType "3", which ends in the result analysis).
 */
public class ExamSelectActivity extends BaseActivity {

    /**
     * The same value is both the lookup type for the stored sets and the trainingType passed to
     * the question page, so the two always match.
     */
    private final String trainingType = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_unit_select);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        ((TextView) findViewById(R.id.tv_title)).setText("模拟考试");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // These extras are read once and reused both for the lookup key and for the question
        // page's extras.
        String gradeId = getIntent().getStringExtra("gradeId");
        String materialsId = getIntent().getStringExtra("materialsId");
        // The key joins textbook and grade with an underscore, for example materialsId "12" and
        // gradeId "5" give "12_5"; a missing extra becomes the text "null" in the key.
        JSONArray sets = new FtfdTrainingSource().getFtfdTypeList(trainingType, materialsId + "_" + gradeId);
        List<ExamBean> exams = new ArrayList<>();
        // Each stored set becomes one ExamBean in the stored order, and that order gives the
        // positions used on tap.
        for (int i = 0; i < sets.size(); i++) {
            JSONObject set = sets.getJSONObject(i);
            ExamBean exam = new ExamBean();
            exam.setSetsQuestionsId(set.getString("setsQuestionsId"));
            exam.setSetsQuestionsName(set.getString("setsQuestionsName"));
            // The charge flag and both fees are public fields of ExamBean and are set directly as
            // text.
            exam.isCharge = set.getString("isCharge");
            exam.noVipFee = set.getString("noVipFee");
            exam.vipFee = set.getString("vipFee");
            exams.add(exam);
        }
        BaseQuickAdapter<ExamBean, BaseViewHolder> adapter = new BaseQuickAdapter<ExamBean, BaseViewHolder>(R.layout.item_unit_select, exams) {
            @Override
            protected void convert(BaseViewHolder holder, ExamBean exam) {
                // A charged set gets the paid suffix after its name; any other isCharge value,
                // including null, shows the name alone.
                holder.setText(R.id.tv_unit_name, exam.getSetsQuestionsName() + ("1".equals(exam.isCharge) ? "（付费）" : ""));
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            ExamBean exam = exams.get(position);
            Intent intent;
            // Only the exact text "1" counts as charged, so a set with a missing flag opens for
            // answering.
            if ("1".equals(exam.isCharge)) {
                intent = new Intent(this, PayInstructionsActivity.class);
                intent.putExtra("Source", "8");
                intent.putExtra("studyType", "question");
                // Only the non-member price is passed as price; vipFee is read from storage but
                // not passed to the payment page.
                intent.putExtra("price", exam.noVipFee);
                intent.putExtra("ftfdSjId", exam.getSetsQuestionsId());
            } else {
                intent = new Intent(this, ChoiceQuestionActivity.class);
                intent.putExtra("trainingType", trainingType);
                intent.putExtra("editionId", materialsId);
                intent.putExtra("gradeId", gradeId);
                // The textbook data is passed on unchanged from this page's own extras, so the
                // question page receives exactly what this page was given.
                intent.putExtra("datas", getIntent().getStringExtra("datas"));
                intent.putExtra("setsQuestionsId", exam.getSetsQuestionsId());
                // The grid position is passed as the set's index in the list, which matches
                // because exams keeps the stored order.
                intent.putExtra("questionListIndex", position);
            }
            startActivity(intent);
        });
        RecyclerView list = findViewById(R.id.rv_list);
        // Two columns, so sets fill the grid row by row, two to a row.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(adapter);
    }
}
