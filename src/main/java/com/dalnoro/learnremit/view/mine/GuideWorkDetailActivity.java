/*
 * Shows the details of one submitted work, fetched by its id. onCreate takes the "id" extra and
 * posts it as wsId. The reply fills the text fields, an image list, one video link and one voice
 * clip. Image taps open a numbered full-screen preview, and the video icon stops voice playback
 * before passing videoUrl to VideoViewActivity. The cbPlay checkbox drives one shared MediaPlayer:
 * checking it prepares voiceUrl and starts a 50 ms Timer that mirrors the position into the seek
 * bar and elapsed label. Unchecking cancels the timer and saves the position for the next check.
 */
package com.dalnoro.learnremit.view.mine;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.previewlibrary.GPreviewBuilder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.VideoViewActivity;
import com.dalnoro.learnremit.view.bean.UserViewInfo;
import com.dalnoro.learnremit.view.home.adapter.ImageAdapter;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指导员作品详情
 */
public class GuideWorkDetailActivity extends BaseActivity {

    /**
     * Filled only from the detail response; each label except the title and content gets a fixed
     * Chinese prefix.
     */
    private TextView tvWorkTitle, tvSchoolName, tvGradeName, tvClassName, tvUserName, tvUserPhone, tvActName, tvContent;
    private String id;
    private FrameLayout flVideo;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    /**
     * The same list instance backs imageAdapter and is handed to the preview, so clearing and
     * refilling it here is what both of them see.
     */
    private List<UserViewInfo> imageList = new ArrayList<>();
    /**
     * Both URLs stay empty until the response lists audio or video.
     */
    private String voiceUrl = "";
    private String videoUrl = "";
    SeekBar seekBar;
    CheckBox cbPlay;
    private TextView tvTotalTime, tvStartTime, tvTitle;
    /**
     * True while the user drags the seek bar, so the timer does not overwrite the thumb mid-drag.
     * onDestroy also sets it so that a pending tick skips the player.
     */
    private boolean isSeekBarChanging;

