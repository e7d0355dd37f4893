/*
 * Drives one shared speech evaluator through scoring one point bean at a time. startEvaluate
 * configures and starts a session, and can replay a saved recording. addAudioStreamData feeds live
 * audio, and the listener callbacks fill the current bean with a session id, audio and result
 * download URLs and the result XML. When checkPointSuccess finds all of these present, it stores
 * the XML, checks for rejection and converts the raw score through getChangeScore and
 * getRealScore. A main-looper handler polls every 300 ms through checkCanReEvaluate, which
 * finishes, retries or gives up on the bean and hands it to the record listener; pointBean and
 * scoring are the state shared by these paths.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltator.secondary.download.XmlScoreChecker;
import com.zaltator.secondary.e.mark.MarkReportRequest;
import com.zaltator.secondary.listener.PointListener2;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.utils.helper.PointHelper;
import com.zaltator.secondary.xml.EtsXmlScoreBean;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;

public class SpeechManager {

    /**
     * Lazily creates the shared manager; the second null check inside the lock stops two threads
     * that both passed the first check from creating two instances.
     */
    public static SpeechManager getInstance() {
        if (null == instance) {
            synchronized (SpeechManager.class) {
                if (null == instance) {
                    instance = new SpeechManager();
                }
            }
        }
        return instance;
    }

    private static SpeechManager instance;
    /**
     * Null until createEvaluator succeeds and again after destroy; most public methods test it and
     * log instead of failing.
     */
    private SpeechEvaluator evaluator;
    /**
     * True only while checkPointSuccess is computing scores; checkCanReEvaluate keeps polling
     * instead of finishing while it is set.
     */
    private boolean scoring;
    /**
     * The point currently being evaluated; all listener callbacks and the wait handler write into
     * this one bean, so starting a new evaluation redirects later callbacks to the new bean.
     */
    private PaperPointBean pointBean;

    /**
     * Session-wide parameters applied once per evaluator; the per-point category, res_id, region
     * and aue are set later in startEvaluate.
     */
    private void setEvaluatorParams() {
        if (null == evaluator) {
            logInfo("setParams mIse == null");
            return;
        }
        logInfo("setParams");
        evaluator.setParameter("ent", "ets");
        evaluator.setParameter("language", "en_us");
        evaluator.setParameter("subject", "ise");// 评测类型
        evaluator.setParameter("plev", "" + 0);
        evaluator.setParameter("text_encoding", "utf-8");
        evaluator.setParameter("vad_bos", "" + 180000);
        evaluator.setParameter("vad_eos", "" + 180 * 1000);
        evaluator.setParameter("speech_timeout", "-1");
        evaluator.setParameter("result_level", "complete");
        // Matches the code feeding audio itself through writeAudio, both from addAudioStreamData
        // and from the re-evaluation path.
        evaluator.setParameter("audio_source", "-1");
        evaluator.setParameter("ppr_from", "gts");
        evaluator.setParameter("audiostorage", "" + 1);
        evaluator.setParameter("resultstorage", "" + 1);
    }

    public boolean isEvaluating() {
        if (null == evaluator) {
            logInfo("isEvaluating mIse == null");
            return false;
        }
        return evaluator.isEvaluating();
    }

    private PointListener2 recordListener;

    /**
     * 设置录音监听
     *
     * @param listener
     */
    public void setRecordListener(PointListener2 listener) {
        logInfo("setRecordListener is null " + (null == listener));
        this.recordListener = listener;
    }

    /**
     * Cancels every pending wait poll (what = 7), which stops the checkCanReEvaluate loop until
     * sendWaitMessage runs again.
     */
    public void removeWaitMessage() {
        if (null != waitHandler) {
            logInfo("removeWaitMsg");
            waitHandler.removeMessages(7);
        } else {
            logInfo("removeWaitMsg handler null");
        }
    }

    /**
     * Schedules the next poll 300 ms ahead; each non-final check calls this again, so polling
     * repeats every 300 ms until a final state removes it.
     */
    public void sendWaitMessage() {
        if (null != waitHandler) {
            logInfo("sendWaitMsg");
            waitHandler.sendEmptyMessageDelayed(7, 300);
        } else {
            logInfo("sendWaitMsg handler null");
        }
    }

    /**
     * 手动停止评测
     */
    public void stopEvaluate() {
        if (null == evaluator) {
            logInfo("stopEvaluate mIse == null");
            return;
        }
        // Marking the bean started before stopping keeps the isPointStart test in
        // checkPointSuccess true when the result callbacks arrive.
        if (isEvaluating()) {
            logInfo("stopEvaluate stop");
            if (null != pointBean) {
                pointBean.setPointStart();
            }
            evaluator.stopEvaluating();
        } else {
            logInfo("stopEvaluate before click");
        }
    }

    /**
     * 创建引擎实例
     */
    public void createUtility(Context context) {
        logInfo("createUtility server_url = http://ets-ise-api.xf-yun.com/msp.do");
        // 应用程序初始化。这里用户需使用自己在控制台申请到的appid。
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID,server_url=http://ets-ise-api.xf-yun.com/msp.do");
    }

    /**
     * 创建评测对象
     *
     * @param context
     */
    public void createEvaluator(Context context) {
        // Tries once more after initializing the utility if the first creation returns null; if
        // the retry also fails, setEvaluatorParams only logs.
        logInfo("createEvaluator");
        // 初始化听评SpeechEvaluator
        evaluator = SpeechEvaluator.createEvaluator(context, null);
        if (null == evaluator) {
            logInfo("createEvaluator reCreate");
            createUtility(context);
            evaluator = SpeechEvaluator.createEvaluator(context, null);
        }
        setEvaluatorParams();
    }

    /**
     * Each callback stores one piece of the result in the current pointBean and then calls
     * checkPointSuccess, so scoring runs on whichever callback supplies the last missing piece, in
     * any order.
     */
    private final EvaluatorListener evaluatorListener = new EvaluatorListener() {

        @Override
        public void onBeginOfSpeech() {
            logInfo("evaluator begin");
        }

        @Override
        public void onError(SpeechError error) {
            // Stores the engine's code and message and zeroes the score; checkCanReEvaluate later
            // sees the error and decides whether to retry.
            String errorCode = error.getErrorCode() + "";
            String msg = error.getErrorDescription();
            if (null != pointBean) {
                pointBean.setErrorCodeMsg(errorCode, msg);
                pointBean.setEmptyScore();
            }
            logInfo("evaluator error " + errorCode + "," + msg);
        }

        @Override
        public void onEndOfSpeech() {
            logInfo("evaluator is stop");
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            logInfo("evaluator result " + isLast);
            // Only the final result chunk is kept; earlier partial results are ignored.
            if (isLast) {
                StringBuilder resultBuilder = new StringBuilder();
                String resultStr = result.getResultString();
                resultBuilder.append(resultStr);
                if (null != pointBean) {
                    pointBean.setXmlStr(resultBuilder.toString());
                    checkPointSuccess(pointBean);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // Event 20001 supplies the session id, 20002 the key for the recorded audio (its URL
            // gets the "&aue=lame" suffix) and 20003 the key for the result file.
            if (20001 == eventType) {
                String sessionId = obj.getString("session_id");
                logInfo("sessionId = " + sessionId);
                if (null != pointBean) {
                    pointBean.setPointSessionId(sessionId);
                    checkPointSuccess(pointBean);
                }
            } else if (20002 == eventType) {
                String audioKey = obj.getString("downloadkey");
                logInfo("downloadkey = " + audioKey);
                if (null != pointBean) {
                    // A blank key is skipped, so the URL stays unset and this event cannot
                    // complete the bean.
                    if (!isBlankParam(audioKey)) {
                        String downloadUrl = buildDownloadUrl(audioKey, "&aue=" + "lame");
                        pointBean.setRecordUrl(downloadUrl);
                        checkPointSuccess(pointBean);
                    }
                }
            } else if (20003 == eventType) {
                String resultKey = obj.getString("resultkey");
                logInfo("resultkey = " + resultKey);
                if (null != pointBean) {
                    if (!isBlankParam(resultKey)) {
                        String downloadUrl = buildDownloadUrl(resultKey, "");
                        pointBean.setXmlUrl(downloadUrl);
                        checkPointSuccess(pointBean);
                    }
                }
            }
        }
    };

    /**
     * Scores the bean only when it is started and resultParameterNotEmpty holds; otherwise nothing
     * happens and a later callback tries again.
     */
    private void checkPointSuccess(PaperPointBean pointBean) {
        if (null == pointBean) {
            logInfo("checkPointSuccess pointBean == null");
            return;
        }
        if (pointBean.isPointStart() && pointBean.resultParameterNotEmpty()) {
            pointBean.setPointSuccess();
            // Stays true until all scores are set below, so the wait poll does not finish the
            // point in between.
            scoring = true;
            logInfo("checkPointSuccess true");
            // 评分成功后重新写一次xml文件
            String xmlPath = pointBean.getPointXmlPath();
            String xmlStr = pointBean.getXmlStr();
            // The XML must reach the file before the string is cleared, because the rejection
            // check below is given the path, not the string.
            FileUtils2.writeString(xmlStr, xmlPath);
            pointBean.setXmlStr("");
            pointBean.setErrorCodeMsg("170012", "\u8bc4\u5206\u6210\u529f");
            // 处理xml评分
            EtsXmlScoreBean xmlScoreBean = new EtsXmlScoreBean();
            // isRejected fills xmlScoreBean with the parsed score; a rejected answer gets 0 for
            // both converted and real score and is reported with status 104.
            boolean isReject = XmlScoreChecker.getInstance().isRejected(xmlPath, xmlScoreBean);
            float changeScore;
            if (isReject) {
                changeScore = 0;
            } else {
                changeScore = getChangeScore(pointBean, xmlScoreBean.getCurrentScore());
            }

            float realScore = isReject ? 0 : getRealScore(pointBean, changeScore);
            pointBean.setRealScore(realScore);
            pointBean.setPointScore(changeScore);
            pointBean.setXmlScoreBean(xmlScoreBean);
            pointBean.setReject(isReject);
            scoring = false;
            if (isReject) {
                // 被驳回上报
                new MarkReportRequest().reportStatus104(pointBean, false).send();
            }
        }
    }

    /**
     * 评测结束
     *
     * @param pointBean
     */
    public void finishRecord(PaperPointBean pointBean) {
        // Delivers the finished bean, whether success, error or timeout, to the listener; with no
        // listener the outcome is only logged.
        if (null != recordListener) {
            logInfo("finishRecord");
            recordListener.onPointLoaded(pointBean);
        } else {
            logInfo("finishRecord listener null");
        }
    }

    public void startEvaluate(Context context, PaperPointBean pointBean) {
        startEvaluate(context, pointBean, false);
    }

    /**
     * 开始评测
     *
     * @param context
     * @param pointBean
     * @param isReEvalulate 是否是重评。
     */
    public void startEvaluate(Context context, PaperPointBean pointBean, boolean isReEvalulate) {
        // Starts a session for the bean or records why it can't. A busy evaluator, or a missing
        // recording on re-evaluation, puts the bean in the error list; a blank pprResId also
        // zeroes its score. With isReEvalulate the saved file is written in one piece and the
        // session stopped at once, instead of waiting for live audio from addAudioStreamData.
        if (null == pointBean) {
            logInfo("startEvaluate pointBean == null");
            return;
        }
        String category = pointBean.getIseMarkType();
        String region = pointBean.getIseRegion();
        String resid = pointBean.getPprResId();
        String compressType = AppPrefsUtils.getAiCloudCompressType();
        String entityOrder = pointBean.getEntityOrder();
        String materialId = pointBean.getMaterialId();
        logInfo("startEvaluate" +
                " \r\n category = " + category +
                "\r\n compressType = " + compressType +
                "\r\n entityOrder = " + entityOrder +
                "\r\n materialId = " + materialId +
                "\r\n region = " + region +
                "\r\n pprResId = " + resid +
                "\r\n recordSeqId  = " + pointBean.getPointSeqId());
        // A null context, as passed by checkCanReEvaluate, cannot recreate the evaluator, so the
        // call just returns.
        if (null == evaluator) {
            logInfo("startEvaluate mIse == null");
            if (null != context) {
                createEvaluator(context);
            }
            if (null == evaluator) {
                return;
            }
        }
        // 正在评测，返回，添加到错误队列
        if (isEvaluating()) {
            // this.pointBean is not replaced here, so the running session's callbacks keep going
            // to its own bean.
            PointHelper.getInstance().addErrorPoint(pointBean);
            logInfo("startEvaluate isEvaluating return");
            return;
        }
        if (isBlankParam(resid)) {
            PointHelper.getInstance().addErrorPoint(pointBean);
            String msg = !isBlankParam(materialId) ? ("pprResId empty materialId = " + materialId)
                    : ("pprResId empty entityOrder = " + entityOrder);
            ToastUtils2.showShortToast(msg);
            // The bean becomes current and carries an error code; if the poll treats it as failed,
            // the blank id makes it report status -213 and skips the retry.
            this.pointBean = pointBean;
            pointBean.setPointStart();// 设置为已测试
            pointBean.setErrorCodeMsg("-9998", "pprResId empty");
            pointBean.setEmptyScore();//补0分
            logInfo("startEvaluate pprResId empty return");
            return;
        }
        File recordFile = null;
        if (isReEvalulate) {
            recordFile = new File(pointBean.getRecordLocalPath());
            if (!recordFile.exists() || !recordFile.isFile()) {
                PointHelper.getInstance().addErrorPoint(pointBean);
                logInfo("reStartEvaluate recordFile not exists");
                return;
            }
        }
        // Queued as waiting and made current before starting, so every callback from this session
        // lands on this bean.
        PointHelper.getInstance().addWaitPoint(pointBean);
        this.pointBean = pointBean;
        evaluator.setParameter("category", category);// 题型
        evaluator.setParameter("res_id", resid);// 文本id
        evaluator.setParameter("region", region);
        evaluator.setParameter("aue", compressType);// 音频格式
        pointBean.setPointStart();//设置为已开始评测
        logInfo("startEvaluate pointBean = " + JsonUtils.toJson(pointBean));
        evaluator.startEvaluating("ets", null, evaluatorListener);
        if (isReEvalulate) {
            byte[] audioByteData = FileUtils2.readWavData(recordFile);
            if (null != audioByteData) {
                logInfo("startEvaluate audioData = " + audioByteData.length);
                try {
                    // Waits 100 ms after starting before writing the file; an interrupt is only
                    // logged and the audio is still written.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logInfo("startEvaluate InterruptedException");
                }
                evaluator.writeAudio(audioByteData, 0, audioByteData.length);
                evaluator.stopEvaluating();
            }
        }
    }

    /**
     * 获取工程真实的实际分数
     *
     * @param changeScore
     * @return
     */
    public float getRealScore(PaperPointBean pointBean, float changeScore) {
        // Scales the converted score to the point's maximum as changeScore × maxScore / 5, rounds
        // it to the graduation step when one is set, then to two decimals, and caps it at
        // maxScore. Example: changeScore 3.7, maxScore 2, graduation 0 gives 1.48.
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("getRealScore");
        float totalScore = pointBean.getMaxScore();
        float realScore = 0;
        if (totalScore > 0) {
            realScore = changeScore * totalScore / 5f;
            logBuilder.append(" >> realScore >> ").append(totalScore).append("*").append(changeScore).append("/5 >> ").append(realScore);
            float graduation = pointBean.getGraduation();// 获取梯度
            if (graduation > 0) {
                realScore = StorageHelper.roundUpToStep(realScore, graduation);
                logBuilder.append(" >> parseFloatMinScale >> ").append(realScore);
            }
            realScore = StorageHelper.toFloatTwoDecimals(Float.valueOf(realScore));
            logBuilder.append(" >> parseFloatD2 >> ").append(realScore);
        }
        // Caps at the maximum; with a non-positive maximum, realScore stays 0 and this returns
        // that maximum itself.
        if (realScore >= totalScore) {
            realScore = totalScore;
        }
        logInfo(logBuilder.toString());
        return realScore;
    }

    public void destroy() {
        // Nulling the field sends later calls down their null paths and lets startEvaluate
        // recreate the evaluator when given a context.
        logInfo("destroy");
        if (null != evaluator) {
            evaluator.destroy();
            evaluator = null;
        }
    }

    public boolean isBlankParam(String str) {
        return StorageHelper.isEmpty(str);
    }

    /**
     * Stamps the current bean with the start of waiting, which the handler's 30 s timeout measures
     * from, and starts polling.
     */
    public void markWaitStart() {
        if (null == pointBean) {
            logInfo("checkCanReEvaluate pointBean null 1");
            return;
        }
        pointBean.setPointPointStamp(System.currentTimeMillis());
        sendWaitMessage();
    }

    /**
     * Decides the bean's next step on each poll. Nothing happens until recording ends. On success
     * it finishes and reports 105, unless scores are still being computed. While a session runs it
     * polls again. On error it either re-evaluates from the saved file or gives up with a zero
     * score. Without an evaluator it parks the bean in the error list.
     */
    public void checkCanReEvaluate(PaperPointBean pointBean) {
        if (null == pointBean) {
            logInfo("checkCanReEvaluate pointBean null 2");
            return;
        }
        if (!pointBean.isRecordEnd()) {
            logInfo("checkCanReEvaluate not recordEnd");
            return;
        }
        if (pointBean.isPointSuccess()) {
            logInfo("checkCanReEvaluate point success");
            removeWaitMessage();// 需要第一时间移除评分等待中
            // Finishing while scoring is set would hand over a bean whose scores are not yet
            // final.
            if (!scoring) {
                pointBean.setErrorCodeMsg("170012", "\u8bc4\u5206\u6210\u529f");
                finishRecord(pointBean);
                new MarkReportRequest().reportStatus105(pointBean, false).send();// 累积上报评测成功
            } else {
                sendWaitMessage();// 正在解析分数，再等待
            }
        } else if (pointBean.isRecordEnd() &&
                isEvaluating()) {
            // 录音结束
            logInfo("checkCanReEvaluate point ing");
            sendWaitMessage();// 正在评分，等待最大30s
        } else if (pointBean.isRecordEnd() &&
                evaluator != null &&
                !isEvaluating() &&
                pointBean.isPointError()) {
            // Codes that don't parse as integers become whatever toIntSafe returns and go down the
            // normal retry path.
            int errorCode = StorageHelper.toIntSafe(pointBean.getPointErrorCode());
            logInfo("checkCanReEvaluate point error " + errorCode);
            // 需要第一时间移除评分等待中
            removeWaitMessage();
            // These two codes are not retried: the bean is turned into a rejected success with
            // zero scores and finished immediately.
            if (errorCode == 68673 || errorCode == 10118) {
                dealSpecialCode(pointBean, pointBean.getPointSessionId(), false);
                finishRecord(pointBean);
                return;
            }
            if (isBlankParam(pointBean.getPprResId())) {
                // 资源为空上报
                new MarkReportRequest().reportStatusMinus213(pointBean, false).send();
            } else {
                // 引擎返回错误上报
                new MarkReportRequest().reportPprStatus1001(pointBean, false, errorCode).send();
            }
            // Example: for a count starting at 0, failures re-evaluate with counts 1, 2 and 3; at
            // 3 the count is no longer below 3 and the point is given up.
            int count = pointBean.getPointCount();
            logInfo("checkCanReEvaluate pointCount = " + count);
            // 录音结束 且 评测错误
            boolean isLessEvaluateCount = count < 3;
            boolean isNetConnection = NetworkUtils.isNetworkConnected();
            String code = pointBean.getPprResId();
            boolean isRecordTextIdNotEmpty = !isBlankParam(code);
            // 如果未测试成功，且重试次数小于3，且录音文件存在，则重评
            if (isLessEvaluateCount
                    && isNetConnection
                    && isRecordTextIdNotEmpty
                    && pointBean.getRecordLocalFile().exists()) {
                // The new stamp gives each retry its own 30 s window; startEvaluate reads the
                // saved recording because isReEvalulate is true.
                pointBean.setPointCount(count + 1);
                pointBean.setPointPointStamp(System.currentTimeMillis());
                startEvaluate(null, pointBean, true);// 重回队列前不要移除
                sendWaitMessage();
            } else {
                // 网络判断
                if (!isNetConnection) {
                    // 点读没测试返回网络异常
                    pointBean.setErrorCodeMsg("170017", "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\uff01");
                } else {
                    // 点读评分失败
                    pointBean.setErrorCodeMsg("170011", "\u8bc4\u5206\u5931\u8d25");
                }
                // A lost network takes precedence over a general scoring failure in the stored
                // code.
                pointBean.setEmptyScore();// 测试错误返回0分
                PointHelper.getInstance().addErrorPoint(pointBean);
                finishRecord(pointBean);
                new MarkReportRequest().reportStatus103(pointBean, false, errorCode).send();// 累积上报评测异常
            }
        } else if (evaluator == null) {
            // With no evaluator nothing can progress, so polling stops and the bean is parked;
            // finishRecord is not called on this path.
            removeWaitMessage();
            logInfo("checkCanReEvaluate mIse == null addError");
            // 引擎未初始化
            PointHelper.getInstance().addErrorPoint(pointBean);
        } else {
            // Any other state, such as a finished session with neither result nor error yet, keeps
            // polling until callbacks complete the bean or the timeout fires.
            logInfo("checkCanReEvaluate point wait");
            sendWaitMessage();// 引擎正在评测中
        }
    }

    /**
     * Forwards live audio only while a session runs; chunks before start or after stop are
     * dropped, and writeAudio exceptions are logged, not passed to the recording caller.
     */
    public void addAudioStreamData(byte[] audioData, int size) {
        if (null == evaluator) {
            return;
        }
        try {
            if (isEvaluating()) {
                evaluator.writeAudio(audioData, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError("addAudioStreamData Exception", e);
        }
    }

    /**
     * 获取下载地址
     *
     * @param key
     * @param tag
     * @return
     */
    public String buildDownloadUrl(String key, String tag) {
        // Picks the download host from the first two characters of the trimmed, lower-cased key,
        // and uses a fixed host for blank keys or keys of two or fewer characters. The untrimmed
        // key and the tag are then appended. Example: key "AB12" with tag "" selects "ab" and ends
        // with "AB12".
        String buildUrl = null;
        if (!isBlankParam(key)) {
            String prefixKey = key.trim();
            prefixKey = prefixKey.toLowerCase();
            if (prefixKey.length() > 2) {
                buildUrl = String.format("http://meepo-%s.xf-yun.com/download?key=", prefixKey.substring(0, 2));
            }
        }
        if (buildUrl == null) {
            buildUrl = "http://meepo-dx.xf-yun.com/download?key=";
        }
        buildUrl += key + tag;
        return buildUrl;
    }

    /**
     * Converts the XML's raw score. When both it and the des score are positive, a positive
     * category ratio gives raw × ratio + category offset, otherwise raw × des score. The result is
     * then clamped and rounded to two decimals. Example: raw 4, ratio 0.9, offset 0.2 gives 3.8;
     * with no ratio and des score 1.2 it gives 4.8 before clamping.
     */
    public float getChangeScore(PaperPointBean pointBean, float currentScore) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("getChangeScore ");
        float changeScore;
        float radio = pointBean.getDesScore();
        changeScore = currentScore;
        logBuilder.append(changeScore);
        if (changeScore > 0 && radio > 0) {
            float categoryRadio = pointBean.getDesCategoryScore();
            float categoryChange = pointBean.getDesCategoryChange();
            logBuilder.append(" >> des >> ").append(changeScore).append("*");
            if (categoryRadio > 0) {
                changeScore = changeScore * categoryRadio + categoryChange;
                logBuilder.append(categoryRadio).append("+").append(categoryChange);
            } else {
                changeScore = changeScore * radio;
                logBuilder.append(radio);
            }
            logBuilder.append(" >> ").append(changeScore);
        }
        changeScore = StorageHelper.clampScore(changeScore);
        changeScore = StorageHelper.toFloatTwoDecimals(Float.valueOf(changeScore));
        logBuilder.append(" >> parseFloatD2 >> ").append(changeScore);
        logInfo(logBuilder.toString());
        return changeScore;
    }

    /**
     * 处理特定code
     *
     * @param pointBean
     * @param sessionId
     * @param isReevaluate
     */
    public void dealSpecialCode(PaperPointBean pointBean, String sessionId, boolean isReevaluate) {
        // Forces the bean into a finished, rejected state with zero scores and cleared XML and
        // URLs, then reports both 104 and 105; callers still need to call finishRecord.
        logInfo("dealSpecialCode");
        pointBean.setPointStart();
        pointBean.setXmlStr("");
        pointBean.setPointSessionId(sessionId);
        pointBean.setRecordUrl("");
        pointBean.setXmlUrl("");
        pointBean.setErrorCodeMsg("170012", "\u8bc4\u5206\u6210\u529f");
        pointBean.setPointSuccess();
        pointBean.setRealScore(0);
        pointBean.setPointScore(0);
        pointBean.setXmlScoreBean(new EtsXmlScoreBean());
        pointBean.setReject(true);
        new MarkReportRequest().reportStatus104(pointBean, isReevaluate).send();// 上报被驳回
        new MarkReportRequest().reportStatus105(pointBean, isReevaluate).send();// 累积上报评测成功
    }

    public void logInfo(String message) {
        FileLogUtils.debug("EtsSpeechManager", message);
    }

    public void logError(String message, Throwable throwable) {
        FileLogUtils.logWithStack("EtsSpeechManager", message, throwable);
    }

    /**
     * Runs on the main looper, so polling, timeouts and finishRecord from polls all happen on the
     * main thread.
     */
    private final Handler waitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    if (null == pointBean) {
                        break;
                    }
                    // A poll with no current bean or no positive stamp schedules nothing, which
                    // ends the loop.
                    long startStamp = pointBean.getPointPointStamp();
                    if (startStamp > 0) {
                        // Math.abs keeps the elapsed time non-negative. Example: a stamp 31000 ms
                        // old takes the timeout path; one 12000 ms old calls checkCanReEvaluate.
                        long pastTime = Math.abs(System.currentTimeMillis() - startStamp);
                        logInfo("wait seqId = " + pointBean.getPointSeqId() + " , space = " + pastTime);
                        // 评分等待超过30s视为超时
                        if (pastTime >= 30000L) {
                            // On timeout, pending polls are dropped and a running session
                            // cancelled, then the bean is zeroed, parked, finished and reported as
                            // 103 with code 10114.
                            waitHandler.removeMessages(7);
                            if (null != evaluator && isEvaluating()) {
                                evaluator.cancel();
                            }
                            pointBean.setErrorCodeMsg("170010", "\u8bc4\u5206\u8d85\u65f6");
                            pointBean.setEmptyScore();// 测试错误返回0分
                            PointHelper.getInstance().addErrorPoint(pointBean);
                            finishRecord(pointBean);
                            // 累积上报评测异常
                            new MarkReportRequest().reportStatus103(pointBean, false, 10114).send();
                        } else {
                            checkCanReEvaluate(pointBean);
                        }
                    }
                    break;
            }
        }
    };
}
