/*
 * Builds the home screen from four independent POST requests (banners, latest activities, research
 * items and the first news page) plus a shop sign-in, and routes the user from the tapped items to
 * other screens. Each request parses its JSON reply with fastjson into a field, then calls the
 * shared callback with a code from 1 to 4, which copies the data into the adapters' lists and
 * shows or hides sections. Tapping an activity chains three requests (sign-up check, activity
 * details, the user's own entry) whose answers pick the detail, import or registration screen;
 * banner and research taps go through bannerClick. At view creation a version check runs, and a
 * newer server version opens an update dialog that sends the user to an installed app market. The
 * host activity must implement FragDataPassInterface, since onAttach casts it.
 */
package com.dalnoro.learnremit.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hejunlin.superindicatorlibray.CircleIndicator;
import com.hejunlin.superindicatorlibray.LoopViewPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.base.BaseFragment;
import com.dalnoro.learnremit.mvp.contract.LoginXeContract;
import com.dalnoro.learnremit.mvp.model.LoginXeModel;
import com.dalnoro.learnremit.mvp.presenter.LoginXePresenter;
import com.dalnoro.learnremit.updateApp.UpDateBean;
import com.dalnoro.learnremit.updateApp.UpdateAppContract;
import com.dalnoro.learnremit.updateApp.UpdateAppModel;
import com.dalnoro.learnremit.updateApp.UpdateAppPresenter;
import com.dalnoro.learnremit.util.AppUtil;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.FragDataPassInterface;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.ImportActivitiesPageActivity;
import com.dalnoro.learnremit.view.activities.RegisterActivitiesActivity;
import com.dalnoro.learnremit.view.activities.ScanKitActivity;
import com.dalnoro.learnremit.view.activities.bean.ActUserInfo;
import com.dalnoro.learnremit.view.activities.bean.CheckSignUpBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.bean.ActInfoBean;
import com.dalnoro.learnremit.view.bean.NewsBean;
import com.dalnoro.learnremit.view.bean.ResInfoBean;
import com.dalnoro.learnremit.view.bean.XiaoeBean;
import com.dalnoro.learnremit.view.home.ActivitiesDetailActivity;
import com.dalnoro.learnremit.view.home.HomeNewsActivity;
import com.dalnoro.learnremit.view.home.adapter.HomeLastestActivitiesAdapter;
import com.dalnoro.learnremit.view.home.adapter.HomePicAdapter;
import com.dalnoro.learnremit.view.home.adapter.HomeTeachResearchAdapter;
import com.dalnoro.learnremit.view.home.bean.BannerBean;
import com.dalnoro.learnremit.view.mine.PersonalCourseActivity;
import com.dalnoro.learnremit.weigth.StringUtils;
import com.dalnoro.learnremit.weigth.UpdateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Serves as the view for both the shop-login presenter (loginSuccess, loginError) and the update
 * presenter (updateSuccess, updateError); each presenter reports back through these methods.
 */
public class HomeFragment extends BaseFragment implements LoginXeContract.View, UpdateAppContract.View {

    LoopViewPager viewpager;
    CircleIndicator indicator;
    LinearLayout llNews;
    /**
     * Set only by a research tap; banner taps pass this same field, so they carry whatever title a
     * research tap last set, or null before any.
     */
    private String title;
    /**
     * Holds the last URL given to bannerClick so loginSuccess can open it again after the shop
     * sign-in completes.
     */
    private String xeUrl;
    private BannerBean bannerBean;
    private ResInfoBean resInfoBean;
    private ActInfoBean actInfoBean;
    private ActDetailInfoBean detailInfoBean;
    /**
     * Backing lists for the banner pager, research grid and activity list; the shared callback
     * clears and refills them on each successful reply, and click handlers index them by adapter
     * position.
     */
    private final List<BannerBean.DataDTO> bannerList = new ArrayList<>();
    private final List<ResInfoBean.DataDTO> ResInlist = new ArrayList<>();
    private final List<ActInfoBean.DataDTO> Actlist = new ArrayList<>();

