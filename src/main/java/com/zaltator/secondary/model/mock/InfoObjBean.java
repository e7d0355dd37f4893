/*
 * Models a question tree for Gson: an InfoObjBean holds question strings and a list of CodeXtBean,
 * and each CodeXtBean holds its own strings, the user's answer and a list of CodeXxBean. Both list
 * getters create an empty list when the field is null, so callers can iterate or add without a
 * null check. Annotated fields map snake_case JSON keys such as st_nr, xt_xh and xx_mc. All three
 * classes are Serializable, which needs every element of the nested lists to be Serializable too.
 */
package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoObjBean implements Serializable {

    //题目ID
    private String stid;

    //题目介绍等
    @SerializedName("st_sm")
    private String stSm;

    //题目内容
    @SerializedName("st_nr")
    private String stNr;

    //参考音
    private String audio;

    //题目图片
    @SerializedName("st_pic")
    private String stPic;

    //小题列表
    private List<CodeXtBean> xtlist;

    public String getAudio() {
        return audio;
    }

    public String getStNr() {
        return stNr;
    }

    public String getStPic() {
        return stPic;
    }

    public String getStSm() {
        return stSm;
    }

    public String getStid() {
        return stid;
    }

    /**
     * A null list, as when Gson finds no xtlist key, is replaced with a new ArrayList and stored,
     * so later calls return that same list and items added to it stay with this bean.
     */
    public List<CodeXtBean> getXtlist() {
        if(xtlist==null){
            xtlist = new ArrayList<>();
        }
        return xtlist;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setStNr(String stNr) {
        this.stNr = stNr;
    }

    public void setStPic(String stPic) {
        this.stPic = stPic;
    }

    public void setStSm(String stSm) {
        this.stSm = stSm;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }

    /**
     * Accepts null, in which case the next getXtlist call puts a fresh empty list in its place.
     */
    public void setXtlist(List<CodeXtBean> xtlist) {
        this.xtlist = xtlist;
    }

    /**
     * Innermost level of the tree, one entry in a CodeXtBean's xxlist; it holds four strings and
     * no list of its own.
     */
    public static class CodeXxBean implements Serializable {
        //选项的唯一ID
        @SerializedName("xx_xh")
        private String xxXh;

        //选项名称
        @SerializedName("xx_mc")
        private String xxMc;

        //选项文件
        @SerializedName("xx_wj")
        private String xxWj;

        //选项内容
        @SerializedName("xx_nr")
        private String xxNr;

        public String getXxMc() {
            return xxMc;
        }

        public String getXxNr() {
            return xxNr;
        }

        public String getXxWj() {
            return xxWj;
        }

        public String getXxXh() {
            return xxXh;
        }


        public void setXxMc(String xxMc) {
            this.xxMc = xxMc;
        }

        public void setXxNr(String xxNr) {
            this.xxNr = xxNr;
        }

        public void setXxWj(String xxWj) {
            this.xxWj = xxWj;
        }

        public void setXxXh(String xxXh) {
            this.xxXh = xxXh;
        }
    }

    /**
     * Middle level of the tree, one entry in InfoObjBean's xtlist, holding its own strings plus a
     * nested xxlist.
     */
    public static class CodeXtBean implements Serializable {
        //小题ID
        @SerializedName("xt_xh")
        private String xtXh;

        @SerializedName("xt_value")
        private String xtValue;

        //小题内容
        @SerializedName("xt_nr")
        private String xtNr;

        //小题文件
        @SerializedName("xt_wj")
        private String xtWj;

        //小题图片
        @SerializedName("xt_pic")
        private String xtPic;

        //用户答案
        private String answer;

        //选项列表
        private List<CodeXxBean> xxlist;

        public String getAnswer() {
            return answer;
        }

        public String getXtNr() {
            return xtNr;
        }

        public String getXtPic() {
            return xtPic;
        }

        public String getXtValue() {
            return xtValue;
        }

        public String getXtWj() {
            return xtWj;
        }

        public String getXtXh() {
            return xtXh;
        }

        /**
         * Same lazy creation as getXtlist: a null xxlist becomes a stored empty ArrayList, so
         * options added through the returned list are kept.
         */
        public List<CodeXxBean> getXxlist() {
            if(xxlist == null){
                xxlist = new ArrayList<>();
            }
            return xxlist;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setXtNr(String xtNr) {
            this.xtNr = xtNr;
        }

        public void setXtPic(String xtPic) {
            this.xtPic = xtPic;
        }

        public void setXtValue(String xtValue) {
            this.xtValue = xtValue;
        }

        public void setXtWj(String xtWj) {
            this.xtWj = xtWj;
        }

        public void setXtXh(String xtXh) {
            this.xtXh = xtXh;
        }

        /**
         * Passing null clears the list; the next getXxlist call then creates a fresh empty one.
         */
        public void setXxlist(List<CodeXxBean> xxlist) {
            this.xxlist = xxlist;
        }
    }
}
