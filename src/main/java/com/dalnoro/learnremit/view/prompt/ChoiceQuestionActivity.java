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
import android.text.TextUtils;
import com.bumptech.glide.Glide;
import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.dalnoro.learnremit.util.onKeyDownUtil;
import com.dalnoro.learnremit.weigth.chivox.Config;
import java.io.FileInputStream;
import java.io.IOException;
import android.text.Html;
import android.text.Spanned;
import android.graphics.PorterDuff;
import androidx.core.content.ContextCompat;
import com.lzy.okgo.model.HttpParams;
import com.dalnoro.learnremit.weigth.CustomAlertDialog;
import java.io.Serializable;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import java.util.Objects;
import com.dalnoro.learnremit.view.bean.DownTimerBean;
import com.dalnoro.learnremit.weigth.DateUtils;
import java.text.ParseException;
import com.dalnoro.learnremit.weigth.FileUtils;

/**
 * 答题页面
 *
 * Screen for one page of prediction questions. The current sub-type in stemType decides how the
 * stem audio, the pictures and the answer countdowns are driven.
 *
 * Screen for one question page. changeView picks which stem, answer and analysis views show based
 * on a 1-based type index, and the same screen handles playing the stem audio and voice answers.
 */
public class ChoiceQuestionActivity extends BaseActivity {
    private TextView tvTitle;
    private ImageView ivBack;
    /**
     * Node bar with one node per question on the current page; initNodeProgressBar rebuilds its
     * node list on each page load and refreshProgress restyles the nodes as index moves.
     */
    NodeProgressBar progressBar0;
    private QuestionStem questionStem;

    //题干
    private WebView wvStem;
    /**
     * Shown only for stemType 6 and 20, where changeView makes it visible and setQuestionData
     * loads the stem group's enStem HTML into it while wvStem carries the question itself.
     */
    private WebView wvQuestionDesc;

    private TextView tvRemindTime;//剩余时间
    private ImageView iv_topic;//话题
    private WebView wvQuestionContent;//题目

    /**
     * The three Ktsh views belong to stemType 20: setQuestionData shows mLlStemBgKtsh only for
     * that type, playAudio loads the question picture and HTML for it, and refreshProgress writes
     * the running question number here as well.
     */
    private TextView mTvQuestionNumKtsh;
    private WebView mWvQuestionContentKtsh;
    private RelativeLayout mLlStemBgKtsh;

    private LinearLayout llVoiceAnswer;
    private TextView tvVoice;//语音提示
    private TextView tv_hints_num;//错误提示次数
    private TextView tv_pause_num;

    //报告
    private LinearLayout llSpeechAnalysis;
    private FrameLayout flSpeechAnalysis;//分析
    /**
     * Parsed from the "datas" extra in onCreate. Its isCharge value is read by the membership
     * checks in getIsVip, initChoice, onExpand, stopRecordStatus and the seek-bar countdown
     * finish; isCharge 1 forces vipStatus to "1" in getIsVip, and any non-zero value lets choices
     * and stem expansion through as for a member.
     */
    private AnalyzeBean bean;
    /**
     * Raw JSON string from the intent; it is read only to parse bean.
     */
    private String datas;
    /**
     * Microphone explanation dialog; showCustomDialog creates it just before the system permission
     * request and onRequestPermissionsResult dismisses it, so it exists only after a request has
     * been made.
     */
    private Dialog dialog;
    private FrameLayout fl_check_result;
    /**
     * Both stubs are inflated once in initView. The _01 layout holds the fluency, accuracy,
     * integrity, pause and speed report used for stemType 5, 8, 18 and 19; the _02 layout holds
     * the multi-dimension and keyword report used for the other recording types. After inflation,
     * setVisibility on a stub is forwarded to its inflated view, which is how analysisResultFold
     * and analysisResultExpand switch them.
     */
    private ViewStub analysisResult_02;
    private ViewStub analysisResult_01;
    private RelativeLayout llStemBg;

    private TextView tv_analysis_overall_02;//综合分数
    private TextView tv_flu_score_02;//流利度分数
    /**
     * Speaker button made visible only for stemType 18 in changeView. Its click toggles the stem
     * MediaPlayer between pause and resume, and the playback paths swap its icon between play,
     * pause and stop images behind a visibility check.
     */
    private ImageView iv_play_audio_18;
    /**
     * Play buttons inside the two report layouts; both call playAnalysisAudio, which toggles
     * playback of the user's own recording.
     */
    ImageView iv_play_audio_01;
    ImageView iv_play_audio_02;
    private ImageView ic_type_20;

    private TextView tv_analysis_overall;
    private TextView tv_accuracy_score;
    private TextView tv_cnt_score;//内容分数
    private TextView tv_flu_score;
    private TextView tv_grammar_score;//语法分数
    private TextView tv_integrity_score;
    private TextView tv_pron_score;//发音分数

    private ImageView ivCheckContent;

    private ImageView ivExpand;
    private TextView tv_keyword;//漏读题目关键词
    private TextView tv_leak_read, tv_mul_read;
    private TextView tvQuestionTitle;
    private LinearLayout ll_title; //题干描述上层容器

    private ImageView ivNextQuestion;
    private TextView tvNextQuestion;
    private TextView tvQuestionCount;//题数
    private ImageView ivLastQuestion;
    private TextView tvLastQuestion;
    private RecyclerView rvChoice;
    private TextView tvQuestionNum;
    private TextView tvQuestionContent;//问题内容
    private SeekBar seekBar;//播放进度条
    private ChoiceAdapter choiceAdapter;//选择选项适配器
    private List<ChoiceBean> choiceList;//选择列表
    //录音小红点
    private ImageView ivRecord;//录音图标
    private TextView tv_speed;

    private Context context;
    private File dir;
    private File mFile;
    private File totalAudioFile;
    /**
     * Paths of the MP3 segments recorded for stemType 8, one per sentence. getAudioThen starts a
     * fresh list, recordAudio appends each finished segment and merges the list once it holds
     * audioUrlTotalList.size() - 2 entries, that is one per sentence.
     */
    private List<String> fileList;
    /**
     * Path returned by FileUtils.mergeMP3Files for the merged stemType 8 answer; uploadFile opens
     * it and feeds its bytes to the evaluation engine.
     */
    private String mergeFileName;
    /**
     * Latest recording path reported by the engine callbacks; saveResultData stores it for
     * recording types other than 8, and playAnalysisAudio plays it back.
     */
    private String recFilePath;
    private QuestionRecordSource questionRecordSource;//本地数据库操作类
    private String userId;
    // VIP状态，"1" 为会员；进入语音答题前先判断会员状态
    private String vipStatus;//是否是vip
    /**
     * Set when an option is tapped and cleared to an empty string by setQuestionData, so an empty
     * value tells saveResultData that the current question has no choice yet.
     */
    private String userOptionNumber;//用户选择的选项编号
    private String rightNumber;//正确选项编号
    private String answerMsg;
    //后台评测结果信息
    private String evalResultData;//语音评分结果
    private String accuracy;//准确度评分
    private String fluency;//流利度评分
    private String grammar;
    private String integrity;//完整度评分
    //跟读题大文本
    private String refText;//参考文本
    private String audioUrl;//题干的音频
    /**
     * Answer count returned by the learnRecordCount request for the current question; initChoice
     * and getStudyCount compare it with ConstantUtils.freeTimes to decide whether a non-member may
     * still answer.
     */
    private int isCanAnswer;
    /**
     * Starting index from the intent, kept unchanged while index moves. For stemType 16, playAudio
     * compares index with it to decide whether the group's stem audio is loaded again.
     */
    private int newindex;
    private int lastIndex;//上一次的题目下标，用于判断听力翻页方向
    /**
     * The single active countdown. setTimerInfo releases the previous one before creating a new
     * timer, so only one step of the playback and answering chain is pending at a time;
     * destroyTimer cancels it but keeps the reference, releaseTimer also sets it to null.
     */
    private CountDownTimer timer;

    // 当前题目下标
    /**
     * Position of the current question inside the page. Type 16 and type 20 use it to pick the
     * sub-question, and for type 16 it spans the question lists of all stem groups together.
     */
    //判断进度条进度
    int index = 0;
    // 讲解部分折叠状态
    private boolean isExpand = false;
    /**
     * One QuestionBean per page, parsed in getQuestionList. pageNo is its 1-based position, so
     * reads of the current page use pageNo - 1, and refreshData keeps pageNo between 1 and size().
     */
    private List<QuestionBean> questionList = new ArrayList<>();
    /**
     * Answers of this session grouped by stemType, each group holding one entry per question id.
     * saveResultData updates or appends entries, and refreshData hands the list to
     * ResultAnalysisActivity after the last page when trainingType is "1" or "3".
     */
    private List<ResultAnalysisBean> resultAnalysisList = new ArrayList<>();
    private String trainingType;
    /**
     * Screen titles indexed by stemType - 1 in changeView, so stemType must lie between 1 and 20;
     * any other value would throw ArrayIndexOutOfBoundsException. For example stemType 8 shows the
     * eighth entry.
     */
    String[] titles = {"情景应答", "短对话理解", "长对话理解", "短文理解", "朗读", "情景问答", "句子理解", "跟读与模仿",
            "听问题", "听短对话", "听长对话", "听短文", "情景反应", "14", "图片理解", "对话理解", "短文理解", "模仿朗读", "篇章朗读", "看图说话"};
    // 页数
    int pageNo = 1;// 当前第几页
    /**
     * Id of the current question, sent to the server and used as the key in resultAnalysisList.
     * For stemType 8 it holds the stem group's enStemId, and requests send it under the enStemId
     * name instead of questionsId.
     */
    private String questionsId;//获取答案传输
    private String gradeId;
    private String editionId;
    /**
     * One player reused for all stem audio. mediaPlayerStop calls reset before each new source,
     * because MediaPlayer accepts setDataSource only in its idle state; the player is released
     * only in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Adapter position of the chosen option, -1 when nothing is chosen. commitAnswer posts a
     * learning record only when it is not -1; recording types never set it, so their records are
     * posted from setAnalysisData instead.
     */
    private int yourChoiceAnswer = -1;//你选择出来的答案
    /**
     * Single-thread executor, so engine creation, start, feed and stop calls run one at a time in
     * the order they were queued; a stop queued after a start cannot overtake it.
     */
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    private String TAG = "ChiVox----------";
    /**
     * Stays null until Engine.create reports success on the worker thread; recordYourAnswer checks
     * for null before starting a session and resets the recording UI if the engine is not ready.
     */
    private Engine aiengine = null;

    private boolean isExpandContent = false;
    //当前预测题小类
    private int stemType;//题型
    /**
     * Second-level type; only stemType 6 reads it. Values 1 and 2 select the two orders of the
     * pause, read, listen and record steps in the timer chain, and 2 also changes what
     * setQuestionData starts on questions after the first.
     */
    private int stemTypeDetail;//二级题型
    /**
     * Shared AudioPlayer for replaying the user's recording; it stays null until playAnalysisAudio
     * first runs, which is why the stop paths check it before cancel.
     */
    private AudioPlayer player;
    private boolean playing = false;
    private boolean startRecord;
    //音频
    private List<QuestionBean.OutFtfdEnStemDtoListDTO.OutFtfdPredDtoDTO> audioUrlList = new ArrayList<>();//存题干的音频
    /**
     * Playback list for stemType 8: item 0 is the whole passage audio, item 1 a fixed prompt sound
     * and each later item one sentence. onPrepared stores each item's duration times delayTime,
     * which later sets the recording countdown for that sentence. Example: three sentences give
     * five items.
     */
    private List<AudioResourceBean> audioUrlTotalList = new ArrayList<>();//存放总的音频地址
    /*播放题干位置*/
    private int playIndex = 0;
    private int previousValue = 0;
    /**
     * Type 16 bookkeeping: stemTypeIndex is the stem group being played, size the running count of
     * questions up to and including that group, and oldindex the group last counted in onFinish.
     * nextQuestion clears size and stemTypeIndex when it moves to another page.
     */
    int stemTypeIndex = 0;
    int oldindex = 0;
    int size = 0;
    /**
     * Recorder used for stemType 8 sentence segments; setTimerInfo prepares it with a new MP3 file
     * on the first tick of the record countdown and starts it on a separate thread, and
     * recordAudio stops it.
     */
    private final RecorderFactory mFactory = new RecorderFactory();
    /*录音提供对象*/
    private final Recorder mRecorder = mFactory.newRecorder("MP3");
    /**
     * Multiplier from a sentence's playing time to its recording time. Example: a sentence that
     * plays 3500 ms is stored as 7000 ms, so the record countdown for it runs seven seconds.
     */
    private int delayTime = 2;//播放的比例关系
    /*是否正在录音*/
    private boolean isRecording = false;
    /*seekBar当前进度*/
    private int currentPos = 0;
    /**
     * True once the English stem has been prepared or resumed; playSmallQuestionStem treats false
     * as a request to start over from the beginning rather than to toggle pause, and each
     * countdown's onFinish clears it.
     */
    private boolean isPlaying = false;

