/*
 * Loads scores from the server and writes them into a PaperBean's items as user answers.
 * syncHomeworkAnswer reads homework info and fetchAndApplyScores reads score details. Both turn
 * the results into GetScoreBean values, pass each one to applyScore and then save the paper
 * through AppPrefsUtils. applyScore finds the item by entity order and settles the score and
 * maximum. It also pulls sub-scores and answer content from the detail JSON and starts a download
 * of the item's XML file. ScoreListener callbacks run only after the paper has been updated.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.listener.EmptyDownloadListener;
import com.zaltator.secondary.listener.ScoreListener;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperJsonBean;
import com.zaltator.secondary.model.bean.GetScoreBean;
import com.zaltator.secondary.model.bean.GetScoreRes;
import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.model.bean.HomeworkInfoScoreItem;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.event.DownloadXmlEvent;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.homework.HomeworkInfoRequest;
import com.zaltator.secondary.e.sync.ScoreDetailRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评分数据同步/应用工具
 */
public class ScoreSyncUtils {

    private static final String TAG = "PointUtils";

    public void syncHomeworkAnswer(final Context context, final PaperBean paper, String homeworkId, final String resId, final String type, final boolean checkComplete, final ScoreListener listener) {
        HomeworkInfoRequest request = new HomeworkInfoRequest(context);
        request.setHomeworkId(homeworkId);
        request.setResourceId(resId);
        request.setCallback(new ResultListener<HomeworkInfoRes>() {
            @Override
            public void onSuccess(HomeworkInfoRes res) {
                // The last complete attempt is used only when the caller asks for it, the current
                // attempt is below 100 and the last attempt carries scores; e.g. complete 60 with
                // three last scores applies those three and skips clearing and saving.
                boolean isFinal = (checkComplete && res.getComplete() < 100
                        && res.getLastComplete() != null && res.getLastComplete().getScore() != null && res.getLastComplete().getScore().size() > 0);
                FileLogUtils.debug(TAG, "syncServerWorkAnswer onSuccess isLast = " + isFinal +
                        " [ dealLastComplete = " + checkComplete + " , complete = " + res.getComplete() + " ]");

                if (isFinal) {
                    applyHomeworkScores(paper, res.getLastComplete(), type);

                } else if (res.getScore() != null && !res.getScore().isEmpty()) {
                    // Current scores replace what the paper holds: old answers are cleared first,
                    // and the paper is then saved with the homework flag set.
                    PaperUtils.getInstance().clearAnswers(paper);
                    applyHomeworkScores(paper, res, type);
                    AppPrefsUtils.savePaper(true, paper, resId, homeworkId, "");
                }

                // Reached after either branch, and also when neither branch applied anything.
                if (listener != null) {
                    listener.onHomeworkInfoLoaded(res);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onScoreError(errorCode, errorMsg);
                }
            }
        });
        request.send();
    }

    /**
     * Ids and orders become strings by concatenation, and each bean goes in with scoredByOwn
     * false, so the server's real score is kept.
     */
    public void applyHomeworkScores(PaperBean paper, HomeworkInfoRes res, String type) {
        if (res.getScore() != null && !res.getScore().isEmpty()) {
            for (HomeworkInfoScoreItem item : res.getScore()) {
                GetScoreBean bean = new GetScoreBean();
                bean.setEntityId("" + item.getEntityId());
                bean.setOrder("" + item.getOrder());
                bean.setRealScore(item.getRealScore());
                bean.setEngineScore(item.getEngineScore());
                bean.setDetail(item.getDetail());
                bean.setAudioUrl(item.getAudioUrl());
                bean.setXmlUrl(item.getXmlUrl());
                applyScore(paper, bean, null, type, false);
            }
        }
    }

    public void fetchAndApplyScores(Context context, final PaperBean paper, final String type, final String resId, final ScoreListener listener) {
        // A null paper ends the call with no request and no listener callback.
        if (paper == null) {
            return;
        }

        ScoreDetailRequest request = new ScoreDetailRequest(context);
        request.setResourceId(resId);
        request.setSetId(paper.getPaperId());
        request.setCallback(new ResultListener<GetScoreRes>() {
            @Override
            public void onSuccess(GetScoreRes res) {
                // Scores are applied as the server gave them, then the paper is saved with the
                // homework flag cleared.
                if (!res.isEmpty()) {
                    applyScoreList(paper, res.getScore(), type, false);
                    AppPrefsUtils.savePaper(false, paper, resId, "", "");
                }

                if (listener != null) {
                    listener.onScoreLoaded(res);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onScoreError(errorCode, errorMsg);
                }
            }
        });
        request.send();
    }

