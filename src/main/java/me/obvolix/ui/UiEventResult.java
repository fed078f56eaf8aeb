/*
 * Event posted to UI subscribers that pairs an int result code with an optional value;
 * ComfortActivity finishes when it receives UI_LOGOUT.
 */
package me.obvolix.ui;

public class UiEventResult {

    public static final int UI_LOGOUT = 1;
    int result;
    Object value;

    public UiEventResult(int result, Object value) {
        this.result = result;
        this.value = value;
    }

    public int getResult() {
        return result;
    }

    public Object getValue() {
        return value;
    }
}
