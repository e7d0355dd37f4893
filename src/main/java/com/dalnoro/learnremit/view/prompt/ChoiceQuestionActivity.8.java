package com.dalnoro.learnremit.view.prompt;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.bean.DownTimerBean;
import com.dalnoro.learnremit.view.prompt.bean.AnalyzeBean;
import com.dalnoro.learnremit.view.prompt.bean.AudioResourceBean;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.weigth.DateUtils;
import com.dalnoro.learnremit.weigth.view.NodeProgressBar;
import com.dalnoro.learnremit.weigth.view.QuestionStem;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.junzz.lib.recorder.Recorder;

public class ChoiceQuestionActivity extends BaseActivity
{

    private QuestionStem questionStem;
    private TextView tvRemindTime;
    private int stemType;
    private int stemTypeDetail;
    private SeekBar seekBar;
    private TextView tvVoice;
    private CountDownTimer timer;
    private List<NodeProgressBar.Node> nodeList;
    private ImageView iv_play_audio_18;
    private ImageView ivRecord;
    private String vipStatus;
    private AnalyzeBean bean;
    private List<QuestionBean> questionList = new ArrayList<>();
    private String audioUrl;
    /**
     * The timer type codes 0 to 8 must stay distinct, because onTick and onFinish branch on them
     * by equality.
     */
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
    private List<AudioResourceBean> audioUrlTotalList = new ArrayList<>();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Position in audioUrlTotalList for stem type 8.
     */
    private int playIndex = 0;
    /**
     * stemTypeIndex, oldindex and size track stem boundaries for stem type 16 only.
     */
    int stemTypeIndex = 0;
    int oldindex = 0;
    int size = 0;
    private final Recorder mRecorder = mFactory.newRecorder("MP3");
    private boolean isRecording = false;
    private int currentPos = 0;
    private boolean isPlaying = false;
    private boolean isPlayedChineseAudio = false;
    private boolean isPressLast = false;
    private boolean isAnswersDown = false;
    private boolean isReadDown = false;

    private boolean startRecord;
    private File mFile;

    private File dir;

    //判断进度条进度
    int index = 0;
    int pageNo = 1;

