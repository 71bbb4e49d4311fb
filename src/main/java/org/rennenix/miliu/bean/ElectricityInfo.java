/*
 * Adds no fields; carries only the day and month totals inherited from BaseData.
 */
package org.rennenix.miliu.bean;

public class ElectricityInfo extends BaseData {
}
