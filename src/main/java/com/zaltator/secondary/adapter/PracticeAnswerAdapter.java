/*
 * Presents one ViewPager page per practised section, either as a score summary or as an answer
 * WebView, chosen by showScore when the page is bound. Answer pages load a local HTML file; when
 * it finishes loading, new-structure pages receive question content and optional materials, then
 * loadAnswer fills scores and answers by section category. Spoken sections with multi-dimension
 * scoring read an XML score file, pick three-score or four-score detail, request the read-aloud
 * text for formatting, and tell the presenter whether to play and to reset. Audio requests from
 * the page go back through the presenter.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.download.XmlScoreChecker;
import com.zaltator.secondary.model.bean.HistoryScoreAnswerBean;
import com.zaltator.secondary.ui.answer.AnswerWebPresenter;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.ScoreHtmlHelper;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.webview.AnswerWebView;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

import java.io.File;
import java.util.List;

public class PracticeAnswerAdapter extends PagerAdapter {

    private final List<HistoryScoreAnswerBean> beans;
    private final Context context;
    /**
     * Screen width minus 36 dp, the base for the card padding in bindPage.
     */
    private final int contentWidth;
    private final AnswerWebPresenter presenter;
    private boolean showScore=false;//为true时只显示得分布局
    private List<String> materials;

    public PracticeAnswerAdapter(Context context, List<HistoryScoreAnswerBean> beans, AnswerWebPresenter presenter) {
        this.beans = beans;
        this.context=context;
        this.presenter = presenter;
        this.contentWidth= ScreenUtils2.getRealScreenWidth()- ScreenUtils2.dpToPx(36);//内容宽
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);//移除当前索引位置的item
    }

    @Override
    public int getCount() {
        return beans==null?0: beans.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view=View.inflate(context,R.layout.item_practice_answer,null);
        // The position is stored on the page under the layout id as tag key.
        view.setTag(R.layout.item_practice_answer,position);
        bindPage(view, position);

        container.addView(view);//将view添加到container中
        return view;//返回当前的view
    }

    /**
     * Returns early with a log when the page has no answer WebView; every call installs a new
     * listener and WebViewClient.
     */
    public void bindPage(View view, final int position) {
        final AnswerWebView webView1 = (AnswerWebView) view.findViewById(R.id.awv_content);
        final FrameLayout cardBg = view.findViewById(R.id.layout_card_bg);
        LinearLayout layoutSingleExam = (LinearLayout) view.findViewById(R.id.layout_single_exam);
        TextView tvCurScore = (TextView) view.findViewById(R.id.tv_current_score);
        TextView tvTotalScore = (TextView) view.findViewById(R.id.tv_total_score);
        RatingbarView ratingbarView = (RatingbarView) view.findViewById(R.id.rbv_score);
        if(webView1==null){
            FileLogUtils.debug("AnswerVpAdapter","answerWebView == null");
            return;
        }
        HistoryScoreAnswerBean bean = beans.get(position);//得到item信息
//计算内边距
        int paddingleft=5;
        // Padding scales with content width: with contentWidth 1044, realpdleft is 1044*8/678 = 12
        // after integer division, giving dpToPx(17) left and right, dpToPx(12) top and dpToPx(24)
        // bottom.
        int realpdleft=contentWidth*(paddingleft+3)/678;
        int padding = ScreenUtils2.dpToPx(realpdleft + 5);
        int paddingTop = ScreenUtils2.dpToPx(realpdleft);
        int paddingBottom=realpdleft + 12;
        int pading_bt=ScreenUtils2.dpToPx(paddingBottom);
        cardBg.setPadding(padding, paddingTop,
                padding, pading_bt);
        if(showScore){
            //显示得分布局
            layoutSingleExam.setVisibility(View.VISIBLE);
            float curScore = bean.getSectionCurScore();
            float sectionMaxScore = bean.getSectionMaxScore();
            // Ratio of current to maximum score, 0 when the maximum is not positive so no division
            // by zero happens; it picks the score color.
            float v = sectionMaxScore > 0 ? (float) curScore / sectionMaxScore : 0;
            final String maxScore = StorageHelper.formatScore(sectionMaxScore);
            final int color = StorageHelper.scoreColor(v);
            tvCurScore.setText(StorageHelper.formatScore(Float.valueOf(curScore)));
            tvCurScore.setTextColor(color);
            tvTotalScore.setText(context.getString(R.string.str_score_mark_3 , "", maxScore));
            tvTotalScore.setTextColor(color);
            ratingbarView.setScore(sectionMaxScore,curScore);
        }else {
            //作答页面
            layoutSingleExam.setVisibility(View.GONE);
            // Section folder under the resource directory, used as the WebView base and as the
            // fallback audio folder.
            final File file = new File(PathUtils.getResourceDir(), bean.getFileName());
            webView1.setmBaseFile(file);
            webView1.setmWebInteractionLinstener(new AnswerWebView.WebInteractionListener() {
                @Override
                public void onOrgAudio(String name, AnswerWebView webview, String articlepath) {
                    // An empty article path plays the "material" entry inside the section folder
                    // instead.
                    String path = articlepath;
                    if(StorageHelper.isEmpty(articlepath)){
                        //原音频
                        path = file.getAbsolutePath() + File.separator + "material";
                    }
                    presenter.loadFile(new File(path), name, webview);
                }

                @Override
                public void onRecordAudio(String name, String localpath, AnswerWebView webview) {
                    //录音音频
                    presenter.loadHtml(localpath, webview);
                }
            });

                boolean newStruct = bean.isNewStruct();
                // New-structure sections share one common answer template; others use the section
                // folder's answer file for the 1-based position.
                File file1 = newStruct ?
                        new File(PathUtils.getCommonResourceDir(), "templet_common_answer.html") :
                        new File(file, PathUtils.getAnswerPath(position+1));
                webView1.loadHtmlFile(file1);
                webView1.setNewStruct(newStruct);

            webView1.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView wv, String url) {
                    super.onPageFinished(wv, url);
                    // Questions are set only after the page has loaded; materials go to hideXt as
                    // JSON only when non-empty, and are read at this moment rather than at bind
                    // time.
                    if(newStruct){
                        //填充数据
                        String[] contentAndMaterial = bean.getContentAndMaterial();
                        webView1.setQuestions(contentAndMaterial[0],contentAndMaterial[1]);

                        if(materials!=null&&materials.size()>0){
                            String json= JsonUtils.toJson(materials);
                            webView1.hideXt(json);
                        }
                    }
                    loadAnswer(position, (AnswerWebView) wv);
                }
            });
        }
    }

    private void loadAnswer(final int position, AnswerWebView answerWebView) {
        //设置内容、答案
        final HistoryScoreAnswerBean bean = beans.get(position);
        final String category = bean.getSectionCategory();
        String answer = bean.getSectionWebAnswer();
        float curScore = bean.getSectionCurScore();
        String formatScore = StorageHelper.formatScore(curScore);

        answerWebView.setStarScore(StorageHelper.formatScore(Float.valueOf(bean.getSectionMaxScore())), formatScore);

        answerWebView.setBackgroundColor(Color.TRANSPARENT);
        answerWebView.showTranslateBg();

        // Fill-in-blank gets the answer as blank scores plus separate blank answers; choice gets
        // it as the chosen answer; any other category gets a sentence score, preceded by
        // multi-dimension detail when enabled.
        if (QuestionTypeUtils.isFillInBlanks(category)) {
            answerWebView.setFillBlanksScore(answer);
            answerWebView.setFillBlankAnswer(bean.getSectionBlanksAnswer());
        } else if (QuestionTypeUtils.isChoose(category)) {
            answerWebView.setChooseAnswer(answer);
        } else {
            //单句
            if (bean.isShowMultiDimension()) {
                //初始化多维度评测页面
                answerWebView.initDwdContainer();
                bindMultiDimension(answerWebView, bean);
            }
            answerWebView.setScore(answer);
        }

        //显示答案内容
        answerWebView.showContainer();
    }

    private void bindMultiDimension(final AnswerWebView answerWebView, HistoryScoreAnswerBean bean) {
        //多维度评测
        File xmlfile = new File(bean.getSectionXmlPath());
        FileLogUtils.debug("setMultiDimension", "setMultiDimension " + xmlfile.getAbsolutePath());
        // A missing or unreadable XML file shows a retry prompt and returns before the read-aloud
        // request and the presenter reset.
        if (!xmlfile.exists() || !xmlfile.canRead()) {
            answerWebView.setOldReadingAloud("\"<span class='dwd_name'>再练一次，可获得多维度评分</span>\"");
            return;
        }

        FileLogUtils.debug("setMultiDimension", "1 ");

        EtsXmlScoreBean etsXmlScoreBean = new EtsXmlScoreBean();
        // isRejected fills etsXmlScoreBean while checking; a rejected result shows all-zero
        // standard detail.
        boolean rejected = XmlScoreChecker.getInstance().isRejected(xmlfile.getAbsolutePath(), etsXmlScoreBean);
        if (rejected) {
            answerWebView.showScoreDetailStandard(0, 0, 0, 0);
            if (presenter != null) {
                presenter.setPlaying(true);
            }
        } else {
            int accuracy = etsXmlScoreBean.getAccuracyScore100();
            int fluency = etsXmlScoreBean.getFluencyScore100();
            int integrity = etsXmlScoreBean.getIntegrityScore100();
            int standardScore100 = etsXmlScoreBean.getStandardScore100();

            // The standard score is shown only when non-zero and allowed by preference; otherwise
            // only accuracy, fluency and integrity appear and the presenter gets
            // setPlaying(false).
            if(standardScore100 == 0 || !AppPrefsUtils.isShowStandardScore()){
                answerWebView.showScoreDetail(accuracy, fluency, integrity);
                if (presenter != null) {
                    presenter.setPlaying(false);
                }
            }else {
                answerWebView.showScoreDetailStandard(accuracy, fluency, integrity, standardScore100);
                if (presenter != null) {
                    presenter.setPlaying(true);
                }
            }
        }

        bindReadingAloud(answerWebView, etsXmlScoreBean);

        if (presenter != null) {
            presenter.reset();
        }
    }

    private void bindReadingAloud(final AnswerWebView answerWebView, final EtsXmlScoreBean etsXmlScoreBean) {
        // Empty read-aloud text is ignored; otherwise it is formatted with the parsed scores and
        // written back to the page.
        answerWebView.requestReadingAloud(reading -> {
            if (StorageHelper.isEmpty(reading)) {
                return;
            }

            answerWebView.setReadingAloud(ScoreHtmlHelper.formatScoreText(reading, etsXmlScoreBean));
        });
    }

    /**
     * Read in bindPage, so only pages bound afterwards switch layout.
     */
    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    /**
     * Read inside onPageFinished, so it applies to pages whose load finishes after this call.
     */
    public void setMaterials(List<String> materials) {
        this.materials = materials;
    }
}
