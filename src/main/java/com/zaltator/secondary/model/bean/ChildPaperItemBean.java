/*
 * Holds one item of a child paper and turns its ChildHtmlBean parameters into the JSON array
 * string that an HTML page reads. It also resolves the item's audio, mp4 and HTML file paths.
 * getContentJsonStr walks the jsparam list twice: once to find a "content_highlight" value, then
 * again to emit one {"classname","code_value"} object per parameter. Each code_value comes from
 * ChildHtmlParam.getValue, which picks the output form from codeType: a quoted escaped string, a
 * quoted material path, or a JSON array or object built by hand and filtered by hideOrders. Text
 * values are escaped through replaceSpecCharacter, but material paths are not. newStruct decides
 * which path and JSON rules apply, so it should be set before those getters are called.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.model.mock.InfoArrayBean;
import com.zaltator.secondary.model.mock.InfoObjBean;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChildPaperItemBean implements Serializable {

    private String baseDirName;
    private String entityOrder;
    private String fileparams;
    private String playparams;
    private String type;

    private String playhint;
    private String filename;
    private String playtime;
    private String synchro;
    private String category;
    private ChildHtmlBean childHtmlBean;
    private boolean mainItem; //是不是大题
    private boolean recordBad = false; //录音得分是否偏低 默认值false

    private int childPaperIndex;//所在套卷的第几个位置
    /**
     * Both are set together with childPaperIndex and entityOrder by the four-argument
     * setChildPaperIndex.
     */
    private int sectionIndex, sectionItemIndex;
    /**
     * When false, getContentJsonStr returns "[]" and getHtmlFilePath uses the per-paper view
     * folder instead of the common resource template.
     */
    private boolean newStruct = false;

    /**
     * One named page parameter; codeType selects whether value, codeJsonArray or codeJsonObj is
     * rendered, and fileName is the resource subfolder for its material files.
     */
    public static class ChildHtmlParam implements Serializable {
        private String classname;
        private String codeType;
        private String value;
        private String fileName;
        private List<InfoArrayBean> codeJsonArray;
        private InfoObjBean codeJsonObj;

        /**
         * Builds [{stid,xth,answer[,th]},...] from codeJsonArray, keeping only entries that
         * isContainOrder accepts; for example xth "1" and "2" with hideOrders ["2"] gives one
         * object for "2".
         */
        private String getJsonArrayStr(List<String> hideOrders) {
            if (codeJsonArray == null || codeJsonArray.size() == 0) {
                return "[]";
            }
            StringBuilder jsonString = new StringBuilder("[");
            boolean hasAdd = false;
            for (InfoArrayBean infoArrayBean : codeJsonArray) {
                if (isContainOrder(hideOrders, infoArrayBean.getXth())) {
                    String stid = "\"stid\":\"" + replaceSpecCharacter(infoArrayBean.getStid()) + "\"";
                    String xth = "\"xth\":\"" + replaceSpecCharacter(infoArrayBean.getXth()) + "\"";
                    String answer = "\"answer\":\"" + replaceSpecCharacter(infoArrayBean.getAnswer()) + "\"";
                    String th = "";
                    if (!StorageHelper.isEmpty(infoArrayBean.getTh())) {
                        th = "\"th\":\"" + replaceSpecCharacter(infoArrayBean.getTh()) + "\"";
                        // th is written only when non-empty, so objects carry either three or four
                        // keys.
                        jsonString.append("{" + stid + "," + xth + "," + answer + "," + th + "}");
                    } else {
                        jsonString.append("{" + stid + "," + xth + "," + answer + "}");
                    }
                    jsonString.append(",");
                    hasAdd = true;
                }
            }
            // Turns the trailing comma into ']'; when nothing was appended this would turn "["
            // into "]", which is why hasAdd falls back to "[]".
            jsonString.setCharAt(jsonString.length() - 1, ']');
            return hasAdd ? jsonString.toString() : "[]";
        }

        /**
         * Emits a fixed-key object; st_pic is an unescaped material path and xtlist is filtered by
         * hideOrders on xt_xh.
         */
        private String getJsonObjStr(List<String> hideOrders) {
            String jsonString;
            if (codeJsonObj == null) {
                jsonString = "{}";
                return jsonString;
            }
            String stid = "\"stid\":\"" + replaceSpecCharacter(codeJsonObj.getStid()) + "\"";
            String stSm = "\"st_sm\":\"" + replaceSpecCharacter(codeJsonObj.getStSm()) + "\"";
            String stNr = "\"st_nr\":\"" + replaceSpecCharacter(codeJsonObj.getStNr()) + "\"";
            String audio = "\"audio\":\"" + replaceSpecCharacter(codeJsonObj.getAudio()) + "\"";
            // An empty picture name gives st_pic "" rather than a folder path.
            String stPic = "\"st_pic\":\"" + getMaterialFilePath(getFileName(), codeJsonObj.getStPic()) + "\"";
            String xtListArray = "\"xtlist\":" + getXtListStr(codeJsonObj.getXtlist(), hideOrders);
            jsonString = "{" + stid + "," + stSm + "," + stNr + "," + audio + "," + stPic + "," + xtListArray + "}";
            return jsonString;
        }

        /**
         * Same filtering and comma handling as getJsonArrayStr, keyed on xt_xh, with each entry
         * carrying a nested xxlist.
         */
        private String getXtListStr(List<InfoObjBean.CodeXtBean> codeXtBeans, List<String> hideOrders) {
            if (codeXtBeans == null || codeXtBeans.size() == 0) {
                return "[]";
            }
            StringBuilder jsonString = new StringBuilder("[");
            boolean hasAdd = false;
            for (InfoObjBean.CodeXtBean codeXtBean : codeXtBeans) {
                if (isContainOrder(hideOrders, codeXtBean.getXtXh())) {
                    String xtXh = "\"xt_xh\":\"" + replaceSpecCharacter(codeXtBean.getXtXh()) + "\"";
                    String xtNr = "\"xt_nr\":\"" + replaceSpecCharacter(codeXtBean.getXtNr()) + "\"";
                    String xtWj = "\"xt_wj\":\"" + getMaterialFilePath(getFileName(), codeXtBean.getXtWj()) + "\"";
                    String xtValue = "\"xt_value\":\"" + replaceSpecCharacter(codeXtBean.getXtValue()) + "\"";
                    String xtPic = "\"xt_pic\":\"" + getMaterialFilePath(getFileName(), codeXtBean.getXtPic()) + "\"";
                    String answer = "\"answer\":\"" + replaceSpecCharacter(codeXtBean.getAnswer()) + "\"";
                    // The nested option list is not filtered by hideOrders.
                    String xxListArray = "\"xxlist\":" + getXxListStr(codeXtBean.getXxlist());
                    jsonString.append("{" + xtXh + "," + xtNr + "," + xtWj + "," + xtValue + "," + xtPic + "," + answer + "," + xxListArray + "}");
                    jsonString.append(",");
                    hasAdd = true;
                }
            }
            jsonString.setCharAt(jsonString.length() - 1, ']');
            return hasAdd ? jsonString.toString() : "[]";
        }

        /**
         * No filtering here, so a non-empty list always appends at least one object and the
         * trailing comma is always replaced correctly.
         */
        private String getXxListStr(List<InfoObjBean.CodeXxBean> codeXxBeans) {
            if (codeXxBeans == null || codeXxBeans.size() == 0) {
                return "[]";
            }
            StringBuilder jsonString = new StringBuilder("[");
            for (InfoObjBean.CodeXxBean codeXxBean : codeXxBeans) {
                String xxXh = "\"xx_xh\":\"" + replaceSpecCharacter(codeXxBean.getXxXh()) + "\"";
                String xxMc = "\"xx_mc\":\"" + replaceSpecCharacter(codeXxBean.getXxMc()) + "\"";
                String xxNr = "\"xx_nr\":\"" + replaceSpecCharacter(codeXxBean.getXxNr()) + "\"";
                String xxWj = "\"xx_wj\":\"" + getMaterialFilePath(getFileName(), codeXxBean.getXxWj()) + "\"";
                jsonString.append("{" + xxXh + "," + xxMc + "," + xxNr + "," + xxWj + "}");
                jsonString.append(",");
            }
            jsonString.setCharAt(jsonString.length() - 1, ']');
            return jsonString.toString();
        }

        public String getClassname() {
            return classname;
        }

        private String getCodeType() {
            return codeType;
        }

        public List<InfoArrayBean> getCodeJsonArray() {
            if (codeJsonArray == null) {
                codeJsonArray = new ArrayList<>();
            }
            return codeJsonArray;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Raw unescaped value; null is replaced by "" and stored back in the field.
         */
        public String getRealValue() {
            if (value == null) {
                value = "";
            }
            return value;
        }

        /**
         * Returns an already-quoted JSON value with codeType compared case-insensitively; for
         * example codeType "IMAGE", value "a.png" and fileName "p1" give
         * "<resourceDir>p1/material/a.png" in quotes.
         */
        public String getValue(List<String> hideOrders) {
            if (value == null) {
                value = "";
            }
            //如果是图片类型，需要重新设置路径
            if (isImageCodeType()) {
                return "\"" + getMaterialFilePath(getFileName(), value) + "\"";
            } else if (isJsonArray()) {
                return getJsonArrayStr(hideOrders);
            } else if (isJsonObj()) {
                return getJsonObjStr(hideOrders);//不需要处理转义，里边最终会处理
            } else {
                return "\"" + replaceSpecCharacter(value) + "\"";//处理特殊字符
            }
        }

        /**
         * Acts as an inclusion test: with a null or empty list, or an empty order, every entry is
         * kept; otherwise an entry is kept only if its order equals a listed one, so ["1","3"]
         * drops "2".
         */
        private boolean isContainOrder(List<String> hideOrder, String xth) {
            if (hideOrder == null || hideOrder.size() == 0 || StorageHelper.isEmpty(xth)) {
                return true;
            }
            boolean isContain = false;
            for (String order : hideOrder) {
                if (TextUtils.equals(order, xth)) {
                    isContain = true;
                    break;
                }
            }
            return isContain;
        }

        private boolean isJsonObj() {
            return getCodeType() != null && "json_obj".equals(getCodeType().toLowerCase());
        }

        private boolean isJsonArray() {
            return getCodeType() != null && "json_array".equals(getCodeType().toLowerCase());
        }

        private boolean isImageCodeType() {
            return getCodeType() != null && "image".equals(getCodeType().toLowerCase());
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public void setCodeType(String codeType) {
            this.codeType = codeType;
        }

        public void setCodeJsonArray(List<InfoArrayBean> codeJsonArray) {
            this.codeJsonArray = codeJsonArray;
        }

        public void setCodeJsonObj(InfoObjBean codeJsonObj) {
            this.codeJsonObj = codeJsonObj;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * htmlmodel names the page template and jsparam holds its ordered parameters; getJsparam
     * creates and stores an empty list, so callers never see null.
     */
    public static class ChildHtmlBean implements Serializable {

        private String htmlmodel;
        private List<ChildHtmlParam> jsparam;

        public String getHtmlmodel() {
            return htmlmodel;
        }

        public List<ChildHtmlParam> getJsparam() {
            if (jsparam == null) {
                jsparam = new ArrayList<>();
            }
            return jsparam;
        }

        public void setHtmlmodel(String htmlmodel) {
            this.htmlmodel = htmlmodel;
        }

        public void setJsparam(List<ChildHtmlParam> jsparam) {
            this.jsparam = jsparam;
        }
    }

    /**
     * Swaps the extension for ".mp4", so "a.mp3" becomes "a.mp4"; a name with no dot makes
     * substring throw, and the exception is logged while the original name is kept.
     */
    public String getAudioFileMp4Path() {
        String mp4FileName = "";
        try {
            mp4FileName = getFileName();
            final String suffix = mp4FileName.substring(0, mp4FileName.lastIndexOf("."));
            mp4FileName = suffix + ".mp4";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBasePath() + File.separator + "material" + File.separator + mp4FileName;
    }

    public String getAudioFilePath() {
        return getBasePath() + File.separator + "material" + File.separator + getFileName();
    }

    public String getBaseDirName() {
        return baseDirName;
    }

    /**
     * The resource dir and baseDirName are joined with no separator between them.
     */
    public String getBasePath() {
        return PathUtils.getResourceDir() + getBaseDirName();
    }

    public String getCategory() {
        return category;
    }

    public ChildHtmlBean getChildHtmlBean() {
        return childHtmlBean;
    }

    public int getChildPaperIndex() {
        return childPaperIndex;
    }

    /**
     * Fixed entry that getContentJsonStr appends once when a fill-answer parameter is present.
     */
    private String getContentFillAnswerFlag() {
        return "{\"classname\":\"show_topic_blank\",\"code_value\":\"1\"}";
    }

    private boolean hasContentFillAnswerName(String name) {
        return "content_fill_answer_enable".equals(name);
    }

    /**
     * Returns the unfiltered codeJsonArray of the first "content_fill_answer_enable" parameter.
     * Returns null when there is no bean or no match, and an empty stored list when the match has
     * no array.
     */
    public List<InfoArrayBean> getContentFillAnswerData() {
        ChildHtmlBean childHtmlBean1 = getChildHtmlBean();
        if (childHtmlBean1 != null && childHtmlBean1.getJsparam().size() > 0) {
            for (ChildHtmlParam childHtmlParam : childHtmlBean1.getJsparam()) {
                if (hasContentFillAnswerName(childHtmlParam.getClassname())) {
                    return childHtmlParam.getCodeJsonArray();
                }
            }
        }
        return null;
    }

    /**
     * Output looks like [{"classname":"x","code_value":...},...]; it is "[]" for the old
     * structure, a missing bean or an empty jsparam list.
     */
    public String getContentJsonStr(List<String> hideOrders) {
        if (!isNewStruct()) {
            return "[]";
        }
        ChildHtmlBean childHtmlBean1 = getChildHtmlBean();
        if (childHtmlBean1 != null && childHtmlBean1.getJsparam().size() > 0) {
            String highlightStr = "";
            boolean isContainHighlight = false;
            // Only the first highlight parameter is used.
            for (ChildHtmlParam childHtmlParam : childHtmlBean1.getJsparam()) {
                if ("content_highlight".equals(childHtmlParam.getClassname())) {
                    isContainHighlight = true;
                    highlightStr = childHtmlParam.getRealValue();
                    break;
                }
            }
            StringBuilder htmlStringSb = new StringBuilder("[");
            boolean hasContentFillAnswer = false;
            // Every parameter is emitted, including the highlight parameter itself.
            for (ChildHtmlParam childHtmlParam : childHtmlBean1.getJsparam()) {
                if (hasContentFillAnswerName(childHtmlParam.getClassname())) {
                    hasContentFillAnswer = true;
                }
                String codeValue;
                //有高亮部分，并且字符串不为空，需要针对内容本身考虑
                try {
                    // Highlighting applies only to "content" parameters with non-empty text, and
                    // only when a non-empty highlight was found.
                    if (isContainHighlight && !StorageHelper.isEmpty(highlightStr)
                            && "content".equals(childHtmlParam.getClassname())
                            && !StorageHelper.isEmpty(childHtmlParam.getRealValue())) {
                        //查找内容中第一处高亮部分
                        String contentStr2 = childHtmlParam.getRealValue();
                        StringBuilder stringBuilder = new StringBuilder(contentStr2);
                        int indexHead = contentStr2.indexOf(highlightStr);
                        if (indexHead >= 0) {
                            //先插入前面的标签，后面的标签位置需加上前面标签的长度
                            stringBuilder.insert(indexHead, "<span class=\"color_repeat\">");
                            stringBuilder.insert(indexHead + highlightStr.length() + "<span class=\"color_repeat\">".length(), "</span>");
                        }
                        // The highlighted text is escaped and quoted here directly, bypassing
                        // getValue and its codeType handling.
                        codeValue = "\"" + replaceSpecCharacter(stringBuilder.toString()) + "\"";//字符串替换
                    } else {
                        codeValue = childHtmlParam.getValue(hideOrders); //getValue里边处理转义
                    }
                } catch (Exception ex) {
                    // Any exception while highlighting falls back to the normal rendering for this
                    // parameter.
                    codeValue = childHtmlParam.getValue(hideOrders); //getValue里边处理转义
                }
                htmlStringSb.append("{\"classname\":\"" + replaceSpecCharacter(childHtmlParam.getClassname()) + "\",\"code_value\":" + codeValue + "}");
                // Each object is followed by a comma; the last one is later turned into ']', which
                // works because jsparam is non-empty here.
                htmlStringSb.append(",");
            }
            //针对作业内容填空默认添加参数
            if (hasContentFillAnswer) {
                // Added once, after all the parameters, no matter how many fill-answer parameters
                // appeared.
                htmlStringSb.append(getContentFillAnswerFlag());
                htmlStringSb.append(",");
            }
            //完成拼接
            htmlStringSb.setCharAt(htmlStringSb.length() - 1, ']');
            return htmlStringSb.toString();
        }
        return "[]";
    }

    public String getEntityOrder() {
        return entityOrder;
    }

    public String getFileName() {
        return filename;
    }

    public String getFileParams() {
        return fileparams;
    }

    /**
     * New structure: common dir + htmlmodel, with ".html" added if missing, so "choice" becomes
     * ".../choice.html" (childHtmlBean must be set). Otherwise: base/entityOrder/view/filename.
     */
    public String getHtmlFilePath() {
        if (isNewStruct()) {
            ChildHtmlBean childHtmlBean = getChildHtmlBean();
            String htmlModel = PathUtils.getCommonResourceDir() + File.separator + childHtmlBean.getHtmlmodel();

            if(!htmlModel.endsWith(".html")){
                return htmlModel + ".html";
            }

            return htmlModel;
        }
        return getBasePath() + File.separator + getEntityOrder() + File.separator + "view" + File.separator + getFileName();
    }

    public String getPlayHint() {
        return playhint;
    }

    public String getPlayParams() {
        return playparams;
    }

    /**
     * playtime is stored as a decimal string by setPlayTime and parsed back through toIntSafe.
     */
    public int getPlayTime() {
        return StorageHelper.toIntSafe(playtime);
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public int getSectionItemIndex() {
        return sectionItemIndex;
    }

    public String getSynchro() {
        return synchro;
    }

    public String getType() {
        return type;
    }

    public boolean isMainItem() {
        return mainItem;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public boolean isRecordBad() {
        return recordBad;
    }

    /**
     * 获取转换后的可存储JSON字符串的字符串
     */
    private static String replaceSpecCharacter(String str) {
        // Used for every quoted text value in the generated JSON, classname included.
        return StorageHelper.escapeJsStringWithBreaksAlt(str);
    }

    /**
     * 拼接素材文件的完整路径，文件名为空时返回空字符串
     */
    private static String getMaterialFilePath(String fileName, String pictureName) {
        if (StorageHelper.isEmpty(pictureName)) {
            return "";
        }
        // fileName is joined to the resource dir with no separator; pictureName is inserted
        // unescaped.
        return PathUtils.getResourceDir() + fileName + File.separator + "material" + File.separator + pictureName;
    }

    public void setBaseDirName(String baseDirName) {
        this.baseDirName = baseDirName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChildHtmlBean(ChildHtmlBean childHtmlBean) {
        this.childHtmlBean = childHtmlBean;
    }

    public void setChildPaperIndex(int childPaperIndex) {
        this.childPaperIndex = childPaperIndex;
    }

    public void setEntityOrder(String entityOrder) {
        this.entityOrder = entityOrder;
    }

    public void setFileName(String fileName) {
        this.filename = fileName;
    }

    public void setFileParams(String fileParams) {
        this.fileparams = fileParams;
    }

    public void setMainItem(boolean mainItem) {
        this.mainItem = mainItem;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public void setPlayHint(String playHint) {
        this.playhint = playHint;
    }

    public void setPlayParams(String playParams) {
        this.playparams = playParams;
    }

    public void setPlayTime(int playTime) {
        this.playtime = playTime + "";
    }

    public void setRecordBad(boolean isRecordBad) {
        this.recordBad = isRecordBad;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setSectionItemIndex(int sectionItemIndex) {
        this.sectionItemIndex = sectionItemIndex;
    }

    public void setSynchro(String synchro) {
        this.synchro = synchro;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the item's four positional fields in one call.
     */
    public void setChildPaperIndex(int sectionIndex, int sectionItemIndex, int currentChildPaperIndex, String entityOrder) {
        setSectionIndex(sectionIndex);
        setSectionItemIndex(sectionItemIndex);
        setChildPaperIndex(currentChildPaperIndex);
        setEntityOrder(entityOrder);
    }
}
