package com.dalnoro.learnremit.view.prompt;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import com.chivox.media.AudioPlayer;
import com.dalnoro.learnremit.base.BaseActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceQuestionActivity extends BaseActivity {

    private AudioPlayer player;
    private Context context;
    private boolean playing = false;
    private File totalAudioFile;
    private String recFilePath;
    private int stemType;
    private String fluency, accuracy, integrity, grammar;
    String overall, audioUrlAnalysis;
    private TextView tv_analysis_overall, tv_accuracy_score, tv_flu_score, tv_integrity_score, tv_mul_read, tv_leak_read, tv_pause_num,
            tv_speed, tv_analysis_overall_02, tv_flu_score_02, tv_cnt_score, tv_pron_score, tv_grammar_score, tv_hints_num, tv_keyword;


    private void playAnalysisAudio() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                String path = recFilePath;
                // Stem type 8 plays the combined audio file; every other type plays the single
                // recording at recFilePath.
                if (stemType == 8) path = totalAudioFile.getAbsolutePath();

                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        player = AudioPlayer.sharedInstance();
                        // A call made while playing cancels playback instead of starting it again.
                        if (playing) {
                            playing = false;
                            player.cancel();
                        } else {
                            player.play(path, playerListener);
                        }
                    } else {
                        // The toast is posted back to the UI thread because this block runs on a
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "文件不存在，请重新录音", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // An empty path means no recording is available, so the user is asked to
                    // record again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChoiceQuestionActivity.this, "请重新录音", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Parses the analysis JSON and fills the score views that match stemType. If parsing fails or
     * there is no "result" object, no view changes and nothing is saved, though audioUrlAnalysis
     * may already be set.
     */
    private void setAnalysisData(String analysisResult) {
        JSONObject resultObject = null;
        try {
            JSONObject dataObject = new JSONObject(analysisResult);
            resultObject = dataObject.optJSONObject("result");
            audioUrlAnalysis = dataObject.optString("audioUrl");
            if (resultObject != null) overall = resultObject.optString("overall");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultObject != null) {
            // These stem types carry fluency/accuracy/integrity scores; the others carry multi-dimension scores and keywords
            if (stemType == 5 || stemType == 8 || stemType == 18 || stemType == 19) {
                fluency = resultObject.optJSONObject("fluency").optString("overall");
                accuracy = resultObject.optString("accuracy");
                integrity = resultObject.optString("integrity");
                tv_analysis_overall.setText(overall);
                tv_integrity_score.setText(integrity);
                tv_accuracy_score.setText(accuracy);
                tv_flu_score.setText(fluency);
                tv_pause_num.setText(resultObject.optJSONObject("fluency").optString("pause") + "次");
                tv_speed.setText(resultObject.optJSONObject("fluency").optString("speed") + "词/分钟");

                JSONArray array = resultObject.optJSONArray("details");
                // Each matching word gets a leading comma and the first comma is removed below, so
                // "a" and "b" give ",a,b" and then "a,b".
                StringBuilder is_err2 = new StringBuilder();
                StringBuilder is_err1 = new StringBuilder();
                JSONObject detailsObj = null;
                JSONObject wordsObj = null;
                for (int i = 0; i < array.length(); i++) {
                    detailsObj = array.optJSONObject(i);
                    for (int j = 0; j < detailsObj.optJSONArray("words").length(); j++) {
                        wordsObj = detailsObj.optJSONArray("words").optJSONObject(j);
                        if (wordsObj.optString("is_err").equals("2")) is_err2.append("," + wordsObj.optString("text"));
                        if (wordsObj.optString("is_err").equals("1")) is_err1.append("," + wordsObj.optString("text"));
                    }
                }
                // An empty list shows "无" instead of a blank view.
                if (is_err1.length() != 0) tv_mul_read.setText(is_err1.replace(0, 1, "").toString());
                else tv_mul_read.setText("无");

                if (is_err2.length() != 0) tv_leak_read.setText(is_err2.replace(0, 1, "").toString());
                else tv_leak_read.setText("无");

            } else {
                JSONObject obj = resultObject.optJSONObject("details");
                fluency = obj.optJSONObject("multi_dim").optString("flu");
                accuracy = obj.optJSONObject("multi_dim").optString("pron");
                integrity = obj.optJSONObject("multi_dim").optString("cnt");
                grammar = obj.optJSONObject("multi_dim").optString("grammar");

                tv_analysis_overall_02.setText(overall);
                tv_flu_score_02.setText(fluency);
                tv_grammar_score.setText(grammar);
                tv_cnt_score.setText(integrity);
                tv_pron_score.setText(accuracy);
                tv_hints_num.setText(obj.optJSONObject("keywords").optString("count") + "个");
                JSONArray array = obj.optJSONObject("keywords").optJSONArray("item_info");
                StringBuilder stringBuilder = new StringBuilder();
                JSONObject object = null;
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    // Same leading-comma scheme: ",cat(2次),dog(1次)" becomes "cat(2次),dog(1次)".
                    // With no items the builder stays empty, because replace clamps its end to the
                    // length, so only the label shows.
                    stringBuilder.append("," + object.optString("char") + "(" + object.optString("hits") + "次"+")");
                }
                Spanned span = Html.fromHtml("<font color=\"#000000\">命中关键词信息  </font><font color=\"#999999\">" + stringBuilder.replace(0, 1, "") + "</font>");
                tv_keyword.setText(span);
            }
            // Results are saved only after a result object was found and shown.
            saveResultData();
            saveLearnRecords("0");
        }
    }


}
