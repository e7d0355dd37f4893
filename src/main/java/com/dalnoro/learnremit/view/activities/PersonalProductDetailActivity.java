/*
 * Fetches one submitted work by the wsId and actId extras and fills the screen with its title,
 * formatted time, text, pictures, recording and video. onCreate wires the picture adapter to
 * imageList, which show later refills, and wires the play checkbox to playAudio; load then sends
 * the request whose reply feeds show. title, load and show are protected, so a subclass can give
 * another heading or data source and still reuse the layout and media handling. The single
 * MediaPlayer lives as long as the activity and is released in onDestroy.
 */
package com.dalnoro.learnremit.view.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.VideoViewActivity;
import com.dalnoro.learnremit.view.activities.bean.ShtDetailBean;
import com.dalnoro.learnremit.view.bean.UserViewInfo;
import com.dalnoro.learnremit.view.home.adapter.ImageAdapter;
import com.dalnoro.learnremit.weigth.DateUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.previewlibrary.GPreviewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品详情: the user's work for an activity (extras wsId, actId): title, upload time, text, its
 * pictures (tap for the preview), its video and its recording.
 */
public class PersonalProductDetailActivity extends BaseActivity {

    /** Where the server's media paths live. */
    protected static final String MEDIA = "https://statics.example/zwpgupl";
    /**
     * Shared by the adapter and the preview builder: show clears and refills this same list, so
     * both see the new pictures without being rebuilt.
     */
    private final List<UserViewInfo> imageList = new ArrayList<>();
    /**
     * One player is reused for every play; playAudio resets it before setting each new source.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Stays null until show finds at least one recording; only the first recording is kept.
     */
    private String audioUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.actitity_sht_detail);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(title());
        RecyclerView ivList = findViewById(R.id.ivList);
        ivList.setLayoutManager(new LinearLayoutManager(this));
        ImageAdapter imageAdapter = new ImageAdapter(this, imageList);
        // The preview opens on the tapped picture and shows a numeric indicator across all entries
        // of imageList.
        imageAdapter.setOnItemClickListener((adapter, view, position) -> GPreviewBuilder.from(this)
                .setData(imageList).setCurrentIndex(position).setType(GPreviewBuilder.IndicatorType.Number).start());
        ivList.setAdapter(imageAdapter);
        ((CheckBox) findViewById(R.id.cb_play)).setOnCheckedChangeListener((button, checked) -> playAudio(checked));
        load();
    }

    protected String title() {
        return "作品详情";
    }

    protected void load() {
        OkGo.<String>post(ConstantUtils.appFindWsDetail)
                .params("wsId", String.valueOf(getIntent().getStringExtra("wsId")))
                .params("actId", String.valueOf(getIntent().getStringExtra("actId")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ShtDetailBean bean = JSON.parseObject(response.body(), ShtDetailBean.class);
                        // A reply that parses but reports failure shows a notice and leaves the
                        // screen unfilled.
                        if (!bean.isSuccess()) {
                            showTextToastShort(PersonalProductDetailActivity.this, "作品不存在");
                            return;
                        }
                        ShtDetailBean.DataDTO data = bean.getData();
                        show(data.getWsTitle(), data.getCreated(), data.getWsText(), data.getWsImgList(),
                                data.getWsAudioList(), data.getWsVideoList());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        showTextToastShort(PersonalProductDetailActivity.this, "网络请求失败");
                    }
                });
    }

    /** Shows a work or a review; created is epoch milliseconds, the media are server paths. */
    protected void show(String title, String created, String text, List<String> images, List<String> audios, List<String> videos) {
        ((TextView) findViewById(R.id.tv_sht_title)).setText(title);
        // created must be a decimal millisecond count. A null or non-numeric value makes parseLong
        // throw, and the date is then blanked instead of crashing.
        try {
            ((TextView) findViewById(R.id.tv_date)).setText(DateUtils.longToString(Long.parseLong(created), "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            ((TextView) findViewById(R.id.tv_date)).setText("");
        }
        ((TextView) findViewById(R.id.tv_content)).setText(text);
        // Clearing first keeps a second call from appending to the pictures left by the first.
        imageList.clear();
        for (String image : images) {
            imageList.add(new UserViewInfo(MEDIA + image));
        }
        ((RecyclerView) findViewById(R.id.ivList)).getAdapter().notifyDataSetChanged();
        // The play card is shown only when at least one recording exists, and only the first entry
        // of the list is used.
        if (!audios.isEmpty()) {
            audioUrl = MEDIA + audios.get(0);
            findViewById(R.id.cd_play_voice).setVisibility(View.VISIBLE);
        }
        // Likewise only the first video is offered. Its full address is captured by the click
        // listener and passed to VideoViewActivity under the key url.
        if (!videos.isEmpty()) {
            String videoUrl = MEDIA + videos.get(0);
            findViewById(R.id.fl_video).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_video_play).setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("url", videoUrl);
                readyGo(VideoViewActivity.class, bundle);
            });
        }
    }

    private void playAudio(boolean play) {
        try {
            if (play) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioUrl);
                // prepareAsync returns at once. When preparation ends, playback starts only if the
                // box is still checked, so unchecking it during the wait prevents a late start.
                mediaPlayer.setOnPreparedListener(mp -> {
                    if (((CheckBox) findViewById(R.id.cb_play)).isChecked()) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            showTextToastShort(this, "音频无法播放");
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the player's resources; it must not be used after this.
        mediaPlayer.release();
        super.onDestroy();
    }
}
