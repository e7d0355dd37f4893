/*
 * Lets the user pick an activity and then one of its groups before opening the ranking screen for
 * that pair. On load, the activity list is fetched into dataDTOList. Choosing a name in the wheel
 * picker stores actId and fetches that activity's groups into GroupList, and choosing a row in the
 * popup list stores groupId. The group field won't open until an activity name is shown, and the
 * check button starts RankActivity only when both fields hold text. Opening and dismissing the
 * popup each call toggleBright, so the window dims and brightens in step with it.
 */
package com.dalnoro.learnremit.view.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.ActivityCollector;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.base.BaseFragment;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.dalnoro.learnremit.util.WheelChooseUtils;
import com.dalnoro.learnremit.view.LoginActivity;
import com.dalnoro.learnremit.view.activities.adapter.PopListAdapter;
import com.dalnoro.learnremit.view.activities.bean.GradBean;
import com.dalnoro.learnremit.view.activities.bean.RankGroupBean;
import com.dalnoro.learnremit.view.bean.RankActBean;
import com.dalnoro.learnremit.weigth.AnimUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the item listener for the popup's ListView, which show wires to this fragment.
 */
public class RankFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    EditText etActName,etActGroup;

    private PopupWindow popupWindow;
    private float bgAlpha = 1f;
    /**
     * Flipped on every toggleBright call; false means full brightness, so calls must come in pairs
     * (popup open, popup dismiss) to end at full brightness.
     */
    private boolean bright=false;
    TextView tv_check_rank;
    /**
     * Activities from the server in the same order as the names put into groupList, so a picker
     * index maps back to an entry here.
     */
    private List<RankActBean.DataDTO> dataDTOList = new ArrayList<>();
    /**
     * Groups of the chosen activity, replaced on each successful getGroup response and copied into
     * list whenever the popup opens.
     */
    private List<RankGroupBean.DataDTO> GroupList = new ArrayList<>();
    /**
     * Rows of the popup list; onItemClick reads from here by position.
     */
    private List<GradBean>list = new ArrayList<GradBean>();
    /**
     * Activity names shown in the wheel picker, rebuilt from dataDTOList on each tap of the
     * activity field.
     */
    private List<String> groupList = new ArrayList<String>();
    /**
     * Set from the picker choice; sent to the group request and to RankActivity.
     */
    private String actId;
    /**
     * Set only from a popup row tap; passed to RankActivity under the key "groupId".
     */
    private  String groupId;
    private int type = 1;
    private WheelChooseUtils wheelChooseUtils=new WheelChooseUtils(getActivity());
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank;
    }

    @Override
    protected void initData() {
        // Only the activity list loads up front; groups wait until an activity is chosen because
        // their request needs actId.
        getRankAct();
    }

    /**
     * Posts with no parameters; on success the entries are appended to dataDTOList rather than
     * replacing it, and on a non-"true" flag the server message is toasted.
     */
    private void getRankAct() {
        OkGo.post(ConstantUtils.GetRankAct).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                RankActBean bean = JSON.parseObject(response.body(), RankActBean.class);
               if ("true".equals(bean.getSuccess())){
                   dataDTOList.addAll(bean.getData());
                   }
                   else {
                       Toast.makeText(getActivity(),bean.getMessage(),Toast.LENGTH_SHORT).show();

                   }
               }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(),"网络请求失败",Toast.LENGTH_SHORT).show();

            }
        });
    }


    @Override
    protected void initView() {
        tv_check_rank = (TextView) bindViewId(R.id.tv_check_rank);
        tv_check_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Both fields must hold text; the ids sent are whatever the last picker and popup
            // choices stored.
            if (!TextUtils.isEmpty(etActGroup.getText().toString())&& !TextUtils.isEmpty(etActName.getText().toString())){
                Intent intent = new Intent(getActivity(),RankActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("actId",actId);
                bundle.putString("groupId",groupId);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                BaseActivity.showTextToastShort(getActivity(),"请输入查询信息");
            }

            }
        });

        etActName = (EditText) bindViewId(R.id.tv_activities_name);
        etActGroup = (EditText) bindViewId(R.id.tv_activities_group);

        etActName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择活动
                etActGroup.setText("");
                // The group text was cleared just above because a new activity makes the old group
                // choice stale; names are rebuilt so picker index i is dataDTOList entry i.
                groupList.clear();
                for (int i = 0; i < dataDTOList.size(); i++) {
                    groupList.add(dataDTOList.get(i).getName());
                }

                wheelChooseUtils.showOneDataPicker(getActivity(),groupList,"请选择活动");

                // The listener is replaced on each tap; dex indexes both lists since they share
                // order, e.g. picking the third name gives dex 2 and the id of dataDTOList entry
                // 2.
                wheelChooseUtils.setListener(dex -> {
                    actId = dataDTOList.get(dex).getId();
                    etActName.setText(groupList.get(dex));
                    // Until this request succeeds, GroupList still holds the previous activity's
                    // groups.
                    getGroup(actId);
                });
            }
        });

        etActGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name means no activity has been picked, so there is no actId to list
                // groups for.
                if (TextUtils.isEmpty(etActName.getText().toString())){
                    Toast.makeText(getActivity(),"请先选择活动",Toast.LENGTH_SHORT).show();
                       }else {
                    show(tv_check_rank);
                    // Dims the window as the popup opens; the dismiss listener set in show makes
                    // the matching brighten call.
                    toggleBright();
                       }
                    }
               });
    }

    /**
     * Builds a new PopupWindow from the current GroupList on each call and places it using the
     * given view's on-screen position; returns at once if one is already showing.
     */
    public void show(View view) {
        if (popupWindow!=null &&popupWindow.isShowing()){
            return;
        }else {

        //自定义布局
        LinearLayout layout= (LinearLayout) getLayoutInflater().inflate(R.layout.list_pop_windows,null);
        //创建一个PopupWindow
        popupWindow=new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置focusable 如果为false 点击其他地方不会消失
        popupWindow.setFocusable(true);
        //实现listView的显示
        ListView listView=layout.findViewById(R.id.listView);
        // Rebuilt on every open so the rows match the latest getGroup result.
        list.clear();
        for (int i = 0; i < GroupList.size(); i++) {
            list.add(new GradBean(GroupList.get(i).getId(),GroupList.get(i).getGroup_name()));
        }
        listView.setAdapter(new PopListAdapter(getActivity(),list));
        listView.setOnItemClickListener(this);
        //设置背景该 不然view无效
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //播放消失动画
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        //定位;
        int [] location=new int[2];
        // location[1] is the anchor's y on screen, used as the vertical offset with bottom
        // gravity.
        view.getLocationOnScreen(location);
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        //设置popupwindow消失时屏幕变亮
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Second toggle of the pair started in the group field's click, bringing the
                // window back toward full alpha.
                toggleBright();
            }
        });
        //设置取消按钮事件
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires the dismiss listener, so cancel restores brightness
                // too.
                popupWindow.dismiss();
            }
        });

    }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list as filled in show, the same data given to the adapter.
        groupId= list.get(position).getGradId();
        etActGroup.setText(list.get(position).getGradName());
        // Dismissal runs the dismiss listener, which restores brightness.
        popupWindow.dismiss();
    }


    /**
     * Sends the stored session id and the chosen actId; the loading dialog is dismissed first in
     * both callbacks.
     */
    private void getGroup(String actId) {
        showLoadingDialog();
        // The session id comes from shared preferences, with "" as the default when none is
        // stored.
        OkGo.<String>post(ConstantUtils.GetRankGroup).params("sessionId", String.valueOf(SharedPreferencesUtils.get(getActivity(), ConstantUtils.sessionId, "")))
                .params("actId",actId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                RankGroupBean bean = JSON.parseObject(response.body(), RankGroupBean.class);
                       if ("true".equals(bean.getSuccess())){
                           // Cleared before adding so only the current activity's groups remain.
                           GroupList.clear();
                           GroupList.addAll( bean.getData());
                       }else if (bean.getSuccess().equals("false")&&bean.getStatus().equals("44")){
                        //请重新登录
                        ActivityCollector.finishAll();
                           // A false flag with status "44" is treated as a session ended by a
                           // login elsewhere: all activities are finished, stored preferences are
                           // wiped and the login screen opens.
                           BaseActivity.showTextToastShort(getActivity(),"您的账号在其他设备登录，请重新登录");
                        Intent intent=new Intent(getActivity().getApplicationContext(),LoginActivity.class);
                        // The start goes through the Application context, which isn't an Activity,
                        // so Android requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Clearing preferences also drops the stored session id.
                        SharedPreferencesUtils.clear(getActivity().getApplicationContext());
                        getActivity().getApplication().startActivity(intent);
                    }else {
                           Toast.makeText(getActivity(),bean.getMessage(),Toast.LENGTH_SHORT).show();
                       }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                Toast.makeText(getActivity(),"网络请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void toggleBright() {
        // The old state picks the direction: from bright the window dims, from dim it brightens.
        final boolean wasBright = bright;
        bright = !bright;
        //三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.5f--1f的
        final AnimUtil animUtil=new AnimUtil();
        // Progress runs from 0.5 to 1 over 350 ms in both directions; only the mapping below
        // differs.
        animUtil.setValueAnimator(0.5f,1f,350l);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                //此处系统会根据上述三个值 还有当前的进程 回调此方法 ，来有序地更改屏幕亮度
                bgAlpha=wasBright? progress :(1.5f-progress);
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.startAnimator();
    }
    /**
     * Applies the alpha to the whole host activity window, not only the popup.
     */
    private void backgroundAlpha(float progress){
        //设置屏幕透明度
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = progress;
        getActivity().getWindow().setAttributes(params);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
