/*
 * Static helpers shared across screens: API-level checks, Bluetooth device de-duplication,
 * timestamp and error-body parsing, preference managers whose Gson stores Joda DateTime as a
 * string, the floating help menu, drawer navigation and lock password derivation from a MAC
 * address. Every screen launcher forwards the session as the same two extras, "access.token" and
 * "email.address". createFloatingMenu tags each button with a Constants value, and
 * manageFloatingMenu dispatches a click by that tag, the same way manageDrawerMenu dispatches on
 * drawer ids.
 */
package me.obvolix.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import me.obvolix.Constants;
import me.obvolix.R;
import me.obvolix.api.ApiError;
import me.obvolix.api.ServiceGenerator;
import me.obvolix.data.Bike;
import me.obvolix.data.Location;
import me.obvolix.drawer.DrawerMenuService;
import me.obvolix.manager.CallerManager;
import me.obvolix.manager.PreferencesManager;
import me.obvolix.ui.comfort.ComfortActivity;
import me.obvolix.ui.help.HelpActivity;
import me.obvolix.ui.instructions.InstructionsActivity;
import me.obvolix.ui.map.MapActivity;
import me.obvolix.ui.safety.SafetyActivity;
import me.obvolix.ui.settings.SettingsActivity;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Converter;
import retrofit2.Response;

