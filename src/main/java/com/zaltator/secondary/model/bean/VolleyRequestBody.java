package com.zaltator.secondary.model.bean;

/**
 * The HTTP body of every BaseRequest, written by Gson: {"head":{version,sign,pid,time},"body":"<Base64 of the payload>"}.
 */
public class VolleyRequestBody {

    private VolleyRequestHead head;
    private String body;

    public VolleyRequestBody(VolleyRequestHead head, String body) {
        this.head = head;
        this.body = body;
    }
}
