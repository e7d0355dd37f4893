/*
 * Holds one record of flat values: string identifiers and names, long timestamps, int flags and
 * counters, and double fees, each reachable both as a public field and through a matching getter
 * and setter. The accessors only copy values in and out, so the class keeps no rules of its own
 * and stores any value a caller or parser supplies as given.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class AnalyzeBean {
    
    /**
     * Every field is public, so writing a field directly and calling its setter have the same
     * effect; unlike ChoiceBean and QuestionBean, no getter here replaces a null string with an
     * empty one.
     */
    public String id;
    public String agency;
    public String creater;
    /**
     * created and modified default to 0 when never set; nothing in this class fixes their unit or
     * keeps modified at or after created.
     */
    public long created;
    public String modifier;
    public long modified;
    /**
     * deletion, artifical, history, isShow, isCharge and the three *Show fields are plain ints
     * rather than booleans, so any int value is accepted and the class gives no meaning to
     * particular values.
     */
    public int deletion;
    public int artifical;
    public int history;
    public String name;
    public int code;
    public int isShow;
    public int weight;
    public int isCharge;
    /**
     * Both fees are doubles, so decimal amounts are stored approximately; for example 0.1 + 0.2
     * evaluates to 0.30000000000000004, so round or format before showing or comparing them.
     */
    public double noVipFee;
    public double vipFee;
    public int version;
    public int effeDays;
    public int freeTimes;
    /**
     * syncName, specName and mockName each pair with the int field that follows it, and each half
     * of a pair is set independently.
     */
    public String syncName;
    public int syncShow;
    public String specName;
    public int specShow;
    public String mockName;
    public int mockShow;
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getAgency() {
        return agency;
    }
    
    public void setAgency(String agency) {
        this.agency = agency;
    }
    
    public String getCreater() {
        return creater;
    }
    
    public void setCreater(String creater) {
        this.creater = creater;
    }
    
    public long getCreated() {
        return created;
    }
    
    public void setCreated(long created) {
        this.created = created;
    }
    
    public String getModifier() {
        return modifier;
    }
    
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
    
    public long getModified() {
        return modified;
    }
    
    public void setModified(long modified) {
        this.modified = modified;
    }
    
    public int getDeletion() {
        return deletion;
    }
    
    public void setDeletion(int deletion) {
        this.deletion = deletion;
    }
    
    public int getArtifical() {
        return artifical;
    }
    
    public void setArtifical(int artifical) {
        this.artifical = artifical;
    }
    
    public int getHistory() {
        return history;
    }
    
    public void setHistory(int history) {
        this.history = history;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public int getIsShow() {
        return isShow;
    }
    
    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
    
    public int getWeight() {
        return weight;
    }
    
    public void setWeight(int weight) {
        this.weight = weight;
    }
    
    public int getIsCharge() {
        return isCharge;
    }
    
    public void setIsCharge(int isCharge) {
        this.isCharge = isCharge;
    }
    
    public double getNoVipFee() {
        return noVipFee;
    }
    
    /**
     * Any double is stored, including negative values or NaN; no range is checked.
     */
    public void setNoVipFee(double noVipFee) {
        this.noVipFee = noVipFee;
    }
    
    public double getVipFee() {
        return vipFee;
    }
    
    public void setVipFee(double vipFee) {
        this.vipFee = vipFee;
    }
    
    public int getVersion() {
        return version;
    }
    
    public void setVersion(int version) {
        this.version = version;
    }
    
    public int getEffeDays() {
        return effeDays;
    }
    
    public void setEffeDays(int effeDays) {
        this.effeDays = effeDays;
    }
    
    public int getFreeTimes() {
        return freeTimes;
    }
    
    public void setFreeTimes(int freeTimes) {
        this.freeTimes = freeTimes;
    }
    
    public String getSyncName() {
        return syncName;
    }
    
    public void setSyncName(String syncName) {
        this.syncName = syncName;
    }
    
    public int getSyncShow() {
        return syncShow;
    }
    
    public void setSyncShow(int syncShow) {
        this.syncShow = syncShow;
    }
    
    public String getSpecName() {
        return specName;
    }
    
    public void setSpecName(String specName) {
        this.specName = specName;
    }
    
    public int getSpecShow() {
        return specShow;
    }
    
    public void setSpecShow(int specShow) {
        this.specShow = specShow;
    }
    
    public String getMockName() {
        return mockName;
    }
    
    public void setMockName(String mockName) {
        this.mockName = mockName;
    }
    
    public int getMockShow() {
        return mockShow;
    }
    
    public void setMockShow(int mockShow) {
        this.mockShow = mockShow;
    }
   
}
