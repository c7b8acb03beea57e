/*
 * Sends queued lines to the Google web translate endpoint in one GET request and pairs each
 * original line with its translation. addTargetText only appends, and the list is never cleared,
 * so each translate call on an instance resends everything queued so far. Failures are logged, and
 * the result then holds only the pairs read before the error, possibly none.
 */
package com.brametix.core.trans;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 구글 무료 웹 번역(translate_a/single, client=gtx). 모든 문장을 줄바꿈으로 이어 한번에 보내고
 * 돌아온 번역을 원문 줄마다 짝지음. 주소는 brametix.translate.url 설정으로 바꿀 수 있음.
 */
public class GoogleTranslator {

	private static final Logger logger = LoggerFactory.getLogger(GoogleTranslator.class);

	List<String> targetTextList = new ArrayList<>();

	public void addTargetText(List<String> textList) {
		targetTextList.addAll(textList);
	}

	public TransResult translate(String from, String to) {
		List<TransJsonObj> resultList = new ArrayList<>();
		String baseUrl = System.getProperty("brametix.translate.url", "https://translate.googleapis.com");
		// Lines are joined with newlines so that the original text of each returned sentence shows
		// where an input line ends.
		String query = URLEncoder.encode(String.join("\n", targetTextList), StandardCharsets.UTF_8);
		try {
			URL url = new URL(baseUrl + "/translate_a/single?client=gtx&dt=t&sl=" + from + "&tl=" + to + "&q=" + query);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			try (InputStream is = conn.getInputStream()) {
				JsonArray sentences = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8))
						.getAsJsonArray().get(0).getAsJsonArray();

				// 한 줄이 여러 문장으로 나뉘어 오므로, 원문이 줄바꿈으로 끝나는 문장에서 줄을 닫음
				StringBuilder org = new StringBuilder();
				StringBuilder trans = new StringBuilder();
				for (JsonElement el : sentences) {
					JsonArray sentence = el.getAsJsonArray();
					trans.append(sentence.get(0).getAsString());
					org.append(sentence.get(1).getAsString());
					// Example: lines "A" and "B C" may come back as sentences ("a\n","A\n"), ("b
					// ","B "), ("c","C"); the first pair closes at its newline, and the last line
					// has none, so it is flushed after the loop.
					if (org.toString().endsWith("\n")) {
						resultList.add(new TransJsonObj(org.toString().trim(), trans.toString().trim()));
						org.setLength(0);
						trans.setLength(0);
					}
				}
				if (org.length() > 0) {
					resultList.add(new TransJsonObj(org.toString().trim(), trans.toString().trim()));
				}
			}
		} catch (IOException | RuntimeException e) {
			logger.error("번역 요청 오류", e);
		}
		return new TransResult(resultList, from, to);
	}
}
