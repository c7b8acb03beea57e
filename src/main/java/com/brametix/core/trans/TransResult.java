/*
 * Wraps the translated pairs and indexes them by trimmed original text for lookup.
 */
package com.brametix.core.trans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 번역 결과. 원문은 앞뒤 공백을 뺀 값으로 찾음.
 */
public class TransResult {

	List<TransJsonObj> transResultList;
	Map<String, String> transMap = new HashMap<>();

	public TransResult(List<TransJsonObj> transResultList, String from, String to) {
		this.transResultList = transResultList;
		for (TransJsonObj obj : transResultList) {
			// When two lines trim to the same text, the later translation wins in the map while
			// the list keeps both.
			transMap.put(obj.getOrg().trim(), obj.getTrans());
		}
	}

	public List<TransJsonObj> getTransResultList() {
		return transResultList;
	}

	/**
	 * 원문의 번역. 없으면 null.
	 */
	public String getTrans(String org) {
		return org == null ? null : transMap.get(org.trim());
	}
}
