package com.dalnoro.learnremit.view.prompt;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.Engine;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.chivox.aiengine.RetValue;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.onKeyDownUtil;
import com.dalnoro.learnremit.view.prompt.bean.AnalyzeBean;
import com.dalnoro.learnremit.view.prompt.bean.ResultAnalysisBean;
import com.dalnoro.learnremit.weigth.chivox.Config;
import com.dalnoro.learnremit.weigth.view.NodeProgressBar;
import com.dalnoro.learnremit.weigth.view.QuestionStem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页面
 */
public class ChoiceQuestionActivity extends BaseActivity {

    private AnalyzeBean bean;
    private String questionsId;
    private String rightNumber;
    private String userOptionNumber;
    private String vipStatus;
    private WebView wvStem;
    private TextView tvQuestionContent;
    private ImageView ivRecord;
    private TextView tvVoice;
    private QuestionStem questionStem;
    private LinearLayout llVoiceAnswer;
    private TextView tvLastQuestion;
    private TextView tvNextQuestion;
    ImageView iv_play_audio_01;
    ImageView iv_play_audio_02;
    private ImageView iv_play_audio_18;
    int index = 0;
    private List<NodeProgressBar.Node> nodeList;
    private Context context;
    private TextView tvRemindTime;
    private SeekBar seekBar;
    private String audioUrl;
    private List<ResultAnalysisBean> resultAnalysisList = new ArrayList<>();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String TAG = "ChiVox----------";
    private Engine aiengine = null;
    private File dir;
    private String recFilePath;
    private boolean isExpandContent = false;
    private int stemType;
    private String keyWords;
    private JSONArray keyWordsArray;
    private JSONArray refTextArray;
    int stemTypeIndex = 0;
    int size = 0;
    private int currentPos = 0;
    private boolean isPlaying = false;
    private int playEnglishStem = 2;
    private File totalAudioFile;
    private String mergeFileName;
    private int seekBarDown = 0;
    private int eachAnswersTimeDown = 3;
    private int totalAnswersTimeDown = 4;
    private String evalResultData;
    private String exampleAudioUrl = "";
    private int questionNumber = 1;
    private String score = "0";
    private boolean isPressLast = false;
    private boolean isAnswersDown = false;
    private boolean isReadDown = false;