    private RecyclerView rvAct;
    private RecyclerView rvRes;
    private HomeTeachResearchAdapter researchAdapter;
    private HomeLastestActivitiesAdapter activitiesAdapter;
    private LinearLayout llMoreNews;
    private LinearLayout llTwo;
    /**
     * Parallel lists filled by getActDetail from two comma-separated strings, so index i of the id
     * list pairs with index i of the name list.
     */
    private List<String> GroupNameList = new ArrayList<>();
    private List<String> GroupIdList = new ArrayList<>();
    private String GroupName;
    /**
     * Copied from the activity details in getActDetail and later put into the registration
     * screen's extras by getActUser.
     */
    private String isNew;
    private String actType;
    private String signCharge;
    /**
     * Assigned in onAttach from the host activity; bannerClick uses it to hand non-http routes to
     * the host.
     */
    FragDataPassInterface dataPassInterface;
    private SwipeRefreshLayout mSwipeRefresh;
    private NewsBean newsBean;
    private TextView tv_news;
    private ImageView iv_scan;
    LoginXePresenter presenter;
    private XiaoEWeb xiaoEWeb;

    //===========版本更新===========
    private String strPrompt,strisUp;
    /**
     * Holds the server's integer version code widened to float for the comparison in
     * updateSuccess.
     */
    private float version;
    UpdateAppPresenter updateAppPresenter;
    private static final int REQUEST_CODE_APP_INSTALL = 222;

