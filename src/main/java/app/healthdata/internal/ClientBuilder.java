/*
 * Abstract factory for Google Play services API clients: a subclass builds an Api.Client from a
 * context, a looper, client settings, API options and the connection success and failure
 * listeners.
 */
package app.healthdata.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public abstract class ClientBuilder {
  public abstract Api.Client createClient(
      Context context, Looper looper, ClientSettings config, Api.ApiOptions options,
      ConnectionCallbacks connectedListener, OnConnectionFailedListener failureListener);
}
