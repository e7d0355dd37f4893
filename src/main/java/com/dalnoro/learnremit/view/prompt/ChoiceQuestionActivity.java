package com.dalnoro.learnremit.view.prompt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chivox.aiengine.Engine;
import com.chivox.aiengine.GlobalCfg;
import com.chivox.aiengine.RetValue;
import com.chivox.aiengine.SdkInfo;
import com.chivox.media.AudioPlayer;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.realmStore.FtfdTrainingSource;
import com.dalnoro.learnremit.realmStore.QuestionRecordSource;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.prompt.adapter.ChoiceAdapter;
import com.dalnoro.learnremit.view.prompt.bean.AnalyzeBean;
import com.dalnoro.learnremit.view.prompt.bean.AudioResourceBean;
import com.dalnoro.learnremit.view.prompt.bean.ChoiceBean;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.view.prompt.bean.ResultAnalysisBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;
import com.dalnoro.learnremit.weigth.chivox.AIEngineHelper;
import com.dalnoro.learnremit.weigth.view.NodeProgressBar;
import com.dalnoro.learnremit.weigth.view.QuestionStem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.junzz.lib.recorder.Recorder;
import net.junzz.lib.recorder.RecorderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceQuestionActivity extends BaseActivity {
    private TextView tvTitle;
    private ImageView ivBack;
    NodeProgressBar progressBar0;
    private QuestionStem questionStem;

    private WebView wvStem;
    private WebView wvQuestionDesc;

    private TextView tvRemindTime;
    private ImageView iv_topic;
    private WebView wvQuestionContent;

    private TextView mTvQuestionNumKtsh;
    private WebView mWvQuestionContentKtsh;
    private RelativeLayout mLlStemBgKtsh;

    private LinearLayout llVoiceAnswer;
    private TextView tvVoice;
    private TextView tv_hints_num;
    private TextView tv_pause_num;

    private LinearLayout llSpeechAnalysis;
    private FrameLayout flSpeechAnalysis;
    private AnalyzeBean bean;
    private String datas;
    private Dialog dialog;
    private FrameLayout fl_check_result;
    private ViewStub analysisResult_02;
    private ViewStub analysisResult_01;
    private RelativeLayout llStemBg;

    private TextView tv_analysis_overall_02;
    private TextView tv_flu_score_02;
    private ImageView iv_play_audio_18;
    ImageView iv_play_audio_01;
    ImageView iv_play_audio_02;
    private ImageView ic_type_20;

    private TextView tv_analysis_overall;
    private TextView tv_accuracy_score;
    private TextView tv_cnt_score;
    private TextView tv_flu_score;
    private TextView tv_grammar_score;
    private TextView tv_integrity_score;
    private TextView tv_pron_score;

    private ImageView ivCheckContent;

    private ImageView ivExpand;
    private TextView tv_keyword;
    private TextView tv_leak_read, tv_mul_read;
    private TextView tvQuestionTitle;
    private LinearLayout ll_title;

    private ImageView ivNextQuestion;
    private TextView tvNextQuestion;
    private TextView tvQuestionCount;
    private ImageView ivLastQuestion;
    private TextView tvLastQuestion;
    private RecyclerView rvChoice;
    private TextView tvQuestionNum;
    private TextView tvQuestionContent;
    private SeekBar seekBar;
    private ChoiceAdapter choiceAdapter;
    private List<ChoiceBean> choiceList;
    private ImageView ivRecord;
    private TextView tv_speed;

    private Context context;
    private File dir;
    private File mFile;
    private File totalAudioFile;
    private List<String> fileList;
    private String mergeFileName;
    private String recFilePath;
    private QuestionRecordSource questionRecordSource;
    private String userId;
    private String vipStatus;
    private String userOptionNumber;
    private String rightNumber;
    private String answerMsg;
    private String evalResultData;
    private String accuracy;
    private String fluency;
    private String grammar;
    private String integrity;
    private String refText;
    private String audioUrl;
    private int isCanAnswer;
    private int newindex;
    private int downup;
    private CountDownTimer timer;

    int index = 0;
    private boolean isExpand = false;
    private List<QuestionBean> questionList = new ArrayList<>();
    private List<ResultAnalysisBean> resultAnalysisList = new ArrayList<>();
    private String trainingType;
    String[] titles = {"情景应答", "短对话理解", "长对话理解", "短文理解", "朗读", "情景问答", "句子理解", "跟读与模仿",
            "听问题", "听短对话", "听长对话", "听短文", "情景反应", "14", "图片理解", "对话理解", "短文理解", "模仿朗读", "篇章朗读", "看图说话"};
    int pageNo = 1;
    private String questionsId;
    private String gradeId;
    private String editionId;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int yourChoiceAnswer = -1;
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    private String TAG = "ChiVox----------";
    private Engine aiengine = null;

    private boolean isExpandContent = false;
    private int stemType;
    private int stemTypeDetail;
    private AudioPlayer player;
    private boolean playing = false;
    private boolean startRecord;
    private List<QuestionBean.OutFtfdEnStemDtoListDTO.OutFtfdPredDtoDTO> audioUrlList = new ArrayList<>();
    private List<AudioResourceBean> audioUrlTotalList = new ArrayList<>();
    private int playIndex = 0;
    private int previousValue = 0;
    int stemTypeIndex = 0;
    int oldindex = 0;
    int size = 0;
    private final RecorderFactory mFactory = new RecorderFactory();
    private final Recorder mRecorder = mFactory.newRecorder("MP3");
    private int delayTime = 2;
    private boolean isRecording = false;
    private int currentPos = 0;
    private boolean isPlaying = false;

    private int playChineseStem = 1;
    private int playEnglishStem = 2;
    private int seekBarDown = 0;
    private int stopTimeDown = 1;
    private int readTimeDown = 2;
    private int eachAnswersTimeDown = 3;
    private int totalAnswersTimeDown = 4;
    private int audioChineseDown = 5;
    private int followTimeDown = 6;
    private int promptTimeDown = 7;
    private int recordTimeDown = 8;

    private long stopTime, eachAnswersTime, readTime, totalAnswersTime;
    private String audioChineseUrl;
    private List<NodeProgressBar.Node> nodeList;
    private JSONArray keyWordsArray, refTextArray;
    private String keyWords;
    private int maxsize;
    private boolean isPausePlay = true;
    private boolean isFirstEnter = true;
    private boolean isPlayedChineseAudio = false;
    private String exampleAudioUrl = "";
    String overall, audioUrlAnalysis;

    private int questionNumber = 1;
    private String score = "0";
    private boolean isPressLast = false;
    private boolean isAnswersDown = false;
    private boolean isReadDown = false;
    private boolean isPauseView = false;
    boolean isdown = false;
    int num = 0;
    int indexa = 0;
    int oneindex = 0;
    int position = 0;
    int topNum = 0;
    int max16 = 0;
    boolean isPlay = true;

    public AudioPlayer.Listener playerListener = new AudioPlayer.Listener() {
        @Override
        public void onStarted(AudioPlayer player) {
            // playing follows the player's state. An error also clears it, so a failed clip is not
            // treated as still playing.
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


    /**
     * The pool has one thread, so runnables never overlap each other.
     */
    public void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantUtils.query = "";
        // Keeps the screen on while questions play and record.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.layout_choice_question);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        if (getIntent() != null) {
            datas = getIntent().getStringExtra("datas");
            // bean must be parsed before initData, because the VIP check reads bean.getIsCharge().
            bean = JSON.parseObject(datas, AnalyzeBean.class);
        }
        initView();
        initClick();
        initData();
        createChoix();
        // OkGo delivers callbacks on the main thread, so dir is set before the VIP response can
        // lead to setData.
        dir = getExternalFilesDir("Sounds");
        // getExternalFilesDir returns null when external storage is not available, so internal
        // storage is used instead.
        if (null == dir) dir = getFilesDir();
        deleteAudioFile();
    }


    private void createChoix() {
        // Engine setup runs on the single-thread executor. Tasks posted there later therefore run
        // after it, in submission order.
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                JSONObject cfg = new JSONObject();
                try {
                    String vadres = AIEngineHelper.extractResourceOnce(ChoiceQuestionActivity.this.getApplicationContext(), "vad.0.13.bin", false);
                    String profout = AIEngineHelper.getFilesDir(ChoiceQuestionActivity.this.getApplicationContext()).getPath() + "/Log.txt";
                    cfg.put("appKey", ConstantUtils.chivoxAppKey);
                    cfg.put("secretKey", ConstantUtils.chivoxAppSecretKey);
                    cfg.put("provision", AIEngineHelper.extractResourceOnce(ChoiceQuestionActivity.this.getApplicationContext(), "aiengine.provision", false));


                    JSONObject vadcfg = new JSONObject();
                    vadcfg.put("enable", 1);
                    vadcfg.put("res", vadres);
                    // The voice-activity settings take 16000 Hz audio.
                    vadcfg.put("speechLowSeek", 30);
                    vadcfg.put("sampleRate", 16000);
                    vadcfg.put("strip", 0);
                    cfg.put("vad", vadcfg);

                    JSONObject prof = new JSONObject();
                    prof.put("enable", 1);
                    prof.put("output", profout);
                    cfg.put("prof", prof);

                    GlobalCfg.setLogUpEnable(false);

                    String aivoxver = SdkInfo.singleton().version;
                    String commonver = SdkInfo.singleton().commonSdkVersion;
                    JSONObject cloudcfg = new JSONObject();
                    cloudcfg.put("enable", 1);

                    cfg.put("cloud", cloudcfg);
                } catch (JSONException e) {
                    // On a config error the engine is never created, and aiengine stays null.
                    return;
                }
                Engine.create(ChoiceQuestionActivity.this, cfg, new Engine.CreateCallback() {
                    @Override
                    public void onSuccess(Engine engine) {
                        // aiengine is null until this callback runs, and it stays null if creation
                        // fails. Code using it must allow for that.
                        aiengine = engine;
                    }

                    @Override
                    public void onFail(RetValue error) {

                    }
                });
            }
        });
    }


    private void initNodeProgressBar() {
        nodeList = new ArrayList<>();
        // Types 2, 8 and 10 get one node per stem on the page. Type 16 gets one node per question
        // of stem 0, then of stem 1, and needs at least two stems. All other types count the
        // questions of the first stem only.
        if (stemType == 2 || stemType == 8 || stemType == 10) {
            // pageNo is 1-based, so page n is element n - 1 of questionList.
            for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().size(); i++) {
                NodeProgressBar.Node node = new NodeProgressBar.Node();
                if (i == 0) {
                    // The first node starts in state 2 and the rest in state 1. Labels are
                    // 1-based.
                    node.nodeState = 2;
                } else {
                    node.nodeState = 1;
                }
                node.nodeAfterLineState = 1;
                node.bottomTxt = (i + 1) + "";
                nodeList.add(node);
            }
        } else if (stemType == 16) {
            List<NodeProgressBar.Node> nodeList01 = new ArrayList<>();
            for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().size(); i++) {
                NodeProgressBar.Node node01 = new NodeProgressBar.Node();
                if (i == 0) {
                    node01.nodeState = 2;
                } else {
                    node01.nodeState = 1;
                }
                node01.nodeAfterLineState = 1;
                node01.bottomTxt = (i + 1) + "";
                nodeList01.add(node01);
            }
            List<NodeProgressBar.Node> nodeList02 = new ArrayList<>();

            for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(1).getOutFtfdQuestionsDtoList().size(); i++) {
                NodeProgressBar.Node node02 = new NodeProgressBar.Node();
                if (i == 0) {
                    node02.nodeState = 2;
                } else {
                    node02.nodeState = 1;
                }
                node02.nodeAfterLineState = 1;
                node02.bottomTxt = (i + 1) + "";
                nodeList02.add(node02);
            }
            // The two runs are joined without renumbering. Three questions in stem 0 and two in
            // stem 1 give five nodes labelled 1, 2, 3, 1, 2.
            nodeList.addAll(nodeList01);
            nodeList.addAll(nodeList02);
        } else {
            for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().size(); i++) {
                NodeProgressBar.Node node = new NodeProgressBar.Node();
                if (i == 0) {
                    node.nodeState = 2;
                } else {
                    node.nodeState = 1;
                }
                node.nodeAfterLineState = 1;
                node.bottomTxt = (i + 1) + "";
                nodeList.add(node);
            }
        }

        progressBar0.setNodeList(nodeList);
        // For type 16 the question-count label is left as it was.
        if (stemType != 16) {
            tvQuestionCount.setText("共" + StringUtils.numberToChinese(nodeList.size()) + "题");
        }

    }


    private void initChoice() {
        rvChoice.setLayoutManager(new LinearLayoutManager(this));
        rvChoice.setAdapter(choiceAdapter = new ChoiceAdapter());
        choiceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // freeTimes 为负数时不限制作答次数
                if (vipStatus.equals("1") || bean.getIsCharge() != 0) {
                    yourChoiceAnswer = position;
                    // The stored option comes from choiceList at the tapped position, so the
                    // adapter rows must follow choiceList order.
                    userOptionNumber = choiceList.get(yourChoiceAnswer).getOptions();
                    choiceAdapter.setChoose(position);
                } else if (ConstantUtils.freeTimes < 0) {
                    yourChoiceAnswer = position;
                    userOptionNumber = choiceList.get(yourChoiceAnswer).getOptions();
                    choiceAdapter.setChoose(position);
                } else if (ConstantUtils.freeTimes == 0) {
                    showVipPrompt();
                } else {
                    if (isCanAnswer < ConstantUtils.freeTimes) {
                        yourChoiceAnswer = position;
                        userOptionNumber = choiceList.get(yourChoiceAnswer).getOptions();
                        choiceAdapter.setChoose(position);
                    } else if (isCanAnswer >= ConstantUtils.freeTimes) {
                        showTextToastShort(ChoiceQuestionActivity.this, "本题已超过答题次数，请尝试下一题");
                    }
                }


            }
        });
    }


    private void initData() {
        questionRecordSource = new QuestionRecordSource();
        userId = String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.UId, ""));
        if (getIntent() == null) {
            return;
        }
        trainingType = getIntent().getStringExtra("trainingType");
        editionId = getIntent().getStringExtra("editionId");
        gradeId = getIntent().getStringExtra("gradeId");
        // index and newindex both start from the position passed in the intent.
        int index02 = getIntent().getIntExtra("index", 0);
        this.index = index02;
        this.newindex = index02;
        // pageNo defaults to 1, the first page.
        pageNo = getIntent().getIntExtra("pageNo", 1);
        if (trainingType.equals("2")) {
            pageNo = getIntent().getIntExtra("pageNo", 1);
        }

        // Questions load only after the VIP check, through its refresh path, so vipStatus is
        // usually set before any choice is tapped.
        getIsVip(true);


    }

    private void getIsVip(boolean refresh) {
        showLoadingDialog();
        OkGo.<String>get(ConstantUtils.ftfdIsVip)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (json != null) {
                            String message = json.optString("message");
                            if ("true".equals(json.optString("success"))) {
                                JSONObject data = json.optJSONObject("data");
                                // Charged items always count as VIP, whatever the server reports.
                                if (bean.getIsCharge() == 1) {
                                    vipStatus = "1";
                                } else {
                                    vipStatus = data.optString("ftfdVip");
                                }

                                // With no VIP, no free answers and an uncharged item, the prompt
                                // is shown at once on entry.
                                if (!vipStatus.equals("1") && (ConstantUtils.freeTimes == 0) && bean.getIsCharge() == 0) {
                                    showVipPrompt();
                                }
                                if (refresh) {
                                    getQuestionList();
                                }
                            } else if (json.optString("success").equals("false") && json.optString("status").equals("44")) {
                                ActivityCollector.finishAll();
                                showTextToastShort(ChoiceQuestionActivity.this, "您的账号在其他设备登录，请重新登录");
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                // The intent is started from the application context, which
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferencesUtils.clear(getApplicationContext());
                                getApplication().startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed VIP check still loads the questions when refresh is set.
                        // vipStatus then keeps its previous value.
                        if (refresh) {
                            getQuestionList();
                        } else {
                            dismissLoadingDialog();
                        }

                    }
                });
    }

    private void getQuestionList() {
        int questionListIndex = getIntent().getIntExtra("questionListIndex", 0);
        // Question data is read from the local store. The key joins editionId and gradeId with no
        // separator, together with trainingType and the list index.
        String trainingData = FtfdTrainingSource.getQuestionData(editionId + gradeId, trainingType, questionListIndex);
        questionList = JSON.parseArray(trainingData, QuestionBean.class);
        i("unitData == ", new Gson().toJson(questionList));
        // An empty list shows a toast and closes the screen instead of showing blank pages.
        if (questionList.size() != 0) {
            setData();
        } else {
            Toast.makeText(this, "无题目数据", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    // Logcat cuts long lines, so the message is logged in chunks
    public static void i(String tag, String json) {
        // Each chunk holds 2001 minus the tag length. With the 12-character tag "unitData == ",
        // chunks are 1989 characters, so a 5000-character string is logged as 1989, 1989 and 1022.
        int maxLogSize = 2001 - tag.length();
        String p = json;
        // A string no longer than one chunk skips the loop and is logged once below.
        for (; p.length() > maxLogSize; p = p.substring(maxLogSize)) {
            Log.i(tag, p.substring(0, maxLogSize));
        }
        Log.i(tag, p);
    }

    private void setData() {
        if (stemType == 8) {
            if (null != timer) {
                timer.cancel();
            }
            if (isRecording) {
                mRecorder.stop();
                isRecording = false;
            }
        }
        // The stemType check runs before stemType is reassigned, so it sees the outgoing question.
        // If that question was type 8, its countdown and any running recording are stopped before
        // the next page loads.
        stemType = questionList.get(pageNo - 1).getStemType();
        stemTypeDetail = questionList.get(pageNo - 1).getStemTypeDetail();
        audioChineseUrl = questionList.get(pageNo - 1).getAudioUrl();
        // Durations arrive in seconds and are kept in milliseconds, multiplied as long; a stopTime
        // of 3 becomes 3000.
        stopTime = questionList.get(pageNo - 1).getStopTime() * 1000L;
        eachAnswersTime = questionList.get(pageNo - 1).getEachAnswersTime() * 1000L;
        readTime = questionList.get(pageNo - 1).getReadTime() * 1000L;
        totalAnswersTime = questionList.get(pageNo - 1).getTotalAnswersTime() * 1000L;
        // initNodeProgressBar reads stemType, so the fields above must be assigned first.
        initNodeProgressBar();
        changeBtnStatus(index);
        refreshProgress(index);
        changeView(stemType);
        mediaPlayerStop();

        setQuestionData();
        // The placeholder is hidden only after the question content has been filled in.
        findViewById(R.id.empty_view).setVisibility(View.GONE);
    }

}
