package com.zaltator.secondary.e.mark;

import android.content.Context;

import com.zaltator.secondary.download.LogCollector;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Statistics go out through LogCollector, not as a request: fillParams is empty and getMethodName
 * returns null. Get instances from create(), which uses the app context.
 */
public class DownloadStatsRequest extends BaseRequest<BaseRespone> {

    private final Map<String,String> logParams = new HashMap<>();
    private String type;

    private DownloadStatsRequest(Context context) {
        super(context);
        this.context = context;
    }

    private DownloadStatsRequest putIds(String resId, String setId) {
        logParams.put("res_id", resId);
        logParams.put("set_id", setId);
        return this;
    }


    public static DownloadStatsRequest create() {
        return new DownloadStatsRequest(ToastUtils2.getAppContext());
    }

    /**
     * Queues logParams under the current type, then asks LogCollector to send the next queued log.
     * Each report method sets type before this.
     */
    private void queueAndSend() {
        LogCollector.getInstance().addLog(logParams, type, false);
        LogCollector.getInstance().sendNextLog();

    }

    /**
     * is_success is written only on failure. Success reports leave the key out.
     */
    private DownloadStatsRequest markFailure() {
        logParams.put("is_success", "失败");
        return this;
    }

    public DownloadStatsRequest setErrorInfo(String errinfo) {
        // A null errinfo is stored as the text "null". Success reports store "".
        logParams.put("error_info", errinfo == null ? "null" : errinfo);
        return this;
    }

    public DownloadStatsRequest setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * resId is sent as decimal text, so 42 becomes "42". logParams keeps earlier keys such as
     * is_success, so take a fresh instance from create() for each report.
     */
    public void reportDownloadZipSuccess(int resId, String setId, String linkType) {
        putIds(resId + "", setId)
                .setType("download_zip_on_success").putCdnLinkType(linkType)
                .setErrorInfo("").queueAndSend();

    }

    // The link type is always reported as "cdn"; the argument is not used.
    private DownloadStatsRequest putCdnLinkType(String cdn) {
        logParams.put("download_link_type", "cdn");
        return this;
    }

    public void reportDownloadZipError(int resId, String setId, String linkType, String errinfo) {

        putIds(resId + "", setId).markFailure().setType("type_download_zip_error_100")
                .putCdnLinkType(linkType)
                .setErrorInfo(errinfo).queueAndSend();
    }

    public void reportDownloadZipNoUnzip(int resId, String setId, String linkType) {
        putIds(resId + "", setId)
                .setType("type_download_zip_on_click_success_none_unzip")
                .putCdnLinkType(linkType).setErrorInfo("").queueAndSend();

    }

    @Override
    public void fillParams() throws JSONException {

    }

    @Override
    public String getMethodName() {
        return null;
    }
}
