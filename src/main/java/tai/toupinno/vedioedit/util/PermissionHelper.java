package tai.toupinno.vedioedit.util;

import android.content.Context;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Runs an action once every permission it needs is granted.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public interface Callback {
        void onGranted();
    }

    /** The callback runs only when all the permissions are granted; a refusal shows a toast. */
    public static void requestPermissions(Context context, Callback callback, String... permissions) {
        XXPermissions.with(context).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                if (all) callback.onGranted();
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                Toast.makeText(context, "请授予所需权限后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
