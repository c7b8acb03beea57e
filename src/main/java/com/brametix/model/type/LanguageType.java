package com.brametix.model.type;

/**
 * 영상에서 쓰이는 언어. code 는 whisper 의 -l 과 구글 번역의 원어가 받는 값.
 */
public enum LanguageType {
	Japanese("ja", "일본어"),
	English("en", "영어"),
	Chinese("zh", "중국어");

	final String code;
	final String label;

	LanguageType(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * 한국어로 번역할 수 있는 언어
	 */
	public static LanguageType[] supportTrans() {
		return values();
	}
}
