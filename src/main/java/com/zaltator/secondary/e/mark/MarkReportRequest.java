/*
 * Builds a "m/data/mark-report" call that records the outcome of one marking attempt on a paper
 * point. Each reportStatus method sets a result status code, then fills the resource, mark type,
 * count and a memo from a PaperPointBean, and most also add channel and error-code parameters.
 * fillParams later writes the stored fields together with fixed zero values. Each report method
 * returns this, so one call chains from the constructor.
 */
package com.zaltator.secondary.e.mark;

import android.text.TextUtils;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.utils.SystemInfoHelper;
import com.zaltator.secondary.utils.ToastUtils2;

import org.json.JSONException;

public class MarkReportRequest extends BaseRequest<BaseRespone> {

    private String resId;
    private String resultStatus;
    private String markType;
    private String memo;
    /**
     * With the ISE 1002 flag this is always 1; otherwise it is the bean's point count plus one.
     */
    private int markCount;

    public MarkReportRequest() {
        super(ToastUtils2.getAppContext());
    }


    /**
     * Reports status "1001" and passes the caller's error code on as aicloud_errcode.
     */
    public MarkReportRequest reportPprStatus1001(PaperPointBean bean, boolean isIse1002, int errCode) {
        resultStatus = "1001";
        fillResource(bean, isIse1002);
        fillMemo(bean);
        fillChannel(isIse1002, errCode);
        return this;
    }

    public MarkReportRequest reportStatus104(PaperPointBean bean, boolean isIse1002) {
        resultStatus = "104";
        fillResource(bean, isIse1002);
        fillMemo(bean);
        fillChannel(isIse1002, 0);
        return this;
    }

    public MarkReportRequest reportStatus105(PaperPointBean bean, boolean isIse1002) {
        resultStatus = "105";
        fillResource(bean, isIse1002);
        fillMemo(bean);
        fillChannel(isIse1002, 0);
        return this;
    }

    /**
     * Reports status "-213" and, unlike the other report methods, never calls fillChannel, so no
     * aicloud_channel or aicloud_errcode keys are added.
     */
    public MarkReportRequest reportStatusMinus213(PaperPointBean bean, boolean isIse1002) {
        resultStatus = "-213";
        fillResource(bean, isIse1002);
        fillMemo(bean);
        return this;
    }


    @Override
    public void fillParams() throws JSONException {
        putParam("resource_id", resId);
        putParam("result_status", resultStatus);
        putParam("mark_type", markType);
        putParam("memo", memo);
        putParam("mark_count", markCount);
        // These counters and ids are always sent as the string "0", whatever the bean holds.
        putParam("record_status", "0");
        putParam("upload_status", "0");
        putParam("upload_file_id", "0");
        putParam("point_count", "0");
        putParam("use_time", "0");
    }

    /**
     * A null bean leaves resId, markType and markCount untouched, so fillParams sends null, null
     * and 0. Example: pointCount 3 with isIse1002 false gives markCount 4, and with isIse1002 true
     * it gives 1.
     */
    private void fillResource(PaperPointBean bean, boolean isIse1002) {
        if (bean != null) {
            resId = bean.getResId();
            markType = bean.getIseMarkType();
            if (isIse1002) {
                markCount = 1;
            } else {
                markCount = bean.getPointCount() + 1;
            }
        }
    }

    /**
     * Despite the method name, the status stored here is "-103".
     */
    public MarkReportRequest reportStatus103(PaperPointBean bean, boolean isIse1002, int errCode) {
        resultStatus = "-103";
        fillResource(bean, isIse1002);
        fillMemo(bean);
        fillChannel(isIse1002, errCode);
        return this;
    }

    /**
     * The memo is the system-info JSON followed by comma-separated key:value pairs, for example
     * ",set_id:,order:2" when the set id is empty and the order is 2. A null bean gives "".
     */
    private void fillMemo(PaperPointBean bean) {
        if (bean == null) {
            memo = "";
            return;
        }
        String head = SystemInfoHelper.buildSystemInfoJson("point", bean.getResId(), bean.getEngineArea());
        memo = head
                + ",set_id:" + orEmpty(bean.getSetId())
                + ",entity_id:" + orEmpty(bean.getEntityId())
                + ",order:" + bean.getOrder()

                + ",material_id:" + orEmpty(bean.getMaterialId())

                + ",ppr_res_id:" + orEmpty(bean.getPprResId())

                + ",session_id:" + orEmpty(bean.getPointSessionId())

                + ",point_seq_id:" + orEmpty(bean.getPointSeqId())
                + ",category:" + orEmpty(bean.getIseMarkType())
                + ",region:" + orEmpty(bean.getIseRegion());
    }

    /**
     * These keys are put as soon as a report method runs, not from fillParams. The channel is 2
     * for ISE 1002 and 1 otherwise, and any exception is only printed, so the report continues
     * without these keys.
     */
    private void fillChannel(boolean isIse1002, int errCode) {
        try {
            int channel = isIse1002 ? 2 : 1;
            putParam("aicloud_channel", channel);
            putParam("aicloud_errcode", errCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both null and "" become "", so a missing memo field never appears as the text "null".
     */
    public String orEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public String getMethodName() {
        return "m/data/mark-report";
    }
}
