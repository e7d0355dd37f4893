package com.dalnoro.learnremit.view.prompt.bean;

/**
 * One unit of a textbook from the stored training data: id, name, type ("1" or "2", read as a
 * field) and its stems as JSON text.
 */
public class UnitBean {

    private String id;
    private String name;
    public String type;
    private String outFtfdChStemDtoList;

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOutFtfdChStemDtoList(String outFtfdChStemDtoList) {
        this.outFtfdChStemDtoList = outFtfdChStemDtoList;
    }
}
