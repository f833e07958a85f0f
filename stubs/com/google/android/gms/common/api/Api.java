// Stand-in for Google Play services' com.google.android.gms.common.api.Api: names a service that a GoogleApiClient
// connects to (LocationServices.API is the only one the app adds). The service itself does the work when the client
// connects and disconnects.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class Api {

    /** Called when the client connects; null when the service can be used, else why not. */
    protected abstract ConnectionResult connect(GoogleApiClient client);

    /** Called when the client disconnects; the service drops what it did for this client. */
    protected abstract void disconnect(GoogleApiClient client);
}
