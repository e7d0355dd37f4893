package com.dalnoro.learnremit.view.activities.bean;

/**
 * One choice of a pop-up list (a group, a sex, a school): its id and the name shown.
 */
public class GradBean {

    private String gradId;
    private String gradName;

    public GradBean(String gradId, String gradName) {
        this.gradId = gradId;
        this.gradName = gradName;
    }

    public String getGradId() {
        return gradId == null ? "" : gradId;
    }

    public String getGradName() {
        return gradName == null ? "" : gradName;
    }
}
