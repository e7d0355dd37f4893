/*
 * Shows the details of one news item. onCreate sets up the immersive title bar, reads the item id
 * from the launching Intent's "id" extra and posts it to the news-detail endpoint. The callback
 * loads the first result's image into the large image view. Opening the share popup and dismissing
 * it each call toggleBright, which animates the window alpha down or back up. The bright flag is
 * flipped when each animation ends and decides whether the next call dims or restores, so the
 * calls must alternate. A reply with status 44 clears stored data and sends the user to the login
 * screen.
 */
package com.dalnoro.learnremit.view.home;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.bean.NewsBean;
import com.dalnoro.learnremit.weigth.AnimUtil;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻公告详情
 */
public class HomeNewsDetailsActivity extends BaseActivity {

    /**
     * Current window alpha, rewritten on every animation frame, where 1 means fully opaque.
     */
    private float bgAlpha = 1f;
    /**
     * False while the window is at full alpha and true once a dimming animation has finished;
     * toggleBright reads it to pick the direction of the next animation.
     */
    private boolean bright = false;
    private ImageView ivRight;
    private ImageView imageView;
    private TextView tv_title;
    /**
     * Sent unchanged as the request's "id" parameter; it is null if the launching Intent carried
     * no such extra.
     */
    private String id;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_news_detail);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(HomeNewsDetailsActivity.this, true);
        imageView = findViewById(R.id.iv_news_pic);
        tv_title = findViewById(R.id.tv_title);
        ivRight = findViewById(R.id.iv_right);
        // The icon starts hidden; its click handler below opens the share popup and then starts
        // the dimming animation.
        ivRight.setVisibility(View.GONE);
        ivRight.setImageResource(R.mipmap.ic_more_more);
        tv_title.setText("资讯详情");
        id = getIntent().getStringExtra("id");
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShared(imageView);
                toggleBright();
            }
        });
        // The request runs asynchronously, so the image view stays empty until the success
        // callback loads it.
        getNewDetail();
    }

    /**
     * Builds a new popup on each call but returns early while one is already showing, so two
     * popups never stack; the anchor's on-screen top, negated, becomes the vertical offset of the
     * full-width, bottom-aligned popup.
     */
    private void showShared(View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        @SuppressLint("InflateParams")
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_shared, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input, so the back key can close it and fire the
        // dismiss listener.
        popupWindow.setFocusable(true);
        View cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Each dismissal, whether by the cancel view or otherwise, runs toggleBright again, which
        // undoes the dimming started by the click handler.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
    }


    private void getNewDetail() {
        PostRequest<String> post = OkGo.<String>post(ConstantUtils.GetNewsDetail)
                .params("id", id);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String message = null;
                JSONObject jsonObject = null;
                // A body that is not valid JSON leaves jsonObject null, and the method then
                // returns without showing any message.
                try {
                    jsonObject = new JSONObject(response.body());
                    message = jsonObject.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    return;
                }
                // optString turns a JSON boolean true into "true", so a boolean and a string flag
                // both match; the body is then parsed a second time into NewsBean, and only the
                // first data entry's img path is used.
                if ("true".equals(jsonObject.optString("success"))) {
                    NewsBean newsBean = JSON.parseObject(response.body(), NewsBean.class);
                    // SIZE_ORIGINAL decodes at the source resolution, and RGB_565 uses 2 bytes per
                    // pixel, so a 1000x800 image takes about 1.6 MB instead of 3.2 MB at 4 bytes
                    // per pixel.
                    Glide.with(HomeNewsDetailsActivity.this)
                            .load("https://statics.media.example/zwpgupl" + newsBean.getData().get(0).getImg())
                            .placeholder(R.color.white)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.color.white)
                            .into(imageView);
                } else if (jsonObject.optString("success").equals("false") && jsonObject.optString("status").
                        equals("44")) {
                    // Every tracked activity is finished, stored preferences are cleared, and
                    // LoginActivity is started from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
                    ActivityCollector.finishAll();
                    showTextToastShort(HomeNewsDetailsActivity.this, "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferencesUtils.clear(getApplicationContext());
                    getApplication().startActivity(intent);
                } else {
                    // optString returns "" when "message" is missing, so this toast can be empty.
                    Toast.makeText(HomeNewsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(HomeNewsDetailsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置窗口的透明度
     */
    private void toggleBright() {
        //参数为1到0之间。1表示不透明
        // 三个参数分别为： 起始值 结束值 时长，那么整个动画回调过来的值就是从0.5f--1f的

        AnimUtil animUtil = new AnimUtil();
        // The animator always runs from 0.5 to 1 over 350 ms, and the bright flag decides which
        // way the alpha actually moves.
        animUtil.setValueAnimator(0.5f, 1f, 350);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // With bright false, progress 0.5 gives alpha 1.0 and progress 1 gives 0.5, so the
                // window dims; with bright true, the alpha follows progress from 0.5 up to 1,
                // which restores it.
                bgAlpha = bright ? progress : (1.5f - progress);//三个参数分别为( 起始值 结束值 时长)，那么整个动画回调过来的值就是从0.5f--1f
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                // The flag flips only when an animation ends, so a second toggle started before
                // then still reads the old value.
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float bgAlpha) {
        // The alpha applies to this whole activity window, and FLAG_DIM_BEHIND also dims whatever
        // lies behind it; the attributes are reapplied on every frame.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        // everything behind this window will be dimmed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
