/*
 * Pairs an option name with its value and has no logic beyond its getters, setters and toString.
 */
package com.zaltator.secondary.model.bean;

public class SyncWordOptionBean {
    private String optionName;
    private String optionValue;

    public String getOptionName() {
        return optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    /**
     * Both values are wrapped in single quotes, so a null value appears as 'null'.
     */
    @Override
    public String toString() {
        return "SyncWordOptionBean{" +
                "optionName='" + optionName + '\'' +
                ", optionValue='" + optionValue + '\'' +
                '}';
    }
}
