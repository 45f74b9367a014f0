/*
 * Static helpers that cast an object to the platform back callback type and register a callback at
 * overlay priority.
 */
package app.backgesture;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;


/** Helpers for the platform {@link OnBackInvokedDispatcher} API. */
public abstract class BackCompat {
	/**
	 * Throws ClassCastException when obj isn't a callback.
	 */
	public static OnBackInvokedCallback toBackCallback(Object obj) {
		return (OnBackInvokedCallback) obj;
	}

	public static void registerCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
		dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
	}
}
