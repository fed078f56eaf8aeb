/*
 * Holds a problem-report reply message; it has no setter, so only reflective deserialization fills
 * it.
 */
package me.obvolix.api.response;

public class ReportProblemResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
