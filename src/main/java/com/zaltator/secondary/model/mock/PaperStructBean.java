/*
 * Turns parsed template control and info data into SectionItemBean objects for one paper, with one
 * call per question or group main item. getSectionItemBean builds a suffixed subid, picks the
 * control entries that match it, and turns them into playable child items through
 * getChildPaperBean. The H5 parameters of those items come from getChildHtmlBean and setValueStr,
 * with exam variables substituted by replaceFlagStr. For choose and fill-in-the-blanks questions
 * it also attaches correct answers with a per-item score from getCorrectAnswer. The lookups read
 * templateCtrlData, templateInfoData, contentInfoMap and templateFileName, so these must be set
 * before items are built or the lookups find nothing.
 */
package com.zaltator.secondary.model.mock;

import android.text.TextUtils;

import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Description:新试卷结构
 *
 */
public class PaperStructBean implements Serializable {

    private TemplateResBean templateResBean;
    private String templateFileName;
    /**
     * Control entries for all questions; getCtrlData keeps those whose subid equals the suffixed
     * key built in getSectionItemBean, such as A1_3.
     */
    private List<TemplateCtrlBean> templateCtrlData;
    /**
     * Template-level info items, searched by code id only when a JS parameter's source is templet;
     * their values are used without placeholder replacement.
     */
    private List<TemplateInfoBean> templateInfoData;
    private List<String> fileNameData;

    /**
     * Only set and returned in this class, like contentFileNameMap, contentRealMap, fileNameData
     * and templateResBean.
     */
    private Map<String, ContentDataBean> contentDataMap;
    /**
     * Info items keyed by control subid, read by getCorrectAnswer for answer arrays and by
     * setValueStr for non-templet JS parameters; a null map makes both fall back to empty results.
     */
    private Map<String, List<TemplateInfoBean>> contentInfoMap;

    private Map<String, String> contentFileNameMap;
    private Map<String, String> contentRealMap;


    /**
     * 获取当前资源对应的目录名，模板来源时使用模板文件名
     */
    private String getChildBaseDirFileName(String dirType, String defaultBaseDirName) {
        // A dir type of templet, in any letter case, switches to the template file name; any other
        // value, null included, keeps the caller's directory.
        String baseDirName = defaultBaseDirName;
        if (isTempletStr(dirType)) {
            baseDirName = getTemplateFileName();
        }
        return baseDirName;
    }

    /**
     * 获取项目子项信息
     *
     * @param ctrlList      当前资源节点的控制信息
     * @param examInfoList  考试时变量值
     * @param ctrlSubId     当前节点对应的资源key
     * @param entitySubId   当前节点对应的数据key
     */
    private ChildPaperBean getChildPaperBean(List<TemplateCtrlBean> ctrlList, List<TemplateExamInfoBean> examInfoList,
                                             String ctrlSubId, String entitySubId, String baseDirName, String evaType,
                                             boolean isGroupMain, List<String> extendedfield1) {
        // Builds one flow item per kept control entry, in list order; an empty control list gives
        // a ChildPaperBean with an empty flow list.
        ChildPaperBean childPaperBean = new ChildPaperBean();
        List<ChildPaperItemBean> childList = new ArrayList<>();
        for (TemplateCtrlBean ctrlBean : ctrlList) {
            // Question filtering applies only to choose items with a selection list. An entry
            // whose Extendedfield1 is empty or "0" is always kept; otherwise its value must be in
            // the list. With a selection of 1 and 3, an entry marked 2 is skipped and one marked 3
            // stays.
            if (extendedfield1 != null && QuestionTypeUtils.isChoose(evaType)) {
                String extendFiled = ctrlBean.getExtendedfield1();
                boolean isHasThisOrder = TextUtils.isEmpty(extendFiled) || "0".equals(extendFiled) || isHasOrder(extendedfield1, extendFiled);
                if (!isHasThisOrder) {
                    continue;
                }
            }
            ChildPaperItemBean childBean = new ChildPaperItemBean();
            childBean.setType(ctrlBean.getFiletype());   //设置当前文件类型
            String childFileName = ctrlBean.getFilename();
            //配置文件名不为空且资源key不为空就进行替换
            if (!strEmpty(childFileName) && !strEmpty(ctrlSubId))
                childFileName = childFileName.replace(ctrlSubId, entitySubId);
            childBean.setFileName(childFileName);    //设置当前文件名
            childBean.setFileParams(ctrlBean.getFileparams());  //设置文件其他参数
            // getPlaytime substitutes "0" for a missing value before toIntSafe converts it.
            childBean.setPlayTime(StorageHelper.toIntSafe((Object) ctrlBean.getPlaytime())); //设置播放时间
            childBean.setPlayParams(ctrlBean.getPlayparams());   //设置播放参数
            childBean.setPlayHint(ctrlBean.getPlayhint());    //设置播放提示
            childBean.setSynchro(ctrlBean.getSynchro()); //设置是否同步播放
            childBean.setNewStruct(true);
            // Each entry picks its own base directory: a templet dir type uses the template file
            // name, anything else uses the directory passed in.
            childBean.setBaseDirName(getChildBaseDirFileName(ctrlBean.getDirtype(), baseDirName));
            childBean.setCategory(evaType);
            childBean.setMainItem(isGroupMain);

            //设置H5相关属性
            childBean.setChildHtmlBean(getChildHtmlBean(ctrlBean.getModelMobile(), examInfoList, ctrlSubId, getTemplateFileName(), baseDirName));
            childList.add(childBean);
        }
        childPaperBean.setFlowData(childList);
        return childPaperBean;
    }

