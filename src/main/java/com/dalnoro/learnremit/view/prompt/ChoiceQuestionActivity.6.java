package com.dalnoro.learnremit.view.prompt;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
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
import com.bumptech.glide.Glide;
import com.chivox.media.AudioPlayer;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.view.prompt.bean.AudioResourceBean;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.weigth.StringUtils;
import com.dalnoro.learnremit.weigth.view.NodeProgressBar;
import com.dalnoro.learnremit.weigth.view.QuestionStem;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one page of prediction questions. The current sub-type in stemType decides how the
 * stem audio, the pictures and the answer countdowns are driven.
 */
public class ChoiceQuestionActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvQuestionTitle;
    private TextView tvQuestionContent;
    private LinearLayout ll_title;
    private TextView tvRemindTime;
    private TextView tvVoice;
    private LinearLayout llVoiceAnswer;
    private TextView tvQuestionNum;
    private TextView mTvQuestionNumKtsh;
    private TextView tvQuestionCount;
    private TextView tvLastQuestion;
    private TextView tvNextQuestion;
    private WebView wvQuestionContent;
    private WebView mWvQuestionContentKtsh;
    private WebView wvQuestionDesc;
    private WebView wvStem;
    private SeekBar seekBar;//播放进度条
    private ImageView ic_type_20;
    private ImageView ivRecord;//录音小红点
    private RelativeLayout llStemBg;
    private RelativeLayout mLlStemBgKtsh;
    private RecyclerView rvChoice;
    private ImageView ivLastQuestion;
    private ImageView ivNextQuestion;
    private ImageView iv_topic;
    private ImageView iv_play_audio_18;
    //报告
    private LinearLayout llSpeechAnalysis;
    private ViewStub analysisResult_01;
    private ViewStub analysisResult_02;
    private FrameLayout fl_check_result;
    private FrameLayout flSpeechAnalysis;
    private TextView tv_analysis_overall_02;//综合分数
    private TextView tv_flu_score_02;//流利度分数
    private TextView tv_grammar_score;//语法分数
    private TextView tv_cnt_score;//内容分数
    private TextView tv_pron_score;//发音分数
    private TextView tv_hints_num;//错误提示次数
    private TextView tv_keyword;//漏读题目关键词
    ImageView iv_play_audio_02;
    private TextView tv_mul_read;
    private TextView tv_leak_read;
    private TextView tv_analysis_overall;
    private TextView tv_flu_score;
    private TextView tv_integrity_score;
    private TextView tv_accuracy_score;
    ImageView iv_play_audio_01;
    private TextView tv_pause_num;
    private TextView tv_speed;
    private QuestionStem questionStem;
    private ImageView ivExpand;
    private ImageView ivCheckContent;
    NodeProgressBar progressBar0;
    private ImageView ivBack;
    /**
     * Position of the current question inside the page. Type 16 and type 20 use it to pick the
     * sub-question, and for type 16 it spans the question lists of all stem groups together.
     */
    int index = 0;
    private List<QuestionBean> questionList = new ArrayList<>();
    /**
     * One-based, so every lookup reads questionList.get(pageNo - 1).
     */
    int pageNo = 1;// 当前第几页
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String TAG = "ChiVox----------";
    //音频
    private List<QuestionBean.OutFtfdEnStemDtoListDTO.OutFtfdPredDtoDTO> audioUrlList = new ArrayList<>();
    private List<AudioResourceBean> audioUrlTotalList = new ArrayList<>();
    private int playIndex = 0;
    int stemTypeIndex = 0;
    int size = 0;
    private int stemType;//当前预测题小类
    private String refText;//跟读题大文本
    /**
     * Multiplier applied to a clip's length when it is stored for follow-read items. For example,
     * a 3000 ms clip is stored with a duration of 6000.
     */
    private int delayTime = 2;//播放的比例关系
    private int currentPos = 0;
    private boolean isPlaying = false;
    /**
     * playChineseStem and playEnglishStem are compared only with playType. The *Down codes are
     * compared only with timerType. So playChineseStem and stopTimeDown can share the value 1
     * without clashing.
     */
    private int playChineseStem = 1;//播放中文题干
    private int playEnglishStem = 2;//播放英文题干
    private int seekBarDown = 0;//读取进度条
    private int stopTimeDown = 1;//播放音频
    private int eachAnswersTimeDown = 3;//开始答题
    private int audioChineseDown = 5;//读取中文题干进度条
    private int followTimeDown = 6;//跟读题倒计时
    private AudioPlayer player;
    private int newindex;
    private boolean isFirstEnter = true;
    private boolean isPressLast = false;
    int position = 0;
    boolean isPlay = true;

    /**
     * Must run only once, because a ViewStub can be inflated a single time. A second inflate of
     * analysisResult_01 or analysisResult_02 throws.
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
                // Pausing cancels the running countdown before pausing the player. Resuming
                // restarts a fresh audioChineseDown countdown instead of continuing the old one.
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
        // Both report layouts are inflated up front so their child views can be looked up below,
        // even if only one report is shown later.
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
        // 0 is a fully transparent colour, so the page background shows through the WebViews.
        wvStem.setBackgroundColor(0);
        wvQuestionDesc.setBackgroundColor(0);
        wvQuestionContent.setBackgroundColor(0);
        unClick(wvQuestionContent);
        unClick(wvStem);
        unClick(wvQuestionDesc);
    }

    //添加长按无反应事件
    private void unClick(WebView wv) {
        wv.setLongClickable(true);
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * playType tells whether the Chinese or English stem is played. timerType is the countdown
     * code started once the audio is prepared, and it also selects the type-16 step. Any exception
     * thrown by the player or by a list lookup in here is caught at the end and only printed.
     */
    public void playAudio(int playType, String audioUrl, int timerType) {


        try {
            //播放音频过程中禁用播放的按钮
            questionStem.setPlayAudioEnable(false);
            // Other players and the old countdown are stopped before this player is given a new
            // data source below.
            mediaPlayerStop();
            yourAudioStop();
            destroyTimer();

            if (TextUtils.isEmpty(audioUrl)) {
                Toast.makeText(this, "音频数据为空", Toast.LENGTH_SHORT).show();
                questionStem.setPlayAudioEnable(true);
                return;
            }
            if (stemType == 8) {
                if (timerType == followTimeDown) {
                    // Highlights the current sentence inside refText. This needs playIndex >= 2,
                    // since the sentence list is offset by two from playIndex, and it runs before
                    // the size check below.
                    StringUtils.loadUrlFollowData(wvStem, StringUtils.addTagsAroundString(refText, audioUrlList.get(playIndex - 2).getSent()));
                }
                // A follow-read needs at least two demonstration entries, otherwise nothing is
                // prepared.
                if (audioUrlTotalList.size() < 2) {
                    Toast.makeText(this, "跟读音频示范列表为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the Chinese stem audio arrives as a path that needs the host prefix. The
                // other follow-read entries are used as complete URLs.
                if (timerType == audioChineseDown) {
                    mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                } else {
                    mediaPlayer.setDataSource(audioUrl);
                }
                //扬声器
                if (playEnglishStem == playType && playIndex == 0) {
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
                // Finds the stem group that holds index by adding up group sizes. For example,
                // with groups of 3, 2 and 4 questions and index 4, size starts at 3. It then grows
                // to 5 with stemTypeIndex 1, and the loop stops adding because 5 > 4. After the
                // loop, size is the exclusive end of the group containing index.
                if (stemType == 16) {
                    size = 0;
                    stemTypeIndex = 0;
                    size += questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();
                    for (int i = 1; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().size(); i++) {
                        if (size <= index) {
                            stemTypeIndex += 1;
                            size += questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();
                        }
                    }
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
                        // True only until the first onPrepared, so the first question reached
                        // plays its audio directly.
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

                            // Shows a waiting message, then re-enters with seekBarDown so the
                            // stop-and-reset steps at the top run again for the real playback.
                            if (timerType == stopTimeDown) {
                                tvRemindTime.setText("音频准备中...");
                                playAudio(playEnglishStem, audioUrl, seekBarDown);
                            } else if (timerType == seekBarDown) {
                                // Audio is loaded again only when index is still newindex and
                                // replay is allowed. Otherwise the answering countdown starts
                                // without audio.
                                if (index == newindex && isPlay) {
                                    mediaPlayer.setDataSource("https://statics.media-host.example/zwpgupl" + audioUrl);
                                } else {
                                    setCountDownTimer(eachAnswersTimeDown);
                                }
                                // Moving one question away from newindex, in either direction,
                                // turns replay off.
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
                // Type 20 takes the picture and question text from the index-th question of the
                // first stem group.
                if (stemType == 20) {

                    String url = "https://statics.media-host.example/zwpgupl/dst" + questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getImg();
                    String questionsDto = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions();
                    Glide.with(this).load(url).into(ic_type_20);
                    StringUtils.loadUrlData(mWvQuestionContentKtsh, questionsDto);
                }
            }
            // MediaPlayer delivers its callbacks through the calling thread's Looper. When this
            // runs on the main thread, the listeners set just below are in place before onPrepared
            // fires.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // From here on, type-16 steps follow the timerType rules instead of playing
                    // straight away.
                    isFirstEnter = false;
                    if (playEnglishStem == playType) {
                        isPlaying = true;
                        if (stemType == 8) {//跟读题
                            Log.d(TAG, "onPrepared: " + playIndex);
                            // Stores the scaled length, for example 2.5 s of audio is saved as 5
                            // s, for use by the follow-read timing.
                            audioUrlTotalList.get(playIndex).setDuration(mediaPlayer.getDuration() * delayTime);
                            // Only the first follow-read clip resumes from the saved position.
                            // Later clips always start from the beginning.
                            if (playIndex == 0 && currentPos != 0) {//从上次位置继续播放
                                ChoiceQuestionActivity.this.mediaPlayer.seekTo(currentPos);
                            }
                            if (stemType != 16) {
                                setCountDownTimer(timerType);
                            }


                        } else {
                            // Other English stems resume from the saved position whenever one was
                            // kept.
                            if (currentPos != 0) {
                                ChoiceQuestionActivity.this.mediaPlayer.seekTo(currentPos);
                            }
                            setCountDownTimer(timerType);
                        }

                    } else {
                        // The Chinese stem always starts from the beginning, with its own
                        // countdown.
                        setCountDownTimer(timerType);

                    }
                    ChoiceQuestionActivity.this.mediaPlayer.start();

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Only plays started with seekBarDown switch the speaker back to the stopped
                    // icon when they finish.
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

}
