/*
 * A popup with a media-volume seek bar, a play/pause button and two step buttons that call into a
 * DialogueExamPresenter. The seek bar reads and writes the STREAM_MUSIC volume through
 * AudioManager. The playing and recording flags together choose the play button's icon. The two
 * step buttons share a one-second lockout driven by clickEnabled and a Handler. showAtLocation
 * with the extra flag only shows the popup when the owning activity is on top, and it syncs the
 * volume and icon first.
 */
package com.zaltator.secondary.widget.course;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.answer.DialogueExamPresenter;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.ToastUtils2;

public class SoundControlPopupWindow extends PopupWindow {
    private SeekBar volumeSeekBar;
    private AudioManager audioManager;
    private ImageView playButton;
    private RelativeLayout playStatusLayout;
    private RelativeLayout seekBarLayout;

    private DialogueExamPresenter callback;

    /**
     * Flipped by the play button, forced back to true by restorePlaying, and overwritten by the
     * isRecording argument when the popup is shown.
     */
    private boolean playing;
    private boolean recording = false;
    /**
     * Cleared by a tap on either step button and set again 1000 ms later, so a second tap inside
     * that window is ignored.
     */
    private boolean clickEnabled = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this popup, so
     * construction must happen on a thread with a Looper.
     */
    private Handler handler = new Handler();
    private Activity activity;

    public SoundControlPopupWindow(DialogueExamPresenter presenter, Activity activity) {
        super(activity);
        this.activity = activity;
        this.callback = presenter;
        initView();
    }

