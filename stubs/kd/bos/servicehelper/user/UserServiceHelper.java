// Stand-in for the host platform: the user that the host has set as the current one.
package kd.bos.servicehelper.user;

public class UserServiceHelper {
	private static long currentUserId;

	public static long getCurrentUserId() {
		return currentUserId;
	}

	public static void setCurrentUserId(long userId) {
		currentUserId = userId;
	}
}
