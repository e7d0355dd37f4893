/*
 * Builds a four-column grid of numbered question cells for one practice set and colours each cell
 * from the user's saved answer record. initData loads the set from local storage and flattens its
 * pages into beans carrying a 1-based pageNo and an index within that page; how index is counted
 * depends on each page's stemType. initData runs on every onResume, so returning from a question
 * refreshes the colours. initView must run first, because it assigns gradeId, materialsId and the
 * adapter that initData uses. Tapping a cell opens ChoiceQuestionActivity at that page and index.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.realmStore.QuestionRecordSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.FtFdTypeUtil;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.prompt.bean.PatternQuestionBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternQuestionSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PatternQuestionAdapter patternAdapter;
    private String gradeId;
    private String materialsId;
    private String datas;
    private int questionListIndex = 0;
    /**
     * Page number of the previous stemType 16 bean. Together with ls it numbers type 16 questions
     * continuously across all descriptions on one page.
     */
    private int previousValue = 0;
    /**
     * Running in-page index for stemType 16 questions. It resets to 0 whenever the page number
     * changes.
     */
    private int ls = 0;
    private String questionList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_pattern_question_select);

        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(),findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);

        initView();

        datas = getIntent().getStringExtra("datas");

    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // 每次重新构建列表时重置页内序号的计数
        previousValue = 0;
        ls = 0;
        // Current user id from shared preferences, or "" if none is stored. The saved record is
        // looked up by this id.
        String uId = SharedPreferencesUtils.get(this, ConstantUtils.UId, "").toString();
        questionListIndex = getIntent().getIntExtra("questionListIndex",0);
        // The key is materialsId + "_" + gradeId with training type "2". materialsId comes from
        // the "editionId" extra read in initView, which runs before the first onResume.
        questionList = FtfdTrainingSource.getQuestionData(materialsId + "_" + gradeId, "2", questionListIndex);

        List<PatternQuestionBean> dataList = new ArrayList<>();
        // A JSON array of pages; each page carries a stemType and an outFtfdEnStemDtoList of
        // descriptions.
        JSONArray pages = JSONArray.parseArray(questionList);
        // Each new bean is matched against this record by questionId. The first match supplies
        // ownerNumber, rightNumber and analysisScore. Beans with no match keep those fields unset,
        // which the adapter shows as unanswered.
        PatternQuestionBean[] record = new QuestionRecordSource().getRecord(uId);
        List<PatternQuestionBean> recordList = Arrays.asList(record);
        for (int i = 0; i < pages.size(); i++) {
            JSONObject page = pages.getJSONObject(i);
            JSONArray descriptions = page.getJSONArray("outFtfdEnStemDtoList");
            int stemType = page.getIntValue("stemType");
            // For types 2 and 10, index is the description's position, so every question under one
            // description shares it. For example, page 3 with two descriptions of two questions
            // each yields (3,0), (3,0), (3,1), (3,1).
            if (2==stemType || 10 == stemType){
                for (int j = 0; j < descriptions.size(); j++) {
                    JSONArray questions = descriptions.getJSONObject(j).getJSONArray("outFtfdQuestionsDtoList");
                    for (int w = 0; w < questions.size(); w++) {
                        PatternQuestionBean patternQuestionBean = new PatternQuestionBean();
                        String questionsId = questions.getJSONObject(w).getString("questionsId");
                        patternQuestionBean.questionId = questionsId;
                        patternQuestionBean.pageNo = i+1;   //  对应第几页
                        patternQuestionBean.index = j;      //   每页中属于第几道题
                        patternQuestionBean.stemType = stemType;
                        for (PatternQuestionBean patternQuestionBean1 : recordList) {
                            if (patternQuestionBean1.questionId.equals(patternQuestionBean.questionId)){
                                patternQuestionBean.ownerNumber = patternQuestionBean1.ownerNumber;
                                patternQuestionBean.rightNumber = patternQuestionBean1.rightNumber;
                                patternQuestionBean.analysisScore = patternQuestionBean1.analysisScore;
                                break;
                            }
                        }
                        dataList.add(patternQuestionBean);
                    }
                }
            }else{
                // Type 8 produces one bean per page with index 0. The loop overwrites questionId
                // each pass, so the id used is the enStemId of the last description.
                if ( 8 == stemType){
                    PatternQuestionBean patternQuestionBean = new PatternQuestionBean();
                    for (int j = 0; j < descriptions.size(); j++) {
                        String questionsId = descriptions.getJSONObject(j).getString("enStemId");
                        patternQuestionBean.questionId = questionsId;
                        patternQuestionBean.stemType = stemType;
                    }

                    for (PatternQuestionBean patternQuestionBean1 : recordList) {
                        if (patternQuestionBean1.questionId.equals(patternQuestionBean.questionId)){
                            patternQuestionBean.ownerNumber = patternQuestionBean1.ownerNumber;
                            patternQuestionBean.rightNumber = patternQuestionBean1.rightNumber;
                            patternQuestionBean.analysisScore = patternQuestionBean1.analysisScore;
                            break;
                        }
                    }
                    patternQuestionBean.pageNo = i+1;   //  对应第几页
                    patternQuestionBean.index = 0;      //   每页中属于第几道题
                    dataList.add(patternQuestionBean);
                }else{
                    // Type 16 numbers questions across all descriptions of the page. Two
                    // descriptions holding 2 and 3 questions give indexes 0 to 4. The first
                    // question of each page resets ls, because previousValue held a different page
                    // number (or 0 at the start).
                    if (16 == stemType){
                        for (int j = 0; j < descriptions.size(); j++) {
                            JSONObject jsonObject = descriptions.getJSONObject(j);
                            JSONArray questions = jsonObject.getJSONArray("outFtfdQuestionsDtoList");
                            for (int w = 0; w < questions.size(); w++) {
                                PatternQuestionBean patternQuestionBean = new PatternQuestionBean();
                                String questionsId = questions.getJSONObject(w).getString("questionsId");
                                patternQuestionBean.questionId = questionsId;
                                patternQuestionBean.stemType = stemType;

                                patternQuestionBean.pageNo = i+1;   //  对应第几页
                                if(previousValue != patternQuestionBean.pageNo) {
                                    ls = 0;
                                } else {
                                    ls++;
                                }
                                patternQuestionBean.index = ls;      //   每页中属于第几道题
                                previousValue = patternQuestionBean.pageNo;
                                for (PatternQuestionBean patternQuestionBean1 : recordList) {
                                    if (patternQuestionBean1.questionId.equals(patternQuestionBean.questionId)){
                                        patternQuestionBean.ownerNumber = patternQuestionBean1.ownerNumber;
                                        patternQuestionBean.rightNumber = patternQuestionBean1.rightNumber;
                                        patternQuestionBean.analysisScore = patternQuestionBean1.analysisScore;
                                        break;
                                    }
                                }
                                dataList.add(patternQuestionBean);
                            }
                        }

                    }else{
                        // An empty page of any remaining type shows a toast and returns before
                        // setList. Rows from an earlier pass stay on screen, or the grid stays
                        // empty on the first pass.
                        if (descriptions.isEmpty()) {
                            Toast.makeText(this, "该题为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the first description's questions are used for these types, and
                        // index is each question's position in that list.
                        JSONArray description = descriptions.getJSONObject(0).getJSONArray("outFtfdQuestionsDtoList");
                        for (int j = 0; j < description.size(); j++) {
                            PatternQuestionBean patternQuestionBean = new PatternQuestionBean();
                            JSONObject jsonObject = description.getJSONObject(j);
                            patternQuestionBean.questionId = jsonObject.getString("questionsId");

                            patternQuestionBean.pageNo = i+1;   //  对应第几页
                            patternQuestionBean.index = j;      //   每页中属于第几道题
                            patternQuestionBean.stemType = stemType;
                            for (PatternQuestionBean patternQuestionBean1 : recordList) {
                                if (patternQuestionBean1.questionId.equals(patternQuestionBean.questionId)){
                                    patternQuestionBean.ownerNumber = patternQuestionBean1.ownerNumber;
                                    patternQuestionBean.rightNumber = patternQuestionBean1.rightNumber;
                                    patternQuestionBean.analysisScore = patternQuestionBean1.analysisScore;
                                    break;
                                }
                            }
                            dataList.add(patternQuestionBean);
                        }
                    }
                }
            }
        }
        // Replaces the adapter's data, so each onResume rebuilds the grid from scratch.
        patternAdapter.setList(dataList);

    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tv_title);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent()!=null){
            gradeId = getIntent().getStringExtra("gradeId");
            materialsId = getIntent().getStringExtra("editionId");
            // Title text comes from the "stemType" extra, which defaults to 0 when absent.
            tvTitle.setText(FtFdTypeUtil.getFtfdStem(getIntent().getIntExtra("stemType", 0)));
        }

        recyclerView = findViewById(R.id.recycler);
        patternAdapter = new PatternQuestionAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Four columns with 16 dp spacing; the true flag includes spacing on the outer edges too.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 16), true));
        recyclerView.setAdapter(patternAdapter);
        // pageNo and index locate the tapped question for the next screen. trainingType "2" and
        // questionListIndex match the values initData used to load the set.
        patternAdapter.setOnItemClickListener((adapter, view, position) -> {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, ChoiceQuestionActivity.class);
                bundle.putString("trainingType", "2");
                bundle.putInt("questionListIndex",questionListIndex);
                bundle.putInt("pageNo",patternAdapter.getItem(position).pageNo);
                bundle.putInt("index",patternAdapter.getItem(position).index);
                bundle.putString("gradeId",getIntent().getStringExtra("gradeId"));
                bundle.putString("areaId",getIntent().getStringExtra("areaId"));
                bundle.putString("editionId",getIntent().getStringExtra("editionId"));
                bundle.putString("datas",getIntent().getStringExtra("datas"));

                intent.putExtras(bundle);
                startActivity(intent);
        });
    }

    private class PatternQuestionAdapter extends BaseQuickAdapter<PatternQuestionBean, BaseViewHolder> {

        public PatternQuestionAdapter() {
            super(R.layout.item_pattern_question);
        }

        @Override
        protected void convert(BaseViewHolder helper, PatternQuestionBean item) {
            // The cell label is the 1-based position in the grid, not pageNo or index.
            helper.setText(R.id.tv_question, "" + (getItemPosition(item)+1));
            Log.d("打印DUEBUG日志 方法 convert 在", "PatternQuestionAdapter(208)行 ---"+getItemPosition(item));
            // Grey default when neither an answer nor a score is saved. The branches below also
            // set colours, so this is repeated for these cells.
            if (TextUtils.isEmpty(item.ownerNumber)&&TextUtils.isEmpty(item.analysisScore)){
                helper.setBackgroundResource(R.id.tv_question, R.drawable.bg_6_c7);
                helper.setTextColor(R.id.tv_question, getResources().getColor(R.color.color_666666));

            }
            // For these stem types, a cell counts as done when analysisScore is present: bg_6_ac
            // with white text, otherwise grey.
            if (8 == item.stemType || 6 == item.stemType || 5 == item.stemType || 18 == item.stemType || 19 == item.stemType|| 20 == item.stemType){
                if (!TextUtils.isEmpty(item.analysisScore)){

                    helper.setBackgroundResource(R.id.tv_question, R.drawable.bg_6_ac);
                    helper.setTextColor(R.id.tv_question, getResources().getColor(R.color.white));
                }else{
                    helper.setBackgroundResource(R.id.tv_question, R.drawable.bg_6_c7);
                    helper.setTextColor(R.id.tv_question, getResources().getColor(R.color.color_666666));
                }
            }else{
                // For other types, the answer is compared with the right one: a match gets
                // bg_6_ac, a mismatch bg_6_eb. rightNumber must be non-null whenever ownerNumber
                // is set, because equals is called on it.
                if (!TextUtils.isEmpty(item.ownerNumber)){

                    if (item.rightNumber.equals(item.ownerNumber)){
                        helper.setBackgroundResource(R.id.tv_question, R.drawable.bg_6_ac);
                    }else{
                        helper.setBackgroundResource(R.id.tv_question, R.drawable.bg_6_eb);
                    }
                    helper.setTextColor(R.id.tv_question, getResources().getColor(R.color.white));
                }else{
                    helper.setBackgroundResource(R.id.tv_question, R.drawable.bg_6_c7);
                    helper.setTextColor(R.id.tv_question, getResources().getColor(R.color.color_666666));
                }
            }
        }
    }
}
