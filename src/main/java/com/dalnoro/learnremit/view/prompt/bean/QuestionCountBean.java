/*
 * Pairs a stem name and type with a count, each as a public field with plain accessors.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class QuestionCountBean {
    
    public String stemName;
    public int stemType;
    /**
     * count starts at 0, and the setter accepts any int, including negatives.
     */
    public int count;
    
    public String getStemName() {
        return stemName;
    }
    
    public void setStemName(String stemName) {
        this.stemName = stemName;
    }
    
    public int getStemType() {
        return stemType;
    }
    
    public void setStemType(int stemType) {
        this.stemType = stemType;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
}
