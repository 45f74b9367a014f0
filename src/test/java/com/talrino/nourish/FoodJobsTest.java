/*
 * Robolectric tests for the signed-in food jobs: Today's totals, text, voice, photo and barcode
 * analysis, manual entry with duplicate and delete in history, frequent foods and database search,
 * draft keeping, and the body scene card. Each test starts through main(), which signs in,
 * optionally starts an AI trial by direct HTTP, builds LoginActivity and follows its started
 * intent into MainActivity, then waits for Today and the matching entitlement. addFood opens
 * AddFoodActivity from a Today button. The static token holds the latest sign-in so tests can post
 * meals, activity or photos straight to the backend. The view-tree helpers find widgets and join
 * texts with "|" separators, so equality checks count separators exactly.
 */
package com.talrino.nourish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.scanner.ShadowGmsBarcodeScanning;

import app.ui.TodayFragment;

/** The food jobs, from the signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest {
    /** Replies still on their way would land in the next test's application. */
    @After
    public void settle() {
        TestBackend.finish();
    }

    /**
     * Written by each main() call and read by tests that post directly; being static, it holds
     * only the latest sign-in.
     */
    static String token;

    /**
     * The trial is started before any activity is built, so Today's profile reply already carries
     * the entitlement. MainActivity is built from the intent LoginActivity started, which
     * exercises the login-to-main path instead of launching main directly.
     */
    static MainActivity main(String email, boolean ai) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        token = TestBackend.signIn(app, email);
        if (ai) startTrial(token);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TodayFragment);
        // Today's profile reply carries the entitlement that AI screens read.
        TestBackend.await(() -> api.NourishApi.getInstance(app).isAiEnabled() == ai);
        return main;
    }

    /** AI on for the account as the stand-in grants it: a started trial (test-side only). */
    static void startTrial(String token) throws Exception {
        // Sends an empty JSON object as the body.
        post(token, "/api/users/me/ai/plan/trial", "{}");
    }

    /**
     * Posts JSON to the backend with the bearer token and fails the test unless the status is 200;
     * the response body is not read.
     */
    static void post(String token, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestBackend.get().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (java.io.OutputStream o = c.getOutputStream()) {
            // The body is encoded as UTF-8, matching the declared JSON content type.
            o.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    static AddFoodActivity addFood(MainActivity main, int button) throws Exception {
        // isShown also needs every ancestor visible; the check on the button's own visibility lets
        // the click go ahead without that.
        TestBackend.await(() -> main.findViewById(button).isShown() || main.findViewById(button).getVisibility() == View.VISIBLE);
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AddFoodActivity.class, intent).setup().get();
    }

    /**
     * The looper is idled first so a dialog posted for later is shown before getLatestDialog is
     * read.
     */
    static void positive() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static android.widget.RadioGroup radios(View v) {
        // Returns the first RadioGroup found depth-first, or null; the loop condition skips
        // non-group views.
        if (v instanceof android.widget.RadioGroup) return (android.widget.RadioGroup) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.RadioGroup f = radios(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    static View button(View v, String text) {
        // Matches any TextView with exactly this text, not only buttons; the first match in
        // depth-first order is returned, or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = button(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static String texts(View v) {
        // Each TextView adds its text and a "|", so a list of Toast, Lunch and 160 kcal reads
        // "Toast|Lunch|160 kcal|"; an empty tree gives "".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void todayShowsTheDay() throws Exception {
        MainActivity main = main("b1@example.com", false);
        TextView calories = main.findViewById(R.id.caloriesValue);
        TestBackend.await(() -> calories.getText().length() > 0);
        // A new account shows nothing eaten against a goal of 2,000 kcal.
        assertEquals("0 / 2,000 kcal", calories.getText().toString());
        post(token, "/api/meals", "{\"mealType\":\"LUNCH\",\"title\":\"Toast\",\"items\":[{\"name\":\"Toast\",\"amount\":2,"
                + "\"unit\":\"slice\",\"calories\":160,\"protein\":5.4,\"carbs\":29.4,\"fat\":1.9,\"confidence\":\"HIGH\"}]}");
        // Activity for today's date is sent as a one-element batch.
        post(token, "/api/activity/daily/batch", "[{\"date\":\"" + java.time.LocalDate.now() + "\",\"steps\":7300,\"activeCalories\":345}]");
        // Advances the main looper by 61 seconds so work Today posted with a delay in that span
        // runs and fetches the new data.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        TestBackend.await(() -> calories.getText().toString().equals("160 / 2,000 kcal"));
        assertEquals("Steps 7,300   ·   Active 345 kcal", ((TextView) main.findViewById(R.id.burnedText)).getText().toString());
        // Remaining is goal minus eaten, 2,000 − 160 = 1,840; the 345 active kcal are not added
        // back.
        assertEquals("1,840 kcal left", ((TextView) main.findViewById(R.id.caloriesRemaining)).getText().toString());
        assertEquals("Toast|Lunch|160 kcal|", texts(main.findViewById(R.id.mealList)));
    }

    @Test
    public void textAnalysisCorrectedAndSaved() throws Exception {
        MainActivity main = main("b2@example.com", true);
        AddFoodActivity add = addFood(main, R.id.typeButton);
        ((EditText) add.findViewById(R.id.descriptionInput)).setText("2 eggs and 200 g rice");
        add.findViewById(R.id.analyzeButton).performClick();
        LinearLayout items = add.findViewById(R.id.itemList);
        TestBackend.await(() -> items.getChildCount() == 2);
        // The total sums both analysed items.
        assertEquals("Total: 415 kcal · P 18.4 · C 57.1 · F 11.6", ((TextView) add.findViewById(R.id.totalText)).getText().toString());
        ((EditText) add.findViewById(R.id.correctionInput)).setText("no rice");
        add.findViewById(R.id.correctButton).performClick();
        // The correction request replaces the rows; "no rice" leaves the one egg row.
        TestBackend.await(() -> items.getChildCount() == 1);
        EditText eggs = items.getChildAt(0).findViewById(R.id.amountInput);
        eggs.setText("4");
        // The amount is only applied when the field loses focus, so the listener is called by
        // hand; calories are then rescaled to 310.
        eggs.getOnFocusChangeListener().onFocusChange(eggs, false);
        assertEquals("310", ((EditText) items.getChildAt(0).findViewById(R.id.calorieInput)).getText().toString());
        add.findViewById(R.id.saveButton).performClick();
        TestBackend.await(add::isFinishing);
        // The finished AddFoodActivity does not resume Today here, so onResume is called directly
        // to reload the meal list.
        main.getSupportFragmentManager().findFragmentById(R.id.content).onResume();
        TestBackend.await(() -> texts(main.findViewById(R.id.mealList)).contains("310"));
    }

    @Test
    public void manualEntrySavedThenRepeatedAndDeletedInHistory() throws Exception {
        MainActivity main = main("b6@example.com", false);
        AddFoodActivity add = addFood(main, R.id.typeButton);
        LinearLayout items = add.findViewById(R.id.itemList);
        assertEquals(1, items.getChildCount());
        View row = items.getChildAt(0);
        ((EditText) row.findViewById(R.id.nameInput)).setText("Porridge");
        ((EditText) row.findViewById(R.id.calorieInput)).setText("-5");
        // A negative calorie value is rejected on the spot with invalid_nutrition_values, before
        // any request.
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.invalid_nutrition_values), ((TextView) add.findViewById(R.id.errorText)).getText().toString());
        EditText amount = row.findViewById(R.id.amountInput);
        amount.setText("250");
        // Focus loss applies the 250 g amount before the nutrient values are typed.
        amount.getOnFocusChangeListener().onFocusChange(amount, false);
        ((EditText) row.findViewById(R.id.calorieInput)).setText("300");
        ((EditText) row.findViewById(R.id.proteinInput)).setText("10");
        ((EditText) row.findViewById(R.id.carbsInput)).setText("50");
        ((EditText) row.findViewById(R.id.fatInput)).setText("6");
        add.findViewById(R.id.saveButton).performClick();
        TestBackend.await(add::isFinishing);
        main.findViewById(R.id.nav_history).performClick();
        TestBackend.await(() -> texts(main.findViewById(R.id.mealList)).contains("Porridge"));
        LinearLayout list = main.findViewById(R.id.mealList);
        button(list, "Duplicate").performClick();
        View repeat = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // ×2 doubles the portion: 250 g becomes 500 g and 300 kcal becomes 600 kcal, shown as the
        // dialog total.
        button(repeat, "×2").performClick();
        assertTrue(texts(repeat), texts(repeat).contains("Total: 600 kcal"));
        positive();
        TestBackend.await(() -> texts(list).contains("500 g · 600 kcal"));
        button(list, "Delete").performClick();
        positive();
        // split with limit -1 keeps trailing empty parts, so a length of 2 means "Porridge"
        // appears exactly once: the copy was deleted and the original remains.
        TestBackend.await(() -> texts(list).split("Porridge", -1).length == 2);
        main.findViewById(R.id.previousDay).performClick();
        TestBackend.await(() -> main.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        // The previous day has no meals, so the list holds no TextViews and texts gives "".
        assertEquals("", texts(list));
    }

    @Test
    @Config(shadows = ShadowGmsBarcodeScanning.class)
    public void barcodeWithPortion() throws Exception {
        MainActivity main = main("b5@example.com", false);
        // The code the shadowed scanner returns on the next scan; this one finds no product.
        ShadowGmsBarcodeScanning.code("1234567");
        AddFoodActivity add = addFood(main, R.id.scanButton);
        TextView error = add.findViewById(R.id.errorText);
        TestBackend.await(() -> error.getText().toString().contains("No product"));
        ShadowGmsBarcodeScanning.code("4607001234562");
        add.findViewById(R.id.scanButton).performClick();
        View portion = add.findViewById(R.id.portionButton);
        TestBackend.await(() -> portion.getVisibility() == View.VISIBLE);
        LinearLayout items = add.findViewById(R.id.itemList);
        // The scanned product starts at 168 kcal for its default portion.
        assertEquals("168", ((EditText) items.getChildAt(0).findViewById(R.id.calorieInput)).getText().toString());
        portion.performClick();
        android.widget.ListView choices = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // The list dialog lays out its rows only after the looper runs, so getChildAt(1) needs
        // this idle.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // The second portion option sets calories to 672, four times 168.
        TestBackend.await(() -> "672".equals(((EditText) items.getChildAt(0).findViewById(R.id.calorieInput)).getText().toString()));
        add.findViewById(R.id.saveButton).performClick();
        TestBackend.await(add::isFinishing);
    }

    @Test
    @Config(shadows = ShadowGmsBarcodeScanning.class)
    public void textAnalysedAfterAScanIsNotFiledAsBarcode() throws Exception {
        MainActivity main = main("b9@example.com", true);
        AddFoodActivity add = addFood(main, R.id.typeButton);
        ShadowGmsBarcodeScanning.code("4607001234562");
        add.findViewById(R.id.scanButton).performClick();
        TestBackend.await(() -> add.findViewById(R.id.portionButton).getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.descriptionInput)).setText("a banana");
        add.findViewById(R.id.analyzeButton).performClick();
        LinearLayout items = add.findViewById(R.id.itemList);
        TestBackend.await(() -> "Banana".equals(((EditText) items.getChildAt(0).findViewById(R.id.nameInput)).getText().toString()));
        // After a scan, a later text analysis files the entry as TEXT_AI, not as a barcode entry.
        assertEquals("TEXT_AI", add.resolveSource());
    }

    @Test
    public void voiceDictationAnalysed() throws Exception {
        MainActivity main = main("b3@example.com", true);
        Application app = RuntimeEnvironment.getApplication();
        // The permission grant and a service registered under RecognitionService.SERVICE_INTERFACE
        // let the screen find and start a recognizer.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.content.ComponentName service = new android.content.ComponentName("org.example.speech", "org.example.speech.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE));
        AddFoodActivity add = addFood(main, R.id.voiceButton);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // An insufficient-permissions error from the recognizer is shown as the microphone
        // message.
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        assertEquals("Microphone permission denied.", ((TextView) add.findViewById(R.id.errorText)).getText().toString());
        // A second click starts a new recognizer, whose results fill the description field
        // directly.
        add.findViewById(R.id.voiceButton).performClick();
        android.os.Bundle heard = new android.os.Bundle();
        heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of("a banana")));
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        EditText description = add.findViewById(R.id.descriptionInput);
        assertEquals("a banana", description.getText().toString());
        add.findViewById(R.id.voiceButton).performClick();
        add.findViewById(R.id.analyzeButton).performClick();
        LinearLayout items = add.findViewById(R.id.itemList);
        TestBackend.await(() -> items.getChildCount() == 1);
        assertEquals("Banana", ((EditText) items.getChildAt(0).findViewById(R.id.nameInput)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoFromCameraAnalysedWithItsWords() throws Exception {
        MainActivity main = main("b4@example.com", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddFoodActivity add = addFood(main, R.id.photoButton);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen creates the capture file under meal-photos before launching the camera; the
        // test writes an 8×8 JPEG into it as the shot.
        java.io.File shot = new java.io.File(add.getCacheDir(), "meal-photos").listFiles()[0];
        try (java.io.OutputStream o = new java.io.FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        // A RESULT_OK with no data is enough because the photo is already in the file the camera
        // intent named.
        shadowOf(add).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.photoPreview).getVisibility());
        add.findViewById(R.id.analyzeButton).performClick();
        TextView error = add.findViewById(R.id.errorText);
        // Analysing the photo alone ends in an error mentioning words; a description is given
        // before the second try.
        TestBackend.await(() -> error.getText().toString().contains("words"));
        ((EditText) add.findViewById(R.id.descriptionInput)).setText("oatmeal");
        ((android.widget.CheckBox) add.findViewById(R.id.labelCheck)).setChecked(true);
        add.findViewById(R.id.analyzeButton).performClick();
        LinearLayout items = add.findViewById(R.id.itemList);
        TestBackend.await(() -> items.getChildCount() == 1);
        assertEquals("Oatmeal, cooked", ((EditText) items.getChildAt(0).findViewById(R.id.nameInput)).getText().toString());
        // The camera's output Uri is handed back as the gallery pick, so the same image file goes
        // through the gallery path.
        android.net.Uri picked = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        add.findViewById(R.id.galleryButton).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        shadowOf(add).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        ((EditText) add.findViewById(R.id.descriptionInput)).setText("2 bananas");
        add.findViewById(R.id.analyzeButton).performClick();
        TestBackend.await(() -> "Banana".equals(((EditText) items.getChildAt(0).findViewById(R.id.nameInput)).getText().toString()));
    }

    @Test
    public void frequentFoodsSearchBaseAndAskAi() throws Exception {
        MainActivity main = main("b7@example.com", true);
        AddFoodActivity add = addFood(main, R.id.typeButton);
        ((EditText) add.findViewById(R.id.descriptionInput)).setText("an apple");
        // Saving an analysed apple first gives the next screen a frequent food to offer.
        add.findViewById(R.id.analyzeButton).performClick();
        LinearLayout items = add.findViewById(R.id.itemList);
        TestBackend.await(() -> items.getChildCount() == 1);
        add.findViewById(R.id.saveButton).performClick();
        TestBackend.await(add::isFinishing);

        AddFoodActivity next = addFood(main, R.id.typeButton);
        EditText search = next.findViewById(R.id.historySearchInput);
        search.setText("dragon fruit");
        // Advances the looper by one second so search work posted with a delay runs.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View askAi = next.findViewById(R.id.historyAskAi);
        TestBackend.await(() -> askAi.getVisibility() == View.VISIBLE);
        askAi.performClick();
        TextView error = next.findViewById(R.id.errorText);
        // The AI fallback for the search text finds nothing and reports it quoted in the error.
        TestBackend.await(() -> error.getText().toString().contains("No food recognised in \"dragon fruit\""));

        ViewGroup chips = next.findViewById(R.id.frequentChips);
        TestBackend.await(() -> chips.getChildCount() == 1);
        // The frequent chip shows name, portion and calories; separators are stripped before
        // comparing.
        assertEquals("Apple · 1 piece · 95 kcal", texts(chips).replace("|", ""));
        chips.getChildAt(0).performClick();
        LinearLayout rows = next.findViewById(R.id.itemList);
        assertEquals(1, rows.getChildCount());

        search.setText("rice");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ViewGroup base = next.findViewById(R.id.baseResults);
        TestBackend.await(() -> base.getChildCount() > 0);
        base.getChildAt(0).performClick();
        // Choosing a database result asks for confirmation before the row is added.
        positive();
        TestBackend.await(() -> rows.getChildCount() == 2);
        // Empty fields between values show as adjacent separators, so the row's field order is
        // fixed by this prefix.
        assertTrue(texts(rows.getChildAt(1)), texts(rows.getChildAt(1)).startsWith("Rice, cooked|||180|||g|||234|"));
    }

    @Test
    public void leavingAskedAndDraftSurvivesRecreation() throws Exception {
        MainActivity main = main("b8@example.com", false);
        TestBackend.await(() -> main.findViewById(R.id.typeButton).isShown());
        main.findViewById(R.id.typeButton).performClick();
        org.robolectric.android.controller.ActivityController<AddFoodActivity> screen =
                Robolectric.buildActivity(AddFoodActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Back on an untouched form closes the screen without asking.
        screen.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.get().isFinishing());

        main.findViewById(R.id.typeButton).performClick();
        screen = Robolectric.buildActivity(AddFoodActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) ((LinearLayout) screen.get().findViewById(R.id.itemList)).getChildAt(0).findViewById(R.id.nameInput)).setText("Soup");
        // Recreation keeps the typed name, which the next lines read from the new activity
        // instance.
        screen.recreate();
        AddFoodActivity again = screen.get();
        EditText name = ((LinearLayout) again.findViewById(R.id.itemList)).getChildAt(0).findViewById(R.id.nameInput);
        assertEquals("Soup", name.getText().toString());
        again.getOnBackPressedDispatcher().onBackPressed();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Positive keeps the user on the screen; only the negative button lets the screen finish.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(!again.isFinishing());
        again.getOnBackPressedDispatcher().onBackPressed();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog ask2 = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask2.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
    }

    /** A body photo of the account on the stand-in (the body area's upload, test-side only). */
    static void bodyPhoto(String token) throws Exception {
        // The JPEG is made with the JVM's ImageIO, not Android classes, since it is sent by direct
        // HTTP.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestBackend.get().url() + "/api/body/photos").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        // The boundary b0 declared here must match the delimiters written below, and the field is
        // named photo.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        c.setDoOutput(true);
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write("--b0\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
            o.write(jpeg.toByteArray());
            o.write("\r\n--b0--\r\n".getBytes());
        }
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void sceneCardModeOwnPicturesAndTodayImage() throws Exception {
        MainActivity main = main("a14@example.com", true);
        // Waits for Today's static scene bitmap to be loaded before the body photo is added.
        TestBackend.await(() -> TodayFragment.cachedSceneBitmap != null);
        bodyPhoto(token);
        main.findViewById(R.id.avatarButton).performClick();
        TestBackend.await(() -> main.findViewById(R.id.sceneCard) != null && button(main.findViewById(R.id.sceneCard), "Make pictures") != null);
        ViewGroup card = main.findViewById(R.id.sceneCard);
        android.widget.RadioGroup modes = radios(card);
        modes.getChildAt(2).performClick();
        // Choosing a mode rebuilds the card, so the wait needs a new RadioGroup instance with the
        // third button checked.
        TestBackend.await(() -> radios(card) != modes && ((android.widget.RadioButton) radios(card).getChildAt(2)).isChecked());
        button(card, "Make pictures").performClick();
        // Making pictures asks for confirmation first; so does the deletion below.
        positive();
        TestBackend.await(() -> button(card, "Delete pictures") != null);
        button(card, "Delete pictures").performClick();
        positive();
        // The delete button disappears once the pictures are removed.
        TestBackend.await(() -> button(card, "Delete pictures") == null);
    }
}