    private Map<String, List<TemplateInfoBean>> getContentInfoMap() {
        return contentInfoMap;
    }

    /**
     * 获取正确答案
     */
    private List<AnswerBean> getCorrectAnswer(String ctrlSubId, float itemScore, List<String> extendedfield1) {
        // Returns an empty list, never null, when the map is missing, the key is absent or no
        // answer item exists.
        List<AnswerBean> correctAnswerList = new ArrayList<>();
        Map<String, List<TemplateInfoBean>> contentInfoMap = getContentInfoMap();
        if (contentInfoMap == null)
            return correctAnswerList;
        List<TemplateInfoBean> templateInfoBeanList = contentInfoMap.get(ctrlSubId);
        if (templateInfoBeanList != null) {
            for (TemplateInfoBean infoBean : templateInfoBeanList) {
                //当前为正确答案 answer json_array 直接加入到答案列表中
                if (TextUtils.equals(infoBean.getCodeId(), "answer") && TextUtils.equals(infoBean.getCodeType(), "json_array")) {
                    List<InfoArrayBean> arrayBeanList = infoBean.getCodeJsonArray();
                    for (InfoArrayBean infoArrayBean : arrayBeanList) {
                        String xth = infoArrayBean.getXth();
                        // Answers whose xth is not in the selection are dropped; a null selection
                        // keeps every answer.
                        if (!isHasOrder(extendedfield1, xth))
                            continue;
                        // Record ids join stid and xth, so stid st9 with xth 2 gives st9_2.
                        String recordID = infoArrayBean.getStid() + "_" + xth;
                        AnswerBean answerBean = new AnswerBean(recordID, "", itemScore);
                        answerBean.setStandardAnswer(infoArrayBean.getAnswer());
                        correctAnswerList.add(answerBean);
                    }
                    // Only the first answer json_array item is read; later matching items are
                    // ignored.
                    break;
                }
            }
        }
        return correctAnswerList;
    }

    /**
     * 获取控制信息
     */
    private List<TemplateCtrlBean> getCtrlData(String subId) {
        // Exact, null-tolerant match on subid; returns a fresh list, which is empty when no
        // control data is set.
        List<TemplateCtrlBean> templateCtrlBeanList = new ArrayList<>();
        if (getTemplateCtrlData() != null) {
            for (TemplateCtrlBean ctrlBean : getTemplateCtrlData()) {
                if (TextUtils.equals(subId, ctrlBean.getSubid()))
                    templateCtrlBeanList.add(ctrlBean);
            }
        }
        return templateCtrlBeanList;
    }

