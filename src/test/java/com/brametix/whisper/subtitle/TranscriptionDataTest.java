/*
 * Checks that a parsed segment's offsets, plus its chunk position and span start, give the SRT
 * times.
 */
package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brametix.whisper.subtitle.TranscriptionData.Transcription;
import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

class TranscriptionDataTest {

	static final String JSON = "{\"transcription\":[{\"timestamps\":{\"from\":\"00:00:01,000\",\"to\":\"00:00:04,500\"},"
			+ "\"offsets\":{\"from\":1000,\"to\":4500},\"text\":\" hello\"}]}";

	@Test
	void chunkAndSpanOffsetsReachTheSrtTimes() {
		Transcription chunk = new Gson().fromJson(JSON, TranscriptionData.class).getTranscription().get(0);
		chunk.setSeq(2);
		chunk.setSplitSec(180);
		// Chunk 2 of 180 s starts at 360000 ms; adding the 1000 ms offset gives 361000, printed as
		// 00:06:01,000.
		assertEquals(361_000, chunk.getFrom());
		assertEquals("00:06:01,000", chunk.getFromStr());
		assertEquals("00:06:04,500", chunk.getToStr());
		assertEquals(" hello", chunk.getText());

		chunk.setStartOffsetSec(3600);
		assertEquals("01:06:01,000", chunk.getFromStr());
		// 3600000 + 360000 + 4500 = 3964500 ms.
		assertEquals(3_964_500, chunk.getTo());
	}
}
