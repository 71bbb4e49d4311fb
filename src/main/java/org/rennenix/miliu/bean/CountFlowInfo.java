/*
 * Turns a map of per-app FlowInfo into two ordered chart maps, one ranked by daily total and one
 * by monthly total. The constructor sorts the input into flowInfoMaps and cuts that into the top
 * entries plus a "其它" bucket, then repeats the process for months. getChartDatas reads
 * flowInfoMaps, so each sort must come before its call. After construction, flowInfoMaps holds the
 * month ordering.
 */
package org.rennenix.miliu.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CountFlowInfo {

	public Map<String, FlowInfo> chartDatasByDay;
	public Map<String, FlowInfo> chartDatasByMonth;
	public Map<String, FlowInfo> flowInfoMaps;

	public CountFlowInfo(Map<String, FlowInfo> flowInfoMap, int number) {
		this.flowInfoMaps = comparatorByDay(flowInfoMap);
		this.chartDatasByDay = getChartDatas(number);

		if (this.flowInfoMaps != null) {
			// Clearing is harmless because chartDatasByDay is a separate map and the input map was
			// only copied from.
			this.flowInfoMaps.clear();
		}

		this.flowInfoMaps = comparatorByMonth(flowInfoMap);
		this.chartDatasByMonth = getChartDatas(number);
	}

	/**
	 * Keeps the first number + 1 entries in order, then adds one "其它" entry that sums the day and
	 * month totals of the rest. With 7 apps and number 4, entries 0 to 4 are kept and the last 2
	 * are summed. The bucket is added even when it totals zero. Returns null when flowInfoMaps is
	 * null or empty.
	 */
	private Map<String, FlowInfo> getChartDatas(int number) {
		Map<String, FlowInfo> resultMap = null;
		if(flowInfoMaps != null && !flowInfoMaps.isEmpty()){
			//默认5个饼图
			if(number == 0){
				// 0 becomes 4, which keeps five entries because the test below is index > number.
				number = 4;
			}
			resultMap = new LinkedHashMap<>();
			int index = 0;
			long otherDay = 0;
			long othermonth = 0;
			for(Map.Entry<String,FlowInfo> entry : flowInfoMaps.entrySet()){
				if(index > number){
					otherDay += entry.getValue().totalDay;
					othermonth += entry.getValue().totalMonth;
				}else{
					resultMap.put(entry.getKey(),entry.getValue());
					index++;
				}
			}
			FlowInfo otherFlowData = new FlowInfo();
			otherFlowData.appLabel = "其它";
			otherFlowData.totalDay = otherDay;
			otherFlowData.totalMonth = othermonth;
			otherFlowData.packageName = "其它";
			resultMap.put(otherFlowData.packageName,otherFlowData);
		}

		return resultMap;
	}

	//降序排序
	private Map<String, FlowInfo> comparatorByDay(Map<String, FlowInfo> tmpFlowInfoMaps) {
		Map<String, FlowInfo> linkedHashMap = null;
		if(tmpFlowInfoMaps != null && !tmpFlowInfoMaps.isEmpty()){
			linkedHashMap = new LinkedHashMap<>();
			List<Map.Entry<String,FlowInfo>> arrayList = new ArrayList<Map.Entry<String, FlowInfo>>(tmpFlowInfoMaps.entrySet());
			Collections.sort(arrayList, new ByDayComparator ());

			Iterator<Map.Entry<String,FlowInfo>> iter=arrayList.iterator();
			Map.Entry<String,FlowInfo> tmpEntry = null;
			while(iter.hasNext()){
				tmpEntry = iter.next();
				linkedHashMap.put(tmpEntry.getKey(), tmpEntry.getValue());
			}
		}
		return linkedHashMap;
	}

	private Map<String, FlowInfo> comparatorByMonth(Map<String, FlowInfo> tmpFlowInfoMaps) {
		Map<String, FlowInfo> linkedHashMap = null;
		if (tmpFlowInfoMaps != null && !tmpFlowInfoMaps.isEmpty()) {
			linkedHashMap = new LinkedHashMap<>();
			List<Map.Entry<String, FlowInfo>> arrayList = new ArrayList<Map.Entry<String, FlowInfo>>(tmpFlowInfoMaps.entrySet());
			Collections.sort(arrayList, new ByMonthComparator());

			Iterator<Map.Entry<String, FlowInfo>> iter = arrayList.iterator();
			Map.Entry<String, FlowInfo> tmpEntry = null;
			while (iter.hasNext()) {
				tmpEntry = iter.next();
				linkedHashMap.put(tmpEntry.getKey(), tmpEntry.getValue());
			}
		}
		return linkedHashMap;
	}

	/**
	 * A larger totalDay sorts first. Equal totals return 0, and because Collections.sort is
	 * stable, tied entries keep the input map's iteration order.
	 */
	class ByDayComparator implements Comparator<Map.Entry<String,FlowInfo>> {

		@Override
		public int compare(Map.Entry<String,FlowInfo> map1, Map.Entry<String,FlowInfo> map2) {
			int result = 0;
			if(map1.getValue().totalDay < map2.getValue().totalDay){
				result = 1;
			}else if(map1.getValue().totalDay == map2.getValue().totalDay){
				result = 0 ;
			}else{
				result = -1;
			}
			return result ;
		}

	}

	class ByMonthComparator implements Comparator<Map.Entry<String,FlowInfo>> {

		@Override
		public int compare(Map.Entry<String,FlowInfo> map1, Map.Entry<String,FlowInfo> map2) {
			int result = 0;
			if(map1.getValue().totalMonth < map2.getValue().totalMonth){
				result = 1;
			}else if(map1.getValue().totalMonth == map2.getValue().totalMonth){
				result = 0 ;
			}else{
				result = -1;
			}
			return result ;
		}

	}
}