    /**
     * get music device max volume
     *
     * @return int
     */
    private int getMaxVolume() {
        // Falls back to 0 if the AudioManager call throws, which leaves the seek bar with a
        // maximum of 0.
        int volume = 0;
        try {
            volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volume;
    }

    /**
     * 初始化view
     */
    private void initView() {
        playing = true;
        audioManager = (AudioManager) ToastUtils2.getAppContext()
                .getSystemService(Service.AUDIO_SERVICE);

        View view = ToastUtils2.inflateStandalone(R.layout.dlg_sound_setting_pop_window);

        // A press on the background dismisses the popup and consumes the event; other touch
        // actions pass through.
        view.findViewById(R.id.v_bg).setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
                return true;
            }
            return false;
        });

        // seek bar layout
        seekBarLayout = (RelativeLayout) view.findViewById(R.id.layout_seekbar);
        playStatusLayout = (RelativeLayout) view.findViewById(R.id.layout_playstatus);
        // Starts in the compact layout: the play status is hidden and the seek bar area is a fixed
        // 87 dp with no margins.
        setPlayStatusVisible(false);

        // 按钮绑定
        ImageView stepPrevButton = (ImageView) view.findViewById(R.id.iv_prev);
        ImageView stepNextButton = (ImageView) view.findViewById(R.id.iv_next);
        // Both step buttons are disabled together and re-enabled together by the delayed task, so
        // the lockout covers both of them.
        stepPrevButton.setOnClickListener(v -> {
            if (clickEnabled) {
                clickEnabled = false;
                stepPrevButton.setEnabled(false);
                stepNextButton.setEnabled(false);
                handler.postDelayed(() -> {
                    clickEnabled = true;
                    stepPrevButton.setEnabled(true);
                    stepNextButton.setEnabled(true);
                }, 1000);
                onNextClicked();
            }
        });

        playButton = (ImageView) view.findViewById(R.id.iv_play);
        playButton.setOnClickListener(v -> {
            onPlayClicked();
        });

        stepNextButton.setOnClickListener(v -> {
            if (clickEnabled) {
                clickEnabled = false;
                stepPrevButton.setEnabled(false);
                stepNextButton.setEnabled(false);
                handler.postDelayed(() -> {
                    clickEnabled = true;
                    stepPrevButton.setEnabled(true);
                    stepNextButton.setEnabled(true);
                }, 1000);
                onPrevClicked();
            }
        });

        // 最大音量设置
        volumeSeekBar = (SeekBar) view.findViewById(R.id.sb_phone_size);
        volumeSeekBar.setMax(getMaxVolume());
        volumeSeekBar.setProgress(getCurrentVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar arg, int progress, boolean fromUser) {
                // Every progress change writes the stream volume, including the programmatic
                // setProgress calls in showAtLocation and setVolumeRange. Flag 0 means the system
                // volume panel is not shown.
                setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setContentView(view);
    }

    private void onPrevClicked() {
        if (callback != null) {
            callback.showResult();
            restorePlaying();
        }
    }

    /**
     * playing only toggles when a presenter exists, and the icon is refreshed through
     * updatePlayIcon.
     */
    private void onPlayClicked() {
        if (callback != null) {
            playing = !playing;
            callback.hideResult();
            updatePlayIcon();
        }
    }

    private void onNextClicked() {
        if (callback != null) {
            callback.enableInput();
            restorePlaying();
        }
    }

    /**
     * Does not refresh the icon; the new value takes effect on the next updatePlayIcon call.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * get current music device volume
     *
     * @return int
     */
    private int getCurrentVolume() {
        int volume = 0;
        try {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volume;
    }

    /**
     * Updates the icon only when the flag actually changes from false to true.
     */
    private void restorePlaying() {
        if (!playing) {
            playing = true;
            updatePlayIcon();
        }
    }

    /**
     * Edits the seek bar's layout params in place, which assumes its parent is a FrameLayout; any
     * other parent makes the cast throw ClassCastException. Visible mode uses WRAP_CONTENT with
     * margins of 80 dp on top and 30 dp below. Hidden mode uses a fixed 87 dp height with no
     * margins.
     */
    public void setPlayStatusVisible(boolean visible) {
        if (visible) {
            playStatusLayout.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.bottomMargin = ScreenUtils2.dpToPx(30f);
            params.topMargin = ScreenUtils2.dpToPx(80f);
        } else {
            playStatusLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
            params.height = ScreenUtils2.dpToPx(87f);
            params.bottomMargin = 0;
            params.topMargin = 0;
        }
    }

    /**
     * An overload with an extra argument, not an override, so the plain four-argument call skips
     * the top-activity check, the volume sync and the icon update. Exceptions from showing are
     * logged, not rethrown.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, boolean isRecording) {
        if (!ToastUtils2.isTopActivity(activity)) {
            return;
        }
        this.playing = isRecording;
        // 显示前再同步一下音量
        if (volumeSeekBar != null && audioManager != null) {
            volumeSeekBar.setProgress(getCurrentVolume());
        }
        updatePlayIcon();
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            FileLogUtils.debug("SoundChangePop", "showAtLocation Exception");
        }
    }

    /**
     * Posted to the main thread. recording with playing shows stop_record, recording without
     * playing shows stop, playing alone shows stop, and neither shows play.
     */
    public void updatePlayIcon() {
        ToastUtils2.runOnMainThread(() -> {
            if (recording) {
                if (playing) {
                    playButton.setImageResource(R.drawable.selector_stop_record_step);
                } else {
                    playButton.setImageResource(R.drawable.selector_stop_step);
                }
            } else {
                if (playing) {
                    playButton.setImageResource(R.drawable.selector_stop_step);
                } else {
                    playButton.setImageResource(R.drawable.selector_play_step);
                }
            }
        });
    }

    /**
     * set music device volume
     *
     * @param volume
     */
    private void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Changes only the flag; the icon keeps its old image until updatePlayIcon runs.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Ignores pairs outside 0 to max: (5, 15) is applied, while (16, 15) and (-1, 15) are dropped.
     * setMax comes first because setProgress clamps to the current maximum; with an old max of 7,
     * a progress of 10 set first would become 7. The new progress also writes the stream volume
     * through the listener.
     */
    public void setVolumeRange(int old, int max) {
        if (old >= 0 && old <= max) {
            volumeSeekBar.setMax(max);
            volumeSeekBar.setProgress(old);
        }
    }
}
