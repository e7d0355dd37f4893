/*
 * Shows a paper's answer report as one ViewPager page per section, for a mock exam, a homework or
 * a mistake review chosen by the intent extras. parseIntent reads the source beans and creates the
 * shared audio player and the WebAnswerCallback. initViews then builds the adapter with that
 * callback, and initMistakeMode fills answerList through loadPaperSections. Each section becomes a
 * HistoryScoreAnswerBean holding score strings for the answer web page. Some section types also
 * fetch an XML file, and that page is rebound when the file arrives. The bottom buttons post
 * EventBus events, set result 240 and leave the page.
 */
package com.zaltator.secondary.ui.learn.practice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.PracticeAnswerAdapter;
import com.zaltator.secondary.download.AudioPlayHelper;
import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.listener.EmptyDownloadListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.HistoryScoreAnswerBean;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.MistakeBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.event.DownloadXmlEvent;
import com.zaltator.secondary.model.event.MistakeCorrectEvent;
import com.zaltator.secondary.model.event.PracticeSingleCorrectEvent;
import com.zaltator.secondary.model.event.RecordExpiredEvent;
import com.zaltator.secondary.ui.answer.AnswerWebPresenter;
import com.zaltator.secondary.ui.common.MultiAnswerTipsAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.PermissionChecker2;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StatusBarUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.webview.AnswerWebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 答案报告
 */
public class PracticeAnswerAct extends BaseActivity {
    /**
     * findPageView finds pages among this pager's attached children by an int tag stored under key
     * R.layout.item_practice_answer.
     */
    private ViewPager answerPager;
    private RelativeLayout mistakeInfoLayout;
    private TextView tvMistakeType, tvMistakeTime, tvMistakeCorrect, tvMistakeFinish, tvSingleExam;

    /**
     * The same list object is handed to the adapter in initViews, and showAnswerList clears and
     * refills it in place, so it must not be reassigned afterwards.
     */
    private List<HistoryScoreAnswerBean> answerList;
    private PracticeAnswerAdapter answerAdapter;
    private String currentSectionName;
    /**
     * currentPosition follows the selected page; sectionIndex, taken from the intent, is the page
     * shown first after loading.
     */
    private int currentPosition = 0, sectionIndex = 0;

    private PaperBean paperBean;
    private SetMockBean mockBean;
    private HomeworkListItemRes homeworkBean;
    private MistakeBean mistakeBean;
    private MistakeEntityBean mistakeEntityBean;
    private AudioPlayHelper audioPlayer;
    private String paperId, resourceId, courseType, mistakeId, homeworkId;
    /**
     * hasCorrected is set when a correction button leaves the page, and it stops onStop and
     * onDestroy from pausing or releasing the shared player; canSingleExam decides whether
     * tvSingleExam is shown.
     */
    private boolean isWorkMistake, mistakeFormCorrect, hasCorrected, canSingleExam;
    /**
     * jumpFrom 3 turns on the already-opened check in onCreate and local recording playback in
     * loadHtml.
     */
    private int lastUseTime, jumpFrom;
    private AnswerWebPresenter webClient;

