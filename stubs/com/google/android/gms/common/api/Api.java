// Stand-in for Google Play services' Api: the real client library runs only against Google Play
// services on a device. An Api only names what a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public class Api {
}
