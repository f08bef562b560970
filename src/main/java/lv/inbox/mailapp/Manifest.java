/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package lv.inbox.mailapp;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "lv.inbox.mailapp.permission.C2D_MESSAGE";
	}
}
