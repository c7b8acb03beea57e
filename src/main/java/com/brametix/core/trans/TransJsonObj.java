/*
 * Holds one original line and its translation, both as passed in, for TransResult.
 */
package com.brametix.core.trans;

/**
 * 원문 한 줄과 그 번역
 */
public class TransJsonObj {

	String org;
	String trans;

	public TransJsonObj(String org, String trans) {
		this.org = org;
		this.trans = trans;
	}

	public String getOrg() {
		return org;
	}

	public String getTrans() {
		return trans;
	}
}
