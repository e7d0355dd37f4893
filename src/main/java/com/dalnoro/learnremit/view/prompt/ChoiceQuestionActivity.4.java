package com.dalnoro.learnremit.view.prompt;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseActivity;
import com.dalnoro.learnremit.view.prompt.adapter.ChoiceAdapter;
import com.dalnoro.learnremit.view.prompt.bean.AudioResourceBean;
import com.dalnoro.learnremit.view.prompt.bean.ChoiceBean;
import com.dalnoro.learnremit.view.prompt.bean.QuestionBean;
import com.dalnoro.learnremit.weigth.StringUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoiceQuestionActivity extends BaseActivity {
    private TextView tvQuestionCount;//题数
    private TextView tvVoice;//语音提示
    private TextView tvRemindTime;//剩余时间
    private ImageView ivRecord;//录音图标
    private TextView tvQuestionContent;//问题内容
    private FrameLayout flSpeechAnalysis;//分析
    private LinearLayout ll_title; //题干描述上层容器
    private ImageView iv_topic;//话题
    private WebView wvStem, wvQuestionDesc;//题干
    private WebView wvQuestionContent;//题目

    private String exampleAudioUrl = "";
    private int stemType;//题型
    private int stemTypeDetail;//二级题型
    private List<ChoiceBean> choiceList;//选择列表
    private ChoiceAdapter choiceAdapter;//选择选项适配器

    private int yourChoiceAnswer = -1;//你选择出来的答案
    private String rightNumber, userOptionNumber;//正确答案、用户选择的选项

    private List<QuestionBean.OutFtfdEnStemDtoListDTO.OutFtfdPredDtoDTO> audioUrlList = new ArrayList<>();//存题干的音频
    private List<AudioResourceBean> audioUrlTotalList = new ArrayList<>();//存放总的音频地址
    private RelativeLayout mLlStemBgKtsh;

    private String audioUrl;//题干的音频
    private String questionsId;//获取答案传输
    private String evalResultData;//语音评分结果
    private int downup;//上一次的题目下标，用于判断听力翻页方向

    private JSONArray keyWordsArray;//关键词数组
    private JSONArray refTextArray;//参考文本数组
    private String keyWords;//跟读内容
    private String refText;//参考文本

    private int playChineseStem = 1;//播放中文题干的变量，判断用
    private String audioChineseUrl;//中文播放
    private int audioChineseDown = 5;//中文播完判断下一个动作的标志

    // 页数
    int pageNo = 1;
    // 当前题目下标
    int index = 0;
    private List<QuestionBean> questionList = new ArrayList<>();
    private boolean isFirstEnter = true;//用来判断是否第一次进入
    private String score = "0";
    private String vipStatus;//是否是vip
    private boolean isAnswersDown = false;//判断极速跟读是否答案播完的状态码
    private boolean isReadDown = false;//判断朗读是否已结束的状态
    /*
   * 听力翻页方向，true为向上翻页
   * */
    boolean isdown = false;
    int num = 0;
    int indexa = 0;
    int position = 0;
    int max16 = 0;

    /**
     * 根据题型加载题干、音频和选项数据，并开始或停止音频播放
     */
    private void setQuestionData() {
        // Reset the per-question answer state before loading. The -1 is passed to setChoose below,
        // so no option starts selected. This assumes pageNo is 1-based and questionList already
        // holds at least pageNo pages.
        yourChoiceAnswer = -1;
        evalResultData = "";
        userOptionNumber = "";
        tvQuestionContent.setVisibility(View.GONE);
        // Type 8 is skipped because case 8 sets its own listen icon and prompt text further down.
        if (stemType != 8){//非阅读题型显示录音提示
            // Types 5, 18 and 19 use the record5 prompt; every other non-reading type uses record.
            tvVoice.setText(stemType==5||stemType==18||stemType==19?R.string.record5:R.string.record);
            Glide.with(this).load(R.drawable.ic_voice).into(ivRecord);
        }
        if (stemType == 15) {
            iv_topic.setVisibility(View.VISIBLE);
        } else {
            iv_topic.setVisibility(View.GONE);
        }
        // Type 20 swaps the title container for mLlStemBgKtsh; all other types show ll_title.
        if (stemType == 20) {
            ll_title.setVisibility(View.GONE);
            mLlStemBgKtsh.setVisibility(View.VISIBLE);
        } else {
            ll_title.setVisibility(View.VISIBLE);
            mLlStemBgKtsh.setVisibility(View.GONE);
        }
        // Hide the speech analysis panel so a result from the previous question is not shown over
        // the new one.
        if (flSpeechAnalysis.getVisibility()==View.VISIBLE){
            flSpeechAnalysis.setVisibility(View.GONE);
        }

        switch (stemType) {
            case 1: //段落朗读
            case 7://段落朗读带翻译
            case 9: //段落朗读进行播报
            case 13://段落朗读带翻译进行播报
            case 15://段落朗读话题
                choiceList = new ArrayList<>();
                // For these types, index counts questions inside the first stem of the page, and
                // the options come from that question.
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRightNumber();
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).number;
                    // rightNumber must be non-null here, since equals is called on it. Each option
                    // is flagged as correct when its number matches rightNumber.
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            case 2://故事转述
            case 10://故事转述,进行播报
                choiceList = new ArrayList<>();
                // For story retelling, index selects the stem itself, and the question is always
                // the first one under that stem.
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).enStem);//加载题干数据
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).audioUrl;
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getQuestionsId();
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getRightNumber();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getScore();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getOutFtfdOptionsDtoList().get(i).number;
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(index).getOutFtfdQuestionsDtoList().get(0).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            case 3://口头介绍
            case 4://简述信息
            case 11://口头介绍进行播报
            case 12://简述信息进行播报
            case 17://回答问题
                choiceList = new ArrayList<>();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).enStem);//加载题干数据
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).audioUrl;
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRightNumber();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).number;
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            case 5://听写(整句)
            case 19://跟读整句
                // Types 5 and 19 hide the stem and build no option list. The reference text is
                // stored in keyWords, and the question audio becomes exampleAudioUrl.
                wvStem.setVisibility(View.GONE);
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                keyWords = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRefText();
                exampleAudioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                break;
            case 18://极速跟读
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRightNumber();
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                keyWords = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRefText();
                exampleAudioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                break;
            case 6://听力填空
            case 20://在科听说
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getAudioUrl();
                StringUtils.loadUrlData(wvQuestionDesc, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).enStem);//加载题干数据
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestions());//加载问题数据
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getQuestionsId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getScore();
                // On malformed JSON the exception is only logged, so keyWordsArray and
                // refTextArray keep the values set by an earlier question.
                try {
                    keyWordsArray = new JSONArray(questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getKeyWords());
                    refTextArray = new JSONArray(questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdQuestionsDtoList().get(index).getRefText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8://阅读
                Glide.with(this).load(R.drawable.ic_listen).into(ivRecord);
                tvVoice.setText(R.string.listen_text);//听力提示语
                tvRemindTime.setText("音频准备中...");//时间提示语
                // Both lists are recreated so that audio from a previous page is not appended to.
                audioUrlList = new ArrayList<>();
                audioUrlTotalList = new ArrayList<>();
                // For reading, the id and score come from the stem, not from a question.
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getEnStemId();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getScore();
                audioUrlList = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getOutFtfdPredDto();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getEnStem());//加载题干数据
                refText = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getRefText();
                keyWords = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getRefText();
                // Build the play queue in this order: the stem audio first, then the fixed clip,
                // then each audio from audioUrlList in list order.
                audioUrlTotalList.add(new AudioResourceBean("https://media.example/zwpgupl" + questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(0).getAudioUrl(),0,""));
                audioUrlTotalList.add(new AudioResourceBean("https://media.example/zwpgwap/stat/audio/gdtsy.mp3",0,""));
                for (QuestionBean.OutFtfdEnStemDtoListDTO.OutFtfdPredDtoDTO list : audioUrlList) {
                    audioUrlTotalList.add(new AudioResourceBean("https://media.example/zwpgupl" + list.getAudioUrlX(), 0, ""));
                }
                break;
            case 16://听力
                // Work out the paging direction from the previous index. An equal index counts as
                // upward, so reloading the same question sets isdown to true.
                if (index > downup) {
                    downup = index;
                    isdown = false;//翻页向下
                } else {
                    downup = index;
                    isdown = true;//说明向上
                }
                // index runs across all stems of the page. This loop maps it to a stem (indexa)
                // and a question inside it (position). Example: stems with 3 and 2 questions and
                // index 4 give indexa 1 and position 1, because num counts 0, 1, 2 in the first
                // stem and 3, 4 in the second. If index is past the last question, indexa and
                // position keep their previous values.
                num = 0;
                outer:
                for (int m = 0; m < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().size(); m++) {
                    for (int n = 0; n < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(m).getOutFtfdQuestionsDtoList().size(); n++) {
                        //用index和num的值判断当前问题属于第几个题干的第几个问题
                        if (index == num) {
                            indexa = m;
                            position = n;
                            max16 = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().size();
                            // The count shown is the number of questions in the current stem, not
                            // in the whole page.
                            tvQuestionCount.setText("共" + StringUtils.numberToChinese(max16) + "题");
                            break outer;
                        }
                        num++;
                    }
                }
                choiceList = new ArrayList<>();
                StringUtils.loadUrlData(wvStem, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).enStem);//加载题干数据
                audioUrl = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).audioUrl;
                StringUtils.loadUrlData(wvQuestionContent, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().get(position).getQuestions());//加载问题数据
                rightNumber = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().get(position).getRightNumber();
                score = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().get(position).getScore();
                questionsId = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().get(position).getQuestionsId();
                for (int i = 0; i < questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().get(position).getOutFtfdOptionsDtoList().size(); i++) {
                    String number = questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().get(position).getOutFtfdOptionsDtoList().get(i).number;
                    choiceList.add(new ChoiceBean(number, questionList.get(pageNo - 1).getOutFtfdEnStemDtoList().get(indexa).getOutFtfdQuestionsDtoList().get(position).getOutFtfdOptionsDtoList().get(i).optionContent, rightNumber.equals(number)));
                }
                choiceAdapter.setList(choiceList);
                choiceAdapter.setChoose(yourChoiceAnswer);
                break;
            default:
                break;
        }
        // The study count is requested only for non-VIP users, and never for types 5, 6, 8, 18, 19
        // and 20. vipStatus must be non-null here.
        if (stemType==5||stemType==6||stemType==8||stemType==18||stemType==19||stemType==20||vipStatus.equals("1")){
        }else {
            getStudyCount("1");
        }
        // Of these types, all except 5, 18 and 19 stop the current player before new audio starts.
        // Types outside this list go straight to autoPlayAudio.
        if (stemType == 1 || stemType == 2 || stemType == 5 || stemType == 6|| stemType == 7|| stemType == 8 || stemType == 9 || stemType == 10 || stemType == 13 || stemType == 18 || stemType == 19) {
            if (stemType==5||stemType==18||stemType==19){
            }else {
                mediaPlayerStop();
            }
            // For type 6 with detail type 2, every question after the first behaves differently.
            // While isFirstEnter is set, the Chinese stem audio plays; otherwise recording
            // permission is requested instead of autoplay.
            if (stemType == 6 && stemTypeDetail == 2 && index != 0) {
                if (isFirstEnter)
                    playAudio(playChineseStem,audioChineseUrl,audioChineseDown);
                else
                    getAudioRecordPermission(1);
            } else {
                // For type 5, autoplay runs only while neither the answers nor the reading have
                // finished. Once the answers are done, recording permission is requested. If only
                // the reading is done, nothing starts.
                if (stemType==5){
                    if (isAnswersDown||isReadDown){
                        if (isAnswersDown)
                            getAudioRecordPermission(1);
                    }else {
                        autoPlayAudio();
                    }
                }else {
                    autoPlayAudio();
                }
            }
        } else {
            autoPlayAudio();
        }
    }
}
