/*
 * Stores the rented Bike in preferences under rented_bike and removes the key when the bike is set
 * to null. getBike reloads from preferences on each call, so it returns a bike saved by any other
 * instance using that key.
 */
package me.obvolix.manager;

import android.support.annotation.Nullable;

import me.obvolix.data.Bike;

public class RentedBikeManager {
	private final PreferencesManager preferencesManager;
	private Bike bike;

	public RentedBikeManager(PreferencesManager preferencesManager) {
		this.preferencesManager = preferencesManager;
		loadBike();
	}

	@Nullable
	public Bike getBike() {
		loadBike();
		return bike;
	}

	public void setBike(Bike bike) {
		this.bike = bike;
		saveBike();
	}

	public void removeBike() {
		setBike(null);
	}

	private void saveBike() {
		if (bike == null) preferencesManager.remove("rented_bike");
		else preferencesManager.save("rented_bike", bike);
	}

	private void loadBike() {
		bike = preferencesManager.load("rented_bike", Bike.class);
	}
}
