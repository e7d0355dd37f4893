package com.dalnoro.learnremit.view.prompt.bean;

/**
 * One practice category of a textbook: its name, its id (1 units, 2 question types, 3 exam sets)
 * and the label of its study-record link.
 */
public class CategoryBean {

    private String name;
    private int id;
    private String record;

    public CategoryBean(String name, int id, String record) {
        this.name = name;
        this.id = id;
        this.record = record;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public int getId() {
        return id;
    }

    public String getRecord() {
        return record == null ? "" : record;
    }
}