    /**
     * A single player is created with the activity and reused through reset. onDestroy releases it
     * and sets it to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Timer timer;
    private ImageView ivVideoPlay;
    private CardView cbPlayVoice;
    /**
     * Formats millisecond counts as mm:ss in UTC so they read as durations, for example 95000 ms
     * gives "01:35" with no local offset added.
     */
    private SimpleDateFormat format;
    private String shtId;
    private LinearLayoutManager layoutManager;
    /**
     * The millisecond position saved on uncheck. It starts at 0, so the first play begins at the
     * start.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_guide_work_detail);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        if (getIntent().getExtras() != null) {
            id = getIntent().getStringExtra("id");
            // onSuccess writes to the view fields, so it depends on initView below having assigned
            // them before the reply is handled.
            getWorkDetail(id);
        }
        initView();
        initClick();

    }

    /**
     * On success the screen is filled from "data". Otherwise the server message is toasted and the
     * activity closes, and a JSON parse failure also closes it.
     */
    private void getWorkDetail(String id) {
        PostRequest request = OkGo.post(ConstantUtils.guideWsDetail).params("wsId", id);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String success = jsonObject.optString("success");
                    String message = jsonObject.optString("message");
                    // optString turns a boolean true into "true", so both a boolean and a string
                    // flag pass this check.
                    if (success.equals("true")) {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        tvWorkTitle.setText(optJSONObject.optString("wsTitle"));
                        tvSchoolName.setText("学校：" + optJSONObject.optString("schoolName"));
                        tvGradeName.setText("年级：" + optJSONObject.optString("gradeName"));
                        tvClassName.setText("班级：" + optJSONObject.optString("classes"));
                        tvUserName.setText("姓名：" + optJSONObject.optString("stuName"));
                        tvUserPhone.setText("手机：" + optJSONObject.optString("mobileTm"));
                        tvActName.setText("活动：" + optJSONObject.optString("actName"));
                        tvContent.setText(optJSONObject.optString("wsText"));
                        // A JSON null wsText comes back from optString as the text "null", which
                        // hides the content view. A missing key gives "", so the view stays
                        // visible but empty.
                        if (optJSONObject.optString("wsText").equals("null")) {
                            tvContent.setVisibility(View.GONE);
                        }

                        JSONArray wsImgList = optJSONObject.optJSONArray("wsImgList");
                        if (wsImgList != null && wsImgList.length() != 0) {//图片
                            imageList.clear();
                            for (int i = 0; i < wsImgList.length(); i++) {
                                // Each entry is a path appended to a fixed media base prefix.
                                imageList.add(new UserViewInfo("https://media.example/zwpgupl" + wsImgList.get(i)));
                            }
                            // The adapter is attached only when there are images; with none, the
                            // list is hidden instead.
                            recyclerView.setAdapter(imageAdapter);
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                        }
                        JSONArray wsVideoList = optJSONObject.optJSONArray("wsVideoList");
                        if (wsVideoList != null && wsVideoList.length() != 0) {//视频
                            // Only the first video is used; any others are ignored.
                            videoUrl = "https://media.example/zwpgupl" + wsVideoList.get(0);
                            flVideo.setVisibility(View.VISIBLE);

                        } else {
                            flVideo.setVisibility(View.GONE);
                        }
                        JSONArray wsAudioList = optJSONObject.optJSONArray("wsAudioList");
                        if (wsAudioList != null && wsAudioList.length() != 0) {//语音
                            // Only the first audio entry is used, and the voice card is shown only
                            // when one exists.
                            voiceUrl = "https://media.example/zwpgupl" + wsAudioList.get(0);
                            cbPlayVoice.setVisibility(View.VISIBLE);

                        } else {
                            cbPlayVoice.setVisibility(View.GONE);
                        }
                    } else {
                        showTextToastShort(getApplicationContext(), message);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showTextToastShort(getApplicationContext(), "数据解析失败");
                    finish();
                }
            }
        });
    }

    private void initView() {
        cbPlayVoice = findViewById(R.id.cd_play_voice);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new MySeekBar());
        ivVideoPlay = findViewById(R.id.iv_video_play);
        cbPlay = (CheckBox) findViewById(R.id.cb_play);//音频按钮
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        // The adapter wraps imageList itself, so later changes to the list followed by
        // notifyDataSetChanged show the new images.
        recyclerView = findViewById(R.id.ivList);
        imageAdapter = new ImageAdapter(this, imageList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        tvTitle = findViewById(R.id.tv_title);
        tvWorkTitle = findViewById(R.id.tv_work_title);
        tvSchoolName = findViewById(R.id.tv_school_name);
        tvGradeName = findViewById(R.id.tv_grade_name);
        tvClassName = findViewById(R.id.tv_class_name);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserPhone = findViewById(R.id.tv_user_phone);
        tvActName = findViewById(R.id.tv_act_name);
        tvContent = findViewById(R.id.tv_content);
        flVideo = findViewById(R.id.fl_video);
        format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        tvTitle.setText("作品详情页");
    }


    /**
     * This must run after initView, because it attaches listeners to ivVideoPlay, cbPlay and
     * imageAdapter, which are null until then.
     */
    private void initClick() {
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
        });

        ivVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the box was checked, unchecking it runs the pause branch of the checkbox
                // listener first: it cancels the timer, saves the position and resets the player.
                // So the isPlaying check below usually finds the player stopped.
                cbPlay.setChecked(false);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    isSeekBarChanging = false;
                    mediaPlayer.stop();
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", videoUrl);
                readyGo(VideoViewActivity.class, bundle);
            }
        });

        cbPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking while already playing does nothing; otherwise a new Timer is created on
                // each check.
                if (b) {
                    if (!mediaPlayer.isPlaying()) {
                        // initMediaPlayer resets and asynchronously prepares voiceUrl. Playback
                        // then resumes from currentPosition once prepared.
                        initMediaPlayer(); //初始化播放器MediaPlayer
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer's own thread: the seek bar is updated
                                // here, and the label update is posted to the UI thread.
                                if (!isSeekBarChanging) {
                                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                    runOnUiThread(updateUI);
                                }
                            }


                            Runnable updateUI = new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        // Despite its name, tvTotalTime shows the elapsed
                                        // position. The duration goes to tvStartTime in
                                        // onPrepared.
                                        tvTotalTime.setText("" + format.format(mediaPlayer.getCurrentPosition()));
                                    }
                                }
                            };
                        }, 0, 50);
                    }
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (mediaPlayer.isPlaying()) {
                        // For example, pausing at 12345 ms stores 12345. This re-prepare does not
                        // start playback because the box is now unchecked, and the next check
                        // seeks back to 12345 once prepared.
                        currentPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.reset();
                        initMediaPlayer();
                    }

                }
            }
        });


        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The preview animates from the thumbnails' on-screen rectangles, so their bounds
                // are recorded from the first visible row onward before it starts.
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                computeBoundsBackward(firstItemPosition);
                GPreviewBuilder.from(GuideWorkDetailActivity.this)
                        .setData(imageList)
                        .setCurrentIndex(position)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start();
            }
        });
    }


    /**
     * Seek bar units are milliseconds because onPrepared sets the max to the duration; seeking
     * happens only when the drag ends.
     */
    public class MySeekBar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = false;
            mediaPlayer.seekTo(seekBar.getProgress());

        }
    }


    /**
     * reset returns the player to idle, which setDataSource requires on reuse. prepareAsync
     * returns at once; playback starts in onPrepared if the box is still checked. Failures
     * uncheck the box.
     */
    public void initMediaPlayer() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voiceUrl);
            mediaPlayer.setLooping(true); // 循环
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Setting the max to the duration in milliseconds lets progress values go
                    // straight to seekTo and to the timer updates.
                    seekBar.setMax(mediaPlayer.getDuration());  //获取音乐时长
                    tvStartTime.setText("" + format.format(mediaPlayer.getDuration()));
                    tvTotalTime.setText("00:00");
                    if (cbPlay.isChecked()) {
                        // start comes before seekTo(currentPosition), so a resume jumps to the
                        // saved position; with 0 it plays from the beginning.
                        player.start();
                        player.seekTo(currentPosition);
                    }
                }
            });
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                showTextToastShort(getApplicationContext(), "音频加载失败");
                cbPlay.setChecked(false);
                // Returning true marks the error as handled, so MediaPlayer does not also call a
                // completion listener.
                return true;
            });
            mediaPlayer.prepareAsync(); // 准备


        } catch (Exception e) {
            e.printStackTrace();
            showTextToastShort(getApplicationContext(), "音频加载失败");
            // The uncheck is posted so it does not re-enter the checkbox listener while that
            // listener is still inside initMediaPlayer.
            cbPlay.post(() -> cbPlay.setChecked(false));
        }
    }

    /**
     * Goes from the given index to the end of imageList. Items with no laid-out view, such as rows
     * scrolled off screen, get an empty Rect, and items before the index keep whatever bounds they
     * had.
     */
    private void computeBoundsBackward(int lastItem) {
        for (int i = lastItem; i < imageList.size(); i++) {
            View itemView = layoutManager.findViewByPosition(i);
            Rect bounds = new Rect();
            if (itemView != null) {
                ImageView thumbView = itemView.findViewById(R.id.iv_sht_image);
                thumbView.getGlobalVisibleRect(bounds);
            }
            imageList.get(i).setBounds(bounds);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the player is released and nulled, so a timer tick already
        // underway stops touching the player.
        isSeekBarChanging = true;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
