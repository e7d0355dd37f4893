/*
 * Shows the user's contest works in a paged list and routes row taps to a work detail screen, a
 * course page or a paid-review purchase. onCreate wires the adapter and refresh layout, then
 * fetches page 1. getActWorkList appends each page into the list field that the adapter shares,
 * and rolls pageNo back when a page fails. A course tap opens the course directly when a stored
 * token_key exists; otherwise the presenter's xelogin runs first, and loginSuccess stores the
 * tokens, syncs them to the web view and opens the course using the xeUrl saved at tap time. A
 * buy-review tap checks the server's upAll flag and either opens the purchase screen or shows a
 * dimming popup that offers an upload leading to the work detail.
 */
package com.dalnoro.learnremit.view.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.model.LoginXeModel;
import com.dalnoro.learnremit.mvp.presenter.LoginXePresenter;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.BuyReviewsActivity;
import com.dalnoro.learnremit.view.activities.PersonalProductDetailActivity;
import com.dalnoro.learnremit.view.activities.bean.WorksBean;
import com.dalnoro.learnremit.view.bean.XiaoeBean;
import com.dalnoro.learnremit.view.mine.adapter.ProductAdapter;
import com.dalnoro.learnremit.view.mine.bean.PersonalActWorkBean;
import com.dalnoro.learnremit.weigth.AnimUtil;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginXeContract.View so the presenter created in onCreate can report back through
 * loginSuccess and loginError.
 */
