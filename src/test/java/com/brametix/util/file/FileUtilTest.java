/*
 * Checks charset detection on an EUC-KR file written to the working folder, and extension cutting
 * on paths with dotted folder names.
 */
package com.brametix.util.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FileUtilTest {

	@Test
	void findsEucKrAndFallsBackToUtf8() throws Exception {
		File euckr = new File("euc-kr.srt");
		Files.write(euckr.toPath(), "1\n00:00:01,000 --> 00:00:04,000\n안녕하세요. 오늘은 날씨가 참 좋습니다. 자막을 만들어 봅시다.\n\n2\n00:00:05,000 --> 00:00:08,000\n한국어 번역을 사용하면 원어 대신 한국어로 출력됩니다.\n"
				.getBytes("EUC-KR"));
		assertEquals("EUC-KR", FileUtil.findEncodingType(euckr.getPath()));
		// A missing file makes the detector throw, so the UTF-8 default comes back.
		assertEquals("UTF-8", FileUtil.findEncodingType("no-such-file.srt"));
	}

	@Test
	void extensionIsCutOnlyFromTheFileName() {
		// The dot in a.b sits before the last separator, so only .mp4 is cut.
		assertEquals("/videos/a.b/movie", FileUtil.getExceptExt("/videos/a.b/movie.mp4"));
		assertEquals("C:\\v.1\\movie", FileUtil.getExceptExt("C:\\v.1\\movie"));
	}
}
