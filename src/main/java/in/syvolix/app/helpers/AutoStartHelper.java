package in.syvolix.app.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Opens the phone maker's own auto-start settings (where a maker keeps such a list), so that the user
 * can let the app start in the background and receive its notifications. The home screens ask once:
 * the "popup_shown" flag of the "AutoStart" preferences is set here.
 */
public class AutoStartHelper {

    private static final AutoStartHelper instance = new AutoStartHelper();

    /** Maker (as Build.MANUFACTURER reads in lower case) to the package and activity of its auto-start list. */
    private static final String[][] SETTINGS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
    };

    private AutoStartHelper() {
    }

    public static AutoStartHelper getInstance() {
        return instance;
    }

    public void getAutoStartPermission(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String[] setting : SETTINGS) {
            if (maker.equals(setting[0])) {
                Intent intent = new Intent().setComponent(new ComponentName(setting[1], setting[2]))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    context.startActivity(intent);
                }
            }
        }
        context.getApplicationContext().getSharedPreferences("AutoStart", Context.MODE_PRIVATE)
                .edit().putBoolean("popup_shown", true).apply();
    }
}
