/*
 * Builds the body that reports a lock's hardware state, turning a boolean into the integer code
 * sent as "hardwareState".
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class UpdateLockStatusRequest {
    
    private static final int SELF_LOCKED = 0;
    private static final int UNLOCKED = 2;

    @SerializedName("hardwareState")
    private int state;

    /**
     * true gives 2 and false gives 0, so no other code, 1 included, is ever produced here.
     */
    public UpdateLockStatusRequest(boolean unlocked) {
        if (unlocked) state = UNLOCKED;
        else state = SELF_LOCKED;
    }
}
