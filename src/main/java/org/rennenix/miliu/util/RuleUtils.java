/*
 * Decides whether a package may always use the network: true if it appears in
 * Constants.alwaysAllowNetworking or equals the launcher package stored in SPUtils.
 */
package org.rennenix.miliu.util;

import android.content.Context;

import org.rennenix.miliu.Constants;

public class RuleUtils {


    public static boolean ifAppIsDefaultAllowedNetworking(Context context, String packageName) {

        for (String apkPackageName : Constants.alwaysAllowNetworking) {
            if (apkPackageName.equals(packageName)) {
                return true;
            }
        }

        String launcherPackName = SPUtils.getInstance().getPhoneLauncherPackage();

        if(launcherPackName.equals(packageName)) {
            return true;
        }
        return false;
    }
}
