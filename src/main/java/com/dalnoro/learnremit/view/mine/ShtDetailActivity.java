/*
 * Displays one submitted work fetched by its shtId: getShtDetail posts the id, then fills the
 * title, text, creation date, a coloured status badge, an image list and the audio and video
 * entries from the first file of each list. Audio plays in place through a single MediaPlayer
 * driven by the cbPlay checkbox. Each start loads voiceUrl afresh, and a Timer ticking every 50 ms
 * copies the position to the SeekBar and the elapsed-time text unless a drag has set
 * isSeekBarChanging. Video opens VideoViewActivity, images open a full-screen preview, and
 * onDestroy releases the player and cancels the timer.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.previewlibrary.GPreviewBuilder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.VideoViewActivity;
import com.dalnoro.learnremit.view.activities.bean.ShtDetailBean;
import com.dalnoro.learnremit.view.bean.UserViewInfo;
import com.dalnoro.learnremit.view.home.adapter.ImageAdapter;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * 作品详情
 */
public class ShtDetailActivity extends BaseActivity {
    private CardView cbPlayVoice;
    private TextView tvShtTitle;
    private TextView tvDate;
    private TextView tvContent;
    private TextView tvFlag;
    private FrameLayout flVideo;
    private Button btnLookReview;
    SeekBar seekBar;
    private ImageView ivVideoPlay;
    CheckBox cbPlay;
    private TextView tvTotalTime;
    private TextView tvStartTime;
    private SimpleDateFormat format;
    /**
     * The same list object is handed to ImageAdapter and to the preview builder, so both see the
     * entries refilled in getShtDetail and the bounds written by computeBoundsBackward.
     */
    private List<UserViewInfo> imageList = new ArrayList<>();  //图片集合
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private LinearLayoutManager layoutManager;
    private String voiceUrl="";
    private String videoUrl="";
    private String shtId;
    private String status;
    /**
     * A single instance is reused for every load: initMediaPlayer resets it before each data
     * source, and onDestroy releases it and sets the field to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();// 创建媒体播放器
    //保存当前播放的位置
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.actitity_sht_detail);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(),findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        initTitle();
        initView();
        initClick();
        // Without extras nothing is requested, so shtId stays null and the views keep their layout
        // defaults.
        if (getIntent().getExtras()!=null){
            shtId = getIntent().getStringExtra("shtId");
            status = getIntent().getStringExtra("status");
            //判断是否显示看点评
            if (status!=null){
                // Only the status string "2" shows the review button; a missing status leaves the
                // button as the layout defines it.
                if (status.equals("2")){
                    btnLookReview.setVisibility(View.VISIBLE);
                }else {
                    btnLookReview.setVisibility(View.GONE);
                }
            }
            getShtDetail(shtId);
        }
    }

    private void initClick() {
        // Opening the video first unchecks the audio box; when the box was checked, this runs the
        // pause branch of the listener below at once, saving the position and resetting the
        // player.
        ivVideoPlay.setOnClickListener(view -> {
            cbPlay.setChecked(false);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                isSeekBarChanging = false;
                mediaPlayer.stop();
            }
            Bundle bundle = new Bundle();
            // VideoViewActivity receives the full URL under the key "url"; it stays empty until
            // getShtDetail has filled it.
            bundle.putString("url",videoUrl);
            readyGo(VideoViewActivity.class,bundle);
        });

        // Checking starts playback and unchecking pauses it. A pause saves the position, resets
        // the player and reloads the source, so the next check resumes from currentPosition after
        // a fresh prepare.
        cbPlay.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                // initMediaPlayer resets the player and prepares voiceUrl asynchronously, so every
                // start() follows a fresh load, from currentPosition once prepared.
                if (!mediaPlayer.isPlaying()) {
                    initMediaPlayer();
                    if (timer != null) {
                        timer.cancel();
                    }
                    // The new timer runs with no delay and a 50 ms period, about 20 updates a
                    // second. Its task runs off the main thread, so the text update is posted with
                    // runOnUiThread.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        Runnable updateUI = new Runnable() {
                            @Override
                            public void run() {
                                // 线程要执行的代码
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    tvTotalTime.setText("" + format.format(mediaPlayer.getCurrentPosition()));
                                }
                            }
                        };
                        @Override
                        public void run() {
                            // While the user drags the SeekBar this flag skips the tick, so the
                            // timer does not pull the thumb back under the finger.
                            if (!isSeekBarChanging) {
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                runOnUiThread(updateUI);
                            }
                        }
                    }, 0, 50);
                }
            } else {
                if (mediaPlayer.isPlaying()) {
                    // The position in milliseconds is saved before reset() discards the loaded
                    // source; onPrepared seeks back to it on the next start.
                    currentPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.reset();
                    // The reload prepares the source again, but onPrepared does not start it
                    // because the box is unchecked by now; it only refreshes the SeekBar maximum
                    // and the duration text.
                    initMediaPlayer();
                }
            }
        });

        //图片点击查看大图
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                //调整位置计算
                computeBoundsBackward(layoutManager.findFirstVisibleItemPosition());
                // computeBoundsBackward has just stored each laid-out thumbnail's on-screen
                // rectangle in imageList, and the clicked adapter position becomes the preview's
                // starting index.
                GPreviewBuilder.from(ShtDetailActivity.this)
                        .setData(imageList)
                        .setCurrentIndex(position)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start();
            }
        });

        // Only shtId is passed to LookShtActivity; onCreate makes this button visible only for
        // status "2".
        btnLookReview.setOnClickListener(view -> {
            Intent intent = new Intent(this,LookShtActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("shtId",shtId);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    /**
     * A new timer is created on each play start. The previous one is cancelled then, and the last
     * one in onDestroy.
     */
    private Timer timer;
    /**
     * Loads voiceUrl into the shared player. reset() comes first because setDataSource is only
     * allowed in the idle state. prepareAsync() returns at once; playback starts in onPrepared if
     * the box is still checked. Failures, including an empty voiceUrl, uncheck the box.
     */
    public void initMediaPlayer() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voiceUrl);// 指定音频文件的路径
            mediaPlayer.setLooping(true);// 设置是否需要循环播放

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Max and progress are both in milliseconds, so the timer's getCurrentPosition
                    // and the seekTo in onStopTrackingTouch need no conversion.
                    seekBar.setMax(mediaPlayer.getDuration());
                    // tvStartTime receives the total duration and tvTotalTime the elapsed time.
                    // For example, a 75000 ms clip shows "01:15" here, and the elapsed text
                    // restarts at "00:00".
                    tvStartTime.setText(""+format.format(mediaPlayer.getDuration()));
                    tvTotalTime.setText("00:00");
                    if (cbPlay.isChecked()) {
                        player.start();
                        // start() comes before seekTo. A resume after pausing at 12300 ms
                        // therefore begins playing and then jumps to 12300; currentPosition is 0
                        // until the first pause.
                        player.seekTo(currentPosition);
                    }
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not go on to call a
            // completion listener.
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                cbPlay.setChecked(false);
                return true;
            });
            mediaPlayer.prepareAsync();// 让MediaPlayer进入到准备状态
        } catch (Exception e) {
            e.printStackTrace();
            // The uncheck is posted rather than done inline because this method is called from the
            // checked-change listener, and a direct change would re-enter that listener before it
            // returns.
            cbPlay.post(() -> cbPlay.setChecked(false));
        }
    }
    private boolean isSeekBarChanging;//互斥变量，防止定时器与SeekBar拖动时进度冲突

    private void initView() {
        cbPlayVoice = findViewById(R.id.cd_play_voice);
        tvShtTitle = findViewById(R.id.tv_sht_title);
        tvDate = findViewById(R.id.tv_date);
        tvContent = findViewById(R.id.tv_content);
        tvFlag = findViewById(R.id.tv_flag);
        flVideo = findViewById(R.id.fl_video);
        btnLookReview = findViewById(R.id.btn_look_reviews);
        seekBar = findViewById(R.id.seekbar);
        // MySeekBar toggles isSeekBarChanging around a drag and seeks the player on release.
        seekBar.setOnSeekBarChangeListener(new MySeekBar());
        ivVideoPlay = findViewById(R.id.iv_video_play);
        cbPlay = (CheckBox) findViewById(R.id.cb_play);
        tvTotalTime = findViewById(R.id.tv_total_time);
        tvStartTime = findViewById(R.id.tv_start_time);
        // Formats a millisecond count as a Date in UTC, so 75000 gives "01:15", and minutes wrap
        // after an hour.
        format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        recyclerView = findViewById(R.id.ivList);
        // The adapter is built over imageList here but is attached to the RecyclerView only in
        // getShtDetail, once images arrive.
        imageAdapter = new ImageAdapter(this,imageList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }
    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finish());
        tvTitle.setText("作品详情");
    }

    /**
     * Posts shtId to the detail endpoint. The UI is filled only when the parsed bean reports
     * success, and no error callback is overridden, so a failed request leaves the screen as laid
     * out.
     */
    private void getShtDetail(String shtId){
        OkGo.<String>post(ConstantUtils.appFindWsShtDetail)
                .params("shtId",shtId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ShtDetailBean bean = JSON.parseObject(response.body(), ShtDetailBean.class);
                        if (bean.isSuccess()){
                            //处理音频
                            int size = bean.getData().getWsAudioList().size();
                            // Only the first audio file is used, prefixed with the fixed
                            // static-file base. An empty list hides the play card and leaves
                            // voiceUrl empty.
                            if (size==0){
                                //隐藏播放音频布局
                                cbPlayVoice.setVisibility(View.GONE);
                            }else {
                                List<String> audios = new ArrayList<>();
                                audios.addAll(bean.getData().getWsAudioList());
                                voiceUrl = "https://statics.example/zwpgupl" + audios.get(0);
                                cbPlayVoice.setVisibility(View.VISIBLE);
                            }
                            //处理视频
                            int videoSize =bean.getData().getWsVideoList().size();
                            // The video list follows the same rule: only the first entry is used,
                            // and an empty list hides the video frame.
                            if (videoSize==0){
                                //隐藏视频布局
                                flVideo.setVisibility(View.GONE);
                            }else {
                                List<String> videos = new ArrayList<>();
                                videos.addAll(bean.getData().getWsVideoList());
                                videoUrl = "https://statics.example/zwpgupl" + videos.get(0);
                                flVideo.setVisibility(View.VISIBLE);
                            }
                            //处理图片
                            int imgSize = bean.getData().getWsImgList().size();
                            // Each image path gets the same base prefix. The list is cleared first
                            // so a second load does not duplicate entries, and an empty list
                            // leaves the adapter unattached.
                            if (imgSize!=0){
                                imageList.clear();
                                for (int i = 0; i<bean.getData().getWsImgList().size();i++){
                                    String url = bean.getData().getWsImgList().get(i);
                                    imageList.add(new UserViewInfo("https://statics.example/zwpgupl"+url));
                                }
                                recyclerView.setAdapter(imageAdapter);
                                imageAdapter.notifyDataSetChanged();
                            }

                            tvShtTitle.setText(bean.getData().getWsTitle());
                            tvContent.setText(bean.getData().getWsText());

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                            // created is taken through its string form and parsed as epoch
                            // milliseconds, then formatted as yyyy.MM.dd in the device's default
                            // time zone. A value that is not a whole number makes parseLong throw.
                            String date = sdf.format(new Date(Long.parseLong(String.valueOf(bean.getData().getCreated()))));
                            tvDate.setText(date);

                            //处理状态
                            String shtStatus = bean.getData().getStatus();
                            // The flag's background is cast to GradientDrawable so its 1 px
                            // outline can be recoloured to match the text. Status "0" to "3" map
                            // to not reviewed, assigned, reviewed and saved only, and any other
                            // value falls to the refunded label.
                            GradientDrawable background = (GradientDrawable) tvFlag.getBackground();
                            switch (shtStatus){
                                case "0":
                                    tvFlag.setText("未点评");
                                    tvFlag.setTextColor(Color.parseColor("#EE7A7A"));
                                    background.setStroke(1, Color.parseColor("#EE7A7A"));
                                    break;
                                case "1":
                                    tvFlag.setText("已分配");
                                    GradientDrawable background1 = (GradientDrawable) tvFlag.getBackground();
                                    background1.setStroke(1, Color.parseColor("#1677FF"));
                                    tvFlag.setTextColor(Color.parseColor("#1677FF"));
                                    break;
                                case "2":
                                    tvFlag.setText("已点评");
                                    background.setStroke(1, Color.parseColor("#F35858"));
                                    tvFlag.setTextColor(Color.parseColor("#F35858"));
                                    // Only the reviewed case makes the flag clickable.
                                    tvFlag.setClickable(true);
                                    break;
                                case "3":
                                    tvFlag.setText("仅保存");
                                    background.setStroke(1, Color.parseColor("#EEAE7A"));
                                    tvFlag.setTextColor(Color.parseColor("#EEAE7A"));
                                    break;
                                default:
                                    tvFlag.setText("已退款");
                                    tvFlag.setTextColor(Color.parseColor("#81D889"));
                                    background.setStroke(1, Color.parseColor("#81D889"));
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Holds the drag state shared with the timer: touching sets isSeekBarChanging so ticks stop
     * moving the thumb, and releasing clears it and seeks to the chosen millisecond.
     */
    public class MySeekBar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = false;
            // Seeking happens once on release rather than in onProgressChanged, which also fires
            // for every setProgress from the timer.
            mediaPlayer.seekTo(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
            //进度改变时调用
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the drag flag makes any timer tick that runs before the cancel below skip
        // reading the player, which is released and nulled next.
        isSeekBarChanging = true;

        // The player is stopped if it is still playing, and released in any state.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Cancelling stops further ticks of the last timer started by the play box.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 调整位置计算
     */
    private void computeBoundsBackward(int firstVisibleItemPosition) {

        // Walks from the first visible row to the end of the list; rows above it keep whatever
        // bounds they already had.
        for (int i = firstVisibleItemPosition; i < imageList.size(); i++) {
            View itemView = layoutManager.findViewByPosition(i);
            Rect bounds = new Rect();

            // Rows that are not laid out have no view, so they get an empty Rect.
            if (itemView != null) {
                View thumbView = itemView.findViewById(R.id.iv_sht_image);
                thumbView.getGlobalVisibleRect(bounds);
            }

            // The rectangle comes from getGlobalVisibleRect, so it is in screen coordinates and
            // clipped to the visible part of the thumbnail.
            imageList.get(i).setBounds(bounds);
        }

    }
}
