/*
 * Checks that two queued lines come back as two pairs, each expected as the line prefixed with
 * "[ko] ", and that lookups miss unknown text.
 */
package com.brametix.core.trans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brametix.whisper.subtitle.StandIns;

import java.util.List;

import org.junit.jupiter.api.Test;

class GoogleTranslatorTest {

	@Test
	void eachLineIsFoundByTheTextWhisperGave() throws Exception {
		StandIns.init();
		GoogleTranslator translator = new GoogleTranslator();
		translator.addTargetText(List.of("こんにちは", "元気ですか? はい & いいえ"));
		TransResult result = translator.translate("ja", "ko");

		assertEquals(2, result.getTransResultList().size());
		// The extra leading and trailing spaces are trimmed by getTrans before lookup.
		assertEquals("[ko] こんにちは", result.getTrans(" こんにちは"));
		assertEquals("[ko] 元気ですか? はい & いいえ", result.getTrans("元気ですか? はい & いいえ "));
		assertNull(result.getTrans("さようなら"));
	}
}
