/*
 * Loads two lists of activities from the same list endpoint into a horizontal top list and a
 * vertical bottom list, and sends a tapped item through a chain of requests that decides which
 * screen to open. The top list asks for imgIsShow "1" and the bottom list asks for "0". A tap
 * checks sign-up status first. It then opens the detail screen, or it fetches the activity detail
 * and, for paid activities, the user's sign-up record. The detail response is kept in fields that
 * getActUser reads, so getActUser is only valid after a successful getActDetail. Pull-to-refresh
 * empties both lists and reloads both.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.base.BaseFragment;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.adapter.BottomListAdapter;
import com.dalnoro.learnremit.view.activities.adapter.TopListAdapter;
import com.dalnoro.learnremit.view.activities.bean.ActUserInfo;
import com.dalnoro.learnremit.view.activities.bean.CheckSignUpBean;
import com.dalnoro.learnremit.view.bean.ActDetailInfoBean;
import com.dalnoro.learnremit.view.bean.ActInfoBean;
import com.dalnoro.learnremit.view.home.ActivitiesDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivitiesFragment extends BaseFragment {

    RecyclerView TopRecyclerList;
    RecyclerView BottomRecyclerList;

    /**
     * The fragment only changes these lists in place with clear and addAll, and then calls
     * notifyDataSetChanged on the matching adapter so the shown rows follow the list contents.
     */
    List<ActInfoBean.DataDTO> toplist = new ArrayList<>();
    List<ActInfoBean.DataDTO> bottomList = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefresh;
    TopListAdapter topListAdapter;
    BottomListAdapter bottomListAdapter;
    /**
     * isNew, actType and signCharge are set from the detail response in getActDetail. GroupName is
     * resolved in getActUser. All four are copied into the registration bundle there.
     */
    private String GroupName,isNew,actType,signCharge;
    /**
     * These two lists run in parallel and are filled by splitting the same detail response. Index
     * i of GroupIdList pairs with index i of GroupNameList: with ids "1,2" and names "A,B", id "2"
     * maps to name "B".
     */
    private List<String> GroupNameList = new ArrayList<>();
    private List<String> GroupIdList = new ArrayList<>();

    /**
     * Holds the last successful detail response. getActUser reads the fee, the fee introduction
     * and teachMobIsShow from it, so it must be set before that call.
     */
    private ActDetailInfoBean detailInfoBean;

    @Override
    protected void initView() {
        TopRecyclerList = (RecyclerView) bindViewId(R.id.tp_rv_list);
        BottomRecyclerList = (RecyclerView) bindViewId(R.id.bt_rv_list);
        mSwipeRefresh = (SwipeRefreshLayout) bindViewId(R.id.swipe_refresh);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager instance
        // can be attached to only one RecyclerView.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        TopRecyclerList.setLayoutManager(manager);
        topListAdapter = new TopListAdapter(toplist);
        TopRecyclerList.setAdapter(topListAdapter);

        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity());
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        BottomRecyclerList.setLayoutManager(manager1);
        bottomListAdapter = new BottomListAdapter(bottomList);
        BottomRecyclerList.setAdapter(bottomListAdapter);
        // Listeners are registered after both adapters exist, because initClick calls
        // setOnItemClickListener on them.
        initClick();

    }


    private void initClick() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The lists are cleared and the adapters notified before the reload. Both loaders
                // append with addAll, so skipping the clear would show every item twice.
                toplist.clear();
                bottomList.clear();
                topListAdapter.notifyDataSetChanged();
                bottomListAdapter.notifyDataSetChanged();
                // The two requests run independently and may finish in either order.
                getActivitiesList();
                getActivitiesBottomList();
            }
        });

        bottomListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position indexes into bottomList, the same list the bottom adapter displays.
                getUserIsSignUp(bottomList.get(position).getId());
            }
        });

        topListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                getUserIsSignUp(toplist.get(position).getId());
            }
        });
    }

    /**
     * Posts the session id and user id read from SharedPreferences with an empty-string default;
     * String.valueOf turns the returned value into the request parameter. This request has no
     * error handler, so a failed request leaves the tap without any visible result.
     */
    private void getUserIsSignUp(final String actId) {
        OkGo.<String>post(ConstantUtils.IsCheckSignUp)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")))
                .params("actId",actId)
                .params("userId",String.valueOf(SharedPreferencesUtils.get(getActivity(),ConstantUtils.UId,"")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        CheckSignUpBean checkSignUpBean = JSON.parseObject(response.body(), CheckSignUpBean.class);
                        // A true data flag sends the flow on to getActDetail. A false flag opens
                        // ActivitiesDetailActivity with the actId and sourceType "2".
                        if (checkSignUpBean.getSuccess().equals("true")){
                            if (checkSignUpBean.getData()){
                                getActDetail(actId);
                            }else {
                                Intent intent = new Intent(getActivity(), ActivitiesDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                                bundle.putString("sourceType", "2");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }else if (checkSignUpBean.getStatus().equals("44")&&checkSignUpBean.getSuccess().equals("false")) {
                            BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                            SharedPreferencesUtils.clear(getActivity());
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }

    private void getActDetail(final String actId) {
        OkGo.<String>post(ConstantUtils.GetActDetail)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")))
                .params("id", actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        detailInfoBean = JSON.parseObject(response.body(), ActDetailInfoBean.class);
                        if ("true".equals(detailInfoBean.getSuccess())) {
                            // Arrays.asList over the split arrays gives fixed-size lists that
                            // replace the field lists. A single value without commas becomes a
                            // one-element list.
                            GroupNameList = Arrays.asList(detailInfoBean.getData().getGroupClassifyName().split(","));
                            GroupIdList = Arrays.asList(detailInfoBean.getData().getGroupClassify().split(","));

                            // These are saved for getActUser, which runs in a later callback and
                            // puts them into the registration bundle.
                            isNew= detailInfoBean.getData().getIsNew();
                            actType = detailInfoBean.getData().getActType();
                            signCharge = detailInfoBean.getData().getSignupCharge();

                            // When signupCharge is "1", the user's sign-up record is fetched next.
                            // Any other value opens ImportActivitiesPageActivity with only the
                            // actId.
                            if (detailInfoBean.getData().getSignupCharge().equals("1")) {
                                //费用该活动如果需要收费，另外设置页面
                                getActUser(actId);

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                                Intent intent = new Intent(getActivity(), ImportActivitiesPageActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else if (detailInfoBean.getSuccess().equals("false") && detailInfoBean.getStatus().equals("44")) {
                            // This branch calls ActivityCollector.finishAll first. The login
                            // intent is built on the application context and flagged
                            // FLAG_ACTIVITY_NEW_TASK so it starts a new task.
                            ActivityCollector.finishAll();
                            BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getActivity().getApplicationContext());
                            getActivity().startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), detailInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // If the fragment has been detached, getActivity is null and no toast is
                        // made.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Depends on the fields that getActDetail has just filled, in particular detailInfoBean and
     * the two group lists.
     */
    private void getActUser(final String actId) {
        OkGo.<String>post(ConstantUtils.GetActUser)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")))
                .params("actId",actId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ActUserInfo actUserInfo = JSON.parseObject(response.body(), ActUserInfo.class);
                        if ("true".equals(actUserInfo.getSuccess())) {
                            // Any signupPayStatus other than "1" leads to
                            // RegisterActivitiesActivity. A status of "1" opens
                            // ImportActivitiesPageActivity with only the actId.
                            if (!actUserInfo.getData().getSignupPayStatus().equals("1")) {
                                Bundle bundle;
                                // Looks up the group name whose id matches the user's group. If no
                                // id matches, GroupName stays null.
                                GroupName = null;
                                for (int i = 0; i < GroupIdList.size(); i++) {
                                    if (GroupIdList.get(i).equals(actUserInfo.getData().getGroupClassify())) {
                                        GroupName = GroupNameList.get(i);
                                        break;
                                    }
                                }
                                bundle = new Bundle();
                                // GroupName may be null here when the user's group id is not in
                                // GroupIdList.
                                bundle.putString("GroupName", GroupName);
                                bundle.putString("GroupId", actUserInfo.getData().getGroupClassify());
                                bundle.putString("actId", actId);
                                bundle.putString("isNew", isNew);
                                bundle.putString("actType", actType);
                                bundle.putString("signCharge", signCharge);
                                // Concatenating with an empty string converts the fee to the
                                // String that putString needs.
                                bundle.putString("fee",detailInfoBean.getData().getSignupFee() + "");
                                bundle.putString("signupFeeIntroduce", detailInfoBean.getData().getSignupFeeIntroduce());
                                bundle.putString("teachMobIsShow", detailInfoBean.getData().getTeachMobIsShow());
                                Intent intent = new Intent(getActivity(), RegisterActivitiesActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("actId", actId);
                                Intent intent = new Intent(getActivity(), ImportActivitiesPageActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // This is the first load of both lists. Later loads come from pull-to-refresh.
        getActivitiesList();
        getActivitiesBottomList();

    }


    /**
     * Fills the top list with the imgIsShow "1" results. A failed response shows the server
     * message as a toast, with no status "44" handling in this loader.
     */
    private void getActivitiesList() {
        OkGo.<String>post(ConstantUtils.GetActInfoList)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")))
                .params("status", "1")
                .params("imgIsShow", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        ActInfoBean actInfoBean = JSON.parseObject(response.body(), ActInfoBean.class);
                        if ("true".equals(actInfoBean.getSuccess())) {
                            // Appends rather than replaces, so it relies on the refresh listener
                            // or onDestroyView having emptied toplist beforehand.
                            toplist.addAll(actInfoBean.getData());
                            topListAdapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(getActivity(), actInfoBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * This request is the one that turns off the refresh spinner, and it does so when a
     * response arrives or the request fails.
     */
    private void getActivitiesBottomList() {
        // Same endpoint and status as the top list, but with imgIsShow "0"; the results go to
        // bottomList.
        OkGo.<String>post(ConstantUtils.GetActInfoList)
                .params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")))
                .params("status", "1")
                .params("imgIsShow", "0")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The spinner is stopped before the body is parsed, so it turns off
                        // whichever branch follows.
                        if (mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                        ActInfoBean actInfoBean = JSON.parseObject(response.body(), ActInfoBean.class);
                        if ("true".equals(actInfoBean.getSuccess())) {
                            // Appends to bottomList, which the refresh listener empties before it
                            // calls this loader.
                            bottomList.addAll(actInfoBean.getData());
                            bottomListAdapter.notifyDataSetChanged();
                        } else if (actInfoBean.getStatus().equals("44") && actInfoBean.getSuccess().equals("false")) {
                            ActivityCollector.finishAll();
                            BaseActivity.showTextToastShort(getActivity(), "您的账号在其他设备登录，请重新登录");
                            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SharedPreferencesUtils.clear(getActivity().getApplicationContext());
                            getActivity().startActivity(intent);
                        } else {
                            BaseActivity.showTextToastShort(getActivity(), actInfoBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The spinner is stopped before the detachment check, so it turns off even
                        // when no toast can be shown.
                        if (mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activities;
    }

    @Override
    public void onDestroyView() {
        // Both lists are emptied with the view, so a later load into them starts from empty
        // instead of adding to old rows.
        super.onDestroyView();
        bottomList.clear();
        toplist.clear();
    }
}
