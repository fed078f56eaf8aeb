/*
 * Checks that the account and the rented bike live in two separate preference stores: each is
 * written and read back through new managers, and removing the bike leaves the account in place.
 * The reservation is parsed with Gson and the DateTime adapter built on Utils, then stored inside
 * the bike.
 */
package me.obvolix.manager;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import me.obvolix.data.Bike;
import me.obvolix.data.RentInfo;
import me.obvolix.model.Account;
import me.obvolix.utils.Utils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheAccountAndTheRentedBikeApart() {
        Account account = new Account("rider@example.com", "ride2work");
        account.setToken("token-1");
        new AccountManager(Utils.getActivationPreferencesManager(context)).setAccount(account);

        // A reservation as the server sends it.
        RentInfo rentInfo = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, c) -> Utils.getDateTimeFromString(json.getAsString()))
                .create()
                .fromJson("{\"id\": 7, \"startTime\": \"2026-01-02T03:04:05+0000\", \"distance\": 1200.5}", RentInfo.class);
        Bike bike = new Bike();
        bike.setLockMac("00:11:22:AA:BB:01");
        bike.setRentInfo(rentInfo);
        bike.setNeedReturn(true);
        new RentedBikeManager(Utils.getLockPreferencesManager(context)).setBike(bike);

        // New manager instances must read back what the earlier ones wrote.
        Account kept = new AccountManager(Utils.getActivationPreferencesManager(context)).getAccount();
        assertEquals("rider@example.com", kept.getEmail());
        assertEquals("ride2work", kept.getPassword());
        assertEquals("token-1", kept.getToken());

        RentedBikeManager bikes = new RentedBikeManager(Utils.getLockPreferencesManager(context));
        Bike keptBike = bikes.getBike();
        assertEquals("00:11:22:AA:BB:01", keptBike.getLockMac());
        assertTrue(keptBike.needReturn());
        assertEquals(7, keptBike.getRentInfo().getId());
        assertEquals(1200.5, keptBike.getRentInfo().getDistance(), 0);
        // Durations are compared within a delta of 1000, not exactly.
        assertEquals(rentInfo.getDuration(), keptBike.getRentInfo().getDuration(), 1000);

        // Removing the bike must keep the account and its token; removing the account then leaves
        // none.
        bikes.removeBike();
        assertNull(bikes.getBike());
        assertEquals("token-1", new AccountManager(Utils.getActivationPreferencesManager(context)).getAccount().getToken());
        new AccountManager(Utils.getActivationPreferencesManager(context)).removeAccount();
        assertNull(new AccountManager(Utils.getActivationPreferencesManager(context)).getAccount());
    }
}
