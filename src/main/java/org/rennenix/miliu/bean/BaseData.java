/*
 * Abstract base holding the day and month totals shared by FlowInfo and ElectricityInfo.
 */
package org.rennenix.miliu.bean;

public abstract class BaseData {
	public long totalDay;
	public long totalMonth;
}
