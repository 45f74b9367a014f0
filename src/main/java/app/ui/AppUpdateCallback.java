/*
 * Routes update-check and download events to the profile screen, with the constructor's mode
 * choosing which events are handled. Mode 0 handles check results: it re-enables the update button
 * and shows a message, an up-to-date toast or an install dialog. Mode 1 handles download progress
 * and completion. Every handler reads the fragment's binding and skips its view work when the
 * binding is null. On completion in mode 1, the fragment's push registrar is asked to run a
 * follow-up callback.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProfileBinding;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.healthdata.internal.IntListener;
import app.listeners.DialogClickHandler;
import app.listeners.ProfileMessageCallback;
import app.update.UpdateInfo;

public final class AppUpdateCallback extends IntListener {
    /**
     * 0 selects check results and 1 selects download progress; any value other than 0 takes the
     * default branch of onMessage.
     */
    public final int mode;

    public AppUpdateCallback(ProfileFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    public final ProfileFragment fragment;

    @Override
    public final void onValue(int percent) {
        // Only mode 1 reacts, passing percent straight to the progress bar.
        switch (mode) {
            case 1:
                FragmentProfileBinding binding = fragment.binding;
                if (binding != null) {
                    binding.updateProgress.setProgress(percent);
                }
                break;
        }
    }

    @Override
    public final void onMessage(String message) {
        switch (mode) {
            case 0: {
                FragmentProfileBinding binding = fragment.binding;
                if (binding != null) {
                    binding.updateButton.setEnabled(true);
                    binding.messageText.setText(message);
                }
                break;
            }
            default: {
                // Any mode other than 0 hides the progress bar and rewrites the installed-version
                // line before showing the message.
                FragmentProfileBinding binding = fragment.binding;
                if (binding != null) {
                    binding.updateProgress.setVisibility(View.GONE);
                    binding.versionText.setText(fragment.getString(R.string.installed_version, "1.29.0"));
                    binding.messageText.setText(message);
                }
                break;
            }
        }
    }

    @Override
    public final void onNoUpdate() {
        switch (mode) {
            case 0:
                ProfileFragment fragment = this.fragment;
                // isAdded is checked as well as the binding because requireContext throws when the
                // fragment is not attached.
                if (fragment.binding != null && fragment.isAdded()) {
                    fragment.binding.updateButton.setEnabled(true);
                    Toast.makeText(fragment.requireContext(), R.string.up_to_date, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public final void onUpdateAvailable(UpdateInfo info) {
        switch (mode) {
            case 0:
                ProfileFragment fragment = this.fragment;
                if (fragment.binding != null && fragment.isAdded()) {
                    fragment.binding.updateButton.setEnabled(true);
                    // Notes are appended after a blank line only when they hold a non-whitespace
                    // character, so null or all-space notes leave just the installed-version line.
                    String notes = hasText(info.notes) ? "\n\n" + info.notes : "";
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                    builder.setTitle(fragment.getString(R.string.update_available, info.versionName));
                    builder.setMessage(fragment.getString(R.string.installed_version, "1.29.0") + notes);
                    // A null listener makes the later button simply dismiss the dialog.
                    builder.setNegativeButton(R.string.update_later, null);
                    builder.setPositiveButton(R.string.install_update, new DialogClickHandler(7, fragment, info));
                    builder.show();
                }
                break;
        }
    }

    /**
     * Walks the text by code point, so a supplementary character is judged as a whole. Null or
     * empty text returns false; for example "  \n" gives false and " x" gives true.
     */
    private static boolean hasText(String text) {
        if (text == null) {
            return false;
        }
        int length = text.length();
        for (int i = 0; i < length; ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    @Override
    public final void onDone() {
        switch (mode) {
            case 1:
                ProfileFragment fragment = this.fragment;
                FragmentProfileBinding binding = fragment.binding;
                if (binding != null) {
                    binding.updateProgress.setVisibility(View.GONE);
                    binding.versionText.setText(fragment.getString(R.string.installed_version, "1.29.0"));
                }
                // The registrar request sits outside the binding check, so it runs even after the
                // view is gone.
                fragment.pushRegistrar.request(new ProfileMessageCallback(this, 1));
                break;
        }
    }
}
