/*
 * Holds a lock status reply's message and hardware state code; with no accessors, neither value is
 * read through this class.
 */
package me.obvolix.api.response;

public class UpdateLockStatusResponse {
    private String message;
    private int hardwareState;
}