    /**
     * 获取数字数据
     */
    private List<InfoArrayBean> getInfoCodeArrayData(List<TemplateExamInfoBean> examInfoList, List<InfoArrayBean> infoArrayBeans) {
        // Null and empty input both give null, not an empty list, and setValueStr passes that
        // straight to the H5 parameter.
        if (infoArrayBeans == null || infoArrayBeans.size() == 0) {
            return null;
        } else {
            List<InfoArrayBean> infoArrayBeanList = new ArrayList<>();
            for (InfoArrayBean arrayBean : infoArrayBeans) {
                InfoArrayBean infoArrayBean = new InfoArrayBean();
                infoArrayBean.setStid(arrayBean.getStid());
                infoArrayBean.setXth(arrayBean.getXth());
                infoArrayBean.setAnswer(arrayBean.getAnswer());
                // Only th gets placeholder replacement; stid, xth and answer are copied as they
                // are.
                infoArrayBean.setTh(replaceFlagStr(examInfoList, arrayBean.getTh()));
                infoArrayBeanList.add(infoArrayBean);
            }
            return infoArrayBeanList;
        }
    }

    /**
     * 获取codeJsonObj相关内容
     */
    private InfoObjBean getInfoCodeJsonObjBean(List<TemplateExamInfoBean> examInfoList, InfoObjBean infoObjBean) {
        if (infoObjBean == null)
            return null;
        // Fills a new object instead of the parsed one; only stSm and each xtNr get placeholders
        // replaced, and every other field is copied unchanged.
        InfoObjBean objBean = new InfoObjBean();
        objBean.setStid(infoObjBean.getStid());
        objBean.setStSm(replaceFlagStr(examInfoList, infoObjBean.getStSm()));
        objBean.setStNr(infoObjBean.getStNr());
        objBean.setAudio(infoObjBean.getAudio());
        objBean.setStPic(infoObjBean.getStPic());
        List<InfoObjBean.CodeXtBean> codeXtBeans = new ArrayList<>();
        for (InfoObjBean.CodeXtBean codeXtBean : infoObjBean.getXtlist()) {
            InfoObjBean.CodeXtBean xtBean = new InfoObjBean.CodeXtBean();
            xtBean.setXtXh(codeXtBean.getXtXh());
            xtBean.setXtNr(replaceFlagStr(examInfoList, codeXtBean.getXtNr()));
            xtBean.setXtWj(codeXtBean.getXtWj());
            xtBean.setXtValue(codeXtBean.getXtValue());
            xtBean.setXtPic(codeXtBean.getXtPic());
            xtBean.setAnswer(codeXtBean.getAnswer());
            List<InfoObjBean.CodeXxBean> codeXxBeans = new ArrayList<>();
            // Options are copied field by field with no substitution.
            for (InfoObjBean.CodeXxBean codeXxBean : codeXtBean.getXxlist()) {
                InfoObjBean.CodeXxBean xxBean = new InfoObjBean.CodeXxBean();
                xxBean.setXxXh(codeXxBean.getXxXh());
                xxBean.setXxMc(codeXxBean.getXxMc());
                xxBean.setXxNr(codeXxBean.getXxNr());
                xxBean.setXxWj(codeXxBean.getXxWj());
                codeXxBeans.add(xxBean);
            }
            xtBean.setXxlist(codeXxBeans);
            codeXtBeans.add(xtBean);
        }
        objBean.setXtlist(codeXtBeans);
        return objBean;
    }

    /**
     * 获取info内容
     */
    private List<TemplateInfoBean> getTemplateInfoData() {
        return templateInfoData;
    }

    /**
     * 是否有当前题号
     */
    private boolean isHasOrder(List<String> extendedfield1, String order) {
        // A null selection means no filtering, so every order counts as present; an empty list
        // matches nothing.
        if (extendedfield1 == null)
            return true;
        boolean isOrder = false;
        for (String value : extendedfield1) {
            if (TextUtils.equals(value, order)) {
                isOrder = true;
                break;
            }
        }
        return isOrder;
    }

