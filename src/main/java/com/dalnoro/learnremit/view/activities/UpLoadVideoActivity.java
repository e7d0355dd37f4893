/*
 * Lets the user pick one video, shrinks it, uploads it, and then submits a work entry for an
 * activity. onCreate wires a one-slot grid to the picker, reads the intent extras in initView,
 * preloads any saved work text with getWorksContent, and may refresh the buy-reviews button
 * through canBuyReview. A picked video goes through MyResultCallback, then compressFile, which
 * halves its size on a worker thread, then uploadFile, which stores the returned address in
 * videoUrl. The submit button needs that videoUrl, posts the JSON built from the form through
 * uploadWorks, and on success calls canBuyReview again in submit mode. That call may open a guide
 * page, open the channel page through getActDetail, or close the screen.
 */
package com.dalnoro.learnremit.view.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.hw.videoprocessor.VideoProcessor;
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
import com.dalnoro.learnremit.view.activities.bean.FindWorkBean;
import com.dalnoro.learnremit.view.activities.bean.UpPicBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.bean.PublicBean;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频
 */
public class UpLoadVideoActivity extends BaseActivity {

	private static final String TAG = UpLoadVideoActivity.class.getSimpleName();

	/**
	 * Request code for the read-storage request made in onCreate; clearCache uses its own code 1
	 * for the write-storage request.
	 */
	private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;

	ImageView ivBack;
	TextView tvRight;
	private Button btnChangeInfo;
	private Button btnBuyReviews;
	private RecyclerView mRecyclerView;

	/**
	 * Passed unchanged to the picker's setRecyclerAnimationMode each time the picker opens.
	 */
	private int animationMode = -1;
	private GridImageAdapter mAdapter;

	/**
	 * Assigned only by createVideoCressFile; the upload path works from the compressed file
	 * instead.
	 */
	private File mFile;

	private EditText etTitle;
	private EditText etDesc;
	private EditText etTeacher;
	private EditText et_teacher_unit;
	/**
	 * Holds the message text of the last canBuyReview response that parsed as JSON.
	 */
	private String message;

	private String actId;

	private String isNew;
	private String actType;
	private String signCharge;
	private String fee;
	private String buyStatus;
	private String signupFeeIntroduce;
	private String teachMobIsShow;

	private String groupName;
	private String groupId;
	private String status;
	/**
	 * Starts empty, but initView overwrites it with the wsId extra whenever the intent carries
	 * extras, so it can become null if that extra is absent.
	 */
	private String wsId = "";
	/**
	 * Server address of the uploaded video. uploadFile sets it, a delete in the grid clears it,
	 * and submit refuses to run while it is empty.
	 */
	private String videoUrl;
	/**
	 * Taken from the intent; "1" makes onCreate ask the server whether the buy-reviews button may
	 * be enabled, and any other non-empty value greys it out.
	 */
	private String isShowComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cache files are cleared only on a fresh start, so files still in use after a restore are
		// kept.
		if (savedInstanceState == null) {
			clearCache();//清理缓存
		}
		StatusCompatibilityUtil.immersive(this);
		setContentView(R.layout.activity_upload_video);

		StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
		StatusCompatibilityUtil.darkMode(this, true);

