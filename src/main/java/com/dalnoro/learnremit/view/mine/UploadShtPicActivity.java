/*
 * Lets a user pick up to nine pictures, uploads each one as soon as it is picked, and then submits
 * a title, a description and the returned picture addresses as one work. When the screen is
 * launched with an shtId extra, it first fetches that item and fills the title and description
 * fields, and the same shtId is sent with the submission. The picker's result callback replaces
 * the grid's list and resets picList to one empty entry per picture. It then starts one multipart
 * upload per picture, and addUploadResult stores each address at that picture's grid index and
 * closes the loading dialog once every upload has returned. The submit button reads picList, so it
 * sends only addresses whose uploads have already returned. If the fetch or the submission answers
 * with status "44", all activities are finished, stored preferences are cleared and the login
 * screen opens.
 */
package com.dalnoro.learnremit.view.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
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
import com.dalnoro.learnremit.view.activities.bean.UpPicBean;
import com.dalnoro.learnremit.view.bean.PublicBean;
import com.dalnoro.learnremit.view.mine.bean.FindShtBean;
import com.dalnoro.learnremit.weigth.FileUtils;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.dalnoro.learnremit.weigth.opinionpic.FullyGridLayoutManager;
import com.dalnoro.learnremit.weigth.opinionpic.GlideCacheEngine;
import com.dalnoro.learnremit.weigth.opinionpic.GlideEngine;
import com.dalnoro.learnremit.weigth.opinionpic.GridImageAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadShtPicActivity extends BaseActivity {
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final String TAG = UploadShtPicActivity.class.getSimpleName();
    private EditText etTitle;
    private EditText etDesc;
    private RecyclerView mRecyclerView;
    private int animationMode = -1;
    private GridImageAdapter mAdapter;
    /**
     * Caps both the grid adapter and the picker at nine pictures.
     */
    private int maxSelectNum = 9;
    /**
     * Size of the latest picker result; addUploadResult compares finishedUploads against it to
     * tell when every upload of that selection has returned.
     */
    private int resultList;
    /**
     * Uploads of the current selection that have finished, with an address or with "".
     */
    private int finishedUploads;
    /**
     * Title-bar action that serves as the submit button.
     */
    private TextView tvRight;
    private LinearLayout llBottom;
    /**
     * Read from the launch intent; it stays null when the intent has no extras, and it is sent as
     * the shtId parameter of both the fetch and the submission.
     */
    private String shtId;

    /**
     * Sets up the screen in order: cache, status bar, permissions, picture grid, restored
     * selection, then views and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清空图片缓存，包括裁剪、压缩后的图片
        if (savedInstanceState == null) {
            clearCache();
        }
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_upload_sht_pic);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // Asks for both storage permissions with request code 1 when either one is missing; the
        // request is asynchronous, so the grid setup below goes on without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //请求获取SD卡读写权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        mRecyclerView = findViewById(R.id.recycler);
        // A four-column grid, the same count as the picker's imageSpanCount, with 8 dp converted
        // to pixels as spacing.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false);
        mRecyclerView.addItemDecoration(itemDecoration);
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        // After recreation the grid is refilled from the saved selection under the key
        // "selectorList"; a fresh start skips this and clears the picture cache instead.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
        }
        initView();
        initClick();
    }

    /**
     * Posts shtId to fetch an existing work and, on success, copies its title and memo into the
     * two input fields.
     */
    private void getShtContent() {
        PostRequest<String> stringPostRequest = OkGo.<String>post(ConstantUtils.appFindWsSnap)
                .params("shtId",shtId);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                FindShtBean findShtBean = JSON.parseObject(response.body(),FindShtBean.class);
                if (findShtBean.isSuccess()){
                    etTitle.setText(findShtBean.getData().getWsTitle());
                    etDesc.setText(findShtBean.getData().getWsMemo());
                } else {
                    // Status "44" on a failed result is treated as a login from another device:
                    // all activities are finished, stored preferences are cleared and the login
                    // screen starts in a new task. Any other failure shows the server's message.
                    if (findShtBean.getStatus().equals("44")&&!findShtBean.isSuccess()) {
                        ActivityCollector.finishAll();
                        showTextToastShort(UploadShtPicActivity.this, "您的账号在其他设备登录，请重新登录");
                        Intent intent1 = new Intent(getApplication(), LoginActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SharedPreferencesUtils.clear(getApplicationContext());
                        startActivity(intent1);
                    } else {
                        showTextToastShort(UploadShtPicActivity.this, findShtBean.getMessage());
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showTextToastShort(UploadShtPicActivity.this, "网络请求失败");
            }
        });

    }

    private void initView() {
        etTitle = findViewById(R.id.et_title);
        etDesc = findViewById(R.id.et_desc);
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        llBottom = findViewById(R.id.ll_bottom);
        llBottom.setVisibility(View.GONE);
        etDesc.setHint("请输入作品说明/指导教师");
        // Only a launch with extras reads shtId and prefills the fields from the server; without
        // extras the form starts empty.
        if (getIntent().getExtras() != null){
            shtId = getIntent().getStringExtra("shtId");
            getShtContent();
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText("上传作品");
        tvRight.setText("提交");
    }

    private void initClick() {
        // Tapping a picture opens the full-screen preview at that position; nothing opens while
        // the grid is empty.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();
            if (selectList.size() > 0) {
                PictureSelector.create(UploadShtPicActivity.this)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(-1)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, selectList);
            }
        });
        mAdapter.setOnItemDelClickListener(new GridImageAdapter.onDelPicClickListener() {
            @Override
            public void onDelPicClick(int position) {
                // picList holds each picture's address at its grid position, so the same index is
                // removed.
                picList.remove(position);
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order title, description, pictures, and only the first one
                // that fails is reported. picList.size() counts placeholder entries as well as
                // addresses.
                if (TextUtils.isEmpty(etTitle.getText().toString())){
                    showTextToastShort(UploadShtPicActivity.this,"请输入标题");
                } else if (TextUtils.isEmpty(etDesc.getText().toString())){
                    showTextToastShort(UploadShtPicActivity.this,"请输入作品说明/指导老师");
                } else if (picList.size() == 0){
                    showTextToastShort(UploadShtPicActivity.this,"请上传图片");
                } else {
                    JSONObject upWorks = new JSONObject();
                    try {
                        JSONArray jsonArray = new JSONArray();
                        // 去掉上传失败留下的空地址
                        for (int s = 0; s < picList.size(); s++) {
                            if (picList.get(s).equals("")) {
                                picList.remove(s);
                                // Stepping back re-checks the same index, because the next entry
                                // has shifted into it; for ["", "", "a"] both empty entries are
                                // removed and "a" is kept.
                                s--;
                            }
                        }
                        for (int i = 0; i < picList.size(); i++) {
                            JSONObject item = new JSONObject();
                            // wsOrdinal is 1-based and follows picList order, the grid's, so three
                            // addresses are numbered 1, 2 and 3.
                            item.put("wsOrdinal", i + 1);
                            item.put("wsImg", picList.get(i));
                            jsonArray.put(item);
                        }
                        // Title and description are URL-encoded as UTF-8 before going into the
                        // JSON, so a title of "a b" is sent as "a+b".
                        upWorks.put("wsTitle", URLEncoder.encode(etTitle.getText().toString(), "UTF-8"));
                        upWorks.put("wsMemo", URLEncoder.encode(etDesc.getText().toString(), "UTF-8"));
                        upWorks.put("wsType", 1);
                        // wsUnionid carries the stored session id, or an empty string when none is
                        // saved.
                        upWorks.put("wsUnionid", SharedPreferencesUtils.get(UploadShtPicActivity.this, ConstantUtils.sessionId, ""));
                        upWorks.put("isRead", 0);
                        upWorks.put("wsImgList", jsonArray);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    uploadWorks(upWorks);
                }
            }
        });
    }

    /**
     * 删除缓存
     */
    private void clearCache() {
        // Deletes the picker's cache files only when write permission is already granted;
        // otherwise it requests that permission with request code 1 and leaves the cache in place.
        boolean readWriteExternal = PermissionChecker
                .checkSelfPermission(UploadShtPicActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readWriteExternal) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * 上传上去的图片集合, in the grid's order. A picture not uploaded holds "".
     */
    List<String> picList = new ArrayList<>();

    /**
     * Receives the picker's result. The adapter is held through a WeakReference, so a result that
     * arrives after the adapter is gone does nothing.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<GridImageAdapter> mAdapterWeakReference;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> list) {
            if (mAdapterWeakReference.get() != null) {
                mAdapterWeakReference.get().setList(list);
                mAdapterWeakReference.get().notifyDataSetChanged();
                // The picker returns the whole selection, including items preselected through
                // selectionData, so picList is rebuilt and every picture is uploaded again; an
                // empty result leaves the list empty.
                resultList = list.size();
                picList.clear();
                // One "" per picture keeps picList the same length as the grid, so each upload
                // callback can fill its own index in whatever order the responses arrive.
                picList.addAll(Collections.nCopies(resultList, ""));
                finishedUploads = 0;
                // With zero pictures no dialog is shown, because no upload would ever call
                // addUploadResult to close it.
                if (resultList != 0) {
                    showLoadingDialog();
                }
                for (int i = 0; i < resultList; i++) {
                    LocalMedia media = list.get(i);
                    if (media == null || TextUtils.isEmpty(media.getPath())) {
                        // An item with no media or no path counts as a failed upload and is
                        // skipped; later items are still uploaded.
                        addUploadResult(i, "");
                        continue;
                    }
                    Uri uri;
                    if (media.isCut() && !media.isCompressed()) {
                        // 裁剪过
                        uri = Uri.parse(media.getCutPath());
                    } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        uri = Uri.parse(media.getCompressPath());
                    } else {
                        // 原图
                        uri = Uri.parse(media.getPath());
                    }
                    // When no file path is found for the uri, nothing is uploaded and that item's
                    // entry in picList stays empty.
                    String filePathByUri = FileUtils.getFilePathByUri(UploadShtPicActivity.this, uri);
                    if (filePathByUri != null) {
                        File file = new File(filePathByUri);
                        uploadFile(file, i);
                    } else {
                        addUploadResult(i, "");
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            // Cancelling only logs; the grid, picList and the upload counters stay as they were.
            Log.i(TAG, "PictureSelector Cancel");
        }
    }

    /**
     * Opens the gallery for images only, with multiple selection of one to maxSelectNum pictures
     * and a camera button. The grid's current pictures are passed as selectionData so they come
     * back preselected, and the result goes to MyResultCallback.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // 进入相册
            PictureSelector.create(UploadShtPicActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isWeChatStyle(false)
                    .setRecyclerAnimationMode(animationMode)
                    .isMaxSelectEnabledMask(true)
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .isReturnEmpty(true)// 未选择数据时点击按钮是否可以返回
                    .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高,默认为true
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则对换宽高,默认为false
                    .setRequestedOrientation(-1)// 屏幕方向
                    .selectionMode(PictureConfig.MULTIPLE)//多选or单选
                    .isPreviewImage(true)//是否可以预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .synOrAsy(true)//同步true或异步false压缩 默认同步
                    .isGif(false)// 是否显示gif图片
                    .isWebp(false)// 是否显示webp图片
                    .isBmp(false)//是否显示bmp图片
                    // 自定已选中的数据 本地图片url
                    .selectionData(mAdapter.getData())
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(new MyResultCallback(mAdapter));
        }
    };

    /**
     * Records one finished upload by storing the address, or "" for a failure, at the picture's
     * grid index, and closes the dialog when the pre-incremented count equals resultList. With
     * three pictures where two succeed and one fails, the third call raises finishedUploads to 3
     * and closes the dialog, leaving picList like ["a", "", "c"].
     */
    private void addUploadResult(int index, String address) {
        picList.set(index, address);
        if (++finishedUploads == resultList) {
            dismissLoadingDialog();
        }
    }

    /**
     * 上传图片
     */
    private void uploadFile(final File file, final int index) {
        // Each picture is posted on its own as multipart form data carrying the file and wsType 1,
        // and the request is tagged with this activity.
        HttpParams params = new HttpParams();
        params.put("file", file);
        params.put("wsType", 1);
        PostRequest<String> tag = OkGo.<String>post(ConstantUtils.UpLoadShtIdFile)
                .tag(this);
        tag.params(params)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UpPicBean upPicBean = JSON.parseObject(response.body(), UpPicBean.class);
                        if (upPicBean.isSuccess()) {
                            // The loading dialog closes once every picture of the selection has
                            // finished uploading, with an address or with "".
                            addUploadResult(index, upPicBean.getData());
                        } else {
                            // A rejected upload still counts as finished and leaves its entry an
                            // empty string; submission strips these empty entries before sending.
                            addUploadResult(index, "");
                            // On a rejected upload, the response's data field is shown as the
                            // toast text.
                            showTextToastShort(UploadShtPicActivity.this, upPicBean.getData());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure also counts as finished, so the dialog still closes
                        // when the last upload of the selection returns.
                        addUploadResult(index, "");
                        showTextToastShort(UploadShtPicActivity.this, "网络请求失败");
                    }
                });
    }

    /**
     * 提交作品
     */
    private void uploadWorks(JSONObject upWorksJson) {
        // Posts the work JSON as a string together with the session id and shtId; the loading
        // dialog opened here is closed on every response, whether success or error.
        showLoadingDialog();
        PostRequest<String> params = OkGo.<String>post(ConstantUtils.appUpWsSnapshot)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(UploadShtPicActivity.this, ConstantUtils.sessionId, "")))
                .params("upWorksJson", upWorksJson.toString())
                .params("shtId",shtId);
        params.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PublicBean publicBean = JSON.parseObject(response.body(), PublicBean.class);
                if ("true".equals(publicBean.getSuccess())) {
                    // A successful submission closes this screen.
                    finish();
                } else {
                    // Handles status "44" the same way as getShtContent: all activities are
                    // finished, preferences are cleared and the login screen starts in a new task.
                    if (publicBean.getStatus().equals("44")&&"false".equals(publicBean.getSuccess())) {
                        ActivityCollector.finishAll();
                        showTextToastShort(UploadShtPicActivity.this, "您的账号在其他设备登录，请重新登录");
                        Intent intent1 = new Intent(getApplication(), LoginActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SharedPreferencesUtils.clear(getApplicationContext());
                        startActivity(intent1);
                    } else {
                        showTextToastShort(UploadShtPicActivity.this, publicBean.getMessage());
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(UploadShtPicActivity.this, "网络请求失败");
            }
        });
    }
}
