/*
 * Runs the program entry with a 20-second video and start second 5, pressing the span dialog's 진행
 * button from the event loop. It then expects the first cue to start between 5 and 9 seconds, with
 * translated text.
 */
package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AISubtitleStartTest {

	@BeforeAll
	static void standIns() {
		StandIns.init();
	}

	@Test
	void spanStartRunsTheChoicesOfItsDialog() throws Exception {
		File video = StandIns.media("start.mp4", 20, true);
		var presser = StandIns.onShells("AI 자막 구간 생성", shell -> StandIns.find(shell, Button.class).stream()
				.filter(button -> "진행".equals(button.getText())).findFirst().ifPresent(StandIns::select));

		AISubtitleStart.main(new String[] { video.getPath(), "5" });

		// Clearing the reference stops the polling.
		presser.set(null);
		String srt = StandIns.read(new File("start.srt"));
		assertTrue(srt.matches("(?s)1\\R00:00:0[5-9],\\d{3} --> .*\\R\\[ko\\] w.*"), srt);
	}
}
