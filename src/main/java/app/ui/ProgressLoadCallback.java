/*
 * Handles responses for the progress screen, with the integer passed in choosing the request: 0 is
 * the health sync status and any other value is the list of metrics. The metric list rebuilds the
 * fragment's allEntries and categories lists and makes sure metricKey names an entry that is
 * present. It then fills the category spinner, attaches ProgressSelectionListener to both spinners
 * and finally calls loadSeries.
 */
package app.ui;

import android.widget.ArrayAdapter;

import com.talrino.nourish.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgressLoadCallback implements api.ApiCallback {
    public final int field;
    public final ProgressFragment fragment;

    public ProgressLoadCallback(ProgressFragment fragment, int field) {
        this.field = field;
        this.fragment = fragment;
    }

    @Override
    public final void onError(String message) {
        // A failed sync status is ignored. A failed metric list still calls loadSeries, so the
        // chart loads with whatever metricKey is already set.
        switch (this.field) {
            case 0:
                return;
            default:
                ProgressFragment f = this.fragment;
                f.loadSeries();
                return;
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (this.field) {
            case 0:
                ProgressFragment f = this.fragment;
                if (f.binding != null) {
                    // A null or missing lastSyncedDate shows health_never_synced; otherwise the
                    // date string is inserted into health_last_synced.
                    f.binding.healthSyncState.setText(response.isNull("lastSyncedDate") ? f.getString(R.string.health_never_synced) : f.getString(R.string.health_last_synced, response.optString("lastSyncedDate")));
                    return;
                }
                return;
            default:
                ProgressFragment f2 = this.fragment;
                JSONArray items = response.optJSONArray("items");
                if (f2.binding != null) {
                    // loading stays true while the lists and spinners are rebuilt and is cleared
                    // just before loadSeries runs.
                    f2.loading = true;
                    ArrayList arrayList = f2.allEntries;
                    arrayList.clear();
                    ArrayList arrayList2 = f2.categories;
                    arrayList2.clear();
                    int j = 0;
                    while (items != null && j < items.length()) {
                        JSONObject optJSONObject = items.optJSONObject(j);
                        // Only items whose available flag is true are kept, and a missing flag
                        // counts as false.
                        if (optJSONObject != null && optJSONObject.optBoolean("available")) {
                            arrayList.add(optJSONObject);
                        }
                        j++;
                    }
                    // When nothing is available, a single WEIGHT entry in the BODY category is
                    // added, so the lists and metricKey always have at least one entry to work
                    // with.
                    if (arrayList.isEmpty()) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("metric", "WEIGHT").put("label", f2.getString(R.string.weight)).put("category", "BODY");
                        } catch (Exception unused) {
                        }
                        arrayList.add(json);
                    }
                    boolean containsMetric = false;
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        JSONObject next = (JSONObject) it.next();
                        String optString = next.optString("category");
                        // Categories keep first-seen order without duplicates, so entries in BODY,
                        // ACTIVITY, BODY give two categories in that order.
                        if (!arrayList2.contains(optString)) {
                            arrayList2.add(optString);
                        }
                        if (next.optString("metric").equals(f2.metricKey)) {
                            containsMetric = true;
                        }
                    }
                    if (!containsMetric) {
                        // optString never returns null, so metricKey is non-null from here on for
                        // the equals call below. For example, a stored WEIGHT key becomes STEPS
                        // when only STEPS is available.
                        f2.metricKey = ((JSONObject) arrayList.get(0)).optString("metric");
                    }
                    ArrayList arrayList3 = new ArrayList();
                    Iterator it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        arrayList3.add(f2.categoryTitle((String) it2.next()));
                    }
                    int i3 = 0;
                    // The loop does not stop at the first match, so if several entries share
                    // metricKey, the category of the last one is selected. With no match the index
                    // stays 0.
                    Iterator it3 = arrayList.iterator();
                    while (it3.hasNext()) {
                        JSONObject next2 = (JSONObject) it3.next();
                        if (f2.metricKey.equals(next2.optString("metric"))) {
                            i3 = arrayList2.indexOf(next2.optString("category"));
                        }
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(f2.requireContext(), android.R.layout.simple_spinner_item, arrayList3);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    f2.binding.metricGroup.setAdapter(arrayAdapter);
                    f2.binding.metricGroup.setSelection(i3);
                    // The initial category is filtered directly here; the selection listeners are
                    // attached only after it.
                    f2.filterByCategory(i3);
                    f2.binding.metricGroup.setOnItemSelectedListener(new ProgressSelectionListener(f2, 0));
                    f2.binding.metricSelect.setOnItemSelectedListener(new ProgressSelectionListener(f2, 1));
                    f2.loading = false;
                    f2.loadSeries();
                    return;
                }
                return;
        }
    }
}
