/*
 * Per-app traffic record that adds a label, package name, day and month foreground/background
 * splits and a system-app flag to BaseData's totals. toString leaves out the splits.
 */
package org.rennenix.miliu.bean;

public class FlowInfo extends BaseData{
	public String appLabel;       	//应用程序名称
	public String packageName;      //应用程序包名
	public long foregroundDay;
	public long backgroundDay;
	public long foregroundMonth;
	public long backgroundMonth;

	public boolean isSystemApp;

	@Override
	public String toString() {
		return appLabel + ",pkg=" + packageName + ",totalDay=" + totalDay + ",totalMonth=" + totalMonth + ",isSystemApp=" + isSystemApp;
	}
}
