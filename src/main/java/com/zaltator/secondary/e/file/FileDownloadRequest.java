/*
 * Describes a call to the server method "file/download" that takes no caller input and always
 * sends one fixed key; the response is typed as CommonFileDownloadBean.
 */
package com.zaltator.secondary.e.file;

import android.content.Context;

import com.zaltator.secondary.model.bean.CommonFileDownloadBean;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class FileDownloadRequest extends BaseRequest<CommonFileDownloadBean> {

    public FileDownloadRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams() throws JSONException {
        // The key is a constant, so every instance sends the same request.
        putParam("key", "mobile_set_common");
    }

    @Override
    public String getMethodName() {
        return "file/download";
    }

}
