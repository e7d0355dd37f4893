/*
 * Shows the analysis screen for a finished practice set: a per-type score grid, a total score, and
 * one card per question type. The question-result list comes in through the launching intent and
 * is passed to two adapters. Each card either lists the numbers of wrongly answered questions or
 * shows expandable scoring panels parsed from each question's analysis JSON. Expand and audio
 * clicks in the cards go back to the activity through MyListener. Audio playback runs on a single
 * worker thread, with a shared `playing` flag kept up to date by the player listener callbacks.
 */
package com.dalnoro.learnremit.view.prompt;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chivox.media.AudioPlayer;
import com.google.gson.Gson;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.view.prompt.bean.ResultAnalysisBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultAnalysisActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Builds one card per question-type group. It is bound to the same list as totalAdapter in
     * initData.
     */
    ResultAnalysisAdapter analysisAdapter = new ResultAnalysisAdapter();
    /**
     * Shows one cell per question-type group with that group's subtotal, laid out six to a row by
     * the grid manager in initView.
     */
    ResultTotalAdapter totalAdapter = new ResultTotalAdapter();
    private RecyclerView recycler;
    private List<ResultAnalysisBean> resultAnalysisList = new ArrayList<>();
    private AudioPlayer player;
    private RecyclerView rvTotal;
    /**
     * Running total that getTotalScore adds to. It starts at zero and is only added to from
     * onCreate, so the total is computed once per screen.
     */
    private BigDecimal count = new BigDecimal(0);
    /**
     * Type tags given to playAudio: yourAudio plays a local recording path, demoAudio plays a
     * remote sample.
     */
    private int yourAudio = 1;
    private int demoAudio = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_result_analysis);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, false);
        initView();
        initData();
        // Result code 1 is set here, again on back press and again in onDestroy, so the caller
        // receives it however the screen is closed.
        setResult(1);
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rvTotal = findViewById(R.id.rv_total);
        recycler = findViewById(R.id.recycler);
        // Six columns, so every six question-type subtotals fill one row of the summary grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        rvTotal.setLayoutManager(gridLayoutManager);
        rvTotal.setAdapter(totalAdapter);
        ivBack.setOnClickListener(view -> {
            setResult(1);
            finish();
        });

        // The leading space in the title string is part of the displayed text.
        tvTitle.setText(" 结果分析");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(analysisAdapter);
    }

    // 分段打印过长的日志
    public static void i(String tag, String message) {
        // Each chunk is limited to this size minus the tag length. With a one-character tag,
        // chunks are 2000 characters, so a 4500-character message logs as 2000, 2000 and 500.
        final int maxLogSize = 2001; // 单次日志限长

        int maxSize = maxLogSize - tag.length();

        // Each pass logs the first maxSize characters and keeps the rest. The last piece, even
        // when empty, is logged after the loop.
        while (message.length() > maxSize) {
            Log.i(tag, message.substring(0, maxSize));
            message = message.substring(maxSize);
        }
        Log.i(tag, message);
    }

    private void initData() {
        // The list arrives as a Serializable extra under "resultList". Both adapters get this same
        // instance, so the summary grid, the cards and the total all read identical data.
        resultAnalysisList = (List<ResultAnalysisBean>) getIntent().getSerializableExtra("resultList");
        totalAdapter.setList(resultAnalysisList);
        analysisAdapter.setList(resultAnalysisList);
        analysisAdapter.setMyListener(new ResultAnalysisAdapter.MyListener() {
            @Override
            public void onExpand(int itemPosition, int questionPosition) {
                analysisAdapter.getData().get(itemPosition).data.get(questionPosition).setExpand(!analysisAdapter.getData().get(itemPosition).data.get(questionPosition).isExpand());
                analysisAdapter.notifyItemChanged(itemPosition);
            }

            @Override
            public void onPlayAudio(int itemPosition, int questionPosition) {
                // Plays the learner's recording, which playAudio expects to be a local file path.
                playAudio(yourAudio, analysisAdapter.getData().get(itemPosition).data.get(questionPosition).getRecAudiFile());
            }

            @Override
            public void onPlayDemoAudio(int itemPosition, int questionPosition) {
                // Plays the sample audio. playAudio treats this value as a path to append to a
                // fixed URL prefix.
                playAudio(demoAudio, analysisAdapter.getData().get(itemPosition).data.get(questionPosition).getExampleAudioUrl());
            }
        });

        // Runs after the adapters are filled because it reads the same resultAnalysisList.
        getTotalScore();
    }

    /**
     * A pool of one thread, so play requests run one at a time in the order they were clicked.
     */
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);

    public void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    private void playAudio(int type, String audio) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null path shows a "data is empty" toast on the UI thread, because
                // this code runs on the worker thread.
                if (!TextUtils.isEmpty(audio)) {
                    player = AudioPlayer.sharedInstance();
                    // `playing` is set by playerListener callbacks. When a clip is still running
                    // it is cancelled first, so a new tap replaces it instead of overlapping it.
                    if (playing) {
                        playing = false;
                        player.cancel();
                    }
                    // 用户的
                    if (type == yourAudio) {
                        File file = new File(audio);
                        // A recording that no longer exists on disk shows a toast instead of being
                        // passed to the player.
                        if (file.exists()) {
                            player.play(audio, playerListener);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTextToastShort(ResultAnalysisActivity.this, "文件不存在");
                                }
                            });
                        }

                    } else {// 示例音频
                        // The sample audio value is only the tail of the address; the prefix is
                        // joined to it as-is, with no separator added.
                        player.play("https://statics.learning.example/zwpgupl" + audio, playerListener);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTextToastShort(ResultAnalysisActivity.this, "数据为空");
                        }
                    });
                }
            }
        });
    }

    private void getTotalScore() {
        // Adds up the whole set. Questions of the six reading stem types score score ×
        // overall/100, and every other question scores its full score only when the user's option
        // equals the right one.
        for (ResultAnalysisBean resultBean : resultAnalysisList) {
            i("aasdasdasdad ===  ", count + new Gson().toJson(resultBean));
            int stemType = resultBean.stemType;
            for (ResultAnalysisBean.QuestionResultBean questionResultBean : resultBean.data) {
                // Reading types: overall is read from result.overall. For example, overall "85"
                // and score "10" add 0.85 × 10 = 8.50. Dividing by 100 always ends in a finite
                // decimal, so BigDecimal.divide needs no rounding mode here.
                if (stemType == 8 || stemType == 6 || stemType == 5 || stemType == 18 || stemType == 19 || stemType == 20) {
                    if (!TextUtils.isEmpty(questionResultBean.getAnalysisResults())) {
                        try {
                            JSONObject jsonObject = new JSONObject(questionResultBean.analysisResults);
                            JSONObject result = jsonObject.optJSONObject("result");
                            String overall = result.optString("overall");
                            BigDecimal divide = new BigDecimal(overall).divide(new BigDecimal(100));
                            // A null score counts as "0", so such a question adds nothing.
                            count = count.add(divide.multiply(new BigDecimal(questionResultBean.score == null ? "0" : questionResultBean.score)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An unanswered question (null userOptionNumber) is skipped and adds nothing.
                    if (questionResultBean.userOptionNumber != null && questionResultBean.rightNumber.equals(questionResultBean.userOptionNumber)) {
                        count = count.add(new BigDecimal(questionResultBean.score == null ? "0" : questionResultBean.score));
                    }
                }
            }
        }
        ((TextView) findViewById(R.id.tv_score)).setText(new BigDecimal(count.toString()).compareTo(BigDecimal.ZERO) > 0 ? count.setScale(2, RoundingMode.HALF_UP).toString() : "0");
    }


    /**
     * Static, so it reaches the activity only through the MyListener set by setMyListener. Each
     * bound item is one question-type group holding its questions in `data`.
     */
    private static class ResultAnalysisAdapter extends BaseQuickAdapter<ResultAnalysisBean, ResultAnalysisAdapter.ItemHolder> {
        private MyListener myListener;

        public ResultAnalysisAdapter() {
            super(R.layout.item_result_analysis);
        }

        @Override
        protected void convert(ItemHolder holder, ResultAnalysisBean resultBean) {
            boolean isReading;
            // Same six stem types as the scoring code. For them the wrong-answer flag is hidden
            // and per-question analysis panels are built.
            if (resultBean.stemType == 5 || resultBean.stemType == 8 || resultBean.stemType == 6 || resultBean.stemType == 18 || resultBean.stemType == 19 || resultBean.stemType == 20) {
                isReading = true;
            } else {
                isReading = false;
            }
            holder.setGone(R.id.iv_wrong_flag, isReading);
            holder.setText(R.id.tv_stem_type, StringUtils.getPatternName(resultBean.stemType));
            setInnerView(holder, resultBean, isReading);
        }

        public void setMyListener(MyListener myListener) {
            this.myListener = myListener;
        }

        /**
         * Every bind clears ll_content and inflates fresh child views, so a recycled holder never
         * keeps rows from another group.
         */
        private void setInnerView(ItemHolder holder, ResultAnalysisBean resultAnalysisBean, boolean isReading) {
            if (isReading) {
                holder.ll_content.removeAllViews();
                for (int i = 0; i < resultAnalysisBean.data.size(); i++) {
                    View readView = LayoutInflater.from(getContext()).inflate(R.layout.item_result_analysis_read, holder.ll_content, false);
                    // Only questions that have analysis JSON get a row added. Click listeners are
                    // attached to each inflated row either way.
                    if (!TextUtils.isEmpty(resultAnalysisBean.data.get(i).getAnalysisResults())) {
                        setExpand(readView, resultAnalysisBean.data.get(i).isExpand());
                        ((TextView) readView.findViewById(R.id.tv_question_num)).setText(resultAnalysisBean.data.get(i).getNumber());
                        setAnalysisData(readView, resultAnalysisBean.stemType, resultAnalysisBean.data.get(i).getAnalysisResults(), resultAnalysisBean.data.get(i).isExpand());

                        holder.ll_content.addView(readView);
                    }
                    // A final copy of the loop index so the click listeners below can capture it.
                    int finalI1 = i;
                    readView.findViewById(R.id.ll_check).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myListener != null) {
                                setExpand(readView, resultAnalysisBean.data.get(finalI1).expand);
                                // The card's adapter position is looked up with getItemPosition
                                // when clicked, so the activity always receives the group's
                                // current position.
                                myListener.onExpand(getItemPosition(resultAnalysisBean), finalI1);
                            }
                        }
                    });
                    readView.findViewById(R.id.iv_play_audio_01).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myListener != null) {
                                myListener.onPlayAudio(getItemPosition(resultAnalysisBean), finalI1);
                            }
                        }
                    });
                    readView.findViewById(R.id.iv_demo_audio).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myListener != null) {
                                myListener.onPlayDemoAudio(getItemPosition(resultAnalysisBean), finalI1);
                            }
                        }
                    });
                }
            } else {
                // 只列出答错的题号
                holder.ll_content.removeAllViews();
                // Non-reading groups show one grid of question numbers, four per row.
                View wrongView = LayoutInflater.from(getContext()).inflate(R.layout.analysis_result_wrong, holder.ll_content, false);
                GridLayout gridLayout = wrongView.findViewById(R.id.gridlayout);
                gridLayout.setOrientation(LinearLayout.HORIZONTAL);
                gridLayout.setColumnCount(4);
                gridLayout.removeAllViews();
                for (int i = 0; i < resultAnalysisBean.data.size(); i++) {
                    View wrongItemView = LayoutInflater.from(getContext()).inflate(R.layout.item_result_wrong_question, gridLayout, false);
                    // Only answered questions whose option differs from rightNumber are listed.
                    // Unanswered questions and correct answers do not appear.
                    if (resultAnalysisBean.data.get(i).userOptionNumber != null && !resultAnalysisBean.data.get(i).rightNumber.equals(resultAnalysisBean.data.get(i).userOptionNumber)) {
                        ((TextView) wrongItemView.findViewById(R.id.tv_question)).setText(resultAnalysisBean.data.get(i).getNumber());
                        gridLayout.addView(wrongItemView);
                    }
                }
                holder.ll_content.addView(wrongView);
            }
        }

        // 设置展开
        private void setExpand(View view, boolean expand) {
            View iv_expand = view.findViewById(R.id.iv_expand);
            iv_expand.setRotation(expand ? 180 : 0);
            TextView tvCheck = view.findViewById(R.id.tvCheck);
            tvCheck.setText(expand ? "点击隐藏朗读分析" : "点击查看朗读分析");
        }

        /**
         * Fills one question row from its analysis JSON and shows only the panel group that fits
         * the stem type.
         */
        private void setAnalysisData(View view, int stemType, String analysisResultsStr, boolean expand) {
            // All three groups are hidden first, so a stem type makes visible only the groups it
            // sets below.
            view.findViewById(R.id.group2).setVisibility(View.GONE);
            view.findViewById(R.id.group).setVisibility(View.GONE);
            view.findViewById(R.id.group3).setVisibility(View.GONE);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(analysisResultsStr);
                JSONObject jsonResult = jsonObject.optJSONObject("result");
                jsonObject.optString("audioUrl");
                // With no "result" object, overall is empty and none of the panels are filled.
                String overall = jsonResult == null ? "" : jsonResult.optString("overall");
                ResultAnalysisActivity.i("aasdasdasdad ", overall);
                if (jsonResult != null) {
                    // Types 5, 8, 18 and 19 show group2 with overall, integrity, accuracy and
                    // fluency scores, pause count and speed. Types 5, 18 and 19 also show group3.
                    // Types 6 and 20 use the group branch.
                    if (stemType == 5 || stemType == 8 || stemType == 18 || stemType == 19) {
                        view.findViewById(R.id.group2).setVisibility(View.VISIBLE);
                        if (stemType == 5 || stemType == 18 || stemType == 19) {
                            view.findViewById(R.id.group3).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.group3).setVisibility(View.GONE);
                        }
                        String flu = jsonResult.optJSONObject("fluency").optString("overall");
                        String accuracy = jsonResult.optString("accuracy");
                        String integrity = jsonResult.optString("integrity");

                        ((TextView) view.findViewById(R.id.tv_analysis_overall)).setText(overall);
                        ((TextView) view.findViewById(R.id.tv_integrity_score)).setText(integrity);
                        ((TextView) view.findViewById(R.id.tv_accuracy_score)).setText(accuracy);
                        ((TextView) view.findViewById(R.id.tv_flu_score)).setText(flu);
                        ((TextView) view.findViewById(R.id.tv_pause_num)).setText(jsonResult.optJSONObject("fluency").optString("pause") + "次");
                        ((TextView) view.findViewById(R.id.tv_speed)).setText(jsonResult.optJSONObject("fluency").optString("speed") + "词/分钟");

                        JSONArray jsonDetails = jsonResult.optJSONArray("details");
                        StringBuilder mulReadBuilder = new StringBuilder();
                        StringBuilder leakReadBuilder = new StringBuilder();
                        // 选出所有的漏读和多读单词
                        for (int i = 0; i < jsonDetails.length(); i++) {
                            JSONObject jsonDetailsObject = jsonDetails.optJSONObject(i);
                            for (int j = 0; j < jsonDetailsObject.optJSONArray("words").length(); j++) {
                                JSONObject word = jsonDetailsObject.optJSONArray("words").optJSONObject(j);
                                if (word.optString("is_err").equals("2")) {
                                    leakReadBuilder.append(",").append(word.optString("text"));
                                }
                                if (word.optString("is_err").equals("1")) {
                                    mulReadBuilder.append(",").append(word.optString("text"));
                                }
                            }
                        }

                        // Each word was added with a leading comma, so the first character is
                        // removed: ",apple,tree" shows as "apple,tree". An empty list shows "无".
                        if (mulReadBuilder.length() != 0) {
                            ((TextView) view.findViewById(R.id.tv_mul_read)).setText(mulReadBuilder.replace(0, 1, "").toString());
                        } else {
                            ((TextView) view.findViewById(R.id.tv_mul_read)).setText("无");
                        }
                        if (leakReadBuilder.length() != 0) {
                            ((TextView) view.findViewById(R.id.tv_leak_read)).setText(leakReadBuilder.replace(0, 1, "").toString());
                        } else {
                            ((TextView) view.findViewById(R.id.tv_leak_read)).setText("无");
                        }
                    } else {
                        // Types 6 and 20 show group, with fluency, pronunciation, content and
                        // grammar scores from details.multi_dim and keyword hits from
                        // details.keywords.
                        view.findViewById(R.id.group).setVisibility(View.VISIBLE);
                        // 维度
                        JSONObject details = jsonResult.optJSONObject("details");
                        String flu = details.optJSONObject("multi_dim").optString("flu");
                        String pron = details.optJSONObject("multi_dim").optString("pron");
                        String cnt = details.optJSONObject("multi_dim").optString("cnt");
                        String grammar = details.optJSONObject("multi_dim").optString("grammar");


                        ((TextView) view.findViewById(R.id.tv_analysis_overall)).setText(overall);
                        ((TextView) view.findViewById(R.id.tv_flu_score_02)).setText(flu);
                        ((TextView) view.findViewById(R.id.tv_grammar_score)).setText(grammar);
                        ((TextView) view.findViewById(R.id.tv_cnt_score)).setText(cnt);
                        ((TextView) view.findViewById(R.id.tv_pron_score)).setText(pron);

                        ((TextView) view.findViewById(R.id.tv_hints_num)).setText(details.optJSONObject("keywords").optString("count") + "个");
                        JSONArray item_info = details.optJSONObject("keywords").optJSONArray("item_info");
                        StringBuilder keyWordBuilder = new StringBuilder();
                        // Each keyword becomes ",char(hits次)", and the first comma is dropped
                        // before display, just as with the word lists.
                        for (int i = 0; i < item_info.length(); i++) {
                            JSONObject jsonObject1 = item_info.optJSONObject(i);
                            keyWordBuilder.append(",").append(jsonObject1.optString("char")).append("(").append(jsonObject1.optString("hits")).append("次)");
                        }
                        ((TextView) view.findViewById(R.id.tv_keyword)).setText(Html.fromHtml("<font color=\"#000000\">命中关键词信息  </font><font color=\"#999999\">" + keyWordBuilder.replace(0, 1, "") + "</font>"));
                    }
                    // The score details are shown only while the question's expand flag is set.
                    // Tapping ll_check changes the flag through onExpand.
                    view.findViewById(R.id.cl_content).setVisibility(expand ? View.VISIBLE : View.GONE);
                }
            } catch (JSONException e) {
                // Only a failure to parse the top-level string is caught here. The row is then
                // left with every group hidden.
                e.printStackTrace();
            }
        }

        /**
         * Passes the card's adapter position and the question index within that card's data list.
         */
        public interface MyListener {
            void onExpand(int itemPosition, int questionPosition);

            void onPlayAudio(int itemPosition, int questionPosition);

            void onPlayDemoAudio(int itemPosition, int questionPosition);
        }

        /**
         * Keeps the ll_content container that setInnerView clears and refills on each bind.
         */
        public class ItemHolder extends BaseViewHolder {
            private final LinearLayout ll_content;

            public ItemHolder(View itemView) {
                super(itemView);
                ll_content = itemView.findViewById(R.id.ll_content);
            }
        }
    }

    /**
     * Computes one subtotal per question-type group, using the same rule as getTotalScore.
     */
    private class ResultTotalAdapter extends BaseQuickAdapter<ResultAnalysisBean, BaseViewHolder> {
        private String overall;
        BigDecimal count = new BigDecimal(0);

        public ResultTotalAdapter() {
            super(R.layout.item_result_total);
        }

        @Override
        protected void convert(BaseViewHolder holder, ResultAnalysisBean resultAnalysisBean) {
            int stemType = resultAnalysisBean.stemType;
            // The field is reset at the start of each bind. Otherwise binding or rebinding a cell
            // would add on top of the previous cell's subtotal.
            count = new BigDecimal(0);
            for (ResultAnalysisBean.QuestionResultBean questionResultBean : resultAnalysisBean.data) {
                if (stemType == 8 || stemType == 6 || stemType == 5 || stemType == 18 || stemType == 19 || stemType == 20) {
                    if (!TextUtils.isEmpty(questionResultBean.getAnalysisResults())) {
                        try {
                            JSONObject jsonObject = new JSONObject(questionResultBean.analysisResults);
                            JSONObject result = jsonObject.optJSONObject("result");
                            overall = result.optString("overall");
                            BigDecimal divide = new BigDecimal(overall).divide(new BigDecimal(100));
                            count = count.add(divide.multiply(new BigDecimal(questionResultBean.score == null ? "0" : questionResultBean.score)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (questionResultBean.userOptionNumber != null && questionResultBean.rightNumber.equals(questionResultBean.userOptionNumber)) {
                        count = count.add(new BigDecimal(questionResultBean.score == null ? "0" : questionResultBean.score));
                    }
                }
            }
            holder.setText(R.id.tv_stem, StringUtils.getPatternName(stemType));
            // Same display rule as the total: positive subtotals are shown with two decimals, zero
            // as "0".
            holder.setText(R.id.tv_count, new BigDecimal(count.toString()).compareTo(BigDecimal.ZERO) > 0 ? count.setScale(2, RoundingMode.HALF_UP).toString() : "0");
        }
    }

    /**
     * Set when playback starts and cleared when it stops or fails. playAudio reads it to decide
     * whether to cancel, and onDestroy does the same.
     */
    private boolean playing = false;
    public AudioPlayer.Listener playerListener = new AudioPlayer.Listener() {
        @Override
        public void onStarted(AudioPlayer player) {
            playing = true;
        }

        @Override
        public void onStopped(AudioPlayer player) {
            playing = false;
        }

        @Override
        public void onError(AudioPlayer player, String error) {
            playing = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued play requests and interrupts the running one, so none start
        // after the screen is gone.
        workerThread.shutdownNow();
        AudioPlayer player = this.player;
        // The player is only set once a clip has been requested, so it is null when nothing was
        // ever played.
        if (player != null && playing) {
            player.cancel();
            playing = false;
        }
        setResult(1);
    }

}
