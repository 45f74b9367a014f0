// Stands for the device's browser during a social sign-in: it opens the provider's page the app
// asked for, signs in there with an e-mail, follows the page's redirect and hands back the deep
// link the system would deliver to the app. The page's host stands for the backend, so the
// request goes to the stand-in backend (the nourish.baseUrl setting).
package stubs.device;

import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class SignInBrowser {
    private SignInBrowser() {
    }

    /** Opens the page of a VIEW intent, fills in the e-mail, returns the VIEW intent of the redirect. */
    public static Intent signIn(Intent view, String email) throws Exception {
        Uri page = view.getData();
        String path = page.getEncodedPath() + "?" + page.getEncodedQuery();
        String base = System.getProperty("nourish.baseUrl");
        if (get(base + path).getResponseCode() != 200) throw new IllegalStateException("no sign-in page at " + path);
        HttpURLConnection submit = get(base + path + "&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name()));
        String location = submit.getHeaderField("Location");
        if (submit.getResponseCode() / 100 != 3 || location == null) {
            throw new IllegalStateException("sign-in page answered " + submit.getResponseCode());
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.getResponseCode();
        return c;
    }
}
