/*
 * Builds ViewPager pages for exam questions, inflating a video page or an HTML page per item and
 * keeping each live page in a position-indexed list so callers can reach its WebView or surface.
 * HTML pages load a local file and, once loaded, receive saved answers from the flow manager, then
 * the item listener callback, then a binding to the flow manager, in that order. setPrimaryItem
 * records the visible page, which highlightAndScroll acts on and which supplies the surface
 * returned after releaseViews empties the list. Because getItemPosition returns POSITION_NONE, a
 * data-set change rebuilds every page.
 */
package com.zaltator.secondary.adapter;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.download.FlowWorkManager;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.mock.InfoArrayBean;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.webview.ExamWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExamPagerAdapter extends PagerAdapter {

    /**
     * Holds one slot per item, null until that page is instantiated, so indexes match item
     * positions.
     */
    private final List<View> views;
    private final List<ChildPaperItemBean> items;
    /**
     * Page most recently made primary; used to skip repeated setPrimaryItem calls and as the only
     * target of highlightAndScroll.
     */
    private View currentView;
    private final FlowWorkManager flowManager;
    private ItemListener listener;
    /**
     * Surface of the last primary video page, returned by getSurfaceView once the views list is
     * empty.
     */
    private ExamSurfaceView currentSurface;
    /**
     * Materials passed into new-structure template data when a page finishes loading; they are
     * read at that moment, so set them before pages load.
     */
    private List<String> materials;

    public ExamPagerAdapter(List<ChildPaperItemBean> items, FlowWorkManager flowManager) {
        this.items = items;
        this.flowManager = flowManager;
        // Pre-filling with nulls lets instantiateItem replace the slot at any position without
        // shifting the others.
        views = new ArrayList<>(items.size());
        for(int i=0;i<items.size();i++){
            views.add(null);
        }
    }

    /**
     * Returns null when the position is out of range or the page has not been instantiated yet.
     */
    public ExamWebView getWebView(int position) {
        View view = getItemView(position);
        if (view != null) {
            return view.findViewById(R.id.wv_webview);
        }
        return null;
    }

    public ExamSurfaceView getSurfaceView(int position) {
        // Returns the surface of an instantiated video page at the position; if releaseViews has
        // emptied the list, falls back to the last primary surface, otherwise null.
        if(position>-1&&position<views.size()){
            View view=views.get(position);
            if (view != null) {
                View video_play = view.findViewById(R.id.sv_exam_video_play);
                if(video_play instanceof ExamSurfaceView){
                    return (ExamSurfaceView) video_play;
                }
            }
        }
        if(views.isEmpty()){
            return currentSurface;
        }
        return null;
    }

    /**
     * 根据位置返回该页面相关的视图
     */
    public View getItemView(int position) {
        if (position < 0 || position >= views.size()) {
            return null;
        }
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View pagerView = null;
        final ChildPaperItemBean bean = items.get(position);
        // Video items get a surface page; every other type gets an HTML page bound to its local
        // file.
        if(QuestionTypeUtils.isVideoFile(bean.getType())){
            pagerView = ToastUtils2.inflateStandalone(R.layout.item_exam_video_pager);
            bindSurface(pagerView,position);
        }else {
            pagerView = ToastUtils2.inflateStandalone(R.layout.item_exam_html_pager);
            bindWebView(pagerView,bean);
        }
        // Takes the old entry out of the slot and, if it held a different page with a WebView,
        // destroys that WebView before the new page takes its place.
        if(position<views.size()){
            View oldView=views.remove(position);
            WebView oldWebView=oldView==null?null:oldView.findViewById(R.id.wv_webview);
            if(oldWebView!=null&&oldView!=pagerView){
                oldWebView.removeAllViews();
                oldWebView.destroy();
            }
        }
        // Inserting at the same index right after the removal keeps the list length unchanged and
        // aligned with positions.
        views.add(position,pagerView);
        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly for the same page, so only a change of page updates
        // state.
        if (currentView == object) {
            //相同则不做处理
            return;
        }
        final ChildPaperItemBean itemBean = items.get(position);
        currentView = (View) object;
        // For non-video items currentSurface keeps its previous value.
        if(QuestionTypeUtils.isVideoFile(itemBean.getType())){
            //视频
            currentSurface = currentView.findViewById(R.id.sv_exam_video_play);
        }
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    private void bindSurface(View pagerView,int position) {
        ExamSurfaceView video_play = pagerView.findViewById(R.id.sv_exam_video_play);
        // Tags the surface with its page position, places it above the window with a translucent
        // pixel format, and sets the page background transparent.
        video_play.setTag(position);
        video_play.setZOrderOnTop(true);
        video_play.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        pagerView.setBackgroundColor(Color.TRANSPARENT);
    }


    private void bindWebView(View pagerView,ChildPaperItemBean bean) {
        ExamWebView webView = pagerView.findViewById(R.id.wv_webview);
        webView.setmBaseFile(new File(bean.getBasePath()));//设置webview的加载路径
        File htmlfile=new File(bean.getHtmlFilePath());
        webView.setNewStruct(bean.isNewStruct());
        // The page is loaded as a file URL from the item's HTML path; the client set next reacts
        // to the finished load.
        webView.loadUrl("file://" + htmlfile.getAbsolutePath());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView wv, String url) {
                super.onPageFinished(wv, url);
                // For new-structure items the fill entries are refreshed with saved answers before
                // the template JSON is requested and pushed to the page.
                if(bean.isNewStruct()){
                    //填充内部的答案
                    fillContentAnswers(bean);
                    webView.setTemplateData(bean.getContentJsonStr(materials));
                }

                onPageLoaded(wv, bean);
            }
        });
    }

    private void onPageLoaded(WebView wv, ChildPaperItemBean bean) {
        // Choice items receive all saved answers for their entity order; fill-in-blank items
        // receive them only when they are sub-items, never the main item.
        if(flowManager != null){
            if (QuestionTypeUtils.isChoose(bean.getCategory())) {
                ((ExamWebView) wv).setChoiceAnswers(flowManager.getUserAnswers(bean.getEntityOrder()));
            } else if (QuestionTypeUtils.isFillInBlanks(bean.getCategory())) {
                if(!bean.isMainItem()){//填空题子题
                    ((ExamWebView) wv).setBlankAnswers(flowManager.getUserAnswers(bean.getEntityOrder()));
                }
            }
        }
        // The listener runs after answers are set and before the flow manager binds the WebView.
        if (listener != null) {
            listener.onBindItem(bean, wv);
        }
        if (flowManager != null) {
            flowManager.bindWebView(wv);
        }
    }

    public void setMaterials(List<String> materials) {
        this.materials = materials;
    }

    public static class ItemListener {
        public void onBindItem(ChildPaperItemBean itemBean, WebView wv) {
            throw null;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes every page be destroyed and re-instantiated on
        // notifyDataSetChanged, which also replaces the slots in views.
        return POSITION_NONE;
    }

    public ChildPaperItemBean getItemBean(int position) {
        // Returns null for a negative or too-large position instead of throwing.
        if(position<0||items==null||position>=items.size()){
            return null;
        }
        return items.get(position);
    }

    public void highlightAndScroll(String entityId) {
        // Acts only on the current primary page; an empty entity id or no primary page does
        // nothing.
        if(currentView==null||StorageHelper.isEmpty(entityId)){
            return;
        }
        ExamWebView webView=currentView.findViewById(R.id.wv_webview);
        if(webView!=null){
            // Highlights the element for the entity id and then scrolls to its anchor.
            webView.setBgColor(entityId);
            webView.scrollToAnchor(entityId);
        }
    }

    public void releaseViews() {
        if(views==null||views.isEmpty()){
            return;
        }
        // Video pages only have their surface hidden, while HTML pages have their WebView detached
        // from its parent and destroyed; the list is then emptied, so getItemView returns null for
        // every position afterwards.
        for(View view:views){
            if(view==null){
                continue;
            }
            View surfaceView=view.findViewById(R.id.sv_exam_video_play);
            if(surfaceView!=null){
                surfaceView.setVisibility(View.GONE);
                continue;
            }
            View webViewView=view.findViewById(R.id.wv_webview);
            if (webViewView!=null) {
                WebView webView= (WebView) webViewView;
                ViewGroup parent= (ViewGroup) webView.getParent();
                if (parent!=null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
        }
        views.clear();
    }

    /**
     * 填充内部的答案
     */
    private void fillContentAnswers(ChildPaperItemBean bean){
        // Each fill entry is first cleared, then looks up saved answers under its main id, stid
        // plus "_1". An answer id with three underscore-separated parts drops its middle part
        // before comparison; other ids are compared whole. Example: stid "A" and xth 3 give "A_3",
        // which matches answer id "A_1_3" or "A_3". The first match sets the entry's answer. Any
        // exception is printed and stops the remaining entries.
        try {
            List<InfoArrayBean> fillContent = bean.getContentFillAnswerData();
            // A missing or empty list leaves the fill data untouched.
            if(fillContent==null ||fillContent.size()==0){
                return;
            }
            //小题id：大题id_（序号）
            for (InfoArrayBean infoArrayBean:fillContent){
                infoArrayBean.setAnswer("");
                String categoryMain=infoArrayBean.getStid() + "_1";
                String categorySub=infoArrayBean.getStid() + "_" + infoArrayBean.getXth();
                // Without a flow manager no answers are found, so every entry stays cleared.
                List<AnswerBean> userAnswers = flowManager==null?null:flowManager.getUserAnswers(categoryMain);
                if(userAnswers!=null&&userAnswers.size()>0){
                    for(AnswerBean answerBean:userAnswers){
                        if(answerBean.getId()==null){
                            continue;
                        }
                        String[] ids = answerBean.getId().split("_");
                        String pageRequestId = ids.length==3?ids[0] + "_" + ids[2]:answerBean.getId();
                        if(TextUtils.equals(categorySub,pageRequestId)){
                            infoArrayBean.setAnswer(answerBean.getUserAnswer());
                            break;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
