// Stands for ML Kit's code scanner (GmsBarcodeScanner), which needs Play services and a camera: it
// "scans" the code it is given. A null code stands for the user closing the scanner (a cancelled task).
package stubs.scanner;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;

import java.nio.charset.StandardCharsets;

public final class GivenCodeScanner implements GmsBarcodeScanner {
    private final String code;

    public GivenCodeScanner(String code) {
        this.code = code;
    }

    @Override
    public Task<Barcode> startScan() {
        return code == null ? Tasks.forCanceled() : Tasks.forResult(new Barcode(new Source(code)));
    }

    @Override
    public Feature[] getOptionalFeatures() {
        return new Feature[0];
    }

    /** A product code by its length (EAN-13, EAN-8, UPC-A), anything else a QR code with text. */
    private static final class Source implements BarcodeSource {
        private final String value;

        Source(String value) {
            this.value = value;
        }

        private boolean product() {
            // Format and value type come only from the text's digit count, so any text of 8, 12 or
            // 13 digits is reported as a product barcode, even one meant as a QR code, while ML
            // Kit reports the symbology actually read.
            return value.matches("\\d{8}|\\d{12}|\\d{13}");
        }

        @Override public int getFormat() {
            return !product() ? Barcode.FORMAT_QR_CODE : value.length() == 13 ? Barcode.FORMAT_EAN_13
                    : value.length() == 8 ? Barcode.FORMAT_EAN_8 : Barcode.FORMAT_UPC_A;
        }

        @Override public int getValueType() {
            return product() ? Barcode.TYPE_PRODUCT : Barcode.TYPE_TEXT;
        }

        @Override public Rect getBoundingBox() {
            return null;
        }

        @Override public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override public Barcode.Email getEmail() {
            return null;
        }

        @Override public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override public Barcode.Phone getPhone() {
            return null;
        }

        @Override public Barcode.Sms getSms() {
            return null;
        }

        @Override public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override public Barcode.WiFi getWifi() {
            return null;
        }

        @Override public String getDisplayValue() {
            return value;
        }

        @Override public String getRawValue() {
            return value;
        }

        @Override public byte[] getRawBytes() {
            return value.getBytes(StandardCharsets.UTF_8);
        }

        @Override public Point[] getCornerPoints() {
            return null;
        }
    }
}
