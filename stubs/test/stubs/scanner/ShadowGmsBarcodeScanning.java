// Stands for ML Kit's GmsBarcodeScanning under Robolectric: its client needs Play services and a
// camera, so getClient hands out a GivenCodeScanner that "scans" the code held up to it (code()).
package stubs.scanner;

import android.content.Context;

import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GmsBarcodeScanning.class)
public class ShadowGmsBarcodeScanning {
    private static String code;

    /** The code the next scan reads; null for a scan the user closes. */
    public static void code(String given) {
        code = given;
    }

    @Implementation
    protected static GmsBarcodeScanner getClient(Context context) {
        return new GivenCodeScanner(code);
    }

    @Implementation
    protected static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return new GivenCodeScanner(code);
    }
}
