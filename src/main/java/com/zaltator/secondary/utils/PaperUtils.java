/*
 * Builds an in-memory exam paper (PaperBean with sections, items and per-item flow data) from a
 * homework entry or a mock set, and answers progress, scoring and validity questions about a built
 * paper. Building tries the cached paper from AppPrefsUtils first. On a miss, the old structure is
 * parsed from one pack folder: a paper.res XML file plus per-item .ctrl, .json and .txt files. The
 * new structure is assembled from a template pack and its content packs, and repeated exams are
 * expanded from info_extra data. The one instance keeps a single XmlPullParser, which every call
 * to parsePaperFile reuses.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.zaltator.secondary.cache.DiskCache;
import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.ChildPaperJsonBean;
import com.zaltator.secondary.model.bean.GetScoreBean;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.MistakeBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.MistakeEntityItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PaperJsonBean;
import com.zaltator.secondary.model.bean.ResEngineBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.model.bean.SetMockStructBean;
import com.zaltator.secondary.model.bean.SetMockStructItemBean;
import com.zaltator.secondary.model.mock.ContentDataBean;
import com.zaltator.secondary.model.mock.InfoExtraBean;
import com.zaltator.secondary.model.mock.PaperStructBean;
import com.zaltator.secondary.model.mock.TemplateCtrlBean;
import com.zaltator.secondary.model.mock.TemplateExamInfoBean;
import com.zaltator.secondary.model.mock.TemplateInfoBean;
import com.zaltator.secondary.model.mock.TemplateResBean;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Paper 工具类，用于检查和管理PaperBean相关的辅助功能
 * 包括检查全文是否完成、检查录音题是否有效等
 */
public class PaperUtils {

    /**
     * Log tag passed to every FileLogUtils.debug call in this class.
     */
    private static final String TAG = "PaperUtils";
    /**
     * Lazily created by getInstance and then returned on every later call.
     */
    private static PaperUtils instance;
    /**
     * Created once with the instance and re-pointed at each paper.res stream by parsePaperFile
     * through setInput; parsePaperFile recreates it if it is ever null.
     */
    private XmlPullParser parser = Xml.newPullParser();

