package com.brametix.util;

public class TimeUtils {

	/**
	 * 밀리초를 "HH:mm:ss.SSS" 로 바꿈. ffmpeg 의 -ss, -to 가 받는 형식이고, 24시간을 넘으면 시간 자리가 늘어남.
	 */
	public static String toSecondDetailFromMills(long mills) {
		return "%02d:%02d:%02d.%03d".formatted(mills / 3600000, mills / 60000 % 60, mills / 1000 % 60, mills % 1000);
	}
}
