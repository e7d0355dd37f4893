package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.chivox.media.AudioPlayer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.QuestionRecordSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.view.prompt.bean.ResultAnalysisBean;
import com.dalnoro.learnremit.weigth.CustomAlertDialog;
import com.dalnoro.learnremit.weigth.view.NodeProgressBar;
import com.dalnoro.learnremit.weigth.view.QuestionStem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceQuestionActivity extends BaseActivity {

    private TextView tvVoice;
    private TextView tvQuestionNum;

    private TextView tvNextQuestion;
    private TextView tvLastQuestion;
    private ImageView ivNextQuestion;
    private ImageView ivLastQuestion;
    private String trainingType;
    private String questionsId;
    private String editionId;
    private String gradeId;
    private String userId;

    private QuestionStem questionStem;

    private String audioUrl;
    private String audioChineseUrl;

    private AudioPlayer player;

    private List<NodeProgressBar.Node> nodeList;
    NodeProgressBar progressBar0;

    /**
     * Index of the question within the current page.
     */
    int index = 0;
    private List<QuestionBean> questionList = new ArrayList<>();
    private List<ResultAnalysisBean> resultAnalysisList = new ArrayList<>();
    int pageNo = 1;
    private int stemType;
    /**
     * -1 means the current question has not been answered.
     */
    private int yourChoiceAnswer = -1;
    private boolean isExpandContent = false;
    private boolean playing = false;
    int size = 0;
    private int currentPos = 0;
    private boolean isPlaying = false;
    private int playChineseStem = 1;
    private int playEnglishStem = 2;
    private int seekBarDown = 0;
    private int audioChineseDown = 5;
    private boolean isPausePlay = true;
    private boolean isFirstEnter = true;
    private int isCanAnswer;
    private String answerMsg;

    // 是否点击了上一题按钮
    private boolean isPressLast = false;

    private boolean isPlayedChineseAudio = false;
    private String exampleAudioUrl = "";
    private int questionNumber = 1;
    private TextView mTvQuestionNumKtsh;

    /**
     * 自动播放音频
     */
    private void autoPlayAudio() {
        // On the first question of a page, when auto-play is allowed, or on first entry, the
        // Chinese stem audio plays first unless it has already been played; later questions play
        // only the English audio.
        if ((index == 0 && isPausePlay) || isFirstEnter) {
            // Stem type 8 asks for the recording permission instead of playing audio.
            if (stemType == 8) {
                getAudioRecordPermission(2);
            } else {
                isPlaying = false;
                currentPos = 0;
                if (isPlayedChineseAudio) {
                    playAudio(playEnglishStem, audioUrl, seekBarDown);
                } else {
                    playAudio(playChineseStem, audioChineseUrl, audioChineseDown);
                }
            }
        } else if (isPausePlay) {
            playAudio(playEnglishStem, audioUrl, seekBarDown);

        }
    }

    /**
     * 提交答案
     */
    //  题型 5、6、8、18、19、20是录音题
    private void commitAnswer(String type) {
        // Stem types 5, 6, 8, 18, 19 and 20 are recording questions.
        if (stemType == 5 || stemType == 6 || stemType == 8 || stemType == 18 || stemType == 19 || stemType == 20) {
            //正在播放音频
            if (stemType != 5 && stemType != 18&&stemType != 19) {
                if (playing) {
                    if (player != null) {
                        playing = false;
                        player.cancel();
                    }
                }
            }
            if (stemType != 8) {
                // While the button reads stop a recording is still running, so it is ended first
                // and the save is skipped this time.
                if (tvVoice.getText().equals(getText(R.string.stop))) {
                    //文本为stop时先结束录音
                    getAudioRecordPermission(1);
                    return;
                }
            }
        }
        saveResultData();
        // -1 means nothing was answered, so no record is sent and the view moves straight on.
        if (yourChoiceAnswer != -1) {
            showLoadingDialog();
            saveLearnRecords(type);
        } else {
            //未作答，直接刷新题目
            refreshData(type);
        }

    }

    /**
     * 刷新题目数据
     */
    private void refreshData(String type) {
        //type 1-下一小题 2-上一小题 3-下一页 4-上一页
        if (type.equals("1")) {
            // For these stem types the next question does not auto-play audio.
            if (stemType == 4 || stemType == 3 || stemType == 5 || stemType == 11
                    || stemType == 12 || stemType == 17 || stemType == 19) {
                isPausePlay = false;
            }
            index++;
            setQuestionData();
        } else if (type.equals("2")) {
            if (stemType == 4 || stemType == 3 || stemType == 5 || stemType == 11
                    || stemType == 12 || stemType == 17 || stemType == 19 || stemType == 18) {
                isPausePlay = false;
            }
            index--;
            setQuestionData();
        } else if (type.equals("3")) {
            isPausePlay = true;
            isPlayedChineseAudio = false;
            pageNo++;
            // pageNo is a 1-based index into questionList, one page per entry.
            if (pageNo <= questionList.size()) {
                index = 0;
                setData();
            } else {
                // Past the last page pageNo is clamped back, then training types 1 and 3 open the
                // result analysis and every other type just closes.
                pageNo = questionList.size();
                if ("1".equals(trainingType) || "3".equals(trainingType)) {
                    Intent intent = new Intent(this, ResultAnalysisActivity.class);
                    // The result list is passed as a Serializable extra, so ResultAnalysisBean has
                    // to stay serializable.
                    intent.putExtra("resultList", (Serializable) resultAnalysisList);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        } else if (type.equals("4")) {
            isPausePlay = true;
            isPlayedChineseAudio = false;
            pageNo--;
            if (pageNo >= 1 && pageNo <= questionList.size()) {
                index = 0;
                setData();
            } else {
                // Before the first page pageNo is reset to 1 and only a toast is shown.
                pageNo = 1;

                showTextToastShort(this, "没有上一题了");
            }
        }
        // Buttons and progress are refreshed for every type, including after a page change has
        // reset index to 0.
        changeBtnStatus(index);
        refreshProgress(index);
    }
    /**
     * 获取当前题目的答题次数
     */
    private void getStudyCount(String type) {
        //type=0 时根据答题次数决定能否作答
        showLoadingDialog();
        HttpParams params = new HttpParams();
        // Stem type 8 is keyed by enStemId, every other type by questionsId, the same as when
        // saving a record.
        if (stemType == 8) {
            params.put("enStemId", questionsId);
        } else {
            params.put("questionsId", questionsId);
        }


        OkGo.<String>get(ConstantUtils.learnRecordCount)
                .tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response.body());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    String msgs = obj.optString("message");
                    dismissLoadingDialog();
                    if ("true".equals(obj.optString("success"))) {
                        isCanAnswer = obj.optInt("data");
                        answerMsg = obj.optString("message");
                        // Only type "0" acts on the count; other types just store isCanAnswer and
                        // answerMsg.
                        if (type.equals("0")) {
                            // data is how many times this question has been answered. Below
                            // freeTimes answering is allowed, a negative freeTimes means no limit,
                            // above it the user is refused, and exactly at it the membership
                            // prompt is shown.
                            if (isCanAnswer < ConstantUtils.freeTimes) {
                                recordYourAnswer();
                            } else {
                                if (ConstantUtils.freeTimes < 0) {
                                    recordYourAnswer();
                                    //免费答题次数小于0时不限制答题次数
                                } else if (isCanAnswer > ConstantUtils.freeTimes) {
                                    showTextToastShort(ChoiceQuestionActivity.this, "本题已超过答题次数，请尝试下一题");

                                } else {
                                    //恰好用完免费次数，弹窗提示开通会员
                                    showVipPrompt();
                                }
                            }
                        }
                    } else {
                        dismissLoadingDialog();
                        Toast.makeText(ChoiceQuestionActivity.this, msgs, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(ChoiceQuestionActivity.this, "网络请求失败");
            }
        });
    }


    /**
     * 开通会员提示弹窗
     */
    private void showVipPrompt() {
        //框样式
        final CustomAlertDialog dialog1 = new CustomAlertDialog(ChoiceQuestionActivity.this, R.layout.layout_prompt_vip);
        TextView mTvContent = (TextView) dialog1.getItemView(R.id.tv_content);
        TextView tvConfirm = (TextView) dialog1.getItemView(R.id.tv_confirm);
        TextView tvCancel = (TextView) dialog1.getItemView(R.id.tv_cancel);
        ImageView ivCancel = (ImageView) dialog1.getItemView(R.id.iv_cancel);

        tvCancel.setText("跳过");
        tvConfirm.setText("去购买");
        mTvContent.setText("您还未开通会员");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                Bundle b = new Bundle();
                b.putString("clickType", "2");
                b.putString("studyType", "question");
                b.putString("Source", "6");
                Intent intent = new Intent(ChoiceQuestionActivity.this, OpenVipActivity.class);
                intent.putExtras(b);
                // Request code 1 identifies the return from the membership screen.
                startActivityForResult(intent, 1);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();

                // Skipping on speaking types 6, 8 and 20 opens the follow-along content if it is
                // not open yet; the flag is then cleared in every case.
                if ((stemType == 6 || stemType == 8 || stemType == 20) && !isExpandContent) {
                    //若为口语题，则跳过之后自动打开跟读内容
                    setExpand();
                }
                isExpandContent = false;
            }
        });
        // The close icon only dismisses the dialog and does not open the content.
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }

    private String userOptionNumber;//用户选择的选项编号
    private String rightNumber;//正确选项编号
    private String accuracy;//准确度评分
    String overall;//总分
    private String fluency;//流利度评分
    private String integrity;//完整度评分
    String audioUrlAnalysis;//用户录音地址
    private String grammar;
    private String evalResultData;//后台评测结果信息

    private QuestionRecordSource questionRecordSource;//本地数据库操作类

    /**
     * 保存做题记录
     */
    //  题型 5、6、8、18、19、20是录音题
    //type   0-保存后切换题目，其余值交给refreshData处理
    private void saveLearnRecords(final String type) {

        HttpParams params = new HttpParams();
        // Stem types above 4 other than 7, 9 to 13 and 15 to 17 send evaluation scores; all others
        // send the chosen and the correct option numbers. The same test in onSuccess decides what
        // is stored locally, so the two must stay equal.
        if (stemType > 4 && stemType != 7 && stemType != 9 && stemType != 10
                && stemType != 11 && stemType != 12 && stemType != 13
                && stemType != 16 && stemType != 17 && stemType != 15) {
            if (stemType == 5 || stemType == 8 || stemType == 18 || stemType == 19) {
                params.put("overall", overall);
                params.put("fluency", fluency);
                params.put("accuracy", accuracy);
                params.put("integrity", integrity);
                params.put("audioUrl", audioUrlAnalysis);
                params.put("analysisResults", evalResultData);
                if (stemType == 5 || stemType == 18|| stemType == 19) {
                    // Only types 5, 18 and 19 also send the example audio URL.
                    params.put("exampleAudioUrl", exampleAudioUrl);
                }
            } else if (stemType == 6 || stemType == 20) {
                params.put("overall", overall);
                params.put("fluency", fluency);
                params.put("accuracy", accuracy);
                params.put("integrity", integrity);
                params.put("grammar", grammar);
                params.put("audioUrl", audioUrlAnalysis);
                params.put("analysisResults", evalResultData);
            }
        } else {
            params.put("rightNumber", rightNumber);
            params.put("userOptionNumber", userOptionNumber);
        }
        if (stemType == 8) {
            params.put("enStemId", questionsId);
        } else {
            params.put("questionsId", questionsId);
        }
        OkGo.<String>post(ConstantUtils.saveLearnRecord).tag(this)
                .params("trainingType", trainingType)
                .params("stemType", stemType)
                .params("editionId", editionId)
                .params("gradeId", gradeId)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (obj != null) {
                            obj.optString("message");
                            if ("true".equals(obj.optString("success"))) {
                                if (stemType > 4 && stemType != 7 && stemType != 9 && stemType != 10
                                        && stemType != 11 && stemType != 12 && stemType != 13
                                        && stemType != 16 && stemType != 17 && stemType != 15) {
                                    questionRecordSource.setData(userId, questionsId, stemType, "", evalResultData, "");
                                } else {
                                    questionRecordSource.setData(userId, questionsId, stemType, userOptionNumber, "", rightNumber);
                                }
                                // Type "0" moves on after a saved recording; isPressLast decides
                                // whether it goes back or forward.
                                if (type.equals("0")) {
                                    //type=0,保存录音评测结果
                                    if (!(stemType == 5 || stemType == 19|| stemType == 18)) {
                                        releaseTimer();
                                    }
                                    stopRecordStatus();
                                    if (isPressLast) {
                                        isPressLast = false;
                                        lastQuestion();
                                    } else {
                                        nextQuestion();
                                    }
                                } else {
                                    refreshData(type);
                                }
                            } else {
                                // Status 44 means the account was signed in on another device: all
                                // activities are closed, stored preferences cleared and the login
                                // screen opened.
                                if (obj.optString("success").equals("false") && obj.optString("status").equals("44")) {
                                    ActivityCollector.finishAll();
                                    showTextToastShort(ChoiceQuestionActivity.this, "您的账号在其他设备登录，请重新登录");

                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    // 从Application启动需要NEW_TASK
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getApplicationContext());
                                    getApplication().startActivity(intent);
                                }

                            }

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(ChoiceQuestionActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 刷新上一题/下一题按钮状态
     *
     * @param i 当前页内的题目下标
     */
    private void changeBtnStatus(int i) {
        // Both buttons are reset to the normal colour and text first, so each case below only has
        // to set what differs.
        ivNextQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_333333), PorterDuff.Mode.SRC_IN);
        ivLastQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_333333), PorterDuff.Mode.SRC_IN);
        tvNextQuestion.setTextColor(getResources().getColor(R.color.color_333333));
        tvLastQuestion.setTextColor(getResources().getColor(R.color.color_333333));
        tvNextQuestion.setText("下一题");
        //最后一页的最后一题
        if (i == nodeList.size() - 1 && pageNo == questionList.size()) {
            tvNextQuestion.setTextColor(getResources().getColor(R.color.color_333333));
            tvNextQuestion.setText("提  交");
            tvLastQuestion.setTextColor(getResources().getColor(R.color.color_333333));
        }
        if (i > 0 && i < nodeList.size() - 1) {
            if (pageNo > 0 && pageNo != questionList.size() - 1) {
                tvNextQuestion.setTextColor(getResources().getColor(R.color.color_333333));
                tvLastQuestion.setTextColor(getResources().getColor(R.color.color_333333));
                tvNextQuestion.setText("下一题");
            }
        }
        //第一页的第一题，上一题置灰
        if (i == 0 && pageNo == 1 && questionList.size() != 1) {
            tvNextQuestion.setTextColor(getResources().getColor(R.color.color_333333));
            tvLastQuestion.setTextColor(getResources().getColor(R.color.color_999999));
            ivLastQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_999999), PorterDuff.Mode.SRC_IN);
            tvNextQuestion.setText("下一题");
        }
    }

    /**
     * //刷新下方答题进度条
     *
     * @param i 当前页内的题目下标
     */
    private void refreshProgress(int i) {
        int w = 0;//题型16一页内的小题数
        int n = 1;
        // i may equal nodeList.size(), and then every node is drawn as completed.
        if (i >= 0 && i <= nodeList.size()) {
            for (int s = 0; s < nodeList.size(); s++) {

                if (s < i) {//之前的节点已完成
                    nodeList.get(s).nodeAfterLineState = 0;
                    nodeList.get(s).nodeState = 2;
                } else if (s == i) {
                    nodeList.get(s).nodeAfterLineState = 1;
                    nodeList.get(s).nodeState = 2;
                } else {
                    nodeList.get(s).nodeAfterLineState = 1;
                    nodeList.get(s).nodeState = 1;

                }

            }
            progressBar0.setNodeList(nodeList);
        }
        //累加之前各页的题目数
        for (int k = pageNo - 1 - 1; k >= 0; k--) {
            int l = questionList.get(k).stemType;
            // Stem types 2, 8 and 10 count one question per stem entry, type 16 adds up the
            // questions of all its stem entries, and any other type counts only the questions of
            // the first stem entry.
            if (l == 2 || l == 8 || l == 10) {
                l = questionList.get(k).getOutFtfdEnStemDtoList().size();
            } else if (l == 16) {
                w = 0;
                for (int m = 0; m < questionList.get(k).getOutFtfdEnStemDtoList().size(); m++) {
                    w += questionList.get(k).getOutFtfdEnStemDtoList().get(m).getOutFtfdQuestionsDtoList().size();
                }
                l = w;
            } else {
                l = questionList.get(k).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().size();
            }
            n = l + n;
        }

        // With pageNo at 0 no earlier pages are added and the 0-based index is shown as it is.
        if (pageNo == 0) {
            questionStem.setQuestionNum(i + "");
            tvQuestionNum.setText(i + "");
            mTvQuestionNumKtsh.setText(i + "");
            questionNumber = i;
        } else {
            questionStem.setQuestionNum((i + n) + "");
            tvQuestionNum.setText((i + n) + "");
            questionNumber = i + n;
            mTvQuestionNumKtsh.setText((i + n) + "");
        }


    }

}
