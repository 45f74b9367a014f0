// Stands for Firebase Cloud Messaging's registration on the device under Robolectric: the app's
// FirebaseMessaging instance hands out this device's registration token, made once and kept (as
// FCM keeps it until it is deleted). Enable with @Config(shadows = ShadowFirebaseMessaging.class).
package stubs.device;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = Shadow.newInstanceOf(FirebaseMessaging.class);
        return instance;
    }

    @Implementation
    protected synchronized Task<String> getToken() {
        return Tasks.forResult(currentToken());
    }

    @Implementation
    protected synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    /** This device's registration token, made on first use. */
    public static synchronized String currentToken() {
        if (token == null) {
            byte[] b = new byte[24];
            new SecureRandom().nextBytes(b);
            token = "fcm-" + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        }
        return token;
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
        token = null;
    }
}
