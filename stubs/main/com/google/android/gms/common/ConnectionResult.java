/*
 * Stand-in for Google Play services' ConnectionResult: a failed connection, which the app only
 * receives.
 */
package com.google.android.gms.common;

/**
 * Empty, unlike Play services' ConnectionResult, which carries an error code and a possible
 * resolution.
 */
public final class ConnectionResult {
}
