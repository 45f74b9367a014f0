package app.healthdata.internal;

import android.content.Context;
import android.os.Looper;

import client.ClientConfig;
import connection.ClientOptions;
import connection.ConnectedListener;
import connection.FailureListener;

public abstract class ClientBuilder {
  /**
   * Implementations get the context, looper, config, options and both connection listeners to
   * build the returned client.
   */
  public abstract com.google.android.gms.common.internal.a_2 createClient(
      Context context, Looper looper, ClientConfig config, ClientOptions options,
      ConnectedListener connectedListener, FailureListener failureListener);
}
