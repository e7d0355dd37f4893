/*
 * Builds the record (PaperPointBean) for one answered item of a paper. For a normal item it copies
 * identity, scoring and engine fields from the item's section; for a dialogue item it copies them
 * from the dialogue item itself. Each builder names the point after the item's recording file,
 * which it may delete first, so only the file's name is kept. buildPaperPoint also sets exam and
 * score-display fields that buildDialoguePoint leaves at their defaults.
 */
package com.zaltator.secondary.utils;

import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.model.bean.SectionItemBean;

import java.io.File;

public class PaperPointFactory {

    /**
     * Returns null when either bean is missing or when the paper has no section for the item's
     * entity order, so callers must handle null.
     */
    public static PaperPointBean buildPaperPoint(PaperBean paperBean, ChildPaperItemBean paperItemBean, String courseType, String resId, String workId, String mistakeId) {
        PaperPointBean bean = new PaperPointBean();
        if (paperItemBean == null) {
            return null;
        }
        if (paperBean == null) {
            return null;
        }
        SectionItemBean sectionBean = paperBean.getSectionItemBean(paperItemBean.getEntityOrder());
        if (sectionBean == null) {
            return null;
        }
        // The file is resolved from the item and the paper id. For course types matching isType9
        // it is deleted here, but its name is still used as the record name below.
        File wavFile = StorageHelper.buildRecordFile(paperItemBean, paperBean.getPaperId());
        if (StorageHelper.isType9(courseType)) {
            wavFile.delete();
        }
        String category = sectionBean.getCategory();
        bean.setWorkId(workId);
        bean.setResId(resId);
        bean.setMistakeId(mistakeId);
        bean.setCourseType(courseType);
        bean.setSetId(sectionBean.getPaperId());
        bean.setEntityId(sectionBean.getEntityId());
        bean.setOrder(sectionBean.getOrder());
        bean.setPprResId(sectionBean.getPprResId());
        bean.setPprMarkType(sectionBean.getPprMarkType());
        bean.setCategory(sectionBean.getCategory());
        bean.setEngineArea(sectionBean.getEngineArea());
        bean.setPracticeType(sectionBean.getPracticeType());
        // Called after set id, entity id, order and the other section fields are copied, the same
        // order buildDialoguePoint uses.
        bean.createPointSeqId();
        bean.setNewStruct(sectionBean.isNewStruct());
        bean.setMaxScore(sectionBean.getMaxScore());
        bean.setRecordName(wavFile.getName());
        bean.setXmlParentName(sectionBean.getFileName());
        // 1 marks a single-exam paper and 0 marks any other paper.
        bean.setCorrect(paperBean.isSingleExam() ? 1 : 0);
        if (StorageHelper.isTypeInEitherGroup(courseType)) {
            // With rate scaling on for this resource the graduation is 1/8, which is 0.125;
            // otherwise it is 0.
            float grade = AppPrefsUtils.isRateScaleEnabled(resId) ? 1f / 8f : 0f;
            bean.setGraduation(grade);
            bean.setDesScore(AppPrefsUtils.getResScoreDes(resId));
            // Category score and category change are read only when the described score is
            // positive; at 0 or less they keep their defaults.
            if (bean.getDesScore() > 0) {
                bean.setDesCategoryScore(AppPrefsUtils.getCategoryScore(resId, category));
                bean.setDesCategoryChange(AppPrefsUtils.getCategoryScoreChange(resId, category));
            }

        }
        return bean;
    }

    /**
     * Unlike buildPaperPoint, neither argument is null-checked and the recording file is deleted
     * for every course type. Correct, graduation and the described scores are never set.
     */
    public static PaperPointBean buildDialoguePoint(DialoguePaperItemBean paperItemBean, ChildPaperItemBean itemBean, String courseType, String resId, String workId, String mistakeId) {
        PaperPointBean bean = new PaperPointBean();
        File wavFile = StorageHelper.buildRecordFile(itemBean, paperItemBean.getPaperId());
        wavFile.delete();
        bean.setWorkId(workId);
        bean.setResId(resId);
        bean.setMistakeId(mistakeId);
        bean.setCourseType(courseType);
        bean.setSetId(paperItemBean.getPaperId());
        bean.setEntityId(paperItemBean.getEntityId());
        bean.setOrder(paperItemBean.getOrder());
        bean.setPprResId(paperItemBean.getPprResId());
        bean.setPprMarkType(paperItemBean.getPprMarkType());
        bean.setCategory(paperItemBean.getCategory());
        bean.setEngineArea(paperItemBean.getEngineArea());
        bean.setPracticeType(paperItemBean.getPracticeType());
        bean.createPointSeqId();
        bean.setNewStruct(paperItemBean.isNewStruct());
        bean.setMaxScore(paperItemBean.getMaxScore());
        bean.setRecordName(wavFile.getName());
        bean.setXmlParentName(paperItemBean.getFileName());
        return bean;
    }


}
