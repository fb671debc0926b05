/*
 * Holds a list of RtMapZhouBianInfo, stored and returned as given and null until set.
 */
package com.sollemex.rtscanner.xml;

import com.sollemex.rtscanner.rtmap.RtMapZhouBianInfo;

import java.util.List;

public class RtMapZhoubianList {
	List<RtMapZhouBianInfo> list;

	public List<RtMapZhouBianInfo> getList() {
		return list;
	}

	public void setList(List<RtMapZhouBianInfo> list) {
		this.list = list;
	}
}
