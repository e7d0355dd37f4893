/*
 * Hosts an exam paper page: loadPaperItem calls a page function named by the paper item bean, and
 * other methods push saved choice and blank answers or layout values into the page as JavaScript
 * calls. Reading answers back takes two steps. requestChooseAnswer or requestBlankAnswer stores an
 * AnswerListener, and the page then replies through the "webInteraction" bridge, whose
 * getAnswerList and getAllInputAnswer parse the JSON into AnswerBean lists for that listener.
 * Blank-focus positions flow from the page through the same bridge to the WebChangeListener.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.ui.common.BigImgAct;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.QuestionTypeUtils;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamWebView extends BaseWebView {
    /**
     * Shared by both answer requests; each request overwrites it, so only the latest requester
     * receives replies.
     */
    private AnswerListener answerListener;
    private WebChangeListener changeListener;
    private boolean newStruct;

    public static class AnswerListener {
        public void onAnswersReceived(List<AnswerBean> list) {
            throw null;
        }
    }

    public static class WebChangeListener {
        public void onBlankFocus(float px, float py, float bottom, float writeDp) {
            throw null;
        }
    }

    public ExamWebView(Context context) {
        this(context, null);
    }

    public ExamWebView(Context context, AttributeSet attributeSet) {
        // Uses the platform's android:webViewStyle attribute, looked up at runtime, as the default
        // style instead of 0.
        this(context, attributeSet, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public ExamWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        registerBridge();
    }

    public boolean isNewStruct() {
        return this.newStruct;
    }

    public void setBgColor(final String str) {
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The color is passed as a single-quoted JS string, e.g.
                // setBackgroundColor('#ffffff').
                ExamWebView.this.callJs(ExamWebView.this.getPrefixStr() + "setBackgroundColor", "'" + str + "'");
            }
        });
    }

    public String getPrefixStr() {
        if (isNewStruct()) {
            return "etsCommon.";
        }
        return "";
    }

    public void scrollToAnchor(final String str) {
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The anchor id is passed to scrollTo as a single-quoted JS string argument.
                ExamWebView.this.callJs(ExamWebView.this.getPrefixStr() + "scrollTo", "'" + str + "'");
            }
        });
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public void loadPaperItem(ChildPaperItemBean childPaperItemBean) {
        String str;
        try {
            // Each element of the file-params JSON array becomes a single-quoted argument, so
            // ["a",2] turns into fileName('a','2'). On a parse error the function is still called,
            // with no arguments.
            JSONArray jSONArray = new JSONArray(childPaperItemBean.getFileParams());
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < jSONArray.length(); i++) {
                stringBuffer.append("'").append(jSONArray.get(i).toString()).append("'").append(",");
            }
            // Removes the trailing comma the loop leaves when there was at least one element.
            if (stringBuffer.length() > 1) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            str = stringBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            str = "";
        }
        callJs(getPrefixStr() + childPaperItemBean.getFileName(), str);
    }

    // Keeps the first and third parts of an underscore-separated id
    private String shortenId(String str) {
        String str2;
        if (StorageHelper.isEmpty(str)) {
            return "";
        }
        // "q1_x_3" gives "q1_3"; ids with fewer than three parts give "", and parts beyond the
        // third are dropped.
        String[] split = str.split("_");
        if (split.length < 3) {
            str2 = "";
        } else {
            str2 = split[0];
        }
        if (split.length < 3) {
            return "";
        }
        return str2 + "_" + split[2];
    }

    // Maps an option letter a-f to its 1-based index, -1 otherwise
    private int answerToIndex(String str) {
        if (StorageHelper.isEmpty(str)) {
            return -1;
        }
        // The comparison ignores case, so "B" and "b" both give 2.
        if ("a".equals(str.toLowerCase())) {
            return 1;
        }
        if ("b".equals(str.toLowerCase())) {
            return 2;
        }
        if ("c".equals(str.toLowerCase())) {
            return 3;
        }
        if ("d".equals(str.toLowerCase())) {
            return 4;
        }
        if ("e".equals(str.toLowerCase())) {
            return 5;
        }
        return "f".equals(str.toLowerCase()) ? 6 : -1;
    }

    // Escapes quotes and backslashes for embedding in a quoted JS string
    public static String escapeJs(String str) {
        if (StorageHelper.isEmpty(str)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            // The escaping serves two layers: the result sits in a double-quoted JSON value inside
            // a single-quoted JS string. A double quote gets two backslashes, so a"b becomes
            // a\\"b, JS holds a\"b and JSON yields a"b. A single quote gets one, so a'b becomes
            // a\'b. A backslash gets three more, so one becomes four, JS holds two and JSON one.
            // Empty input gives "".
            if (charAt != '\"') {
                if (charAt == '\'') {
                    if (i < 1) {
                        sb.append("\\");
                    } else if ('\\' == str.charAt(i - 1)) {
                        sb.append("\\");
                    } else {
                        sb.append("\\");
                    }
                } else if (charAt == '\\') {
                    sb.append("\\\\\\");
                }
            } else if (i < 1) {
                sb.append("\\\\");
            } else if ('\\' == str.charAt(i - 1)) {
                sb.append("\\\\");
            } else {
                sb.append("\\\\");
            }
            sb.append(charAt);
        }
        return sb.toString();
    }

    public void setBlankAnswers(List<AnswerBean> list) {
        // A null or empty list sends nothing. Answers with empty text are skipped, so if every
        // answer is empty the page gets '[]'.
        if (list != null && !list.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer("[");
            for (AnswerBean answerBean : list) {
                if (!StorageHelper.isEmpty(answerBean.getUserAnswer())) {
                    String[] split = answerBean.getId().split("_");
                    String str = answerBean.getId();
                    // Three-part ids keep the first and third parts, so "b1_k_2" sends "b1_2".
                    // Other ids are sent whole, whereas shortenId would blank them.
                    if (split.length == 3) {
                        str = split[0] + "_" + split[2];
                    }
                    stringBuffer.append("{\"id\":\"").append(str).append("\",\"answer\":\"").append(escapeJs(answerBean.getUserAnswer())).append("\"},");
                }
            }
            // The JSON array is wrapped in single quotes, and the function name gets no prefix for
            // either struct.
            callJs("kttb_setBJInput", "'" + (stringBuffer.length() > 1 ? stringBuffer.deleteCharAt(stringBuffer.length() - 1) : stringBuffer).append("]").toString() + "'");
        }
    }

    public void setTemplateData(String str) {
        callJs(getPrefixStr() + "setTemplateData", "'" + str + "'");
    }

    public void setWebChangeOperListener(WebChangeListener webChangeListener) {
        this.changeListener = webChangeListener;
    }

    private void registerBridge() {
        addJavascriptInterface(new ExamWebInteractionBridge(), "webInteraction");
    }

    public void setDivBottom(int margin, float writeDp) {
        // Converts a pixel margin to page units by dividing by writeDp and rounding half up:
        // margin 100 and writeDp 3 give 33.33 + 0.5, truncated to 33.
        callJs("kttb_setDivBotton", "" + ((int) ((margin / writeDp) + 0.5f)));
    }

    public void scrollTop(int margin, float writeDp) {
        // Same rounding as setDivBottom.
        callJs("kttb_scrollTop", "" + ((int) ((margin / writeDp) + 0.5f)));
    }

    public void requestChooseAnswer(final String category, final AnswerListener answerListener) {
        FileLogUtils.debug(this.logTag, "getChooseAnswer 1 category = " + category);
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FileLogUtils.debug(ExamWebView.this.logTag, "getChooseAnswer 2 category = " + category);
                // The listener is stored inside the same runnable that issues getChoice, so it is
                // set before the page can reply to this request.
                ExamWebView.this.answerListener = answerListener;
                ExamWebView.this.callJs(ExamWebView.this.getPrefixStr() + "getChoice", "'" + category + "'");
            }
        });
    }

    public void setChoiceAnswers(List<AnswerBean> list) {
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder("");
            // Each answer becomes shortId_optionIndex, joined by commas; id "q1_x_3" with answer
            // "B" gives "q1_3_2", and an unknown letter gives index -1. The list is non-empty
            // here, so trimming the last character always removes a comma.
            for (int i = 0; i < list.size(); i++) {
                AnswerBean answerBean = list.get(i);
                sb.append(shortenId(answerBean.getId()));
                sb.append("_");
                sb.append(answerToIndex(answerBean.getUserAnswer()));
                sb.append(",");
            }
            String substring = sb.substring(0, sb.length() - 1);
            callJs(getPrefixStr() + "setChoice", "'" + substring + "'");
        }
    }

    public void requestBlankAnswer(final String entityOrder, final AnswerListener answerListener) {
        FileLogUtils.debug(this.logTag, "getBlankAnswer 1 entityOrder = " + entityOrder);
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FileLogUtils.debug(ExamWebView.this.logTag, "getBlankAnswer 2 entityOrder = " + entityOrder);
                // As in requestChooseAnswer, the listener is set before kttb_getAllInputAnswer is
                // called with the quoted entity order.
                ExamWebView.this.answerListener = answerListener;
                ExamWebView.this.callJs(ExamWebView.this.getPrefixStr() + "kttb_getAllInputAnswer", "'" + entityOrder + "'");
            }
        });
    }

    public class ExamWebInteractionBridge {
        public ExamWebInteractionBridge() {
        }

        @JavascriptInterface
        public void kttb_blankFocus(int i, int i2, float x, float y, float bottom, float scale) {
            if (ExamWebView.this.changeListener != null) {
                // Page coordinates are multiplied by the page scale before reaching the listener,
                // and the scale itself is passed as the writeDp value; x 10 at scale 2.5 arrives
                // as 25.
                ExamWebView.this.changeListener.onBlankFocus(x * scale, y * scale, bottom * scale, scale);
            }
        }

        @JavascriptInterface
        public void kttb_getCursorPos(int i, int i2) {
        }

        @JavascriptInterface
        public void showBigImg(String str) {
            // Opens the viewer only when the path and baseFile are non-empty and the path contains
            // "material". The part from "material" on is resolved under baseFile, so
            // "../material/a.png" opens baseFile/material/a.png.
            if (!StorageHelper.isEmpty(str) && !StorageHelper.isEmpty(ExamWebView.this.baseFile)) {
                int indexOf = str.indexOf("material");
                if (indexOf >= 0) {
                    final File file = new File(ExamWebView.this.baseFile, str.substring(indexOf));
                    ToastUtils2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ToastUtils2.getAppContext(), BigImgAct.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("big_img_path", file.getAbsolutePath());
                            ToastUtils2.getAppContext().startActivity(intent);
                        }
                    });
                }
            }
        }

        private AnswerBean parseAnswer(JSONObject jSONObject) throws JSONException {
            // Both keys are required; a missing one throws, and parseAnswerList then returns an
            // empty list for the whole reply.
            return new AnswerBean(jSONObject.getString("id"), jSONObject.getString("answer"));
        }

        private List<AnswerBean> parseAnswerList(String str) {
            List<AnswerBean> arrayList;
            try {
                // A JSONException is logged with the raw string and yields an empty list instead
                // of a partial one.
                JSONArray jSONArray = new JSONArray(str);
                int length = jSONArray.length();
                arrayList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    arrayList.add(parseAnswer((JSONObject) jSONArray.get(i)));
                }
            } catch (JSONException e) {
                FileLogUtils.logWithStack(ExamWebView.this.logTag, "parseJson[" + str + "]", e);
                arrayList = new ArrayList<>();
            }
            return arrayList;
        }

        @JavascriptInterface
        public void getAnswerList(String answerStr, String category) {
            FileLogUtils.debug(ExamWebView.this.logTag, "getAnswerList category = " + category + " , answerStr = " + answerStr);
            // For choose categories every "choose_" is removed from the raw string before parsing,
            // so an id like "choose_q1" arrives as "q1". An empty reply yields an empty list, and
            // the result is handed to the stored listener.
            List<AnswerBean> arrayList = StorageHelper.isEmpty(answerStr) ? new ArrayList<AnswerBean>() : parseAnswerList(QuestionTypeUtils.isChoose(category) ? answerStr.replaceAll("choose_", "") : answerStr);
            ExamWebView.this.answerListener.onAnswersReceived(arrayList);
        }

        @JavascriptInterface
        public void getAllInputAnswer(String answerStr, int count, int finishCount, int position) {
            FileLogUtils.debug(ExamWebView.this.logTag, "getAllInputAnswer answerStr = " + answerStr + " count = " + count + " finishCount = " + finishCount + " position = " + position);
            // Without a listener the reply is dropped. Otherwise the listener receives either the
            // full list, with each score set to 0, or an empty list when the JSON fails to parse.
            // count, finishCount and position are only logged.
            if (ExamWebView.this.answerListener != null) {
                try {
                    JSONArray jSONArray = new JSONArray(answerStr);
                    List<AnswerBean> arrayList = new ArrayList<>(jSONArray.length());
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        AnswerBean answerBean = new AnswerBean();
                        answerBean.setCurrentScore(0.0f);
                        answerBean.setId(jSONObject.getString("id"));
                        answerBean.setUserAnswer(jSONObject.getString("answer"));
                        arrayList.add(answerBean);
                    }
                    ExamWebView.this.answerListener.onAnswersReceived(arrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ExamWebView.this.answerListener.onAnswersReceived(new ArrayList<AnswerBean>());
                }
            }
        }
    }
}
