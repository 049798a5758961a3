/*
 * Stand-in for Google Play services' ConnectionResult, which Maven Central does not serve as a
 * jar. Only the result codes that this app and GooglePlayServicesUtil use.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
