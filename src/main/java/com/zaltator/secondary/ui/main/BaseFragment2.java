/*
 * Base for fragments that host an optional in-page loading overlay and load-failure panel, plus
 * shortcuts into the host BaseActivity. onCreate records the host activity and a tag taken from
 * the runtime class name. onCreateView stores the subclass's createView result as rootView, and
 * onActivityCreated then runs initViews followed by initData. Subclasses that want the overlays
 * call initLoadingViews or initLoadFailViews once rootView exists, typically from initViews; until
 * then the show and hide methods find null layouts and change nothing. Every overlay change is
 * routed through ToastUtils2.runOnMainThread.
 */
package com.zaltator.secondary.ui.main;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnLoadingStopListener;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;

/**
 * fragment的基类
 */
public abstract class BaseFragment2 extends Fragment {

    /**
     * Set in onCreate by casting getActivity(), so the host must be a BaseActivity.
     */
    protected BaseActivity activity;
    /**
     * The view returned by createView; initLoadingViews and initLoadFailViews look up their
     * children here.
     */
    protected View rootView;
    /** 加载动画 */
    protected AnimationDrawable loadAnimation;
    /** 正在加载 */
    protected LinearLayout loadingLayout;
    /** 加载 */
    protected ImageView loadDuckIv;
    /** 加载 */
    protected TextView loadDuckTip;
    /** 加载数据失败 */
    protected LinearLayout loadFailLayout;
    /** 加载数据失败 */
    protected ImageView loadFailIv;
    /** 加载失败提示1 */
    protected TextView loadFailTip1;
    /** 加载失败提示2 */
    protected TextView loadFailTip2;

    /** 加载动画开始时间 */
    protected long loadStartTime;
    /** 定制的Tag */
    protected String tag = "";

    /**
     * Builds this fragment's content; onCreateView stores the result as rootView and returns it to
     * the framework.
     */
    public abstract View createView();

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * 初始化view
     */
    public void initViews() {
    }

    /**
     * 显示正在加载
     */
    public void showLoading() {
        ToastUtils2.runOnMainThread(new Runnable() {
            public void run() {
                // Null until initLoadingViews has run, in which case nothing happens.
                if (null != loadingLayout) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    // An empty click listener makes the overlay consume taps, so views beneath it
                    // don't react while loading.
                    loadingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });
                    // 播放加载动画
                    if (null == loadAnimation) {
                        // The cast requires the image's drawable to be an AnimationDrawable; it is
                        // fetched once and reused on later calls.
                        loadAnimation = (AnimationDrawable) loadDuckIv.getDrawable();
                    }
                    // 记录加载动画开始时间
                    if (!loadAnimation.isRunning()) {
                        // Only set when the animation is idle, so repeated showLoading calls keep
                        // the time of the first one.
                        loadStartTime = System.currentTimeMillis();
                    }
                    loadAnimation.start();
                }
            }
        });
    }

    /**
     * 隐藏正在加载
     */
    public void stopLoading() {
        // Passes zero and no callback, so only the hide and stop steps run.
        stopLoadingWithCallback(0, null);
    }

    /**
     * 取消加载
     */
    public void stopLoadingWithCallback(int speedTime, final OnLoadingStopListener callback) {
        ToastUtils2.runOnMainThread(new Runnable() {
            public void run() {

                if (null != loadingLayout) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (null != loadAnimation) {
                    loadAnimation.stop();
                }
                if (null != callback) {
                    throw null;
                }
            }
        });

    }

    /**
     * 显示加载失败
     */
    public void showLoadFail() {
        ToastUtils2.runOnMainThread(new Runnable() {
            public void run() {
                if (null != loadFailLayout) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 隐藏加载失败
     */
    public void hideLoadFail() {
        ToastUtils2.runOnMainThread(new Runnable() {
            public void run() {
                if (null != loadFailLayout) {
                    loadFailLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 隐藏activity的加载对话框
     */
    public void hideActivityDialog() {
        // Each of these helpers casts the context to BaseActivity, so they only work when the host
        // is a BaseActivity; with no context attached they do nothing.
        if (getContext() != null) {
            BaseActivity activity = (BaseActivity) getContext();
            if (activity != null) {
                activity.dismissLoadingDialogNow();
            }
        }
    }

    public void showActivityLoading() {
        if (getContext() != null) {
            BaseActivity activity = (BaseActivity) getContext();
            if (activity != null) {
                // Forwards to the host activity's openWorkHistory.
                activity.openWorkHistory();
            }
        }
    }

    public void hideActivityLoading() {
        if (getContext() != null) {
            BaseActivity activity = (BaseActivity) getContext();
            if (activity != null) {
                // Forwards to the host's openResubmitList.
                activity.openResubmitList();
            }
        }
    }

    public void showActivityError() {
        if (getContext() != null) {
            BaseActivity activity = (BaseActivity) getContext();
            if (activity != null) {
                // Forwards to showDefaultLoading on the host.
                activity.showDefaultLoading();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views first, then data, so initData can rely on anything initViews set up.
        initViews();
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both fields are filled in before the superclass step, so later lifecycle calls can read
        // them.
        activity = (BaseActivity) getActivity();
        initTag();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs each time the view is created, so rootView is replaced whenever the view is
        // rebuilt.
        rootView = createView();
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化必要的控件
     */
    public void initLoadingViews() {
        // The layout from createView must contain layout_duck_loading, or loadingLayout is null
        // and the setVisibility call below throws; the overlay starts hidden until showLoading.
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_duck_loading);
        loadDuckIv = (ImageView) rootView.findViewById(R.id.iv_load_duck);
        loadDuckTip = (TextView) rootView.findViewById(R.id.tv_load_duck_tip);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化必要的控件
     */
    public void initLoadFailViews() {
        // Unlike initLoadingViews, this leaves the failure panel's visibility as the layout
        // defines it.
        loadFailLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_duck_fail);
        loadFailIv = (ImageView) rootView.findViewById(R.id.iv_load_duck_fail);
        loadFailTip1 = (TextView) rootView.findViewById(R.id.tv_load_duck_fail_tip1);
        loadFailTip2 = (TextView) rootView.findViewById(R.id.tv_load_duck_fail_tip2);
    }

    /**
     * 获取fragment的类名作为tag
     */
    public void initTag() {
        String name = "";
        try {
            // For example "com.a.b.HomeFragment" becomes "HomeFragment"; with no dot lastIndexOf
            // returns -1, so the whole name is kept, and a nested class keeps its "Outer$Inner"
            // form.
            name = this.getClass().getName();
            name = name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to "BaseActivity" when StorageHelper.isEmpty reports the name empty.
        if(StorageHelper.isEmpty(name)) {
            tag = "BaseActivity";
        } else {
            tag = name;
        }
    }
}