    /**
     * playChineseStem and playEnglishStem are compared only with playType. The *Down codes are
     * compared only with timerType. So playChineseStem and stopTimeDown can share the value 1
     * without clashing.
     */
    //播放中文题干
    private int playChineseStem = 1;//播放中文题干的变量，判断用
    private int playEnglishStem = 2;//播放英文题干
    /**
     * Timer codes passed through setCountDownTimer to setTimerInfo. getTimerContent maps each code
     * to its countdown label and length, and onFinish uses the code together with stemType to
     * choose the next step, so a new code needs entries in both places.
     */
    private int seekBarDown = 0;//读取进度条
    private int stopTimeDown = 1;//播放音频
    private int readTimeDown = 2;
    private int eachAnswersTimeDown = 3;//开始答题
    private int totalAnswersTimeDown = 4;
    //读取中文题干进度条
    private int audioChineseDown = 5;//中文播完判断下一个动作的标志
    /**
     * The follow, prompt and record codes appear only in the stemType 8 chain: prompt sound,
     * sentence playback, then the sentence recording.
     */
    private int followTimeDown = 6;//跟读题倒计时
    private int promptTimeDown = 7;
    private int recordTimeDown = 8;

    /**
     * Step lengths in milliseconds, read per page in setData from second values. Example: a page
     * stopTime of 3 becomes 3000 ms for the stopTimeDown countdown.
     */
    private long stopTime, eachAnswersTime, readTime, totalAnswersTime;
    /**
     * Page-level audio played before the English stem; for stemType 8 it is the first thing
     * getAudioThen plays.
     */
    private String audioChineseUrl;//中文播放
    /**
     * Nodes of the progress bar for the current page; its size is the page length that
     * nextQuestion, lastQuestion and changeBtnStatus compare index against.
     */
    private List<NodeProgressBar.Node> nodeList;
    //关键词数组、参考文本数组
    private JSONArray keyWordsArray, refTextArray;
    /**
     * Reference text sent to the engine for stemType 5, 8, 18 and 19; for stemType 8 it is the
     * whole stem's refText.
     */
    private String keyWords;//跟读内容
    private int maxsize;
    /**
     * autoPlayAudio plays the English stem only while this is true. refreshData clears it when
     * moving between small questions of types that share one stem audio, and sets it again on page
     * changes so a new page plays its audio.
     */
    private boolean isPausePlay = true;
    /**
     * True until the first onPrepared; autoPlayAudio and the type 16 and type 6 paths treat the
     * first question of the session differently while it is set.
     */
    private boolean isFirstEnter = true;//用来判断是否第一次进入
    /**
     * Set when the Chinese audio countdown finishes, so later calls to autoPlayAudio go straight
     * to the English stem; refreshData clears it on page changes so each page starts with its own
     * Chinese audio.
     */
    private boolean isPlayedChineseAudio = false;
    /**
     * Reference audio of the current follow-reading question, saved with the result and sent as
     * exampleAudioUrl for stemType 5, 18 and 19.
     */
    private String exampleAudioUrl = "";
    //总分、用户录音地址
    String overall, audioUrlAnalysis;

    /**
     * Running question number across pages, computed in refreshProgress and stored with each saved
     * result.
     */
    private int questionNumber = 1;
    /**
     * Score of the current question as read from the question data; it is saved with the result
     * and not computed from the evaluation.
     */
    private String score = "0";
    // 是否点击了上一题按钮
    private boolean isPressLast = false;
    /**
     * Phase flags for stemType 5, 18 and 19. isReadDown marks the reading or listening phase and
     * isAnswersDown the answering phase; setQuestionData uses them for type 5 to choose between
     * recording again, waiting and autoplay, and the voice button skips ahead only while
     * isAnswersDown is false.
     */
    private boolean isAnswersDown = false;//判断极速跟读是否答案播完的状态码
    private boolean isReadDown = false;//判断朗读是否已结束的状态
    /**
     * Set in onStop so onResume knows the screen was hidden and re-checks membership.
     */
    private boolean isPauseView = false;
    /*
   * 听力翻页方向，true为向上翻页
   * */
    boolean isPagingUp = false;
    /**
     * Type 16 mapping: num counts questions while setQuestionData walks the stem groups, stemIndex
     * and position hold the group and question found for index, and max16 the question count of
     * that group.
     */
    int num = 0;
    int stemIndex = 0;
    int oneindex = 0;
    int position = 0;
    int topNum = 0;
    int max16 = 0;
    /**
     * Type 16 only: playAudio loads the stem audio again at the starting question while this is
     * true, and clears it once index is one step away from newindex.
     */
    boolean isPlay = true;

    /**
     * Keeps playing in step with the shared AudioPlayer, which commitAnswer, yourAudioStop and
     * playAnalysisAudio read to decide between cancel and play; an error also counts as stopped.
     */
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


