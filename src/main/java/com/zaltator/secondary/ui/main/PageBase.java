/*
 * Holds the state shared by one page of an exercise screen: its context, a name taken from the
 * runtime class, and the column data assigned through setColumn. Subclasses override createView,
 * onPageLoad, onItemSelected and the sync-event hooks, which are empty here, and read their
 * templates through getMockData or getAllData.
 */
package com.zaltator.secondary.ui.main;

import android.content.Context;
import android.view.View;

import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.utils.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class PageBase {
    /** 上下文 */
    public Context context;
    /** 页面的名称 */
    public String pageName = "PageBase";
    /**
     * 获取页面的名称
     */
    private String getPageName(){
        // Same derivation as BaseFragment2.initTag: "com.a.ListenPage" gives "ListenPage", and an
        // empty result falls back to "PageBase".
        String name = "";
        try {
            name = this.getClass().getName();
            name = name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(StorageHelper.isEmpty(name)){
            name = "PageBase";
        }
        return name;
    }

    public PageBase(Context context){
        this.context = context;
        // Runs from the constructor against the runtime class, so each subclass gets its own name
        // rather than "PageBase".
        pageName = getPageName();
    }

    /**
     * 此页面数据的定义信息
     */
    private CourseColumnBean courseColumn;
    /**
     * 页面中该装模块的key
     */
    private String dataKey;
    /**
     * 是否做完了所有试板的练习
     */
    private boolean isFinished;
    /**
     * 是否可以编辑（提交后的作业查看就不能编辑）
     */
    private boolean isEditable;

    /**
     * 设置课程数据的信息
     * @param courseColumn 该练习页面里面的课程数据的信息
     * @param keyIndex 取模板数据用的key
     * @param isFinished 是否做完了所有试板的练习
     */
    public void setColumn(CourseColumnBean courseColumn, String keyIndex, boolean isFinished
            , boolean isEditable) {
        // Stored as given with no null check; the getters below treat a null column as empty.
        this.courseColumn = courseColumn;
        this.dataKey = keyIndex;
        this.isFinished = isFinished;
        this.isEditable = isEditable;
    }

    /**
     * 创建view
     * @return 根据该类的功能生成
     */
    public View createView(){
        // Returns null by default; subclasses supply their own view.
        return null;
    }

    /**
     * 执行loadpage的行为
     */
    public void onPageLoad(){

    }

    /**
     * 滑动页面
     * @param set 滑动到的试板信息
     */
    public void onItemSelected(SetMockBean set) {

    }

    /**
     * 是否做完了所有试板的练习
     */
    public boolean isDone(){
        return this.isFinished;
    }

    /**
     * 获取模版的数据
     * @return 当前模板的数据的集合(多模板-必须区分当前点击的模板是哪个，以免取的是别的模板的数据)
     */
    public List<SetMockBean> getMockData() {
        if(courseColumn != null) {
            // Filters by the key from setColumn, so a page with several templates gets only the
            // current template's items.
            return courseColumn.getSingleData(dataKey);
        }
        // A fresh empty list on each call when no column is set, so callers need not check for
        // null.
        return new ArrayList<>();
    }

    /**
     * 获取当前页面的所有模板的数据
     * @return 当前页面的所有模板的数据的集合
     */
    public List<SetMockBean> getAllData() {
        if(courseColumn != null) {
            return courseColumn.getSingleData();
        }
        return new ArrayList<>();
    }

    public void onSyncScoreFinished(SyncScoreFinishedEvent event) {

    }
    public void onSyncClearScore(SyncClearScoreEvent event) {

    }
}