public class Utils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Duplicates are detected by hardware address rather than object identity, so a second
     * BluetoothDevice object with the same address is ignored. Each call scans the whole list
     * linearly.
     */
    public static void addDevice(List<BluetoothDevice> devices, BluetoothDevice device) {
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
    }

    /**
     * The pattern expects whole seconds followed by a numeric zone offset such as +0100. Text with
     * fractional seconds does not match. One shared instance is enough because Joda formatters are
     * immutable.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    public static DateTime getDateTimeFromString(String dtString) {
        // parseDateTime throws IllegalArgumentException when the text does not fit the pattern.
        // The formatter does not use withOffsetParsed, so the parsed instant is returned in the
        // default time zone.
        return FORMATTER.parseDateTime(dtString);
    }

    /**
     * Reads a failed response's error body into an ApiError using the converter of the shared
     * Retrofit instance, so the error JSON is parsed the same way as normal responses. If reading
     * the body throws IOException, an empty ApiError is returned instead of the exception
     * propagating.
     */
    public static ApiError parseError(Response<?> response) {
        Converter<ResponseBody, ApiError> converter = ServiceGenerator.retrofit()
                .responseBodyConverter(ApiError.class, new Annotation[0]);

        ApiError e;
        try {
            e = converter.convert(response.errorBody());
        } catch (IOException exception) {
            e = new ApiError();
        }

        return e;
    }

    /**
     * The custom Gson writes a DateTime as its ISO-8601 toString output and reads it back through
     * the DateTime string constructor, so a stored value returns as the same instant.
     */
    public static PreferencesManager getActivationPreferencesManager(@NonNull Context context) {
        // setup gson for shared prefs manager
        // setup customized gson for date time
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
                    @Override
                    public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                        return new DateTime(json.getAsString());
                    }
                })
                .registerTypeAdapter(DateTime.class, new JsonSerializer<DateTime>() {
                    @Override
                    public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
                        return new JsonPrimitive(src.toString());
                    }
                })
                .create();

        // setup preferences manager
        return new PreferencesManager(context.getSharedPreferences("LnCPrefs", Context.MODE_PRIVATE), gson);
    }

    /**
     * Identical to getActivationPreferencesManager, including the "LnCPrefs" file name, so both
     * managers read and write the same preferences store.
     */
    public static PreferencesManager getLockPreferencesManager(@NonNull Context context) {
        // setup gson for shared prefs manager
        // setup customized gson for date time
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
                    @Override
                    public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                        return new DateTime(json.getAsString());
                    }
                })
                .registerTypeAdapter(DateTime.class, new JsonSerializer<DateTime>() {
                    @Override
                    public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
                        return new JsonPrimitive(src.toString());
                    }
                })
                .create();

        // setup preferences manager
        return new PreferencesManager(context.getSharedPreferences("LnCPrefs", Context.MODE_PRIVATE), gson);
    }

    /**
     * Every button shares one click listener and carries a Constants tag that manageFloatingMenu
     * compares. The report-problem button is created and added only when addReportProblem is true.
     */
    public static void createFloatingMenu(Context context, FloatingActionMenu menu, View.OnClickListener listener, boolean addReportProblem) {
        // call support
        FloatingActionButton btnCallSupport = new FloatingActionButton(context);
        btnCallSupport.setButtonSize(FloatingActionButton.SIZE_MINI);
        btnCallSupport.setLabelText(context.getString(R.string.lock_call_support));
        btnCallSupport.setImageResource(R.drawable.call);
        btnCallSupport.setOnClickListener(listener);
        btnCallSupport.setTag(Constants.FAB_CALL_SUPPORT_TAG);

        // help
        FloatingActionButton btnHelp = new FloatingActionButton(context);
        btnHelp.setButtonSize(FloatingActionButton.SIZE_MINI);
        btnHelp.setLabelText(context.getString(R.string.lock_help));
        btnHelp.setImageResource(R.drawable.ic_faq_floating_option_button);
        btnHelp.setOnClickListener(listener);
        btnHelp.setTag(Constants.FAB_HELP_TAG);

        // comfort
        FloatingActionButton btnComfort = new FloatingActionButton(context);
        btnComfort.setButtonSize(FloatingActionButton.SIZE_MINI);
        btnComfort.setLabelText(context.getString(R.string.lock_comfort));
        btnComfort.setImageResource(R.drawable.ic_mood_white);
        btnComfort.setOnClickListener(listener);
        btnComfort.setTag(Constants.FAB_COMFORT_TAG);

        // safety
        FloatingActionButton btnSafety = new FloatingActionButton(context);
        btnSafety.setButtonSize(FloatingActionButton.SIZE_MINI);
        btnSafety.setLabelText(context.getString(R.string.lock_safety));
        btnSafety.setImageResource(R.drawable.ic_isafety_float_button);
        btnSafety.setOnClickListener(listener);
        btnSafety.setTag(Constants.FAB_SAFETY_TAG);

        // instructions
        FloatingActionButton btnInstructions = new FloatingActionButton(context);
        btnInstructions.setButtonSize(FloatingActionButton.SIZE_MINI);
        btnInstructions.setLabelText(context.getString(R.string.lock_bicycle_instr));
        btnInstructions.setImageResource(R.drawable.ic_instructions_float_button);
        btnInstructions.setOnClickListener(listener);
        btnInstructions.setTag(Constants.FAB_INSTRUCTIONS_TAG);

        // add buttons to floating menu
        menu.addMenuButton(btnInstructions);
        menu.addMenuButton(btnSafety);
        menu.addMenuButton(btnComfort);
        menu.addMenuButton(btnHelp);

        // report problem
        if (addReportProblem) {
            FloatingActionButton btnReportProblem = new FloatingActionButton(context);
            btnReportProblem.setButtonSize(FloatingActionButton.SIZE_MINI);
            btnReportProblem.setLabelText(context.getString(R.string.lock_report_problem));
            btnReportProblem.setImageResource(R.drawable.ic_warning_white);
            btnReportProblem.setOnClickListener(listener);
            btnReportProblem.setTag(Constants.FAB_REPORT_PROBLEM_TAG);
            menu.addMenuButton(btnReportProblem);
        }

        // call support
        menu.addMenuButton(btnCallSupport);

        // floating action menu
        menu.getMenuIconView().setImageResource(R.drawable.question_mark);
        // The main icon is a fixed question mark, and turning off icon animation keeps it
        // unchanged when the menu opens and closes.
        menu.setIconAnimated(false);
    }

    /**
     * Tags are compared by reference with ==, so tag must be the very Constants object set by
     * createFloatingMenu, for example the getTag() of one of those buttons; an equal but distinct
     * object matches no branch. When myTag, the caller's own screen tag, is the clicked one, the
     * method returns early so the current screen is not opened again. Tags without a branch below,
     * such as the report-problem tag, do nothing here.
     */
    public static void manageFloatingMenu(Context context, Object tag,
                                          String accessToken, String emailAddress, Object myTag) {
        if (myTag != null && myTag == tag) {
            return;
        }
        if (tag == Constants.FAB_CALL_SUPPORT_TAG) {
            CallerManager callerManager = new CallerManager(context.getPackageManager());
            if (callerManager != null) {
                context.startActivity(callerManager.createCallIntent());
            }
        } else if (tag == Constants.FAB_HELP_TAG) {
            showHelp(context, accessToken, emailAddress);
        } else if (tag == Constants.FAB_COMFORT_TAG) {
            showComfort(context, accessToken, emailAddress);
        } else if (tag == Constants.FAB_SAFETY_TAG) {
            showSafety(context, accessToken, emailAddress);
        } else if (tag == Constants.FAB_INSTRUCTIONS_TAG) {
            showInstructions(context, accessToken, emailAddress);
        }
    }

    public static void showMap(Context context, String accessToken,
                               String emailAddress) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which
        // none of these launchers set, so context is expected to be an Activity.
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        context.startActivity(intent);
    }

    public static void showMapWithBikeLocation(Context context, String accessToken,
                                               String emailAddress, Location location) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        // A null location is sent as the boolean "extra.no.location" instead of a LatLng, so the
        // intent carries exactly one of the two location extras.
        if (location == null) {
            intent.putExtra("extra.no.location", true);
        } else {
            intent.putExtra("extra.bike.loc", new LatLng(location.getLatitude(), location.getLongitude()));
        }
        context.startActivity(intent);
    }

    public static void showMapWithBikeStation(Context context, String accessToken,
                                               String emailAddress, Bike bike) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        // bike is dereferenced without a null check, so passing null throws NullPointerException
        // before anything is launched.
        intent.putExtra("extra.station", bike.getStation());
        context.startActivity(intent);
    }

    public static void showMessage(View view, String message) {
        // A null view is skipped silently, so calling this once a screen's views are gone shows
        // nothing instead of throwing.
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public static void showMessageWithConfirm(View view, String message) {
        if (view != null) {
            // LENGTH_INDEFINITE keeps the bar visible until OK is tapped. The snackbar is final so
            // the anonymous listener can capture it and dismiss that same bar.
            final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            }).show();
        }
    }

    public static void showSettings(Context context, String accessToken, String emailAddress) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        context.startActivity(intent);
    }

    public static void showHelp(Context context, String accessToken, String emailAddress) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        context.startActivity(intent);
    }

    public static void showInstructions(Context context, String accessToken, String emailAddress) {
        Intent intent = new Intent(context, InstructionsActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        context.startActivity(intent);
    }

    public static void showSafety(Context context, String accessToken, String emailAddress) {
        Intent intent = new Intent(context, SafetyActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        context.startActivity(intent);
    }

    public static void showComfort(Context context, String accessToken, String emailAddress) {
        Intent intent = new Intent(context, ComfortActivity.class);
        intent.putExtra("access.token", accessToken);
        intent.putExtra("email.address", emailAddress);
        context.startActivity(intent);
    }

    public static void showPrivacy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If no installed app can handle the link, startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse(Constants.PRIVACY_LINK));
        context.startActivity(intent);
    }

    // converts each hex character of the string to its numeric value
    private static byte[] getDigits(String value) {
        // The digits '0' to '9' map to 0 to 9 and 'A' to 'F' map to 10 to 15. Every other
        // character also takes the letter branch without a check, so ':' (just above '9') becomes
        // 3 and lowercase 'a' becomes 42.
        byte[] digits = new byte[value.length()];
        for (int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) <= '9') {
                digits[i] = (byte)(value.charAt(i) - '0');
            } else {
                digits[i] = (byte)(value.charAt(i) - 'A' + 10);
            }
        }
        return digits;
    }

    // builds the lock password from characters of the MAC address picked by a fixed key
    public static String generatePassword(String macAddress) {
        // The length of the fixed key string sets both the password length and how many MAC
        // characters are read. A MAC string shorter than the key makes macKey[i] throw
        // ArrayIndexOutOfBoundsException.
        byte[] pwdPublicKey = getDigits("390461421495");
        byte[] macKey = getDigits(macAddress);
        String password = "";
        byte index;
        for (int i = 0; i < pwdPublicKey.length; ++i) {
            // Each password character is picked by averaging a key digit and the MAC digit at the
            // same position, rounded down by the shift. For example, key digit 7 and MAC digit 10
            // give 17 >> 1 = 8, so the character at position 8 of macAddress is appended.
            index = (byte)((pwdPublicKey[i] + macKey[i]) >> 1);
            // An index at or past the end of macAddress, which can happen with lowercase letters
            // or a short string, is clamped to the last character instead of throwing.
            if (index >= macAddress.length()) {
                index = (byte)(macAddress.length() - 1);
            }
            password += macAddress.charAt(index);
        }
        return password;
    }

    public static void manageDrawerMenu(Context context, int result, String accessToken, String emailAddress, int myId) {
        // When the chosen id is the caller's own screen id, nothing is launched, so the current
        // screen is not reopened on top of itself.
        if (result == myId) {
            return;
        }
        switch (result) {
            case DrawerMenuService.DM_SETTINGS:
                showSettings(context, accessToken, emailAddress);
                break;
            case DrawerMenuService.DM_HELP:
                showHelp(context, accessToken, emailAddress);
                break;
            case DrawerMenuService.DM_INSTRUCTIONS:
                showInstructions(context, accessToken, emailAddress);
                break;
            case DrawerMenuService.DM_SAFETY:
                showSafety(context, accessToken, emailAddress);
                break;
            case DrawerMenuService.DM_COMFORT:
                showComfort(context, accessToken, emailAddress);
                break;
            // Privacy opens an external link and needs no session extras. Ids that match no case
            // fall to default and do nothing.
            case DrawerMenuService.DM_PRIVACY:
                showPrivacy(context);
                break;
            default:
                break;
        }
    }
}
