/*
 * Requests location and camera permissions, plus one more that depends on the Android version,
 * through the controller. It passes a callback that shows a message about full scoring
 * functionality.
 */
package cs.rcherz.scoring.view;

import android.Manifest;
import android.os.Build;

import cs.rcherz.view.main.RcherzController;

import java.util.List;

import static cs.java.lang.CSLang.list;

public class ScoringPermissionsRequester {

    public static void requestPermissions(RcherzController controller) {
        List<String> permissions = list(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA
        );

        // Below Android 13 (TIRAMISU) storage read access is requested. From 13 on, the
        // notification posting permission is requested instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        controller.requestPermissions(permissions, null, () -> {
            controller.showMessage("You should allow this permissions for full scoring functionality");
        });
    }

}