    private void initClick() {
        //拖动进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out progress set from code, so only a drag seeks the player.
                if (fromUser) {
                    currentPos = progress;
                    // When nothing is playing, the drag restarts playback instead of seeking a
                    // stopped player.
                    if (!isPlaying) {
                        initSeekBarStatus();
                        playAudio(playEnglishStem, audioUrl, seekBarDown);
                    } else {
                        // While playing, the stem's play icon is reset, the player jumps to the
                        // dragged position, and the countdown restarts from seekBarDown.
                        questionStem.setPlayAudio();
                        if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                            Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                        }
                        mediaPlayer.seekTo(progress);  //设置进去
                        setCountDownTimer(seekBarDown);

                        mediaPlayer.start();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //播放题目音频
        questionStem.setAudioPlayCallBack(new QuestionStem.PlayAudioCallBack() {
            /**
             * 暂停播放
             * @param v
             */
            @Override
            public void onClick(View v) {
                // isFastClick returning false means the tap came too soon after the last one, so
                // it is ignored with a toast.
                if (onKeyDownUtil.isFastClick()) {
                    if (stemType == 8) {
                        currentPos = 0;
                        getAudioRecordPermission(2);  //读全文
                    } else {
                        playSmallQuestionStem();
                    }
                } else {
                    showTextToastShort(context, "请不要频繁暂停");
                }
            }

            /**
             * 展开
             * @param v
             */
            @Override
            public void onExpand(View v) {
                if (!isExpandContent) {
                    // Expanding needs vipStatus "1" or a non-zero isCharge; vipStatus must be set
                    // before this runs, since equals on null throws.
                    if (vipStatus.equals("1") || bean.getIsCharge() != 0) {
                        setExpand();
                    } else {
                        showVipPrompt();
                    }
                } else {
                    setFold();
                }
            }

            @Override
            public void onFold(View v) {
                setFold();
            }
        });

        tvNextQuestion.setOnClickListener(v -> {//下一题
            if (onKeyDownUtil.isFastClick()) {
                isPressLast = false;
                nextQuestion();
            }
        });

        tvLastQuestion.setOnClickListener(v -> {//上一题
            if (onKeyDownUtil.isFastClick()) {
                isPressLast = true;
                lastQuestion();
            }
        });

        llVoiceAnswer.setOnClickListener(new View.OnClickListener() {//点击录音
            @Override
            public void onClick(View v) {
                isPressLast = false;
                if (stemType == 8) {
                    recordAudio();
                } else {
                    if (onKeyDownUtil.isFastClick()) {
                        // isAnswersDown lets the total answer countdown for types 5 and 19 start
                        // only once. It is cleared only when moving past the first or last
                        // question. Type 18 restarts its per-answer countdown on every tap.
                        if (stemType == 5 && !isAnswersDown) {
                            mediaPlayerStop();
                            destroyTimer();
                            setCountDownTimer(totalAnswersTimeDown);
                            isAnswersDown = true;

                        } else if (stemType == 19 && !isAnswersDown) {
                            mediaPlayerStop();
                            setCountDownTimer(totalAnswersTimeDown);
                            isAnswersDown = true;

                        } else if (stemType == 18) {
                            mediaPlayerStop();
                            destroyTimer();
                            isAnswersDown = true;
                            setCountDownTimer(eachAnswersTimeDown);
                        }
                        getAudioRecordPermission(1);  //开始跟读
                    }
                }
            }
        });

        iv_play_audio_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAnalysisAudio();
            }
        });
        iv_play_audio_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAnalysisAudio();
            }
        });

    }


    /**
     * 上一题
     */
    private void lastQuestion() {
        // index 0, or an index outside the node list, sends "4" and clears both countdown flags.
        // Any other index sends "2".
        if (index < nodeList.size() && index > 0) {
            commitAnswer("2");
        } else {
            tvRemindTime.setText("");
            isAnswersDown = false;
            isReadDown = false;
            commitAnswer("4");
        }
    }

    /**
     * 下一题
     */
    private void nextQuestion() {
        // Only the last index, or beyond, sends "3" and resets size, stemTypeIndex and the
        // countdown flags. Earlier indexes send "1".
        if (index < nodeList.size() - 1) {
            commitAnswer("1");
        } else {
            size = 0;
            stemTypeIndex = 0;
            tvRemindTime.setText("");
            isAnswersDown = false;
            isReadDown = false;
            commitAnswer("3");
        }
    }

    private void saveResultData() {
        boolean isHaveCurrentQuestionResult = false;
        String recAudiFile = "";
        // Types outside 5, 6, 8, 18, 19 and 20 store no audio. Type 8 stores the merged
        // totalAudioFile path, and the other recorded types store recFilePath. A null path becomes
        // "".
        if (stemType != 5 && stemType != 6 && stemType != 8 && stemType != 18 && stemType != 19 && stemType != 20) {
            recAudiFile = "";

        } else if (stemType != 8) {

            if (recFilePath != null) {
                recAudiFile = recFilePath;
            } else {
                recAudiFile = "";
            }
        } else {
            if (totalAudioFile != null) {
                String mFileName = totalAudioFile.getAbsolutePath();
                recAudiFile = mFileName;
            } else {
                recAudiFile = "";
            }
        }

        if (resultAnalysisList.size() != 0) {
            for (ResultAnalysisBean item : resultAnalysisList) {
                for (ResultAnalysisBean.QuestionResultBean dataItem : item.data) {
                    if (questionsId.equals(dataItem.questionsId) && stemType == item.stemType) {
                        // An existing entry is overwritten only when there is an evaluation or a
                        // chosen option. Leaving a question without answering keeps the earlier
                        // answer, but it still counts as found, so no duplicate is added.
                        if (!TextUtils.isEmpty(evalResultData) || !TextUtils.isEmpty(userOptionNumber)) {
                            dataItem.analysisResults = evalResultData;
                            dataItem.userOptionNumber = userOptionNumber;
                            dataItem.score = score;
                            dataItem.rightNumber = rightNumber;
                            dataItem.exampleAudioUrl = exampleAudioUrl;
                            dataItem.recAudiFile = recAudiFile;
                            dataItem.questionsId = questionsId;
                            dataItem.number = "" + questionNumber;
                        }
                        isHaveCurrentQuestionResult = true;
                        Log.d(TAG, "saveResultData: 修改答案" + questionsId + "题号：" + questionNumber);
                        // This only leaves the inner loop; the remaining groups are still scanned.
                        break;
                    }
                }
            }
        }
        if (!isHaveCurrentQuestionResult) {
            boolean isHaveCurrentStemTypeList = false;
            List<ResultAnalysisBean.QuestionResultBean> settingAnswerList = new ArrayList<>();
            if (resultAnalysisList.size() != 0) {


                for (int i = 0; i < resultAnalysisList.size(); i++) {
                    if (stemType == resultAnalysisList.get(i).stemType) {
                        // A group with the same stemType is reused only if it already has entries.
                        // An empty one is passed over, and a new group for that stemType is added
                        // below.
                        if (resultAnalysisList.get(i).data.size() != 0) {
                            isHaveCurrentStemTypeList = true;
                            // settingAnswerList is the group's own data list, so the add already
                            // changes the group; the reassignment sets the same list.
                            settingAnswerList = resultAnalysisList.get(i).data;
                            settingAnswerList.add(new ResultAnalysisBean.QuestionResultBean(score, rightNumber, userOptionNumber, evalResultData, exampleAudioUrl, recAudiFile, questionsId, "" + questionNumber));
                            resultAnalysisList.get(i).data = settingAnswerList;
                            Log.d(TAG, "saveResultData: 存在相应的stemType集合：evalResultevalResult" + questionsId + "   " + evalResultData);
                            break;
                        }

                    }
                }

                if (!isHaveCurrentStemTypeList) {
                    settingAnswerList.add(new ResultAnalysisBean.QuestionResultBean(score, rightNumber, userOptionNumber, evalResultData, exampleAudioUrl, recAudiFile, questionsId, "" + questionNumber));
                    resultAnalysisList.add(new ResultAnalysisBean(stemType, settingAnswerList));
                    Log.d(TAG, "saveResultData: 不存在相应stemType：evalResultevalResult" + questionsId);
                }
            } else {
                settingAnswerList.add(new ResultAnalysisBean.QuestionResultBean(score, rightNumber, userOptionNumber, evalResultData, exampleAudioUrl, recAudiFile, questionsId, "" + questionNumber));
                resultAnalysisList.add(new ResultAnalysisBean(stemType, settingAnswerList));
                Log.d(TAG, "saveResultData: 第一次存储：evalResultevalResult" + questionsId);
            }
        }
    }


    /**
     * 缩小题目
     */
    private void setFold() {
        // Folding hides both stem views whatever the stemType.
        questionStem.setFold();
        wvStem.setVisibility(View.GONE);
        tvQuestionContent.setVisibility(View.GONE);
        isExpandContent = false;
    }

    /**
     * 放大题目
     */
    private void setExpand() {
        questionStem.setExpand();
        // For stemType 8 with the text already visible, the web stem stays hidden. Type 8 with
        // hidden text falls through and shows the web stem.
        if (tvQuestionContent.getVisibility() == View.VISIBLE && stemType == 8) {
            tvQuestionContent.setVisibility(View.VISIBLE);
        } else if (stemType != 18) {
            wvStem.setVisibility(View.VISIBLE);
        } else {
            wvStem.setVisibility(View.GONE);
        }
        isExpandContent = true;
    }

    /**
     * 开始录音判断
     */
    private void recordYourAnswer() {
        yourAudioStop();
        // Types 5, 18 and 19 keep their timer and playback here, because the record click handler
        // already stops playback and sets their countdown. Destroying the timer here would cancel
        // that countdown.
        if (stemType != 5 && stemType != 19 && stemType != 18) {
            mediaPlayerStop();
            destroyTimer();
        }
        if (stemType == 8) {
            showLoadingDialog();
        }

        final JSONObject param = new JSONObject();
        try {
            param.put("coreProvideType", "cloud");

            JSONObject vadSettingParam = new JSONObject();
            vadSettingParam.put("vadEnable", 0);
            vadSettingParam.put("refDuration", 3);
            param.put("vad", vadSettingParam);

            param.put("app", new JSONObject());

            JSONObject requestParam = new JSONObject();
            if (stemType == 8) {
                JSONObject audioParam = new JSONObject();
                audioParam.put("audioType", "mp3");
                audioParam.put("channel", 1);
                audioParam.put("sampleBytes", 2);
                audioParam.put("sampleRate", 32000);
                audioParam.put("compress", "speex");
                param.put("audio", audioParam);

                requestParam.put("coreType", Config.CoreTypePred);
                requestParam.put("refText", keyWords);
                requestParam.put("attachAudioUrl", 1);
                JSONObject resultParam = new JSONObject();
                JSONObject detailParam = new JSONObject();
                detailParam.put("word", 1);
                detailParam.put("gop_adjust", 0);
                detailParam.put("ext_cur_wrd", 0);
                resultParam.put("details", detailParam);
                requestParam.put("result", resultParam);
            } else {

                JSONObject audioParam = new JSONObject();
                audioParam.put("audioType", "wav");
                audioParam.put("channel", 1);
                audioParam.put("sampleBytes", 2);
                audioParam.put("sampleRate", 16000);
                audioParam.put("compress", "speex");
                param.put("audio", audioParam);

            }

            // These branches only fill the request for non-8 types. A stemType outside 5, 6, 8,
            // 18, 19 and 20 sends a request with no coreType.
            if (stemType == 5 || stemType == 18 || stemType == 19) {
                requestParam.put("coreType", Config.CortypePredExam);
                requestParam.put("refText", keyWords);
                requestParam.put("attachAudioUrl", 1);
                JSONObject resultParam = new JSONObject();
                JSONObject detailParam = new JSONObject();
                detailParam.put("word", 1);
                detailParam.put("gop_adjust", 0);
                detailParam.put("ext_cur_wrd", 0);
                resultParam.put("details", detailParam);
                requestParam.put("result", resultParam);
            } else if (stemType == 6) {
                requestParam.put("coreType", Config.CortypeScneExam);
                requestParam.put("rank", 100);
                requestParam.put("attachAudioUrl", 1);
                requestParam.put("precision", 1);

                requestParam.put("keyWords", keyWordsArray);

                JSONObject refText = new JSONObject();
                refText.put("lm", refTextArray);
                requestParam.put("refText", refText);
                JSONObject detailParam = new JSONObject();
                detailParam.put("use_inherit_rank", 1);
                JSONObject resultParam = new JSONObject();
                resultParam.put("details", detailParam);
                requestParam.put("result", resultParam);
            } else if (stemType == 20) {
                requestParam.put("coreType", Config.CortypeScneExam);
                requestParam.put("rank", 100);
                requestParam.put("attachAudioUrl", 1);
                requestParam.put("precision", 1);

                requestParam.put("keyWords", keyWordsArray);

                JSONObject refText = new JSONObject();
                refText.put("lm", refTextArray);
                requestParam.put("refText", refText);
                JSONObject detailParam = new JSONObject();
                detailParam.put("use_inherit_rank", 1);
                JSONObject resultParam = new JSONObject();
                resultParam.put("details", detailParam);
                requestParam.put("result", resultParam);
            }

            param.put("request", requestParam);

        } catch (JSONException e) {
            return;
        }
        Log.d("打印DUEBUG日志 方法 onFinish 在", "ChoiceQuestionActivity(2699)行 ---" + stemType);
        // The record button's text doubles as the recording state. record or record5 means idle,
        // so this tap starts a session. Any other text (stop) means a session is running, so the
        // tap stops it.
        if (tvVoice.getText().equals(getText(R.string.record)) || tvVoice.getText().equals(getText(R.string.record5))) {
            startRecordStatus();
            // Types 5 and 19 get no countdown here; theirs was started once, at tap time, in the
            // record click handler.
            if (stemType == 8 || stemType == 20) {
                setCountDownTimer(totalAnswersTimeDown);
            } else if (stemType == 6 || stemType == 18) {
                setCountDownTimer(eachAnswersTimeDown);
            }
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    // 非stemType 8 时用内置录音机录音并保存为wav文件
                    AudioSrc.InnerRecorder innerRecorder = null;
                    if (stemType != 8) {
                        innerRecorder = new AudioSrc.InnerRecorder();
                        innerRecorder.recordParam.sampleBytes = 2;
                        // This must stay equal to the sampleRate of 16000 declared in the wav
                        // audio parameters above, or the engine decodes the recording at the wrong
                        // rate.
                        innerRecorder.recordParam.sampleRate = 16000;
                        // The timestamp gives each recording its own file in dir.
                        File audioFile = new File(dir, "/myAudio" + System.currentTimeMillis() + ".wav");
                        innerRecorder.recordParam.saveFile = audioFile;
                    }

                    // 开始评测
                    StringBuilder sessionInfo = new StringBuilder();
                    aiengine.start(ChoiceQuestionActivity.this, innerRecorder, sessionInfo, param, new EvalResultListener() {
                        @Override
                        public void onSoundIntensity(String sessionId, EvalResult result) {
                            // Every callback overwrites recFilePath, so it holds the last path the
                            // engine reported. saveResultData reads it for every recorded type
                            // except 8.
                            recFilePath = result.recFilePath();
                        }

                        @Override
                        public void onOther(String sessionId, EvalResult result) {
                            recFilePath = result.recFilePath();

                        }

                        @Override
                        public void onVad(String sessionId, EvalResult result) {
                            recFilePath = result.recFilePath();
                            JSONObject object;
                            try {
                                object = new JSONObject(result.text());
                            } catch (JSONException e) {
                                Log.d(TAG, "pare result error!");
                                return;
                            }
                            if (object.has("vad_status") || object.has("sound_intensity")) {
                                int vad_status = object.optInt("vad_status");
                                object.optInt("sound_intensity");

                                if (vad_status == 2) {
                                    // stop runs on a worker thread and the button reset is posted
                                    // back to the UI thread, since stopRecordStatus changes views.
                                    runOnWorkerThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            aiengine.stop();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopRecordStatus();
                                                }
                                            });
                                        }
                                    });
                                }
                            } else {
                                stopRecordStatus();
                            }

                        }

                        @Override
                        public void onError(String sessionId, EvalResult result) {
                        }

                        @Override
                        public void onEvalResult(String sessionId, EvalResult result) {
                            recFilePath = result.recFilePath();
                            // The result text and setAnalysisData are applied on the UI thread
                            // because setAnalysisData updates views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    evalResultData = result.text();
                                    setAnalysisData(evalResultData);
                                }
                            });
                        }

                        @Override
                        public void onBinResult(String sessionId, EvalResult result) {
                            recFilePath = result.recFilePath();
                        }
                    });

                    // For stemType 8 no inner recorder is passed to start, so the session has no
                    // microphone input. The audio comes from uploadFile, which feeds the merged
                    // file only after start has returned on this same worker thread. Feeding
                    // before start would have no session to receive it.
                    if (stemType == 8) {
                        uploadFile();
                    }
                }
            });

        } else {
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    RetValue ret = aiengine.stop();
                    if (ret.errId != 0) {
                        Log.i(TAG, "stop_errorid" + ret.errId);
                    }
                }
            });

            stopRecordStatus();
        }

    }

    /**
     * 发送文件
     */
    private void uploadFile() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mergeFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[1024];

        //skip wav file header bytes
        try {
            // A canonical PCM wav header is 44 bytes, so only sample data reaches feed.
            fis.skip(44);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        int len;
        while (true) {
            try {
                // The file is read in chunks of up to 1024 bytes until read returns -1. A non-zero
                // errId from feed also ends the loop early. stop below runs either way and ends
                // the session.
                len = fis.read(buffer, 0, buffer.length);
                if (len == -1) {
                    break;
                }
                int errId = aiengine.feed(buffer, len).errId;
                if (errId != 0) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        aiengine.stop();

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 停止录音
     */
    private void stopRecordStatus() {
        // This acts only while the button shows stop, so calling it when idle or twice does
        // nothing. Type 8 never sets stop, so for it this is a no-op.
        if (tvVoice.getText().equals(getText(R.string.stop))) {
            if (stemType != 8) {
                if (stemType == 5 || stemType == 18 || stemType == 19) {
                    tvVoice.setText(R.string.record5);
                } else {
                    tvVoice.setText(R.string.record);
                }
                //如果是免费试用
                if (!vipStatus.equals("1") && ConstantUtils.freeTimes == 0) {
                    if (bean.getIsCharge() == 0) {
                        showVipPrompt();
                    }
                }
                Glide.with(ChoiceQuestionActivity.this).load(R.drawable.ic_voice).into(ivRecord);
            }
        }
    }

    /**
     * 开始录音
     */
    private void startRecordStatus() {
        if (stemType != 8) {
            tvVoice.setText(R.string.stop); //开始录音
            Glide.with(ChoiceQuestionActivity.this).load(R.drawable.ic_voice_recording).into(ivRecord);
        }
    }
}