    //开启计时器
    private void setTimerInfo(int timerType) {
        // The timer content supplies the label prefix shown before the remaining time and the
        // duration in milliseconds.
        DownTimerBean timerContent = getTimerContent(timerType);
        String content = timerContent.getContent();
        long millisInFuture = timerContent.getMillisInFuture();
        // The previous timer is released before the field is reassigned, so only the newest
        // countdown stays referenced.
        releaseTimer();
        if (timerType == recordTimeDown) {
            //音频录制时间
            long currentTimeMillis = System.currentTimeMillis();
            // The millisecond timestamp gives each recording its own file name in dir.
            String tmpPath = "dalnoro" + currentTimeMillis + ".mp3";
            mFile = new File(dir, tmpPath);
            startRecord = true;
        }

        // Ticks come every second. The label and the seek bar only change on ticks.
        timer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("================", "onTick: " + millisUntilFinished);

                // Only the first clip (playIndex 0) moves the seek bar, so the later type 8 clips
                // leave it where it ended.
                if (timerType == seekBarDown) {
                    if (playIndex == 0) {
                        //用音频当前播放位置设置seekbar的进度
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
                // startRecord is set only for recordTimeDown and cleared on the first tick, so
                // prepare and start run once per countdown.
                if (timerType == recordTimeDown && startRecord) {
                    //判断是否需要提示开通vip
                    try {
                        // vipStatus must be non-null here. Showing the prompt does not skip the
                        // recording that follows.
                        if (!vipStatus.equals("1") && ConstantUtils.freeTimes == 0) {

                            showVipPrompt();
                        }
                        Glide.with(ChoiceQuestionActivity.this).load(R.drawable.ic_voice_recording).into(ivRecord);
                        mRecorder.prepare(mFile);
                    } catch (IOException e) {
                        // A failed prepare is rethrown unchecked, which ends the tick with an
                        // exception instead of recording.
                        throw new RuntimeException(e);
                    }
                    startRecord = false;
                    isRecording = true;
                    // Recording starts off the main thread so the tick handler is not blocked.
                    new Thread(mRecorder::start).start();
                }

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
                // Every finished countdown clears the playback state, whatever its type.
                isPlaying = false;
                currentPos = 0;

                // Once the stem audio ends, the seek bar and stem play control are disabled so the
                // audio can't be replayed. Type 8 resets the record button instead.
                if (timerType == seekBarDown) {
                    if (stemType != 8) {
                        seekBar.setProgress(mediaPlayer.getDuration());
                    } else {
                        tvVoice.setText(R.string.record);
                        if (!vipStatus.equals("1") && ConstantUtils.freeTimes == 0 && bean.getIsCharge() == 0) {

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


                // This check comes before the stemType branches, so the end of the Chinese audio
                // always restarts the chain at the stop countdown, whatever the stem type.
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
                        tvRemindTime.setText("音频准备中...");
                        playAudio(playEnglishStem, audioUrl, seekBarDown);
                    } else if (timerType == seekBarDown) {
                        setCountDownTimer(totalAnswersTimeDown);
                    } else if (timerType == totalAnswersTimeDown) {
                        // index moves to the last node so nextQuestion leaves the whole group.
                        // With 5 nodes index becomes 4.
                        index = nodeList.size() - 1;
                        isPressLast = false;
                        nextQuestion();
                    }
                } else if (stemType == 5) {
                    // Flow: stop, then reading time, then answer time with recording permission
                    // requested, then the next question.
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
                    // Stem type 6 never calls nextQuestion here. After the last countdown it only
                    // requests recording permission.
                    if (stemTypeDetail == 1) {

                        //停顿 -> 阅读倒计时 -> 播放音频 -> 录音
                        if (timerType == stopTimeDown) {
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
                    if (timerType == stopTimeDown) {
                        setCountDownTimer(readTimeDown);
                    } else if (timerType == readTimeDown) {
                        // Permission is requested before the total answer countdown starts.
                        getAudioRecordPermission(1);
                        setCountDownTimer(totalAnswersTimeDown);
                    } else if (timerType == totalAnswersTimeDown) {
                        nextQuestion();
                    }
                } else if (stemType == 8) {
                    // This text is set on every stem type 8 finish, including after the record
                    // countdown.
                    tvRemindTime.setText("音频准备中...");
                    //依次播放audioUrlTotalList中的音频，最后录音
                    if (timerType == stopTimeDown) {
                        // Stem type 8 plays audioUrlTotalList in order: entry 0 drives the seek
                        // bar, entry 1 the prompt countdown, entry 2 the follow countdown, then
                        // recording. The list needs at least three entries.
                        playAudio(playEnglishStem, audioUrlTotalList.get(playIndex).getAudioUrl(), seekBarDown);
                    } else if (timerType == seekBarDown) {

                        if (playIndex == 0) {
                            seekBar.setProgress(mediaPlayer.getDuration());
                        }

                        // playIndex is advanced before the lookup, so each finish plays the next
                        // clip rather than the same one.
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
                        oldindex = stemTypeIndex;
                        // Stem type 16 keeps size as the running total of questions up to the
                        // current stem. With stems of 3 and 2 questions, size goes 3 then 5, and
                        // index is compared against these boundaries.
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
                        // This is a plain assignment, so size drops to the current stem's count
                        // before the loop below adds later stems back on.
                        size = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(stemTypeIndex).getOutFtfdQuestionsDtoList().size();

                        for (int i = 0; i < size; i++) {
                            // Every step of this loop may advance stemTypeIndex, so
                            // getOutFtfdEnStemDtoList must have an entry at every index reached,
                            // or get throws IndexOutOfBoundsException.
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
                    // The read flag is set while the stem audio plays. Both flags are cleared
                    // before the answer is recorded.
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

}
