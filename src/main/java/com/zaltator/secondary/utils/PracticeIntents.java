/*
 * Builds the Intents that open the practice screens (subject, exam, wait, result and answer
 * activities). Each stores the paper, mock, homework and mistake beans and a few options as
 * extras. Receiving activities must read these extras under the exact string keys used here, so
 * changing a key here means changing it there too. Each intent sets FLAG_ACTIVITY_SINGLE_TOP, so
 * starting a screen already on top delivers the intent through onNewIntent instead of stacking a
 * copy.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.content.Intent;

import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.MistakeBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.ui.learn.practice.PracticeAnswerAct;
import com.zaltator.secondary.ui.learn.practice.PracticeExamAct;
import com.zaltator.secondary.ui.learn.practice.PracticeResultAct;
import com.zaltator.secondary.ui.learn.practice.PracticeSubjectAct;
import com.zaltator.secondary.ui.learn.practice.PracticeWaitAct;

public class PracticeIntents {

    /**
     * Carries only the paper and mock beans; either may be null, since putExtra accepts null
     * values.
     */
    public static Intent getPracticeSubjectIntent(Context context, PaperBean paperBean , SetMockBean setMockBean){
        Intent intent = new Intent(context, PracticeSubjectAct.class);
        intent.putExtra("k_paper_bean", paperBean);
        intent.putExtra("k_mock_bean", setMockBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * isCorrect is stored under the key exam_is_restart, while the two index values and
     * lastUseTime are passed through as ints.
     */
    public static Intent getPracticeExamIntent(Context context, PaperBean paperBean , SetMockBean setMockBean, HomeworkListItemRes homeworkRes, MistakeBean mistakeEntryRes, MistakeEntityBean mistakeEntityBean , boolean isCorrect , int sectionIndex , int sectionItemIndex , int lastUseTime){
        Intent intent = new Intent(context, PracticeExamAct.class);
        intent.putExtra("k_paper_bean", paperBean);
        intent.putExtra("k_mock_bean", setMockBean);
        //作业详情
        intent.putExtra("k_homework_bean", homeworkRes);
        //错题
        intent.putExtra("k_mistake_bean", mistakeEntryRes);
        //错题二次交卷
        intent.putExtra("k_mistake_entity_bean", mistakeEntityBean);
        //重新开始
        intent.putExtra("exam_is_restart", isCorrect);
        //从那个大题进入？
        intent.putExtra("k_section_index",sectionIndex);
        intent.putExtra("k_section_item_index" , sectionItemIndex);
        intent.putExtra("k_last_use_time" , lastUseTime);

        // setFlags replaces any existing flags, so a caller that needs more, such as
        // FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context, must add them to the
        // returned intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Takes the same beans as the exam intent plus lastUseTime, but no restart flag or index
     * values.
     */
    public static Intent getPracticeWaitIntent(Context context, PaperBean paperBean , SetMockBean setMockBean , HomeworkListItemRes homeworkRes, MistakeBean mistakeEntryRes, MistakeEntityBean mistakeEntityBean , int lastUseTime){
        Intent intent = new Intent(context, PracticeWaitAct.class);
        intent.putExtra("k_paper_bean", paperBean);
        intent.putExtra("k_mock_bean", setMockBean);
        //作业详情
        intent.putExtra("k_homework_bean", homeworkRes);
        //错题
        intent.putExtra("k_mistake_bean", mistakeEntryRes);
        //错题二次交卷
        intent.putExtra("k_mistake_entity_bean", mistakeEntityBean);
        intent.putExtra("k_last_use_time" , lastUseTime);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Uses the same five bean keys as the exam and wait intents, adding the jump source and
     * mistake flag in place of timing and index values.
     */
    public static Intent getPracticeResultIntent(Context context, PaperBean paperBean , SetMockBean setMockBean , HomeworkListItemRes homeworkRes, MistakeBean mistakeEntryRes, MistakeEntityBean mistakeEntityBean ,
                                                 int jumpFrom , boolean mistakeFormCorrect){
        Intent intent = new Intent(context, PracticeResultAct.class);
        intent.putExtra("k_paper_bean", paperBean);
        intent.putExtra("k_mock_bean", setMockBean);

        //作业详情
        intent.putExtra("k_homework_bean", homeworkRes);
        //错题
        intent.putExtra("k_mistake_bean", mistakeEntryRes);

        //错题二次交卷
        intent.putExtra("k_mistake_entity_bean", mistakeEntityBean);
        //跳转来源
        intent.putExtra("k_jump_from" , jumpFrom);
        //错题类型
        intent.putExtra("k_mistake_form_correct" , mistakeFormCorrect);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * The widest of the builders: everything the result intent sets, plus k_section_index,
     * k_can_single_exam and k_last_use_time.
     */
    public static Intent getPracticeAnswerIntent(Context context , PaperBean paperBean  , SetMockBean setMockBean ,HomeworkListItemRes homeworkRes,  MistakeBean mistakeEntryRes, MistakeEntityBean mistakeEntityBean ,
                                                 int jumpFrom , boolean isMistakeFormCorrect , int sectionIndex , boolean canSingleExam , int lastUseTime){
        Intent intent = new Intent(context, PracticeAnswerAct.class);
        intent.putExtra("k_paper_bean", paperBean);
        intent.putExtra("k_mock_bean", setMockBean);

        //作业详情
        intent.putExtra("k_homework_bean", homeworkRes);
        //错题
        intent.putExtra("k_mistake_bean", mistakeEntryRes);
        //错题二次交卷
        intent.putExtra("k_mistake_entity_bean", mistakeEntityBean);
        //跳转来源
        intent.putExtra("k_jump_from" , jumpFrom);
        //错题类型
        intent.putExtra("k_mistake_form_correct" , isMistakeFormCorrect);
        intent.putExtra("k_section_index" , sectionIndex);
        intent.putExtra("k_can_single_exam" , canSingleExam);
        intent.putExtra("k_last_use_time" , lastUseTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

}
