package com.dalnoro.learnremit.view.mine.adapter;

/**
 * One kind of user to choose from, by its name.
 */
public class UserTypeBean {

    private String name;

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
