package com.brametix.whisper.subtitle;

import com.brametix.util.TimeUtils;

import java.util.List;

/**
 * whisper.cpp 의 -oj 로 나온 json. 분할 파일 하나의 구간별 자막.
 */
public class TranscriptionData {

	List<Transcription> transcription;

	public List<Transcription> getTranscription() {
		return transcription;
	}

	public static class Transcription {
		Span offsets;	// 분할 파일 안에서의 밀리초
		String text;

		transient String transText;
		transient int seq;
		transient int splitSec;
		transient int startOffsetSec;

		/**
		 * 영상 전체에서의 시작 밀리초 : 구간 시작 + 분할 순번 * 분할 길이 + 분할 파일 안의 위치
		 */
		public long getFrom() {
			return baseMills() + offsets.from;
		}

		public long getTo() {
			return baseMills() + offsets.to;
		}

		long baseMills() {
			return startOffsetSec * 1000L + seq * splitSec * 1000L;
		}

		/**
		 * SRT 시간 "HH:mm:ss,SSS"
		 */
		public String getFromStr() {
			return toSrtTime(getFrom());
		}

		public String getToStr() {
			return toSrtTime(getTo());
		}

		static String toSrtTime(long mills) {
			return TimeUtils.toSecondDetailFromMills(mills).replace('.', ',');
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTransText() {
			return transText;
		}

		public void setTransText(String transText) {
			this.transText = transText;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public void setSplitSec(int splitSec) {
			this.splitSec = splitSec;
		}

		public void setStartOffsetSec(int startOffsetSec) {
			this.startOffsetSec = startOffsetSec;
		}
	}

	static class Span {
		long from;
		long to;
	}
}
