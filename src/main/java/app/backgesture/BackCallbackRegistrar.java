package app.backgesture;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.google.android.material.motion.MaterialBackHandler;

import java.util.Objects;

/** Registers back callbacks with the {@link OnBackInvokedDispatcher}. */
public class BackCallbackRegistrar {
	public OnBackInvokedCallback registeredCallback;

	/**
	 * A new callback is built on every call. A null callback throws NullPointerException here.
	 */
	public OnBackInvokedCallback createCallback(MaterialBackHandler callback) {
		Objects.requireNonNull(callback);
		return callback::handleBackInvoked;
	}

	/** Registers the callback unless one is already registered, with overlay priority when requested. */
	public void registerCallback(MaterialBackHandler callback, View view, boolean overlay) {
		// Only one callback is held at a time. Later calls are ignored until unregisterCallback
		// clears the field, even if they pass a different callback or priority.
		if (registeredCallback != null) {
			return;
		}
		OnBackInvokedDispatcher dispatcher = view.findOnBackInvokedDispatcher();
		// A view that is not attached to a window has no dispatcher. Nothing is registered and the
		// field stays null, so a later call can try again.
		if (dispatcher == null) {
			return;
		}
		registeredCallback = createCallback(callback);
		dispatcher.registerOnBackInvokedCallback(
			overlay ? OnBackInvokedDispatcher.PRIORITY_OVERLAY : OnBackInvokedDispatcher.PRIORITY_DEFAULT,
			registeredCallback);
	}

	public void unregisterCallback(View view) {
		OnBackInvokedDispatcher dispatcher = view.findOnBackInvokedDispatcher();
		if (dispatcher == null) {
			return;
		}
		dispatcher.unregisterOnBackInvokedCallback(registeredCallback);
		registeredCallback = null;
	}
}
