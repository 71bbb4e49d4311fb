/*
 * Holds one app's label, icon, package name and per-app values. Equality and hash use only
 * appLabel, appIcon and appPackageName, each compared null-safely. rule, appName and forgroundTime
 * are ignored, so two entries that differ only in those fields are equal.
 */
package org.rennenix.miliu.bean;

import android.graphics.drawable.Drawable;

public class AppInfo{

	public String appLabel; //应用程序名称
	public Drawable appIcon; //应用程序图像
	public String appPackageName; //应用程序包名

	public int rule;

	public String appName;

	public long forgroundTime;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AppInfo appInfo = (AppInfo) o;

		if (appLabel != null ? !appLabel.equals(appInfo.appLabel) : appInfo.appLabel != null) return false;
		if (appIcon != null ? !appIcon.equals(appInfo.appIcon) : appInfo.appIcon != null) return false;
		return appPackageName != null ? appPackageName.equals(appInfo.appPackageName) : appInfo.appPackageName == null;

	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with multiplier 31, which keeps hashCode and
		// equals consistent.
		int result = appLabel != null ? appLabel.hashCode() : 0;
		result = 31 * result + (appIcon != null ? appIcon.hashCode() : 0);
		result = 31 * result + (appPackageName != null ? appPackageName.hashCode() : 0);
		return result;
	}
}
