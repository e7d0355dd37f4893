/*
 * Runs one scoring session per answer through a web-socket client and turns its callback into
 * updates on a PaperPointBean. startRecord builds a fresh EtsWebSocketClient. Its callback routes
 * the result by code to handleScoreResult, to the special-code path, or to handleScoreFailure, and
 * each of those paths ends in finishRecord, which hands the bean to the registered PointListener2.
 * The shared singleton keeps only the latest client, so cancelRecord acts on the most recent
 * session. The listener must be set before a result arrives, or the finished bean is only logged.
 */
package com.zaltator.secondary.utils;

import com.zaltator.secondary.download.XmlScoreChecker;
import com.zaltator.secondary.e.mark.MarkReportRequest;
import com.zaltator.secondary.listener.PointListener2;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.utils.helper.PointHelper;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

public class EtsSocketManager {

    /**
     * Created lazily by getInstance, which checks for null once outside and once inside the class
     * lock.
     */
    private static EtsSocketManager instance;

    public static EtsSocketManager getInstance() {
        if (instance == null) {
            synchronized (EtsSocketManager.class) {
                if (instance == null) {
                    instance = new EtsSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaced on every startRecord call, so only the latest session can be cancelled.
     */
    private EtsWebSocketClient socketClient = null;
    /**
     * Receives each finished bean; when it is null, finishRecord only writes a log line.
     */
    private PointListener2 recordListener;

    public void setRecordListener(PointListener2 mRecordListener) {
        logDebug("setRecordListener is null " + (mRecordListener == null));
        recordListener = mRecordListener;
    }

    private void logDebug(String msg) {
        FileLogUtils.debug("EtsSocketManager", msg);
    }

    public void cancelRecord() {
        if (socketClient != null) {
            socketClient.cancelPoint();
        }
    }

    /**
     * 开始评分
     * + 检查有效性
     * + 设置参数
     * @param pointBean 数据Bean
     */
    public void startRecord(PaperPointBean pointBean) {
        //校验参数
        if (pointBean == null) {
            logDebug("startPoint pointBean == null");
            return;
        }
        // All four session inputs come from the bean, and each call makes a new client, dropping
        // the reference to any earlier one.
        String audioPath = pointBean.getRecordLocalPath();
        String pprResId = pointBean.getPprResId();
        String iseMarkType = pointBean.getIseMarkType();
        String iseRegion = pointBean.getIseRegion();
        socketClient = new EtsWebSocketClient();
        //开始评分
        socketClient.startPoint(audioPath, pprResId, iseMarkType, iseRegion,
                result -> {
                    int code = result.getCode();
                    logDebug("startPoint result [" + code + " , " + result.getMsg() + "]");
                    if (code == 0) {
                        handleScoreResult(result, pointBean);
                    } else {
                        // These two codes bypass the failure reporting: SpeechManager handles the
                        // bean with the session id, and then the listener is called directly.
                        if (code == 68673 || code == 10118) {
                            SpeechManager.getInstance().dealSpecialCode(pointBean, result.getSid(), true);
                            finishRecord(pointBean);
                        } else {
                            handleScoreFailure(result, pointBean);
                        }
                    }
                });
    }

    /**
     * 评分成功
     * @param result
     * @param pointBean 实体类
     */
    private void handleScoreResult(EtsWebSocketClient.PointResult result, PaperPointBean pointBean) {
        // The raw XML stays on the bean only until it is written to the bean's XML path below;
        // after that, the bean carries only the path and the two download URLs.
        pointBean.setPointStart();
        String xmlStr = result.getResultXml();
        pointBean.setXmlStr(xmlStr);
        String serialId = result.getSid();

        pointBean.setPointSessionId(serialId);
        String audioKey = result.getAudioKey();
        // The audio URL gets the '&aue=lame' tail and the result XML URL gets an empty one;
        // SpeechManager builds both from the returned keys.
        String recordUrl = appendUrlSuffix(audioKey, "&aue=lame");
        pointBean.setRecordUrl(recordUrl);
        String xmlKey = result.getResultKey();
        String xmlUrl = appendUrlSuffix(xmlKey, "");
        pointBean.setXmlUrl(xmlUrl);

        pointBean.setPointSuccess();
        String xmlPath = pointBean.getPointXmlPath();
        FileUtils2.writeString(pointBean.getXmlStr(), xmlPath);
        pointBean.setXmlStr("");
        pointBean.setErrorCodeMsg("170012", "评分成功");

        //解析xml获取评分结果，并检查是否废卷
        EtsXmlScoreBean xmlScoreBean = new EtsXmlScoreBean();
        // isRejected reads the file just written and fills xmlScoreBean. A rejected paper scores 0
        // on both scores; otherwise the corrected score from computeScore is the input to
        // computeRealScore.
        boolean reject = XmlScoreChecker.getInstance().isRejected(xmlPath, xmlScoreBean);
        float score = reject ? 0f : computeScore(pointBean, xmlScoreBean.getCurrentScore());
        float realScore = reject ? 0f : computeRealScore(pointBean, score);
        pointBean.setRealScore(realScore);
        pointBean.setPointScore(score);
        pointBean.setXmlScoreBean(xmlScoreBean);
        pointBean.setReject(reject);
        //检查评分结果是否得分
        if (reject) {
            //104被拒
            new MarkReportRequest().reportStatus104(pointBean, true).send();
        }
        // Report 104, sent only for a rejected paper, goes out before the listener sees the bean,
        // and report 105 goes out after it in both cases.
        finishRecord(pointBean);
        //评分成功，打点105
        new MarkReportRequest().reportStatus105(pointBean, true).send();
    }

    /**
     * 评分失败,
     * @param result
     * @param pointBean 实体类
     */
    public void handleScoreFailure(EtsWebSocketClient.PointResult result, PaperPointBean pointBean) {
        int code = result.getCode();
        String serialId = result.getSid();
        pointBean.setPointSessionId(serialId);

        //打点213或者1001
        if (isBlank(pointBean.getPprResId())) {
            new MarkReportRequest().reportStatusMinus213(pointBean, true).send();
        } else {
            new MarkReportRequest().reportPprStatus1001(pointBean, true, code).send();
        }

        //是否判断为网络异常
        boolean isNetworkError = !NetworkUtils.isNetworkConnected();
        if (isNetworkError) {
            pointBean.setErrorCodeMsg("170017", "网络异常，请检查！");
        } else {
            pointBean.setErrorCodeMsg("170011", "评分失败");
        }
        // The bean is emptied and queued with PointHelper before the listener runs, so the
        // listener already sees the error state and message.
        pointBean.setEmptyScore();
        PointHelper.getInstance().addErrorPoint(pointBean);

        finishRecord(pointBean);
        //评分失败，打点103
        new MarkReportRequest().reportStatus103(pointBean, true, code).send();
    }

    /**
     * 计算单题最终分数
     * @param pointBean 实体类
     * @param score 结果
     */
    public float computeRealScore(PaperPointBean pointBean, float score) {
        return SpeechManager.getInstance().getRealScore(pointBean, score);
    }

    /**
     * 计算单题修正分数
     * @param pointBean 实体类
     * @param score 结果
     */
    public float computeScore(PaperPointBean pointBean, float score) {
        return SpeechManager.getInstance().getChangeScore(pointBean, score);
    }

    /**
     * 拼接地址
     * @param content 原始地址
     * @param tail 拼接地址
     */
    public String appendUrlSuffix(String content, String tail) {
        return SpeechManager.getInstance().buildDownloadUrl(content, tail);
    }

    /**
     * 检查对象是否为空
     * @param obj 对象字符串
     */
    public boolean isBlank(String obj) {
        // Whitespace-only text counts as blank, the same as null.
        return obj == null || obj.trim().length() == 0;
    }

    /**
     * 评分完成，回调
     * @param pointBean 实体类
     */
    public void finishRecord(PaperPointBean pointBean) {
        if (recordListener != null) {
            logDebug("finishRecord");
            recordListener.onPointLoaded(pointBean);
        } else {
            logDebug("finishRecord listener null");
        }
    }

}
