/*
 * Static helpers over PackageManager and the activity theme. They report which installed packages
 * request INTERNET, whether one package does, the default launcher's package, this app's meta-data
 * and versionCode, and the theme's colorPrimary. Lookups that fail on a missing package return
 * false, null or an empty string instead of throwing.
 */
package org.rennenix.miliu.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.rennenix.miliu.R;

/**
 * 应用、包信息和主题资源工具
 */
public class ResourceUtils {

    /**
     * requestedPermissions is null for a package that requests none, hence the guard before the
     * list search.
     */
    private static boolean requestsInternet(PackageInfo info) {
        return info.requestedPermissions != null
                && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET);
    }

    /**
     * 已安装的、申请了联网权限的应用(含系统应用)
     */
    public static List<PackageInfo> getInternetPermissionInstallPackageInfo(Context context) {
        List<PackageInfo> result = new ArrayList<>();
        // GET_PERMISSIONS is what fills requestedPermissions; without it, every entry would be
        // filtered out.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (requestsInternet(info)) result.add(info);
        }
        return result;
    }

    /**
     * 应用是否申请了联网权限, 包名为空或未安装时为 false
     */
    public static boolean ifHasInternetPermission(Context context, String packageName) {
        // isEmpty covers both null and the empty string, so no package lookup is attempted for
        // either.
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            return requestsInternet(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 默认桌面的包名, 没有默认桌面时为 ""
     */
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Flag 0 asks for the single activity that would handle HOME; when no default is set, that
        // is the chooser.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        // 有多个桌面而未选默认时解析到系统的选择界面(包名 "android")
        if (res == null || res.activityInfo == null || "android".equals(res.activityInfo.packageName)) {
            return "";
        }
        return res.activityInfo.packageName;
    }

    /**
     * application 的 meta-data 值, 没有时为 null
     */
    public static Object getAppMetaData(Context context, String key) {
        try {
            // Without GET_META_DATA, metaData would stay null and every key would read as null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The value comes back with the type the manifest gives it, such as an Integer or a
            // String, so callers must cast.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 本应用的 versionCode
     */
    public static String getVersionCode(Context context) {
        try {
            // The int becomes its decimal text, so versionCode 25 gives "25".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 主题的 colorPrimary
     */
    public static int getThemeColor(Activity activity) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs set to true follows references to the final color. If the theme lacks the
        // attribute, typedValue keeps data 0.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static int getStatusBarHeight(Context context) {
        return DimenUtil.getStatusBarHeight(context);
    }
}