    /**
     * 判断试题是否需要正确答案
     *
     * @param category 类型
     */
    private boolean isNeedCorrectAnswer(String category) {
        if (category == null)
            return false;
        else {
            // The comparison ignores case, so Choose and FILL_IN_THE_BLANKS also need answers;
            // every other category, and null, does not.
            category = category.toLowerCase();
            return "choose".equals(category) || "fill_in_the_blanks".equals(category);
        }
    }

    /**
     * 是否为模板路径变量
     */
    private boolean isTempletStr(String text) {
        return text != null && "templet".equals(text.toLowerCase());
    }

    /**
     * 替换相关标记
     *
     * @param examInfoList 考试参数
     * @param selfStr      要替换的内容
     */
    private String replaceFlagStr(List<TemplateExamInfoBean> examInfoList, String selfStr) {
        // Input that strEmpty reports as empty comes back as "", never null.
        if (strEmpty(selfStr))
            return "";
        String retStr = selfStr;
        if (examInfoList != null && !strEmpty(selfStr)) {
            for (TemplateExamInfoBean infoBean : examInfoList) {
                // Entries with an empty id are skipped; the value is turned into text by string
                // concatenation, so a null value is written as the text null.
                if (strEmpty(infoBean.getId()))
                    continue;
                // replaceAll treats each id as a regular expression; each value is inserted as
                // literal text. Substitutions run in list order, so a later id can match text
                // inserted by an earlier one.
                retStr = retStr.replaceAll(infoBean.getId(), Matcher.quoteReplacement("" + infoBean.getValue()));
            }
        }
        return retStr;
    }

    /**
     * 设置转化后的数据 传递给H5页面使用
     * 属性不为templet时直接从内存中查找文件 若找不到相应的属性，直接数值为空 不从本地模板中查找
     */
    private void setValueStr(ChildPaperItemBean.ChildHtmlParam htmlParam, TemplateCtrlBean.JsparamBeanX jsParamBeanX,
                             List<TemplateExamInfoBean> examInfoList,
                             String ctrlSubId, String templateFileName, String baseDirName) {
        // If no info item matches, the parameter gets an empty value, type and file name, and a
        // null JSON object and array.
        String valueStr = "";
        String code_type = "", fileName = "";
        InfoObjBean infoObjBean = null;
        List<InfoArrayBean> infoArrayBeanList = null;
        // A templet source reads template info: the raw value, no JSON conversion, and the
        // template file name as the lookup directory.
        if (isTempletStr(jsParamBeanX.getSource())) {  //从上级模板中查找
            List<TemplateInfoBean> templateInfoBeans = getTemplateInfoData();
            if (templateInfoBeans != null) {
                for (TemplateInfoBean infoBean : templateInfoBeans) {
                    //查找到当前的key
                    if (TextUtils.equals(infoBean.getCodeId(), jsParamBeanX.getCodeId())) {
                        valueStr = infoBean.getCodeValue();//当前value值
                        code_type = infoBean.getCodeType();
                        fileName = templateFileName;
                        break;
                    }
                }
            }
        } else {    //从内存data中查找
            // Any other source, null included, reads the content info of ctrlSubId, replacing
            // placeholders in the value and converting the JSON object and array.
            Map<String, List<TemplateInfoBean>> contentInfoMap = getContentInfoMap();
            if (contentInfoMap != null && contentInfoMap.containsKey(ctrlSubId)) {  //找到当前subid对应的info
                List<TemplateInfoBean> templateInfoBeans = contentInfoMap.get(ctrlSubId);
                if (templateInfoBeans != null) {
                    for (TemplateInfoBean infoBean : templateInfoBeans) {
                        //查找到当前的key
                        if (TextUtils.equals(infoBean.getCodeId(), jsParamBeanX.getCodeId())) {
                            valueStr = replaceFlagStr(examInfoList, infoBean.getCodeValue()); //当前value值
                            //转化arrayBean
                            infoObjBean = getInfoCodeJsonObjBean(examInfoList, infoBean.getCodeJsonObj());
                            infoArrayBeanList = getInfoCodeArrayData(examInfoList, infoBean.getCodeJsonArray());
                            code_type = infoBean.getCodeType();
                            // Content resources are located under the caller's base directory
                            // rather than the template's.
                            fileName = baseDirName;
                            break;
                        }
                    }
                }
            }
        }
        htmlParam.setCodeJsonObj(infoObjBean);
        htmlParam.setCodeJsonArray(infoArrayBeanList);
        htmlParam.setClassname(jsParamBeanX.getClassname()); //设置H5子项的tag
        htmlParam.setValue(valueStr); //设置子项的类容
        htmlParam.setCodeType(code_type);
        htmlParam.setFileName(fileName);   //存在文件类型资源，创建时可以到此目录下去找
    }

