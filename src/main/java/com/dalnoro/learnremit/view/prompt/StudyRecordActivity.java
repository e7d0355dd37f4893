/*
 * Shows a learner's study record one question at a time, using the edition, grade and training
 * type passed in the intent. getLearnRecordIndex fetches the list of recorded questions, then
 * getLearnRecord loads the detail for the entry at index, and setQuestionData with changeView lays
 * the screen out by stemType. The next and previous buttons move index and call setData, which
 * runs getLearnRecord again. One MediaPlayer plays both the question's stem audio (type 0, tracked
 * by seekBar, a CountDownTimer, isPlaying and currentPos) and a record's own or example clip (type
 * 1). Both requests treat success "false" with status "44" as a login on another device.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.prompt.adapter.ChoiceAdapter;
import com.dalnoro.learnremit.view.prompt.adapter.StudyRecordAudioAdapter;
import com.dalnoro.learnremit.view.prompt.adapter.StudyRecordChoiceAdapter;
import com.dalnoro.learnremit.view.prompt.bean.ChoiceBean;
import com.dalnoro.learnremit.view.prompt.bean.StudyRecordBean;
import com.dalnoro.learnremit.view.prompt.bean.StudyRecordChoiceBean;
import com.dalnoro.learnremit.view.prompt.bean.StudyRecordIndexBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.StringUtils;
import com.dalnoro.learnremit.weigth.view.QuestionStem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyRecordActivity extends BaseActivity {


    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvQuestionTitle;
    private TextView tvQuestionDesc;
    private LinearLayout llStemBg;
    private TextView tvQuestionNum;
    private QuestionStem questionStem;
    private WebView wvQuestionContent;
    private WebView wvStem;
    private SeekBar seekBar;
    private RecyclerView rvChoice;
    private LinearLayout llVoiceAnswer;
    private TextView tvLastQuestion;
    private TextView tvNextQuestion;
    private ImageView ivLastQuestion;
    private ImageView ivNextQuestion;
    private RecyclerView rvRecord;
    private View hearView;
    private View hearView1;
    private StudyRecordChoiceAdapter studyAdapter;
    private StudyRecordAudioAdapter studyAdapter_01;
    private LinearLayout lltop;
    private RelativeLayout ll_stem_bg_ktsh;
    private TextView tv_question_num_ktsh;
    private ImageView iv_play_audio_18;
    private WebView wv_question_content_ktsh;
    private ImageView iv_topic;
    private ImageView ic_type_20;


    /**
     * Question type of the current record, 1-based; it picks the title (stemType 3 gives
     * titles[2]), the layout branch in changeView and setQuestionData, and which audio field the
     * stem controls play.
     */
    private int stemType;
    /**
     * Relative path of the clip last chosen for playback; playAudio puts a fixed host in front of
     * it, so an empty value never reaches the player.
     */
    private String audioUrl;
    /**
     * Created once with the activity and reused for every clip; playAudio resets it before each
     * new source, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Overwritten on every loop pass in getChoiceData and getRecordData, so after either call
     * these hold the values of the last item only.
     */
    private String rightNumber;
    private String usrNumber;
    /**
     * Looked up at position stemType - 1, so the 20 entries cover stem types 1 to 20.
     */
    String[] titles = {"情景应答", "短对话理解", "长对话理解", "短文理解", "朗读", "情景问答", "句子理解",
            "跟读与模仿", "听问题", "听短对话", "听长对话", "听短文", "情景反应", "14", "图片理解", "对话理解",
            "短文理解", "模仿朗读", "篇章朗读", "看图说话"};

    /**
     * Position in studyRecordIndexList of the question on screen; starts at 0 and only the next
     * and previous buttons change it.
     */
    int index = 0;
    /**
     * Moves seekBar every 500 ms during stem playback; null whenever no stem playback is being
     * tracked, which releaseTimer relies on.
     */
    private CountDownTimer timer;
    /**
     * Single detail object from the latest getLearnRecord response; every layout, choice, record
     * and audio lookup reads from it, so it must be set before any audio control is used.
     */
    private StudyRecordBean.DataDTO studyRecordList;
    //判断内容是否展开
    private boolean isExpandContent = true;
    /**
     * Filled once by getLearnRecordIndex; each entry supplies the ids that getLearnRecord sends.
     */
    private List<StudyRecordIndexBean.DataDTO> studyRecordIndexList = new ArrayList<>();
    private String gradeId;
    /**
     * Filled from the "materialsId" intent extra and sent as the editionId parameter.
     */
    private String editionId;
    private String trainingType;
    private ChoiceAdapter choiceAdapter;
    /**
     * Seek position in milliseconds used when stem audio finishes preparing; audioComplete sets it
     * back to 0.
     */
    private int currentPos = 0;
    /**
     * True from the moment stem audio (type 0) is prepared until completion, timer finish or the
     * reset in setQuestionData, including while paused; record clips (type 1) never set it.
     */
    private boolean isPlaying = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initClick, since initClick attaches listeners to the adapters
        // and views it creates, and the extras must be read before getLearnRecordIndex sends them.
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_study_record);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initView();
        initClick();
        if (getIntent() != null) {
            trainingType = getIntent().getStringExtra("trainingType");
            editionId = getIntent().getStringExtra("materialsId");
            gradeId = getIntent().getStringExtra("gradeId");
        }
        // Colour 0 is fully transparent, so the card background behind both web views shows
        // through.
        wvStem.setBackgroundColor(0);
        wvQuestionContent.setBackgroundColor(0);
        // Long presses are consumed so the WebView's own long-press handling, such as text
        // selection, does not start.
        unClick(wvQuestionContent);
        unClick(wvStem);
        getLearnRecordIndex();

    }

    /**
     * Loads the whole record list; on success with entries it requests the first entry's detail,
     * on an empty list it toasts and closes the screen, and on a body that is not JSON it only
     * hides the loading dialog.
     */
    private void getLearnRecordIndex() {
        showLoadingDialog();
        OkGo.<String>get(ConstantUtils.getFtfdLearnRecordIndex)
                .tag(this)
                .params("editionId", editionId)
                .params("gradeId", gradeId)
                .params("trainingType", trainingType)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissLoadingDialog();
                        showTextToastShort(StudyRecordActivity.this, "网络请求失败，请稍后重试");
                    }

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

                            // optString turns a boolean true into "true", so the flag matches
                            // whether the server sends it as a boolean or a string.
                            if ("true".equals(json.optString("success"))) {
                                findViewById(R.id.empty_view).setVisibility(View.GONE);
                                StudyRecordIndexBean userBean = JSON.parseObject(response.body(), StudyRecordIndexBean.class);
                                // Appends to the list; this request runs only from onCreate, so
                                // the list holds just this response.
                                studyRecordIndexList.addAll(userBean.getData());
                                if (studyRecordIndexList.size() != 0) {
                                    // Both labels start grey until the first detail arrives;
                                    // changeView then calls changeBtnStatus, which sets the real
                                    // colours.
                                    tvNextQuestion.setTextColor(getResources().getColor(R.color.color_999999));
                                    tvLastQuestion.setTextColor(getResources().getColor(R.color.color_999999));
                                    getLearnRecord(studyRecordIndexList.get(0).getEnStemId(), studyRecordIndexList.get(0).getQuestionsId());
                                } else {
                                    showTextToastShort(StudyRecordActivity.this, "学习记录为空");
                                    finish();
                                }
                            } else {
                                // Session taken over elsewhere: every tracked activity is closed,
                                // stored preferences cleared, and the login screen started from
                                // the application context, which needs FLAG_ACTIVITY_NEW_TASK.
                                if (json.optString("success").equals("false") && json.optString("status").equals("44")) {
                                    ActivityCollector.finishAll();
                                    showTextToastShort(StudyRecordActivity.this, "您的账号在其他设备登录，请重新登录");
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getApplicationContext());
                                    getApplication().startActivity(intent);
                                } else {
                                    // Any other failure shows the server's own message text.
                                    Toast.makeText(StudyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }

    private void unClick(WebView web) {
        web.setLongClickable(true);
        // Returning true marks the long click as handled, so nothing further reacts to it.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    private void initClick() {
        // The audio record list has two buttons per row: the learner's own recording and the
        // example recording.
        studyAdapter_01.addChildClickViewIds(R.id.iv_play_audio_01);
        studyAdapter_01.addChildClickViewIds(R.id.iv_demo_audio);
        studyAdapter_01.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (view.getId() == R.id.iv_play_audio_01) {
                    StudyRecordBean.DataDTO.OutFtfdLearnRecordSubDtoListDTO dataBean = (StudyRecordBean.DataDTO.OutFtfdLearnRecordSubDtoListDTO) adapter.getData().get(position);
                    audioUrl = dataBean.getAudioUrl();
                } else if (view.getId() == R.id.iv_demo_audio) {
                    StudyRecordBean.DataDTO.OutFtfdLearnRecordSubDtoListDTO dataBean = (StudyRecordBean.DataDTO.OutFtfdLearnRecordSubDtoListDTO) adapter.getData().get(position);
                    audioUrl = dataBean.getExampleAudioUrl();
                }
                // If the tapped view matched neither id, audioUrl keeps whatever value it had
                // before.
                if (TextUtils.isEmpty(audioUrl)) {
                    showTextToastShort(StudyRecordActivity.this, "音频不存在");
                    return;
                }
                // The shared player is about to be reset for the clip, so the stem indicator is
                // stopped and the stem seek state cleared first; otherwise the stem controls would
                // still look active.
                if (isPlaying) {
                    questionStem.setStopAudio();
                    audioComplete();
                }

                // Type 1 starts the clip without the timer or isPlaying, so the stem seek bar does
                // not follow it.
                playAudio(1, audioUrl);
            }
        });
        tvNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while another entry exists; with 3 entries and index 2 the
                // toast shows and index stays 2. Either way changeBtnStatus runs at once, before
                // the new detail arrives.
                if (index < studyRecordIndexList.size() - 1) {
                    index += 1;
                    setData();
                } else {
                    showTextToastShort(StudyRecordActivity.this, "没有更多题目了");
                }
                changeBtnStatus(index);
            }
        });

        tvLastQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only from index 1 or more; at 0 the toast shows and index stays 0.
                if (index < studyRecordIndexList.size() && index > 0) {
                    index -= 1;
                    setData();

                } else {
                    showTextToastShort(StudyRecordActivity.this, "没有上一题了");
                }
                changeBtnStatus(index);
            }
        });

        //seekbar监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user act here; the timer and audioComplete also call
                // setProgress, which arrives with fromUser false and must not restart playback.
                if (fromUser) {
                    currentPos = progress;
                    // Stem types 1, 6, 7, 9, 13 and 15 play the question audio; every other type
                    // plays the stem audio.
                    if (stemType == 7 || stemType == 1 || stemType == 6 || stemType == 9 || stemType == 13 || stemType == 15) {
                        audioUrl = studyRecordList.getQuestionsAudioUrl();
                    } else {
                        audioUrl = studyRecordList.getEnStemAudioUrl();
                    }
                    // With no stem audio loaded, playAudio prepares it and seeks to currentPos
                    // when ready; with it loaded, the player seeks at once and the timer is
                    // rebuilt so its countdown starts from the new bar position.
                    if (!isPlaying) {
                        questionStem.setPlayAudio();
                        playAudio(0, audioUrl);
                    } else {
                        questionStem.setPlayAudio();
                        mediaPlayer.seekTo(progress);
                        releaseTimer();
                        initTimer();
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
        //问题描述监听
        questionStem.setAudioPlayCallBack(new QuestionStem.PlayAudioCallBack() {
            @Override
            public void onClick(View view) {
                // Same choice of audio as the seek bar, with type 18 added to the question-audio
                // group.
                if (stemType == 7 || stemType == 1 || stemType == 6 || stemType == 9 || stemType == 13 || stemType == 15 || stemType == 18) {
                    audioUrl = studyRecordList.getQuestionsAudioUrl();
                } else {
                    audioUrl = studyRecordList.getEnStemAudioUrl();
                }
                currentPos = seekBar.getProgress();

                // Not loaded: audioComplete cancels the timer and sets the bar and currentPos back
                // to 0, so a fresh load starts from the beginning.
                if (!isPlaying) {
                    audioComplete();
                    questionStem.setPlayAudio();
                    playAudio(0, audioUrl);
                } else {
                    // Loaded: toggles by the player's real state. Pausing cancels the timer but
                    // leaves isPlaying true, so the next tap takes the resume branch, which builds
                    // a timer for the time left after the bar position.
                    if (playingStatus()) {
                        Log.d("+++++++++", "onClick: " + "1");
                        releaseTimer();
                        questionStem.setPauseAudio();
                        mediaPlayer.pause();
                    } else {
                        releaseTimer();
                        initTimer();
                        questionStem.setPlayAudio();
                        mediaPlayer.start();
                        isPlaying = true;
                        Log.d("+++++++++", "onClick: " + "3");
                    }

                }
            }

            @Override
            public void onExpand(View view) {
                // setExpand already sets isExpandContent; the flag is kept so changeView restores
                // the same state on the next question.
                setExpand();
                isExpandContent = true;


            }

            @Override
            public void onFold(View view) {
                setFold();
                isExpandContent = false;

            }
        });
    }

    private boolean playingStatus() {
        boolean playing = false;
        // Reports false when the player is missing or not currently playing, including while
        // paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playing = true;
        }
        return playing;
    }

    /**
     * 切换底部按钮
     */
    private void changeBtnStatus(int index) {
        // The stem indicator is stopped here only when no stem audio is loaded; setQuestionData
        // stops it after the player reset.
        questionStem.setQuestionNum(index + 1 + "");
        // The buttons all start dark, then the ends are greyed: one entry greys both and returns;
        // with 5 entries, index 4 greys next and index 0 greys previous.
        if (!isPlaying) {
            questionStem.setStopAudio();
        }
        tvQuestionNum.setText(index + 1 + "");
        tv_question_num_ktsh.setText(index + 1 + "");
        // The icons' colour filter is set to dark first; only the single-entry, last-index and
        // first-index branches grey them again.
        ivNextQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_333333), PorterDuff.Mode.SRC_IN);
        ivLastQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_333333), PorterDuff.Mode.SRC_IN);
        tvNextQuestion.setTextColor(getResources().getColor(R.color.color_333333));
        tvLastQuestion.setTextColor(getResources().getColor(R.color.color_333333));
        tvNextQuestion.setText("下一题");
        if (studyRecordIndexList.size() == 1) {
            tvNextQuestion.setTextColor(getResources().getColor(R.color.color_999999));
            tvLastQuestion.setTextColor(getResources().getColor(R.color.color_999999));
            ivNextQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_999999), PorterDuff.Mode.SRC_IN);
            ivLastQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_999999), PorterDuff.Mode.SRC_IN);
            return;
        } else if (index == studyRecordIndexList.size() - 1) {
            tvNextQuestion.setTextColor(getResources().getColor(R.color.color_999999));
            ivNextQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_999999), PorterDuff.Mode.SRC_IN);
            tvLastQuestion.setTextColor(getResources().getColor(R.color.color_333333));
        }

        // Middle positions only re-apply the dark text colours already set above.
        if (index > 0 && index < studyRecordIndexList.size() - 1) {
            tvNextQuestion.setTextColor(getResources().getColor(R.color.color_333333));
            tvLastQuestion.setTextColor(getResources().getColor(R.color.color_333333));
        }
        if (index == 0) {
            tvNextQuestion.setTextColor(getResources().getColor(R.color.color_333333));
            tvLastQuestion.setTextColor(getResources().getColor(R.color.color_999999));
            ivLastQuestion.setColorFilter(ContextCompat.getColor(this, R.color.color_999999), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 分段打印过长的日志
     */
    public static void i(String tag, String text) {
        // The chunk size is 2001 minus the tag length: with a 12-character tag chunks are 1989
        // characters, so a 5000-character text logs as 1989, 1989 and then the last 1022.
        int maxLogLength = 2000;
        maxLogLength = maxLogLength + 1 - tag.length();
        while (text.length() > maxLogLength) {
            String substring = text.substring(0, maxLogLength);
            text = text.substring(maxLogLength);
            Log.i(tag, substring);
        }
        Log.i(tag, text);
    }

    private void getLearnRecord(String enStemId, String questionsId) {
        showLoadingDialog();
        HttpParams params = new HttpParams();
        // Each id is sent only when the other is null, so an index entry with no stem id is looked
        // up by questionsId and one with no question id by enStemId.
        if (enStemId == null) {
            params.put("questionsId", questionsId);
        }
        if (questionsId == null) {
            params.put("enStemId", enStemId);
        }
        // Tagged with this activity so onDestroy's cancelTag cancels this request.
        OkGo.<String>get(ConstantUtils.getFtfdLearnRecordNewList)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        dismissLoadingDialog();
                        showTextToastShort(StudyRecordActivity.this, "网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Logs the full response body in chunks through i, since one logcat line
                        // cannot hold a long body.
                        StudyRecordActivity.i("aaddadwdxxca", response.body());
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
                                findViewById(R.id.empty_view).setVisibility(View.GONE);
                                // The new detail replaces the previous question's, and
                                // setQuestionData rebuilds every view from it.
                                StudyRecordBean userBean = JSON.parseObject(response.body(), StudyRecordBean.class);
                                studyRecordList = userBean.getData();
                                setQuestionData();
                            } else {
                                if (json.optString("success").equals("false") && json.optString("status").equals("44")) {
                                    ActivityCollector.finishAll();
                                    showTextToastShort(StudyRecordActivity.this, "您的账号在其他设备登录，请重新登录");
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SharedPreferencesUtils.clear(getApplicationContext());
                                    getApplication().startActivity(intent);
                                } else {
                                    Toast.makeText(StudyRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 展示数据
     */
    private void setData() {
        // Reads the two id fields of the entry at index straight from the bean; the answer arrives
        // later through getLearnRecord's callback.
        getLearnRecord(studyRecordIndexList.get(index).enStemId, studyRecordIndexList.get(index).questionsId);
    }

    /**
     * 设置问题数据
     */
    private void setQuestionData() {
        // changeView runs first so titles and visibility match the new type; the player is then
        // reset whatever it was playing, and the bar, isPlaying, timer and stem indicator all
        // return to idle for the new question.
        stemType = studyRecordList.getStemType();
        changeView(stemType);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            seekBar.setProgress(0);
            isPlaying = false;
            releaseTimer();
            questionStem.setStopAudio();
        }
        tvQuestionTitle.setText(studyRecordList.getChStem());


        // The question text goes into the content view first; type 15 overwrites it below with the
        // stem text.
        StringUtils.loadUrlData(wvQuestionContent, studyRecordList.getQuestions());
        // Choice-style types 1 to 4, 7, 9 to 13 and 15 to 17 fill the option list and use the
        // choice record adapter; every other type uses the audio record adapter.
        if (stemType <= 4 || stemType == 7 || stemType == 9 || stemType == 10 || stemType == 11 || stemType == 12 || stemType == 13 || stemType == 16 || stemType == 17 || stemType == 15) {
            if (stemType == 15) {
                // Type 15 hides the stem view when the question text is empty, shows the stem text
                // in the content view, and loads its picture from a fixed base address plus the
                // image path.
                if (studyRecordList.getQuestions().isEmpty()) {
                    wvStem.setVisibility(View.GONE);
                } else {
                    wvStem.setVisibility(View.VISIBLE);
                }
                StringUtils.loadUrlData(wvStem, studyRecordList.getQuestions());
                StringUtils.loadUrlData(wvQuestionContent, studyRecordList.getEnStem());
                String topic = "https://statics.example/zwpgupl/dst" + studyRecordList.getEnStemImg();
                Glide.with(StudyRecordActivity.this).load(topic).into(iv_topic);
            } else {

                // Types 1, 7, 9 and 13 show the question text in the stem view; the rest of this
                // group show the stem text there.
                if (stemType == 1 || stemType == 7 || stemType == 9 || stemType == 13) {
                    StringUtils.loadUrlData(wvStem, studyRecordList.getQuestions());

                } else {
                    StringUtils.loadUrlData(wvStem, studyRecordList.getEnStem());
                }
            }
            choiceAdapter.setList(getChoiceData());
            tvQuestionDesc.setText(Html.fromHtml(studyRecordList.getEnStem()));
            // rvRecord swaps adapters per question; the choice adapter's rows come from
            // getRecordData, built fresh from the new detail.
            rvRecord.setAdapter(studyAdapter);
            studyAdapter.setList(getRecordData());

        } else {
            // Types 6 and 8 fill the stem view, and type 20 shows its own layout with the question
            // text and a picture from the fixed base address plus the question image path.
            if (stemType == 6) {
                StringUtils.loadUrlData(wvStem, studyRecordList.getQuestions());
            }
            if (stemType == 8) {
                StringUtils.loadUrlData(wvStem, studyRecordList.getEnStem());
            }
            if (stemType == 20) {
                ll_stem_bg_ktsh.setVisibility(View.VISIBLE);
                llVoiceAnswer.setVisibility(View.VISIBLE);
                lltop.setVisibility(View.GONE);
                rvChoice.setVisibility(View.GONE);
                String img = "https://statics.example/zwpgupl/dst" + studyRecordList.getQuestionsImg();
                StringUtils.loadUrlData(wv_question_content_ktsh, studyRecordList.getQuestions());

                Glide.with(this).load(img).into(ic_type_20);
            }
            tvQuestionDesc.setText(Html.fromHtml(studyRecordList.getEnStem()));
            // The audio adapter is told the stem type and receives the raw record list, with no
            // conversion.
            rvRecord.setAdapter(studyAdapter_01);
            studyAdapter_01.setStemType(stemType);
            studyAdapter_01.setList(studyRecordList.getOutFtfdLearnRecordSubDtoList());
        }

    }

    /**
     * 获取选择题信息
     */
    private List<ChoiceBean> getChoiceData() {
        // One unselected option per entry, in server order, holding its number and content.
        List<ChoiceBean> list = new ArrayList<>();
        List<StudyRecordBean.DataDTO.OutFtfdOptionsDtoListDTO> outFtfdOptionsDtoList = studyRecordList.getOutFtfdOptionsDtoList();
        for (int i = 0; i < outFtfdOptionsDtoList.size(); i++) {
            rightNumber = outFtfdOptionsDtoList.get(i).getNumber();
            usrNumber = outFtfdOptionsDtoList.get(i).getOptionContent();
            list.add(new ChoiceBean(outFtfdOptionsDtoList.get(i).getNumber(), outFtfdOptionsDtoList.get(i).getOptionContent(), false));
        }
        return list;
    }


    /**
     * 显示和隐藏问题描述
     */
    private void showQuestionStem(int i) {
        // The stem controls, stem text and seek bar are always shown or hidden together; setFold
        // and setExpand later change the stem text alone.
        questionStem.setVisibility(i);
        wvStem.setVisibility(i);
        seekBar.setVisibility(i);
    }

    /**
     * Each call first restores a default layout and then applies type-specific changes, so
     * visibility left from the previous question does not carry over. For type 5 the stem, its
     * text and the seek bar hide, the number shows, the card gets the top-rounded background, the
     * voice answer area shows and the option list hides.
     */
    private void changeView(int stemType) {

        // A stemType outside 1 to 20 would fall outside titles.
        tvTitle.setText(titles[stemType - 1]);
        wvQuestionContent.setVisibility(View.VISIBLE);
        tvQuestionDesc.setVisibility(View.GONE);
        tvQuestionTitle.setText(String.valueOf(studyRecordList.getChStem()));
        showQuestionStem(View.VISIBLE);
        tvQuestionNum.setVisibility(View.GONE);
        llStemBg.setBackgroundResource(R.drawable.bg_5_white);
        // The fold state chosen on an earlier question is kept for the next one.
        if (isExpandContent) {
            setExpand();
        } else {
            setFold();
        }
        if (stemType == 1 || stemType == 13) {
            wvQuestionContent.setVisibility(View.GONE);
        } else if (stemType == 5 || stemType == 19) {
            showQuestionStem(View.GONE);
            tvQuestionNum.setVisibility(View.VISIBLE);
            llStemBg.setBackgroundResource(R.drawable.bg_6_white10_top);
        } else if (stemType == 6) {
            wvQuestionContent.setVisibility(View.GONE);
            tvQuestionDesc.setVisibility(View.VISIBLE);
        } else if (stemType == 7 || stemType == 8) {
            wvQuestionContent.setVisibility(View.GONE);
        }
        if (stemType == 15) {
            wvQuestionContent.setVisibility(View.VISIBLE);
            iv_topic.setVisibility(View.VISIBLE);
            // Both branches give the option list a fresh vertical LinearLayoutManager.
            rvChoice.setLayoutManager(new LinearLayoutManager(this));
        } else {
            iv_topic.setVisibility(View.GONE);
            iv_play_audio_18.setVisibility(View.GONE);
            rvChoice.setLayoutManager(new LinearLayoutManager(this));

        }
        if (stemType == 20) {
            ll_stem_bg_ktsh.setVisibility(View.VISIBLE);
            lltop.setVisibility(View.GONE);
            rvChoice.setVisibility(View.GONE);
            iv_play_audio_18.setVisibility(View.GONE);
        } else if (stemType == 18) {
            // Type 18 hides the stem controls and shows its own play button; tvQuestionNum is
            // hidden and then shown again, so it ends visible.
            showQuestionStem(View.GONE);
            tvQuestionNum.setVisibility(View.GONE);
            llVoiceAnswer.setVisibility(View.VISIBLE);
            llStemBg.setBackgroundResource(R.drawable.bg_6_white10_top);
            llStemBg.setVisibility(View.VISIBLE);
            tvQuestionNum.setVisibility(View.VISIBLE);
            iv_play_audio_18.setVisibility(View.VISIBLE);
            tv_question_num_ktsh.setText((index + 1) + "");
        } else {
            ll_stem_bg_ktsh.setVisibility(View.GONE);
            lltop.setVisibility(View.VISIBLE);
            iv_play_audio_18.setVisibility(View.GONE);
            if (stemType == 5 || stemType == 19 || stemType == 6 || stemType == 8) {
                llVoiceAnswer.setVisibility(View.VISIBLE);
                rvChoice.setVisibility(View.GONE);
            } else {
                llVoiceAnswer.setVisibility(View.GONE);
                rvChoice.setVisibility(View.VISIBLE);
            }
        }

        // Refreshes the question numbers and arrow colours for the current index after each layout
        // change.
        changeBtnStatus(index);
    }


    /**
     * 折叠
     */
    private void setFold() {
        questionStem.setFold();
        // Only the stem text is hidden; the stem controls and seek bar keep their visibility.
        wvStem.setVisibility(View.GONE);

        isExpandContent = false;
    }

    /**
     * 展开
     */
    private void setExpand() {
        questionStem.setExpand();
        wvStem.setVisibility(View.VISIBLE);
        isExpandContent = true;
    }

    private void initChoice() {
        // Created and attached once; setQuestionData later replaces only its list.
        rvChoice.setAdapter(choiceAdapter = new ChoiceAdapter());

    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvQuestionTitle = findViewById(R.id.tv_question_title);
        tvQuestionDesc = findViewById(R.id.tv_question_desc);
        llStemBg = findViewById(R.id.ll_stem_bg);
        tvQuestionNum = findViewById(R.id.tv_question_num1);
        iv_play_audio_18 = findViewById(R.id.iv_play_audio_18);
        questionStem = findViewById(R.id.question_stem);
        wvQuestionContent = findViewById(R.id.wv_question_content);
        wvStem = findViewById(R.id.web_stem);
        wv_question_content_ktsh = findViewById(R.id.wv_question_content_ktsh);
        seekBar = findViewById(R.id.seekbar);
        rvChoice = findViewById(R.id.rv_choice);
        llVoiceAnswer = findViewById(R.id.ll_voice_answer);
        tvLastQuestion = findViewById(R.id.tv_last_question);
        tv_question_num_ktsh = findViewById(R.id.tv_question_num_ktsh);
        tvNextQuestion = findViewById(R.id.tv_next_question);
        ivLastQuestion = findViewById(R.id.iv_last_question);
        ivNextQuestion = findViewById(R.id.iv_next_question);
        lltop = findViewById(R.id.topll);
        ll_stem_bg_ktsh = findViewById(R.id.ll_stem_bg_ktsh);
        iv_topic = findViewById(R.id.iv_topic);
        ic_type_20 = findViewById(R.id.ic_type_20);
        rvRecord = findViewById(R.id.rv_record);
        // Tapping back closes the activity; onDestroy then stops audio and cancels requests.
        ivBack.setOnClickListener(v -> finish());

        iv_play_audio_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 18's own button always plays the question audio. If the player is playing
                // it pauses, otherwise playAudio(1) resets and plays the clip from the start; the
                // button image changes before each action, and isPlaying and the timer stay
                // unchanged.
                audioUrl = studyRecordList.getQuestionsAudioUrl();
                if (TextUtils.isEmpty(audioUrl)) {
                    showTextToastShort(StudyRecordActivity.this, "音频不存在");
                    return;
                } else {
                    if (mediaPlayer.isPlaying()) {
                        Glide.with(StudyRecordActivity.this).load(R.mipmap.ic_play_stem_pause).into(iv_play_audio_18);
                        mediaPlayer.pause();
                    } else {
                        Glide.with(StudyRecordActivity.this).load(R.mipmap.ic_play_stem).into(iv_play_audio_18);
                        playAudio(1, audioUrl);
                    }

                }

            }
        });

        // Both adapters must exist before initClick registers listeners on studyAdapter_01.
        initRecordChoice();
        initChoice();
    }

    /**
     * 初始化记录列表及其头布局
     */
    private void initRecordChoice() {
        // Two header views are inflated from the same layout because a view can have only one
        // parent, and both adapters need a header while rvRecord switches between them.
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        hearView = getLayoutInflater().inflate(R.layout.layout_study_record_choice_heard, null);
        hearView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hearView1 = getLayoutInflater().inflate(R.layout.layout_study_record_choice_heard, null);
        hearView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        studyAdapter = new StudyRecordChoiceAdapter();
        studyAdapter.setHeaderView(hearView);
        studyAdapter_01 = new StudyRecordAudioAdapter();
        // The header is added only if the adapter does not already have one, so each adapter keeps
        // a single header.
        if (!studyAdapter_01.hasHeaderLayout()) {
            studyAdapter_01.setHeaderView(hearView1);
        }

    }

    private List<StudyRecordChoiceBean> getRecordData() {
        // One row per sub-record with its creation time, right answer, learner's answer and a
        // correct flag from string equality: right "B" with answer "B" gives true, answer "C"
        // gives false.
        List<StudyRecordChoiceBean> list = new ArrayList<>();
        List<StudyRecordBean.DataDTO.OutFtfdLearnRecordSubDtoListDTO> outFtfdLearnRecordSubDtoList = studyRecordList.getOutFtfdLearnRecordSubDtoList();
        for (int i = 0; i < outFtfdLearnRecordSubDtoList.size(); i++) {
            rightNumber = outFtfdLearnRecordSubDtoList.get(i).getRightNumber();
            usrNumber = outFtfdLearnRecordSubDtoList.get(i).getUserOptionNumber();
            list.add(
                    new StudyRecordChoiceBean(outFtfdLearnRecordSubDtoList.get(i).getCreated(),
                            rightNumber,
                            usrNumber,
                            rightNumber.equals(usrNumber)));
        }

        return list;
    }

    /**
     * Resets the shared player, sets the fixed host plus audioUrl as the source and prepares it
     * asynchronously; playback starts in onPrepared. Type 0 also marks stem audio as playing,
     * seeks to currentPos and starts the timer, while type 1 only starts. Any exception is printed
     * and the player is left reset with no clip.
     */
    public void playAudio(int type, String audioUrl) {
        try {
            if (TextUtils.isEmpty(audioUrl)) {
                Toast.makeText(this, "音频数据为空", Toast.LENGTH_SHORT).show();
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource("https://statics.example/zwpgupl" + audioUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (type == 0) {
                            isPlaying = true;
                            questionStem.setPlayAudio();
                            if (currentPos != 0)
                                mediaPlayer.seekTo(currentPos);
                            initTimer();
                        }
                        Log.d("+++++++++", "onClick: " + "5");
                        mp.start();
                    }

                });
                // Completion of either type stops the stem indicator and resets the bar, so a
                // finished record clip also leaves the stem controls idle.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        questionStem.setStopAudio();
                        audioComplete();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void audioComplete() {
        // The bar is set to the full duration and then to 0, so it ends at 0; currentPos is
        // cleared so the next load starts at the beginning.
        releaseTimer();
        isPlaying = false;
        seekBar.setProgress(mediaPlayer.getDuration());
        seekBar.setProgress(0);
        currentPos = 0;
    }

    void initTimer() {
        // Must run after preparation, since it reads the duration. The bar's maximum is the
        // duration in milliseconds and the countdown lasts only the remaining time: 30000 ms with
        // the bar at 12000 gives 18000 ms, about 36 ticks.
        seekBar.setMax(mediaPlayer.getDuration());
        timer = new CountDownTimer(mediaPlayer.getDuration() - seekBar.getProgress(), 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("================", "onTick: " + millisUntilFinished);
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            }

            @Override
            public void onFinish() {
                // When the countdown ends it treats playback as finished, the same as the
                // completion listener.
                Log.d("+++++++++", "onClick: " + "7");
                questionStem.setStopAudio();
                audioComplete();
            }

        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released, the timer cancelled so its ticks stop reading the player, and
        // every request tagged with this activity cancelled.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        releaseTimer();
        OkGo.getInstance().cancelTag(this);
    }

    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            // Setting the field to null after cancel makes repeated calls harmless and keeps a
            // non-null timer meaning playback is being tracked.
            timer = null;
        }
    }
}
