/*
 * Holds the app's fixed settings as static final fields: server address and request paths,
 * preference and link names, bike type codes, BLE timing and protocol byte codes, and tags for
 * floating buttons. Nothing here holds mutable state. The base address is the only value that can
 * change without editing the code.
 */
package me.obvolix;

import java.nio.charset.Charset;

public class Constants {

    /* endpoint */
    public static final String BASE_URL = System.getProperty("me.obvolix.base_url", "https://api.bikeshare.example");
    public static final String API_ENDPOINT = "/api/v1/";

    /* request path */
    public static final String USER_REGISTER = API_ENDPOINT + "user/register";
    public static final String USER_FORGOT_PASSWORD = API_ENDPOINT + "user/forgotpassword";
    public static final String USER_CHANGE_PASSWORD = API_ENDPOINT + "user/changepassword";

    public static final String USER_LOGIN = API_ENDPOINT + "user/login";
    public static final String USER_LOGOUT = API_ENDPOINT + "user/logout";

    public static final String LOCK_LOCKS_BY_MAC = API_ENDPOINT + "lock/locksbymac";
    public static final String MAP_STATIONS = API_ENDPOINT + "lock/station";
    public static final String LOCK_RENTED = API_ENDPOINT + "lock/rented";
    /**
     * The {lock} placeholder is not filled in here. Callers must substitute it before sending a
     * request to this path or to LOCK_RENT and UPDATE_LOCK_STATUS.
     */
    public static final String LOCK_RETURN = API_ENDPOINT + "lock/{lock}/return";
    public static final String LOCK_RENT = API_ENDPOINT + "lock/{lock}/state";
    public static final String UPDATE_LOCK_STATUS = API_ENDPOINT + "lock/{lock}/changeState";
    public static final String LOCK_FEEDBACK = API_ENDPOINT + "lock/feedback";
    /**
     * This path uses a {bikeId} placeholder instead of {lock}.
     */
    public static final String REPORT_PROBLEM = API_ENDPOINT + "lock/{bikeId}/reportproblem";

    public static final String PWD_PUBLIC_KEY = "YOUR_PWD_PUBLIC_KEY"; //For the offline password algorithm;

    /* Application Preferences */
    public static final String LNC_PREFERENCES = "LnCPrefs";

    /* Privacy URL */
    public static final String PRIVACY_LINK = "http://bikeshare.example/privacy";


    /* Rental types */
    public static final long BIKE_TYPE_FOLDABLE = 0;
    /**
     * The bike type codes run from 0 to 3 and are declared as long, not int.
     */
    public static final long BIKE_TYPE_MOUNTAIN = 1;
    public static final long BIKE_TYPE_CARGO = 2;
    public static final long BIKE_TYPE_CITY = 3;

    /* Charset */
    public static final java.nio.charset.Charset CHARSET = Charset.forName("UTF-8");

    public static final long BLE_SCAN_DURATION = 6000;
    public static final long BLE_RESP_TIMEOUT = 6000;

    /**
     * The short timeout is half of BLE_RESP_TIMEOUT (3000 versus 6000), and BLE_SELECT_TIMEOUT is
     * five times it (30000).
     */
    public static final long BLE_RESP_SHORT_TIMEOUT = 3000;
    public static final long BLE_SELECT_TIMEOUT = 30000;
    public static final int BLE_ATTEMPTS = 3;

    public static final String BLE_CMD_START = "#";
    public static final String BLE_RESP_START = "$";

    /**
     * Some notification bytes equal command bytes: both unlock codes are 0x55, alarms off and
     * disable are 0x44, and the alarms code and enable are 0x41.
     */
    public static final byte BLE_NOTIFY_UNLOCK = (byte) 0x55;
    public static final byte BLE_NOTIFY_LOCK = (byte) 0x4C;
    public static final byte BLE_NOTIFY_ALARMS_OFF = (byte) 0x44;
    public static final byte BLE_NOTIFY_ALARMS_CODE = (byte) 0x41;

    public static final byte BLE_CMD_ENABLE_ALARMS = (byte) 0x41;
    public static final byte BLE_CMD_DISABLE_ALARMS = (byte) 0x44;
    public static final byte BLE_CMD_UNLOCK = (byte) 0x55;
    public static final byte BLE_CMD_OPEN_CARGO = (byte) 0x4F;
    public static final byte BLE_CMD_SEND_PASSWORD = (byte) 0x50;
    public static final byte BLE_CMD_SELECT = (byte) 0x42;
    public static final byte BLE_CMD_DESELECT = (byte) 0x54;
    public static final byte BLE_CMD_GET_STATE = (byte) 0x53;

    /**
     * These two codes are int, while the neighbouring codes are byte.
     */
    public static final int BLE_NO_ALARMS_CODE = 0x00;
    public static final int BLE_ALARM_CODE = 0x03;

    /**
     * BLE_LOCK_SELF_LOCKED shares 0x53 with BLE_CMD_GET_STATE, and BLE_LOCK_UNLOCKED shares 0x55
     * with BLE_CMD_UNLOCK.
     */
    public static final byte BLE_LOCK_SELF_LOCKED = (byte) 0x53;
    public static final byte BLE_LOCK_IN_CHARGE = (byte) 0x43;
    public static final byte BLE_LOCK_UNLOCKED = (byte) 0x55;

    public static final byte BLE_STATE_AVAILABLE = (byte) 0x49;
    public static final byte BLE_STATE_RENTED = (byte) 0x52;
    public static final byte BLE_STATE_ERROR = (byte) 0x45;

    public static final String DEFAULT_BLE_PASSWORD = "YOUR_BLE_PASSWORD";

    /**
     * This is a compile-time constant, so any branch on it is fixed when the code is compiled.
     */
    public static final boolean BLE_USES_PWD_ALGORITHM = false;


    /**
     * Each tag is its own Integer instance made with new. Comparing tags with == matches only that
     * exact object, while equals matches by value.
     */
    public static final Object FAB_CALL_SUPPORT_TAG = new Integer(1);
    public static final Object FAB_REPORT_PROBLEM_TAG = new Integer(2);
    public static final Object FAB_HELP_TAG = new Integer(3);
    public static final Object FAB_COMFORT_TAG = new Integer(4);
    public static final Object FAB_SAFETY_TAG = new Integer(5);
    public static final Object FAB_INSTRUCTIONS_TAG = new Integer(6);

    public static final String EXAMPLE_PHONE_NUMBER = "+395550000001";
    public static final String SUPPORT_PHONE_NUMBER = "+395550000002";

}
