/*
 * Drives the whole app under Robolectric from a list of actions. Each action is parsed and applied
 * to the Phone's foreground activity, and then two seconds pass. The screen is captured at the end
 * as printed text and as a PNG, with any open dialog drawn on top of the dimmed activity. The
 * qualifiers give a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels.
 */
package me.obvolix;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import bikelock.BikeLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does: the server stand-in on this machine and the locks of its data in
 * range, then the manifest's launcher activity on a device with Bluetooth LE on and location on,
 * near the first station. The steps of the system
 * property "steps", split by ';', are then done as a user would:
 *   tap NAME_OR_TEXT      taps the view with this id name, or the one that shows this text
 *   type ID_NAME TEXT     types the text into that field, on the open dialog if it has it
 *   drawer                opens the navigation drawer
 *   menu ID_NAME          picks that options menu item
 *   rate STARS            gives the rating bar this number of stars
 *   pin LAT LNG           taps the map pin nearest to this place
 *   wait SECONDS          lets time pass
 *   close MAC             the rider closes that lock by hand
 *   dock MAC              the rider docks that lock's bike at a station
 * Every step is given two seconds for the server to answer. The texts of the screen are printed
 * at the end and its picture is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        System.out.println("Server stand-in on http://127.0.0.1:" + phone.server.getPort());
        // Every lock the server knows is put in range before launch, so all of them are present
        // from the app's first moment.
        for (String mac : phone.server.getLockMacs()) phone.lockInRange(mac);
        phone.locate(45.0630, 7.6790);
        phone.launch();
        // When the property is unset the list holds one empty string, which is skipped below; a
        // trailing ';' also gives an empty step.
        for (String step : System.getProperty("steps", "").split(";")) {
            // The split makes at most three words, so the last one keeps its spaces: "type
            // sign_in_email a b" gives type, sign_in_email and "a b".
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "tap":
                    // Everything after "tap " is the name, so texts with spaces work.
                    // getIdentifier returns 0 when no such id exists, and in that case, or when
                    // the id is not on the front screen, the view is tapped by its text.
                    String name = step.trim().substring(4);
                    int id = phone.app.getResources().getIdentifier(name, "id", phone.app.getPackageName());
                    if (id != 0 && phone.front().findViewById(id) != null) phone.click(id);
                    else phone.tap(name);
                    break;
                case "type":
                    phone.type(phone.app.getResources().getIdentifier(words[1], "id", phone.app.getPackageName()), words[2]);
                    break;
                case "rate":
                    // The stars are parsed as a float, so 3.5 is accepted.
                    Phone.find(phone.front().getWindow().getDecorView(), RatingBar.class).setRating(Float.parseFloat(words[1]));
                    break;
                case "pin":
                    double lat = Double.parseDouble(words[1]), lng = Double.parseDouble(words[2]);
                    GoogleMap map = Phone.find(phone.front().getWindow().getDecorView(), MapView.class).getMap();
                    // Picks the nearest pin by straight distance in degrees, not distance on the
                    // ground. For "pin 45.06 7.68", a marker at 45.07, 7.68 (0.01 away) beats one
                    // at 45.06, 7.70 (0.02 away). With no markers, Collections.min throws.
                    map.clickMarker(Collections.min(map.getMarkers(), Comparator.comparingDouble(
                            (Marker pin) -> Math.hypot(pin.getPosition().latitude - lat, pin.getPosition().longitude - lng))));
                    break;
                case "drawer":
                    phone.openDrawer();
                    break;
                case "menu":
                    shadowOf(phone.front()).clickMenuItem(phone.app.getResources().getIdentifier(words[1], "id", phone.app.getPackageName()));
                    break;
                case "wait":
                    // Seconds become milliseconds: "wait 3" passes 3000 ms, and the usual 2000 ms
                    // follow it.
                    phone.pass(Long.parseLong(words[1]) * 1000);
                    break;
                case "close":
                case "dock":
                    for (BikeLock lock : phone.locksInRange()) {
                        // MACs are compared without regard to case; a MAC that is not in range
                        // does nothing.
                        if (!lock.getMac().equalsIgnoreCase(words[1])) continue;
                        if (words[0].equals("close")) lock.closeByHand();
                        else lock.dock();
                    }
                    break;
                default:
                    // An unknown verb stops the run instead of being ignored.
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            phone.pass(2000);
        }
        show(phone, new File("target/screen.png"));
        phone.close();
    }

    private void show(Phone phone, File picture) throws Exception {
        View root = phone.front().getWindow().getDecorView();
        System.out.println("Screen: " + phone.front().getClass().getSimpleName());
        printTexts(root);
        // The bitmap is the decor view's size, 720 by 1280 pixels with the class qualifiers;
        // native graphics mode makes the draw call below paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(window);
            // The activity behind is darkened with translucent black, then the dialog is drawn
            // centred: a 600-pixel-wide dialog on the 720-pixel screen is shifted 60 pixels to the
            // right.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // mkdirs creates target when it is missing, since FileOutputStream cannot create
        // directories.
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }

    private void printTexts(View view) {
        // Hidden views and views with no visible area on screen are skipped, together with all
        // their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Buttons and edit fields are TextViews too, so their labels and typed text are printed as
        // well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