public class PersonalProductActivity extends BaseActivity implements LoginXeContract.View {
    private SmartRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter is built on this same list object, so click positions index straight into it,
     * and every clear or append must be followed by a notify call.
     */
    private List<PersonalActWorkBean.DataDTO.ContentDTO> list = new ArrayList<>();
    ProductAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the page most recently requested. Load-more raises it before the request, and failed
     * requests lower it again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private XiaoEWeb xiaoEWeb;
    /**
     * Set on each course tap and read later in loginSuccess, so after an asynchronous login it
     * holds the URL of the last tapped row.
     */
    private String xeUrl;
    private View noDataLayout;
    private TextView Btn;
    LoginXePresenter presenter;
    private TextView tv_title;
    private PopupWindow popupWindow;
    private String message;
    /**
     * bright starts false, so the first toggleBright call dims the window and the next one
     * restores it. Every call flips the flag once.
     */
    private float bgAlpha = 1f;
    private boolean bright = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusCompatibilityUtil.immersive(this);
        setContentView(R.layout.activity_person_product);
        StatusCompatibilityUtil.setPaddingSmart(getApplicationContext(), findViewById(R.id.rl_title));
        StatusCompatibilityUtil.darkMode(this, true);
        // Passing this as the view makes the presenter's login result come back to this activity.
        presenter = new LoginXePresenter(new LoginXeModel(), this);
        noDataLayout = findViewById(R.id.layout_no_data);
        Btn = noDataLayout.findViewById(R.id.btn);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的作品");

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ProductAdapter(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Only taps on these three child views reach the listener below; taps elsewhere in a row
        // are not handled.
        adapter.addChildClickViewIds(R.id.tv_match_name,R.id.tv_to_course,R.id.tv_buy_review);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_match_name:
                        Bundle bundle1 = new Bundle();
                        // The detail screen receives the row's work id as wsId together with its
                        // activity id.
                        bundle1.putString("wsId", list.get(position).getId());
                        bundle1.putString("actId", list.get(position).getActId());
                        readyGo(PersonalProductDetailActivity.class, bundle1);
                        break;
                    case R.id.tv_to_course:
                        xeUrl = list.get(position).getXeUrl();
                        // Reads the stored token_key with "" as the default, so a user who has
                        // never logged in takes the login branch.
                        String token_key = (String) SharedPreferencesUtils.get(PersonalProductActivity.this, ConstantUtils.token_key, "");
                        if (TextUtils.isEmpty(token_key)) {
                            // Login is asynchronous. Navigation then happens in loginSuccess using
                            // the xeUrl field stored just above.
                            presenter.xelogin();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "课程详情");
                            bundle.putString("xeUrl", list.get(position).getXeUrl());
                            readyGo(PersonalCourseActivity.class, bundle);
                        }
                        break;
                    case R.id.tv_buy_review:
                        String actId = list.get(position).getActId();
                        canBuyReview(actId);
                        break;
                    default:
                        break;
                }
            }
        });
        Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends a broadcast with the JumpAct action from the empty-state button, then
                // closes this screen.
                intent.setAction(ConstantUtils.JumpAct);
                sendBroadcast(intent);
                finish();
            }
        });

        // This dialog is dismissed in both the success and error callbacks of getActWorkList.
        showLoadingDialog();
        getActWorkList(pageNo);

        mSwipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request is made. If that page fails,
                // getActWorkList lowers it back so the next load-more asks for the same page
                // again.
                pageNo++;
                getActWorkList(pageNo);
                // Load-more is reported finished at once rather than when the response arrives.
                mSwipeRefreshLayout.finishLoadMore(true);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //重置加载更多
                mSwipeRefreshLayout.resetNoMoreData();
                pageNo = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                getActWorkList(pageNo);
                mSwipeRefreshLayout.finishRefresh(true);
            }
        });
    }

    /**
     * Asks the server, for one activity, whether the upAll flag is set. If it is, the purchase
     * screen opens; otherwise the upload prompt appears and the window dims.
     */
    private void canBuyReview(String actId) {
        showLoadingDialog();
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.appIsUpAllType)
                .params("actId", actId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object = null;
                dismissLoadingDialog();
                try {
                    String body = response.body();
                    object = new JSONObject(body);
                    // message is kept in a field. A body that fails to parse leaves object null
                    // and a failure message is shown.
                    message = object.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // success is compared as the string "true". A null object, caused by an unparsable
                // body, falls through to the failure toast.
                if (object != null && "true".equals(object.optString("success"))) {
                    JSONObject data = object.optJSONObject("data");
                    boolean upAll = data.optBoolean("upAll");
                    if (upAll) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("actId", actId);
                        Intent intent = new Intent(PersonalProductActivity.this, BuyReviewsActivity.class);
                        intent.putExtras(bundle1);
                        PersonalProductActivity.this.startActivity(intent);
                    } else {
                        // The popup is anchored on the title view, and toggleBright dims the
                        // window. The popup's dismiss listener calls toggleBright again to restore
                        // it.
                        showPrompt(tv_title, actId);
                        toggleBright();
                    }
                } else {
                    // Uses the server message when there is one and "网络请求失败" when the message is
                    // empty or the body could not be parsed.
                    String tip = object != null ? object.optString("message") : "";
                    showTextToastShort(PersonalProductActivity.this, TextUtils.isEmpty(tip) ? "网络请求失败" : tip);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showTextToastShort(PersonalProductActivity.this,"网络请求失败");
            }
        });
    }

    /**
     * Builds and shows the upload prompt for actId. If a prompt is already showing, it returns
     * without creating a second one.
     */
    private void showPrompt(View view, String actId) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        // 一个自定义的布局，作为显示的内容
        View contentView = getLayoutInflater().inflate(R.layout.dialog_prompt_upload, null);

        // Sizes the popup at 240 by 160 dp, converted to pixels for the current screen density.
        popupWindow = new PopupWindow(contentView,
                ScreenUtils.dip2px(this,240),  ScreenUtils.dip2px(this,160));
        // Focusable, together with the background drawable set below, lets the back key and
        // outside touches dismiss the popup, which then runs the dismiss listener.
        popupWindow.setFocusable(true);
        // 设置按钮的点击事件
        View uploadWorks = contentView.findViewById(R.id.tv_upload_works);
        uploadWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUploadActws(actId);
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);//获取view在屏幕的位置
        // Centres the popup, then moves it up by the anchor's on-screen y. For example, with the
        // title top at 80 px, the popup sits 80 px above the screen centre.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, -location[1]);
        // Every way of closing the popup (upload, cancel or an outside touch) passes through this
        // listener, so the dimming is always undone once per dismissal.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        View cancle = contentView.findViewById(R.id.tv_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Asks the server to start an upload for actId. On success it opens the work detail for the
     * returned id; on failure it shows the server's message.
     */
    private void isUploadActws(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.IsUploadActws)
                .params("actId", actId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // On success, the returned id opens the work detail as wsId. On failure the server
                // message is shown.
                WorksBean worksBean = JSON.parseObject(response.body(), WorksBean.class);
                if (worksBean.isSuccess()) {
                    Intent intent = new Intent(PersonalProductActivity.this, PersonalProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("wsId", worksBean.getData().getId());
                    bundle.putString("actId", actId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Parses the body a second time, without the bean, just to read its message
                    // field.
                    showTextToastShort(PersonalProductActivity.this, JSON.parseObject(response.body()).getString("message"));
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showTextToastShort(PersonalProductActivity.this,"网络请求失败");
            }
        });
    }

    /**
     * The pageNo parameter shadows the field. Comparing the two below shows whether this response
     * is still for the latest requested page.
     */
    private void getActWorkList(int pageNo) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.Actworklist)
                .params("pageNo", pageNo)
                .params("pageSize", pageSize);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                PersonalActWorkBean personalActWorkBean = JSON.parseObject(response.body(), PersonalActWorkBean.class);
                // The branches are tested in order. With success "false", an empty list and any
                // status other than "44", the no-data layout wins, so a status "0" on the first
                // page shows the empty layout rather than the no-more toast.
                if ("true".equals(personalActWorkBean.getSuccess())) {
                    // Page 1 replaces the list contents, so a refresh clears the list both before
                    // and after the request.
                    if (pageNo==1){
                        noDataLayout.setVisibility(View.GONE);
                        list.clear();
                    }
                    list.addAll(personalActWorkBean.getData().getContent());
                    adapter.notifyDataSetChanged();
                }else if ("false".equals(personalActWorkBean.getSuccess()) && list.size()==0 && !"44".equals(personalActWorkBean.getStatus())){
                    noDataLayout.setVisibility(View.VISIBLE);
                }else if ("false".equals(personalActWorkBean.getSuccess()) && personalActWorkBean.getStatus().equals("0")){
                    //底部提示到底了
                    Toast.makeText(PersonalProductActivity.this, personalActWorkBean.getMessage(), Toast.LENGTH_SHORT).show();
                    // Stops further load-more attempts until a refresh calls resetNoMoreData.
                    mSwipeRefreshLayout.setNoMoreData(true);
                }  else if ("false".equals(personalActWorkBean.getSuccess()) && personalActWorkBean.getStatus().equals("44")){
                    // Status "44" closes every tracked activity, clears all stored preferences and
                    // starts the login screen from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    ActivityCollector.finishAll();
                    showTextToastShort(PersonalProductActivity.this,"您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SharedPreferencesUtils.clear(getApplicationContext());
                    getApplication().startActivity(intent);
                } else {
                    // Rolls back only when the field still equals this page. For example, if the
                    // field is 3 and page 3 fails, it becomes 2; if another load-more has already
                    // moved it to 4, it is left unchanged.
                    if (pageNo > 1 && pageNo == PersonalProductActivity.this.pageNo) {
                        PersonalProductActivity.this.pageNo = pageNo - 1;
                    }
                    Toast.makeText(PersonalProductActivity.this, personalActWorkBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                // Uses the same rollback rule as the failure branch above, so a network error on
                // page 3 leaves the next load-more asking for page 3 again.
                if (pageNo > 1 && pageNo == PersonalProductActivity.this.pageNo) {
                    PersonalProductActivity.this.pageNo = pageNo - 1;
                }
                Toast.makeText(PersonalProductActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Called by the presenter after xelogin succeeds. It builds the web view, stores both tokens,
     * syncs them to the web view and opens the course that triggered the login.
     */
    @Override
    public void loginSuccess(XiaoeBean body) {
        //初始化xiaoeweb
        RelativeLayout webParent = findViewById(R.id.web_layout);
        // -1 is MATCH_PARENT, so the web view fills web_layout in both directions.
        xiaoEWeb = XiaoEWeb.with(this).setWebParent(webParent, new ViewGroup.LayoutParams(-1,
                -1))
                .useDefaultUI()
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb().loadUrl(ConstantUtils.xiaoeMain);  //加载小鹅首页
        //保存小鹅的token_key，token_value
        SharedPreferencesUtils.put(PersonalProductActivity.this, ConstantUtils.token_value, body.getData().getToken_value());
        // Once token_key is stored, later course taps skip the login and open the course directly.
        SharedPreferencesUtils.put(PersonalProductActivity.this, ConstantUtils.token_key, body.getData().getToken_key());

        //xe同步token给h5
        XEToken xeToken = new XEToken(String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.token_key, "")),
                String.valueOf(SharedPreferencesUtils.get(this, ConstantUtils.token_value, "")));
        xiaoEWeb.sync(xeToken);
        Bundle bundle = new Bundle();
        bundle.putString("title", "课程详情");
        // Uses the field set at tap time, because this callback has no row position of its own.
        bundle.putString("xeUrl", xeUrl);
        readyGo(PersonalCourseActivity.class, bundle);
    }

    @Override
    public void loginError(String t) {
        // Shows the presenter's error text as a short toast.
        showTextToastShort(this, t);
    }

    /*更改当前界面亮度*/
    private void toggleBright() {
        // The animation runs progress from 0.5 to 1 over 350 ms. When dimming, alpha is 1.5 minus
        // progress and falls from 1.0 to 0.5; when restoring, alpha equals progress and rises from
        // 0.5 to 1.0. For example, progress 0.7 gives 0.8 while dimming.
        final boolean wasBright = bright;
        bright = !bright;
        AnimUtil animUtil = new AnimUtil();
        animUtil.setValueAnimator(0.5f, 1f, 350L);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                bgAlpha = wasBright ? progress : (1.5f - progress);
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.startAnimator();
    }
    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not only its background. FLAG_DIM_BEHIND
        // is added again on every animation frame.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
}
