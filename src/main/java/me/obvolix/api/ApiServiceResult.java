/*
 * Event object that ApiService posts on the EventBus: an int code saying which call finished and
 * how, plus an untyped value whose meaning depends on that code.
 */
package me.obvolix.api;

public class ApiServiceResult {

    /**
     * The codes are distinct ints from 1 to 30, grouped by call. OK means a body arrived; ERROR
     * means a refused reply, or a failed call for some operations; FAILURE means a call that never
     * got a reply.
     */
    public static final int LOGIN_OK = 1;
    public static final int LOGIN_ERROR = 2;
    public static final int LOCKS_BY_MAC_OK = 3;
    public static final int LOCKS_BY_MAC_ERROR = 4;
    public static final int GET_RENTED_BIKE_OK = 5;
    public static final int GET_RENTED_BIKE_ERROR = 6;
    public static final int GET_RENTED_BIKE_FAILURE = 7;
    public static final int RENT_OK = 8;
    public static final int RENT_ERROR = 9;
    public static final int RETURN_OK = 10;
    public static final int RETURN_ERROR = 11;
    public static final int STATIONS_OK = 12;
    public static final int STATIONS_ERROR = 13;
    public static final int REPORT_PROBLEM_OK = 14;
    public static final int REPORT_PROBLEM_ERROR = 15;
    public static final int FEEDBACK_OK = 16;
    public static final int FEEDBACK_ERROR = 17;
    public static final int UPDATE_LOCK_STATE_OK = 18;
    public static final int UPDATE_LOCK_STATE_ERROR = 19;
    public static final int LOGOUT_OK = 20;
    public static final int LOGOUT_ERROR = 21;
    public static final int REGISTER_OK = 22;
    public static final int REGISTER_ERROR = 23;
    public static final int REGISTER_FAILURE = 24;
    public static final int FORGOT_PWD_OK = 25;
    public static final int FORGOT_PWD_ERROR = 26;
    public static final int FORGOT_PWD_FAILURE = 27;
    public static final int CHANGE_PWD_OK = 28;
    public static final int CHANGE_PWD_ERROR = 29;
    public static final int CHANGE_PWD_FAILURE = 30;

    private int result;
    /**
     * What the value holds depends on the code: a token String for LOGIN_OK, a list for
     * LOCKS_BY_MAC_OK and STATIONS_OK, an ApiError or null on errors, and null wherever the call
     * has nothing to hand back. Callers must cast it.
     */
    private Object value;

    public ApiServiceResult(int result, Object value) {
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