    // 单例模式
    public static PaperUtils getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a second thread that also passed the outer test from creating another
        // instance.
        if (instance == null) {
            synchronized (PaperUtils.class) {
                if (instance == null) {
                    instance = new PaperUtils();
                }
            }
        }
        return instance;
    }

    // 私有构造函数
    private PaperUtils() {
    }

    /**
     * 检测全文是否完成
     * 遍历所有section，检查每个section下的item的作答情况
     *
     * @param paperBean 全文数据
     * @return true-全文完成，false-未完成
     */
    public boolean isPaperFinish(PaperBean paperBean) {
        // An absent paper or one with zero sections is reported as not finished, rather than
        // passing the loop below with nothing to check.
        if (paperBean == null || paperBean.getSectionSize() == 0) {
            FileLogUtils.debug(TAG, "isPaperFinish paperBean empty");
            return false;
        }

        // 遍历所有section
        for (SectionBean section : paperBean.getSectionData()) {
            // 遍历当前section下的所有item
            for (SectionItemBean item : section.getSectionItemData()) {
                // Main items are skipped, and so are sub items whose answers are complete; the
                // first sub item with an incomplete answer ends the whole scan with false.
                if (!item.isSubItem() || !item.isUserAnswerUnComplete()) {
                    continue;
                }

                FileLogUtils.debug(TAG, "isPaperFinish unComplete entityOrder = " + item.getEntityOrder());
                return false;
            }
        }

        // Reached only when every sub item in every section has a complete answer.
        FileLogUtils.debug(TAG, "isPaperFinish true");
        return true;
    }

    /**
     * 用于计算当前用户得分点总分数 （作答完成的所有分数总和）
     * @param bean
     */
    public float getTotalScore(PaperBean bean){
        // Running sum of positive answer scores over all sub items; main items and items with a
        // null answer list add nothing.
        float score = 0f;
        if (bean == null || bean.getSectionSize() == 0) {
            return 0f;
        }
        for (SectionBean section : bean.getSectionData()) {
            // 遍历当前section下的所有item
            for (SectionItemBean item : section.getSectionItemData()) {
                if (!item.isSubItem() || item.getUserAnswerData() == null) {
                    continue;
                }
                for (AnswerBean answer : item.getUserAnswerData()) {
                    // Zero and negative scores are ignored, so answers scored 2.5, 0 and -1 add
                    // 2.5 to the total.
                    if (answer.getCurrentScore() > 0f) {
                        score += answer.getCurrentScore();
                    }
                }
            }
        }
        return score;
    }

    /**
     * 计算当前用户作答总分数、作答数量以及小题总数
     * @param bean
     */
    public float[] calcScores(PaperBean bean){
        // Three running values, returned in this order: the sum of answer scores, the number of
        // answers given, and the sum of every item's itemCount.
        float score = 0f;
        float userScore = 0f ;
        float totalScore = 0f ;
        // A null paper gives {0, 0, 0}; unlike isPaperFinish there is no section-size check, so an
        // empty section list simply skips the loops and gives the same result.
        if (bean == null) {
            return new float[]{score , userScore , totalScore};
        }
        List<SectionBean> sectionBeans = bean.getSectionData();
        for (int i=0 ; i<sectionBeans.size() ; i++ ){
            List<SectionItemBean> subItems = sectionBeans.get(i).getSectionItemData();
            for (int j=0 ; j<subItems.size() ; j++){
                SectionItemBean item = subItems.get(j);
                // itemCount is added for every item, main items included, before the answer check,
                // so unanswered items still count toward the third value.
                totalScore += item.getItemCount();
                List<AnswerBean> answers = item.getUserAnswerData();
                if(answers == null || answers.isEmpty()){
                    continue;
                }
                // Counts answers rather than points: an item with three answers adds 3 here
                // whatever their scores are.
                userScore += answers.size();
                for (int k=0 ; k<answers.size() ; k++){
                    AnswerBean answerBean = answers.get(k);
                    // Each score is passed through toFloatValue and written back into its
                    // AnswerBean, so calling this method changes the stored scores as well as
                    // summing them.
                    float eachScore = answerBean.getCurrentScore();
                    eachScore = toFloatValue(eachScore);
                    answerBean.setCurrentScore(eachScore);
                    score += eachScore;
                }
            }
        }

        return new float[]{score , userScore , totalScore};
    }

    /**
     * 判断试卷中是否含有选择、填空以外的题型
     * @param bean
     */
    public boolean hasRecordQuestion(PaperBean bean){
        // type keeps the last category examined, so the log shows the category that made the
        // result true, or the last sub item's category when none did.
        boolean hasRecord = false;
        String type = "";
        if (bean != null) {
            // The label lets the inner loop leave both loops as soon as one qualifying sub item is
            // found.
            outer:
            for (SectionBean section : bean.getSectionData()) {
                // 遍历当前section下的所有item
                for (SectionItemBean item : section.getSectionItemData()) {
                    if (item.isSubItem()) {
                        type = item.getCategory();
                        // Any sub item whose category is neither fill-in-the-blanks nor choice
                        // makes the result true; main items are never tested.
                        if (!QuestionTypeUtils.isFillInBlanks(type) && !QuestionTypeUtils.isChoose(type)) {
                            hasRecord = true;
                            break outer;
                        }
                    }
                }
            }
        }
        FileLogUtils.debug(TAG, "hasRecordQuestion hasRecord = " + hasRecord +" , category = " + type);
        return hasRecord;
    }


    /**
     * 从HomeworkListItemRes构建PaperBean
     * @param homeworkItem 作业列表项数据
     * @return 构建成功返回PaperBean，失败返回null
     */
    public PaperBean getPaperBean(HomeworkListItemRes homeworkItem) {
        // Passes a null mock set, so buildPaperBean takes the homework branch, or returns null
        // when homeworkItem is null too.
        return buildPaperBean(null, homeworkItem);
    }

    /**
     * 从 SetMockBean或HomeworkListItemRes加载PaperBean
     * @param setMockBean 试卷设置数据
     * @param homeworkItem 作业列表项数据
     * @return 构建成功返回PaperBean，失败返回null
     */
    public PaperBean buildPaperBean(SetMockBean setMockBean, HomeworkListItemRes homeworkItem) {
        FileLogUtils.debug(TAG, "getPaperBean start");
        // With no source at all there is nothing to build from.
        if (setMockBean == null && homeworkItem == null) {
            FileLogUtils.debug(TAG, "getPaperBean start bean == null");
            return null;
        }

        // When both sources are given, the homework item wins and the mock set is ignored for
        // every field below.
        boolean isWork = homeworkItem != null;
        PaperBean paperBean = null;

        // Each field comes from whichever source was chosen; a mock set has no homework id, so an
        // empty string is used in its place.
        String courseType = isWork ? homeworkItem.getmCourseType() : setMockBean.getmCourseType();
        String paperId = isWork ? homeworkItem.getmPaperId() : setMockBean.getId();
        String homeWorkId = isWork ? homeworkItem.getId() : "";
        // For a mock set the resource id is turned into a String by concatenation with an empty
        // string.
        String resourceId = isWork ? homeworkItem.getResource_id() : "" + setMockBean.getResId();
        String engineArea = isWork ? homeworkItem.getEngine_area() : setMockBean.getEngineArea();
        String oldFileName = isWork ? homeworkItem.getFileName() : setMockBean.getFileName();

        // 检查新结构
        if (isWork) {
            // A new-structure homework whose struct is not valid leaves paperBean null; the
            // old-structure path is not tried as a fallback.
            if (homeworkItem.isNewStruct()) {
                if (homeworkItem.isValidStruct()) {
                    // 新结构包有效
                    paperBean = buildNewStructPaper(true, paperId, homeWorkId, resourceId, homeworkItem.getStructs());
                }
            } else {
                // 走老结构加载
                paperBean = buildOldStructPaper(true, paperId, homeWorkId, resourceId, engineArea, oldFileName, courseType);
            }
        } else {
            // 先走新结构加载
            if (setMockBean.isNewStruct()) {
                if (setMockBean.isValidStruct()) {
                    // A mock set carries a single struct; wrapping it in a one-element list lets
                    // buildNewStructPaper treat both sources the same way, since homework supplies
                    // a list of structs.
                    List<SetMockStructBean> structBeans = new ArrayList<>();
                    structBeans.add(setMockBean.getStruct());
                    paperBean = buildNewStructPaper(false, paperId, homeWorkId, resourceId, structBeans);
                }
            } else {
                // 走老结构加载
                paperBean = buildOldStructPaper(false, paperId, homeWorkId, resourceId, engineArea, oldFileName, courseType);
            }
        }

        // Only whether a paper was built is logged, not its contents.
        FileLogUtils.debug(TAG, "getPaperBean end " + describePaper(paperBean));
        return paperBean;
    }

    /**
     * 按老结构加载试卷，优先读取缓存，否则解析压包文件夹
     * @param isWork 是否为作业模式
     * @param paperId 试卷ID
     * @param resourceId 资源ID
     * @param homeworkId 作业ID
     * @param fileName 压包文件夹名
     * @return 构建成功返回PaperBean，失败返回null
     */
    private PaperBean buildOldStructPaper(boolean isWork, String paperId, String homeworkId, String resourceId, String engineArea, String fileName, String courseType) {
        // 获取资源的引擎类型配置
        String engineType = AppPrefsUtils.getResEngineType(resourceId);
        FileLogUtils.debug(TAG, "getPaperBean old start [ isWork = " + isWork + " , paperId = " + paperId
                + " , homeworkId = " + homeworkId + " , resId = " + resourceId + " , engineArea = " +  engineArea+ ", paperFileName = " + fileName + " , resEngineType = " + engineType + "]");

        // Per-resource engine configuration stored as JSON in preferences; applyEngineTypes does
        // nothing when this list is null or empty.
        List<ResEngineBean> resEngineBeans = JsonUtils.fromJsonList(engineType, new TypeToken<List<ResEngineBean>>() {
        }.getType());

        // Old structure uses the cache with isNew false and the single pack folder name; on a hit,
        // only engine types are applied and none of the folder parsing below runs.
        PaperBean paperBean = loadPaperFromCache(isWork, false, paperId, resourceId, homeworkId, fileName, null);
        if (paperBean != null) {
            applyEngineTypes(paperBean,  courseType, resEngineBeans);
            return paperBean;
        }

        String resourceDir = PathUtils.getResourceDir();
        // fileName是压包的文件夹名
        File paperFolder = new File(resourceDir, fileName);
        // The pack folder must exist as a directory; otherwise a missing-resource toast is shown,
        // paperBean stays null, and the null-safe applyEngineTypes below leaves it unchanged.
        if (paperFolder.exists() && paperFolder.isDirectory()) {
            // paper.res is the XML outline of sections and items, read by parsePaperFile.
            File paperFile = new File(paperFolder, "paper.res");
            PaperBean localBean = parsePaperFile(paperFile);
            // parsePaperFile returns null for a missing or unparseable file; the whole pack folder
            // is then deleted and a pack error is shown, so the method returns null.
            if (localBean == null) {
                // 文件损坏 删除文件
                FileUtils2.deleteRecursively(paperFolder);
                ToastUtils2.showPackError();
            } else {
                // Paper-level fields are set and empty sections removed before the loop, so only
                // the remaining sections are stamped.
                localBean.setNewStruct(false);
                localBean.setPaperId(paperId);
                localBean.setFileNameData(fileName);
                localBean.clearEmptySection();
                for (SectionBean sectionBean : localBean.getSectionData()) {
                    sectionBean.setNewStruct(false);
                    sectionBean.setPaperId(paperId);
                    for (SectionItemBean itemBean : sectionBean.getSectionItemData()) {
                        // For these two course types every item's maximum score is forced to 100,
                        // overriding any MaxScore read from the XML.
                        if (StorageHelper.isType6(courseType) || StorageHelper.isType4(courseType)) {
                            // 满分设为100分
                            itemBean.setMaxScore(100);
                        }
                        itemBean.setPaperId(paperId);
                        boolean mainItem = itemBean.isMainItem();
                        // 练习类型设置
                        itemBean.setPracticeType(!StorageHelper.isTypeInEitherGroupAndNotReadChapter(courseType, sectionBean.getCategory()) ? 1 : 0);
                        itemBean.setEngineArea(engineArea);

                        itemBean.setNewStruct(false);

                        itemBean.setCategory(sectionBean.getCategory());
                        itemBean.setFileName(fileName);
                        // The item's entityOrder, read from its id element in paper.res, names
                        // both a subfolder and the files inside it: an entityOrder of A1 leads to
                        // A1/A1.ctrl, A1/A1.json and A1/A1.txt under the pack folder.
                        String folderPath = itemBean.getEntityOrder();
                        File childFile = new File(paperFolder, folderPath + File.separator + folderPath + ".ctrl");
                        // Null when the .ctrl file cannot be read or parsed; the null is still
                        // stored on the item, which later stops initChildPaperIndex and makes
                        // getChildPaperItems delete the pack.
                        ChildPaperBean childPaperBean = parseChildFile(childFile);
                        if (childPaperBean != null) {
                            // Each flow entry takes the pack name, the section category and the
                            // main-item flag of the item that owns it.
                            for (ChildPaperItemBean ctrl : childPaperBean.getFlowData()) {
                                ctrl.setNewStruct(false);
                                ctrl.setBaseDirName(fileName);
                                ctrl.setCategory(sectionBean.getCategory());
                                ctrl.setMainItem(mainItem);
                            }
                        }
                        itemBean.setChildPaperBean(childPaperBean);
                        File childJsonFile = new File(paperFolder, folderPath + File.separator + folderPath + ".json");
                        // The item's .json file is parsed separately and may yield null.
                        itemBean.setChildPaperJsonBean(loadChildPaperJson(childJsonFile));
                        // 获取正确答案
                        File textFile = new File(paperFolder, folderPath + File.separator + folderPath + ".txt");
                        // Correct answers come from the item's .txt file when it exists; otherwise
                        // the item keeps whatever correct answers it already had.
                        setCorrectAnswersFromFile(itemBean, textFile);
                    }
                }

                // For the same two course types that get a maximum score of 100, the stems in
                // paper.Jason are applied to the section items in order.
                if (StorageHelper.isType6(courseType) || StorageHelper.isType4(courseType)) {
                    // 解析题干json
                    PaperJsonBean paperJsonBean = loadPaperJson(paperFolder.getAbsolutePath());
                    applyTxContent(paperJsonBean, localBean);
                }
                paperBean = localBean;
                // Flow indices are assigned only after every item has its ChildPaperBean, because
                // initChildPaperIndex reads them.
                initChildPaperIndex(localBean);
            }
        } else {
            ToastUtils2.showResFileMissing();
        }

        // 切题练习类型设置
        applyEngineTypes(paperBean,  courseType, resEngineBeans);
        FileLogUtils.debug(TAG, "getPaperBean old end " + describePaper(paperBean));

        return paperBean;
    }

    /**
     * 按新结构加载试卷，优先读取缓存，否则由模板与内容压包组装
     * @param isWork 是否为作业模式
     * @param paperId 试卷ID
     * @param resourceId 资源ID
     * @param homeworkId 作业ID
     * @return 构建成功返回PaperBean，失败返回null
     */
    private PaperBean buildNewStructPaper(boolean isWork, String paperId, String homeworkId, String resourceId, List<SetMockStructBean> structs) {
        FileLogUtils.debug(TAG, "getPaperBean new start [ isWork = " + isWork + " , paperId = " + paperId
                + " , homeworkId = " + homeworkId + " , resId = " + resourceId + "]");

        // 从缓存中获取整体试卷
        PaperBean paperBean = loadPaperFromCache(isWork, true, paperId, resourceId, homeworkId, "", structs);
        if (paperBean != null) {
            return paperBean;
        }
        // 组装数据结构
        List<PaperStructBean> paperStructList = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        // Each struct is assembled from its packs, and its template and content names are gathered
        // for the paper; one failed struct fails the whole paper.
        for (SetMockStructBean setMockStructBean : structs) {
            PaperStructBean paperStructBean = buildStructBean(setMockStructBean);
            if (paperStructBean != null) {
                paperStructList.add(paperStructBean);
                fileNames.addAll(paperStructBean.getFileNameData());
            } else {
                // 组装结构失败
                FileLogUtils.debug(TAG, "getPaperBean new structBean == null");
                return null;
            }
        }
        FileLogUtils.debug(TAG, "getPaperBean new end checkNewStructData ");
        // The section list is attached before it is filled, so sections added in the loop below
        // land in the paper directly.
        paperBean = new PaperBean();
        paperBean.setNewStruct(true);
        paperBean.setPaperId(paperId);
        paperBean.setFileNameData(fileNames);
        List<SectionBean> sectionBeans = new ArrayList<>();
        paperBean.setSectionData(sectionBeans);

        // One SectionBean is made per exam type, in struct order and then in the template's
        // exam-type order.
        for (PaperStructBean paperStructBean : paperStructList) {
            TemplateResBean resBean = paperStructBean.getTemplateResBean();
            List<TemplateResBean.ExamTypeListBean> examTypeLists = resBean.getExamTypeList();
            for (TemplateResBean.ExamTypeListBean examTypeListBean : examTypeLists) {
                SectionBean sectionBean = new SectionBean();
                sectionBean.setNewStruct(true);
                sectionBean.setCaption(examTypeListBean.getExamTypeName());
                // Category starts empty and is filled by appendSectionItem from the items added to
                // this section.
                sectionBean.setCategory("");
                sectionBean.setPaperId(paperId);
                List<SectionItemBean> sectionItemBeans = new ArrayList<>();
                sectionBean.setSectionItemData(sectionItemBeans);
                sectionBeans.add(sectionBean);
                for (TemplateResBean.ExamListBean examListBean : examTypeListBean.getExamList()) {
                    String examId = examListBean.getExamId();
                    List<TemplateExamInfoBean> examInfoBeans = examListBean.getExamInfo();
                    // 从content列表中获取文件名
                    String examFileName = paperStructBean.getContentFileNameMap().get(examId);
                    // 从content列表中获取资源id
                    String examRealId = paperStructBean.getContentRealMap().get(examId);
                    ContentDataBean contentDataBean = paperStructBean.getContentDataMap().get(examId);
                    // A missing file name or real id aborts the whole paper with null; a missing
                    // content data entry is allowed and just leaves the items without child JSON.
                    if (isEmptyText(examFileName)
                            || isEmptyText(examRealId)) {
                        FileLogUtils.debug(TAG, "getPaperBean new key == null " + "examId = " + examId + " , examFileName = " + examFileName + " , examRealId = " + examRealId);
                        // 有异常数据
                        return null;
                    }
                    // j counts questions so that the guide item is added exactly once, before the
                    // first question; an exam with three questions yields four items: guide, q1,
                    // q2 and q3.
                    int j = 0;
                    for (TemplateResBean.QuestionListBean item : examListBean.getQuestionList()) {
                        // 第一题之前先添加导语项
                        if (j == 0) {
                            // The guide item is given no ContentDataBean, so it never gets child
                            // JSON or an HTML flow item.
                            appendSectionItem(paperId,true, paperStructBean, sectionItemBeans, sectionBean, item, examInfoBeans, examId, examRealId, examFileName, null, null);
                        }
                        //子题
                        appendSectionItem(paperId,false, paperStructBean, sectionItemBeans, sectionBean, item, examInfoBeans, examId, examRealId, examFileName, null, contentDataBean);
                        j++;
                    }
                }
            }
        }

        // Runs after all structs are merged, so section and item positions count across the whole
        // paper.
        initChildPaperIndex(paperBean);
        FileLogUtils.debug(TAG, "getPaperBean new end paperBean != null");

        return paperBean;
    }

    /**
     * 添加一个小题
     *
     * @param structBean
     * @param sectionItemBeans
     * @param sectionBean
     * @param questionListBean
     * @param examInfoBeans
     * @param examId
     * @param examRealId
     * @param examFileName
     * @param closeComOrNot
     * @param contentDataBean
     */
    private void appendSectionItem(String paperId , boolean guideWord , PaperStructBean structBean, List<SectionItemBean> sectionItemBeans, SectionBean sectionBean, TemplateResBean.QuestionListBean questionListBean, List<TemplateExamInfoBean> examInfoBeans, String examId, String examRealId, String examFileName, List<String> closeComOrNot, ContentDataBean contentDataBean) {
        // PaperStructBean makes the item from template and content data; when it returns null
        // nothing is added. Both calls in this class pass null for closeComOrNot.
        SectionItemBean itemBean = structBean.getSectionItemBean(guideWord, questionListBean, examInfoBeans, examId, examRealId, examFileName, closeComOrNot);
        if (itemBean != null) {
            itemBean.setNewStruct(true);
            itemBean.setPaperId(paperId);
            itemBean.setExamInfo(examInfoBeans);
            itemBean.setFileName(examFileName);
            // 如果section的category为空，则使用item的category
            if (StorageHelper.isEmpty(sectionBean.getCategory())) {
                sectionBean.setCategory(itemBean.getCategory());
            }
            // data.json fields become the item's child JSON: the intro text as value, audio and
            // record as given, the record time converted by toIntSafe as playtime, and an empty
            // view.
            if (contentDataBean != null) {
                ChildPaperJsonBean jsonBean = new ChildPaperJsonBean();
                jsonBean.setValue(contentDataBean.getContentIntro());
                jsonBean.setView("");
                jsonBean.setAudio(contentDataBean.getAudio());
                jsonBean.setRecord(contentDataBean.getRecord());
                jsonBean.setPlaytime(StorageHelper.toIntSafe(contentDataBean.getRecordtime()));
                itemBean.setChildPaperJsonBean(jsonBean);
                itemBean.setContentJsonStr(contentDataBean.getContentIntro());
                // The HTML flow descriptor is built from the content's modelMobile with the
                // template and content pack names; when it is null the item gets no child item
                // bean.
                ChildPaperItemBean.ChildHtmlBean templateJsParamBeans = structBean.getChildHtmlBean(contentDataBean.getModelMobile(), examInfoBeans, examId, structBean.getTemplateFileName(), examFileName);
                if (templateJsParamBeans != null) {
                    ChildPaperItemBean childPaperBean = new ChildPaperItemBean();
                    childPaperBean.setChildHtmlBean(templateJsParamBeans);
                    childPaperBean.setNewStruct(true);
                    itemBean.setChildItemBean(childPaperBean);
                }
            }
            sectionItemBeans.add(itemBean);
        }
    }

    /**
     * Runs only for course types 4, 5 and 6, and only when the paper has sections and the engine
     * list has entries. Each item whose category matches an engine entry gets practice type 1 when
     * that entry does not use mock and 0 when it does; items without a match keep their earlier
     * value.
     */
    private void applyEngineTypes(PaperBean paperBean,String courseType,List<ResEngineBean> engineBeans){
        // 按引擎配置设置小题的练习类型
        if ((StorageHelper.isType4(courseType) || StorageHelper.isType6(courseType) || StorageHelper.isType5(courseType))
                && paperBean != null && paperBean.getSectionData().size() != 0
                && engineBeans != null && engineBeans.size() != 0) {
            for (SectionBean sectionBean : paperBean.getSectionData()) {
                for (SectionItemBean itemBean : sectionBean.getSectionItemData()) {
                    ResEngineBean engineBean = findEngineBean(engineBeans,itemBean.getCategory());
                    if (engineBean != null) {
                        itemBean.setPracticeType(!engineBean.isUseMock() ? 1 : 0);
                    }
                }
            }
        }
    }

    /**
     * Returns the first entry whose scoreCategory equals the lower-cased, trimmed category; the
     * stored scoreCategory is compared as-is, so a category of " Reading " matches only an entry
     * holding exactly "reading". A null or empty category gives null.
     */
    private ResEngineBean findEngineBean(List<ResEngineBean> resEngineBeans, String category) {
        ResEngineBean resEngineBean = null;
        if (!TextUtils.isEmpty(category)) {
            String mCategory = category.toLowerCase().trim();
            for (ResEngineBean bean : resEngineBeans) {
                if (mCategory.equals(bean.getScoreCategory())) {
                    resEngineBean = bean;
                    break;
                }
            }
        }
        return resEngineBean;
    }

    /**
     * 从缓存中加载PaperBean
     * @param isWork 是否为作业模式
     * @param resourceId 资源ID
     * @param homeworkId 作业ID
     * @param structs 复合结构列表
     * @return 缓存中的PaperBean，不存在返回null
     */
    private PaperBean loadPaperFromCache( boolean isWork , boolean isNew , String paperId, String resourceId, String homeworkId, String fileName , List<SetMockStructBean> structs) {
        // Builds the list of pack names that the cached paper is looked up by.
        FileLogUtils.debug(TAG, "getPaperBean cache start");
        List<String> fileNames = new ArrayList<>();
        // The new structure lists, for each struct in order, its template name followed by its
        // content names; callers pass structs only on this path.
        if (isNew) {
            for (SetMockStructBean setMockStructBean : structs) {
                // 模板文件名
                fileNames.add(setMockStructBean.getTemplate().getFileName());
                // 内容文件名
                for (SetMockStructItemBean setMockStructItemBean : setMockStructBean.getContents()) {
                    fileNames.add(setMockStructItemBean.getFileName());
                }
            }
        } else {
            // 旧结构压包
            fileNames.add(fileName);
        }
        // AppPrefsUtils.getPaper looks up the cached paper using the mode, the ids and the pack
        // names, and returns it or null.
        PaperBean paperBean = AppPrefsUtils.getPaper(isWork,paperId , resourceId, homeworkId , fileNames);
        FileLogUtils.debug(TAG, "getPaperBean cache end " + describePaper(paperBean));
        return paperBean;
    }

    /**
     * 从答案文件中加载正确答案并设置到itemBean
     * @param itemBean 小题对象
     * @param answerFile 答案文件
     */
    private void setCorrectAnswersFromFile(SectionItemBean itemBean, File answerFile) {
        // Without the file the item's correct answers are left as they were.
        if (!answerFile.exists()) {
            return;
        }

        String contentText = FileUtils2.readText(answerFile);
        List<AnswerBean> answerBeans = null;

        try {
            // The text is narrowed by StorageHelper.extractBraced before being parsed as a JSON
            // object.
            String jsonString = StorageHelper.extractBraced(contentText);
            JSONObject jsonObject = new JSONObject(jsonString);
            // Requires an answerlist array whose entries each have xth, answer and fs; a missing
            // key, a wrong type or a failed cast throws, and the catch then discards every answer,
            // so a partly read list is never stored.
            JSONArray answerList = (JSONArray) jsonObject.get("answerlist");
            int answerCount = answerList.length();

            answerBeans = new ArrayList<>(answerCount);

            for (int i = 0; i < answerCount; i++) {
                JSONObject answer = (JSONObject) answerList.get(i);
                String xth = answer.getString("xth");
                String answerStr = answer.getString("answer");
                float fs = (float) answer.getDouble("fs");

                // The question number and the fs value as score go into the constructor, with an
                // empty second argument; the answer text is kept as the standard answer.
                AnswerBean answerBean = new AnswerBean(xth, "", fs);
                answerBean.setStandardAnswer(answerStr);
                answerBeans.add(answerBean);
            }
        } catch (Exception e) {
            answerBeans = null;
        }

        // Correct answers are replaced only after the whole list parses.
        if (answerBeans != null) {
            itemBean.setCorrectAnswer(answerBeans);
        }
    }

    /**
     * 将题干json中的内容按顺序设置到各section的非主题小题上
     */
    private void applyTxContent(PaperJsonBean paperJsonBean, PaperBean paperBean) {
        // Does nothing when there are no stems or no sections.
        if (paperJsonBean == null || paperJsonBean.getTxlist().size() == 0
                || paperBean == null || paperBean.getSectionData().size() == 0) {
            return;
        }
        // Stem group i of the txlist goes to section i; sections beyond the txlist are left
        // unchanged because the method returns at the first one.
        for (int i = 0; i < paperBean.getSectionData().size(); i++) {
            SectionBean sectionBean = paperBean.getSectionData().get(i);
            if (i >= paperJsonBean.getTxlist().size()) {
                return;
            }
            // Within a section, stems are taken in order by non-main items only: for items [main,
            // sub, sub] and stems [s0, s1], the first sub gets s0 and the second gets s1.
            List<PaperJsonBean.StBean> stList = ((PaperJsonBean.TxBean) paperJsonBean.getTxlist().get(i)).getStlist();
            int stIndex = 0;
            for (int j = 0; j < sectionBean.getSectionItemData().size(); j++) {
                SectionItemBean itemBean = sectionBean.getSectionItemData().get(j);
                if (!itemBean.isMainItem()) {
                    // When the stems run out, the section's remaining sub items keep their current
                    // content.
                    if (stIndex >= stList.size()) {
                        break;
                    }
                    // After markers are stripped, parentheses holding only commas are removed, so
                    // "Fill (,,) in ()" becomes "Fill  in" once trimmed.
                    String content = StorageHelper.stripMarkers(stList.get(stIndex).getValue());
                    if (!StorageHelper.isEmpty(content)) {
                        content = content.replaceAll("\\(,*\\)", "").trim();
                    }
                    // Set even when empty, so an empty stem replaces any earlier content.
                    itemBean.setContentJsonStr(content);
                    stIndex++;
                }
            }
        }
    }

    /**
     * Every item, main items included, gets a fresh empty answer list and empty local and network
     * XML paths; the paper's structure and other fields stay as they are.
     */
    public void clearAnswers(PaperBean paperBean) {
        if (paperBean == null) {
            return;
        }
        for (SectionBean sectionBean : paperBean.getSectionData()) {
            for (SectionItemBean itemBean : sectionBean.getSectionItemData()) {
                itemBean.setUserAnswerData(new ArrayList<AnswerBean>());
                itemBean.setXmlLocalPath("");
                itemBean.setXmlNetPath("");
            }
        }
    }

    /**
     * Returns false with no side effects when the paper has sections; otherwise it deletes the
     * source's packs, resets their zip flags, queues fresh downloads and returns true.
     */
    public boolean isEmptyPaperBean(PaperBean paperBean,SetMockBean setMockBean, HomeworkListItemRes homeworkItem) {

        if (paperBean == null || paperBean.getSectionData().size() <= 0 ) {
            List<String> fileNames = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            if (setMockBean != null){
                // The mock set is checked before the homework item, so when both are given only
                // the mock set's packs are refreshed.
                if (setMockBean.isNewStruct() && setMockBean.isValidStruct()) {
                    SetMockStructItemBean template = setMockBean.getStruct().getTemplate();
                    List<SetMockStructItemBean> contents = setMockBean.getStruct().getContents();
                    String baseUrl = setMockBean.getmBaseUrl();
                    fileNames.add(template.getFileName());
                    // File names and URLs are collected side by side, template first; each URL is
                    // the base URL concatenated with the pack's relative URL.
                    urls.add(baseUrl + template.getUrl());
                    for (SetMockStructItemBean setMockStructItemBean : contents) {
                        fileNames.add(setMockStructItemBean.getFileName());
                        urls.add(baseUrl + setMockStructItemBean.getUrl());
                    }
                }else{
                    // The old structure has one pack, whose full link is used as it is.
                    fileNames.add(setMockBean.getFileName());
                    urls.add(setMockBean.getLink());
                }
            }else if (homeworkItem != null){
                if (homeworkItem.isNewStruct() && homeworkItem.isValidStruct()) {
                    for (SetMockStructBean data : homeworkItem.getStructs()) {
                        SetMockStructItemBean template = data.getTemplate();
                        List<SetMockStructItemBean> contents = data.getContents();
                        String baseUrl = homeworkItem.getmBaseUrl();
                        fileNames.add(template.getFileName());
                        urls.add(baseUrl + template.getUrl());
                        for (SetMockStructItemBean setMockStructItemBean : contents) {
                            fileNames.add(setMockStructItemBean.getFileName());
                            urls.add(baseUrl + setMockStructItemBean.getUrl());
                        }
                    }
                }else{
                    fileNames.add(homeworkItem.getFileName());
                    urls.add(homeworkItem.getZip_url());
                }
            }

            for (String file : fileNames) {
                // 先删除本地文件，然后重新下载
                if (!isEmptyText(file)) {
                    FileUtils2.deleteRecursively(new File(PathUtils.getResourceDir(), file));
                    AppPrefsUtils.resetZipFlag(file);
                }
            }

            for (String url : urls) {
                if (!isEmptyText(url)) {
                    // A download is queued for each non-empty URL.
                    DownloadManager.getInstance().downloadToDefaultDir(url, false, null);
                }
            }

            FileLogUtils.debug(TAG, "isEmptyPaperBean paper is null, delete file " + fileNames.toString());
            return true;
        }

        return false;

    }

    /**
     * Removes every pack the paper was built from and clears its zip flag; a null paper or an
     * empty name list does nothing.
     */
    public void deletePaperFiles(PaperBean paperBean){
        if (paperBean != null) {
            List<String> fileNameData = paperBean.getFileNameData();
            if (fileNameData != null && fileNameData.size() > 0) {
                String resourceDir = PathUtils.getResourceDir();
                for (String fileName : fileNameData) {
                    AppPrefsUtils.resetZipFlag(fileName);
                    // As in buildStructBean, the path is the resource directory string joined
                    // directly to the pack name.
                    FileUtils2.deleteFile(resourceDir + fileName);
                }
            }
        }
    }

    /**
     * Only homework papers are handled here; a null item does nothing.
     */
    public void resetLocalPaperCache(HomeworkListItemRes homeworkItem) {
        if (homeworkItem == null) {
            return;
        }

        // Derives the same kind of key AppPrefsUtils uses for a homework paper (isWork true, empty
        // file name) and writes an empty string under it in DiskCache.
        String cacheKey = AppPrefsUtils.paperKey(true, homeworkItem.getmPaperId(), homeworkItem.getResource_id(), homeworkItem.getId(), "");
        FileLogUtils.debug(TAG, "resetLocalPaperBean cacheKey = " + cacheKey);
        DiskCache.getInstance().putString(cacheKey, "");
    }

    /**
     * Shorthand for FileLogUtils.debug under this class's tag.
     */
    private void logDebug(String message) {
        FileLogUtils.debug(TAG, message);
    }

    /**
     * Repeat handling runs in two passes over the same struct: question lists and scores are
     * rewritten first, then ctrl entries are copied. Either pass returns null when a repeat exam
     * has no extra data, which fails the struct.
     */
    private PaperStructBean buildStructWithRepeat(PaperStructBean structBean, Map<String, List<List<InfoExtraBean>>> repeatExtraMap) {
        PaperStructBean paperStructBean = resetQuestionScores(structBean, repeatExtraMap);
        if (paperStructBean == null) {
            return null;
        }
        return expandRepeatTemplateCtrl(paperStructBean, repeatExtraMap);
    }

    private PaperStructBean expandRepeatTemplateCtrl(PaperStructBean structBean, Map<String, List<List<InfoExtraBean>>> repeatExtraMap) {
        for (TemplateResBean.ExamTypeListBean examTypeListBean : structBean.getTemplateResBean().getExamTypeList()) {
            // Only exam types whose collect value, lower-cased, is collector.repeat are expanded.
            if (examTypeListBean.getExamTypeCollect() != null && "collector.repeat".equals(examTypeListBean.getExamTypeCollect().toLowerCase())) {
                for (TemplateResBean.ExamListBean examListBean : examTypeListBean.getExamList()) {
                    String codeId = examListBean.getExamId();
                    // Each inner list is one set of variable values, and one copy of the exam's
                    // template ctrl entries is made per set.
                    List<List<InfoExtraBean>> extraData = repeatExtraMap.get(codeId);
                    if (extraData != null && extraData.size() != 0) {
                        List<TemplateCtrlBean> templateCtrlData = structBean.getTemplateCtrlData();
                        // A struct without ctrl data skips expansion for this exam instead of
                        // failing.
                        if (templateCtrlData == null) {
                            continue;
                        }
                        List<TemplateCtrlBean> newCtrls = new ArrayList<>();
                        List<TemplateCtrlBean> templateCtrls = new ArrayList<>();
                        // Entries whose subid is the exam id plus _1 serve as the template; all
                        // others are kept. For exam X with three value sets, the X_1 entries are
                        // replaced by copies with subids X_1, X_2 and X_3, placed after the kept
                        // entries.
                        for (TemplateCtrlBean ctrlBean : templateCtrlData) {
                            if (TextUtils.equals(codeId + "" + "_1", ctrlBean.getSubid())) {
                                templateCtrls.add(ctrlBean);
                            } else {
                                newCtrls.add(ctrlBean);
                            }
                        }
                        int i = 0;
                        for (List<InfoExtraBean> repeatValues : extraData) {
                            appendCtrlCopies(newCtrls, templateCtrls, repeatValues, codeId + "" + "_" + (i + 1));
                            i++;
                        }
                        // The struct's own list is refilled in place, so the expanded entries
                        // replace the originals.
                        structBean.getTemplateCtrlData().clear();
                        structBean.getTemplateCtrlData().addAll(newCtrls);
                    } else {
                        FileLogUtils.debug(TAG, "resetTemplateCtrBean extraData == null codeId == " + codeId);
                        // A repeat exam without value sets fails the whole struct.
                        return null;
                    }
                }
            }
        }
        return structBean;
    }

    private PaperStructBean resetQuestionScores(PaperStructBean structBean, Map<String, List<List<InfoExtraBean>>> repeatExtraMap) {
        for (TemplateResBean.ExamTypeListBean examTypeListBean : structBean.getTemplateResBean().getExamTypeList()) {
            if (examTypeListBean.getExamTypeCollect() != null && "collector.repeat".equals(examTypeListBean.getExamTypeCollect().toLowerCase())) {
                for (TemplateResBean.ExamListBean examListBean : examTypeListBean.getExamList()) {
                    // The exam score is split across one question per value set, with each part
                    // rounded down to two places and the remainder given to the last; a score of
                    // 10 across three sets gives 3.33, 3.33 and 3.34.
                    float score = StorageHelper.toFloatSafe(examListBean.getExamScore());
                    String codeId = examListBean.getExamId();
                    List<List<InfoExtraBean>> extraData = repeatExtraMap.get(codeId);
                    if (extraData != null && extraData.size() != 0) {
                        int size = extraData.size();
                        float avgScore = StorageHelper.roundFloatDown((float) (score / size), 2);
                        float lastScore = toFloatValue((float) (score - (avgScore * (size - 1))));
                        // The first original question provides evaluation type, engine area and
                        // engine type for every copy; buildStructBean has already rejected exams
                        // with empty question lists.
                        TemplateResBean.QuestionListBean questionListBean = examListBean.getQuestionList().get(0);
                        List<TemplateResBean.QuestionListBean> newList = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            TemplateResBean.QuestionListBean newQuestion = new TemplateResBean.QuestionListBean();
                            // Copies are numbered 1 to size, each counting as a single question.
                            newQuestion.setQuestionOrder(String.valueOf(i + 1));
                            newQuestion.setQuestionCount("1");
                            if (i == size - 1) {
                                newQuestion.setQuestionScore(lastScore + "");
                            } else {
                                newQuestion.setQuestionScore(avgScore + "");
                            }
                            newQuestion.setEvaluationType(questionListBean.getEvaluationType());
                            newQuestion.setEngineArea(questionListBean.getEngineArea());
                            newQuestion.setEngineType(questionListBean.getEngineType());
                            newList.add(newQuestion);
                        }
                        // The exam's question list is replaced in place.
                        examListBean.getQuestionList().clear();
                        examListBean.getQuestionList().addAll(newList);
                    } else {
                        FileLogUtils.debug(TAG, "resetTemplateQuestionBean extraData == null codeId == " + codeId);
                        return null;
                    }
                }
            }
        }
        return structBean;
    }

    /**
     * Makes one new ctrl entry per template entry, with the set's variables filled into the file
     * name, play time, play hint and each parameter's codeId.
     */
    private void appendCtrlCopies(List<TemplateCtrlBean> newCtrls, List<TemplateCtrlBean> ctrlBeans, List<InfoExtraBean> extraData, String subid) {
        for (TemplateCtrlBean ctrlBean : ctrlBeans) {
            String fileName = ctrlBean.getFilename();
            String playtime = ctrlBean.getPlaytime();
            String playhint = ctrlBean.getPlayhint();

            // The mobile model and its parameters are new objects, so rewriting codeIds changes
            // only the copy; a template without a mobile model gets an empty one.
            TemplateCtrlBean.ModelMobileBean modelMobile = new TemplateCtrlBean.ModelMobileBean();
            if (ctrlBean.getModelMobile() != null) {
                modelMobile.setHtmlmodel(ctrlBean.getModelMobile().getHtmlmodel());
                for (TemplateCtrlBean.JsparamBeanX jsparamBeanX : ctrlBean.getModelMobile().getJsparam()) {
                    TemplateCtrlBean.JsparamBeanX newParam = new TemplateCtrlBean.JsparamBeanX();
                    newParam.setCodeId(jsparamBeanX.getCodeId());
                    newParam.setClassname(jsparamBeanX.getClassname());
                    newParam.setSource(jsparamBeanX.getSource());
                    modelMobile.getJsparam().add(newParam);
                }
            }

            // Substitutions run in the set's list order, so a later id is matched against text
            // that earlier replacements have already changed.
            for (InfoExtraBean extraBean : extraData) {
                // getId() is a regular expression, as the packs write it (e.g. \{\{name\}\});
                // getValue() is inserted literally.
                // Filename, playtime, playhint and codeId must be non-null here.
                String value = Matcher.quoteReplacement("" + extraBean.getValue());
                fileName = fileName.replaceAll(extraBean.getId(), value);
                playtime = playtime.replaceAll(extraBean.getId(), value);
                playhint = playhint.replaceAll(extraBean.getId(), value);
                for (TemplateCtrlBean.JsparamBeanX jsparamBeanX : modelMobile.getJsparam()) {
                    jsparamBeanX.setCodeId(jsparamBeanX.getCodeId().replaceAll(extraBean.getId(), value));
                }
            }

            TemplateCtrlBean newCtrl = new TemplateCtrlBean();
            // Order is set to 0 and subid comes from the caller; every other field is copied
            // unchanged from the template entry.
            newCtrl.setOrder("0");
            newCtrl.setSubid(subid);
            newCtrl.setDirtype(ctrlBean.getDirtype());
            newCtrl.setFiletype(ctrlBean.getFiletype());
            newCtrl.setFilename(fileName);
            newCtrl.setFileparams(ctrlBean.getFileparams());
            newCtrl.setPlaytime(playtime);
            newCtrl.setPlayparams(ctrlBean.getPlayparams());
            newCtrl.setPlayhint(playhint);
            newCtrl.setSynchro(ctrlBean.getSynchro());
            newCtrl.setModelMobile(modelMobile);
            newCtrls.add(newCtrl);
        }
    }
    // 由模板压包与内容压包组装结构数据
    private PaperStructBean buildStructBean(SetMockStructBean setMockStructBean) {
        // Pack names are collected template first, then each content in order; the list is stored
        // on the struct for caching and deletion.
        SetMockStructItemBean template = setMockStructBean.getTemplate();
        List<SetMockStructItemBean> contentBeans = setMockStructBean.getContents();
        List<String> fileNameData = new ArrayList<>();
        String resourceDir = PathUtils.getResourceDir();
        String templateFile = template.getFileName();
        fileNameData.add(templateFile);
        for (SetMockStructItemBean contentBean : contentBeans) {
            fileNameData.add(contentBean.getFileName());
        }
        // Pack folders are located by joining the resource directory string directly to the pack
        // name.
        String templateDataDir = resourceDir + templateFile;
        TemplateResBean resBean = loadTemplateRes(templateDataDir);
        // The template must have at least one exam type, every exam type at least one exam, and
        // every exam at least one question; otherwise the struct is rejected.
        if (resBean == null || resBean.getExamTypeList().size() == 0) {
            FileLogUtils.debug(TAG, "resBean == null");
            return null;
        } else {
            for (TemplateResBean.ExamTypeListBean examTypeListBean : resBean.getExamTypeList()) {
                List<TemplateResBean.ExamListBean> examLists = examTypeListBean.getExamList();
                if (examLists.size() == 0) {
                    FileLogUtils.debug(TAG, "examList.size() == 0");
                    return null;
                }
                for (TemplateResBean.ExamListBean examListBean : examLists) {
                    List<TemplateResBean.QuestionListBean> questionList = examListBean.getQuestionList();

                    if (questionList.size() == 0) {
                        FileLogUtils.debug(TAG, "questionList.size() == 0");
                        return null;
                    }
                }
            }
        }
        // 可能为null
        List<TemplateCtrlBean> templateCtrlData = loadTemplateCtrl(templateDataDir);
        if (templateCtrlData == null || templateCtrlData.size() == 0) {
            FileLogUtils.debug(TAG, "templateCtrlData == null");
        }
        // 可能为null
        List<TemplateInfoBean> templateInfoData = loadTemplateInfo(templateDataDir);
        if (templateInfoData == null || templateInfoData.size() == 0) {
            FileLogUtils.debug(TAG, "templateInfoData == null");
        }
        Map<String, List<TemplateInfoBean>> contentInfoMap = new HashMap<>(contentBeans.size());
        Map<String, String> contentRealMap = new HashMap<>(contentBeans.size());
        Map<String, String> contentFileNameMap = new HashMap<>(contentBeans.size());
        // 重复题的变量数据
        Map<String, List<List<InfoExtraBean>>> infoExtraListDataMap = new HashMap<>(contentBeans.size());
        // 加载压包内容data数据
        Map<String, ContentDataBean> contentDataBeanMap = new HashMap<>(contentBeans.size());
        // info.json is required in every content pack; data.json and info_extra.json are optional.
        for (SetMockStructItemBean setMockStructItemBean : contentBeans) {
            String codeId = setMockStructItemBean.getCodeId();
            String fileName = setMockStructItemBean.getFileName();
            String contentDataDir = resourceDir + fileName;
            List<TemplateInfoBean> contentInfoData = loadTemplateInfo(contentDataDir);
            if (contentInfoData == null || contentInfoData.size() == 0) {
                // 异常数据
                FileLogUtils.debug(TAG, "contentInfoData == null contentFileName = " + fileName);
                return null;
            }
            ContentDataBean dataBean = loadContentData(contentDataDir);
            // Every map is keyed by the codeId wrapped in double braces, the form looked up by
            // exam id elsewhere; a codeId repeated across contents overwrites the earlier entry.
            codeId = "{{" + codeId + "}}";
            contentInfoMap.put(codeId, contentInfoData);
            contentRealMap.put(codeId, setMockStructItemBean.getRealId());
            contentFileNameMap.put(codeId, fileName);
            if (dataBean != null) {
                contentDataBeanMap.put(codeId, dataBean);
            }
            List<List<InfoExtraBean>> infoExtraBeanList  = loadInfoExtra(contentDataDir);
            if (infoExtraBeanList != null && infoExtraBeanList.size() > 0) {
                infoExtraListDataMap.put(codeId, infoExtraBeanList);
            }
        }
        PaperStructBean structBean = new PaperStructBean();
        structBean.setTemplateResBean(resBean);
        structBean.setTemplateCtrlData(templateCtrlData);
        structBean.setTemplateInfoData(templateInfoData);
        structBean.setContentDataMap(contentDataBeanMap);
        structBean.setContentInfoMap(contentInfoMap);
        structBean.setContentRealMap(contentRealMap);
        structBean.setContentFileNameMap(contentFileNameMap);
        structBean.setTemplateFileName(templateFile);
        structBean.setFileNameData(fileNameData);
        // Repeat expansion is the last step and may still reject the struct with null.
        return buildStructWithRepeat(structBean, infoExtraListDataMap);
    }

    // ==================== 文件读取方法 ====================

    /**
     * 读取 paper.Jason 文件
     */
    private PaperJsonBean loadPaperJson(String dir) {
        // Reads paper.Jason from the given folder and parses the braced part of its text.
        File paperJsonFile = new File(dir, "paper.Jason");
        String json = StorageHelper.extractBraced(FileUtils2.readText(paperJsonFile));
        return JsonUtils.fromJson(json, PaperJsonBean.class);
    }

    /**
     * Parses the braced part of an item's .json file.
     */
    private ChildPaperJsonBean loadChildPaperJson(File file) {
        String json = StorageHelper.extractBraced(FileUtils2.readText(file));
        return JsonUtils.fromJson(json, ChildPaperJsonBean.class);
    }


    /**
     * 读取 data.json 文件
     */
    private ContentDataBean loadContentData(String dir) {
        // Parses a content pack's data.json from its braced part.
        File dataFile = new File(dir, "data.json");
        String json = StorageHelper.extractBraced(FileUtils2.readText(dataFile));
        return JsonUtils.fromJson(json, ContentDataBean.class);
    }

    /**
     * 读取 res.json 文件
     */
    private TemplateResBean loadTemplateRes(String dir) {
        // Parses the template's res.json from its braced part.
        File resFile = new File(dir, "res.json");
        String json = StorageHelper.extractBraced(FileUtils2.readText(resFile));
        return JsonUtils.fromJson(json, TemplateResBean.class);
    }

    /**
     * 读取 ctrl.json 文件
     */
    private List<TemplateCtrlBean> loadTemplateCtrl(String dir) {
        // The ctrl file holds a JSON array, so the bracketed part is extracted and parsed as a
        // list.
        File ctrlFile = new File(dir, "ctrl.json");
        String json = StorageHelper.extractBracketed(FileUtils2.readText(ctrlFile));
        return JsonUtils.fromJsonList(json, new TypeToken<List<TemplateCtrlBean>>() {
        }.getType());
    }

    /**
     * 读取 info.json 文件
     */
    private List<TemplateInfoBean> loadTemplateInfo(String dir) {
        // info.json holds an array, parsed as a list in the same way as ctrl.json.
        File infoFile = new File(dir, "info.json");
        String json = StorageHelper.extractBracketed(FileUtils2.readText(infoFile));
        return JsonUtils.fromJsonList(json, new TypeToken<List<TemplateInfoBean>>() {
        }.getType());
    }

    /**
     * 读取 content.json 文件
     */
    public String loadContentJson(String dir) {
        // Returns the braced part of content.json as text, without parsing it.
        File file = new File(dir, "content.json");
        return StorageHelper.extractBraced(FileUtils2.readText(file));
    }

    /**
     * 读取 info_extra.json 文件（重复变量数据）
     */
    private List<List<InfoExtraBean>> loadInfoExtra(String dir) {
        // info_extra.json holds an array of arrays, one inner array per set of repeat variable
        // values.
        File infoFile = new File(dir, "info_extra.json");
        String json = StorageHelper.extractBracketed(FileUtils2.readText(infoFile));
        return JsonUtils.fromJsonList(json, new TypeToken<List<List<InfoExtraBean>>>() {
        }.getType());
    }

    // ==================== 工具方法 ====================

    /**
     * 判断字符串是否为空
     */
    private boolean isEmptyText(String text) {
        // Delegates emptiness checks to StorageHelper.
        return StorageHelper.isEmpty(text);
    }

    private PaperBean parsePaperFile(File file) {
        // A missing file returns null, the same result as a parse failure.
        if (!file.exists()) {
            return null;
        }

        PaperBean paperBean = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            // The shared parser is reused; it is recreated only if it has been set to null.
            if (parser == null) {
                parser = Xml.newPullParser();
            }

            // setInput points the parser at the new stream as UTF-8 before any events are read.
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            // Name of the previous start tag, used to decide whether an id element belongs to an
            // item or to the paper.
            String prevTag = "";
            List<SectionBean> sectionDatas = null;
            List<SectionItemBean> sectionItemDatas = null;
            SectionItemBean subItemBean = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // nextText reads the element's text; an id right after an item tag becomes
                        // that item's entityOrder, and any other id sets the paper id, so in item
                        // then id the id names the item.
                        if ("id".equals(name)) {
                            String id = parser.nextText();
                            if ("item".equals(prevTag) && subItemBean != null) {
                                subItemBean.setEntityOrder(id);
                            } else if (paperBean != null) {
                                paperBean.setPaperId(id);
                            }
                        } else if ("section".equals(name)) {
                            // sectionDatas exists once START_DOCUMENT has been seen.
                            if (sectionDatas != null) {
                                SectionBean sectionBean = new SectionBean();
                                sectionDatas.add(sectionBean);
                                int attributeCount = parser.getAttributeCount();
                                for (int i = 0; i < attributeCount; i++) {
                                    String attributeName = parser.getAttributeName(i);
                                    String attributeValue = parser.getAttributeValue(i);
                                    if ("caption".equals(attributeName)) {
                                        sectionBean.setCaption(attributeValue);
                                    } else if ("category".equals(attributeName)) {
                                        sectionBean.setCategory(attributeValue);
                                    }
                                }

                                String caption = sectionBean.getCaption();
                                if (caption == null) {
                                    caption = "";
                                }

                                // caption为all的section不收集小题
                                if (!"all".equals(caption.toLowerCase())) {
                                    sectionItemDatas = new ArrayList<>();
                                    sectionBean.setSectionItemData(sectionItemDatas);
                                } else {
                                    sectionItemDatas = null;
                                    subItemBean = null;
                                }
                            }
                        } else if ("item".equals(name)) {
                            // Items are collected only into the current section's list.
                            if (sectionItemDatas != null) {
                                subItemBean = new SectionItemBean();
                                sectionItemDatas.add(subItemBean);
                                int attributeCount = parser.getAttributeCount();
                                for (int i = 0; i < attributeCount; i++) {
                                    String attributeName = parser.getAttributeName(i);
                                    String attributeValue = parser.getAttributeValue(i);
                                    if ("caption".equals(attributeName)) {
                                        // A caption of mainitem marks a main item; MaxScore and
                                        // itemcount are converted by StorageHelper's safe
                                        // converters.
                                        subItemBean.setMainItem("mainitem".equals(attributeValue));
                                    } else if ("MaxScore".equals(attributeName)) {
                                        subItemBean.setMaxScore(StorageHelper.toFloatSafe(attributeValue));
                                    } else if ("itemcount".equals(attributeName)) {
                                        subItemBean.setItemCount(StorageHelper.toIntSafe(attributeValue));
                                    }
                                }
                            }
                        }
                        // Updated for every start tag, id included, so only an id that comes
                        // straight after its item tag is read as that item's entityOrder.
                        prevTag = name;
                        break;
                    // The bean is created at START_DOCUMENT. If parsing throws, null is
                    // returned, as it is for a missing file.
                    case XmlPullParser.START_DOCUMENT:
                        paperBean = new PaperBean();
                        sectionDatas = new ArrayList<>();
                        paperBean.setSectionData(sectionDatas);

                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any failure during parsing discards the partly built paper.
            e.printStackTrace();
            paperBean = null;
        } finally {
            // 关闭文件流
            FileUtils2.closeQuietly(inputStream);
        }
        return paperBean;
    }


    /**
     * 解析 ChildPaperBean
     */
    private ChildPaperBean parseChildFile(File file) {
        // Stays null on any failure; the catch only logs.
        ChildPaperBean childPaperBean = null;
        try {
            String content = FileUtils2.readText(file, "utf-8");
            // The JSON is taken from the first brace onward; with no brace, indexOf gives -1 and
            // substring throws, so the method returns null.
            int startIndex = content.indexOf("{");
            String json = content.substring(startIndex);
            childPaperBean = JsonUtils.fromJson(json, ChildPaperBean.class);
        } catch (Exception e) {
            // The log says whether the file was null, missing or present but unparseable.
            if (file == null) {
                FileLogUtils.debug(TAG, "paperChildFileParse childFile == null " + e.getMessage());
            } else {
                if (!file.exists()) {
                    FileLogUtils.debug(TAG, "paperChildFileParse childFile is not exists  " + file.getAbsolutePath() + ",  errorMsg==" + e.getMessage());
                } else {
                    FileLogUtils.debug(TAG, "paperChildFileParse childFile exists  " + file.getAbsolutePath() + ",  errorMsg==" + e.getMessage());
                }
            }
        }
        return childPaperBean;
    }

    /**
     * 获取所有小题数据
     */
    public List<ChildPaperItemBean> getChildPaperItems(PaperBean paperBean) {
        // A null paper gives an empty list, but an item without a ChildPaperBean shows a pack
        // error, deletes the paper's packs and returns null, so callers must handle both results.
        if (paperBean == null) {
            return new ArrayList<>();
        }
        List<ChildPaperItemBean> allItems = new ArrayList<>();
        for (SectionBean sectionBean : paperBean.getSectionData()) {
            for (SectionItemBean subItemBean : sectionBean.getSectionItemData()) {
                ChildPaperBean childPaperBean = subItemBean.getChildPaperBean();
                if (childPaperBean == null) {
                    FileLogUtils.debug(TAG, "getChildPaperAllData childPaperBean == null");
                    ToastUtils2.showPackError();
                    deletePaperFiles(paperBean);
                    return null;
                }
                List<ChildPaperItemBean> list = childPaperBean.getFlowData();
                for (ChildPaperItemBean itemBean : list) {
                    // Only flow entries that QuestionTypeUtils accepts as HTML or video, judged
                    // from type and file parameters, are collected.
                    if (QuestionTypeUtils.isHtmlOrVideoFile(itemBean.getType(), itemBean.getFileParams())) {
                        allItems.add(itemBean);
                    }
                }
            }
        }
        return allItems;
    }

    /**
     * 获取指定section的小题数据
     */
    public List<ChildPaperItemBean> getChildPaperItemsInSection(PaperBean paperBean, int paperPos) {
        // An out-of-range index or a null paper gives an empty list; a missing ChildPaperBean in
        // the section gives null after the pack is deleted, as in getChildPaperItems.
        if (paperBean == null || paperPos < 0 || paperPos >= paperBean.getSectionData().size()) {
            return new ArrayList<>();
        }
        List<ChildPaperItemBean> childItems = new ArrayList<>();

        SectionBean sectionBean = paperBean.getSectionData().get(paperPos);
        for (SectionItemBean subItemBean : sectionBean.getSectionItemData()) {
            ChildPaperBean childPaperBean = subItemBean.getChildPaperBean();
            if (childPaperBean == null) {
                FileLogUtils.debug(TAG, "getChildPaperPartData childPaperBean == null");
                ToastUtils2.showPackError();
                deletePaperFiles(paperBean);
                return null;
            }
            List<ChildPaperItemBean> list = childPaperBean.getFlowData();
            for (ChildPaperItemBean dataBean : list) {
                if (QuestionTypeUtils.isHtmlOrVideoFile(dataBean.getType(), dataBean.getFileParams())) {
                    childItems.add(dataBean);
                }
            }
        }
        return childItems;
    }

    /**
     * 检查题目录音是否有效
     *
     * @param paperBean    全文数据
     * @param entityOrder  小题ID
     * @param sectionIndex 小节索引
     * @return true-无效录音，false-有效录音，允许进入下一题
     */
    public boolean isRecordBad(PaperBean paperBean, String entityOrder, int sectionIndex) {
        // true means the recording is not valid, so invalid input and a missing recording both
        // count as bad.
        logDebug("isRecordBad find [" + entityOrder + " , " + sectionIndex + "]");
        // 检查参数有效性
        if (paperBean == null || paperBean.getSectionData().size() == 0
                || isEmptyText(entityOrder) || sectionIndex < 0) {
            logDebug("isRecordBad return true [ empty ]");
            return true;
        }

        ChildPaperItemBean targetItem = null;

        outer:
        for (SectionBean sectionBean : paperBean.getSectionData()) {
            // Only sections of a chapter category are searched, and only their sub items.
            if (!QuestionTypeUtils.isChapterType(sectionBean.getCategory())) {
                continue;
            }
            for (SectionItemBean itemBean : sectionBean.getSectionItemData()) {
                if (!itemBean.isSubItem()) {
                    continue;
                }

                // The first record-type flow entry of the sub item with the given entityOrder is
                // taken, searching sections in order.
                if (itemBean.getFlowData() != null && TextUtils.equals(itemBean.getEntityOrder(), entityOrder)) {
                    // 找到指定小题，查找其中的录音项
                    for (ChildPaperItemBean childPaperItemBean : itemBean.getFlowData()) {
                        if (QuestionTypeUtils.isRecordFile(childPaperItemBean.getType())) {
                            // 找到录音题
                            targetItem = childPaperItemBean;
                            break outer;
                        }
                    }
                }
            }
        }

        // 录音题校验
        if (targetItem == null) {
            // 未找到录音题，视为无效
            logDebug("isRecordBad return true [not find]");
            return true;
        }

        // 录音正常且属于当前小节时为有效
        boolean recordBad = true;
        // The recording is good only when it is not flagged bad and its stored section index
        // equals the one asked about; a good recording stored under another section still returns
        // true.
        if (!targetItem.isRecordBad() && targetItem.getSectionIndex() == sectionIndex) {
            recordBad = false;
        }

        logDebug("isRecordBad return " + recordBad + " [" + targetItem.isRecordBad() + " , " + targetItem.getSectionIndex() + "]");
        return recordBad;
    }

    // 设置各小题流程数据的索引
    private void initChildPaperIndex(PaperBean paperBean) {
        // Gives every flow entry its section index, item index, flow position and the owning
        // item's entityOrder.
        if (paperBean == null) {
            return;
        }
        for (int i = 0; i < paperBean.getSectionData().size(); i++) {
            SectionBean sectionBean = paperBean.getSectionData().get(i);
            for (int j = 0; j < sectionBean.getSectionItemData().size(); j++) {
                SectionItemBean subBean = sectionBean.getSectionItemData().get(j);
                ChildPaperBean childPaperBean = subBean.getChildPaperBean();
                // The first item with no ChildPaperBean or an empty flow stops the whole pass;
                // earlier items keep their new indices and later ones are not touched.
                if (childPaperBean == null || childPaperBean.getFlowData().size() == 0) {
                    // 错误数据 直接跳出
                    FileLogUtils.debug(TAG, "initChildPaperBean  childPaperBean == null " + " paperId = " + paperBean.getPaperId() + " " + "[i = " + i + " , j = " + j + "]");
                    return;
                }
                for (int p = 0; p < childPaperBean.getFlowData().size(); p++) {
                    ChildPaperItemBean dataBean = childPaperBean.getFlowData().get(p);
                    dataBean.setChildPaperIndex(i, j, p, subBean.getEntityOrder());
                }
            }
        }
    }

    /**
     * 返回PaperBean是否为空的描述，用于日志
     */
    private String describePaper(PaperBean paperBean) {
        // Log text only.
        return paperBean == null ? "paperBaen = null" : "paperBean != null";
    }

    /**
     * Normalizes a score through StorageHelper.toFloatTwoDecimals.
     */
    private float toFloatValue(Object params) {
        return StorageHelper.toFloatTwoDecimals(params);
    }

    /**
     * 查找第一个未完成的小题位置，返回 {section索引, item索引, 是否全部完成}
     */
    public int[] getSectionProgress(PaperBean paperBean) {
        // A null paper gives {0, 0, 0}: the first position and not finished.
        if (paperBean == null) {
            FileLogUtils.debug(TAG, "checkSectionIndex paperBean empty");
            return new int[]{0, 0, 0};
        }
        int sectionIndex = 0;
        int sectionItemIndex = 0;
        int paperFinish = 0;
        for (SectionBean section : paperBean.getSectionData()) {
            // 遍历当前section下的所有item
            boolean finish = true;
            // For each section, the item index moves to one past each complete sub item until the
            // first incomplete one; a section with items [main, sub done, sub open] gives index 2,
            // and one whose first sub item is open gives index 0, the main item.
            sectionItemIndex = 0;
            for (int i = 0; i < section.getSectionItemSize(); i++) {
                SectionItemBean sectionItemBean = section.getSectionItemBean(i);
                if (!sectionItemBean.isSubItem()) {
                    continue;
                }

                if (sectionItemBean.isUserAnswerUnComplete()) {
                    finish = false;
                    break;
                } else {
                    sectionItemIndex = i + 1;
                }
            }
            // The first section with an open sub item is the result; otherwise the next section is
            // checked.
            if (!finish) {
                break;
            }
            sectionIndex++;
        }

        // Passing every section means all are done, so {0, 0, 1} is returned; a paper with zero
        // sections also lands here as finished, unlike isPaperFinish.
        if (sectionIndex >= paperBean.getSectionSize()) {
            sectionIndex = 0;
            sectionItemIndex = 0;
            paperFinish = 1;
        }

        FileLogUtils.debug(TAG, "checkSectionIndex [ " + sectionIndex + " , " + sectionItemIndex + " ] " + "finish[ " + paperFinish + " ]");
        return new int[]{sectionIndex, sectionItemIndex, paperFinish};
    }

    /**
     * 判断两个列表长度相同且list1中每个元素都在list2中
     *
     * @param list1
     * @param list2
     * @return
     */
    public boolean isSameNameList(List<String> list1, List<String> list2) {
        // 检查两个列表是否都为非空
        if (list1 == null || list2 == null || list1.size() == 0 || list1.size() != list2.size()) {
            // Empty first list, null lists or unequal sizes give false.
            return false;
        }
        Iterator<String> it1 = list1.iterator();
        while (it1.hasNext()) {
            String s = it1.next();
            // Each element of list1 is searched for in all of list2; matches are not consumed, so
            // ["a", "a"] and ["a", "b"] compare as the same, and TextUtils.equals treats two nulls
            // as equal.
            Iterator<String> it2 = list2.iterator();
            boolean same = false;
            while (it2.hasNext()) {
                if (TextUtils.equals(s, it2.next())) {
                    same = true;
                    break;
                }
            }
            if (!same) {
                return false;
            }
        }
        return true;
    }

    public PaperBean getSingleSectionPaper(PaperBean paperBean,String firstSectionId) {
        // A null paper or an empty id gives null.
        if (paperBean == null || StorageHelper.isEmpty(firstSectionId)) {
            return null;
        }
        SectionBean finalSectionBean = null;
        // The first section whose first-section id matches is used.
        for (SectionBean sectionBean : paperBean.getSectionData()) {
            String mCurrentSessionId = sectionBean.getFirstSectionId();
            if (TextUtils.equals(mCurrentSessionId, firstSectionId)) {
                finalSectionBean = sectionBean;
                break;
            }
        }
        if (finalSectionBean != null) {
            // The new paper holds the same SectionBean object, not a copy, so the re-indexing and
            // answer clearing below also change that section inside the original paper.
            PaperBean singleBean = new PaperBean();
            singleBean.setPaperId(paperBean.getPaperId());
            singleBean.setNewStruct(paperBean.isNewStruct());
            singleBean.setFileNameData(finalSectionBean.getFileName());
            singleBean.getSectionData().add(finalSectionBean);
            singleBean.setSingleExam(true);
            initChildPaperIndex(singleBean);
            clearAnswers(singleBean);
            return singleBean;
        }
        return null;
    }

    /**
     * 构建错题实体
     */
    public MistakeEntityBean buildMistakeEntity(SetMockBean setMockBean, HomeworkListItemRes homeworkItem, MistakeBean mistakeBean) {

        // The struct source is picked in order: a valid mock set, then a valid homework item, then
        // the mistake record; only the last marks the items as mistakes.
        List<SetMockStructBean> structList = new ArrayList<>();
        // 解析当前的复合结构
        boolean isMistakeEntity = false;
        if (setMockBean != null && setMockBean.isNewStruct() && setMockBean.isValidStruct()) {
            structList.add(setMockBean.getStruct());
        } else if (homeworkItem != null && homeworkItem.isNewStruct() && homeworkItem.isValidStruct()) {
            structList.addAll(homeworkItem.getStructs());
        } else if (mistakeBean != null && mistakeBean.isValidStruct()) {
            isMistakeEntity = true;
            structList.add(mistakeBean.getStruct());
        }
        MistakeEntityBean entityBean = new MistakeEntityBean();
        List<MistakeEntityItemBean> dataList = entityBean.getMistakeData();
        // One entry is made per content across all chosen structs, holding its real id and minimum
        // unit.
        if (structList.size() > 0) {
            for (SetMockStructBean setMockStructBean : structList) {
                for (SetMockStructItemBean setMockStructItemBean : setMockStructBean.getContents()) {
                    MistakeEntityItemBean mistakeEntityItemBean = new MistakeEntityItemBean();
                    mistakeEntityItemBean.setEntityId(setMockStructItemBean.getRealId());
                    mistakeEntityItemBean.setMinUnit(setMockStructItemBean.getMinUnit());
                    mistakeEntityItemBean.setMistake(isMistakeEntity);
                    dataList.add(mistakeEntityItemBean);
                }
            }
            if (mistakeBean != null) {
                // Order lists come from the first content of the first struct, and only when a
                // mistake record is given and that content is ordered; the score details used are
                // the mistake record's even when the struct came from a mock set or homework.
                SetMockStructItemBean setMockStructItemBean = structList.get(0).getContents().get(0);
                String entityId = setMockStructItemBean.getRealId();
                if (setMockStructItemBean.isByOrder()) {
                    entityBean.setOrderHideData(getMistakeOrders(mistakeBean, entityId, true));
                    entityBean.setOrderShowData(getMistakeOrders(mistakeBean, entityId, false));
                }
            }
        }

        return entityBean;
    }

    /**
     * 按得分率筛选题号：hide为true时取得分率不低于60的，否则取低于60的
     */
    private List<String> getMistakeOrders(MistakeBean mistakeBean, String entityId, boolean hide) {
        // Only score details for the given entity are considered; a rate of exactly 60 goes to the
        // hide list and 59.5 to the show list.
        List<String> orderList = new ArrayList<>();
        for (GetScoreBean scoreBean : mistakeBean.getScoreDetail()) {
            if (StorageHelper.isEquals(entityId , scoreBean.getEntityId())) {
                float scoreRate = scoreBean.getScoreRate();
                if (hide && scoreRate >= 60.0f) {
                    orderList.add(scoreBean.getOrder());
                } else if (!hide && scoreRate < 60.0f) {
                    orderList.add(scoreBean.getOrder());
                }
            }
        }
        FileLogUtils.debug(TAG, "getPaperBean mistake order = " + "isHideOrder = " + hide + " " + ", orderData = " + JsonUtils.toJson(orderList));
        return orderList;
    }
}
