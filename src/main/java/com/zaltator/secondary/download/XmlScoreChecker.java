/*
 * Decides whether a scored result file should be rejected. isRejected parses the XML result at
 * filePath and rejects it when it fails the threshold from AppPrefsUtils.getAcceptRejectScore or
 * carries one of three listed exception codes. A rejected result has its XML info reset before it
 * is attached to scoreInfos.
 */
package com.zaltator.secondary.download;

import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.xml.EtsXmlResultBean;
import com.zaltator.secondary.xml.EtsXmlResultParser;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

public class XmlScoreChecker {

    private static XmlScoreChecker instance;

    public static XmlScoreChecker getInstance() {
        if (instance==null) {
            synchronized (XmlScoreChecker.class) {
               if(instance==null) {
                   instance = new XmlScoreChecker();
               }
            }
        }
        return instance;
    }

    public boolean isRejected(String filePath,EtsXmlScoreBean scoreInfos) {
        boolean isReject = false;
        EtsXmlResultBean resultBean = EtsXmlResultParser.create().parseFile(filePath);
        if (resultBean!=null) {
            isReject = resultBean.isReject(AppPrefsUtils.getAcceptRejectScore());
            if (!isReject) {
                String exceptInfo = resultBean.getExceptInfo();
                // These three exception codes force a rejection even when the score check passed,
                // and the flag is also written back to the result bean.
                if ("28673".equals(exceptInfo) || "28676".equals(exceptInfo) || "28678".equals(exceptInfo)) {
                    isReject = true;
                    resultBean.setReject(true);
                }
            }
            if (isReject) {
                resultBean.resetXmlInfo();
            }
        }
        else {
            // A file that yields no result resets scoreInfos (when it is given) and is reported as
            // not rejected.
            if (scoreInfos!=null) {
                scoreInfos.resetScoreInfo();
            }
            return false;
        }

        // scoreInfos must be non-null on this path, since only the no-result branch checks it for
        // null.
        scoreInfos.setResultBean(resultBean);

        return isReject;
    }
}
