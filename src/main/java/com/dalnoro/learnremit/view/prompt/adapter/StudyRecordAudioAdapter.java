/*
 * Binds one row per recorded spoken answer: the overall score, the date and a breakdown parsed
 * from the record's analysisResults JSON. The layout depends on stemType, which setStemType sets
 * once for every row. For stem types 5, 8, 18 and 19 it shows three scores, then reads pause count
 * and speed from result.fluency and collects words flagged as extra or left out from
 * result.details[].words[]. For any other type it reads four scores and keyword hits from
 * result.details. ItemHolder hides all three view groups, and convert shows only the ones the type
 * needs.
 */
package com.dalnoro.learnremit.view.prompt.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.prompt.bean.StudyRecordBean;
import com.dalnoro.learnremit.weigth.DateUtils;

import java.text.ParseException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyRecordAudioAdapter extends BaseQuickAdapter<StudyRecordBean.DataDTO.OutFtfdLearnRecordSubDtoListDTO, StudyRecordAudioAdapter.ItemHolder> {
    /**
     * Overwritten on each bind in the second branch, so after a scroll they hold the values of the
     * most recently bound row.
     */
    String fluency, accuracy, integrity, grammar;
    /**
     * Defaults to 0, which falls into the multi_dim branch until setStemType is called.
     */
    private int stemType;

    public StudyRecordAudioAdapter() {
        super(R.layout.analysis_result);
    }

    @Override
    protected void convert(@NonNull ItemHolder holder, StudyRecordBean.DataDTO.OutFtfdLearnRecordSubDtoListDTO item) {
        holder.tvAnalysisOverall.setText(item.getOverall());
        // The divider is hidden on the first row only.
        holder.line.setVisibility(getItemPosition(item) == 0 ? View.GONE : View.VISIBLE);
        JSONObject jsonObject;
        try {
            holder.tvAnalysisDate.setText(DateUtils.longToString(item.getCreated(), "yyyy.MM.dd HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // group2 is shown for these four types; group3 is also shown for every one of them except
        // 8.
        if (stemType == 5 || stemType == 8 || stemType == 18 || stemType == 19) {
            holder.group2.setVisibility(View.VISIBLE);
            if (stemType != 5 && stemType != 18 && stemType != 19) {
                holder.group3.setVisibility(View.GONE);
            } else {
                holder.group3.setVisibility(View.VISIBLE);
            }
            holder.tvIntegrityScore.setText(item.getIntegrity());
            holder.tvAccuracyScore.setText(item.getAccuracy());
            holder.tvFluScore.setText(item.getFluency());
            // If the JSON does not parse, the four detail texts are blanked and the method
            // returns, keeping the three scores already set.
            try {
                jsonObject = new JSONObject(item.getAnalysisResults());
            } catch (JSONException e) {
                e.printStackTrace();
                holder.tvPauseNum.setText("");
                holder.tvSpeed.setText("");
                holder.tvMulRead.setText("");
                holder.tvLeakRead.setText("");
                return;
            }
            JSONObject resultJson = jsonObject.optJSONObject("result");
            // A pause value of "3" is shown as "3次", and a speed of "120" as "120词/分钟".
            holder.tvPauseNum.setText(resultJson.optJSONObject("fluency").optString("pause") + "次");
            holder.tvSpeed.setText(resultJson.optJSONObject("fluency").optString("speed") + "词/分钟");
            JSONArray details = resultJson.optJSONArray("details");
            StringBuilder mulTxT = new StringBuilder();
            StringBuilder leakTxT = new StringBuilder();
            // Within each detail that has a "words" array, is_err "2" adds the word to the
            // left-out list and "1" adds it to the extra-read list, each with a leading comma.
            for (int i = 0; i < details.length(); i++) {
                JSONObject object = details.optJSONObject(i);
                if (object.optJSONArray("words") != null) {
                    for (int x = 0; x < object.optJSONArray("words").length(); x++) {
                        JSONObject objectWord = object.optJSONArray("words").optJSONObject(x);
                        if (objectWord.optString("is_err").equals("2")) {
                            leakTxT.append(",");
                            leakTxT.append(objectWord.optString("text"));
                        }
                        if (objectWord.optString("is_err").equals("1")) {
                            mulTxT.append(",");
                            mulTxT.append(objectWord.optString("text"));
                        }
                    }
                }
            }
            // The leading comma is dropped, so ",on,the" becomes "on,the"; an empty list shows
            // "无".
            if (mulTxT.length() != 0) {
                holder.tvMulRead.setText(mulTxT.replace(0, 1, "").toString());
            } else {
                holder.tvMulRead.setText("无");
            }

            if (leakTxT.length() != 0) {
                holder.tvLeakRead.setText(leakTxT.replace(0, 1, "").toString());
            } else {
                holder.tvLeakRead.setText("无");
            }
        } else {
            holder.group.setVisibility(View.VISIBLE);
            // In this branch a parse failure is rethrown as a RuntimeException instead of blanking
            // the row.
            try {
                jsonObject = new JSONObject(item.getAnalysisResults());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            JSONObject resultJson = jsonObject.optJSONObject("result");
            JSONObject details = resultJson.optJSONObject("details");
            // The multi_dim keys map as flu to fluency, pron to accuracy, cnt to integrity and
            // grammar to grammar.
            fluency = details.optJSONObject("multi_dim").optString("flu");
            accuracy = details.optJSONObject("multi_dim").optString("pron");
            integrity = details.optJSONObject("multi_dim").optString("cnt");
            grammar = details.optJSONObject("multi_dim").optString("grammar");
            holder.tvFluScore02.setText(fluency);
            holder.tvGrammarScore.setText(grammar);
            holder.tvCntScore.setText(integrity);
            holder.tvPronScore.setText(accuracy);
            holder.tvHintsNum.setText(details.optJSONObject("keywords").optString("count") + "个");
            JSONArray itemInfo = details.optJSONObject("keywords").optJSONArray("item_info");
            StringBuilder keywordsString = new StringBuilder();
            // Each keyword becomes ",char(hits次)", e.g. char "cat" with hits "2" gives ",cat(2次)";
            // the first comma is removed below.
            for (int i = 0; i < itemInfo.length(); i++) {
                JSONObject object = itemInfo.optJSONObject(i);
                keywordsString.append(",");
                keywordsString.append(object.optString("char"));
                keywordsString.append("(");
                keywordsString.append(object.optString("hits"));
                keywordsString.append("次)");
            }
            // The label is drawn in black and the keyword list in grey, using HTML font tags.
            holder.tvKeyWord.setText(Html.fromHtml(
                    "<font color=\"#000000\">命中关键词信息  </font>" +
                            "<font color=\"#999999\">" +
                            keywordsString.replace(0, 1, "") +
                            "</font>"
            ));

        }
    }

    /**
     * Applies to every row, so it should be set before the list is bound; changing it later only
     * affects rows bound afterwards.
     */
    public void setStemType(int stemType) {
        this.stemType = stemType;
    }

    public static class ItemHolder extends BaseViewHolder {
        private TextView tvAnalysisDate;
        private View line;
        private TextView tvAnalysisOverall;
        private TextView tvIntegrityScore;
        private TextView tvAccuracyScore;
        private TextView tvFluScore;
        private TextView tvLeakRead;
        private TextView tvMulRead;
        private TextView tvPauseNum;
        private TextView tvSpeed;
        private TextView tvKeyWord;
        private TextView tvGrammarScore, tvCntScore, tvPronScore, tvFluScore02;
        private TextView tvHintsNum;
        private Group group;
        private Group group2;
        private Group group3;

        public ItemHolder(@NotNull View view) {
            super(view);
            tvAnalysisDate = view.findViewById(R.id.tv_analysis_date);
            line = view.findViewById(R.id.line);
            tvAnalysisOverall = view.findViewById(R.id.tv_analysis_overall);
            tvIntegrityScore = view.findViewById(R.id.tv_integrity_score);
            tvAccuracyScore = view.findViewById(R.id.tv_accuracy_score);
            tvFluScore = view.findViewById(R.id.tv_flu_score);
            tvLeakRead = view.findViewById(R.id.tv_leak_read);
            tvMulRead = view.findViewById(R.id.tv_mul_read);
            tvPauseNum = view.findViewById(R.id.tv_pause_num);
            tvSpeed = view.findViewById(R.id.tv_speed);
            tvKeyWord = view.findViewById(R.id.tv_keyword);
            tvGrammarScore = view.findViewById(R.id.tv_grammar_score);
            tvCntScore = view.findViewById(R.id.tv_cnt_score);
            tvPronScore = view.findViewById(R.id.tv_pron_score);
            tvFluScore02 = view.findViewById(R.id.tv_flu_score_02);
            tvHintsNum = view.findViewById(R.id.tv_hints_num);
            group = view.findViewById(R.id.group);
            group2 = view.findViewById(R.id.group2);
            group3 = view.findViewById(R.id.group3);
            //隐藏字段，根据类型显示
            group2.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
            group3.setVisibility(View.GONE);
        }
    }
}
