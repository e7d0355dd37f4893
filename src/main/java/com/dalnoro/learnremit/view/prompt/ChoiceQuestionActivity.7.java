package com.dalnoro.learnremit.view.prompt;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.weigth.view.NodeProgressBar;
import com.dalnoro.learnremit.weigth.view.QuestionStem;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Screen for one question page. changeView picks which stem, answer and analysis views show based
 * on a 1-based type index, and the same screen handles playing the stem audio and voice answers.
 */
public class ChoiceQuestionActivity extends BaseActivity {

    private ImageView ivExpand;
    private FrameLayout fl_check_result;

    private FrameLayout flSpeechAnalysis;
    private LinearLayout llSpeechAnalysis;
    private ViewStub analysisResult_01;
    private ViewStub analysisResult_02;
    private ImageView ivCheckContent;
    private WebView wvQuestionContent;
    private WebView wvQuestionDesc;

    private Context context;
    private Dialog dialog;

    private LinearLayout llVoiceAnswer;

    private RelativeLayout llStemBg;
    private QuestionStem questionStem;

    private RecyclerView rvChoice;

    private SeekBar seekBar;

    NodeProgressBar progressBar0;

    private TextView tvTitle;
    private TextView tvQuestionTitle;
    private TextView tvQuestionNum;

    private int stemType;

    private TextView tvRemindTime;

    private List<QuestionBean> questionList = new ArrayList<>();
    int pageNo = 1;


    /**
     * Resets the shared views to a default state first, and the switch then overrides them per
     * index. index must be at least 1 because it reads titles[index - 1], and pageNo is 1-based
     * into questionList.
     */
    private void changeView(int index) {
        wvQuestionContent.setVisibility(View.VISIBLE);
        wvQuestionDesc.setVisibility(View.GONE);
        tvTitle.setText(titles[index - 1]);
        tvQuestionTitle.setText(String.valueOf(questionList.get(pageNo - 1).getChStem()));
        progressBar0.setVisibility(View.GONE);
        // showQuestionStem(0) shows the stem (0 is View.VISIBLE). Index 18 skips this because its
        // case hides the stem with 8 (View.GONE) anyway.
        if (index != 18) {
            showQuestionStem(0);
        }
        tvQuestionNum.setVisibility(View.GONE);
        llStemBg.setBackgroundResource(R.drawable.bg_5_white);

        if (questionList.size() == 1 && nodeList.size() == 1) {
            tvNextQuestion.setText("提  交");
        }
        // Re-enabled on every call because case 8 disables it, and otherwise it would stay
        // disabled on later pages.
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
        // These indices answer by voice instead of the choice list. Note that 6 and 20 still fall
        // in the analysisResult_02 branch of the analysis helpers, which only send 5, 8, 18 and 19
        // to analysisResult_01.
        if (index == 5 || index == 6 || index == 8 || index == 18 || index == 19 || index == 20) {
            llVoiceAnswer.setVisibility(View.VISIBLE);
            flSpeechAnalysis.setVisibility(View.GONE);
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


    private void showQuestionStem(int visibility) {
        questionStem.setVisibility(visibility);
        wvStem.setVisibility(visibility);
        seekBar.setVisibility(visibility);
    }


    // 讲解部分折叠状态
    private boolean isExpand = false;

    /**
     * Only one of the two analysis stubs is touched per call, so the other keeps whatever
     * visibility it had.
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

    private void analysisResultExpand(int index) {
        if (index != 5 && index != 8 && index != 18 && index != 19) {
            // The first time a ViewStub is set VISIBLE, it inflates its layout.
            analysisResult_02.setVisibility(View.VISIBLE);
        } else {
            analysisResult_01.setVisibility(View.VISIBLE);
        }
        isExpand = false;
        ivExpand.setRotation(360);
        fl_check_result.setVisibility(View.GONE);
        llSpeechAnalysis.setBackground(getDrawable(R.drawable.bg_question_01));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The explanation dialog is closed whatever the result, because it was made non-cancelable
        // in showCustomDialog.
        dialog.dismiss();
        // Both request codes lead to the same path. Only grantResults[0] is read because
        // RECORD_AUDIO is the only permission requested.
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
        // vipStatus must be set before this runs.
        if (stemType != 8) {
            if (!vipStatus.equals("1")) {
                getStudyCount("0");
            } else {
                recordYourAnswer();
            }
        } else {
            playIndex = 0;
            fileList = new ArrayList<>();
            tvRemindTime.setText("音频准备中...");
            playAudio(playChineseStem, audioChineseUrl, audioChineseDown);
        }
    }

    private void showCustomDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_microphone_permission);

        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        tvMessage.setBackgroundResource(R.drawable.bg_white_radius_18);
        tvMessage.setText("麦克风权限使用说明: \n用于英语口语录音进行口语测评");
        // From API 26 the window is made transparent, full width and pinned to the top, so the
        // explanation sits above the system permission prompt.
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
     * type becomes the request code. Only 1 and 2 reach getAudioThen after a grant.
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


    private List<NodeProgressBar.Node> nodeList;

    private WebView wvStem;

    private TextView tvNextQuestion;

    // VIP状态，"1" 为会员；进入语音答题前先判断会员状态
    private String vipStatus;


    /**
     * These are timer type codes that are compared for equality in setCountDownTimer, so they must
     * stay distinct.
     */
    private int seekBarDown = 0;
    private int eachAnswersTimeDown = 3;
    private int totalAnswersTimeDown = 4;
    private int audioChineseDown = 5;


    private int recordTimeDown = 8;

    private int playIndex = 0;
    private List<String> fileList;
    private String audioUrl;
    private String audioChineseUrl;
    private int playEnglishStem = 2;
    private int playChineseStem = 1;

    private int currentPos = 0;

    private ImageView iv_play_audio_18;
    private boolean isPlaying = false;

    /**
     * When nothing is playing, the stem starts from the beginning. When audio is loaded, the call
     * toggles between pause and resume. The timer is released before pausing so the countdown
     * stops along with the audio.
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
            // For stemType 8 the stem audio is started from getAudioThen, so this call does not
            // play it.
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
                // Resuming restarts the seek bar timer, because the earlier one was released on
                // pause.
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


    private MediaPlayer mediaPlayer = new MediaPlayer();

    void setCountDownTimer(int downTimer) {
        if (downTimer == seekBarDown) {
            // MediaPlayer reports the duration in milliseconds, so the player must already be
            // prepared here.
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setEnabled(true);
            questionStem.setPlayAudioEnable(true);
        }
        if (downTimer == eachAnswersTimeDown || downTimer == totalAnswersTimeDown) {
            questionStem.setPlayAudioEnable(true);
        }
        // For stemType 8, the voice answer button is usable only while the recording timer runs.
        // Any other timer disables it.
        if (stemType == 8) {
            if (downTimer == recordTimeDown) {
                llVoiceAnswer.setEnabled(true);
            } else {
                llVoiceAnswer.setEnabled(false);
            }
        }
        setTimerInfo(downTimer);
    }

}
