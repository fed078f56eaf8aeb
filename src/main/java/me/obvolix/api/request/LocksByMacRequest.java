/*
 * Wraps a single MAC list string as the JSON body under "macList". The string is passed on as
 * given, with no splitting or checking.
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class LocksByMacRequest {

    @SerializedName("macList")
    private final String macList;

    public LocksByMacRequest(String macList) {
        this.macList = macList;
    }

    public String getMacList() {
        return macList;
    }

}
