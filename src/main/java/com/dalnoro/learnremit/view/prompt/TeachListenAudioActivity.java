/*
 * Lists the audio tracks under one second-level entry and plays one of them at a time through a
 * single MediaPlayer that the adapter owns. initData reads the "id" extra, requests the track list
 * and appends the result to the adapter. Tapping a row's button records a watch, resets the player
 * and prepares the new source in the background; the prepared listener starts playback and redraws
 * the list. On each redraw, convert builds a CountDownTimer for the row at lastPos that writes the
 * player position to that row's label once a second. The rows share lastPos, prepared, timer and
 * timerHolder, and onDestroy releases the player and cancels the timer.
 */
package com.dalnoro.learnremit.view.prompt;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.util.onKeyDownUtil;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.bean.TeachListenAudioBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TeachListenAudioActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    /**
     * This is the "id" extra set by the second-level screen, and it is sent as the secondId query
     * parameter.
     */
    private String secondId;
    private TeachListenAudioAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_teach_listen_audio);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initView();
        initData();
    }

    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TeachListenAudioAdapter();
        recyclerView.setAdapter(adapter);
        tvTitle.setText("音频列表");
        secondId=getIntent().getStringExtra("id");
        getData();
    }

    /**
     * The response is ignored. It is called only when a different row starts loading, not when a
     * paused track resumes.
     */
    public void saveWatch(String id) {
        //保存观看记录
        OkGo.<String>get(ConstantUtils.SaveOptCrseWatch)
                .params("thirdId", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    private void getData() {
        OkGo.<String>get(ConstantUtils.OptcrseThirdList)
                .params("secondId",secondId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        TeachListenAudioBean bean=JSON.parseObject(response.body(),TeachListenAudioBean.class);
                        if (bean.isSuccess()) {
                            // No separate list is kept here; rows are located later through
                            // getItemPosition.
                            adapter.addData(bean.getData());
                        } else if (!bean.isSuccess() && bean.getStatus() == 44) {
                            ActivityCollector.finishAll();
                            BaseActivity.showTextToastShort(TeachListenAudioActivity.this, "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(TeachListenAudioActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(TeachListenAudioActivity.this);
                            startActivity(intent);
                        }
                    }
                });
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);

        ivBack.setOnClickListener(v -> TeachListenAudioActivity.this.finish());
    }

    private class TeachListenAudioAdapter extends BaseQuickAdapter<TeachListenAudioBean.DataDTO, TeachListenAudioAdapter.ItemHolder> {

        /**
         * There is one countdown for the whole adapter, and it is rebuilt every time the selected
         * row is bound.
         */
        private CountDownTimer timer;

        /**
         * This is the adapter position of the row whose track is loaded or loading, and -1 means
         * none.
         */
        private int lastPos = -1;
        /**
         * This is the holder the current timer writes to. It lets convert cancel the timer when
         * that holder is recycled for another row.
         */
        private ItemHolder timerHolder;
        /**
         * This is true only between the prepared callback and the next reset or error. It decides
         * whether the player's duration and position are read at all.
         */
        private boolean prepared;
        MediaPlayer mediaPlayer = new MediaPlayer();
        /**
         * With UTC, a millisecond count formats as elapsed time with no zone offset. Because of
         * mm, the minutes wrap past an hour, so 3723000 ms shows "02:03".
         */
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");

        public TeachListenAudioAdapter() {
            super(R.layout.item_teach_listen_audio);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        protected void convert(ItemHolder helper, TeachListenAudioBean.DataDTO dto) {
            helper.tvName.setText(dto.getTitle());
            // Only the row at lastPos shows as selected, and it runs a timer while it plays.
            // Rebinding that row cancels the old timer first, so only one timer ever ticks.
            if (lastPos == getItemPosition(dto)) {
                helper.ivBtn.setSelected(true);
                //初始化定时器
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // The timer lasts for the rest of the track and ticks once a second. The label
                // shows the player's position as mm:ss, so 83000 ms reads "01:23".
                timer = new CountDownTimer(prepared ? mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() : 0, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        helper.tvAudioTime.setText("" + format.format(mediaPlayer.getCurrentPosition()));
                    }

                    @Override
                    public void onFinish() {
                        timer.cancel();
                        lastPos = -1;
                        helper.ivBtn.setSelected(false);
                        helper.tvAudioTime.setText("00:00");
                    }
                };
                timerHolder = helper;
                // A paused row gets a timer here, but the timer is not started, so its label is
                // not updated.
                if (prepared && dto.isPlaying) {
                    timer.start();
                }
            } else {
                helper.ivBtn.setSelected(false);
                helper.tvAudioTime.setText("00:00");
                // A recycled holder now shows another row, so the timer is stopped only if it was
                // writing into this holder. Otherwise it would keep writing this track's time into
                // the wrong row.
                if (timer != null && timerHolder == helper) {
                    timer.cancel();
                    timer = null;
                }
            }

            helper.ivBtn.setOnClickListener(v -> {
                // Taps are ignored whenever onKeyDownUtil.isClickAllowed() returns false.
                if (onKeyDownUtil.isClickAllowed()) {
                    if (lastPos != getItemPosition(dto)) {
                        saveWatch(dto.getId());
                        dto.setPlaying(true);
                        // The reset has to come before initMediaPlayer because MediaPlayer accepts
                        // setDataSource only in its idle state. Clearing prepared keeps convert
                        // from reading duration or position from a player that has no source.
                        mediaPlayer.reset();
                        prepared = false;
                        helper.ivBtn.setSelected(true);
                        lastPos = getItemPosition(dto);
                        initMediaPlayer(dto);
                        // A full redraw deselects the old row; the timer starts once the new track
                        // is prepared.
                        notifyDataSetChanged();
                    } else if (prepared) {
                        if (dto.isPlaying) {
                            mediaPlayer.pause();
                            helper.ivBtn.setSelected(false);
                            dto.isPlaying = false;
                            // Cancelling the timer freezes the label at the position where
                            // playback paused.
                            if (timer != null) {
                                timer.cancel();
                            }
                        } else {
                            mediaPlayer.start();
                            helper.ivBtn.setSelected(true);
                            dto.isPlaying = true;
                            // The redraw lets convert build a new timer for the remaining time and
                            // start it, because prepared and isPlaying are both true again.
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        /**
         * prepareAsync() returns at once; playback starts and the rows redraw once the source is
         * ready. Any failure clears lastPos, so no row stays loaded.
         */
        public void initMediaPlayer(TeachListenAudioBean.DataDTO dto) {
            try {
                // With no URL, the player is left reset and idle, and lastPos is cleared.
                if (TextUtils.isEmpty(dto.getAudioUrl())) {
                    Toast.makeText(getContext(), "音频数据为空", Toast.LENGTH_SHORT).show();
                    lastPos = -1;
                    return;
                }
                mediaPlayer.setDataSource("https://media.example/zwpgupl" + dto.getAudioUrl());
                mediaPlayer.setLooping(false);
                // Playback starts only here, and the redraw then starts the selected row's timer.
                mediaPlayer.setOnPreparedListener(mp -> {
                    prepared = true;
                    mp.start();
                    notifyDataSetChanged();
                });
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    prepared = false;
                    lastPos = -1;
                    notifyDataSetChanged();
                    return true;
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                lastPos = -1;
            }
        }

        /**
         * This releases the player, so the adapter must not use it afterwards. It is called only
         * from onDestroy.
         */
        public void cancelAllTimers() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (timer != null) {
                timer.cancel();
            }
        }

        public class ItemHolder extends BaseViewHolder {
            private final TextView tvName;
            private final TextView tvAudioTime;
            private final ImageView ivBtn;

            public ItemHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tv_audio_title);
                tvAudioTime = view.findViewById(R.id.tv_audio_time);
                ivBtn = view.findViewById(R.id.iv_btn);

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelAllTimers();
        }
    }
}
