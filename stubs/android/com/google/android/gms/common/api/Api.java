/*
 * Stand-in for Google Play services' Api token (e.g. Wearable.API): Google Play services is served
 * by no package registry here. Plain version: a token that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
