/*
 * Holds typed references to the views of the fragment_profile layout, so callers reach them
 * through fields instead of searching by id again and again. Both inflate overloads inflate that
 * layout and pass its root to bind, and bind can also be called on a view tree that was created
 * elsewhere. bind looks up each required id under the given root. It stops at the first id that is
 * absent and throws NullPointerException naming it; otherwise it hands every view it found to the
 * private constructor. The root must be a ScrollView, and that one object fills both rootView and
 * profileRoot.
 */
package com.talrino.nourish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding, so getRoot is the one method that code written against that interface
 * can call. All other access goes through the 52 public final fields, which are assigned once and
 * never replaced, while the views they point to stay freely mutable.
 */
public final class FragmentProfileBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot with the narrower ScrollView return type. It holds
     * the same object as profileRoot, because bind passes rootView for both.
     */
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final Spinner activitySpinner;
    @NonNull
    public final MaterialButton aiRequestsButton;
    @NonNull
    public final MaterialButton appearanceButton;
    @NonNull
    public final TextInputEditText birthdayInput;
    @NonNull
    public final TextInputEditText calorieInput;
    @NonNull
    public final TextInputEditText carbsInput;
    @NonNull
    public final MaterialButton changePasswordButton;
    @NonNull
    public final MaterialButton connectAiButton;
    @NonNull
    public final TextInputEditText currentWeightInput;
    @NonNull
    public final TextInputLayout currentWeightLayout;
    @NonNull
    public final MaterialButton deleteAccountButton;
    @NonNull
    public final ChipGroup equipmentChips;
    @NonNull
    public final TextInputEditText fatInput;
    @NonNull
    public final Spinner fitnessLevelSpinner;
    @NonNull
    public final Spinner goalSpinner;
    @NonNull
    public final TextInputEditText heightInput;
    @NonNull
    public final Spinner languageSpinner;
    @NonNull
    public final MaterialButton logoutButton;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final TextInputEditText nameInput;
    @NonNull
    public final TextView planText;
    @NonNull
    public final TextView planTitle;
    /**
     * Unlike every other field, this one is not found by id: bind casts the root view itself. So
     * profileRoot == getRoot() holds for every instance, and changing the state of either changes
     * the other.
     */
    @NonNull
    public final ScrollView profileRoot;
    @NonNull
    public final TextInputEditText proteinInput;
    @NonNull
    public final TextView pushStatusText;
    @NonNull
    public final SwitchMaterial pushSwitch;
    @NonNull
    public final TextInputEditText reminderHourInput;
    @NonNull
    public final MaterialButton remindersButton;
    @NonNull
    public final MaterialButton saveButton;
    @NonNull
    public final LinearLayout sceneCard;
    @NonNull
    public final Spinner sexSpinner;
    @NonNull
    public final ChipGroup supportAmounts;
    @NonNull
    public final TextView supportAsk;
    @NonNull
    public final MaterialButton supportMonthlyButton;
    @NonNull
    public final MaterialButton supportOnceButton;
    @NonNull
    public final TextView supportSoon;
    @NonNull
    public final TextInputEditText targetWeightInput;
    @NonNull
    public final TextInputLayout targetWeightLayout;
    @NonNull
    public final MaterialButton testPushButton;
    /**
     * The toggle group and the three textSize buttons are separate fields, each resolved by its
     * own id, so code can reach a single button directly without going through the group.
     */
    @NonNull
    public final MaterialButtonToggleGroup textSizeGroup;
    @NonNull
    public final MaterialButton textSizeLg;
    @NonNull
    public final MaterialButton textSizeMd;
    @NonNull
    public final MaterialButton textSizeXl;
    @NonNull
    public final TextInputEditText timezoneInput;
    @NonNull
    public final Spinner trainingPlaceSpinner;
    @NonNull
    public final MaterialButton updateButton;
    @NonNull
    public final ProgressBar updateProgress;
    @NonNull
    public final TextView versionText;
    @NonNull
    public final Spinner weightUnitSpinner;
    @NonNull
    public final MaterialButton welcomeAgainButton;
    @NonNull
    public final TextInputEditText workoutMinutesInput;
    @NonNull
    public final TextInputEditText workoutsPerWeekInput;

    /**
     * Private, so bind is the only way to get an instance, and every instance has passed all 51 id
     * lookups. Arguments are positional and many share a type (16 are MaterialButton), so swapping
     * two same-typed arguments in the call inside bind still compiles but binds the wrong view.
     * This parameter list and that call must stay in step.
     */
    private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull Spinner activitySpinner,
            @NonNull MaterialButton aiRequestsButton, @NonNull MaterialButton appearanceButton,
            @NonNull TextInputEditText birthdayInput, @NonNull TextInputEditText calorieInput,
            @NonNull TextInputEditText carbsInput, @NonNull MaterialButton changePasswordButton,
            @NonNull MaterialButton connectAiButton, @NonNull TextInputEditText currentWeightInput,
            @NonNull TextInputLayout currentWeightLayout, @NonNull MaterialButton deleteAccountButton,
            @NonNull ChipGroup equipmentChips, @NonNull TextInputEditText fatInput,
            @NonNull Spinner fitnessLevelSpinner, @NonNull Spinner goalSpinner,
            @NonNull TextInputEditText heightInput, @NonNull Spinner languageSpinner,
            @NonNull MaterialButton logoutButton, @NonNull TextView messageText,
            @NonNull TextInputEditText nameInput, @NonNull TextView planText, @NonNull TextView planTitle,
            @NonNull ScrollView profileRoot, @NonNull TextInputEditText proteinInput,
            @NonNull TextView pushStatusText, @NonNull SwitchMaterial pushSwitch,
            @NonNull TextInputEditText reminderHourInput, @NonNull MaterialButton remindersButton,
            @NonNull MaterialButton saveButton, @NonNull LinearLayout sceneCard, @NonNull Spinner sexSpinner,
            @NonNull ChipGroup supportAmounts, @NonNull TextView supportAsk,
            @NonNull MaterialButton supportMonthlyButton, @NonNull MaterialButton supportOnceButton,
            @NonNull TextView supportSoon, @NonNull TextInputEditText targetWeightInput,
            @NonNull TextInputLayout targetWeightLayout, @NonNull MaterialButton testPushButton,
            @NonNull MaterialButtonToggleGroup textSizeGroup, @NonNull MaterialButton textSizeLg,
            @NonNull MaterialButton textSizeMd, @NonNull MaterialButton textSizeXl,
            @NonNull TextInputEditText timezoneInput, @NonNull Spinner trainingPlaceSpinner,
            @NonNull MaterialButton updateButton, @NonNull ProgressBar updateProgress,
            @NonNull TextView versionText, @NonNull Spinner weightUnitSpinner,
            @NonNull MaterialButton welcomeAgainButton, @NonNull TextInputEditText workoutMinutesInput,
            @NonNull TextInputEditText workoutsPerWeekInput) {
        // Plain assignments with no null checks. The NonNull annotations are hints for tools and
        // are not enforced at run time, so the guarantee that no field is null rests entirely on
        // the checks bind makes before it calls here.
        this.rootView = rootView;
        this.activitySpinner = activitySpinner;
        this.aiRequestsButton = aiRequestsButton;
        this.appearanceButton = appearanceButton;
        this.birthdayInput = birthdayInput;
        this.calorieInput = calorieInput;
        this.carbsInput = carbsInput;
        this.changePasswordButton = changePasswordButton;
        this.connectAiButton = connectAiButton;
        this.currentWeightInput = currentWeightInput;
        this.currentWeightLayout = currentWeightLayout;
        this.deleteAccountButton = deleteAccountButton;
        this.equipmentChips = equipmentChips;
        this.fatInput = fatInput;
        this.fitnessLevelSpinner = fitnessLevelSpinner;
        this.goalSpinner = goalSpinner;
        this.heightInput = heightInput;
        this.languageSpinner = languageSpinner;
        this.logoutButton = logoutButton;
        this.messageText = messageText;
        this.nameInput = nameInput;
        this.planText = planText;
        this.planTitle = planTitle;
        this.profileRoot = profileRoot;
        this.proteinInput = proteinInput;
        this.pushStatusText = pushStatusText;
        this.pushSwitch = pushSwitch;
        this.reminderHourInput = reminderHourInput;
        this.remindersButton = remindersButton;
        this.saveButton = saveButton;
        this.sceneCard = sceneCard;
        this.sexSpinner = sexSpinner;
        this.supportAmounts = supportAmounts;
        this.supportAsk = supportAsk;
        this.supportMonthlyButton = supportMonthlyButton;
        this.supportOnceButton = supportOnceButton;
        this.supportSoon = supportSoon;
        this.targetWeightInput = targetWeightInput;
        this.targetWeightLayout = targetWeightLayout;
        this.testPushButton = testPushButton;
        this.textSizeGroup = textSizeGroup;
        this.textSizeLg = textSizeLg;
        this.textSizeMd = textSizeMd;
        this.textSizeXl = textSizeXl;
        this.timezoneInput = timezoneInput;
        this.trainingPlaceSpinner = trainingPlaceSpinner;
        this.updateButton = updateButton;
        this.updateProgress = updateProgress;
        this.versionText = versionText;
        this.weightUnitSpinner = weightUnitSpinner;
        this.welcomeAgainButton = welcomeAgainButton;
        this.workoutMinutesInput = workoutMinutesInput;
        this.workoutsPerWeekInput = workoutsPerWeekInput;
    }

    /**
     * Satisfies ViewBinding with a covariant ScrollView return, so callers holding this type get
     * the ScrollView without a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the view that bind received; after inflate, that is the inflated layout root,
        // the view a caller attaches or hands to its host.
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): the returned root has no parent and is not attached
     * anywhere.
     */
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout parameters from. The
        // layout_ attributes on the layout's root element therefore stay unapplied until the root
        // is added somewhere that supplies them.
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; the layout is the same in both
     * overloads, and only the attachment differs.
     */
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is always passed, so the inflater never attaches the root by itself. When a parent
        // is given, the inflater uses it only to create fitting layout parameters for the root;
        // attaching is done on the next lines instead.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        // The root is added before bind runs, so if bind then throws for a missing view, the root
        // is already a child of parent. With attachToParent true and parent null, parent.addView
        // throws NullPointerException before any lookup happens.
        if (attachToParent) {
            parent.addView(root);
        }
        // The binding is built from the inflated root, not from parent, so lookups start at the
        // layout's own root whatever parent was supplied.
        return bind(root);
    }

    @NonNull
    public static FragmentProfileBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported.
        int id;
        // A break out of this block jumps to the error code after it. The success path returns
        // from inside, so the lines after the block run only when some lookup returned null.
        missingId: {
            // Lookups run in alphabetical order of field name. For example, if both goalSpinner
            // and saveButton are absent, goalSpinner is tried first. id holds its id at the break,
            // and only goalSpinner is named in the exception.
            id = R.id.activitySpinner;
            // Each lookup goes through ViewBindings.findChildViewById starting at rootView, and a
            // null result counts as missing. A view that exists with the id but has a different
            // class is not reported as missing: the cast throws ClassCastException instead.
            Spinner activitySpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (activitySpinner == null) {
                break missingId;
            }

            id = R.id.aiRequestsButton;
            MaterialButton aiRequestsButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (aiRequestsButton == null) {
                break missingId;
            }

            id = R.id.appearanceButton;
            MaterialButton appearanceButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (appearanceButton == null) {
                break missingId;
            }

            id = R.id.birthdayInput;
            TextInputEditText birthdayInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (birthdayInput == null) {
                break missingId;
            }

            id = R.id.calorieInput;
            TextInputEditText calorieInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (calorieInput == null) {
                break missingId;
            }

            id = R.id.carbsInput;
            TextInputEditText carbsInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (carbsInput == null) {
                break missingId;
            }

            id = R.id.changePasswordButton;
            MaterialButton changePasswordButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (changePasswordButton == null) {
                break missingId;
            }

            id = R.id.connectAiButton;
            MaterialButton connectAiButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (connectAiButton == null) {
                break missingId;
            }

            id = R.id.currentWeightInput;
            TextInputEditText currentWeightInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (currentWeightInput == null) {
                break missingId;
            }

            // currentWeightLayout and currentWeightInput are each found by their own search from
            // rootView. The binding therefore holds whichever view carries each id, wherever it
            // sits in the tree.
            id = R.id.currentWeightLayout;
            TextInputLayout currentWeightLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (currentWeightLayout == null) {
                break missingId;
            }

            id = R.id.deleteAccountButton;
            MaterialButton deleteAccountButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (deleteAccountButton == null) {
                break missingId;
            }

            // Only the ChipGroup itself is bound; its chips have no fields here. Code that needs a
            // single chip must reach it through this group.
            id = R.id.equipmentChips;
            ChipGroup equipmentChips = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (equipmentChips == null) {
                break missingId;
            }

            id = R.id.fatInput;
            TextInputEditText fatInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (fatInput == null) {
                break missingId;
            }

            id = R.id.fitnessLevelSpinner;
            Spinner fitnessLevelSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (fitnessLevelSpinner == null) {
                break missingId;
            }

            id = R.id.goalSpinner;
            Spinner goalSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (goalSpinner == null) {
                break missingId;
            }

            id = R.id.heightInput;
            TextInputEditText heightInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (heightInput == null) {
                break missingId;
            }

            id = R.id.languageSpinner;
            Spinner languageSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (languageSpinner == null) {
                break missingId;
            }

            id = R.id.logoutButton;
            MaterialButton logoutButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (logoutButton == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.nameInput;
            TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = R.id.planText;
            TextView planText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (planText == null) {
                break missingId;
            }

            id = R.id.planTitle;
            TextView planTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (planTitle == null) {
                break missingId;
            }

            // No id is assigned and no search is made, because the root itself is the profileRoot
            // view. id still names planTitle at this point, which does not matter because this
            // step cannot break. The cast throws ClassCastException when the root is not a
            // ScrollView.
            ScrollView profileRoot = (ScrollView) rootView;

            id = R.id.proteinInput;
            TextInputEditText proteinInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (proteinInput == null) {
                break missingId;
            }

            id = R.id.pushStatusText;
            TextView pushStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (pushStatusText == null) {
                break missingId;
            }

            id = R.id.pushSwitch;
            SwitchMaterial pushSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
            if (pushSwitch == null) {
                break missingId;
            }

            id = R.id.reminderHourInput;
            TextInputEditText reminderHourInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (reminderHourInput == null) {
                break missingId;
            }

            id = R.id.remindersButton;
            MaterialButton remindersButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (remindersButton == null) {
                break missingId;
            }

            id = R.id.saveButton;
            MaterialButton saveButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.sceneCard;
            LinearLayout sceneCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (sceneCard == null) {
                break missingId;
            }

            id = R.id.sexSpinner;
            Spinner sexSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (sexSpinner == null) {
                break missingId;
            }

            // As with equipmentChips, only the group is held, and its individual chips are not
            // bound.
            id = R.id.supportAmounts;
            ChipGroup supportAmounts = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (supportAmounts == null) {
                break missingId;
            }

            id = R.id.supportAsk;
            TextView supportAsk = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (supportAsk == null) {
                break missingId;
            }

            id = R.id.supportMonthlyButton;
            MaterialButton supportMonthlyButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (supportMonthlyButton == null) {
                break missingId;
            }

            id = R.id.supportOnceButton;
            MaterialButton supportOnceButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (supportOnceButton == null) {
                break missingId;
            }

            id = R.id.supportSoon;
            TextView supportSoon = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (supportSoon == null) {
                break missingId;
            }

            id = R.id.targetWeightInput;
            TextInputEditText targetWeightInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (targetWeightInput == null) {
                break missingId;
            }

            id = R.id.targetWeightLayout;
            TextInputLayout targetWeightLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (targetWeightLayout == null) {
                break missingId;
            }

            id = R.id.testPushButton;
            MaterialButton testPushButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (testPushButton == null) {
                break missingId;
            }

            // The group and the three buttons after it are each looked up from rootView, not from
            // inside the group. The four fields still resolve if the buttons move elsewhere in the
            // tree, as long as their ids exist.
            id = R.id.textSizeGroup;
            MaterialButtonToggleGroup textSizeGroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
            if (textSizeGroup == null) {
                break missingId;
            }

            id = R.id.textSizeLg;
            MaterialButton textSizeLg = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (textSizeLg == null) {
                break missingId;
            }

            id = R.id.textSizeMd;
            MaterialButton textSizeMd = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (textSizeMd == null) {
                break missingId;
            }

            id = R.id.textSizeXl;
            MaterialButton textSizeXl = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (textSizeXl == null) {
                break missingId;
            }

            id = R.id.timezoneInput;
            TextInputEditText timezoneInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (timezoneInput == null) {
                break missingId;
            }

            id = R.id.trainingPlaceSpinner;
            Spinner trainingPlaceSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (trainingPlaceSpinner == null) {
                break missingId;
            }

            id = R.id.updateButton;
            MaterialButton updateButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (updateButton == null) {
                break missingId;
            }

            // Required like every other view here. Hiding it in the layout is fine, since
            // visibility does not affect the id search, but removing it makes bind throw.
            id = R.id.updateProgress;
            ProgressBar updateProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (updateProgress == null) {
                break missingId;
            }

            id = R.id.versionText;
            TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) {
                break missingId;
            }

            id = R.id.weightUnitSpinner;
            Spinner weightUnitSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (weightUnitSpinner == null) {
                break missingId;
            }

            id = R.id.welcomeAgainButton;
            MaterialButton welcomeAgainButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (welcomeAgainButton == null) {
                break missingId;
            }

            id = R.id.workoutMinutesInput;
            TextInputEditText workoutMinutesInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (workoutMinutesInput == null) {
                break missingId;
            }

            // Last of the 51 lookups. Getting past this check means every id was found, and no
            // later step can break out.
            id = R.id.workoutsPerWeekInput;
            TextInputEditText workoutsPerWeekInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (workoutsPerWeekInput == null) {
                break missingId;
            }

            // rootView is cast again here. This cannot fail, because the same cast already
            // succeeded for profileRoot, so both arguments are the same object. The argument order
            // mirrors the constructor's parameter list one for one.
            return new FragmentProfileBinding((ScrollView) rootView, activitySpinner, aiRequestsButton,
                    appearanceButton, birthdayInput, calorieInput, carbsInput, changePasswordButton,
                    connectAiButton, currentWeightInput, currentWeightLayout, deleteAccountButton,
                    equipmentChips, fatInput, fitnessLevelSpinner, goalSpinner, heightInput,
                    languageSpinner, logoutButton, messageText, nameInput, planText, planTitle,
                    profileRoot, proteinInput, pushStatusText, pushSwitch, reminderHourInput,
                    remindersButton, saveButton, sceneCard, sexSpinner, supportAmounts, supportAsk,
                    supportMonthlyButton, supportOnceButton, supportSoon, targetWeightInput,
                    targetWeightLayout, testPushButton, textSizeGroup, textSizeLg, textSizeMd, textSizeXl,
                    timezoneInput, trainingPlaceSpinner, updateButton, updateProgress, versionText,
                    weightUnitSpinner, welcomeAgainButton, workoutMinutesInput, workoutsPerWeekInput);
        }
        // Reached only through a break. getResourceName turns the numeric id into its full
        // resource name, of the form package:id/entry (for example ending in id/saveButton). It
        // throws Resources.NotFoundException if the id has no entry in the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is the type thrown for an absent view, so callers handling this
        // failure must catch that type. The message reads "Missing required view with ID: "
        // followed by the resource name found above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