		// Permission is only requested here; the screen keeps loading whatever the user answers.
		if(ContextCompat.checkSelfPermission(UpLoadVideoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},READ_EXTERNAL_STORAGE_REQUEST_CODE);
		}

		//上传视频
		mRecyclerView = findViewById(R.id.recycler);
		// Four columns of 8dp spacing, but setSelectMax(1) below limits the grid to a single video
		// slot.
		FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
		mAdapter = new GridImageAdapter(this, onAddPicClickListener);
		mAdapter.setSelectMax(1);
		mRecyclerView.setAdapter(mAdapter);
		// On restore, any list stored under "selectorList" is put back into the adapter; a missing
		// list leaves the grid empty.
		if (savedInstanceState != null) {
			ArrayList<LocalMedia> list=savedInstanceState.getParcelableArrayList("selectorList");
			if(list!=null){
				mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
			}
		}
		// Plays the tapped video in an external player, using the Android Q copy when one was made
		// and the original path otherwise.
		mAdapter.setOnItemClickListener((v, position) -> {
			List<LocalMedia> selectList = mAdapter.getData();
			LocalMedia media = selectList.get(position);
			if (selectList.size() > 0) {
				PictureSelector.create(UpLoadVideoActivity.this)
						.themeStyle(R.style.picture_default_style)
						.externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
			}
		});
		// Clearing videoUrl means the user must pick and upload a new video before submit will
		// pass its check.
		mAdapter.setOnItemDelClickListener(new GridImageAdapter.onDelPicClickListener() {
			@Override
			public void onDelPicClick(int position) {
				videoUrl = "";
			}
		});
		//初始化视图控件
		initView();
		//添加控件的点击事件
		initClick();

		// Must run after initView, because the request sends actId, which initView reads from the
		// intent; before that call actId would still be null.
		getWorksContent();

		//点评是否显示
		if (isShowComment != null && !TextUtils.isEmpty(isShowComment)) {
			// Here canBuyReview is called in button-only mode (false), so it just enables or greys
			// the button and never navigates or finishes.
			if ("1".equals(isShowComment)) {
				//点击购买点评显示图标是否全部上传
				canBuyReview(actId, false);
			} else {
				buyStatus = "false";
				btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
				btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
				btnBuyReviews.setClickable(false);
			}
		}
	}

	//获取作品内容
	private void getWorksContent() {
		// Loads the saved title, description, teacher and teacher unit for actId into the form;
		// the video slot is not filled from this response.
		OkGo.<String>post(ConstantUtils.FindwsInfoByParams)
				.params("actId", actId)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						//解析
						FindWorkBean findWorkBean = JSON.parseObject(response.body(), FindWorkBean.class);

						if (findWorkBean.isSuccess()) {
							etTitle.setText(findWorkBean.getData().getWsTitle());
							etDesc.setText(findWorkBean.getData().getWsMemo());
							etTeacher.setText(findWorkBean.getData().getGuideTeach());
							et_teacher_unit.setText(findWorkBean.getData().getGuideTeachCpy());
						} else {
							// Status "44" with a failed result ends every tracked activity, clears
							// the stored preferences and opens the login screen.
							if (findWorkBean.getStatus().equals("44") && !findWorkBean.isSuccess()) {
								ActivityCollector.finishAll();
								showTextToastShort(UpLoadVideoActivity.this, "您的账号在其他设备登录，请重新登录");
								Intent intent = new Intent(getApplication(), LoginActivity.class);
								// NEW_TASK is added because the intent is built on the application
								// context after all activities have been finished.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								SharedPreferencesUtils.clear(getApplicationContext());
								startActivity(intent);
							}
						}

					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						showTextToastShort(UpLoadVideoActivity.this, "网络请求失败");
					}
				});

	}

	/**
	 * 初始化视图控件Id
	 */
	private void initView() {
		btnChangeInfo = findViewById(R.id.btn_change_info);
		btnBuyReviews = findViewById(R.id.btn_buy_reviews);

		etTitle = findViewById(R.id.et_title);
		etDesc = findViewById(R.id.et_desc);
		etTeacher = findViewById(R.id.et_teacher);
		et_teacher_unit = findViewById(R.id.et_teacher_unit);

		TextView tv_title = findViewById(R.id.tv_title);
		ivBack = findViewById(R.id.iv_back);
		tvRight = findViewById(R.id.tv_right);
		tvRight.setVisibility(View.VISIBLE);

		tv_title.setText("上传作品");
		tvRight.setText("提交");
		// All extras are read only when the intent has a bundle; otherwise every field stays null,
		// and wsId keeps its empty default.
		if (getIntent().getExtras() != null) {
			actId = getIntent().getStringExtra("actId");
			//群的名称
			groupName = getIntent().getStringExtra("GroupName");
			//群的id
			groupId = getIntent().getStringExtra("GroupId");

			signCharge = getIntent().getStringExtra("signCharge");
			fee = getIntent().getStringExtra("fee");
			//活动类型
			actType = getIntent().getStringExtra("actType");
			isNew = getIntent().getStringExtra("isNew");
			signupFeeIntroduce = getIntent().getStringExtra("signupFeeIntroduce");
			//联系电话是否显示
			teachMobIsShow = getIntent().getStringExtra("teachMobIsShow");
			//是否可以修改报名信息
			status = getIntent().getStringExtra("status");
			//作品id
			wsId = getIntent().getStringExtra("wsId");
			//点评是否显示
			isShowComment = getIntent().getStringExtra("isShowComment");

			// Only status "1" leaves the change-info button clickable with its active background;
			// any other value, including null, disables it.
			if (!"1".equals(status)) {
				btnChangeInfo.setBackgroundResource(R.drawable.bg_edit_text);
				btnChangeInfo.setClickable(false);
			} else {
				btnChangeInfo.setBackgroundResource(R.drawable.bg_change_info);
				btnChangeInfo.setClickable(true);
			}
		}
	}

	/**
	 * 添加控件的点击事件
	 */
	private void initClick() {

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order: title, then description, then uploaded video. The first one
				// that fails shows a toast and stops the submit.
				if (TextUtils.isEmpty(etTitle.getText().toString())) {
					showTextToastShort(UpLoadVideoActivity.this, "请输入标题");
					return;
				}
				if (TextUtils.isEmpty(etDesc.getText().toString())) {
					showTextToastShort(UpLoadVideoActivity.this, "请输入作品说明/指导老师");
					return;
				}

				// Submitting works only after uploadFile has stored a server address; a picked but
				// still-compressing video does not count.
				if (TextUtils.isEmpty(videoUrl)) {
					showTextToastShort(UpLoadVideoActivity.this, "请上传视频文件");
					return;
				}
				JSONObject paramsJson = new JSONObject();

				try {
					JSONArray wsVideoList = new JSONArray();
					JSONObject wsObjectOne = new JSONObject();
					// The list always holds exactly one entry, at position 1, because the grid
					// allows only one video.
					wsObjectOne.put("wsOrdinal", 1); //作品顺序
					wsObjectOne.put("wsVideo", videoUrl);
					wsVideoList.put(wsObjectOne);

					paramsJson.put("wsId", wsId);
					paramsJson.put("actId", actId);
					paramsJson.put("guideTeachCpy", et_teacher_unit.getText().toString());
					// Title, description and teacher are URL-encoded as UTF-8 before going into
					// the JSON; the teacher unit is put in as typed.
					paramsJson.put("wsTitle", URLEncoder.encode(etTitle.getText().toString(), "UTF-8"));
					paramsJson.put("wsMemo", URLEncoder.encode(etDesc.getText().toString(), "UTF-8"));
					paramsJson.put("guideTeach", URLEncoder.encode(etTeacher.getText().toString(), "UTF-8"));
					// Fixed at 3, the same wsType that uploadFile sends with the video file.
					paramsJson.put("wsType", 3);
					// The value stored under the session key, with "" as the default when nothing
					// is stored.
					paramsJson.put("wsUnionid", SharedPreferencesUtils.get(UpLoadVideoActivity.this, ConstantUtils.sessionId, ""));
					paramsJson.put("isRead", 0);
					paramsJson.put("wsVideoList", wsVideoList);
				} catch (JSONException | UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//提交作品进行上传
				uploadWorks(paramsJson);
			}
		});

		btnBuyReviews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes only actId to the purchase screen; the button is clickable only after
				// canBuyReview reported upAll as true.
				Intent intent = new Intent(UpLoadVideoActivity.this, BuyReviewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("actId", actId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btnChangeInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Repeats the status check because setClickable(false) in initView is not the only
				// gate relied on here.
				if (!"1".equals(status)) {
					showTextToastShort(UpLoadVideoActivity.this, "此活动未开始或者已经结束,信息不能修改");
					return;
				}
				Intent intent = new Intent(UpLoadVideoActivity.this, RegisterActivitiesActivity.class);
				//传过去修改
				Bundle bundle = new Bundle();
				bundle.putString("GroupName", groupName);
				bundle.putString("GroupId", groupId);
				bundle.putString("actId", actId);
				bundle.putString("isNew", isNew);
				bundle.putString("actType", actType);
				bundle.putString("signCharge", signCharge);
				bundle.putString("fee", fee);
				bundle.putString("signupFeeIntroduce", signupFeeIntroduce);
				bundle.putString("teachMobIsShow", teachMobIsShow);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * 点击购买点评显示图标是否全部上传
	 *
	 * @param actId   活动id
	 * @param actType false 购买点评 true 提交作品
	 */
	private void canBuyReview(String actId, boolean actType) {
		// actType chooses the mode: false only updates the button, while true (after a submit) may
		// also open the guide page, fetch activity detail, or finish. Responses that fail to parse
		// or are not successful leave the button unchanged.
		OkGo.<String>post(ConstantUtils.appIsUpAllType)
				.params("actId", actId)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response.body());
							message = jsonObject.optString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// success is compared as the string "true", so a JSON boolean true also
						// matches through optString.
						if (jsonObject != null && "true".equals(jsonObject.optString("success"))) {
							JSONObject jsonData = jsonObject.optJSONObject("data");
							String isShowGuide = jsonData.optString("guidePageIsShow");

							// upAll true enables the button; false or missing greys it out and, in
							// submit mode, closes the screen.
							boolean isEnable = jsonData.optBoolean("upAll");

							if (isEnable) {
								btnBuyReviews.setBackgroundResource(R.drawable.bg_buy_reviews);
								btnBuyReviews.setTextColor(getResources().getColor(R.color.white));
								btnBuyReviews.setClickable(true);
								// In submit mode, guidePageIsShow "1" opens the guide page with
								// skipPict, skipUrl, actId, actType and skipType "2", then
								// finishes, so getActDetail is not called.
								if (isShowGuide.equals("1") && actType) {
									String skipPict = jsonData.optString("skipPict");
									String skipUrl = jsonData.optString("skipUrl");
									Bundle bundle = new Bundle();
									bundle.putString("skipPict", skipPict);
									bundle.putString("skipUrl", skipUrl);
									bundle.putString("actId", actId);
									bundle.putBoolean("actType", actType);//false 点评 true 提交作品
									bundle.putString("skipType", "2");
									readyGo(GuidePageActivity.class, bundle);
									finish();
								} else {
									// In submit mode without the guide page, getActDetail decides
									// whether to show the channel page before closing.
									if (actType) {
										//提交作品
										getActDetail();
									}
								}
							} else {
								btnBuyReviews.setBackgroundResource(R.drawable.bg_edit_text);
								btnBuyReviews.setTextColor(getResources().getColor(R.color.gray));
								btnBuyReviews.setClickable(false);
								if (actType) {
									finish();
								}
							}
						}
					}
				});
	}

	/**
	 * 获取活动详情，按渠道显示设置跳转后关闭页面
	 */
	private void getActDetail() {
		showLoadingDialog();
		// Sends the stored session id and actId, with the loading dialog shown until either
		// callback dismisses it.
		OkGo.<String>post(ConstantUtils.GetActDetail)
				.params("sessionId", String.valueOf(SharedPreferencesUtils.get(UpLoadVideoActivity.this, ConstantUtils.sessionId, "")))
				.params("id", actId)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						dismissLoadingDialog();
						ActDetailInfoBean bean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
						if ("true".equals(bean.getSuccess())) {
							// channelIsShow "1" opens the channel page before this screen
							// finishes; any other value just finishes.
							if (bean.getData().getChannelIsShow().equals("1")) {
								Bundle bundle = new Bundle();
								bundle.putString("actId", actId);
								bundle.putString("type", ConstantUtils.WxIntentType_03);
								readyGo(WechatDisplayActivity.class, bundle);
							}
							finish();
						} else if (bean.getSuccess().equals("false") && bean.getStatus().equals("44")) {
							ActivityCollector.finishAll();
							showTextToastShort(UpLoadVideoActivity.this, "您的账号在其他设备登录，请重新登录");
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							SharedPreferencesUtils.clear(getApplicationContext());
							getApplication().startActivity(intent);
						} else {
							Toast.makeText(UpLoadVideoActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						dismissLoadingDialog();
						Toast.makeText(UpLoadVideoActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 提交作品进行上传
	 *
	 * @param paramsJson 所需的参数 json数据
	 */
	private void uploadWorks(JSONObject paramsJson) {
		showLoadingDialog();
		// The whole form goes in one field, upWorksJson, as a JSON string; a successful reply
		// leads to canBuyReview in submit mode.
		OkGo.<String>post(ConstantUtils.UpActWorks)
				.params("upWorksJson", paramsJson.toString())
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						dismissLoadingDialog();
						PublicBean publicBean = JSON.parseObject(response.body(), PublicBean.class);
						// On failure the server message is shown and the screen stays open, so the
						// user can submit again.
						if ("true".equals(publicBean.getSuccess())) {
							//提交成功后刷新购买点评图标的状态
							canBuyReview(actId, true);
						} else {
							showTextToastShort(UpLoadVideoActivity.this, publicBean.getMessage());
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						dismissLoadingDialog();
						showTextToastShort(UpLoadVideoActivity.this, "网络请求失败");
					}
				});
	}

	//点击上传视频
	private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {

		@Override
		public void onAddPicClick() {
			// Opens the video-only gallery in single mode for one pick, with camera recording
			// capped at 20 seconds. The current grid list is passed as the preselection, and
			// results go to MyResultCallback.
			PictureSelector.create(UpLoadVideoActivity.this)
					.openGallery(PictureMimeType.ofVideo())
					.imageEngine(GlideEngine.createGlideEngine())
					.isWeChatStyle(false)// 是否开启微信图片选择风格
					.setRecyclerAnimationMode(animationMode)// 列表动画效果
					.isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
					.loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())//设置Glide获取图片缓存
					.minSelectNum(1)
					.maxVideoSelectNum(1)// 视频最大选择数
					.imageSpanCount(4)// 每行显示个数
					.isReturnEmpty(true)// 未选择数据时点击确定是否可以返回
					.closeAndroidQChangeWH(true)
					.closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
					.isAndroidQTransform(true)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向
					.selectionMode(PictureConfig.SINGLE)// 多选 or 单选
					.recordVideoSecond(20)//录视频的秒数
					.isPreviewVideo(true)// 是否预览视频
					.isCamera(true) //  是否显示拍照按钮 true or false
					.isZoomAnim(true) // 图片列表点击 缩放效果
					.synOrAsy(true) //同步true或异步false 压缩
					.isGif(false)// 是否显示gif图片 true or false
					.isWebp(false)//是否显示webp图片 true or false
					.isBmp(false)//是否显示bmp图片 true or false
					.selectionData(mAdapter.getData())// 是否传入已选图片
					.cutOutQuality(90)// 裁剪输出质量
					.videoQuality(1)//视频录制质量 0 or 1
					.forResult(new MyResultCallback(mAdapter));

		}
	};

	/**
	 * 其他Activity返回
	 */
	private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
		/**
		 * Holds the adapter weakly, so a result that arrives after the adapter is collected does
		 * nothing.
		 */
		private WeakReference<GridImageAdapter> mAdapterWeakReference;

		public MyResultCallback(GridImageAdapter adapter) {
			super();
			this.mAdapterWeakReference = new WeakReference<>(adapter);
		}

		@Override
		public void onResult(List<LocalMedia> result) {
			// Replaces the grid list with the picker result even when the result is empty, which
			// empties the slot.
			if (mAdapterWeakReference.get() != null) {

				mAdapterWeakReference.get().setList(result);
				mAdapterWeakReference.get().notifyDataSetChanged();

				// Only the first item is used, since the picker runs in single mode; an empty
				// result or an empty path skips compression.
				LocalMedia media = result.isEmpty() ? null : result.get(0);
				if (media != null && !TextUtils.isEmpty(media.getPath())) {//路径不能为空
					Uri stringResult = null;
					// Picks the path by state. Cropped-only uses the crop path, and any compressed
					// item uses the compress path. For example, isCut and isCompressed both true
					// goes to the second branch. Anything else uses the original path.
					if (media.isCut() && !media.isCompressed()) {
						// 裁剪过
						stringResult = Uri.parse(media.getCutPath());
					} else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
						// 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
						stringResult = Uri.parse(media.getCompressPath());
					} else {
						// 原图
						stringResult = Uri.parse(media.getPath());
					}
					// The chosen Uri is handed to compressFile, which then uploads the result, so
					// picking a video starts the upload at once.
					compressFile(stringResult);
				}
			}
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "PictureSelector Cancel");
		}
	}

	/**
	 * Deletes the picker's crop and compress cache only when write permission is already held;
	 * otherwise it asks with request code 1 and deletes nothing now.
	 */
	private void clearCache() {
		// 清空图片缓存，包括裁剪、压缩后的图片
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			PictureFileUtils.deleteAllCacheDirFile(this);
		} else {
			PermissionChecker.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}

	/**
	 * Compresses the picked video on a worker thread, then uploads the result. The loading dialog
	 * shown here is dismissed by the upload callbacks in uploadFile, or by postError on failure.
	 */
	public void compressFile(Uri uri) {
		File outputDir = getTempMovieDir();
		File outputFile = new File(outputDir, "scale_video.mp4");
		int i = 0;
		// Finds a free name. If scale_video.mp4 exists it tries scale_video1.mp4, then
		// scale_video2.mp4, and so on, so earlier outputs are not overwritten.
		while (outputFile.exists()) {
			i++;
			outputFile = new File(outputDir, "scale_video" + i + ".mp4");
		}
		String outPath = outputFile.getAbsolutePath();
		// Shown on the UI thread before the worker starts. postError or the upload callbacks close
		// it.
		showLoadingDialog();
		Runnable compressTask = new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(UpLoadVideoActivity.this, uri);
					// Width, height and bitrate come from the source's metadata; a missing key
					// makes parseInt throw, which lands in the catch and postError.
					int originWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					int originHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

					// Each value is halved with integer division. For example, 1920x1080 at
					// 8000000 bps becomes 960x540 at 4000000, and an odd width of 721 becomes 360.
					int scaleWidth = originWidth / 2;
					int scaleHeight = originHeight / 2;
					int scaleBitrate = (bitrate / 2);

					VideoProcessor.processor(getApplicationContext())
							.input(uri)
							.output(outPath)
							.outWidth(scaleWidth)
							.outHeight(scaleHeight)
							.bitrate(scaleBitrate)
							.process();
					result = true;

				} catch (Exception e) {
					e.printStackTrace();
					// Reports the failure on the UI thread; result stays false, so no upload is
					// attempted.
					postError();
					result = false;
				} finally {
					try {
						// Released in finally so the retriever is freed on both success and
						// failure; errors from release are only printed.
						retriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Upload starts only after a successful process() call, pointing at the file just
				// written to outPath.
				if (result && outPath != null) {
					File fileOut = new File(outPath);

					//压缩结束后上传
					uploadFile(fileOut);

				}
			}
		};
		// Compression runs off the UI thread because process() blocks until the whole video is
		// re-encoded.
		new Thread(compressTask).start();//启动线程
	}

	private File getTempMovieDir() {
		// Output goes to a "movie" folder under the app cache; mkdirs' result is ignored because
		// the folder may already exist.
		File file = new File(getCacheDir(), "movie");
		file.mkdirs();
		return file;
	}

	/**
	 * Wrapped in runOnUiThread because it is called from the compression worker thread.
	 */
	private void postError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				Toast.makeText(UpLoadVideoActivity.this.getApplicationContext(), "process error!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 上传视频文件
	 *
	 * @param file 压缩后的视频文件
	 */
	private void uploadFile(File file) {
		HttpParams params = new HttpParams();
		// Sent as multipart with the compressed file, the same wsType of 3 used on submit, and
		// actId.
		params.put("file", file);
		params.put("wsType", 3);
		params.put("actId", actId);
		// Tagged with this activity so OkGo can address the request by that tag.
		OkGo.<String>post(ConstantUtils.UpLoadwsFile)
				.tag(this)
				.params(params)
				.isMultipart(true)//强制使用表单上传
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						dismissLoadingDialog();
						UpPicBean upPicBean = JSON.parseObject(response.body(), UpPicBean.class);
						if (upPicBean.isSuccess()) {
							// The returned data string becomes videoUrl; on failure the same data
							// field is shown as the error text.
							videoUrl = upPicBean.getData();
						} else {
							showTextToastShort(UpLoadVideoActivity.this, upPicBean.getData());
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						dismissLoadingDialog();
						showTextToastShort(UpLoadVideoActivity.this, "网络请求失败");
					}
				});
	}

	//创建一个视频文件
	private void createVideoCressFile() {
		// Uses the app's external "Video" folder, falling back to internal files storage when
		// external storage gives null.
		File moviesDir = getExternalFilesDir("Video");
		if (moviesDir == null) {
			moviesDir = getFilesDir();
		}
		mFile = new File(moviesDir, "dalnoro.mp4");
	}


}