    /**
     * parseIntent must run before initViews, because the adapter is built with the webClient it
     * creates; initMistakeMode must come last, because it fills answerList and touches views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parctice_answer);
        StatusBarUtils.getInstance().setLightStatusBar(this);
        parseIntent();
        FileLogUtils.debug(logTag, "onCreate jumpType = " + jumpFrom);
        // Without any of the three source beans, paperId, courseType and resourceId stay unset, so
        // the page closes.
        if (mockBean == null && homeworkBean == null && mistakeBean == null) {
            FileLogUtils.debug(logTag, "bean == null");
            finish();
            return;
        }
        if (paperBean == null) {
            FileLogUtils.debug(logTag, "paper == null");
            finish();
            return;
        }

        // 该试卷的页面已打开过时直接关闭
        if (jumpFrom == 3 && AppPrefsUtils.getPracticeExamHistoryScoreFlag(paperId)) {
            FileLogUtils.debug(logTag, " PracticeExamHistoryScoreAct is opened ");
            finish();
            return;
        }
        // The flag is set before the views are built, so a second launch with jumpFrom 3 for the
        // same paper finishes at once while the flag stays true.
        AppPrefsUtils.setPracticeExamHistoryScoreFlag(paperId, true);
        initViews();
        initMistakeMode();
    }

    /**
     * The AudioPlayHelper singleton is released only when the user did not leave through a
     * correction button.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLogUtils.debug(logTag, "onDestroy");
        if (!hasCorrected && audioPlayer != null) {
            audioPlayer.release();
        }
        if (answerPager == null) {
            return;
        }
        // Only pages still attached to the pager are reached here, and each one's awv_content
        // WebView is destroyed.
        for (int i = 0; i < answerPager.getChildCount(); i++) {
            View itemView = answerPager.getChildAt(i);
            View webView = itemView.findViewById(R.id.awv_content);
            if (webView != null) {
                ((WebView) webView).destroy();
            }
        }
    }

    /**
     * Rebinds the first page whose entity order matches the downloaded file, as set in
     * checkXmlAndDownload; any exception, including answerList still being null, is caught and
     * printed.
     */
    public void onEventMainThread(DownloadXmlEvent event) {
        try {
            for (int i = 0; i < answerList.size(); i++) {
                HistoryScoreAnswerBean bean = answerList.get(i);
                if (TextUtils.equals(event.getEntityOrder(), bean.getEntityOrder())) {
                    FileLogUtils.debug(logTag, "downloadXml updateView i = " + i);
                    refreshItemView(i);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses playback when the page is hidden, unless the user left through a correction button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!hasCorrected && audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    /**
     * 解析intent数据
     */
    private void parseIntent() {
        // A missing extra yields null or the given default. If several beans are present, the mock
        // bean wins over the homework bean, which wins over the mistake bean.
        Intent intent = getIntent();
        if (intent != null) {
            paperBean = (PaperBean) intent.getSerializableExtra("k_paper_bean");
            mockBean = (SetMockBean) intent.getSerializableExtra("k_mock_bean");
            homeworkBean = (HomeworkListItemRes) intent.getSerializableExtra("k_homework_bean");
            mistakeBean = (MistakeBean) intent.getSerializableExtra("k_mistake_bean");
            mistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("k_mistake_entity_bean");
            jumpFrom = intent.getIntExtra("k_jump_from", 0);
            sectionIndex = intent.getIntExtra("k_section_index", 0);
            mistakeFormCorrect = intent.getBooleanExtra("k_mistake_form_correct", false);
            canSingleExam = intent.getBooleanExtra("k_can_single_exam", false);
            lastUseTime = intent.getIntExtra("k_last_use_time", 0);
            // mockBean 和 homeworkBean 都可用来区分模考和作业
            if (mockBean != null) {
                // resId is turned into a String by concatenating it with "".
                resourceId = mockBean.getResId() + "";
                courseType = mockBean.getmCourseType();
                currentSectionName = "";
                paperId = mockBean.getId();
            } else if (homeworkBean != null) {
                homeworkId = homeworkBean.getId();
                courseType = homeworkBean.getmCourseType();
                resourceId = homeworkBean.getResource_id();
                currentSectionName = "";
                paperId = homeworkBean.getmPaperId();
                isWorkMistake = homeworkBean.isWorkMistake();
            } else if (mistakeBean != null) {
                // In mistake mode, the resource id comes from preferences, and the title is fixed
                // to the mistake-sweep string for the whole session.
                resourceId = AppPrefsUtils.getResourceIdOrDefault() + "";
                courseType = StorageHelper.getTypeCode105();
                currentSectionName = getString(R.string.str_mistake_sweep);
                paperId = mistakeBean.getSetId();
                mistakeId = mistakeBean.getId();
            }
        }
        // These two are always assigned, even when there is no intent.
        audioPlayer = AudioPlayHelper.getInstance();
        webClient = new WebAnswerCallback();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        initTopBar("", "", "");
        tvMistakeCorrect = findViewById(R.id.tv_mistake_correct);
        tvMistakeFinish = findViewById(R.id.tv_mistake_finish);
        tvSingleExam = findViewById(R.id.tv_single_exam);
        mistakeInfoLayout = findViewById(R.id.layout_mistake_info);
        tvMistakeType = findViewById(R.id.tv_mistake_type);
        tvMistakeTime = findViewById(R.id.tv_mistake_time);

        answerPager = findViewById(R.id.viewpager);
        answerList = new ArrayList<>();
        answerAdapter = new PracticeAnswerAdapter(this, answerList, webClient);
        // Scores are shown only for a homework that is flagged to show answers after expiry and
        // has not expired yet; mock and mistake modes pass false.
        boolean isShowAnswerAfterExpireDate = homeworkBean != null && homeworkBean.isShowAnswerAfterExpireDate()
                && !homeworkBean.isExpired();
        answerAdapter.setShowScore(isShowAnswerAfterExpireDate);
        if (mistakeEntityBean != null) {
            answerAdapter.setMaterials(mistakeEntityBean.getOrderHideData());
        }
        answerPager.setAdapter(answerAdapter);
        answerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Outside mistake mode, the title follows the section name of the selected page. In
            // mistake mode it keeps the fixed string set in parseIntent.
            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                if (answerList != null && currentPosition < answerList.size() && StorageHelper.isEmpty(mistakeId)) {
                    currentSectionName = answerList.get(currentPosition).getSectionName();
                }
                setTopbarTitle(currentSectionName);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The record permission check may abort the click. Otherwise the player is paused,
        // MistakeCorrectEvent carries mistakeBean to its listeners, and the page exits with result
        // 240.
        tvMistakeCorrect.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String key) {
                if (PermissionChecker2.getInstance().needRecordCheck(paperBean, getContext())) {
                    return;
                }
                hasCorrected = true;
                setResult(240);
                AudioPlayHelper.getInstance().pause();
                EventBus.getDefault().post(new MistakeCorrectEvent(mistakeBean));
                exitPage();
            }
        });
        // Leaves the page with the same result code, without posting any event.
        tvMistakeFinish.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String key) {
                setResult(240);
                exitPage();
            }
        });
        // The checks run in order: an exam homework, then an expired homework, then the record
        // permission. Each failure shows a toast or aborts before anything is posted.
        tvSingleExam.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String key) {
                if (homeworkBean != null && homeworkBean.isExam()) {
                    ToastUtils2.showShortResToast(R.string.str_work_exam_tip_1);
                    return;
                }
                if (homeworkBean != null && homeworkBean.isExpired()) {
                    ToastUtils2.showShortResToast(R.string.str_work_exam_tip_2);
                    return;
                }
                if (PermissionChecker2.getInstance().needRecordCheck(paperBean, getContext())) {
                    return;
                }
                hasCorrected = true;
                setResult(240);
                AudioPlayHelper.getInstance().pause();
                PracticeSingleCorrectEvent event = new PracticeSingleCorrectEvent();
                event.setHomeworkId(homeworkId);
                event.setLastUseTime(lastUseTime);
                // The first section id is attached only outside mistake mode and only when the
                // current index is inside the list.
                if (answerList != null && currentPosition < answerList.size() && StorageHelper.isEmpty(mistakeId)) {
                    HistoryScoreAnswerBean bean = answerList.get(currentPosition);
                    event.setFirstSectionId(bean.getFirstSectionId());
                }
                EventBus.getDefault().post(event);
                exitPage();
            }
        });
    }

    /**
     * 多维度录音答案提示页
     */
    private void openMultiAnswerTips() {
        // Opens the tips page with a bottom-in animation.
        startActivity(new Intent(getContext(), MultiAnswerTipsAct.class));
        overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * 刷新当前页多维度答题报告的播放按钮
     */
    private void updateMultiDimensionView() {
        // If answerList is unset or the index is out of range, the exception is logged and the
        // flag stays false, so the GIF is reset to PNG instead of resetting the record button.
        View itemView = findPageView(currentPosition);
        boolean isShowMultiDimension = false;
        try {
            isShowMultiDimension = answerList.get(currentPosition).isShowMultiDimension();
        } catch (Exception e) {
            FileLogUtils.debug(logTag, "hiddenPlayIcon: " + e);
        }
        if (itemView != null) {
            AnswerWebView webView = itemView.findViewById(R.id.awv_content);
            if (webView != null) {
                if (isShowMultiDimension) {
                    webView.resetRecordButton();
                } else {
                    webView.resetGifToPng();
                }
            }
        }
    }

    /**
     * When a recording URL has expired, the current page's play control is reset.
     */
    public void onEventMainThread(RecordExpiredEvent event) {
        FileLogUtils.debug(logTag, "RecordExpiredEvent url = " + event.getUrl());
        updateMultiDimensionView();
    }

    /**
     * 答案网页的播放回调
     */
    public class WebAnswerCallback extends AnswerWebPresenter {
        @Override
        public void loadFile(File xmlPath, String fileName, AnswerWebView webView) {
            // Any playing audio is paused first. If the exact name is missing, a case-insensitive
            // match in the same folder is tried.
            File wavFile = new File(xmlPath, fileName);
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
            if (!wavFile.exists()) {
                wavFile = FileUtils2.findFileIgnoreCase(wavFile);
            }
            if (wavFile.exists()) {
                audioPlayer.playFile(wavFile);
            }
        }

        @Override
        public void loadHtml(String htmlName, AnswerWebView webView) {
            if (StorageHelper.isEmpty(htmlName)) {
                return;
            }
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }

            // This local variable shadows the field and reads the pager's current item directly.
            int currentPosition = answerPager.getCurrentItem();
            HistoryScoreAnswerBean bean = answerList.get(currentPosition);
            List<AnswerBean> beanList = bean.getAnswerData();
            if (beanList != null && !beanList.isEmpty()) {
                // 查找答案数据
                int pos = htmlName.indexOf(".");
                if (pos < 0) {
                    return;
                }
                String id = htmlName.substring(0, pos);
                for (int i = 0; i < beanList.size(); i++) {
                    AnswerBean answerBean = beanList.get(i);
                    if (id.equals(answerBean.getId())) {
                        // 播放url录音
                        if (StorageHelper.isHttpUrl(answerBean.getUserAnswer())) {
                            try {
                                Uri uri = Uri.parse(answerBean.getUserAnswer());
                                audioPlayer.checkRecordExpired(answerBean.getUserAnswer());
                                audioPlayer.playUri(uri);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
            // 播放本地录音
            if (!StorageHelper.isEmpty(mistakeId)) {
                return;
            }
            // For jumpFrom 3, the file named with the paperId prefix is tried first in the record
            // folder. The bare name is tried only when the prefixed name differs from it.
            if (jumpFrom == 3) {
                String reverseRecord = StorageHelper.prependPrefix(htmlName, paperId);
                File audioFile = new File(PathUtils.getRecordDir(), reverseRecord);
                if (audioFile.exists()) {
                    audioPlayer.playFile(audioFile);
                } else if (!htmlName.equals(reverseRecord)) {
                    audioFile = new File(PathUtils.getRecordDir(), htmlName);
                    if (audioFile.exists()) {
                        try {
                            audioPlayer.playFile(audioFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void setPlaying(boolean isPlaying) {
            if (StorageHelper.isEmpty(mistakeId) && !isWorkMistake) {
                // 非错题页面，设置topbar显示多维度点击事件
                updateTopBarRight(true, isPlaying);
            }
        }

        @Override
        public void reset() {
            if (!AppPrefsUtils.isMultiAnswerTipsShowed()) {
                ToastUtils2.runOnMainThread(() -> openMultiAnswerTips());
            }
        }
    }

    /**
     * 隐藏错题信息，非错题时加载试卷题型
     */
    private void initMistakeMode() {
        mistakeInfoLayout.setVisibility(View.GONE);
        if (StorageHelper.isEmpty(mistakeId)) {
            loadPaperSections(paperBean);
            if (isWorkMistake) {
                // 作业错题浏览
                centerTitleWithMargin(30);
                tvMistakeCorrect.setVisibility(View.GONE);
                tvMistakeFinish.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载全部题型
     */
    public void loadPaperSections(PaperBean paper) {
        List<HistoryScoreAnswerBean> list = new ArrayList<>();
        if (paper != null) {
            int index = 0;
            for (SectionBean section : paper.getSectionData()) {
                // --------题型答案报告参数设置---------
                List<AnswerBean> beanList = new ArrayList<>();
                HistoryScoreAnswerBean bean = new HistoryScoreAnswerBean();
                bean.setNewStruct(section.isNewStruct());
                bean.setFirstSectionId(section.getFirstSectionId());
                // 当前题型的分数
                float maxScore = 0.0f;
                float curScore = 0.0f;
                // 题型
                String sectionType = section.getCategory();
                StringBuilder sectionAnswer = new StringBuilder();
                sectionAnswer.append("[");
                for (SectionItemBean item : section.getSectionItemData()) {
                    // 设置题目中的信息
                    bean.setPaperId(paper.getPaperId());
                    bean.setSectionCategory(sectionType);
                    bean.setSectionName(section.getCaption());
                    bean.setSectionXmlPath(item.getXmlLocalPath());
                    bean.setCourseType(courseType);
                    bean.setItemInfo(item.getFileName(), item.getExamInfo());
                    // maxScore sums the item maxima, while curScore sums each user score after it
                    // is rounded to two decimals and written back into the answer.
                    maxScore += item.getMaxScore();
                    // 用户答案
                    List<AnswerBean> itemAnswersList = item.getUserAnswerData();
                    if (itemAnswersList != null && itemAnswersList.size() > 0) {
                        beanList.addAll(itemAnswersList);
                        // 设置题目的答案
                        for (AnswerBean answerBean : itemAnswersList) {
                            float score = StorageHelper.toFloatTwoDecimals(answerBean.getCurrentScore());
                            answerBean.setCurrentScore(score);
                            curScore += score;
                            // 设置题目中子题的答案
                            String beanScore = StorageHelper.formatScore(score);
                            String beanAllScore = StorageHelper.formatScore(answerBean.getMaxScore());
                            String beanUserAns = answerBean.getUserAnswer();
                            String beanStdAns = answerBean.getStandardAnswer();
                            String beanId = answerBean.getId();
                            String template;
                            // Choose sections get quoted scores plus the standard and user
                            // answers, with the id converted by convertChooseId. Other sections
                            // get only the id, with unquoted score numbers.
                            if (QuestionTypeUtils.isChoose(sectionType)) {
                                beanId = convertChooseId(beanId);
                                template = "{\"number\":\"%s\",\"score\":\"%s\",\"all_score\":\"%s\",\"stander_ans\":\"%s\",\"user_ans\":\"%s\"}";
                                template = String.format(template, beanId, beanScore, beanAllScore, beanStdAns, beanUserAns);
                            } else {
                                template = "{\"number\":\"%s\",\"score\":%s,\"all_score\":%s}";
                                template = String.format(template, beanId, beanScore, beanAllScore);
                            }
                            sectionAnswer.append(template).append(",");
                        }
                    }
                }
                // The trailing comma is replaced by ']'. When no answers were added, only "[" is
                // present, so "]" is appended to give "[]".
                if (sectionAnswer.length() > 1) {
                    sectionAnswer.setCharAt(sectionAnswer.length() - 1, ']');
                } else {
                    sectionAnswer.append("]");
                }
                bean.setSectionMaxScore(maxScore);
                bean.setSectionCurScore(curScore);
                bean.setSectionWebAnswer(sectionAnswer.toString());
                // 保存答案中需要的数据
                bean.setAnswerData(beanList);
                // 处理填空类题型
                fillBlanksAnswer(bean);
                // index counts sections in the same order as list, so the download callback
                // refreshes the matching page.
                checkXmlAndDownload(bean, section, index);
                index++;
                list.add(bean);
            }
        }
        showAnswerList(list, sectionIndex);
    }

    /**
     * 显示试卷题型列表
     */
    private void showAnswerList(List<HistoryScoreAnswerBean> list, int index) {
        // Runs on the main thread. An out-of-range index leaves the title unchanged. The list is
        // replaced and the adapter notified before setCurrentItem, so the target page exists.
        ToastUtils2.runOnMainThread(() -> {
            if (index >= 0 && index < list.size()) {
                if (StorageHelper.isEmpty(mistakeId)) {
                    currentSectionName = list.get(index).getSectionName();
                }
            }
            // 显示topbar标题和题型
            updateTopBarRight(false, false);
            // 更新viewpage中的数据
            answerList.clear();
            answerList.addAll(list);
            answerAdapter.notifyDataSetChanged();
            // 切换到对应的题型
            answerPager.setCurrentItem(index, false);
        });
    }

    /**
     * 处理填空题型
     */
    private void fillBlanksAnswer(HistoryScoreAnswerBean bean) {
        // Only fill-in-blank sections change here. Each blank becomes a single-quoted entry whose
        // answer is escaped for JS, and it is marked correct when its score is above 0.
        String sectionType = bean.getSectionCategory();
        if (QuestionTypeUtils.isFillInBlanks(sectionType)) {
            List<AnswerBean> answerBeans = bean.getAnswerData();
            if (answerBeans != null && answerBeans.size() > 0) {
                StringBuilder sectionAnswer = new StringBuilder();
                sectionAnswer.append("[");
                // 设置每个填空的答案
                for (AnswerBean answerBean : answerBeans) {
                    // 获取填空题的id，例如3_13_4的格式转为3_4
                    String[] beanIdSplits = answerBean.getId().split("_");
                    String beanId = answerBean.getId();
                    // For a three-part id, the middle part is dropped: "3_13_4" becomes "3_4". Ids
                    // with another number of parts are kept unchanged.
                    if (beanIdSplits.length == 3) {
                        beanId = beanIdSplits[0] + "_" + beanIdSplits[2];
                    }
                    String beanUserAns = answerBean.getUserAnswer();
                    boolean isCorrect = answerBean.getCurrentScore() > 0;
                    // 单个填空题答案
                    String ans = "{'id':'" + beanId + "','answer':'" +
                            StorageHelper.escapeForJs(beanUserAns) + "','isCorrect':" + isCorrect + "},";
                    sectionAnswer.append(ans);
                }
                // There is at least one answer here, so the last character is always the trailing
                // comma.
                sectionAnswer.setCharAt(sectionAnswer.length() - 1, ']');
                // 填空题的总答案
                AnswerBean answerBean = answerBeans.get(0);
                String[] beanIdSplits = answerBean.getId().split("_");
                // 获取填空题的id，例如3_13_4的格式，总答案为3_13的格式
                String firstBeanId;
                // The section-level number comes from the first answer's id: for "3_13_4" the new
                // structure gives "3" and the old structure gives "3_13".
                if (bean.isNewStruct()) {
                    // 老结构题号为3_13，新结构题号为13
                    firstBeanId = beanIdSplits[0];
                } else {
                    firstBeanId = beanIdSplits[0] + "_" + beanIdSplits[1];
                }
                String beanScore = StorageHelper.formatScore(bean.getSectionCurScore());
                String allScore = StorageHelper.formatScore(bean.getSectionMaxScore());
                String score = "[{\"number\":\"%s\",\"score\":\"%s\",\"all_score\":\"%s\"}]";
                score = String.format(score, firstBeanId, beanScore, allScore);
                bean.setSectionWebAnswer(score);
                // 保存答案中需要的数据
                bean.setSectionBlanksAnswer(sectionAnswer.toString());
            } else {
                // A blank section with no answers gets empty arrays for both strings.
                bean.setSectionWebAnswer("[]");
                bean.setSectionBlanksAnswer("[]");
            }
        }
    }

    /**
     * 检测xml文件是否存在，并处理网络下载
     */
    public void checkXmlAndDownload(HistoryScoreAnswerBean bean, SectionBean sectionBean, int position) {
        // Only sections whose course and section types pass the StorageHelper check are marked for
        // the multi-dimension view. They use the first sub item for the entity order and the XML
        // file.
        String courseType = bean.getCourseType();
        String sectionType = bean.getSectionCategory();
        if (StorageHelper.isTypeInEitherGroupAndReadChapter(courseType, sectionType)) {
            bean.setShowMultiDimension(true);
            FileLogUtils.debug(logTag, "checkScoreText : begin");
            // 取第一个子题
            SectionItemBean sectionItemBean = null;
            for (SectionItemBean item : sectionBean.getSectionItemData()) {
                if (item.isSubItem()) {
                    sectionItemBean = item;
                    break;
                }
            }
            // Without a sub item, the bean stays marked multi-dimension but has no entity order,
            // so DownloadXmlEvent never matches it.
            if (sectionItemBean == null) {
                FileLogUtils.debug(logTag, "checkScoreText sectionItemBean == null");
                return;
            }
            bean.setEntityOrder(sectionItemBean.getEntityOrder());
            // 判断xml是否需要下载
            String xmlNetPath = sectionItemBean.getXmlNetPath();
            // A non-http XML path keeps the local path set in loadPaperSections, and nothing is
            // downloaded.
            if (!StorageHelper.isHttpUrl(xmlNetPath)) {
                return;
            }
            // 本地xml不存在时下载
            String xmlPath = StorageHelper.buildXmlPath(sectionItemBean);
            bean.setSectionXmlPath(xmlPath);
            File file = new File(xmlPath);
            if (file.exists()) {
                return;
            }
            // The file is downloaded into the folder of the expected local path. On success, the
            // page at position is rebound on the main thread.
            String destFolder = file.getParentFile().getAbsolutePath();
            DownloadManager.getInstance().download(xmlNetPath, destFolder, new EmptyDownloadListener() {
                @Override
                public void onSuccess(String filePath) {
                    FileLogUtils.debug(logTag, "checkScoreText filePath = " + filePath);
                    refreshItemView(position);
                }
            });
        }
    }

    /**
     * 更新标题栏右侧按钮
     */
    private void updateTopBarRight(boolean showMultiDimension, boolean isShowStandard) {
        // Both branches set the right area to 50dp; only the image visibility and its click
        // handler differ.
        FileLogUtils.debug(logTag, "initTopBarRightView showMultiDimension = " + showMultiDimension +
                " , isShowStandard = " + isShowStandard + " , isCanSingleExam = " + canSingleExam);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topbarRightLayout.getLayoutParams();
        if (showMultiDimension) {
            topbarRightImage.setVisibility(View.VISIBLE);
            topbarRightImage.setImageResource(R.drawable.selector_question_gray);
            params.width = ScreenUtils2.dpToPx(50.0F);
            bindStandardClick(topbarRightImage, isShowStandard);
        } else {
            params.width = ScreenUtils2.dpToPx(50.0F);
            topbarRightImage.setOnClickListener(null);
        }

        // With the multi-dimension button, the single-exam button sits 54dp from the right and the
        // title has 56 on each side; without it, these are 16dp and 18. When single exam is off,
        // the button is hidden and the title margins are 0.
        if (canSingleExam) {
            tvSingleExam.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) tvSingleExam.getLayoutParams();
            if (showMultiDimension) {
                mParams.rightMargin = ScreenUtils2.dpToPx(54.0F);
                mParams.leftMargin = ScreenUtils2.dpToPx(4.0F);
                setTopbarCenterMargins(56, 56);
            } else {
                mParams.rightMargin = ScreenUtils2.dpToPx(16.0F);
                mParams.leftMargin = ScreenUtils2.dpToPx(4.0F);
                setTopbarCenterMargins(18, 18);
            }
        } else {
            tvSingleExam.setVisibility(View.GONE);
            setTopbarCenterMargins(0, 0);
        }
        topbarRightLayout.setLayoutParams(params);
        // The title is re-applied last, after the margins have changed.
        setTopbarTitle(currentSectionName);
    }

    /**
     * 标准答案按钮点击事件
     */
    public void bindStandardClick(ImageView textView, final boolean finalIsStandard) {
        // The flag is captured when the handler is bound. setPlaying rebinds it on each play-state
        // change, so the dialog shows the latest state.
        textView.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String key) {
                showStandardAnswer(finalIsStandard);
            }
        });
    }

    /**
     * 显示标准答案
     */
    private void showStandardAnswer(boolean isStandard) {
        DialogUtils.showMultiDimensionDialog(getContext(), isStandard);
    }

    /**
     * 将老结构的id转换：3_1_1 ——> choose_3_1
     */
    private String convertChooseId(String id) {
        // Example: "3_1_1" gives "choose_3_1", using the first and third parts. An empty id or one
        // with fewer than three parts gives "".
        if (StorageHelper.isEmpty(id)) {
            return "";
        }
        String[] splits = id.split("_");
        if (splits.length < 3) {
            return "";
        }
        return "choose_" + splits[0] + "_" + splits[2];
    }

    /**
     * 刷新单页数据
     */
    public void refreshItemView(final int index) {
        // Runs on the main thread and ignores indexes past the end of the list. A page that is not
        // currently attached is not rebound.
        ToastUtils2.runOnMainThread(() -> {
            if (answerList == null || index > answerList.size() - 1) {
                return;
            }
            View itemView = findPageView(index);
            if (itemView != null) {
                answerAdapter.bindPage(itemView, index);
            }
        });
    }

    /**
     * 查找viewpager中的子页面
     */
    public View findPageView(int pageIndex) {
        // Only pages the ViewPager currently keeps attached are scanned, so a far-away page
        // returns null.
        if (answerPager != null) {
            int childCount = answerPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = answerPager.getChildAt(i);
                if (child != null) {
                    Object tagObj = child.getTag(R.layout.item_practice_answer);
                    int tag = (int) tagObj;
                    if (pageIndex == tag) {
                        return child;
                    }
                }
            }
        }
        return null;
    }
}
