/*
 * Hosts a question-answer page and talks to it in both directions. Java methods turn scores,
 * answers and reading text into JavaScript calls, and the page calls back through the bridge
 * registered as "webInteraction". The newStruct flag selects the "etsCommon." namespace and, in
 * several methods, a different page function or argument format, so it should be set before these
 * calls. The listener and the reading-aloud callback live in fields that the bridge reads when the
 * page calls back, so they must be set before the page triggers those callbacks.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.StorageHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerWebView extends BaseWebView {
    private boolean newStruct;
    private WebInteractionListener interactionListener = null;
    private ReadingAloudCallback readingAloudCallback = null;

    public interface ReadingAloudCallback {
        void onReadingAloud(String str);
    }

    public interface WebInteractionListener {
        void onOrgAudio(String str, AnswerWebView answerWebView, String str2);

        void onRecordAudio(String str, String str2, AnswerWebView answerWebView);
    }

    public AnswerWebView(Context context) {
        this(context, null);
    }

    public AnswerWebView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AnswerWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        registerBridge();
    }

    /**
     * Unlike the base version, which queues through View.post, this override hands loadUrl to
     * ToastUtils2.runOnMainThread. The args text goes into the call unchanged, so callers pass
     * ready-made JavaScript literals such as quoted strings or JSON.
     */
    @Override
    public void callJs(final String str, final String str2) {
        ToastUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AnswerWebView.this.loadUrl("javascript:" + str + "(" + str2 + ");");
            }
        });
    }

    private void registerBridge() {
        addJavascriptInterface(new WebInteractionBridge(), "webInteraction");
    }

    public void setStarScore(String str, String str2) {
        // The two values become positional arguments, so "4" and "1" produce showScore(4,1) or
        // setScore(4,1) after the prefix.
        String str3 = str + "," + str2;
        // Templates that ship a half-star image use the newer showScore function
        if (new File(this.baseFile, "/resources/images/half_star.png").exists()) {
            callJs(getPrefixStr() + "showScore", str3);
            return;
        }
        callJs(getPrefixStr() + "setScore", str3);
    }

    public boolean isNewStruct() {
        return this.newStruct;
    }

    public void resetGifToPng() {
        callJs(getPrefixStr() + "reset_gifToPng", "");
    }

    public void initDwdContainer() {
        callJs(getPrefixStr() + "setDwdContainer", "1");
    }

    public String getPrefixStr() {
        if (isNewStruct()) {
            return "etsCommon.";
        }
        return "";
    }

    public void showTranslateBg() {
        // Defines showTranslateBg in the page with jQuery and then calls it. It clears the body
        // and html backgrounds so the view's transparent background shows through.
        runScriptAndCall("function showTranslateBg(){  $('body').css('background','transparent');    $('html').css('background','transparent');  } ", "showTranslateBg", "");
    }

    public void showContainer() {
        if (isNewStruct()) {
            callJs(getPrefixStr() + "showContainer", "");
        }
    }

    public void setQuestions(String str, String str2) {
        // The first value is wrapped in single quotes as a JS string and the second is passed
        // as-is, so ("q1", "[1,2]") gives setQuestions('q1',[1,2]).
        callJs(getPrefixStr() + "setQuestions", "'" + str + "'," + str2);
    }

    public void setChooseAnswer(String str) {
        callJs(getPrefixStr() + "setChooseAnswer", filterAnswers(str));
    }

    public void setFillBlankAnswer(String str) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
        // control characters, so any answer text arrives as one JS string literal.
        callJs(getPrefixStr() + "kttb_setAllInputAnswer", JSONObject.quote(str));
    }

    public void setFillBlanksScore(String str) {
        if (isNewStruct()) {
            callJs(getPrefixStr() + "setFillScoreAnswer", str);
        } else {
            callJs(getPrefixStr() + "setScoreAnswer", str);
        }
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public void setOldReadingAloud(String str) {
        runScriptAndCall("function setOldReadingAloud(tips){  if($('.dwd_score').length > 0){    $('.dwd_score').empty() ;    $('.dwd_score').html(tips) ;  }}", "setOldReadingAloud", str);
    }

    public void setReadingAloud(String str) {
        if (!StorageHelper.isEmpty(str)) {
            if (isNewStruct()) {
                // The new-struct page gets the text without CR or LF but still unquoted, so it
                // must already be a valid JS expression.
                String replaceAll = str.replaceAll("\r", "").replaceAll("\n", "");
                callJs(getPrefixStr() + "setReadingAloud", replaceAll);
                return;
            }
            // Older pages first get their own setReadingAloud with the raw text. A replacement
            // setReadingAloud that writes into '.test_con .recordText_con' is then defined and
            // called with line breaks removed.
            callJs("setReadingAloud", str);
            runScriptAndCall("function setReadingAloud(content){  $('.test_con .recordText_con').html(content); }", "setReadingAloud", str.replaceAll("\r", "").replaceAll("\n", ""));
        }
    }

    public void setScore(String str) {
        callJs(getPrefixStr() + "setScoreAnswer", str);
    }

    public void setmWebInteractionLinstener(WebInteractionListener webInteractionListener) {
        this.interactionListener = webInteractionListener;
    }

    // Drops entries whose user answer is "Z" and returns the rest as a JSON array string
    public String filterAnswers(String str) {
        // Starting with "[" means a failed parse still returns "[]". Entries appended before a
        // JSONException stay in the result.
        StringBuffer stringBuffer = new StringBuffer("[");
        try {
            // Each kept element is appended through its toString plus a comma. An element that is
            // not an object, or has no "user_ans", throws and ends the loop. Example:
            // [{"user_ans":"A"},{"user_ans":"Z"}] yields [{"user_ans":"A"}].
            JSONArray jSONArray = new JSONArray(str);
            for (int i = 0; i < jSONArray.length(); i++) {
                String string = jSONArray.getJSONObject(i).getString("user_ans");
                if (!StorageHelper.isEquals("Z", string)) {
                    stringBuffer.append(jSONArray.get(i) + ",");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A length above 1 means at least one entry was added, so the last character is its
        // trailing comma.
        if (stringBuffer.length() > 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.append("]").toString();
    }

    public void hideXt(String str) {
        callJs(getPrefixStr() + "hideXt", str);
    }

    public void showScoreDetail(int accuracy, int fluency, int integrity) {
        if (isNewStruct()) {
            // New pages take one single-quoted JSON string naming each score by element id; 80,
            // 70, 90 become '[{"id":"dwdAccuracy","score":80},...]'.
            String str = "[{\"id\":\"dwdAccuracy\",\"score\":" + accuracy + "},{\"id\":\"dwdFluency\",\"score\":" + fluency + "},{\"id\":\"dwdIntegrity\",\"score\":" + integrity + "}]";
            callJs(getPrefixStr() + "setScoreDetail", "'" + str + "'");
            return;
        }
        // Older pages take the numbers as plain positional arguments with no prefix, e.g.
        // setScoreDetail(80,70,90).
        callJs("setScoreDetail", accuracy + "," + fluency + "," + integrity);
    }

    public void resetRecordButton() {
        callJs(getPrefixStr() + "reset_mkButtonView", "'my_record'");
    }

    public void showScoreDetailStandard(int accuracy, int fluency, int integrity, int standard) {
        if (isNewStruct()) {
            // Same as showScoreDetail with a fourth "dwdStandard" entry. Old pages get four
            // positional numbers.
            String str = "[{\"id\":\"dwdAccuracy\",\"score\":" + accuracy + "},{\"id\":\"dwdFluency\",\"score\":" + fluency + "},{\"id\":\"dwdIntegrity\",\"score\":" + integrity + "},{\"id\":\"dwdStandard\",\"score\":" + standard + "}]";
            callJs(getPrefixStr() + "setScoreDetail", "'" + str + "'");
            return;
        }
        callJs("setScoreDetail", accuracy + "," + fluency + "," + integrity + "," + standard);
    }

    public void requestReadingAloud(ReadingAloudCallback readingAloudCallback) {
        // The callback is stored before the request so that the page's reply through
        // getReadingAloudContent finds it. Only one is held, and a later request replaces it.
        this.readingAloudCallback = readingAloudCallback;
        callJs(getPrefixStr() + "getReadingAloud", "");
    }

    public class WebInteractionBridge {
        public WebInteractionBridge() {
        }

        @JavascriptInterface
        public void playOrgAudio(String str) {
            // This one-argument form serves old-struct pages only. The two-argument overload below
            // serves new-struct pages and also needs a non-null second value.
            if (!AnswerWebView.this.isNewStruct() && AnswerWebView.this.interactionListener != null) {
                AnswerWebView.this.interactionListener.onOrgAudio(str, AnswerWebView.this, "");
            }
        }

        @JavascriptInterface
        public void getReadingAloudContent(String str) {
            // Empty content is dropped, so the callback only fires with text.
            if (!StorageHelper.isEmpty(str) && AnswerWebView.this.readingAloudCallback != null) {
                AnswerWebView.this.readingAloudCallback.onReadingAloud(str);
            }
        }

        @JavascriptInterface
        public void playRecordAudio(String str, String str2) {
            // The file name gets a ".wav" extension, so "rec1" becomes "rec1.wav".
            String str3 = str2 + ".wav";
            if (AnswerWebView.this.interactionListener != null) {
                AnswerWebView.this.interactionListener.onRecordAudio(str, str3, AnswerWebView.this);
            }
        }

        @JavascriptInterface
        public void showBigImg(String str) {
            if (!StorageHelper.isEmpty(str)) {
                // Only paths containing "material" open. For old pages the part from "material" on
                // is re-rooted under baseFile, so "../../material/p.png" becomes baseFile +
                // "/material/p.png". New pages pass the string unchanged. With an empty baseFile
                // an old page opens nothing.
                int indexOf = str.indexOf("material");
                if (indexOf >= 0) {
                    if (!AnswerWebView.this.isNewStruct()) {
                        if (StorageHelper.isEmpty(AnswerWebView.this.baseFile)) {
                            str = "";
                        } else {
                            str = AnswerWebView.this.baseFile + File.separator + str.substring(indexOf);
                        }
                    }
                    if (!StorageHelper.isEmpty(str)) {
                        AnswerWebView.this.openBigImage(str);
                    }
                }
            }
        }

        @JavascriptInterface
        public void playOrgAudio(String str, String str2) {
            if (AnswerWebView.this.isNewStruct() && AnswerWebView.this.interactionListener != null && str2 != null) {
                AnswerWebView.this.interactionListener.onOrgAudio(str, AnswerWebView.this, str2);
            }
        }
    }
}
