/*
 * Hosts three child pages (activities, ranking and review service) in a ViewPager linked to a
 * TabLayout. initView builds the pages and their titles, attaches an adapter backed by the child
 * fragment manager, and registers a receiver on the host activity. The JumpAct and JumpReview
 * broadcasts switch the pager to the first or third page, and onDestroy unregisters the receiver.
 */
package com.dalnoro.learnremit.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseFragment;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.activities.ActivitiesFragment;
import com.dalnoro.learnremit.view.activities.CommentFragment;
import com.dalnoro.learnremit.view.activities.RankFragment;
import com.dalnoro.learnremit.weigth.StatusCompatibilityUtil;

import java.util.ArrayList;
import java.util.List;

public class SignUpFragment extends BaseFragment {

    /**
     * 添加自己的ViewPager Fragment
     */
    List<Fragment>fragments = new ArrayList<>();
    /**
     * Tab titles, kept in the same order as fragments so each index labels its page.
     */
    List<String>tabs = new ArrayList<>();
    TabLayout mTabLayout;
    ViewPager mViewPager;
    private  String[] titles = {"活动", "排行榜", "点评服务"};


    @Override
    protected int getLayoutId() {
        // Applies immersive status-bar styling as a side effect before returning the layout id.
        StatusCompatibilityUtil.immersive(getActivity());
        return R.layout.fragment_signup;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {


        // Pads the title bar for the status bar and switches to dark status-bar text.
        StatusCompatibilityUtil.setPaddingSmart(getContext(),bindViewId(R.id.rl_title));//头布局
        StatusCompatibilityUtil.darkMode(getActivity(), true);//显示白底黑字
        mTabLayout = bindViewId(R.id.tabs);
        mViewPager = bindViewId(R.id.viewPager);
        // This page order must match titles and the indices 0 and 2 used by the receiver.
        fragments.add(new ActivitiesFragment());
        fragments.add(new RankFragment());
        fragments.add(new CommentFragment());



        for (int i = 0; i < titles.length; i++) {
            tabs.add(titles[i]);
        }

        // The child fragment manager makes the pages belong to this fragment, not to the host
        // activity.
        MyFragmentAdapter adapter=new MyFragmentAdapter(fragments,tabs,getChildFragmentManager(),getActivity());

        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page and takes the labels from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);




        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantUtils.JumpAct);
        intentFilter.addAction(ConstantUtils.JumpReview);
        // Registered on the host activity and unregistered in onDestroy.
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(ConstantUtils.JumpAct)) {
                // Index 0 is the activities page and index 2 the review-service page.
                mViewPager.setCurrentItem(0);
            }
            if (action.equals(ConstantUtils.JumpReview)) {
                mViewPager.setCurrentItem(2);
            }

        }
    };


    /**
     * Serves pages and titles from the given lists by position; getPageTitle expects titles to
     * have at least as many entries as fragments.
     */
    public class MyFragmentAdapter extends FragmentPagerAdapter {
        //上下文
        private Context context;
        //内容集合
        private List<Fragment> fragments;
        //标题集合
        private List<String> titles;


        /**
         * ViewPager适配器
         * @param fragments   fragment集合
         * @param titles      标题集合
         * @param fm          FragmentManager
         * @param context     上下文
         */
        public MyFragmentAdapter(List<Fragment>fragments,List<String>titles, FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
            this.titles = titles;
        }
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragments != null ? fragments.size() : 0;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initView.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
