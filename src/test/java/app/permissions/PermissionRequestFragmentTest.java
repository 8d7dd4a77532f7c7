/*
 * Checks that PermissionRequestFragment reads permission names from its arguments, asks for them
 * through the system request screen, and sorts each result into one of three callbacks. A granted
 * permission reports granted. A denied permission reports denied when a rationale should be shown,
 * and don't-ask-again when it should not. After reporting, the fragment removes itself, and a
 * cancelled request reports every named permission as denied.
 */
package app.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import com.unity3d.player.IPermissionRequestCallbacks;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestFragmentTest {
    /**
     * The three names cover all three outcomes, and the reports list is compared in this same
     * order.
     */
    private static final String[] NAMES =
            {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};

    private final List<String> reports = new ArrayList<>();
    /**
     * Each callback records its outcome as text in reports, so a single list comparison checks
     * both the kind and the order of the reports.
     */
    private final IPermissionRequestCallbacks callbacks = new IPermissionRequestCallbacks() {
        public void onPermissionGranted(String permission) { reports.add("granted " + permission); }
        public void onPermissionDenied(String permission) { reports.add("denied " + permission); }
        public void onPermissionDeniedAndDontAskAgain(String permission) { reports.add("dont-ask " + permission); }
    };

    private PermissionRequestFragment request(Activity activity) {
        PermissionRequestFragment fragment = new PermissionRequestFragment(activity, callbacks);
        Bundle arguments = new Bundle();
        // The fragment takes its permission names from this argument key.
        arguments.putStringArray("PermissionNames", NAMES);
        fragment.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so the request has already been made when
        // the next line reads the started activity.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        // The framework fragment asks through the system's permission request screen.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // The request screen receives the same names, in the same order.
        assertArrayEquals(NAMES, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        return fragment;
    }

    @Test
    public void reportsGrantedDeniedAndDontAskAgainBelowApi30() {
        // SDK_INT is saved here and restored in the finally block, so the forced API level 29 does
        // not leak into other tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PermissionRequestFragment fragment = request(activity);
            // Trace: CAMERA is granted, RECORD_AUDIO is denied with a rationale (reported as
            // denied), and ACCESS_FINE_LOCATION is denied without one (reported as dont-ask).
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
            int[] results = new int[NAMES.length];
            // The results come from the real permission checks, so only index 0 is
            // PERMISSION_GRANTED.
            for (int i = 0; i < NAMES.length; i++) results[i] = activity.checkSelfPermission(NAMES[i]);
            assertEquals(PackageManager.PERMISSION_GRANTED, results[0]);

            // The result handler is called directly with the results gathered above, in place of
            // the system's reply.
            fragment.onRequestPermissionsResult(96489, NAMES, results);
            // Reports and the fragment's removal happen only after the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("granted " + NAMES[0], "denied " + NAMES[1], "dont-ask " + NAMES[2]), reports);
            assertEquals(null, activity.getFragmentManager().findFragmentByTag("permissions"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aCancelledRequestReportsEachNamedPermissionDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequestFragment fragment = request(activity);

        // Empty arrays stand for a cancelled request. All three names are reported denied in
        // order, with no dont-ask report even for the one that has no rationale.
        fragment.onRequestPermissionsResult(96489, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("denied " + NAMES[0], "denied " + NAMES[1], "denied " + NAMES[2]), reports);
    }
}
