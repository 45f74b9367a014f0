/*
 * Abstract callback that receives either a sign-in result or a failure.
 */
package app.result;

import app.auth.SignInCodeCallback;

public abstract class ResultCallback {
  public abstract void onSuccess(SignInCodeCallback result);
  public abstract void onFailure(Throwable error);
}
