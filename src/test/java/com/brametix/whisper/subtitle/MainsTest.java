/*
 * Runs two standalone mains against input files written at the fixed paths they read, and checks
 * what they print.
 */
package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GgmlModelWriter;

/**
 * The try-out mains, on files under their fixed names in the working folder.
 */
class MainsTest {

	@BeforeAll
	static void standIns() {
		StandIns.init();
	}

	static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, even when main throws; the
		// captured text is echoed so it still appears in the test log.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString(StandardCharsets.UTF_8);
		System.out.print(printed);
		return printed;
	}

	@Test
	void whisperJniPrintsTheSegments() throws Exception {
		// A model file and a 5-second 16 kHz mono wav are written at the paths
		// WhisperJniSubTitle.main is expected to read.
		GgmlModelWriter.write("E:\\whisper-java\\whisper-cpp\\ggml-kotoba-whisper-v1.0.bin");
		StandIns.media("E:\\1722768688441_000.wav", 5, false);

		String printed = printed(() -> WhisperJniSubTitle.main(new String[0]));

		assertTrue(printed.matches("(?s).*Number of segments: [1-9].*\\n0: \\[\\d+ - \\d+\\] .*"), printed);
	}

	@Test
	void whisperServiceTranslatesTheJsonOfItsFolder() throws Exception {
		File dir = new File("C:\\Users\\Administrator\\AppData\\Local\\Temp\\whispercpp");
		dir.mkdirs();
		Files.writeString(new File(dir, "1722951032535_001.wav.json").toPath(),
				"{\"transcription\":[{\"offsets\":{\"from\":0,\"to\":900},\"text\":\" こんにちは\"},"
						+ "{\"offsets\":{\"from\":900,\"to\":2000},\"text\":\"(音楽)\"}]}");
		// Both static fields are saved and restored in finally so that later tests in the same JVM
		// see their earlier values.
		boolean checked = WhisperService.DEPEND_FILE_CHECKED;
		String whisperDir = WhisperService.WHISPER_DIR_PATH;

		String printed;
		try {
			printed = printed(() -> WhisperService.main(new String[0]));
		} finally {
			WhisperService.DEPEND_FILE_CHECKED = checked;
			WhisperService.WHISPER_DIR_PATH = whisperDir;
		}

		assertTrue(printed.contains(" こんにちは | [ko] こんにちは"), printed);
		// The second segment, "(音楽)", is expected to be left out of the output.
		assertTrue(!printed.contains("(音楽)"), printed);
	}
}