    /**
     * Routes a banner or research link: an empty URL does nothing, a URL containing "http" opens
     * in PersonalCourseActivity (after a shop sign-in when needed), and anything else is split
     * into query values handed to the host activity.
     */
    private void bannerClick(String url,String title){
        this.xeUrl = url;
        if (!TextUtils.isEmpty(xeUrl)) {
            // The substring test matches both "http" and "https" links.
            if (xeUrl.contains("http")){
                // a shop link signs in to the shop first; loginSuccess replays it, then it opens
                if ((xeUrl.contains(ConstantUtils.xuedzx) || xeUrl.contains(ConstantUtils.xetslk) || xeUrl.contains(ConstantUtils.xiaoeknow))
                        && TextUtils.isEmpty((CharSequence) SharedPreferencesUtils.get(getActivity(), ConstantUtils.token_key, ""))) {
                    // The reply lands in loginSuccess, which saves token_key before replaying
                    // bannerClick, so the replay takes the else branch and opens the page instead
                    // of signing in again.
                    presenter.xelogin();
                } else {
                    Intent intent = new Intent(getActivity(), PersonalCourseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("xeUrl", xeUrl);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }else {
                // Only the "page" and "clickBtn" keys that StringUtils.urlSplit returns are read;
                // a missing key gives null, which is passed on unchanged to getFragData.
                Map<String, String> urlSplit = StringUtils.urlSplit(xeUrl.toString());
                String page = urlSplit.get("page");
                String clickBtn = urlSplit.get("clickBtn");
                dataPassInterface.getFragData(page,clickBtn);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Every view lookup has to run before initData, which uses mSwipeRefresh and the adapters
        // as soon as it starts.
        viewpager = bindViewId(R.id.viewpager);
        indicator = bindViewId(R.id.indicator);
        rvAct = bindViewId(R.id.rv_act);
        rvRes = bindViewId(R.id.recycler_view);
        llMoreNews = bindViewId(R.id.ll_more_news);
        tv_news = bindViewId(R.id.tv_news);
        iv_scan = bindViewId(R.id.iv_scan);
        llTwo = bindViewId(R.id.two_ll);
        llNews = bindViewId(R.id.ll_news);
        mSwipeRefresh = bindViewId(R.id.swipe_refresh);

        // Created here so it already exists when initData and bannerClick call xelogin.
        presenter = new LoginXePresenter(new LoginXeModel(), this);

        // The adapters are built over the fragment's own lists, which the shared callback refills
        // later; the research grid shows two columns.
        researchAdapter = new HomeTeachResearchAdapter(R.layout.item_home_research, ResInlist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rvRes.setLayoutManager(gridLayoutManager);
        rvRes.setAdapter(researchAdapter);

        activitiesAdapter = new HomeLastestActivitiesAdapter(R.layout.item_home_activities, Actlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvAct.setLayoutManager(linearLayoutManager);
        rvAct.setAdapter(activitiesAdapter);

        tv_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeNewsActivity.class);
                startActivity(intent);
            }
        });

        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanKitActivity.class);
                startActivity(intent);
            }
        });

        llMoreNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(ConstantUtils.JumpAct);
                // Only sends the JumpAct broadcast; whatever receiver the host registers for that
                // action decides where to go.
                getActivity().sendBroadcast(i);
            }
        });

        /**
         * 版本更新===============
         */
        updateAppPresenter = new UpdateAppPresenter(new UpdateAppModel(), this);
        // Starts the version check at view creation; the result comes back through updateSuccess
        // or updateError.
        updateAppPresenter.updateApp();
    }

    /**
     * Asks for one page of ten news items, sending the page number as a string; only the first
     * item's title is shown, in case 4.
     */
    private void getNewsList(int page) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.GetNewsList)
                .params("pageNo", page + "", new boolean[0])
                .params("pageSize", 10, new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                newsBean = JSON.parseObject(response.body(), NewsBean.class);
                Message message = new Message();
                // Code 4 selects the news branch of the shared callback.
                message.what = 4;
                // Called directly instead of being posted through a Handler, so the branch runs at
                // once inside the OkGo callback.
                handler.handleMessage(message);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared dispatcher for the four list replies, keyed by msg.what: 1 banners, 2 activities, 3
     * research items, 4 news; each branch reads the bean field its request just stored.
     */
    private final Handler.Callback handler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reply with success "true" replaces the whole banner list; a reply with
                    // status "44" and success "false" clears stored preferences and returns to the
                    // login screen; any other reply shows the server's message.
                    if (bannerBean.getSuccess().equals("true")){
                        bannerList.clear();
                        bannerList.addAll(bannerBean.getData());
                        if (bannerList.size() != 0) {
                            // A new HomePicAdapter is made on each successful reply, so the click
                            // listener below has to be attached again every time.
                            HomePicAdapter adapter = new HomePicAdapter(getActivity(), bannerList);
                            viewpager.setAdapter(adapter);
                            indicator.setViewPager(viewpager);
                            // Looping is turned on only when there are two or more images; for
                            // example, one banner gives size 1, so 1 < 2 and setLooperPic(false).
                            viewpager.setLooperPic(!(bannerList.size() < 2));
                            adapter.notifyDataSetChanged();
                            adapter.setOnItemClickListener(new HomePicAdapter.OnItemClickListener() {
                                @Override
                                public void onClickItem(String route) {
                                    // Passes the title field, which may still be null; see its
                                    // note.
                                    bannerClick(route, title);
                                }
                            });
                        }
                    }else if (bannerBean.getStatus().equals("44") && bannerBean.getSuccess().equals("false")) {
                        BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                        SharedPreferencesUtils.clear(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                        // Finishing the host activity takes the user out of the home screen once
                        // login is open.
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), bannerBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if ("true".equals(actInfoBean.getSuccess())) {
                        Actlist.clear();
                        // Actlist keeps a copy for position lookups in the item click listener,
                        // while the adapter gets the bean's own list through setNewData.
                        Actlist.addAll(actInfoBean.getData());
                        activitiesAdapter.setNewData(actInfoBean.getData());

                        // The "more" row is hidden whenever the reply has no activities, so an
                        // empty section shows no link.
                        if (Actlist.size() == 0) {
                            llMoreNews.setVisibility(View.GONE);
                        } else {
                            llMoreNews.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(getActivity(), actInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    if ("true".equals(resInfoBean.getSuccess())) {
                        ResInlist.clear();
                        ResInlist.addAll(resInfoBean.getData());
                        researchAdapter.setNewData(resInfoBean.getData());
                        // The research section container llTwo is hidden when the reply holds no
                        // items.
                        if (ResInlist.size() == 0) {
                            llTwo.setVisibility(View.GONE);
                        } else {
                            llTwo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(getActivity(), resInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    // The pull-to-refresh spinner is stopped only here, when a news reply arrives,
                    // so the other three replies do not affect it.
                    mSwipeRefresh.setRefreshing(false);
                    // The news row shows the first item's title only when the reply succeeded and
                    // holds at least one item; any other reply hides the row, except the "44"
                    // sign-out case.
                    if (newsBean.getSuccess().equals("true") && !newsBean.getData().isEmpty()) {
                        llNews.setVisibility(View.VISIBLE);
                        tv_news.setText(newsBean.getData().get(0).getTitle());
                    } else if (newsBean.getSuccess().equals("false") && newsBean.getStatus().equals("44")) {
                        // All tracked activities are finished first, so login is started with
                        // FLAG_ACTIVITY_NEW_TASK.
                        ActivityCollector.finishAll();
                        BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SharedPreferencesUtils.clear(getActivity());
                        startActivity(intent);
                    } else {
                        llNews.setVisibility(View.GONE);
                    }
                    break;

            }
            // The return value is not read, since the callback is invoked directly by this class.
            return false;
        }
    };

    /**
     * Shows the spinner, then fires all four list requests and the shop sign-in at once; replies
     * may arrive in any order because each one fills only its own section.
     */
    @Override
    protected void initData() {
        mSwipeRefresh.setRefreshing(true);
        getBanners();
        getActivitiesList();
        getResearchInfoList();
        getNewsList(1);
        // On this first sign-in xeUrl is still null, so loginSuccess sets up the web view and
        // saves tokens but opens nothing.
        presenter.xelogin();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Besides the banner request, this also registers the refresh listener and both item click
     * listeners; since a refresh calls getBanners again, they are set again each time, each setter
     * replacing the previous listener.
     */
    private void getBanners() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.bannerList)
                .params("genre", "app.home", new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                bannerBean = JSON.parseObject(response.body(), BannerBean.class);
                Message message = new Message();
                message.what = 1;
                handler.handleMessage(message);
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the four lists but does not repeat the shop sign-in.
                getBanners();
                getActivitiesList();
                getResearchInfoList();
                getNewsList(1);
            }
        });

        activitiesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Actlist mirrors what the adapter shows, so the tapped position picks the
                // matching activity id.
                getUserIsSignUp(Actlist.get(position).getId());
            }
        });

        researchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sets the shared xeUrl and title fields before routing, so a sign-in triggered by
                // this tap replays this item.
                xeUrl = ResInlist.get(position).getHref();
                title = "教研培训";
                bannerClick(xeUrl, title);
            }
        });
    }

    /**
     * Sends the stored session id and user id (empty strings when absent) with the activity id,
     * and uses the boolean reply to choose the next screen.
     */
    private void getUserIsSignUp(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.IsCheckSignUp)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")), new boolean[0])
                .params("actId", actId, new boolean[0])
                .params("userId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.UId, "")), new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CheckSignUpBean checkSignUpBean = JSON.parseObject(response.body(), CheckSignUpBean.class);

                if (checkSignUpBean.getSuccess().equals("true")) {
                    // true goes on to getActDetail; false opens ActivitiesDetailActivity with
                    // sourceType "2". A reply that is neither success nor the "44" case shows
                    // nothing.
                    if (checkSignUpBean.getData()) {
                        getActDetail(actId);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivitiesDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("actId", actId);
                        bundle.putString("sourceType", "2");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (checkSignUpBean.getStatus().equals("44") && checkSignUpBean.getSuccess().equals("false")) {
                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                    SharedPreferencesUtils.clear(getActivity());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Loads the activity details and keeps the group lists, isNew, actType and signupCharge in
     * fields because getActUser needs them after its own request returns.
     */
    private void getActDetail(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")), new boolean[0])
                .params("id", actId, new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);

                if ("true".equals(detailInfoBean.getSuccess())) {

                    // Splitting keeps names and ids aligned by position; for example, names "A,B"
                    // and ids "1,2" give ["A","B"] and ["1","2"], so id "2" pairs with name "B".
                    GroupNameList = Arrays.asList(detailInfoBean.getData().getGroupClassifyName().split(","));
                    GroupIdList = Arrays.asList(detailInfoBean.getData().getGroupClassify().split(","));
                    isNew = detailInfoBean.getData().getIsNew();
                    actType = detailInfoBean.getData().getActType();
                    signCharge = detailInfoBean.getData().getSignupCharge();

                    // A signupCharge of "1" takes a further request for the user's entry; any
                    // other value opens ImportActivitiesPageActivity directly.
                    if (detailInfoBean.getData().getSignupCharge().equals("1")) {
                        getActUser(actId);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("actId", actId);
                        Intent intent = new Intent(getActivity(), ImportActivitiesPageActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (detailInfoBean.getSuccess().equals("false") && detailInfoBean.getStatus().equals("44")) {
                    SharedPreferencesUtils.clear(getActivity());
                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the user's entry for the activity and, depending on signupPayStatus, opens either the
     * import page or the registration form filled from the fields getActDetail stored.
     */
    private void getActUser(String actId) {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.GetActUser)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")), new boolean[0])
                .params("actId", actId, new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ActUserInfo actUserInfo = JSON.parseObject(response.body(), ActUserInfo.class);

                if ("true".equals(actUserInfo.getSuccess())) {

                    // Status "1" opens the import page; any other value builds the registration
                    // screen's extras.
                    if (actUserInfo.getData().getSignupPayStatus().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("actId", actId);
                        Intent intent = new Intent(getActivity(), ImportActivitiesPageActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        // When no id matches, GroupName is null.
                        GroupName = null;
                        // Looks up the user's group id in GroupIdList and takes the name at the
                        // same index; for example, ids ["1","2"] and group "2" stop at i = 1,
                        // giving GroupNameList.get(1).
                        for (int i = 0; i < GroupIdList.size(); i++) {
                            if (GroupIdList.get(i).equals(actUserInfo.getData().getGroupClassify())) {
                                GroupName = GroupNameList.get(i);
                                break;
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("GroupName", GroupName);
                        bundle.putString("GroupId", actUserInfo.getData().getGroupClassify());
                        bundle.putString("actId", actId);
                        bundle.putString("isNew", isNew);
                        bundle.putString("actType", actType);
                        bundle.putString("signCharge", signCharge);
                        // String concatenation turns the fee into text for the Bundle, whatever
                        // type the getter returns.
                        bundle.putString("fee", detailInfoBean.getData().getSignupFee() + "");
                        bundle.putString("signupFeeIntroduce", detailInfoBean.getData().getSignupFeeIntroduce());
                        bundle.putString("teachMobIsShow", detailInfoBean.getData().getTeachMobIsShow());
                        Intent intent = new Intent(getActivity(), RegisterActivitiesActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }else if (actUserInfo.getStatus().equals("44") && actUserInfo.getSuccess().equals("false")) {
                    BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                    SharedPreferencesUtils.clear(getActivity());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Requests the research items with usable set to "1"; the reply goes to case 3.
     */
    private void getResearchInfoList() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.GetResearchInfoList)
                .params("usable", "1", new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                resInfoBean = JSON.parseObject(response.body(), ResInfoBean.class);
                Message message = new Message();
                message.what = 3;
                handler.handleMessage(message);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests activities with an empty session id, status "1" and imgIsShow "1"; the reply goes
     * to case 2.
     */
    private void getActivitiesList() {
        PostRequest<String> request = OkGo.<String>post(ConstantUtils.GetActInfoList)
                .params("sessionId", "", new boolean[0])
                .params("status", "1", new boolean[0])
                .params("imgIsShow", "1", new boolean[0]);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                actInfoBean = JSON.parseObject(response.body(), ActInfoBean.class);
                Message message = new Message();
                message.what = 2;
                handler.handleMessage(message);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void loginSuccess(XiaoeBean bean) {
        // Each successful sign-in builds a new web view inside web_layout that loads
        // ConstantUtils.xiaoeMain.
        RelativeLayout webParent = bindViewId(R.id.web_layout);
        xiaoEWeb = XiaoEWeb.with(getActivity())
                .setWebParent(webParent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultUI()
                .useDefaultTopIndicator(getResources().getColor(R.color.colorPrimaryDark))
                .buildWeb()
                .loadUrl(ConstantUtils.xiaoeMain);

        // Both token parts are saved to preferences before the XEToken is built, and bannerClick
        // checks token_key to decide whether a shop link needs another sign-in.
        SharedPreferencesUtils.put(getActivity(), ConstantUtils.token_value, bean.getData().getToken_value());
        SharedPreferencesUtils.put(getActivity(), ConstantUtils.token_key, bean.getData().getToken_key());
        XEToken xeToken = new XEToken(String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.token_key, "")), String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.token_value, "")));
        // Syncs the token into the web view so the shop pages open signed in.
        xiaoEWeb.sync(xeToken);

        // Replays the link that triggered the sign-in; on the initData sign-in xeUrl is still
        // null, so nothing opens.
        if (!TextUtils.isEmpty(xeUrl)) {
            bannerClick(xeUrl, title);
        }
    }

    @Override
    public void loginError(String error) {
        // Shows the presenter's error text as a short toast.
        BaseActivity.showTextToastShort(getActivity(), error);
    }

    /**
     * 版本更新==========
     */
    @Override
    public void updateSuccess(UpDateBean upDateBean) {
        // Both fields are stored here because showDialog reads the force-update flag from the
        // field, not from its parameter.
        strPrompt = upDateBean.getData().getUpExplain();
        strisUp = upDateBean.getData().getIsUp();
        if (!TextUtils.isEmpty(upDateBean.getData().getVersionCode())) {
            // 获取需要更新的版本
            version = Integer.parseInt(upDateBean.getData().getVersionCode());
            List<String> marketList = upDateBean.getData().getMarketList();
            // 获取当前已安装应用的版本
            if (version > AppUtil.getVersionCode(getContext())) { // 如果当前版本小于最新版本
                showDialog(strPrompt, strisUp, version, marketList);
            }
        }
    }

    /**
     * A flag of "0" gives a dismissable dialog with "later" and "update now" buttons; any other
     * value gives a non-cancelable dialog with only "update now".
     */
    private void showDialog(String strPrompt, String strisUp, float version, List<String> marketList) {
        // 对话框有两类，一种是必须更新，一种是选择更新
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");// 标题
        builder.setMessage(strPrompt);// 内容
        if (this.strisUp.equals("0")) { // 如果不是必须更新
            builder.setCancelable(true);   //可点击空白区域
            builder.setNegativeButton("稍后更新", (dialog, which) -> {
                // 点击稍后更新，关闭当前提示对话框
                dialog.dismiss();
            });
            builder.setPositiveButton("立即更新", (dialog, which) -> {
                // 关闭当前提示对话框
                dialog.dismiss();
                updateApp(marketList);
            });

        } else {  // 如果必须更新
            builder.setCancelable(false);  //不可点击空白区域
            builder.setPositiveButton("立即更新", (dialog, which) -> {
                updateApp(marketList);
                // AlertDialog buttons close the dialog on click, so a forced update shows it again
                // right after opening the market, and the prompt comes back when the user returns.
                showDialog(this.strPrompt, this.strisUp, version, marketList);
            });

        }
        builder.setIcon(R.mipmap.ic_launcher);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Opens the app's store page in the first market in the server's list that UpdateUtils reports
     * as installed; with an empty list or no installed market, nothing happens.
     */
    private void updateApp(List<String> marketList) {     // 更新App
        for (int i = 0; i < marketList.size(); i++) {
            if (UpdateUtils.isAvilible(getActivity(), marketList.get(i))) {
                UpdateUtils.launchAppDetail(getActivity(),"com.dalnoro.learnremit",marketList.get(i));
                break;
            }
        }
    }

    /**
     * Returns false for a null context; otherwise returns whether the package manager allows this
     * app to request package installs.
     */
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    @Override
    public void updateError(String error) {
        // Shows the update presenter's error text as a short toast.
        BaseActivity.showTextToastShort(getActivity(), error);
    }

    /**
     * 启动安装应用的权限设置界面
     */
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // Opens the unknown-sources settings screen; the context has to be an Activity for the
        // cast, and the result goes to that activity under REQUEST_CODE_APP_INSTALL.
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only hands the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
    //====================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement FragDataPassInterface, or this cast throws
        // ClassCastException when the fragment attaches.
        dataPassInterface = (FragDataPassInterface) context;
    }

}