    private boolean strEmpty(String text) {
        return StorageHelper.isEmpty((Object) text);
    }


    /**
     * 获取H5相关属性
     */
    public ChildPaperItemBean.ChildHtmlBean getChildHtmlBean(TemplateCtrlBean.ModelMobileBean modelMobile,
                                                             List<TemplateExamInfoBean> examInfoList,
                                                             String ctrlSubId, String templateFileName, String baseDirName) {
        // getJsparam never returns null, so only a missing model needs the null check; a model
        // with no JS parameters also gives null.
        if (modelMobile == null || modelMobile.getJsparam().size() <= 0)
            return null;
        ChildPaperItemBean.ChildHtmlBean mChildHtmlBean = new ChildPaperItemBean.ChildHtmlBean();
        mChildHtmlBean.setHtmlmodel(modelMobile.getHtmlmodel()); //设置H5页面文件名
        List<ChildPaperItemBean.ChildHtmlParam> htmlParams = new ArrayList<>();
        // One parameter is built per JS entry, in the model's order.
        for (TemplateCtrlBean.JsparamBeanX jsParamBeanX : modelMobile.getJsparam()) {
            ChildPaperItemBean.ChildHtmlParam htmlParam = new ChildPaperItemBean.ChildHtmlParam();
            setValueStr(htmlParam, jsParamBeanX, examInfoList, ctrlSubId, templateFileName, baseDirName); //设置相关转化过后的内容
            htmlParams.add(htmlParam);
        }
        mChildHtmlBean.setJsparam(htmlParams);
        return mChildHtmlBean;
    }

    public Map<String, ContentDataBean> getContentDataMap() {
        return contentDataMap;
    }

    public Map<String, String> getContentFileNameMap() {
        return contentFileNameMap;
    }

    public Map<String, String> getContentRealMap() {
        return contentRealMap;
    }

    public List<String> getFileNameData() {
        return fileNameData;
    }

