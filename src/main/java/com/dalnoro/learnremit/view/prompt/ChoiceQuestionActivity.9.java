package com.dalnoro.learnremit.view.prompt;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.chivox.aiengine.Engine;
import com.chivox.media.AudioPlayer;
import com.lzy.okgo.OkGo;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.view.bean.DownTimerBean;
import com.dalnoro.learnremit.view.prompt.bean.AudioResourceBean;
import com.dalnoro.learnremit.weigth.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.junzz.lib.recorder.Recorder;

public class ChoiceQuestionActivity extends BaseActivity {
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private AudioPlayer player;
    private String TAG = "ChiVox----------";
    private ImageView ivRecord;

    private Engine aiengine = null;
    private boolean playing = false;
    private List<AudioResourceBean> audioUrlTotalList = new ArrayList<>();
    private String vipStatus;
    private File mFile;
    private File dir;
    private List<String> fileList;
    private File totalAudioFile;
    private String mergeFileName;
    /*录音提供对象*/
    private final Recorder mRecorder = mFactory.newRecorder("MP3");
    /*是否正在录音*/
    private boolean isRecording = false;
    private SeekBar seekBar;
    /*seekBar当前进度*/
    private int currentPos = 0;
    private CountDownTimer timer;
    private boolean isPlaying = false;
    private int stemType;
    private long stopTime;
    private long readTime;
    private long eachAnswersTime;
    private long totalAnswersTime;
    /*播放题干位置*/
    private int playIndex = 0;

    private int playEnglishStem = 2;
    /**
     * Countdown type codes read by getTimerContent; they must stay distinct from each other.
     */
    private int seekBarDown = 0;
    private int stopTimeDown = 1;
    private int readTimeDown = 2;
    private int eachAnswersTimeDown = 3;
    private int totalAnswersTimeDown = 4;
    private int audioChineseDown = 5;
    private int followTimeDown = 6;
    private int promptTimeDown = 7;
    private int recordTimeDown = 8;

    private void recordAudio() {
        // playIndex advances before use, so the log reads the item just finished (playIndex-1) and
        // the else branch plays the next one.
        playIndex++;
        Log.d(TAG, "onCompletion: " + playIndex + "\n" + audioUrlTotalList.get(playIndex-1).getDuration());


            Glide.with(this).load(R.drawable.ic_voice_gray).into(ivRecord);
            mRecorder.stop();
            isRecording = false;
            fileList.add(mFile.getAbsolutePath());
            // A merge happens once the recordings number two fewer than the audio resources. For
            // example, 6 resources merge after the 4th recording.
            if (fileList.size() == audioUrlTotalList.size() - 2) {
                if (fileList.size() != 0) {
                    // A timestamp in the name gives each merged file its own name inside dir.
                    totalAudioFile = new File(dir, "totalSound" + System.currentTimeMillis() + ".mp3");
                    mergeFileName = FileUtils.mergeMP3Files(fileList, totalAudioFile.getAbsolutePath());

                    if (mergeFileName != null) {

                        // Only vipStatus "1" goes straight to recordYourAnswer; any other value
                        // first calls getStudyCount("0").
                        if (!vipStatus.equals("1")) {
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
     * Maps a countdown type code to its label and length in milliseconds. An unmatched code
     * returns a bean with nothing set.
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
            // Recording length comes from the resource at the current playIndex, not from the
            // player.
            timerBean.setMillisInFuture(audioUrlTotalList.get(playIndex).getDuration());
        } else if (type == seekBarDown) {
            timerBean.setContent("音频时长倒计时：");
            // Counts only what is left, e.g. a 30000 ms clip at progress 12000 gives 18000.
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

    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initSeekBarStatus() {
        releaseTimer();

        seekBar.setProgress(mediaPlayer.getDuration());
        seekBar.setProgress(0);
        currentPos = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the page was left so onResume refreshes the VIP status once.
        isPauseView = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开页面取消网络请求
        OkGo.getInstance().cancelTag(this);
        destroyTimer();
        mediaPlayerRelease();
        yourAudioStop();
        // The recorder is stopped and released only while a recording is running.
        if (mRecorder != null && isRecording) {
            mRecorder.stop();
            mRecorder.release();
        }
        aiengine.destroy();
    }

    private void deleteAudioFile() {
        if (dir != null) {
            FileUtils.deleteFile(dir);
        }
    }


    private void yourAudioStop() {
        if (player != null && playing) {
            player.cancel();
            playing = false;
        }
    }

    /**
     * Unlike releaseTimer, this keeps the reference after cancelling.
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
     * reset returns the player to idle so a new source can be set. For stemType 8 the bar rewinds
     * only on the first stem.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared so later resumes without a stop skip the query.
        if (isPauseView) {
            getIsVip(false);
            isPauseView = false;
        }
    }

    private boolean playingStatus() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    private static String getDadasdadaad() {
        return "dadasdadaad";
    }


    private boolean isPauseView = false;

}