    public void applyScoreList(PaperBean paper, List<GetScoreBean> scores, String type, boolean scoredByOwn) {
        for (int i = 0; i < scores.size(); i++) {
            // scoredByOwn passes straight through, so true makes applyScore compute each score
            // from its engine score.
            applyScore(paper, scores.get(i), null, type, scoredByOwn);
        }
    }

    private float toFloatValue(Object value) {
        return StorageHelper.toFloatTwoDecimals(value);
    }

    /**
     * Writes one score into the matching item of the paper. preferredOrder is null on the first
     * call and is set only on the single retry below.
     */
    private void applyScore(PaperBean paper, GetScoreBean scoreBean, String preferredOrder, String type, boolean scoredByOwn) {
        SectionBean matchedSection = null;
        SectionItemBean matchedItem = null;
        boolean fillBlanksMatched = false;

        String targetOrder = (StorageHelper.isEmpty(preferredOrder) ? scoreBean.getEntityOrder() : preferredOrder);

        List<SectionBean> sections = paper.getSectionData();
        // The label lets a match end both loops at once. Multi-part items (fill-in-blank sections
        // or items with more than one part) match on the part before the first underscore, so item
        // order 12_3 accepts targets 12_1 and 12_2; other items need the exact order.
        search: for (int i = 0; i < sections.size(); i++) {
            matchedSection = sections.get(i);
            List<SectionItemBean> items = matchedSection.getSectionItemData();
            for (int j = 0; j < items.size(); j++) {
                matchedItem = items.get(j);
                String itemOrder = matchedItem.getEntityOrder();
                boolean multiPart = (QuestionTypeUtils.isFillInBlanks(matchedSection.getCategory()) || matchedItem.getItemCount() > 1);
                if (multiPart) {
                    if (targetOrder.startsWith(itemOrder.split("_")[0] + "_")) {
                        fillBlanksMatched = true;
                        break search;
                    }
                } else {
                    if (targetOrder.equals(itemOrder)) {
                        break search;
                    }
                }
            }
        }

        // matchedItem stays on the last item scanned when nothing matched, so this return happens
        // only when the paper has no items; the next check handles the no-match case.
        if (matchedItem == null) {
            return;
        }

        // With no match the call retries once with the entity id plus _1, e.g. 35_2 becomes 35_1.
        // A target that already ends in _1 stops here, which limits the recursion to one level.
        // The retry still uses the bean's own entity order as the answer id.
        if (!fillBlanksMatched && !targetOrder.equals(matchedItem.getEntityOrder())) {
            String fallbackOrder = scoreBean.getEntityId() + "_1";
            if (!targetOrder.endsWith("_1")) {
                applyScore(paper, scoreBean, fallbackOrder, type, scoredByOwn);
            }
            return;
        }

        if (targetOrder.equals(matchedItem.getEntityOrder()) || fillBlanksMatched) {
            String realOrder = scoreBean.getEntityOrder();
            float realScore = 0.0f;

            // Engine scores are taken as out of 5: maximum 10 with engine 4 gives 10 * 4 / 5 = 8.
            // Choice and fill-in items use the maximum of the correct answer whose id equals the
            // order, and they return with nothing changed when no answer has that id.
            if (scoredByOwn) {
                float engine = StorageHelper.toFloatSafe(scoreBean.getEngineScore());
                if (QuestionTypeUtils.isChoose(matchedItem.getCategory()) || QuestionTypeUtils.isFillInBlanks(matchedItem.getCategory())) {
                    boolean found = false;
                    List<AnswerBean> answers = matchedItem.getCorrectAnswer();
                    for (AnswerBean ans : answers) {
                        if (TextUtils.equals(ans.getId(), realOrder)) {
                            realScore = ans.getMaxScore() * engine / 5.0f;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return;
                    }
                } else {
                    realScore = matchedItem.getMaxScore() * engine / 5.0f;
                    // The 0.125 step applies only to types in either group whose detail has the
                    // default rate scale.
                    if (StorageHelper.isTypeInEitherGroup(type) && isDefaultRateScale(scoreBean.getDetail())) {
                        realScore = StorageHelper.roundUpToStep(realScore, 0.125f);
                    }
                }
                // The computed score goes back into the bean because the code below reads the
                // score from there.
                scoreBean.setRealScore("" + toFloatValue(realScore));
            }

            List<AnswerBean> answerList = matchedItem.getUserAnswerData();
            boolean answerExists = false;
            AnswerBean targetAnswer = null;
            // Starts as the item's maximum; an existing answer with the same order supplies its
            // own maximum instead.
            float maxGain = matchedItem.getMaxScore();
            if (answerList != null && !answerList.isEmpty()) {
                for (int i = 0; i < answerList.size(); i++) {
                    targetAnswer = answerList.get(i);
                    String answerId = targetAnswer.getId();
                    // Three-part ids are compared without their middle part, e.g. 35_1_2 is
                    // matched as 35_2, which is the form the choice branch below writes.
                    String[] answerIdParts = answerId.split("_");
                    if (answerIdParts.length == 3) {
                        answerId = answerIdParts[0] + "_" + answerIdParts[2];
                    }

                    if (realOrder.equals(answerId)) {
                        answerExists = true;
                        break;
                    }
                }

                // When nothing matched, targetAnswer still holds the last answer scanned, so a new
                // answer is appended instead of reusing it.
                if (answerExists) {
                    maxGain = targetAnswer.getMaxScore();
                } else {
                    targetAnswer = new AnswerBean();
                    answerList.add(targetAnswer);
                }
            } else {
                // A missing or empty list is replaced by a new list holding one answer, and that
                // list is set on the item.
                answerList = new ArrayList<AnswerBean>();
                matchedItem.setUserAnswerData(answerList);
                targetAnswer = new AnswerBean();
                answerList.add(targetAnswer);
            }

            String answerId = realOrder;
            // Choice sections under either type group store a three-part id built from the entity
            // id, 1 and the order.
            if (QuestionTypeUtils.isChoose(matchedSection.getCategory())) {
                if (StorageHelper.isTypeInEitherGroup(type)) {
                    answerId = scoreBean.getEntityId() + "_1_" + scoreBean.getOrder();
                }
            }

            String answerContent = scoreBean.getAudioUrl();
            float currentScore = toFloatValue(scoreBean.getRealScore());

            // The XML download starts whether or not a detail string is present.
            downloadXmlFile(matchedItem, scoreBean.getXmlUrl());
            String detailStr = scoreBean.getDetail();
            if (!StorageHelper.isEmpty(detailStr)) {
                try {
                    String category = matchedSection.getCategory();
                    JSONObject detailJson = new JSONObject(detailStr);
                    // When "choose" is absent the answer keeps the audio URL and the category
                    // branch still runs.
                    answerContent = detailJson.optString("choose", answerContent);

                    // Choice, fill-in and listen-judge scores come from total_score; getString
                    // throws when that key is missing, which lands in the catch and leaves the
                    // bean's score in place.
                    if (QuestionTypeUtils.isChoose(category) || QuestionTypeUtils.isFillInBlanks(category) || QuestionTypeUtils.isListenJudge(category)) { // 选择和填空

                        currentScore = StorageHelper.toFloatSafe(detailJson.getString("total_score"));
                        targetAnswer.setCurrentScore(currentScore);

                        List<AnswerBean> answers = matchedItem.getCorrectAnswer();

                        // Own scoring looks up the maximum and standard answer by answer id.
                        // Server scores index the correct answers by the 1-based order, e.g. order
                        // 2 reads index 1, and an order out of range keeps the earlier maximum.
                        if (scoredByOwn) {
                            String targetId = scoreBean.getEntityOrder();

                            // 找不到对应的标准答案时保留原有满分
                            for (AnswerBean ans : answers) {
                                if (TextUtils.equals(ans.getId(), targetId)) {
                                    maxGain = ans.getMaxScore();
                                    targetAnswer.setMaxScore(maxGain);
                                    targetAnswer.setStandardAnswer(ans.getStandardAnswer());
                                    break;
                                }
                            }

                        } else {
                            int index = StorageHelper.toIntSafe(scoreBean.getOrder()) - 1;
                            if (index < answers.size() && index > -1) {
                                maxGain = answers.get(index).getMaxScore();
                                String standAnswerContent = answers.get(index).getStandardAnswer();
                                targetAnswer.setMaxScore(maxGain);
                                targetAnswer.setStandardAnswer(standAnswerContent);
                            }
                        }

                    } else if (QuestionTypeUtils.isListeningLyrics(category)) {

                        // The id, score, user answer and maximum set here are replaced by the
                        // assignments after the detail block, so the standard answer is what this
                        // branch leaves.
                        targetAnswer.setId(answerId);
                        targetAnswer.setCurrentScore(0);
                        targetAnswer.setUserAnswer("");
                        targetAnswer.setMaxScore(matchedItem.getMaxScore());

                        ChildPaperJsonBean childPaperJsonBean = matchedItem.getChildPaperJsonBean();
                        if (childPaperJsonBean != null) {
                            targetAnswer.setStandardAnswer(childPaperJsonBean.getValue());
                        }

                    } else if (QuestionTypeUtils.isCheckAnswers(category)) {
                        // As in the branch above, only the fixed standard answer outlasts the
                        // final assignments.
                        targetAnswer.setId(answerId);
                        targetAnswer.setCurrentScore(0);
                        targetAnswer.setUserAnswer("");
                        targetAnswer.setMaxScore(matchedItem.getMaxScore());
                        targetAnswer.setStandardAnswer("1");

                    } else if (QuestionTypeUtils.isReadSentenceOrWord(category)
                            && !StorageHelper.isType4(type) && !StorageHelper.isType6(type)) { // 跟读句子或单词
                        // Under isType4 or isType6, read-aloud items skip this branch and fall
                        // through to the sub-score branch.
                        targetAnswer.setId(answerId);
                        answerContent = scoreBean.getAudioUrl();

                    } else {
                        answerContent = scoreBean.getAudioUrl();
                        targetAnswer.setMaxScore(matchedItem.getMaxScore());

                        targetAnswer.setCurrentScore(toFloatValue(scoreBean.getRealScore()));

                        // All three sub-scores are required: getDouble throws when one is missing,
                        // and the catch then zeroes every sub-score.
                        float integrity = (float) detailJson.getDouble("integrity_score"); // 完整度

                        float fluency = (float) detailJson.getDouble("fluency_score");
                        float accuracy = (float) detailJson.getDouble("accuracy_score");

                        targetAnswer.setAccuracyScore(accuracy);
                        targetAnswer.setIntegrityScore(integrity);
                        targetAnswer.setFluencyScore(fluency);

                        // A non-HTTP XML value is taken as a local path and stored as it is; HTTP
                        // URLs were already handled by downloadXmlFile.
                        if (!StorageHelper.isHttpUrl(scoreBean.getXmlUrl())) {
                            matchedItem.setXmlLocalPath(scoreBean.getXmlUrl());
                        }
                    }

                } catch (Exception ex) {
                    // Any parse or lookup failure zeroes the sub-scores, but the final assignments
                    // below still run.
                    ex.printStackTrace();
                    targetAnswer.setAccuracyScore(0f);
                    targetAnswer.setIntegrityScore(0f);
                    targetAnswer.setFluencyScore(0f);
                }
            } else {
                targetAnswer.setAccuracyScore(0f);
                targetAnswer.setIntegrityScore(0f);
                targetAnswer.setFluencyScore(0f);
            }

            // These run for every outcome above and override values set inside the category
            // branches.
            targetAnswer.setCurrentScore(currentScore);
            targetAnswer.setUserAnswer(answerContent);
            targetAnswer.setMaxScore(maxGain);
            targetAnswer.setId(answerId);

        }
    }

    /**
     * Records the URL and a local path built from the item before checking the disk, so the item
     * points at the file even when it already exists and no download runs. The download goes into
     * that path's parent folder. On success a DownloadXmlEvent carrying the URL and entity order
     * is posted to the default EventBus.
     */
    public static void downloadXmlFile(final SectionItemBean item, final String xmlUrl) {
        if (!StorageHelper.isHttpUrl(xmlUrl)) {
            return;
        }
        item.setXmlNetPath(xmlUrl);

        String savePath = StorageHelper.buildXmlPath(item);
        item.setXmlLocalPath(savePath);
        File saveFile = new File(savePath);
        if (saveFile.exists()) {
            return;
        }
        String savePath2 = saveFile.getParentFile().getAbsolutePath();
        DownloadManager.getInstance().download(xmlUrl, savePath2, new EmptyDownloadListener() {

            @Override
            public void onSuccess(String filePath) {
                FileLogUtils.debug(TAG, "downloadXmlFile filePath = " + filePath);
                EventBus.getDefault().post(new DownloadXmlEvent(xmlUrl, item.getEntityOrder()));
            }
        });
    }

    /** detail 中 rate_scale 为 1 或未给出时返回 true */
    private boolean isDefaultRateScale(String detail) {
        // Empty detail and unparsable JSON also leave this at 1, so they count as the default
        // scale too.
        int rateScale = 1;
        if (!StorageHelper.isEmpty(detail)) {
            try {
                JSONObject json = new JSONObject(detail);
                if (json.has("rate_scale")) {
                    rateScale = json.getInt("rate_scale");
                }
            } catch (Exception e) {
                e.printStackTrace();
                rateScale = 1;
            }
        }
        FileLogUtils.debug(TAG, "dealScoreDetailData rateScale = " + rateScale + " , detail = " + detail);
        return rateScale == 1;
    }

}