    /**
     * 获取sectionItemBean
     *
     * @param questionListBean 当前问题的bean（指定）
     * @param examInfoList     当前考试变量参数
     * @param ctrlKeySubId     当前控制信息的key
     * @param entityKeySubId   当前实体的key
     */
    public SectionItemBean getSectionItemBean(boolean isGroupMain,
                                              TemplateResBean.QuestionListBean questionListBean,
                                              List<TemplateExamInfoBean> examInfoList,
                                              String ctrlKeySubId, String entityKeySubId, String baseDirName, List<String> extendedfield1) {
        // A group main item uses suffix 0 and other items use their question order, so key A1 with
        // order 3 gives A1_3.
        String ctrlSubId = ctrlKeySubId + "_" + (isGroupMain ? 0 : questionListBean.getQuestionOrder());
        String dataSubId = entityKeySubId + "_" + (isGroupMain ? 0 : questionListBean.getQuestionOrder());
        List<TemplateCtrlBean> list = getCtrlData(ctrlSubId);
        //当前是父节点但是没有子节点数据
        if (isGroupMain && list.size() == 0)
            return null;
        //当前不是父节点但是不需要标准答案，并且选题中没有此题号，直接返回null 无需要构造
        if (!isGroupMain && !isNeedCorrectAnswer(questionListBean.getEvaluationType()) && !isHasOrder(extendedfield1, questionListBean.getQuestionOrder())) {
            return null;
        }
        SectionItemBean sectionItemBean = new SectionItemBean();
        sectionItemBean.setMainItem(isGroupMain); //是否为主项
        sectionItemBean.setCategory(questionListBean.getEvaluationType()); //设置问题类型
        sectionItemBean.setEntityOrder(dataSubId);
        sectionItemBean.setEngineArea(questionListBean.getEngineArea()); //引擎区域
        String engineType = questionListBean.getEngineType();  //判断是否为模拟考
        sectionItemBean.setPracticeType((engineType != null && "simulation".equals(engineType.toLowerCase())) ? 0 : 1);  //模拟考为0，其余为1

        // Group main items carry no count or score; other items take them from the question list
        // through toIntSafe and toFloatSafe.
        sectionItemBean.setItemCount(isGroupMain ? 0 : StorageHelper.toIntSafe((Object) questionListBean.getQuestionCount()));   //设置子题型个数
        //设置相关分数
        sectionItemBean.setMaxScore(isGroupMain ? 0 : StorageHelper.toFloatSafe((Object) questionListBean.getQuestionScore()));
        //组装子项控制数据
        if (list.size() > 0) {
            // The control entries were found with the suffixed key, but the unsuffixed keys are
            // passed on for file name replacement and H5 lookup.
            ChildPaperBean childPaperBean = getChildPaperBean(list, examInfoList, ctrlKeySubId, entityKeySubId, baseDirName, questionListBean.getEvaluationType(), isGroupMain, extendedfield1);
            sectionItemBean.setChildPaperBean(childPaperBean);
        }
        //设置标准答案 单题分数 总分
        float itemScore;
        // Answers are built only for non-main choose or fill-in-the-blanks items with a positive
        // score and count; otherwise no answer list is set.
        if (!isGroupMain && sectionItemBean.getMaxScore() > 0 && sectionItemBean.getItemCount() > 0 && isNeedCorrectAnswer(sectionItemBean.getCategory())) {
            // The score is split evenly per item: a max score of 10 over 4 items gives 2.5.
            itemScore = sectionItemBean.getMaxScore() / sectionItemBean.getItemCount();

            // Answers are fetched with the unsuffixed control key.
            List<AnswerBean> answerList = getCorrectAnswer(ctrlKeySubId, itemScore, extendedfield1);
            sectionItemBean.setCorrectAnswer(answerList);
            int answerSize = sectionItemBean.getCorrectAnswerSize();
            // With a selection list, count and max score shrink to the answers kept: 2 answers at
            // 2.5 each give count 2 and a max score of toFloatTwoDecimals(5.0). An empty answer
            // result leaves the original count and score.
            if (extendedfield1 != null && answerSize != 0) {
                sectionItemBean.setItemCount(answerSize);
                sectionItemBean.setMaxScore(StorageHelper.toFloatTwoDecimals(answerSize * itemScore));
            }
        }
        return sectionItemBean;
    }

    public List<TemplateCtrlBean> getTemplateCtrlData() {
        return templateCtrlData;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public TemplateResBean getTemplateResBean() {
        return templateResBean;
    }

    public void setContentDataMap(Map<String, ContentDataBean> contentDataMap) {
        this.contentDataMap = contentDataMap;
    }

    public void setContentFileNameMap(Map<String, String> contentFileNameMap) {
        this.contentFileNameMap = contentFileNameMap;
    }

    public void setContentInfoMap(Map<String, List<TemplateInfoBean>> contentInfoMap) {
        this.contentInfoMap = contentInfoMap;
    }

    public void setContentRealMap(Map<String, String> contentRealMap) {
        this.contentRealMap = contentRealMap;
    }

    public void setFileNameData(List<String> fileNameData) {
        this.fileNameData = fileNameData;
    }

    public void setTemplateCtrlData(List<TemplateCtrlBean> templateCtrlData) {
        this.templateCtrlData = templateCtrlData;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public void setTemplateInfoData(List<TemplateInfoBean> templateInfoBeanList) {
        this.templateInfoData = templateInfoBeanList;
    }

    public void setTemplateResBean(TemplateResBean templateResBean) {
        this.templateResBean = templateResBean;
    }
}
