/*
 * Maps a numeric stem-type code to a fixed label shown for a question type, using a plain if-else
 * chain.
 */
package com.dalnoro.learnremit.util;

public class FtFdTypeUtil {
    /**
     * Codes 1 to 13 and 15 to 20 each return a label. Code 14, zero, negative numbers and anything
     * above 20 match no branch, so the method returns null and callers must handle that. Codes 4
     * and 17 give the same label.
     */
    public static String getFtfdStem(int stemType){
        String stemTypeStr = null;
        if (stemType == 1){
            stemTypeStr="情景应答";
        }else if (stemType == 2){
            stemTypeStr="短对话理解";
        }else if (stemType == 3){
            stemTypeStr="长对话理解";
        }else if (stemType == 4){
            stemTypeStr="短文理解";
        }else if (stemType == 5){
            stemTypeStr="朗读";
        }else if (stemType == 6){
            stemTypeStr="情景问答";
        }else if (stemType == 7){
            stemTypeStr="句子理解";
        }else if (stemType == 8){
            stemTypeStr="跟读与模仿";
        }else if (stemType == 9){
            stemTypeStr="听问题";
        }else if (stemType == 10){
            stemTypeStr="听短对话";
        }else if (stemType == 11){
            stemTypeStr="听长对话";
        }else if (stemType == 12){
            stemTypeStr="听短文";
        }else if (stemType == 13){
            stemTypeStr="情景反应";
        }else if (stemType == 15){
            stemTypeStr="图片理解";
        }else if (stemType == 16){
            stemTypeStr="对话理解";
        }else if (stemType == 17){
            stemTypeStr="短文理解";
        }else if (stemType == 18){
            stemTypeStr="模仿朗读";
        }else if (stemType == 19){
            stemTypeStr="篇章朗读";
        }else if (stemType == 20){
            stemTypeStr="看图说话";
        }
        return stemTypeStr;
    }
}
