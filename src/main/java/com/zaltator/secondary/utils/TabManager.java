/*
 * Keeps one fragment per TabHost tab and swaps them inside a fixed container as the selected tab
 * changes. addTab records a tab's fragment class and arguments under its tag, reuses a fragment
 * the FragmentManager already holds under that tag, and gives the TabHost an empty placeholder
 * view, since the real content lives in the container. onTabChanged, registered as the TabHost
 * listener in init, notifies the TabChangeListener, then hides the current fragment and adds or
 * shows the new one in one transaction. The tabs map and currentTab are the shared state, and the
 * public constructor always passes keepAlive true, so fragments are hidden rather than removed.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

/**
 * tab管理。
 *
 */
public class TabManager implements TabHost.OnTabChangeListener {
    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    private TabHost tabHost;
    private int containerId;
    /**
     * Keyed by TabSpec tag; onTabChanged and getFragment look fragments up here.
     */
    private final HashMap<String, TabInfo> tabs = new HashMap<String,
            TabManager.TabInfo>();
    /**
     * Null until a tab is first selected; compared by reference in onTabChanged.
     */
    private TabInfo currentTab;
    /**
     * Defaults to false, but the public constructor passes true to init.
     */
    private boolean keepAlive = false;
    private TabChangeListener listener;

    public interface TabChangeListener {
        public void onTabSelected(String tabid);
    }

    /**
     * tab信息类。
     *
     */
    public class TabInfo {
        private final String tag;
        private final Class<?> clazz;
        private final Bundle args;
        /**
         * Set by addTab or lazily by onTabChanged; the only field that changes after construction.
         */
        private Fragment fragment;

        public TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clazz = clazz;
            this.args = args;
        }
    }


    public TabManager(FragmentActivity activity, TabHost tabHost,
                      int containerId, TabChangeListener listener) {
        init(activity, tabHost, containerId, true,listener);
    }

    private void init(FragmentActivity activity, TabHost tabHost,
                      int containerId, boolean keepAlive,TabChangeListener listener) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.tabHost = tabHost;
        this.containerId = containerId;
        this.tabHost.setOnTabChangedListener(this);
        this.keepAlive = keepAlive;
        this.listener = listener;
    }

    /**
     * Tab页改变回调。
     */
    @Override
    public void onTabChanged(String tag) {
        FileLogUtils.debug("TabUtils","TabManager.onTabChanged : "+tag);
        //回调
        if(null != listener){
            // The listener hears every change, before the same-tab check below, even for a tag
            // missing from tabs.
            listener.onTabSelected(tag);
        }

        TabInfo newTab = tabs.get(tag);
        // Reselecting the current tab, or an unknown tag while no tab is current, needs no
        // transaction.
        if (currentTab == newTab) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        boolean hasTran = false;
        // hasTran records whether the transaction holds any operation, so an empty one is never
        // committed.
        if (null != currentTab && currentTab.fragment != null) {
            ft.hide(currentTab.fragment);
            hasTran = true;
        }

        if (newTab != null) {
            // A tab that has no fragment yet gets one now, built from its class name and
            // arguments.
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(activity,
                        newTab.clazz.getName(), newTab.args);
                ft.add(containerId, newTab.fragment, newTab.tag);
                hasTran = true;
            } else {
                // The fragment object exists but the manager holds none under this tag, as after
                // addTab added and removed it with keepAlive false, so it is added again rather
                // than shown.
                Fragment find2  = fragmentManager.findFragmentByTag(newTab.tag);
                if(null == find2){
                    ft.add(containerId, newTab.fragment, newTab.tag);
                    hasTran = true;
                }else{
                    ft.show(newTab.fragment);
                    hasTran = true;
                }
            }
        }

        // Updated even when newTab is null, so an unknown tag leaves no tab current.
        currentTab = newTab;
        if (hasTran) {
            try {
                ft.commitAllowingStateLoss();
                // Runs the transaction at once so the swap is applied before this method returns;
                // exceptions from either call are only printed.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建 tab内容。
     */
    private TabHost.TabContentFactory createTabFactory(final Context context) {
        // TabHost needs content for each spec; an empty view with zero minimum size stands in,
        // since the fragments fill containerId.
        return new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String arg0) {
                View view = new View(context);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        };
    }

    /**
     * 通过spec [ spɛk ]  “详细说明，规格”
     */
    public void addTab(TabHost.TabSpec spec, Class<?> clz,
                       Bundle args) {

        spec.setContent(createTabFactory(activity));
        String tag = spec.getTag();
        TabInfo info = new TabInfo(tag, clz, args);

        // A fragment already held under this tag, such as one the FragmentManager restored, is
        // reused and hidden with keepAlive or removed otherwise, instead of creating a second one.
        Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
        if (prevFragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (keepAlive) {
                info.fragment = prevFragment;
                ft.hide(info.fragment);
            } else {
                ft.remove(prevFragment);
            }

            ft.commit();
        } else {
            Fragment firstFrg = Fragment.instantiate(activity, info.clazz
                    .getName(), info.args);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            info.fragment = firstFrg;
            // With keepAlive false the fragment is added and removed in the same transaction,
            // leaving info.fragment set but detached; onTabChanged then adds it again.
            ft.add(containerId, info.fragment, info.tag);
            if (keepAlive) {
                ft.hide(info.fragment);
            } else {
                ft.remove(firstFrg);
            }

            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

        // The entry goes into the map before tabHost.addTab, because TabHost selects the first
        // added tab at once and calls onTabChanged, which looks the tag up here.
        tabs.put(tag, info);
        tabHost.addTab(spec);
    }


    public Fragment getFragment(String tag){
        // The tag must have been passed to addTab; the map result is dereferenced without a check.
        return tabs.get(tag).fragment;
    }
}