    /**
     * Queues the task on the single worker thread; once onDestroy has shut the executor down,
     * further calls throw RejectedExecutionException.
     */
    public void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantUtils.query = "";
        // Keeps the screen on, since the listening, reading and answering countdowns run without
        // any touch from the user.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.layout_choice_question);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // bean has to be parsed here, since the membership checks read its isCharge value.
        if (getIntent() != null) {
            datas = getIntent().getStringExtra("datas");
            bean = JSON.parseObject(datas, AnalyzeBean.class);
        }
        initView();
        initClick();
        initData();
        createEngine();
        // getExternalFilesDir returns null when shared storage is not available; recordings then
        // go to a Sounds folder in internal storage instead.
        dir = getExternalFilesDir("Sounds");
        if (null == dir) {
            dir = new File(getFilesDir(), "Sounds");
            dir.mkdirs();
        }
        // Runs after dir is settled, since it passes that folder to FileUtils.deleteFile.
        deleteAudioFile();
    }


    /**
     * Builds the engine config and creates the engine on the worker thread, so resource extraction
     * stays off the main thread and later start, feed and stop calls queue behind it. The config
     * enables voice activity detection at 16 kHz, profiling to a log file and cloud evaluation,
     * with log upload turned off.
     */
    private void createEngine() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                JSONObject cfg = new JSONObject();
                try {
                    // The vad and provision resources are extracted once to files, and their file
                    // paths go into the config.
                    String vadres = AIEngineHelper.extractResourceOnce(ChoiceQuestionActivity.this.getApplicationContext(), "vad.0.13.bin", false);
                    String profout = AIEngineHelper.getFilesDir(ChoiceQuestionActivity.this.getApplicationContext()).getPath() + "/Log.txt";
                    cfg.put("appKey", ConstantUtils.chivoxAppKey);
                    cfg.put("secretKey", ConstantUtils.chivoxAppSecretKey);
                    cfg.put("provision", AIEngineHelper.extractResourceOnce(ChoiceQuestionActivity.this.getApplicationContext(), "aiengine.provision", false));


                    // Engine-wide detection settings; the evaluation request built in
                    // recordYourAnswer still sends its own vad block with vadEnable 0.
                    JSONObject vadcfg = new JSONObject();
                    vadcfg.put("enable", 1);
                    vadcfg.put("res", vadres);
                    vadcfg.put("speechLowSeek", 30);
                    vadcfg.put("sampleRate", 16000);
                    vadcfg.put("strip", 0);
                    cfg.put("vad", vadcfg);

                    // Profiling output goes to Log.txt in the helper's files folder.
                    JSONObject prof = new JSONObject();
                    prof.put("enable", 1);
                    prof.put("output", profout);
                    cfg.put("prof", prof);

                    GlobalCfg.setLogUpEnable(false);

                    String aivoxver = SdkInfo.singleton().version;
                    String commonver = SdkInfo.singleton().commonSdkVersion;
                    // Cloud evaluation is enabled here, matching the coreProvideType "cloud" that
                    // the request in recordYourAnswer asks for.
                    JSONObject cloudcfg = new JSONObject();
                    cloudcfg.put("enable", 1);

                    cfg.put("cloud", cloudcfg);
                } catch (JSONException e) {
                    return;
                }
                // Creation is asynchronous; until onSuccess stores the engine, and also after
                // onFail, aiengine stays null.
                Engine.create(ChoiceQuestionActivity.this, cfg, new Engine.CreateCallback() {
                    @Override
                    public void onSuccess(Engine engine) {
                        aiengine = engine;
                    }

                    @Override
                    public void onFail(RetValue error) {

                    }
                });
            }
        });
    }


    /**
     * Builds one node per question of the current page, first node active. Types 2, 8 and 10 get
     * one node per stem group, type 16 joins the question nodes of the first two groups, and the
     * rest use the questions of group 0. Example: a type 16 page with groups of 3 and 2 questions
     * gets five nodes labelled 1, 2, 3, 1, 2.
     */
    private void initNodeProgressBar() {
        nodeList = new ArrayList<>();
        if (stemType == 2 || stemType == 8 || stemType == 10) {
            for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().size(); i++) {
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
        } else if (stemType == 16) {
            // Type 16 reads group 1 directly, so such a page needs at least two stem groups or
            // get(1) throws.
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
        // Type 16 skips this label because setQuestionData writes the question count of the
        // current group instead.
        if (stemType != 16) {
            tvQuestionCount.setText("共" + StringUtils.numberToChinese(nodeList.size()) + "题");
        }

    }


    /**
     * Creates a fresh adapter on each call; changeView calls it for every choice-type page. A tap
     * selects an option for members or when isCharge is non-zero, and for others when freeTimes is
     * negative or the question's answer count isCanAnswer is still below freeTimes. Example:
     * freeTimes 3 and isCanAnswer 3 give the over-limit toast, and freeTimes 0 shows the
     * membership prompt.
     */
    private void initChoice() {
        rvChoice.setLayoutManager(new LinearLayoutManager(this));
        rvChoice.setAdapter(choiceAdapter = new ChoiceAdapter());
        choiceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // freeTimes 为负数时不限制作答次数
                if ("1".equals(vipStatus) || bean.getIsCharge() != 0) {
                    // The position is what commitAnswer checks for an answer; the option number is
                    // what gets saved and posted.
                    yourChoiceAnswer = position;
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


    /**
     * Reads the page context from the intent. index and newindex both start at the "index" extra,
     * and pageNo defaults to 1. The question list is loaded only after the membership request in
     * getIsVip.
     */
    private void initData() {
        questionRecordSource = new QuestionRecordSource();
        // User id from preferences, stored with each local answer record.
        userId = String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.UId, ""));
        if (getIntent() == null) {
            return;
        }
        trainingType = getIntent().getStringExtra("trainingType");
        editionId = getIntent().getStringExtra("editionId");
        gradeId = getIntent().getStringExtra("gradeId");
        int index02 = getIntent().getIntExtra("index", 0);
        this.index = index02;
        this.newindex = index02;
        pageNo = getIntent().getIntExtra("pageNo", 1);
        if (trainingType.equals("2")) {
            pageNo = getIntent().getIntExtra("pageNo", 1);
        }

        getIsVip(true);


    }

    /**
     * Asks the server for membership. On success vipStatus becomes "1" when isCharge is 1,
     * otherwise the ftfdVip value, and a non-member with freeTimes 0 and isCharge 0 sees the
     * prompt. Status 44 logs the user out. With refresh true, failed responses and network errors
     * still load the question list, so vipStatus may stay null and then counts as non-member.
     */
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
                                if (bean.getIsCharge() == 1) {
                                    vipStatus = "1";
                                } else {
                                    vipStatus = data.optString("ftfdVip");
                                }

                                if (!vipStatus.equals("1") && (ConstantUtils.freeTimes == 0) && bean.getIsCharge() == 0) {
                                    showVipPrompt();
                                }
                                if (refresh) {
                                    getQuestionList();
                                }
                            } else if (json.optString("success").equals("false") && json.optString("status").equals("44")) {
                                // Closes all screens, clears stored preferences and opens the
                                // login screen from the application context, which needs
                                // FLAG_ACTIVITY_NEW_TASK because it is not an activity.
                                ActivityCollector.finishAll();
                                showTextToastShort(ChoiceQuestionActivity.this, "您的账号在其他设备登录，请重新登录");
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SharedPreferencesUtils.clear(getApplicationContext());
                                getApplication().startActivity(intent);
                            } else if (refresh) {
                                getQuestionList();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (refresh) {
                            getQuestionList();
                        } else {
                            dismissLoadingDialog();
                        }

                    }
                });
    }

    /**
     * Reads the cached page list for this edition, grade, trainingType and list index from
     * FtfdTrainingSource and parses it. An empty list closes the screen with a toast; otherwise
     * setData shows the page at pageNo.
     */
    private void getQuestionList() {
        int questionListIndex = getIntent().getIntExtra("questionListIndex", 0);
        String trainingData = FtfdTrainingSource.getQuestionData(editionId + "_" + gradeId, trainingType, questionListIndex);
        questionList = JSON.parseArray(trainingData, QuestionBean.class);
        i("unitData == ", new Gson().toJson(questionList));
        if (questionList.size() != 0) {
            setData();
        } else {
            Toast.makeText(this, "无题目数据", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    // Logcat cuts long lines, so the message is logged in chunks
    public static void i(String tag, String json) {
        // Each chunk is at most 2001 minus the tag length characters. Example: a 10-character tag
        // gives 1991, so a 5000-character message is logged as 1991, 1991 and 1018 characters.
        int maxLogSize = 2001 - tag.length();
        String p = json;
        for (; p.length() > maxLogSize; p = p.substring(maxLogSize)) {
            Log.i(tag, p.substring(0, maxLogSize));
        }
        Log.i(tag, p);
    }

    /**
     * Loads page pageNo: reads its type and step times, rebuilds the nodes, refreshes buttons,
     * number and views, resets the player and fills the question, which also starts its audio.
     * initNodeProgressBar must come first, since the button, progress and view methods all read
     * nodeList.
     */
    private void setData() {
        // stemType still holds the previous page here; a stemType 8 page may have a countdown or
        // segment recording running, which must stop before the next page starts.
        if (stemType == 8) {
            if (null != timer) {
                timer.cancel();
            }
            if (isRecording) {
                mRecorder.stop();
                isRecording = false;
            }
        }
        stemType = questionList.get(pageNo - 1).getStemType();
        stemTypeDetail = questionList.get(pageNo - 1).getStemTypeDetail();
        audioChineseUrl = questionList.get(pageNo - 1).getAudioUrl();
        // Page times are in seconds; the long factor keeps the product in long. Example:
        // eachAnswersTime 15 becomes 15000 ms.
        stopTime = questionList.get(pageNo - 1).getStopTime() * 1000L;
        eachAnswersTime = questionList.get(pageNo - 1).getEachAnswersTime() * 1000L;
        readTime = questionList.get(pageNo - 1).getReadTime() * 1000L;
        totalAnswersTime = questionList.get(pageNo - 1).getTotalAnswersTime() * 1000L;
        initNodeProgressBar();
        changeBtnStatus(index);
        refreshProgress(index);
        changeView(stemType);
        // Resets the player before setQuestionData, which may call setDataSource straight away for
        // autoplay.
        mediaPlayerStop();

        setQuestionData();
        // Hides the placeholder shown until the first page is ready.
        findViewById(R.id.empty_view).setVisibility(View.GONE);
    }



    private void initClick() {
        //拖动进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user act here; setProgress calls from the countdown also reach
                // this listener with fromUser false.
                if (fromUser) {
                    currentPos = progress;
                    // When nothing is playing, initSeekBarStatus resets currentPos and the bar to
                    // 0, so the stem restarts from the beginning. While playing, the player seeks
                    // to the dragged position and the seekBarDown countdown restarts with the
                    // remaining time, duration minus progress. Example: dragging to 20000 ms of a
                    // 60000 ms stem starts a 40000 ms countdown.
                    if (!isPlaying) {
                        initSeekBarStatus();
                        playAudio(playEnglishStem, audioUrl, seekBarDown);
                    } else {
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
                // isClickAllowed returning false means the tap came too soon after the last one, so
                // it is ignored with a toast.
                if (onKeyDownUtil.isClickAllowed()) {
                    // Type 8 restarts its whole listen and follow sequence from the beginning
                    // through the permission check, since that sequence ends in recording; other
                    // types toggle the stem audio.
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
                    // Expanding needs vipStatus "1" or a non-zero isCharge; a null vipStatus
                    // counts as not VIP.
                    if ("1".equals(vipStatus) || bean.getIsCharge() != 0) {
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

        // isPressLast tells saveLearnRecords which way to move once a recording's result has been
        // saved.
        tvNextQuestion.setOnClickListener(v -> {//下一题
            if (onKeyDownUtil.isClickAllowed()) {
                isPressLast = false;
                nextQuestion();
            }
        });

        tvLastQuestion.setOnClickListener(v -> {//上一题
            if (onKeyDownUtil.isClickAllowed()) {
                isPressLast = true;
                lastQuestion();
            }
        });

        // Type 8 goes to recordAudio, which ends the current sentence segment early; its button is
        // enabled only during the record countdown. For other types, a first tap on 5 or 19 skips
        // to the answer countdown, a tap on 18 restarts its answer countdown, and then the
        // permission check toggles recording.
        llVoiceAnswer.setOnClickListener(new View.OnClickListener() {//点击录音
            @Override
            public void onClick(View v) {
                isPressLast = false;
                if (stemType == 8) {
                    recordAudio();
                } else {
                    if (onKeyDownUtil.isClickAllowed()) {
                        // The skip happens only while isAnswersDown is false; on later taps the
                        // answer countdown keeps running and only the recording toggles.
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
        // Within the page, with index above 0, this is type "2", the previous small question; at
        // index 0 it is type "4", the previous page, and the countdown text and phase flags are
        // cleared first.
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
        // Type "1" moves within the page while another node follows; on the last node type "3"
        // goes to the next page and the type 16 counters are reset. Example: with four nodes,
        // index 2 gives "1" and index 3 gives "3".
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


    /**
     * Stores the current answer in resultAnalysisList. It first picks the recording file for the
     * type, then updates an entry with the same question id and stemType, or else appends a new
     * entry to that type's group, creating the group when none exists.
     */
    private void saveResultData() {
        boolean isHaveCurrentQuestionResult = false;
        String recAudiFile = "";
        // Choice types keep no recording; stemType 8 uses the merged answer file and the other
        // recording types the engine's recording path.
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
                    // questionsId must be set here, as it is the receiver of equals.
                    if (questionsId.equals(dataItem.questionsId) && stemType == item.stemType) {
                        // An existing entry is overwritten only when there is an evaluation result
                        // or a chosen option, so passing a question again without answering keeps
                        // the earlier answer; it still counts as found, so no duplicate entry is
                        // added.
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
                        // The break leaves only the inner loop, but no other group can match:
                        // groups are created holding one entry and only when no group of that
                        // stemType exists.
                        break;
                    }
                }
            }
        }
        if (!isHaveCurrentQuestionResult) {
            boolean isHaveCurrentStemTypeList = false;
            List<ResultAnalysisBean.QuestionResultBean> settingAnswerList = new ArrayList<>();
            if (resultAnalysisList.size() != 0) {


                // Appends to the existing group of this stemType; settingAnswerList is that
                // group's own list.
                for (int i = 0; i < resultAnalysisList.size(); i++) {
                    if (stemType == resultAnalysisList.get(i).stemType) {
                        if (resultAnalysisList.get(i).data.size() != 0) {
                            isHaveCurrentStemTypeList = true;
                            settingAnswerList = resultAnalysisList.get(i).data;
                            settingAnswerList.add(new ResultAnalysisBean.QuestionResultBean(score, rightNumber, userOptionNumber, evalResultData, exampleAudioUrl, recAudiFile, questionsId, "" + questionNumber));
                            resultAnalysisList.get(i).data = settingAnswerList;
                            Log.d(TAG, "saveResultData: 存在相应的stemType集合：evalResultevalResult" + questionsId + "   " + evalResultData);
                            break;
                        }

                    }
                }

                // No group for this stemType yet, so a new one is created holding this single
                // entry.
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
        // Collapses the stem area and hides both the web stem and the plain text content;
        // isExpandContent tells onExpand which way the next tap goes.
        questionStem.setFold();
        wvStem.setVisibility(View.GONE);
        tvQuestionContent.setVisibility(View.GONE);
        isExpandContent = false;
    }


    /**
     * 放大题目
     */
    private void setExpand() {
        // Type 8 keeps the plain text content if it is showing; type 18 keeps the web stem hidden,
        // and other types show it.
        questionStem.setExpand();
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
        // Starts or stops an evaluation session, toggled by the voice label text. It first stops
        // the user's own playback; types other than 5, 18 and 19 also stop stem audio and the
        // countdown, while those three keep their answer countdown running. For stemType 8 a
        // loading dialog is shown while the merged file is evaluated.
        yourAudioStop();
        if (stemType != 5 && stemType != 19 && stemType != 18) {
            mediaPlayerStop();
            destroyTimer();
        }
        if (stemType == 8) {
            showLoadingDialog();
        }

        // Common request settings: cloud evaluation, the per-request vad block with vadEnable 0
        // and refDuration 3, and an empty app object.
        final JSONObject param = new JSONObject();
        try {
            param.put("coreProvideType", "cloud");

            JSONObject vadSettingParam = new JSONObject();
            vadSettingParam.put("vadEnable", 0);
            vadSettingParam.put("refDuration", 3);
            param.put("vad", vadSettingParam);

            param.put("app", new JSONObject());

            JSONObject requestParam = new JSONObject();
            // Type 8 evaluates the merged MP3 answer, so the audio block describes MP3 at 32000
            // Hz, and the request scores it against keyWords, the whole stem's reference text,
            // with word details and an audio URL attached.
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

                // Live recording types describe 16-bit mono WAV at 16000 Hz, the same sample
                // settings given to the inner recorder below.
                JSONObject audioParam = new JSONObject();
                audioParam.put("audioType", "wav");
                audioParam.put("channel", 1);
                audioParam.put("sampleBytes", 2);
                audioParam.put("sampleRate", 16000);
                audioParam.put("compress", "speex");
                param.put("audio", audioParam);

            }

            // Sentence reading types 5, 18 and 19 score against the question's keyWords reference
            // text with word details.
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
            // A JSON error drops the whole call, so no session starts and the label is unchanged.
            return;
        }
        Log.d("打印DUEBUG日志 方法 onFinish 在", "ChoiceQuestionActivity(2699)行 ---" + stemType);
        // The label text decides the direction: a record label starts a session, and any other
        // text, such as the stop label set by startRecordStatus, stops the running one.
        if (tvVoice.getText().equals(getText(R.string.record)) || tvVoice.getText().equals(getText(R.string.record5))) {
            startRecordStatus();
            // The answer countdown starts with the session; types 5 and 19 already run one from
            // the voice button or the timer chain.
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
                    // Live types record through the engine's inner recorder into a new timestamped
                    // WAV file in dir. For stemType 8 no recorder is given, and the audio arrives
                    // through uploadFile's feed calls after start.
                    if (stemType != 8) {
                        innerRecorder = new AudioSrc.InnerRecorder();
                        innerRecorder.recordParam.sampleBytes = 2;
                        innerRecorder.recordParam.sampleRate = 16000;
                        File audioFile = new File(dir, "/myAudio" + System.currentTimeMillis() + ".wav");
                        innerRecorder.recordParam.saveFile = audioFile;
                    }

                    // Without an engine there is nothing to start, so the dialog and label are
                    // reset on the main thread.
                    if (aiengine == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                stopRecordStatus();
                            }
                        });
                        return;
                    }
                    // 开始评测
                    StringBuilder sessionInfo = new StringBuilder();
                    // Callbacks update recFilePath directly and move any UI work onto the main
                    // thread with runOnUiThread.
                    aiengine.start(ChoiceQuestionActivity.this, innerRecorder, sessionInfo, param, new EvalResultListener() {
                        @Override
                        public void onSoundIntensity(String sessionId, EvalResult result) {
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
                            // A vad_status of 2 stops the session from the worker thread, and its
                            // result then arrives through onEvalResult; messages carrying neither
                            // key only reset the label.
                            if (object.has("vad_status") || object.has("sound_intensity")) {
                                int vad_status = object.optInt("vad_status");
                                object.optInt("sound_intensity");

                                if (vad_status == 2) {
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
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopRecordStatus();
                                    }
                                });
                            }

                        }

                        // On an engine error the dialog and label are reset; nothing is saved and
                        // the question does not move.
                        @Override
                        public void onError(String sessionId, EvalResult result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    stopRecordStatus();
                                }
                            });
                        }

                        // The result text is stored and parsed on the main thread; setAnalysisData
                        // then saves it and, through saveLearnRecords with type "0", moves to the
                        // next or previous question after a successful save.
                        @Override
                        public void onEvalResult(String sessionId, EvalResult result) {
                            recFilePath = result.recFilePath();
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

                    // Runs on the worker thread right after start, so the feed calls in uploadFile
                    // follow the session start in order.
                    if (stemType == 8) {
                        uploadFile();
                    }
                }
            });

        } else {
            // Stop branch: the engine is stopped on the worker thread so it queues behind any
            // pending start, and its result still comes through onEvalResult.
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
        // Streams the merged stemType 8 file into the running session in 1024-byte chunks on the
        // worker thread. Reading ends at end of file, on a read error or when feed returns a
        // non-zero errId; stop then asks the engine for the score.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mergeFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[1024];

        //skip wav file header bytes
        try {
            // A canonical PCM wav header is 44 bytes; it is skipped only for wav files, so only
            // sample data reaches feed.
            if (mergeFileName.toLowerCase().endsWith(".wav")) fis.skip(44);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        int len;
        while (true) {
            try {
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
        // Acts only while the label shows stop, so a second call does nothing; stemType 8 has no
        // record label and is skipped. The label goes back to the follow-read text for 5, 18 and
        // 19 or the plain record text for others, and a non-member with no free answers left sees
        // the membership prompt.
        if (tvVoice.getText().equals(getText(R.string.stop))) {
            if (stemType != 8) {
                if (stemType == 5 || stemType == 18 || stemType == 19) {
                    tvVoice.setText(R.string.record5);
                } else {
                    tvVoice.setText(R.string.record);
                }
                //如果是免费试用
                if (!"1".equals(vipStatus) && ConstantUtils.freeTimes == 0) {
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
        // Sets the stop label that makes the next recordYourAnswer call stop the session, plus the
        // recording icon; stemType 8 keeps its own label.
        if (stemType != 8) {
            tvVoice.setText(R.string.stop); //开始录音
            Glide.with(ChoiceQuestionActivity.this).load(R.drawable.ic_voice_recording).into(ivRecord);
        }
    }



    /**
     * Toggles playback of the user's recording on the worker thread: a running playback is
     * cancelled, otherwise the file plays. stemType 8 plays the merged answer file, other types
     * the engine's last recording path; an empty path or missing file shows a toast asking to
     * record again.
     */
    private void playAnalysisAudio() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                String path = recFilePath;
                if (stemType == 8) path = totalAudioFile.getAbsolutePath();

                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        player = AudioPlayer.sharedInstance();
                        if (playing) {
                            playing = false;
                            player.cancel();
                        } else {
                            player.play(path, playerListener);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "文件不存在，请重新录音", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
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
     * Reads the evaluation JSON: audioUrl at the top level and overall inside result. Without a
     * result object nothing is shown, saved or advanced. Types 5, 8, 18 and 19 fill the first
     * report and the other types the multi-dimension report; both then save the answer locally and
     * post it.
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
                // Fluency, accuracy and integrity come from the result object; pause count and
                // speed are shown with their units.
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
                StringBuilder is_err2 = new StringBuilder();
                StringBuilder is_err1 = new StringBuilder();
                JSONObject detailsObj = null;
                JSONObject wordsObj = null;
                // Words with is_err "1" are collected for tv_mul_read and those with is_err "2"
                // for tv_leak_read, each prefixed by a comma that is removed afterwards. Example:
                // "cat" and "dog" with is_err "2" give ",cat,dog" and then "cat,dog"; when none
                // match, "无" is shown.
                for (int i = 0; i < array.length(); i++) {
                    detailsObj = array.optJSONObject(i);
                    for (int j = 0; j < detailsObj.optJSONArray("words").length(); j++) {
                        wordsObj = detailsObj.optJSONArray("words").optJSONObject(j);
                        if (wordsObj.optString("is_err").equals("2")) is_err2.append("," + wordsObj.optString("text"));
                        if (wordsObj.optString("is_err").equals("1")) is_err1.append("," + wordsObj.optString("text"));
                    }
                }
                if (is_err1.length() != 0) tv_mul_read.setText(is_err1.replace(0, 1, "").toString());
                else tv_mul_read.setText("无");

                if (is_err2.length() != 0) tv_leak_read.setText(is_err2.replace(0, 1, "").toString());
                else tv_leak_read.setText("无");

            } else {
                // The multi_dim block supplies the scores: flu becomes fluency, pron accuracy, cnt
                // integrity and grammar grammar, which saveLearnRecords posts under those names.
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
                // Each keyword is shown as its text and hit count. Example: apple with 2 hits and
                // pear with 1 give "apple(2次),pear(1次)" once the first comma is removed.
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    stringBuilder.append("," + object.optString("char") + "(" + object.optString("hits") + "次"+")");
                }
                Spanned span = Html.fromHtml("<font color=\"#000000\">命中关键词信息  </font><font color=\"#999999\">" + stringBuilder.replace(0, 1, "") + "</font>");
                tv_keyword.setText(span);
            }
            // The local result list is updated first, so it holds the answer even if the post
            // fails; saveLearnRecords with type "0" then moves on after a successful save.
            saveResultData();
            saveLearnRecords("0");
        }
    }




    /**
     * 根据题型加载题干、音频和选项数据，并开始或停止音频播放
     */
    private void setQuestionData() {
        // Clears the per-question answer fields, so a revisited question starts with no choice and
        // no result; saveResultData still keeps earlier answers because it skips empty ones.
        yourChoiceAnswer = -1;
        evalResultData = "";
        userOptionNumber = "";
        tvQuestionContent.setVisibility(View.GONE);
        // Every type but 8 starts with a record label; the follow-read label for 5, 18 and 19 is
        // one of the two texts recordYourAnswer accepts as a start.
        if (stemType != 8){//非阅读题型显示录音提示
            tvVoice.setText(stemType==5||stemType==18||stemType==19?R.string.record5:R.string.record);
            Glide.with(this).load(R.drawable.ic_voice).into(ivRecord);
        }
        if (stemType == 15) {
            iv_topic.setVisibility(View.VISIBLE);
        } else {
            iv_topic.setVisibility(View.GONE);
        }
        if (stemType == 20) {
            ll_title.setVisibility(View.GONE);
            mLlStemBgKtsh.setVisibility(View.VISIBLE);
        } else {
            ll_title.setVisibility(View.VISIBLE);
            mLlStemBgKtsh.setVisibility(View.GONE);
        }
        // Hides the report area left from the previous question.
        if (flSpeechAnalysis.getVisibility()==View.VISIBLE){
            flSpeechAnalysis.setVisibility(View.GONE);
        }

        switch (stemType) {
            // Types 1, 7, 9, 13 and 15 take question index of stem group 0 and show its HTML in
            // wvStem. Each option is flagged right when its number equals rightNumber. Example:
            // rightNumber "B" and options A, B, C flag only B.
            case 1: //段落朗读
            case 7://段落朗读带翻译
            case 9: //段落朗读进行播报
            case 13://段落朗读带翻译进行播报
            case 15://段落朗读话题
                choiceList = new ArrayList<>();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRightNumber();
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).number;
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            // Types 2 and 10 use index as the stem group and show the first question of that
            // group, matching the one node per group built in initNodeProgressBar.
            case 2://故事转述
            case 10://故事转述,进行播报
                choiceList = new ArrayList<>();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).enStem);//加载题干数据
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).audioUrl;
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getQuestionsId();
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getRightNumber();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getScore();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getOutFtfdOptionsDtoList().get(i).number;
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            // Types 3, 4, 11, 12 and 17 share the stem and audio of group 0, and index picks the
            // question.
            case 3://口头介绍
            case 4://简述信息
            case 11://口头介绍进行播报
            case 12://简述信息进行播报
            case 17://回答问题
                choiceList = new ArrayList<>();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).enStem);//加载题干数据
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).audioUrl;
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRightNumber();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).number;
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            // Types 5 and 19 have no options; the question's refText becomes keyWords for scoring
            // and its audio becomes the example audio. audioUrl is not changed here.
            case 5://听写(整句)
            case 19://跟读整句
                wvStem.setVisibility(View.GONE);
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                keyWords = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRefText();
                exampleAudioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                break;
            // Type 18 also takes the question's own audio as the stem audio that plays before each
            // answer.
            case 18://极速跟读
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRightNumber();
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                keyWords = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRefText();
                exampleAudioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                break;
            // Types 6 and 20 show the group stem in wvQuestionDesc and the question in wvStem, and
            // parse keyWords and refText into JSON arrays for the request.
            case 6://听力填空
            case 20://在科听说
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                StringUtils.loadUrlData(wvQuestionDesc, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).enStem);//加载题干数据
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                try {
                    keyWordsArray = new JSONArray(questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getKeyWords());
                    refTextArray = new JSONArray(questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRefText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Type 8 works on the whole stem group: the id is the group's enStemId, and the
            // playback list is rebuilt with the full passage audio, a fixed prompt sound and one
            // item per sentence, each path joined to a fixed base address. Example: three
            // sentences give five items and three recorded segments.
            case 8://阅读
                Glide.with(this).load(R.drawable.ic_listen).into(ivRecord);
                tvVoice.setText(R.string.listen_text);//听力提示语
                tvRemindTime.setText("音频准备中...");//时间提示语
                audioUrlList = new ArrayList<>();
                audioUrlTotalList = new ArrayList<>();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getEnStemId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getScore();
                audioUrlList = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdPredDto();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getEnStem());//加载题干数据
                refText = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getRefText();
                keyWords = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getRefText();
                audioUrlTotalList.add(new AudioResourceBean("https://media.example/zwpgupl" + questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getAudioUrl(),0,""));
                audioUrlTotalList.add(new AudioResourceBean("https://media.example/zwpgwap/stat/audio/gdtsy.mp3",0,""));
                for (QuestionBean.OutFtfdEnStemDtoListDTO.OutFtfdPredDtoDTO list : audioUrlList) {
                    audioUrlTotalList.add(new AudioResourceBean("https://media.example/zwpgupl" + list.getAudioUrlX(), 0, ""));
                }
                break;
            case 16://听力
                // Work out the paging direction from the previous index. An equal index counts as
                // upward, so reloading the same question sets isPagingUp to true.
                if (index > lastIndex) {
                    lastIndex = index;
                    isPagingUp = false;//翻页向下
                } else {
                    lastIndex = index;
                    isPagingUp = true;//说明向上
                }
                // index runs across all stems of the page. This loop maps it to a stem (stemIndex)
                // and a question inside it (position). Example: stems with 3 and 2 questions and
                // index 4 give stemIndex 1 and position 1, because num counts 0, 1, 2 in the first
                // stem and 3, 4 in the second. If index is past the last question, stemIndex and
                // position keep their previous values.
                num = 0;
                outer:
                for (int m = 0; m < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().size(); m++) {
                    for (int n = 0; n < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(m).getOutFtfdQuestionsDtoList().size(); n++) {
                        //用index和num的值判断当前问题属于第几个题干的第几个问题
                        if (index == num) {
                            stemIndex = m;
                            position = n;
                            max16 = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().size();
                            tvQuestionCount.setText("共" + StringUtils.numberToChinese(max16) + "题");
                            break outer;
                        }
                        num++;
                    }
                }
                // Options of the mapped question are built as for the other choice types, using
                // the stem and audio of group stemIndex.
                choiceList = new ArrayList<>();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).enStem);//加载题干数据
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).audioUrl;
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().get(position).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().get(position).getRightNumber();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().get(position).getScore();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().get(position).getQuestionsId();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().get(position).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().get(position).getOutFtfdOptionsDtoList().get(i).number;
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemIndex).getOutFtfdQuestionsDtoList().get(position).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            default:
                break;
        }
        // The study count is requested only for non-VIP users, and never for types 5, 6, 8, 18, 19
        // and 20. A null vipStatus counts as not VIP.
        if (stemType==5||stemType==6||stemType==8||stemType==18||stemType==19||stemType==20||"1".equals(vipStatus)){
        }else {
            getStudyCount("1");
        }
        // For these types the stem player is reset before autoplay, except for 5, 18 and 19, where
        // it is left as it is.
        if (stemType == 1 || stemType == 2 || stemType == 5 || stemType == 6|| stemType == 7|| stemType == 8 || stemType == 9 || stemType == 10 || stemType == 13 || stemType == 18 || stemType == 19) {
            if (stemType==5||stemType==18||stemType==19){
            }else {
                mediaPlayerStop();
            }
            // Type 6 with detail 2 on later questions plays the Chinese audio on the first entry,
            // and otherwise starts the recording check at once instead of playing the stem.
            if (stemType == 6 && stemTypeDetail == 2 && index != 0) {
                if (isFirstEnter)
                    playAudio(playChineseStem,audioChineseUrl,audioChineseDown);
                else
                    getAudioRecordPermission(1);
            } else {
                // Type 5 records again when the question is reached in its answering phase, waits
                // while in its reading phase, and autoplays otherwise.
                if (stemType==5){
                    if (isAnswersDown||isReadDown){
                        if (isAnswersDown)
                            getAudioRecordPermission(1);
                    }else {
                        autoPlayAudio();
                    }
                }else {
                    autoPlayAudio();
                }
            }
        } else {
            autoPlayAudio();
        }
    }


    /**
     * 自动播放音频
     */
    private void autoPlayAudio() {
        // Plays on the first question of a page while isPausePlay is set, or on the very first
        // entry: type 8 goes through the permission check, which restarts its sequence, and other
        // types play the Chinese audio first, then the English stem once the Chinese audio has
        // played. Later questions play the English stem only while isPausePlay is set.
        if ((index == 0 && isPausePlay) || isFirstEnter) {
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
        // Recording types first cancel the user's own playback, except 5, 18 and 19. If a
        // recording is running, this call only stops it and returns; the move happens after the
        // result is saved, when saveLearnRecords calls lastQuestion or nextQuestion according to
        // isPressLast.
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
                if (tvVoice.getText().equals(getText(R.string.stop))) {
                    //文本为stop时先结束录音
                    getAudioRecordPermission(1);
                    return;
                }
            }
        }
        // The answer is stored locally before moving. A chosen option is posted first and
        // refreshData runs from its success callback; an unanswered question moves at once.
        // Recording types reach here with no option and so move at once.
        saveResultData();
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
            // Moving inside a page clears isPausePlay for the types whose small questions share
            // one stem audio, so the stem is not replayed; type 18 is cleared only when going
            // back. Successful page moves set it again and reset index to 0.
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
            // Past the last page, pageNo is clamped back and the screen ends, first opening the
            // result screen with the collected answers when trainingType is "1" or "3".
            pageNo++;
            if (pageNo <= questionList.size()) {
                index = 0;
                setData();
            } else {
                pageNo = questionList.size();
                if ("1".equals(trainingType) || "3".equals(trainingType)) {
                    Intent intent = new Intent(this, ResultAnalysisActivity.class);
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
            // Before the first page, pageNo goes back to 1 and only a toast is shown; index is
            // left unchanged.
            pageNo--;
            if (pageNo >= 1 && pageNo <= questionList.size()) {
                index = 0;
                setData();
            } else {
                pageNo = 1;

                showTextToastShort(this, "没有上一题了");
            }
        }
        // Buttons and numbering are refreshed for all four moves, which also covers the
        // small-question moves that do not go through setData.
        changeBtnStatus(index);
        refreshProgress(index);
    }

    /**
     * 获取当前题目的答题次数
     */
    private void getStudyCount(String type) {
        //type=0 时根据答题次数决定能否作答
        showLoadingDialog();
        // Non-members reach this with type "0" before recording and with "1" after each choice
        // question loads. The request is keyed by enStemId for type 8 and questionsId otherwise.
        // With type "0", a count below freeTimes records, a negative freeTimes records, a count
        // above freeTimes shows a toast, and a count equal to freeTimes shows the membership
        // prompt. Example with freeTimes 3: count 2 records, 3 prompts, 4 toasts.
        HttpParams params = new HttpParams();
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
                        if (type.equals("0")) {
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
        // Each call builds a new dialog from the prompt layout. Buy opens OpenVipActivity with
        // request code 1; skip closes it and, for types 6, 8 and 20 with the content collapsed,
        // expands the stem content.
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
                startActivityForResult(intent, 1);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();

                if ((stemType == 6 || stemType == 8 || stemType == 20) && !isExpandContent) {
                    //若为口语题，则跳过之后自动打开跟读内容
                    setExpand();
                }
                isExpandContent = false;
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }


    /**
     * 保存做题记录
     */
    //  题型 5、6、8、18、19、20是录音题
    //type   0-保存后切换题目，其余值交给refreshData处理
    private void saveLearnRecords(final String type) {

        // The outer condition leaves stemType 5, 6, 8, 14, 18, 19 and 20; these post evaluation
        // scores, except 14, which neither inner branch covers. All other types post the right and
        // chosen option numbers. Type 8 sends its id as enStemId.
        HttpParams params = new HttpParams();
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
        // Type "0" comes from setAnalysisData after a recording; "1" to "4" come from commitAnswer
        // and are passed on to refreshData after a successful save.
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
                                    // Recording types store the evaluation text locally and choice
                                    // types the chosen and right options, both under the user id
                                    // and question id.
                                    questionRecordSource.setData(userId, questionsId, stemType, "", evalResultData, "");
                                } else {
                                    questionRecordSource.setData(userId, questionsId, stemType, userOptionNumber, "", rightNumber);
                                }
                                if (type.equals("0")) {
                                    //type=0,保存录音评测结果
                                    if (!(stemType == 5 || stemType == 19|| stemType == 18)) {
                                        releaseTimer();
                                    }
                                    // The label is reset before moving, so commitAnswer no longer
                                    // sees the stop label and does not treat the move as a request
                                    // to stop recording.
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
                                // Only status 44 is handled; other failures leave the question
                                // where it is after the dialog closes.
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
        // Starts from both buttons in the normal colour with the next-question text, then
        // overrides: the last question of the last page shows the submit text, and the first
        // question of the first page greys the previous button when there is more than one page.
        // Example: with two pages, page 1 index 0 greys previous, and page 2 on its last node
        // shows submit.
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
        // Marks nodes before i as done, node i as current and later ones as pending, then numbers
        // the question across pages. n starts at 1 and adds the question count of each earlier
        // page, counted as in initNodeProgressBar except that type 16 counts all its groups.
        // Example: on page 3, with 4 questions on page 1 and a type 2 page of 3 groups, n is 8, so
        // index 1 shows 9.
        int w = 0;//题型16一页内的小题数
        int n = 1;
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



    /**
     * Finds the views, wires the type 18 speaker and the back button, and inflates both report
     * stubs once so their inner views can be looked up. Web views get a transparent background and
     * a long press that does nothing.
     */
    private void initView() {

        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvQuestionTitle = findViewById(R.id.tv_question_title);
        ll_title = findViewById(R.id.ll_title);
        questionStem = findViewById(R.id.question_stem);
        wvQuestionContent = findViewById(R.id.wv_question_content);//题目内容--选择题
        tvQuestionContent = findViewById(R.id.tv_question_content);//题目内容--默写题区别用
        wvStem = findViewById(R.id.web_stem);
        seekBar = findViewById(R.id.seekbar);
        rvChoice = findViewById(R.id.rv_choice);
        tvLastQuestion = findViewById(R.id.tv_last_question);
        tvNextQuestion = findViewById(R.id.tv_next_question);
        ivLastQuestion = findViewById(R.id.iv_last_question);
        ivNextQuestion = findViewById(R.id.iv_next_question);
        tvRemindTime = findViewById(R.id.tv_remind_time);
        tvVoice = findViewById(R.id.tv_voice);
        ivRecord = findViewById(R.id.iv_record);
        ic_type_20 = findViewById(R.id.ic_type_20);
        wvQuestionDesc = findViewById(R.id.wv_question_desc);
        progressBar0 = findViewById(R.id.node_progress_bar0);
        tvQuestionCount = findViewById(R.id.tv_question_count);
        llVoiceAnswer = findViewById(R.id.ll_voice_answer);//选择题部分,完形填空题部分
        //报告分析结果
        llSpeechAnalysis = findViewById(R.id.ll_speech_analysis);
        flSpeechAnalysis = findViewById(R.id.fl_speech_analysis);
        analysisResult_01 = findViewById(R.id.analysis_result_01);
        analysisResult_02 = findViewById(R.id.analysis_result_02);
        iv_play_audio_18 = findViewById(R.id.iv_play_audio_18);//选择题,填空题,完形填空题扬声器
        iv_play_audio_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing cancels the countdown so no step fires while paused. Resuming starts an
                // audioChineseDown countdown of the player's full duration before restarting
                // playback; when it ends, the chain moves on to the stopTimeDown step.
                if (playingStatus()) {
                    releaseTimer();
                    questionStem.setPauseAudio();
                    if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                        Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_pause).into(iv_play_audio_18);
                    }


                    mediaPlayer.pause();
                } else {
                    releaseTimer();
                    setCountDownTimer(audioChineseDown);
                    questionStem.setPlayAudio();
                    if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                        Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                    }
                    mediaPlayer.start();

                    isPlaying = true;
                }
            }
        });
        llStemBg = findViewById(R.id.ll_stem_bg);
        tvQuestionNum = findViewById(R.id.tv_question_num1);
        iv_topic = findViewById(R.id.iv_topic);
        ivExpand = findViewById(R.id.iv_expand_result);//放大
        ivCheckContent = findViewById(R.id.iv_check_result);//报告
        fl_check_result = findViewById(R.id.fl_check_result);

        ivBack.setOnClickListener(view -> {
            finish();
        });
        // inflate may be called only once per ViewStub; later visibility changes go through the
        // stub, which forwards them to the inflated view.
        View view01 = analysisResult_01.inflate();
        View view02 = analysisResult_02.inflate();

        //英汉互译//语音评测
        tv_analysis_overall = view01.findViewById(R.id.tv_analysis_overall);
        tv_flu_score = view01.findViewById(R.id.tv_flu_score);
        tv_integrity_score = view01.findViewById(R.id.tv_integrity_score);
        tv_accuracy_score = view01.findViewById(R.id.tv_accuracy_score);
        iv_play_audio_01 = view01.findViewById(R.id.iv_play_audio_01);
        tv_mul_read = view01.findViewById(R.id.tv_mul_read);
        tv_leak_read = view01.findViewById(R.id.tv_leak_read);
        tv_pause_num = view01.findViewById(R.id.tv_pause_num);
        tv_speed = view01.findViewById(R.id.tv_speed);

        //听绘填空
        iv_play_audio_02 = view02.findViewById(R.id.iv_play_audio_02);
        tv_analysis_overall_02 = view02.findViewById(R.id.tv_analysis_overall_02);
        tv_flu_score_02 = view02.findViewById(R.id.tv_flu_score_02);
        tv_grammar_score = view02.findViewById(R.id.tv_grammar_score);
        tv_cnt_score = view02.findViewById(R.id.tv_cnt_score);
        tv_pron_score = view02.findViewById(R.id.tv_pron_score);
        tv_hints_num = view02.findViewById(R.id.tv_hints_num);
        tv_keyword = view02.findViewById(R.id.tv_keyword);

        mLlStemBgKtsh = findViewById(R.id.ll_stem_bg_ktsh);
        mTvQuestionNumKtsh = findViewById(R.id.tv_question_num_ktsh);
        mWvQuestionContentKtsh = findViewById(R.id.wv_question_content_ktsh);
        wvStem.setBackgroundColor(0);
        wvQuestionDesc.setBackgroundColor(0);
        wvQuestionContent.setBackgroundColor(0);
        unClick(wvQuestionContent);
        unClick(wvStem);
        unClick(wvQuestionDesc);
    }


    //添加长按无反应事件
    private void unClick(WebView wv) {
        // Returning true consumes the long press, so the web view shows no selection or context
        // menu.
        wv.setLongClickable(true);
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }


    /**
     * Loads and starts one audio file and ties a countdown to it. playType tells the Chinese page
     * audio from the English stem, and timerType is the countdown started once the file is
     * prepared; that countdown's onFinish decides what plays next. It stops the stem player, the
     * user's playback and the current timer first, then picks the source by stemType, sets stem
     * icons and prepares asynchronously. Any exception is only printed.
     */
    public void playAudio(int playType, String audioUrl, int timerType) {


        try {
            //播放音频过程中禁用播放的按钮
            questionStem.setPlayAudioEnable(false);
            // reset returns the player to its idle state, which setDataSource needs.
            mediaPlayerStop();
            yourAudioStop();
            destroyTimer();

            // An empty URL re-enables the play button and returns without a countdown, so the
            // timer chain stops at this step.
            if (TextUtils.isEmpty(audioUrl)) {
                Toast.makeText(this, "音频数据为空", Toast.LENGTH_SHORT).show();
                questionStem.setPlayAudioEnable(true);
                return;
            }
            if (stemType == 8) {
                // During the follow step the current sentence is marked in the reference text;
                // sentence k sits at list item k + 2, hence playIndex - 2.
                if (timerType == followTimeDown) {
                    StringUtils.loadUrlFollowData(wvStem, StringUtils.addTagsAroundString(refText, audioUrlList.get(playIndex - 2).getSent()));
                }
                // Type 8 needs at least the passage and prompt items.
                if (audioUrlTotalList.size() < 2) {
                    Toast.makeText(this, "跟读音频示范列表为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The Chinese page audio is a relative path joined to a fixed base address; list
                // items already hold full addresses.
                if (timerType == audioChineseDown) {
                    mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                } else {
                    mediaPlayer.setDataSource(audioUrl);
                }
                //扬声器
                if (playEnglishStem == playType && playIndex == 0) {
                    // Only the English passage item shows the play state on the stem control; the
                    // Chinese audio, the prompt and the sentences show the stop state.
                    questionStem.setPlayAudio();
                    if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                        Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                    }
                } else {
                    questionStem.setStopAudio();
                    if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                        Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                    }
                }

            } else if (stemType == 15) {
                // Type 15 joins the stem audio path to the base address and also loads its topic
                // picture.
                mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                mediaPlayer.setLooping(false);
                //扬声器
                if (playEnglishStem == playType) {
                    questionStem.setPlayAudio();
                    if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                        Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                    }
                }
                if (playChineseStem == playType) {
                    questionStem.setStopAudio();
                    if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                        Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                    }
                }
                String url = "https://statics.media-host.example/zwpgupl/dst" + questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getImg();
                Glide.with(this).load(url).into(iv_topic);
                rvChoice.setLayoutManager(new LinearLayoutManager(this));
            } else {
                // Types other than 16 set the stem icons here; type 16 sets them inside its own
                // branches below.
                if (stemType != 16) {
                    //扬声器
                    if (playEnglishStem == playType) {
                        questionStem.setPlayAudio();
                        if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                            Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                        }
                    }
                    if (playChineseStem == playType) {
                        questionStem.setStopAudio();
                        if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                            Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                        }
                    }
                }
                if (stemType == 15) {
                    String url = "https://statics.media-host.example/zwpgupl/dst" + questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getImg();
                    Glide.with(this).load(url).into(iv_topic);
                    rvChoice.setLayoutManager(new LinearLayoutManager(this));
                } else {
                    rvChoice.setLayoutManager(new LinearLayoutManager(this));
                }
                if (stemType == 16) {
                    // Finds the stem group holding index: size grows by each group's question
                    // count while it is not above index. Example: groups of 3, 2 and 4 with index
                    // 4 end at group 1 with size 5.
                    size = 0;
                    stemTypeIndex = 0;
                    size += questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();
                    for (int i = 1; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().size(); i++) {
                        if (size <= index) {
                            stemTypeIndex += 1;
                            size += questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();
                        }
                    }
                    // The first question of the page loads the group's stem audio and sets the
                    // stem icons by playType.
                    if (index == 0) {
                        mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                        if (playEnglishStem == playType) {
                            questionStem.setPlayAudio();
                            if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                                Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                            }
                        }
                        if (playChineseStem == playType) {
                            questionStem.setStopAudio();
                            if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                                Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                            }
                        }
                    } else if (index < size) {
                        // Inside a group, the first entry to the screen loads the stem audio.
                        // Otherwise the timer code decides: stopTimeDown replays with seekBarDown;
                        // seekBarDown loads the audio at the starting question while isPlay holds
                        // or at a group's first question, and otherwise starts the answer
                        // countdown; eachAnswersTimeDown moves on.
                        if (isFirstEnter) {
                            mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                            if (playEnglishStem == playType) {
                                questionStem.setPlayAudio();
                                if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                                    Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                                }
                            }
                            if (playChineseStem == playType) {
                                questionStem.setStopAudio();
                                if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                                    Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                                }
                            }
                        } else {

                            if (timerType == stopTimeDown) {
                                tvRemindTime.setText("音频准备中...");
                                playAudio(playEnglishStem, audioUrl, seekBarDown);
                            } else if (timerType == seekBarDown) {
                                if (index == newindex && isPlay) {
                                    mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                                } else {
                                    setCountDownTimer(eachAnswersTimeDown);
                                }
                                if (index-newindex == 1 || index-newindex==-1) {
                                    isPlay = false;
                                }
                                if (position==0){
                                    mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                                }
                            } else if (timerType == eachAnswersTimeDown) {
                                questionStem.setStopAudio();
                                isPressLast = false;
                                nextQuestion();
                            }
                        }
                    } else if (index == size) {
                        mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                        if (playEnglishStem == playType) {
                            questionStem.setPlayAudio();
                            if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                                Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                            }
                        }
                        if (playChineseStem == playType) {
                            questionStem.setStopAudio();
                            if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                                Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                            }
                        }
                    }
                    mediaPlayer.setLooping(false);
                } else {
                    // Other types join the stem audio path to the fixed base address and do not
                    // loop.
                    mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                    mediaPlayer.setLooping(false);
                }
                if (stemType != 16) {
                    //扬声器
                    if (playEnglishStem == playType) {
                        questionStem.setPlayAudio();
                    }
                    if (playChineseStem == playType) {
                        questionStem.setStopAudio();
                    }

                }
                // Type 20 loads the picture and question HTML of the current question into its own
                // views.
                if (stemType == 20) {

                    String url = "https://statics.media-host.example/zwpgupl/dst" + questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getImg();
                    String questionsDto = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions();
                    Glide.with(this).load(url).into(ic_type_20);
                    StringUtils.loadUrlData(mWvQuestionContentKtsh, questionsDto);
                }
            }
            // Preparation is asynchronous; the countdown and start happen in onPrepared, once the
            // duration is known.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The English stem sets isPlaying and, for type 8, records the item's duration
                    // times delayTime in the playback list, with only the passage item resuming
                    // from currentPos. Other types resume from currentPos when it is non-zero. The
                    // countdown starts before playback so its length comes from the prepared
                    // duration.
                    isFirstEnter = false;
                    if (playEnglishStem == playType) {
                        isPlaying = true;
                        if (stemType == 8) {//跟读题
                            Log.d(TAG, "onPrepared: " + playIndex);
                            audioUrlTotalList.get(playIndex).setDuration(mediaPlayer.getDuration() * delayTime);
                            if (playIndex == 0 && currentPos != 0) {//从上次位置继续播放
                                ChoiceQuestionActivity.this.mediaPlayer.seekTo(currentPos);
                            }
                            if (stemType != 16) {
                                setCountDownTimer(timerType);
                            }


                        } else {
                            if (currentPos != 0) {
                                ChoiceQuestionActivity.this.mediaPlayer.seekTo(currentPos);
                            }
                            setCountDownTimer(timerType);
                        }

                    } else {
                        setCountDownTimer(timerType);

                    }
                    ChoiceQuestionActivity.this.mediaPlayer.start();

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Only the seekBarDown step resets icons here; moving to the next step is left
                    // to the countdown's onFinish.
                    if (timerType == seekBarDown) {
                        questionStem.setStopAudio();
                        if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                            Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The parameter is the stemType. Resets shared views, sets the title and the Chinese stem,
     * then shows the views of the type. Recording types hide options, show the voice area and
     * report, and expand the stem for 6, 8 and 20; choice types get a new option adapter, a folded
     * stem and the folded report.
     */
    private void changeView(int index) {
        wvQuestionContent.setVisibility(View.VISIBLE);
        wvQuestionDesc.setVisibility(View.GONE);
        tvTitle.setText(titles[index - 1]);
        tvQuestionTitle.setText(String.valueOf(questionList.get(pageNo - 1).getChStem()));
        progressBar0.setVisibility(View.GONE);
        if (index != 18) {
            showQuestionStem(0);
        }
        tvQuestionNum.setVisibility(View.GONE);
        llStemBg.setBackgroundResource(R.drawable.bg_5_white);

        // A single page with a single question starts with the submit label.
        if (questionList.size() == 1 && nodeList.size() == 1) {
            tvNextQuestion.setText("提  交");
        }
        llVoiceAnswer.setEnabled(true);
        switch (index) {
            case 1:
            case 7:
            case 3:
            case 4:
            case 13:
            case 17:
            case 16:
            case 15:
                iv_play_audio_18.setVisibility(View.GONE);
                if (index == 1 || index == 7 || index == 13 || index == 15) {
                    wvQuestionContent.setVisibility(View.GONE);
                }
                break;
            case 5:
            case 19:
                wvStem.setVisibility(View.GONE);
                iv_play_audio_18.setVisibility(View.GONE);
                showQuestionStem(8);
                tvQuestionNum.setVisibility(View.VISIBLE);
                llStemBg.setBackgroundResource(R.drawable.bg_6_white10_top);
                break;
            case 6:
            case 20:
                iv_play_audio_18.setVisibility(View.GONE);
                wvQuestionContent.setVisibility(View.GONE);
                wvQuestionDesc.setVisibility(View.VISIBLE);
                break;
            case 8:
                iv_play_audio_18.setVisibility(View.GONE);
                wvQuestionContent.setVisibility(View.GONE);
                // Type 8 disables the voice button until setCountDownTimer enables it for the
                // record countdown.
                llVoiceAnswer.setEnabled(false);
                break;
            case 18:
                iv_play_audio_18.setVisibility(View.VISIBLE);
                showQuestionStem(8);
                tvQuestionNum.setVisibility(View.VISIBLE);
                llStemBg.setBackgroundResource(R.drawable.bg_6_white10_top);
                break;
            case 2:
                iv_play_audio_18.setVisibility(View.GONE);
                break;
        }
        if (index == 5 || index == 6 || index == 8 || index == 18 || index == 19 || index == 20) {
            llVoiceAnswer.setVisibility(View.VISIBLE);
            flSpeechAnalysis.setVisibility(View.GONE);
            // For recording types a tap on the check icon hides fl_check_result.
            ivCheckContent.setOnClickListener(view -> fl_check_result.setVisibility(View.GONE));
            rvChoice.setVisibility(View.GONE);
            if (index != 5 && index != 19 && index != 18) {
                setExpand();
            }
            analysisResultExpand(index);
        } else {
            flSpeechAnalysis.setVisibility(View.GONE);
            llVoiceAnswer.setVisibility(View.GONE);
            rvChoice.setVisibility(View.VISIBLE);
            initChoice();
            setFold();
            analysisResultFold(index);
        }

    }



    /**
     * Applies one visibility value to the stem control, web stem and seek bar; callers pass 0,
     * which is View.VISIBLE, or 8, which is View.GONE.
     */
    private void showQuestionStem(int visibility) {
        questionStem.setVisibility(visibility);
        wvStem.setVisibility(visibility);
        seekBar.setVisibility(visibility);
    }


    /**
     * Hides the report stub of the type's group, shows fl_check_result and turns the arrow to 270
     * degrees.
     */
    private void analysisResultFold(int index) {
        if (index != 5 && index != 8 && index != 18 && index != 19) {
            analysisResult_02.setVisibility(View.GONE);
        } else {
            analysisResult_01.setVisibility(View.GONE);
        }
        isExpand = true;
        ivExpand.setRotation(270);
        fl_check_result.setVisibility(View.VISIBLE);
        llSpeechAnalysis.setBackground(getDrawable(R.drawable.bg_white_radius_12));
    }


    /**
     * Shows the report stub of the type's group, hides fl_check_result and sets the arrow back to
     * 360 degrees.
     */
    private void analysisResultExpand(int index) {
        if (index != 5 && index != 8 && index != 18 && index != 19) {
            analysisResult_02.setVisibility(View.VISIBLE);
        } else {
            analysisResult_01.setVisibility(View.VISIBLE);
        }
        isExpand = false;
        ivExpand.setRotation(360);
        fl_check_result.setVisibility(View.GONE);
        llSpeechAnalysis.setBackground(getDrawable(R.drawable.bg_question_01));
    }


    /**
     * Dismisses the explanation dialog first. Request codes 1 and 2 both lead to getAudioThen when
     * granted, which branches on stemType rather than the code; a denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        dialog.dismiss();
        if ((requestCode == 1 || requestCode == 2) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getAudioThen();
        } else {
            showTextToastShort(this, "您拒绝了录音权限，请前往设置开启录音权限");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void getAudioThen() {
        // For stemType 8, the Chinese stem audio plays first and the playback list starts over.
        // For other types, non-members go through getStudyCount and members record at once.
        // A null vipStatus counts as not VIP.
        if (stemType != 8) {
            if (!"1".equals(vipStatus)) {
                getStudyCount("0");
            } else {
                recordYourAnswer();
            }
        } else {
            // Restarts the type 8 sequence: playIndex back to the passage item, a new segment
            // list, then the Chinese audio, whose countdown leads to stopTimeDown and the playback
            // list.
            playIndex = 0;
            fileList = new ArrayList<>();
            tvRemindTime.setText("音频准备中...");
            playAudio(playChineseStem, audioChineseUrl, audioChineseDown);
        }
    }


    /**
     * Shows a non-cancelable explanation at the top of the screen while the system permission
     * dialog is open; on Android O and later the window also gets a transparent background and
     * full width.
     */
    private void showCustomDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_microphone_permission);

        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        tvMessage.setBackgroundResource(R.drawable.bg_white_radius_18);
        tvMessage.setText("麦克风权限使用说明: \n用于英语口语录音进行口语测评");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * type becomes the request code. With permission already granted the flow goes straight to
     * getAudioThen.
     */
    private void getAudioRecordPermission(int type) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            showCustomDialog(); // 显示授权弹窗
            ActivityCompat.requestPermissions(ChoiceQuestionActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    type);
        } else {
            getAudioThen();
        }
    }


    /**
     * Stem play control: when nothing has started, the bar is reset and the English stem plays
     * from the start, with type 8 left to its permission path; while playing it pauses and cancels
     * the countdown; while paused it restarts the seekBarDown countdown with the remaining time
     * and resumes. Example: paused at 25000 ms of 60000 ms gives a 35000 ms countdown.
     */
    public void playSmallQuestionStem() {
        int timerType = seekBarDown;
        currentPos = 0;
        if (!isPlaying) {
            initSeekBarStatus();
            questionStem.setPlayAudio();
            if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                Glide.with(this)
                        .load(R.mipmap.ic_play_stem)
                        .into(iv_play_audio_18);
            }
            if (stemType != 8) {
                playAudio(playEnglishStem, audioUrl, seekBarDown);
            }
        } else {
            if (playingStatus()) {
                releaseTimer();
                questionStem.setPauseAudio();
                mediaPlayer.pause();
                if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                    Glide.with(this)
                            .load(R.mipmap.ic_play_stem_pause)
                            .into(iv_play_audio_18);
                }
            } else {
                releaseTimer();
                setCountDownTimer(timerType);
                questionStem.setPlayAudio();
                mediaPlayer.start();
                isPlaying = true;
                if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                    Glide.with(this)
                            .load(R.mipmap.ic_play_stem)
                            .into(iv_play_audio_18);
                }
            }
        }
    }


    /**
     * For seekBarDown the bar's maximum becomes the duration in milliseconds, so player positions
     * can be set as progress directly. Answer countdowns re-enable the stem play button, and for
     * type 8 the voice button is enabled only during the record countdown.
     */
    void setCountDownTimer(int downTimer) {
        if (downTimer == seekBarDown) {
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setEnabled(true);
            questionStem.setPlayAudioEnable(true);
        }
        if (downTimer == eachAnswersTimeDown || downTimer == totalAnswersTimeDown) {
            questionStem.setPlayAudioEnable(true);
        }
        if (stemType == 8) {
            if (downTimer == recordTimeDown) {
                llVoiceAnswer.setEnabled(true);
            } else {
                llVoiceAnswer.setEnabled(false);
            }
        }
        setTimerInfo(downTimer);
    }



    //开启计时器
    private void setTimerInfo(int timerType) {
        // Takes label and length from getTimerContent, cancels any previous timer, and for the
        // record countdown picks a new timestamped MP3 file in dir. The timer ticks once a second.
        DownTimerBean timerContent = getTimerContent(timerType);
        String content = timerContent.getContent();
        long millisInFuture = timerContent.getMillisInFuture();
        releaseTimer();
        if (timerType == recordTimeDown) {
            //音频录制时间
            long currentTimeMillis = System.currentTimeMillis();
            String tmpPath = "dalnoro" + currentTimeMillis + ".mp3";
            mFile = new File(dir, tmpPath);
            // startRecord lets the first tick start the recorder exactly once.
            startRecord = true;
        }

        timer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("================", "onTick: " + millisUntilFinished);

                // The bar follows the player only while playIndex is 0, which for type 8 means
                // while the passage item plays.
                if (timerType == seekBarDown) {
                    if (playIndex == 0) {
                        //用音频当前播放位置设置seekbar的进度
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
                // Recording starts on the first tick, which CountDownTimer delivers right after
                // start, and the recorder runs on its own thread so the tick returns at once.
                if (timerType == recordTimeDown && startRecord) {
                    //判断是否需要提示开通vip
                    try {
                        // A null vipStatus counts as not VIP. Showing the prompt does not skip the
                        // recording that follows.
                        if (!"1".equals(vipStatus) && ConstantUtils.freeTimes == 0) {

                            showVipPrompt();
                        }
                        Glide.with(ChoiceQuestionActivity.this).load(R.drawable.ic_voice_recording).into(ivRecord);
                        mRecorder.prepare(mFile);
                    } catch (IOException e) {
                        // A failed prepare stops the countdown and is reported instead of
                        // recording.
                        e.printStackTrace();
                        startRecord = false;
                        releaseTimer();
                        showTextToastShort(ChoiceQuestionActivity.this, "录音启动失败，请检查麦克风");
                        return;
                    }
                    startRecord = false;
                    isRecording = true;
                    new Thread(mRecorder::start).start();
                }

                // The label shows the step text followed by the remaining time formatted by
                // DateUtils as mm:ss.
                try {
                    //需要拼接好时间content
                    tvRemindTime.setText(content + DateUtils.longToString(millisUntilFinished, "mm:ss"));
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFinish() {
                Log.d("+++++++++", "onClick: 7");
                isPlaying = false;
                currentPos = 0;

                if (timerType == seekBarDown) {
                    if (stemType != 8) {
                        seekBar.setProgress(mediaPlayer.getDuration());
                    } else {
                        tvVoice.setText(R.string.record);
                        if (!"1".equals(vipStatus) && ConstantUtils.freeTimes == 0 && bean.getIsCharge() == 0) {

                            showVipPrompt();
                        }
                        Glide.with(ChoiceQuestionActivity.this).load(R.drawable.ic_voice_gray).into(ivRecord);
                    }
                    seekBar.setEnabled(false);
                    questionStem.setPlayAudioEnable(false);
                    questionStem.setStopAudio();
                    if (iv_play_audio_18.getVisibility() == View.VISIBLE) {
                        Glide.with(ChoiceQuestionActivity.this).load(R.mipmap.ic_play_stem_stop).into(iv_play_audio_18);
                    }
                }


                // The Chinese audio leads to the stopTimeDown pause whatever the type; that pause
                // starts the type chains below.
                if (timerType == audioChineseDown) {
                    isPlayedChineseAudio = true;
                    setCountDownTimer(stopTimeDown);
                } else if (stemType == 1
                        || stemType == 2
                        || stemType == 7
                        || stemType == 9
                        || stemType == 10
                        || stemType == 13) {
                    //获取音频地址，播放音频，音频播放结束后，seekbar开始启动
                    if (timerType == stopTimeDown) {
                        // Types 1, 2, 7, 9, 10 and 13: pause, English stem, answer countdown for
                        // this question, then the next question.
                        playAudio(playEnglishStem, audioUrl, seekBarDown);
                    } else if (timerType == seekBarDown) {
                        setCountDownTimer(eachAnswersTimeDown);
                    } else if (timerType == eachAnswersTimeDown) {
                        isPressLast = false;
                        nextQuestion();
                    }
                } else if (stemType == 3
                        || stemType == 4
                        || stemType == 11
                        || stemType == 12
                        || stemType == 17) {
                    //获取音频地址，播放音频，音频播放结束后，seekbar开始启动
                    if (timerType == stopTimeDown) {
                        // Types 3, 4, 11, 12 and 17 share one answer time for the whole page: when
                        // it ends, index jumps to the last node so nextQuestion turns to the next
                        // page. Example: five nodes and index 1 become index 4 and type "3".
                        tvRemindTime.setText("音频准备中...");
                        playAudio(playEnglishStem, audioUrl, seekBarDown);
                    } else if (timerType == seekBarDown) {
                        setCountDownTimer(totalAnswersTimeDown);
                    } else if (timerType == totalAnswersTimeDown) {
                        index = nodeList.size() - 1;
                        isPressLast = false;
                        nextQuestion();
                    }
                } else if (stemType == 5) {
                    // Type 5: pause, reading time, then the page's answer time with recording
                    // started; its end moves to the next page.
                    if (timerType == stopTimeDown) {
                        isReadDown = true;
                        isAnswersDown = false;
                        setCountDownTimer(readTimeDown);
                    } else if (timerType == readTimeDown) {
                        isAnswersDown = true;
                        isReadDown = false;
                        setCountDownTimer(totalAnswersTimeDown);
                        getAudioRecordPermission(1);
                    } else if (timerType == totalAnswersTimeDown) {
                        isPressLast = false;
                        index = nodeList.size() - 1;
                        nextQuestion();
                    }
                } else if (stemType == 19) {
                    // Type 19 follows the same chain as type 5.
                    if (timerType == stopTimeDown) {
                        isReadDown = true;
                        isAnswersDown = false;
                        setCountDownTimer(readTimeDown);
                    } else if (timerType == readTimeDown) {
                        isAnswersDown = true;
                        isReadDown = false;
                        setCountDownTimer(totalAnswersTimeDown);
                        getAudioRecordPermission(1);
                    } else if (timerType == totalAnswersTimeDown) {
                        isPressLast = false;
                        index = nodeList.size() - 1;
                        nextQuestion();
                    }
                } else if (stemType == 6) {
                    // When an answer countdown ends during recording, the permission path reaches
                    // recordYourAnswer again, whose label toggle then stops the running session.
                    if (stemTypeDetail == 1) {

                        //停顿 -> 阅读倒计时 -> 播放音频 -> 录音
                        if (timerType == stopTimeDown) {
                            // Detail 1: pause, reading time, English stem, then recording.
                            setCountDownTimer(readTimeDown);
                        } else if (timerType == readTimeDown) {
                            //获取音频的地址，播放音频，音频播放结束后seekbar开始
                            tvRemindTime.setText("音频准备中...");
                            playAudio(playEnglishStem, audioUrl, seekBarDown);

                        } else if (timerType == seekBarDown) {
                            getAudioRecordPermission(1);

                        } else if (timerType == eachAnswersTimeDown) {
                            getAudioRecordPermission(1);
                        }
                    } else if (stemTypeDetail == 2) {

                        //停顿 -> 播放音频 -> 阅读倒计时 -> 录音
                        if (timerType == stopTimeDown) {
                            // Detail 2: pause, English stem, reading time, then recording.
                            tvRemindTime.setText("音频准备中...");
                            playAudio(playEnglishStem, audioUrl, seekBarDown);
                        }
                        if (timerType == seekBarDown) {
                            setCountDownTimer(readTimeDown);
                        }
                        if (timerType == readTimeDown) {
                            getAudioRecordPermission(1);
                        } else if (timerType == eachAnswersTimeDown) {
                            getAudioRecordPermission(1);
                        }
                    }
                } else if (stemType == 20) {
                    // Type 20: pause, reading time, then recording with the total answer time,
                    // whose end moves on.
                    if (timerType == stopTimeDown) {
                        setCountDownTimer(readTimeDown);
                    } else if (timerType == readTimeDown) {
                        getAudioRecordPermission(1);
                        setCountDownTimer(totalAnswersTimeDown);
                    } else if (timerType == totalAnswersTimeDown) {
                        nextQuestion();
                    }
                } else if (stemType == 8) {
                    // Type 8 walks the playback list: the passage with seekBarDown, the prompt
                    // sound with promptTimeDown, then for each sentence its playback with
                    // followTimeDown and a record countdown; recordAudio ends each segment and
                    // starts the next sentence or the merge. Example with three sentences:
                    // playIndex goes 0, 1, 2, then 3, 4 and 5 after the three recordings.
                    tvRemindTime.setText("音频准备中...");
                    //依次播放audioUrlTotalList中的音频，最后录音
                    if (timerType == stopTimeDown) {
                        playAudio(playEnglishStem, audioUrlTotalList.get(playIndex).getAudioUrl(), seekBarDown);
                    } else if (timerType == seekBarDown) {

                        if (playIndex == 0) {
                            // Fills the bar once the passage ends, before playIndex moves on.
                            seekBar.setProgress(mediaPlayer.getDuration());
                        }

                        playIndex += 1;
                        currentPos = 0;
                        playAudio(playEnglishStem, audioUrlTotalList.get(playIndex).getAudioUrl(), promptTimeDown);
                    } else if (timerType == promptTimeDown) {
                        playIndex += 1;
                        playAudio(playEnglishStem, audioUrlTotalList.get(playIndex).getAudioUrl(), followTimeDown);
                    } else if (timerType == followTimeDown) {
                        setCountDownTimer(recordTimeDown);
                    } else if (timerType == recordTimeDown) {
                        recordAudio();
                    }

                } else if (stemType == 15) {
                    // Type 15: pause, reading time, English stem, answer countdown, then the next
                    // question.
                    if (timerType == seekBarDown) {
                        setCountDownTimer(eachAnswersTimeDown);
                    } else if (timerType == stopTimeDown) {
                        setCountDownTimer(readTimeDown);
                    } else if (timerType == readTimeDown) {
                        tvRemindTime.setText("音频准备中...");
                        playAudio(playEnglishStem, audioUrl, seekBarDown);
                    } else if (timerType == eachAnswersTimeDown) {
                        isPressLast = false;
                        nextQuestion();
                    }
                } else if (stemType == 16) {
                    //切换题干时累加该题干下的小题数量
                    if (stemTypeIndex != oldindex || size == 0) {
                        // Type 16 adds the question count of a new group to size when the group
                        // changes or size is still 0; the branches below run the pause, stem and
                        // answer countdown steps for the question and then go on to the next
                        // question.
                        oldindex = stemTypeIndex;
                        size += questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();
                    }

                    if (index == 0) {
                        if (timerType == stopTimeDown) {
                            tvRemindTime.setText("音频准备中...");
                            playAudio(playEnglishStem, audioUrl, seekBarDown);
                        } else if (timerType == seekBarDown) {
                            setCountDownTimer(eachAnswersTimeDown);
                        } else if (timerType == eachAnswersTimeDown) {
                            isPressLast = false;
                            nextQuestion();
                        }
                    } else if (index < size) {
                        if (timerType == stopTimeDown) {
                            tvRemindTime.setText("音频准备中...");
                            playAudio(playEnglishStem, audioUrl, seekBarDown);
                        } else if (timerType == seekBarDown) {
                            setCountDownTimer(eachAnswersTimeDown);
                        } else if (timerType == eachAnswersTimeDown) {
                            questionStem.setStopAudio();
                            isPressLast = false;
                            nextQuestion();
                        }
                    } else if (index == size) {
                        if (timerType == stopTimeDown) {
                            tvRemindTime.setText("音频准备中...");
                            playAudio(playEnglishStem, audioUrl, seekBarDown);
                        } else if (timerType == seekBarDown) {
                            setCountDownTimer(eachAnswersTimeDown);
                        } else if (timerType == eachAnswersTimeDown) {
                            isPressLast = false;
                            nextQuestion();
                        }
                    } else {
                        if (size == 0) {
                            stemTypeIndex++;
                        }
                        size = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();

                        for (int i = 0; i < size; i++) {
                            if (index > size) {
                                stemTypeIndex++;
                                oldindex = stemTypeIndex;
                                size += questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();
                            } else if (index == size) {
                                stemTypeIndex++;
                                oldindex = stemTypeIndex;
                                size += questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();
                                if (timerType == stopTimeDown) {
                                    tvRemindTime.setText("音频准备中...");
                                    playAudio(playEnglishStem, audioUrl, seekBarDown);
                                } else if (timerType == seekBarDown) {
                                    {
                                        setCountDownTimer(eachAnswersTimeDown);
                                    }
                                } else if (timerType == eachAnswersTimeDown) {
                                    isPressLast = false;
                                    nextQuestion();
                                }
                            } else {
                                if (timerType == eachAnswersTimeDown) {
                                    isPressLast = false;
                                    nextQuestion();
                                }
                            }
                        }
                    }
                } else if (stemType == 18) {
                    // Type 18: pause, the question audio, then recording together with an answer
                    // countdown whose end moves on.
                    if (timerType == stopTimeDown) {
                        tvRemindTime.setText("音频准备中...");
                        isReadDown = true;
                        isAnswersDown = false;
                        playAudio(playEnglishStem, audioUrl, seekBarDown);
                    } else if (timerType == seekBarDown) {
                        isAnswersDown = false;
                        isReadDown = false;
                        recordYourAnswer();
                        setCountDownTimer(eachAnswersTimeDown);
                    } else if (timerType == eachAnswersTimeDown) {
                        isPressLast = false;
                        isAnswersDown = false;
                        nextQuestion();
                    }
                }
            }
        };
        timer.start();
    }



    /**
     * Ends one stemType 8 sentence recording, at the end of its countdown or on a voice tap.
     * playIndex moves past the sentence, the recorder stops and its file joins fileList. Once
     * there is one file per sentence, the files are merged into a new totalSound MP3 and
     * evaluated, through the count check for non-members; otherwise the next sentence plays.
     */
    private void recordAudio() {
        playIndex++;
        Log.d(TAG, "onCompletion: " + playIndex + "\n" + audioUrlTotalList.get(playIndex-1).getDuration());


            Glide.with(this).load(R.drawable.ic_voice_gray).into(ivRecord);
            mRecorder.stop();
            isRecording = false;
            fileList.add(mFile.getAbsolutePath());
            // Example: with five playback items there are three sentences, so the merge starts
            // after the third segment.
            if (fileList.size() == audioUrlTotalList.size() - 2) {
                if (fileList.size() != 0) {
                    totalAudioFile = new File(dir, "totalSound" + System.currentTimeMillis() + ".mp3");
                    mergeFileName = FileUtils.mergeMP3Files(fileList, totalAudioFile.getAbsolutePath());

                    if (mergeFileName != null) {

                        if (!"1".equals(vipStatus)) {
                            getStudyCount("0");
                        }else{
                            recordYourAnswer();
                        }
                    }
                }
            } else {
                playAudio(playEnglishStem, audioUrlTotalList.get(playIndex).getAudioUrl(), followTimeDown);
            }


    }


    /**
     * Label and length per countdown code. The prompt, follow and Chinese audio steps last as long
     * as the prepared file; the record step uses the stored duration of the current item;
     * seekBarDown uses the remaining time, duration minus progress; the others use the page times
     * from setData.
     */
    private DownTimerBean getTimerContent(int type) {
        DownTimerBean timerBean = new DownTimerBean();
        if (type == promptTimeDown) {
            timerBean.setContent("跟读开始提示倒计时：");
            timerBean.setMillisInFuture(mediaPlayer.getDuration());
        } else if (type == followTimeDown) {
            timerBean.setContent("跟读示范倒计时：");
            timerBean.setMillisInFuture(mediaPlayer.getDuration());
        } else if (type == recordTimeDown) {
            timerBean.setContent("跟读录音倒计时：");
            timerBean.setMillisInFuture(audioUrlTotalList.get(playIndex).getDuration());
        } else if (type == seekBarDown) {
            timerBean.setContent("音频时长倒计时：");
            timerBean.setMillisInFuture(mediaPlayer.getDuration() - seekBar.getProgress());
        } else if (type == stopTimeDown) {
            timerBean.setContent("播放结束倒计时：");
            timerBean.setMillisInFuture(stopTime);
        } else if (type == readTimeDown) {
            timerBean.setContent("阅读倒计时：");
            timerBean.setMillisInFuture(readTime);
        } else if (type == eachAnswersTimeDown) {
            timerBean.setContent("答题倒计时：");
            timerBean.setMillisInFuture(eachAnswersTime);
        } else if (type == totalAnswersTimeDown) {
            timerBean.setContent("答题倒计时：");
            timerBean.setMillisInFuture(totalAnswersTime);
        } else if (type == audioChineseDown) {
            timerBean.setContent("音频时长倒计时：");
            timerBean.setMillisInFuture(mediaPlayer.getDuration());
        }

        return timerBean;
    }


    /**
     * Cancels the timer and drops the reference, unlike destroyTimer, which only cancels it.
     */
    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Cancels the countdown and puts the bar and currentPos back to the start, so the next
     * playback begins at 0.
     */
    public void initSeekBarStatus() {
        releaseTimer();

        seekBar.setProgress(mediaPlayer.getDuration());
        seekBar.setProgress(0);
        currentPos = 0;
    }


    /**
     * Marks the screen as hidden so onResume re-checks membership, for example after returning
     * from the purchase screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isPauseView = true;
    }


    /**
     * Cancels all requests tagged with this screen, stops the countdown, releases the player,
     * stops the user's playback, releases the recorder if it is recording, destroys the engine and
     * shuts the worker thread down so no new tasks are accepted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开页面取消网络请求
        OkGo.getInstance().cancelTag(this);
        destroyTimer();
        mediaPlayerRelease();
        yourAudioStop();
        if (mRecorder != null && isRecording) {
            mRecorder.stop();
            mRecorder.release();
        }
        if (aiengine != null) {
            aiengine.destroy();
        }
        workerThread.shutdown();
    }


    /**
     * Does nothing until dir has been chosen in onCreate.
     */
    private void deleteAudioFile() {
        if (dir != null) {
            FileUtils.deleteFile(dir);
        }
    }



    /**
     * Cancels the user's recording playback when it is running and clears the flag.
     */
    private void yourAudioStop() {
        if (player != null && playing) {
            player.cancel();
            playing = false;
        }
    }


    /**
     * Cancels the countdown but keeps the reference, so later null checks still see a timer.
     */
    private void destroyTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }


    private void mediaPlayerRelease() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    /**
     * Resets the player to idle and the bar to 0; type 8 leaves the bar alone unless playIndex is
     * 0, so it still shows the finished passage while the prompt and sentences play.
     */
    private void mediaPlayerStop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            if (stemType != 8) {
                seekBar.setProgress(0);
            } else {
                if (playIndex == 0) {
                    seekBar.setProgress(0);
                }
            }
            isPlaying = false;
        }
    }


    /**
     * After the screen was hidden, membership is checked again without reloading the questions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPauseView) {
            getIsVip(false);
            isPauseView = false;
        }
    }


    /**
     * True only when the player exists and is playing; a paused or reset player counts as not
     * playing.
     */
    private boolean playingStatus() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }


    private static String getDadasdadaad() {
        return "dadasdadaad";
    }
}
