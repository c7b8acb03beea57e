/*
 * Runs WhisperService and WhisperManualService end to end on generated tone videos and reads the
 * SRT files they leave in the working folder. cues parses each SRT into number, start time and
 * text. The tests check numbering, times and translation prefixes, and for failures the error
 * boxes and that existing files stay untouched.
 */
package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The two subtitle jobs through runJob, with the stand-ins for whisper.cpp, the model host and
 * Google Translate.
 */
class WhisperServiceTest {

	/**
	 * Groups: 1 is the cue number, 2 to 5 are the start hours, minutes, seconds and milliseconds,
	 * 6 is the first text line; the end time is skipped.
	 */
	static final Pattern CUE = Pattern.compile("(\\d+)\\R(\\d\\d):(\\d\\d):(\\d\\d),(\\d{3}) --> .*\\R(.*)");

	@BeforeAll
	static void standIns() {
		StandIns.init();
	}

	static MovieFileEntity movie(File video, int lengthSec) {
		return new MovieFileEntity("test-" + video.getName(), video.getPath(), lengthSec);
	}

	/** [number, start ms, text] per cue */
	static List<Object[]> cues(File srt) throws Exception {
		List<Object[]> cues = new ArrayList<>();
		Matcher m = CUE.matcher(StandIns.read(srt));
		while (m.find()) {
			// Example: 00:01:20,000 gives ((0*60+1)*60+20)*1000+0 = 80000.
			long ms = ((Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4))) * 1000
					+ Long.parseLong(m.group(5));
			cues.add(new Object[] { Integer.parseInt(m.group(1)), ms, m.group(6).trim() });
		}
		return cues;
	}

	@Test
	void fullVideoIsTranslatedIntoSrtAfterDownloadingTheModel() throws Exception {
		File video = StandIns.media("full.mp4", 190, true);
		File model = new File(StandIns.MODELS, WhisperModelType.Tiny.getFileName());
		// Deleting the model first makes runJob fetch it through getModelPath.
		Files.deleteIfExists(model.toPath());

		long elapsed = new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, true, true).runJob(movie(video, 190));

		assertTrue(elapsed >= 0);
		assertTrue(model.exists());
		List<Object[]> cues = cues(new File("full.srt"));
		assertFalse(cues.isEmpty());
		// Cues must be numbered 1, 2, 3 and so on, and each text must be translated.
		for (int i = 0; i < cues.size(); i++) {
			assertEquals(i + 1, cues.get(i)[0]);
			assertTrue(((String) cues.get(i)[2]).startsWith("[ko] w"), (String) cues.get(i)[2]);
		}
		// the second chunk starts at 180 s
		assertTrue((Long) cues.get(cues.size() - 1)[1] >= 180_000);
		// With the original kept, full_ja.srt is expected to hold the same cues untranslated.
		List<Object[]> original = cues(new File("full_ja.srt"));
		assertEquals(cues.size(), original.size());
		assertEquals("[ko] " + original.get(0)[2], cues.get(0)[2]);
	}

	@Test
	void spanReplacesOnlyTheCuesInsideIt() throws Exception {
		File video = StandIns.media("span.mp4", 100, true);
		File srt = new File("span.srt");
		// The cues sit at 5 s, 40 s and 80 s, and the job covers 30 s to 70 s, so only the 40 s
		// cue lies inside.
		Files.writeString(srt.toPath(), "1\n00:00:05,000 --> 00:00:08,000\nbefore\n\n"
				+ "2\n00:00:40,000 --> 00:00:45,000\ninside\n\n"
				+ "3\n00:01:20,000 --> 00:01:25,000\nafter\n\n");

		new WhisperManualService(WhisperModelType.Tiny, LanguageType.Japanese, false, false, 30, 40).runJob(movie(video, 100));

		List<Object[]> cues = cues(srt);
		assertEquals("before", cues.get(0)[2]);
		assertEquals("after", cues.get(cues.size() - 1)[2]);
		assertTrue(cues.size() > 2);
		long previous = 0;
		// Every cue between the kept ones must be new, untranslated, inside the span and in start
		// order.
		for (Object[] cue : cues.subList(1, cues.size() - 1)) {
			String text = (String) cue[2];
			long start = (Long) cue[1];
			assertTrue(text.startsWith("w"), text);
			assertTrue(start >= 30_000 && start <= 70_000, String.valueOf(start));
			assertTrue(start >= previous);
			previous = start;
		}
	}

	@Test
	void reusedServiceWritesOnlyItsNewVideoUntranslated() throws Exception {
		File first = StandIns.media("first.mp4", 10, true);
		File second = StandIns.media("second.mp4", 10, true);
		WhisperService service = new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, false, false);

		service.runJob(movie(first, 10));
		// The second run must not carry cues from the first; the two identical tones are expected
		// to give identical files.
		service.runJob(movie(second, 10));

		List<Object[]> cues = cues(new File("second.srt"));
		assertFalse(cues.isEmpty());
		for (Object[] cue : cues) {
			assertTrue(((String) cue[2]).startsWith("w"), (String) cue[2]);
		}
		assertEquals(StandIns.read(new File("first.srt")), StandIns.read(new File("second.srt")));
	}

	@Test
	void failuresEndInAnErrorBoxAndLeaveTheSrt() throws Exception {
		List<String> messages = new ArrayList<>();
		// Each "오류" box is recorded and closed so that runJob can return.
		var closer = StandIns.closeBoxes("오류", messages);
		File model = new File(StandIns.MODELS, WhisperModelType.Base.getFileName());
		try {
			File video = new File("missing.mp4").getAbsoluteFile();
			// A missing video is expected to end with -1, one message and no SRT.
			assertEquals(-1, new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, true, false).runJob(movie(video, 10)));
			assertEquals(1, messages.size());
			assertTrue(messages.get(0).contains("비디오 파일이 존재하지 않습니다."), messages.get(0));
			assertFalse(new File("missing.srt").exists());

			// whisper.cpp can't load the model and exits non-zero
			video = StandIns.media("broken.mp4", 5, true);
			StandIns.MODELS.mkdirs();
			// An empty file under the Base model's name passes the exists check in getModelPath,
			// so no download happens.
			Files.write(model.toPath(), new byte[0]);
			assertEquals(-1, new WhisperService(WhisperModelType.Base, LanguageType.Japanese, false, false).runJob(movie(video, 5)));
			assertEquals(2, messages.size());
			assertFalse(new File("broken.srt").exists());

			// an existing SRT that can't be parsed is kept as it was
			video = StandIns.media("unreadable.mp4", 10, true);
			File srt = new File("unreadable.srt");
			String old = "1\n00:00:01,000 --> 00:00:02,000\nbefore\n\n2\nnot a time\nbroken\n\n";
			Files.writeString(srt.toPath(), old);
			// Span 0 to 10 s over an SRT whose second cue has no time line.
			new WhisperManualService(WhisperModelType.Tiny, LanguageType.Japanese, false, false, 0, 10).runJob(movie(video, 10));
			assertEquals(3, messages.size());
			assertEquals(old, StandIns.read(srt));
		} finally {
			closer.set(null);
			// The empty model is removed so that a later Base run downloads it again.
			Files.deleteIfExists(model.toPath());
		}
	}
}
