/*
 * Lets the user pick a single video, shrinks it, uploads the file, and then submits a title,
 * description and the returned video address as a work entry for the item identified by shtId.
 * When opened with extras, it first fetches any existing entry to prefill the title and
 * description. Choosing a video runs through MyResultCallback into compressFile, which processes
 * the video on a background thread and hands the result to uploadFile. uploadFile stores the
 * server's address in videoUrl. The submit button reads videoUrl, so a submission only carries a
 * video after an upload has succeeded. A new selection or a deletion clears videoUrl again.
 */
package com.dalnoro.learnremit.view.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.hw.videoprocessor.VideoProcessor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.bean.FindWorkBean;
import com.dalnoro.learnremit.view.activities.bean.UpPicBean;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.opinionpic.FullyGridLayoutManager;
import com.dalnoro.learnremit.weigth.opinionpic.GlideCacheEngine;
import com.dalnoro.learnremit.weigth.opinionpic.GlideEngine;
import com.dalnoro.learnremit.weigth.opinionpic.GridImageAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadShtVideoActivity extends BaseActivity {
    /**
     * Log tag used by the picker's cancel callback.
     */
    private static final String TAG = UploadShtVideoActivity.class.getSimpleName();
    /**
     * Request code for the read-storage permission asked for in onCreate; no result handler for it
     * is shown here.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private EditText etTitle;
    private EditText etDesc;
    private LinearLayout llBottom;
    ImageView ivBack;
    TextView tvRight;
    private RecyclerView mRecyclerView;
    private GridImageAdapter mAdapter;
    /**
     * Passed unchanged to the picker's list animation setting; -1 is the value the picker receives
     * when nothing changes it.
     */
    private int animationMode = -1;
    /**
     * Assigned only by createVideoCressFile; nothing else in this class reads it.
     */
    private File mFile;
    /**
     * Id of the item the work belongs to, read from the launching intent and sent with both the
     * prefill query and the final submission.
     */
    private String shtId;
    /**
     * Server address of the uploaded video, or null/empty when no upload has finished for the
     * current selection; submission is refused while it is empty.
     */
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker cache is wiped only on a fresh start, so a recreated activity keeps the files
        // its restored selection still points to.
        if (savedInstanceState == null) {
            clearCache();
        }
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_sht_video);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        }


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Four-column grid; the decoration below uses the same span count so spacing lines up with
        // the columns.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        // One slot only, matching the single-video selection configured in the picker.
        mAdapter.setSelectMax(1);
        mRecyclerView.setAdapter(mAdapter);
        // Restores a previous selection from the saved state if one was stored under
        // "selectorList".
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
        }

        // Tapping a grid item plays it, preferring the Android Q sandbox copy path when the picker
        // produced one and falling back to the original path.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            LocalMedia media = selectList.get(position);
            if (selectList.size() > 0) {
                // 预览视频
                PictureSelector.create(UploadShtVideoActivity.this).themeStyle(R.style.picture_default_style).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
            }
        });
        // Removing the video from the grid drops its uploaded address, so submit is blocked until
        // a new upload completes.
        mAdapter.setOnItemDelClickListener(new GridImageAdapter.onDelPicClickListener() {
            @Override
            public void onDelPicClick(int position) {
                videoUrl = "";
            }
        });

        // initView must run before initClick, because the click handlers are attached to views
        // that initView looks up.
        initView();
        initClick();

    }

    private void initView()
    {
        etTitle = findViewById(R.id.et_title);
        etDesc = findViewById(R.id.et_desc);
        TextView tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        // The description field doubles as the place for the supervising teacher, as the hint and
        // validation message say.
        etDesc.setHint("请输入作品说明/指导教师");
        llBottom= findViewById(R.id.ll_bottom);
        // The bottom bar from the shared layout is not used on this screen.
        llBottom.setVisibility(View.GONE);

        tvTitle.setText("上传作品");
        tvRight.setText("提交");

        // shtId is read, and existing content fetched, only when the intent carries extras;
        // otherwise shtId stays null.
        if(getIntent().getExtras()!=null)
        {
            shtId = getIntent().getStringExtra("shtId");
            getWorksContent();
        }
    }
    private void initClick()
    {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadShtVideoActivity.this.finish();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (title, then description, then uploaded video), and
                // only the first missing item is reported.
                if(TextUtils.isEmpty(etTitle.getText().toString()))
                {
                    showTextToastShort(UploadShtVideoActivity.this, "请输入标题");
                }
                else if(TextUtils.isEmpty(etDesc.getText().toString()))
                {
                    showTextToastShort(UploadShtVideoActivity.this, "请输入作品说明/指导老师");
                }
                else if(TextUtils.isEmpty(videoUrl))
                {
                    showTextToastShort(UploadShtVideoActivity.this, "请上传视频文件");
                }
                else
                {
                    JSONObject jsonValue = new JSONObject();
                    try {
                        // The video list always holds exactly one entry with ordinal 1, because
                        // the screen allows one video.
                        JSONArray videoList =new JSONArray();
                        JSONObject item =new JSONObject();
                        item.put("wsOrdinal",1);
                        item.put("wsVideo",videoUrl);
                        videoList.put(item);
                        // Title and description are URL-encoded as UTF-8 before going into the
                        // JSON, so the server receives percent-encoded text, not raw characters.
                        jsonValue.put("wsTitle",java.net.URLEncoder.encode(etTitle.getText().toString(),"UTF-8"));
                        jsonValue.put("wsMemo",java.net.URLEncoder.encode(etDesc.getText().toString(),"UTF-8"));
                        // Type 3 is the same value sent as wsType when the file itself is
                        // uploaded.
                        jsonValue.put("wsType",3);
                        // The stored session id is sent as the union id; it defaults to an empty
                        // string when nothing is stored.
                        jsonValue.put("wsUnionid",SharedPreferencesUtils.get(UploadShtVideoActivity.this,ConstantUtils.sessionId, ""));
                        jsonValue.put("isRead",0);
                        jsonValue.put("wsVideoList",videoList);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    uploadWorks(jsonValue);
                }
            }
        });
    }

    /**
     * Asks the server for an existing entry for shtId and fills the title and description from it.
     * Status "44" is treated as a sign-in from another device.
     */
    private void getWorksContent(){
        PostRequest<String> postRequest=OkGo.post(ConstantUtils.appFindWsSnap);
        postRequest
                .params("shtId",shtId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        FindWorkBean findWorkBean= JSON.parseObject(response.body(), FindWorkBean.class);
                        if(findWorkBean.isSuccess()){
                            etTitle.setText(findWorkBean.getData().getWsTitle());
                            etDesc.setText(findWorkBean.getData().getWsMemo());
                        }
                        else if(findWorkBean.getStatus().equals("44") && !findWorkBean.isSuccess()){
                            // Handles a forced logout: all tracked activities are closed, stored
                            // preferences are cleared, and the login screen is started in a new
                            // task, since this activity is closing.
                            ActivityCollector.finishAll();
                            showTextToastShort(UploadShtVideoActivity.this, "您的账号在其他设备登录，请重新登录");
                            Intent intent2 = new Intent(getApplication(), LoginActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getApplicationContext());
                            startActivity(intent2);
                        }
                        else
                            showTextToastShort(UploadShtVideoActivity.this,findWorkBean.getMessage());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        showTextToastShort(UploadShtVideoActivity.this,"网络请求失败");
                    }
                });
    }

    /**
     * Sends the assembled JSON with the session id and shtId. The loading dialog opened here is
     * dismissed in both the success and error callbacks.
     */
    private void uploadWorks(JSONObject jsonValue) {
        showLoadingDialog();
        PostRequest<String> postRequest = OkGo.post(ConstantUtils.appUpWsSnapshot);
        postRequest.params("sessionId", String.valueOf(SharedPreferencesUtils.get(UploadShtVideoActivity.this, ConstantUtils.sessionId, "")))
                .params("upWorksJson", jsonValue.toString())
                .params("shtId",shtId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        PublicBean publicBean= JSON.parseObject(response.body(), PublicBean.class);
                        // The success flag is compared as the string "true". The screen closes
                        // only when the server accepts the work; otherwise the server's message is
                        // shown and the user can retry.
                        if("true".equals(publicBean.getSuccess())){
                            finish();
                        }
                        else {
                            showTextToastShort(UploadShtVideoActivity.this,publicBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(UploadShtVideoActivity.this,"网络请求失败");
                    }
                });
    }

    /**
     * With write permission, deletes the picture selector's cache directories; without it, asks
     * for the permission with request code 1 and leaves the cache alone.
     */
    private void clearCache() {
        if (PermissionChecker
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * 压缩视频后上传
     */
    public void compressFile(final Uri srcUri) {
        // 找一个未被占用的文件名
        File cacheFolder = getTempMovieDir();
        // Probes scale_video.mp4, then scale_video1.mp4, scale_video2.mp4 and so on, until a name
        // is free, so earlier outputs in the cache folder are never overwritten.
        int tryCount = 0;
        File saveTo = new File(cacheFolder, "scale_video.mp4");
        while (saveTo.exists()) {
            tryCount++;
            saveTo = new File(cacheFolder, "scale_video" + tryCount + ".mp4");
        }

        final String dstPath = saveTo.getAbsolutePath();
        // The dialog opened here on the UI thread is closed either by postError or by the
        // callbacks of uploadFile.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 宽高减半
                boolean result = false;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(UploadShtVideoActivity.this, srcUri);
                    // If the source lacks a width, height or bitrate entry, parsing fails, and the
                    // catch below reports the error instead of uploading.
                    int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

                    // Integer halving: a 1920x1080 video at 8000000 bit/s becomes 960x540 at
                    // 4000000; an odd side such as 1081 rounds down to 540.
                    width /= 2;
                    height /= 2;
                    bitrate /= 2;
                    VideoProcessor.processor(getApplicationContext())
                            .input(srcUri)
                            .output(dstPath)
                            .outWidth(width)        // 输出视频宽度
                            .outHeight(height)      // 输出视频高度
                            .bitrate(bitrate)       // 输出视频码率
                            .process();

                    // Set only after processing returns without an exception, so a failed
                    // conversion never reaches the upload.
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    postError();
                } finally {
                    try {
                        // Release errors are swallowed so they cannot hide the outcome of the
                        // conversion.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // The upload starts from this background thread; the network callbacks are where
                // the loading dialog gets dismissed.
                if (result&& dstPath!=null) {
                    File file = new File(dstPath);
                    uploadFile(file);
                }
            }
        }).start();
    }

    private File getTempMovieDir() {
        // Output goes under the app's private cache in a "movie" folder; the mkdirs result is not
        // checked, and the folder is returned either way.
        File file = new File(getCacheDir(), "movie");
        file.mkdirs();
        return file;
    }

    /**
     * Compression runs off the main thread, so the dialog and toast are posted back to the UI
     * thread.
     */
    private void postError() {
        runOnUiThread(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), "process error!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the processed file as multipart form data with type 3, tagged with this activity. On
     * success, the returned address becomes videoUrl.
     */
    private void uploadFile(File file){

        HttpParams params = new HttpParams();
        params.put("file", file);
        params.put("wsType", 3);
        PostRequest<String> postRequest=OkGo.<String>post(ConstantUtils.UpLoadShtIdFile).tag(this);
        postRequest
                .params(params)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoadingDialog();
                        JSONObject jsonObject = null;
                        String msg = "";
                        try {
                            // The body is parsed loosely first, to read the success flag and
                            // message. If it is not valid JSON, no message is shown, although the
                            // dialog is already closed.
                            jsonObject = new JSONObject(response.body());
                            msg = jsonObject.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (null != jsonObject) if ("true".equals(jsonObject.optString("success"))) {

                            // Parsed a second time into the typed bean to get the address in its
                            // data field.
                            UpPicBean picBean = JSON.parseObject(response.body(), UpPicBean.class);
                            if (picBean.isSuccess()) {
                                // This is the only place videoUrl gets an address. The submit button
                                // refuses to send until it is non-empty.
                                videoUrl = picBean.getData();
                            } else {
                                // On failure, the data field is what gets shown to the user.
                                showTextToastShort(UploadShtVideoActivity.this, picBean.getData());
                            }
                        } else {
                            showTextToastShort(UploadShtVideoActivity.this, msg);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissLoadingDialog();
                        showTextToastShort(UploadShtVideoActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * Picks an app-specific external "Video" folder and falls back to internal storage when
     * external storage is unavailable. The result is only remembered in mFile.
     */
    private void createVideoCressFile() {
        File externalDir = getExternalFilesDir("Video");
        File parent = externalDir == null ? getFilesDir() : externalDir;
        mFile = new File(parent, "demoapp.mp4");
    }



    /**
     * Opens the picker limited to videos, with one selection at most and camera capture allowed.
     * The current grid contents are passed in, so the existing pick appears selected. Results are
     * delivered to MyResultCallback.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            //视频选择
            PictureSelector.create(UploadShtVideoActivity.this)
                    .openGallery(PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .isWeChatStyle(false)//是否微信风格
                    .setRecyclerAnimationMode(animationMode)//列表动画效果
                    .isMaxSelectEnabledMask(true)//选择数到了最大阀值列表是否启用蒙层效果
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())//缓存
                    .minSelectNum(1)// 最少选择视频数量
                    .maxVideoSelectNum(1)// 视频最大可选数量，不传默认使用maxSelectNum字段
                    .imageSpanCount(4)// 每行显示个数
                    .isReturnEmpty(true)//未选择时点击按钮是否允许返回
                    .closeAndroidQChangeWH(true)
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                    .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作只针对.isCamera(true);拍照有效
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//可选择自定义横屏还是竖屏
                    .isPreviewVideo(true)// 是否能预览视频
                    .selectionMode(1)// 单选
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .synOrAsy(false)//同步true或异步false 压缩 默认同步
                    .isGif(false)// 是否显示gif图片
                    .isWebp(false)// 是否显示webp图片
                    .isBmp(false)// 是否显示bmp图片
                    .selectionData(mAdapter.getData())// 是否传入已选图片
                    .cutOutQuality(90)//裁剪输出质量 默认100
                    .videoQuality(1)//0 or 1
                    .forResult(new MyResultCallback(mAdapter));//结果回调
        }
    };
    /**
     * 返回结果回调
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * Held weakly so that a pending picker callback does not keep the adapter, and with it the
         * activity's views, from being collected.
         */
        private WeakReference<GridImageAdapter> mAdapterWeakReference;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            if (mAdapterWeakReference.get() != null) {
                // Any earlier upload address is dropped first, so a new pick cannot be submitted
                // with the previous video's address while its own upload is pending.
                videoUrl = "";
                mAdapterWeakReference.get().setList(result);
                mAdapterWeakReference.get().notifyDataSetChanged();
                // An empty result (allowed by isReturnEmpty) clears the grid and starts no
                // compression.
                LocalMedia media = result.isEmpty() ? null : result.get(0);
                if (media!=null && !TextUtils.isEmpty(media.getPath())){

                    Uri uri = null;
                    // Path priority: a cropped-only item uses its crop path, any compressed item
                    // uses its compressed path, and everything else uses its real path.
                    if (media.isCut() && !media.isCompressed()) {
                        // 裁剪过  media.getCutPath()
                        uri=Uri.parse(media.getCutPath());
                    } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准  media.getCompressPath()
                        uri=Uri.parse(media.getCompressPath());
                    } else {
                        // 原图
                        uri=Uri.parse(media.getRealPath());
                    }
                    // Starts the shrink-then-upload chain for the chosen file.
                    compressFile(uri);
                }

            }
        }

        @Override
        public void onCancel() {
            // Cancelling only logs; the previous selection and videoUrl stay as they were.
            Log.i(TAG, "PictureSelector Cancel");
        }
    }




}
