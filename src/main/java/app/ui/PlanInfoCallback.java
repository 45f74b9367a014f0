/*
 * Handles two API replies for the profile screen, chosen by the constructor index. Index 0 renders
 * the plan card, building its text from the AI source, billing and usage data. It also builds the
 * support section with donation chips and buttons, which is hidden entirely when the source is a
 * plan. Index 1 merges a profile reply into the fragment and then requests the push status, whose
 * answer goes to PushStatusCallback with index 1. Its error path puts the push switch back to the
 * profile's stored value and shows the message.
 */
package app.ui;

import android.view.View;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProfileBinding;
import com.google.android.material.chip.Chip;

import api.ApiCallback;
import api.NourishApi;

import app.listeners.ButtonClickListener;

import java.util.Locale;

import org.json.JSONObject;

public final class PlanInfoCallback implements ApiCallback {
    public final int callbackIndex;
    public final ProfileFragment fragment;

    public PlanInfoCallback(ProfileFragment fragment, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onError(String message) {
        // Errors for index 0 are ignored, which leaves the plan card as it was.
        switch (this.callbackIndex) {
            case 0:
                break;
            default:
                ProfileFragment fragment = this.fragment;
                FragmentProfileBinding binding = fragment.binding;
                if (binding != null) {
                    binding.messageText.setText(message);
                    // The switch is set while sceneLoaded is true and the flag is cleared right
                    // after, so any code that reads it during the change sees true.
                    fragment.sceneLoaded = true;
                    fragment.binding.pushSwitch.setChecked(fragment.profileJson.optBoolean("pushEnabled", true));
                    fragment.sceneLoaded = false;
                }
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        int callbackIndex = this.callbackIndex;
        ProfileFragment fragment = this.fragment;
        switch (callbackIndex) {
            case 0:
                if (fragment.isAdded() && fragment.binding != null) {
                    String source = json.optString("source");
                    // Source selects the AI line. "OWN" lists the key providers, "SERVICE" shows a
                    // fixed text, "PLAN" with current billing shows the trial or plan text with
                    // its percent, and every other case shows the none text.
                    boolean plan = "PLAN".equals(source);
                    var line = new StringBuilder(fragment.getString(plan ? R.string.plan_free_app : R.string.support_free)).append("\n\n");
                    // Billing is null when either plan or plan.current is absent.
                    var billing = json.optJSONObject("plan") == null ? null : json.optJSONObject("plan").optJSONObject("current");
                    var providers = new StringBuilder();
                    var keys = json.optJSONArray("keys");
                    // Provider labels are joined with ", ", so two keys give "A, B" and a missing
                    // keys array gives an empty list.
                    for (int i = 0; keys != null && i < keys.length(); i++) {
                        if (providers.length() > 0) {
                            providers.append(", ");
                        }
                        providers.append(AiConnectActivity.providerLabel(keys.optJSONObject(i).optString("provider")));
                    }
                    line.append("OWN".equals(source) ? fragment.getString(R.string.plan_ai_own, providers)
                            : "SERVICE".equals(source) ? fragment.getString(R.string.plan_ai_service)
                            : plan && billing != null
                            ? fragment.getString(billing.optBoolean("trial") ? R.string.plan_ai_trial : R.string.plan_ai_plan,
                            Integer.valueOf(billing.optInt("percent")))
                            : fragment.getString(R.string.plan_ai_none));
                    var usage = json.optJSONObject("usage");
                    // Usage appears only for own keys. Costs between 0 and one cent show the
                    // under-a-cent text; any other cost is formatted to two decimals in the
                    // default locale, so 0.237 shows 0.24 and 0 shows 0.00.
                    if ("OWN".equals(source) && usage != null) {
                        var cost = usage.optDouble("estimatedCostUsd", 0.0);
                        line.append('\n').append(fragment.getString(R.string.plan_usage, Integer.valueOf(usage.optInt("analyses")),
                                cost > 0 && cost < 0.01 ? fragment.getString(R.string.cost_under_cent)
                                        : fragment.getString(R.string.cost_about, String.format(Locale.getDefault(), "%.2f", Double.valueOf(cost)))));
                    }
                    fragment.binding.planText.setText(line.toString());
                    fragment.binding.planTitle.setText(plan ? R.string.plan_name : R.string.plan_title);
                    fragment.binding.supportAsk.setVisibility(plan ? View.GONE : View.VISIBLE);
                    fragment.binding.connectAiButton.setText(json.optBoolean("available") ? R.string.ai_settings : R.string.ai_connect_button);
                    // Under a plan all support views are hidden, and the chips and button
                    // listeners below are not set up.
                    if (plan) {
                        var hidden = new View[]{fragment.binding.supportAmounts, fragment.binding.supportOnceButton, fragment.binding.supportMonthlyButton, fragment.binding.supportSoon};
                        for (var panel : hidden) {
                            panel.setVisibility(View.GONE);
                        }
                    } else {
                        var support = json.optJSONObject("support");
                        var once = support == null ? "" : support.optString("donateUrl", "");
                        var monthly = support == null ? "" : support.optString("monthlyUrl", "");
                        // A JSON null read with optString comes back as the text "null", so it is
                        // cleared to an empty link here.
                        if ("null".equals(once)) {
                            once = "";
                        }
                        if ("null".equals(monthly)) {
                            monthly = "";
                        }
                        // The coming-soon note appears only when both links are empty.
                        fragment.binding.supportSoon.setVisibility(once.isEmpty() && monthly.isEmpty() ? View.VISIBLE : View.GONE);
                        // Old chips are removed first so that a repeated reply does not stack
                        // duplicates.
                        fragment.binding.supportAmounts.removeAllViews();
                        // Preset chips are built only when the one-time link contains the {amount}
                        // placeholder.
                        boolean customLink = once.contains("{amount}");
                        var presets = support == null ? null : support.optJSONArray("amountsUsd");
                        for (int i = 0; customLink && presets != null && i < presets.length(); i++) {
                            var preset = new Chip(fragment.requireContext(), null);
                            preset.setText("$" + presets.optInt(i));
                            preset.setTag(Integer.valueOf(presets.optInt(i)));
                            preset.setCheckable(true);
                            preset.setEnsureMinTouchTargetSize(true);
                            fragment.binding.supportAmounts.addView(preset);
                            // The second preset starts checked, or the first when there is only
                            // one; with 5, 10 and 25 the $10 chip is selected.
                            if (i == Math.min(1, presets.length() - 1)) {
                                preset.setChecked(true);
                            }
                        }
                        fragment.binding.supportAmounts.setVisibility(
                                fragment.binding.supportAmounts.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                        fragment.binding.supportOnceButton.setVisibility(once.isEmpty() ? View.GONE : View.VISIBLE);
                        // The one-time listener receives the link and whether it holds the amount
                        // placeholder; both buttons get listeners even when hidden.
                        fragment.binding.supportOnceButton.setOnClickListener(
                                new ProgramClickListener(fragment, once, customLink, 0));
                        fragment.binding.supportMonthlyButton.setVisibility(monthly.isEmpty() ? View.GONE : View.VISIBLE);
                        fragment.binding.supportMonthlyButton.setOnClickListener(
                                new ButtonClickListener(11, fragment, monthly));
                    }
                }
                break;
            default:
                if (fragment.binding == null || !fragment.isAdded()) {
                    break;
                }
                ProfileFragment.mergeProfile(fragment, json);
                NourishApi.getInstance(fragment.requireContext()).getRequest(
                        new PushStatusCallback(fragment, 1), "/api/push/status");
                break;
        }
    }
}
