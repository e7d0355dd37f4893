/*
 * Holds the server configuration switches, each read from the JSON key named in its annotation.
 * One field, mobileResScoreDes, carries a second JSON list as plain text, and
 * getSystemScoreResDesBeanData turns it into typed SystemScoreResDesBean objects on request.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.JsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 后台英强优推配置
 */
public class SystemConfigBean extends BaseRespone implements Serializable{

    @SerializedName("show_standard_score")
    private int showStandardScore; //词句练习，显示标准分

    @SerializedName("homework_show_rank")
    private int homeworkShowRank; //显示排名

    @SerializedName("homework_rank_rate")
    private int homeworkRankRate; //排名人数比例

    @SerializedName("mobile_accept_reject_score")
    private String mobileAcceptRejectScore; //听说测试是否允许重做，1允许

    @SerializedName("mobile_support_mock_homework")
    private String mobileSupportMockHomework; //模拟作业，1支持

    @SerializedName("mobile_res_score_des")
    private String mobileResScoreDes; //资源评分显示配置，JSON 列表

    @SerializedName("aicloud_audio_compress_type")
    private int aiCloudAudioCompressType; //ai云音频格式，1服务下发

    @SerializedName("android_ai_cloud_channel")
    private int aiCloudChannel; //Android ai云引擎，1 讯飞语音引擎

    public int getShowStandardScore() {
        return showStandardScore;
    }

    /**
     * Private, because callers are meant to get the parsed list through
     * getSystemScoreResDesBeanData and not the raw text.
     */
    private String getMobileResScoreDes() {
        return mobileResScoreDes;
    }

    public int getHomeworkShowRank() {
        return homeworkShowRank;
    }

    public String getMobileSupportMockHomework() {
        return mobileSupportMockHomework;
    }

    public String getMobileAcceptRejectScore() {
        return mobileAcceptRejectScore;
    }

    public int getHomeworkRankRate() {
        return homeworkRankRate;
    }

    public int getAiCloudAudioCompressType() {
        return aiCloudAudioCompressType;
    }

    public int getAiCloudChannel() {
        return aiCloudChannel;
    }

    /**
     * Parses the stored text on every call, with no caching, so each call returns a new list built
     * from the current field value.
     */
    public List<SystemScoreResDesBean> getSystemScoreResDesBeanData() {

        // The anonymous TypeToken subclass keeps the element type List<SystemScoreResDesBean> at
        // runtime, which a plain class literal would lose to erasure.
        Type type = new TypeToken<List<SystemScoreResDesBean>>() {
        }.getType();

        List<SystemScoreResDesBean> systemScoreResDesBean;

        // How null or malformed text is handled depends on JsonUtils.fromJsonList.
        systemScoreResDesBean = JsonUtils.fromJsonList(getMobileResScoreDes(), type);

        return systemScoreResDesBean;
    }
}
