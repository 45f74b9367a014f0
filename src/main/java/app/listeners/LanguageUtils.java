/*
 * Maps the device language to one of six supported codes, and from it derives native display
 * names, locale tags and nutrient labels. nutrientName calls resolveLanguage, so labels follow the
 * same fallback to English.
 */
package app.listeners;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class LanguageUtils {
    public static final List SUPPORTED_LANGUAGES = Arrays.asList("en", "ru", "es", "zh", "ar", "hi");

    public static String resolveLanguage(Context context) {
        // Only the first locale is used. A variant such as pt-BR yields "pt", which is unsupported
        // and becomes "en".
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        if (!SUPPORTED_LANGUAGES.contains(language)) {
            return "en";
        }
        return language;
    }

    public static String languageDisplayName(String language) {
        switch (language) {
            case "ru":
                return "Русский";
            case "es":
                return "Español";
            case "zh":
                return "中文";
            case "ar":
                return "العربية";
            case "hi":
                return "हिन्दी";
            default:
                return "English";
        }
    }

    public static String nutrientName(Context context, JSONObject object) {
        String resolvedLanguage = resolveLanguage(context);
        // Russian uses the nameRu field first. An empty nameRu falls through to the resource
        // lookup, because "ru" is not "en".
        if ("ru".equals(resolvedLanguage) && !object.optString("nameRu").isEmpty()) {
            return object.optString("nameRu");
        }
        if (!"en".equals(resolvedLanguage)) {
            String format = "nutrient_" + object.optString("code");
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when no string resource named nutrient_<code> exists, so
            // code "fiber" needs nutrient_fiber. Without it, the English name below is used.
            int identifier = resources.getIdentifier(format, "string", packageName);
            if (identifier != 0) {
                return context.getString(identifier);
            }
        }
        String nameEn = object.optString("nameEn");
        if (nameEn.isEmpty()) {
            // Without nameEn, the plain name is used, or the code when the name is absent.
            return object.optString("name", object.optString("code"));
        }
        return nameEn;
    }

    public static String localeTag(String language) {
        // Unknown languages get en-US.
        switch (language) {
            case "ru":
                return "ru-RU";
            case "es":
                return "es-ES";
            case "zh":
                return "zh-CN";
            case "ar":
                return "ar-SA";
            case "hi":
                return "hi-IN";
            default:
                return "en-US";
        }
    }
}
