/*
 * Models one question group as a tree of nested static classes: the group holds English stems,
 * each stem holds questions and pred entries, and each question holds options. The group also
 * carries timing values and an audio address. Most string and list getters turn null into an empty
 * string or a new empty list, so code walking the tree can iterate without null checks; the
 * exceptions are noted where they occur. Gson, whose SerializedName annotation appears below,
 * matches JSON keys to field names, so renaming a field changes which key it reads.
 */
package com.dalnoro.learnremit.view.prompt.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuestionBean {
    
    /**
     * chStemId is a String here but an int in StemTypeBean, so values passed between the two need
     * conversion.
     */
    public String chStemId; //题组ID
    public String chStem; //模块题题目中文说明
    public int stemType; //题目类型
    public int stemTypeDetail; //题目细分类型
    
    public List<OutFtfdEnStemDtoListDTO> outFtfdEnStemDtoList; //题目列表 
    /**
     * The four timing values default to 0 and are only stored and returned; this class does not
     * compute totalAnswersTime from the others or fix their unit.
     */
    public long eachAnswersTime; //每道题的答题时长
    public long stopTime; //暂停时间
    public long totalAnswersTime; //用户答题的总时长
    public long readTime; //阅读耗时

    public int getStemTypeDetail() {
        return stemTypeDetail;
    }

    public void setStemTypeDetail(int stemTypeDetail) {
        this.stemTypeDetail = stemTypeDetail;
    }

    /**
     * Returns the field as is, so the result may be null, unlike the stem-level getAudioUrl, which
     * returns an empty string.
     */
    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Declared after its accessors; field position has no effect on Java access or on Gson's key
     * matching.
     */
    public String audioUrl; //音频地址
    
    public long getEachAnswersTime() {
        return eachAnswersTime;
    }
    
    public void setEachAnswersTime(long eachAnswersTime) {
        this.eachAnswersTime = eachAnswersTime;
    }
    
    public long getStopTime() {
        return stopTime;
    }
    
    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }
    
    public long getTotalAnswersTime() {
        return totalAnswersTime;
    }
    
    public void setTotalAnswersTime(long totalAnswersTime) {
        this.totalAnswersTime = totalAnswersTime;
    }
    
    public long getReadTime() {
        return readTime;
    }
    
    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
    
    /**
     * An absent id reads as an empty string, so callers comparing ids cannot use null to detect a
     * missing one.
     */
    public String getChStemId() {
        return chStemId == null ? "" : chStemId;
    }
    
    public void setChStemId(String chStemId) {
        this.chStemId = chStemId;
    }
    
    public String getChStem() {
        return chStem == null ? "" : chStem;
    }
    
    public void setChStem(String chStem) {
        this.chStem = chStem;
    }
    
    public int getStemType() {
        return stemType;
    }
    
    public void setStemType(int stemType) {
        this.stemType = stemType;
    }
    
    /**
     * When the field is null, the new empty list is not stored, so items added to it are lost;
     * call the setter with a list before adding.
     */
    public List<OutFtfdEnStemDtoListDTO> getOutFtfdEnStemDtoList() {
        return outFtfdEnStemDtoList == null ? new ArrayList<>() : outFtfdEnStemDtoList;
    }
    
    public void setOutFtfdEnStemDtoList(List<OutFtfdEnStemDtoListDTO> outFtfdEnStemDtoList) {
        this.outFtfdEnStemDtoList = outFtfdEnStemDtoList;
    }
    
    /**
     * Static, so an instance needs no enclosing QuestionBean and can be created on its own.
     */
    public static class OutFtfdEnStemDtoListDTO {
        public String img;
        /**
         * score is kept as a String and returned without a null check.
         */
        public String score;
        public String refText;
        public String enStemId;
        public String enStem;
        public String audioUrl;
        public List<OutFtfdQuestionsDtoListDTO> outFtfdQuestionsDtoList;
        public List<OutFtfdPredDtoDTO> outFtfdPredDtoList;
        
        
        public String getImg() {
            return img;
        }
        
        public void setImg(String img) {
            this.img = img;
        }
        
        public String getScore() {
            return score;
        }
        
        public void setScore(String score) {
            this.score = score;
        }
        
        public String getRefText() {
            return refText;
        }
        
        public void setRefText(String refText) {
            this.refText = refText;
        }
        
        /**
         * The accessor names drop the List suffix, but the JSON key follows the field name
         * outFtfdPredDtoList; this getter has no null guard and can return null.
         */
        public List<OutFtfdPredDtoDTO> getOutFtfdPredDto() {
            return outFtfdPredDtoList;
        }
        
        public void setOutFtfdPredDto(List<OutFtfdPredDtoDTO> outFtfdPredDtoList) {
            this.outFtfdPredDtoList = outFtfdPredDtoList;
        }
        
        public static class OutFtfdPredDtoDTO {
            public String predId;
            public String sent;
            /**
             * The annotation value equals the field name, so the key stays audioUrl even though
             * the accessors are named getAudioUrlX and setAudioUrlX.
             */
            @SerializedName(value = "audioUrl")
            public String audioUrl;
            
            public String getPredId() {
                return predId;
            }
            
            public void setPredId(String predId) {
                this.predId = predId;
            }
            
            public String getSent() {
                return sent;
            }
            
            public void setSent(String sent) {
                this.sent = sent;
            }
            
            public String getAudioUrlX() {
                return audioUrl;
            }
            
            public void setAudioUrlX(String audioUrl) {
                this.audioUrl = audioUrl;
            }
        }
        
        /**
         * Null reads back as an empty string; getImg, getScore and getRefText above return their
         * fields unchanged.
         */
        public String getEnStemId() {
            return enStemId == null ? "" : enStemId;
        }
        
        public void setEnStemId(String enStemId) {
            this.enStemId = enStemId;
        }
        
        public String getEnStem() {
            return enStem == null ? "" : enStem;
        }
        
        public void setEnStem(String enStem) {
            this.enStem = enStem;
        }
        
        public String getAudioUrl() {
            return audioUrl == null ? "" : audioUrl;
        }
        
        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }
        
        /**
         * Follows the same rule as the group's list getter: a null field yields a fresh list that
         * is not kept.
         */
        public List<OutFtfdQuestionsDtoListDTO> getOutFtfdQuestionsDtoList() {
            return outFtfdQuestionsDtoList == null ? new ArrayList<>() : outFtfdQuestionsDtoList;
        }
        
        public void setOutFtfdQuestionsDtoList(List<OutFtfdQuestionsDtoListDTO> outFtfdQuestionsDtoList) {
            this.outFtfdQuestionsDtoList = outFtfdQuestionsDtoList;
        }
        
        public static class OutFtfdQuestionsDtoListDTO {
            public String img;
            public String score;
            public String questionsId;
            public String questions;
            public String audioUrl;
            /**
             * rightNumber is a String, like the rightNumber fields in PatternQuestionBean and
             * ResultAnalysisBean.
             */
            public String rightNumber;
            public String keyWords;
            public String refText; //参考文本
            public List<OutFtfdOptionsDtoListDTO> outFtfdOptionsDtoList;
            
            public String getImg() {
                return img;
            }
            
            public void setImg(String img) {
                this.img = img;
            }
            
            public String getScore() {
                return score;
            }
            
            public void setScore(String score) {
                this.score = score;
            }
            
            public String getQuestionsId() {
                return questionsId == null ? "" : questionsId;
            }
            
            public void setQuestionsId(String questionsId) {
                this.questionsId = questionsId;
            }
            
            public String getQuestions() {
                return questions == null ? "" : questions;
            }
            
            public void setQuestions(String questions) {
                this.questions = questions;
            }
            
            public String getAudioUrl() {
                return audioUrl == null ? "" : audioUrl;
            }
            
            public void setAudioUrl(String audioUrl) {
                this.audioUrl = audioUrl;
            }
            
            public String getRightNumber() {
                return rightNumber == null ? "" : rightNumber;
            }
            
            public void setRightNumber(String rightNumber) {
                this.rightNumber = rightNumber;
            }
            
            /**
             * Unlike the neighbouring getters, this returns null when keyWords is absent.
             */
            public String getKeyWords() {
                return keyWords;
            }
            
            public void setKeyWords(String keyWords) {
                this.keyWords = keyWords;
            }
            
            public String getRefText() {
                return refText == null ? "" : refText;
            }
            
            public void setRefText(String refText) {
                this.refText = refText;
            }
            
            /**
             * Returns a new unstored list when the field is null, so adding to it does not change
             * this question.
             */
            public List<OutFtfdOptionsDtoListDTO> getOutFtfdOptionsDtoList() {
                return outFtfdOptionsDtoList == null ? new ArrayList<>() : outFtfdOptionsDtoList;
            }
            
            public void setOutFtfdOptionsDtoList(List<OutFtfdOptionsDtoListDTO> outFtfdOptionsDtoList) {
                this.outFtfdOptionsDtoList = outFtfdOptionsDtoList;
            }
            
            /**
             * Has public fields only and no accessors; its fields are read and written directly.
             */
            public static class OutFtfdOptionsDtoListDTO {
                public String optionsId;
                public String optionContent;
                public String number;
            }
        }
    }
}
