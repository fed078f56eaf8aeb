/*
 * Event posted on the EventBus by the drawer menu. The result field holds one of the DM_ codes
 * naming the chosen entry, and value holds an optional payload, which the drawer always sends as
 * null.
 */
package me.obvolix.drawer;

public class DrawerMenuService {

	public static final int DM_BICYCLES = 1;
	public static final int DM_STATIONS = 2;
	public static final int DM_SETTINGS = 3;
	public static final int DM_HELP = 4;

	public static final int DM_INSTRUCTIONS = 5;
	public static final int DM_SAFETY = 6;
	public static final int DM_COMFORT = 7;
	public static final int DM_PRIVACY = 8;

	int result;
	Object value;

	public DrawerMenuService(int result, Object value) {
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
