/*
 * Read-only error record: a numeric code and a text value.
 */
package me.obvolix.api;

public class ApiError {

    private int code;
    private String value;

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
