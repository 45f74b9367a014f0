package app.listeners;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import api.NourishApi;
import app.result.CallbackDispatcher;

import org.json.JSONObject;

/**
 * Saves the meal of the add-food screen and survives its recreation; state tells whether a save
 * is running (enabled), has finished (selected) or failed (label holds the message).
 */
public final class AddFoodViewModel extends AndroidViewModel {
    public final MutableLiveData<ToggleState> state = new MutableLiveData<>(new ToggleState(false, false, null));

    public AddFoodViewModel(Application application) {
        super(application);
    }

    public final boolean isSaving() {
        ToggleState current = state.getValue();
        return current != null && current.enabled;
    }

    public final void save(JSONObject meal) {
        if (isSaving()) return;
        state.setValue(new ToggleState(true, false, null));
        NourishApi.getInstance(getApplication()).postRequest("/api/meals", meal, new CallbackDispatcher(this, 12));
    }
}
