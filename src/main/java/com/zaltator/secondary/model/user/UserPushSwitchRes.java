/*
 * Holds the two push switches from a response as ints bound to the JSON keys switch and
 * lvread_switch; a missing key leaves 0.
 */
package com.zaltator.secondary.model.user;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

public class UserPushSwitchRes extends BaseRespone {
    @SerializedName("switch")
    private int pushSwitch;
    @SerializedName("lvread_switch")
    private int levelReadSwitch;

    public int getPushSwitch() {
        return pushSwitch;
    }

    public int getLevelReadSwitch() {
        return levelReadSwitch;
    }
}
