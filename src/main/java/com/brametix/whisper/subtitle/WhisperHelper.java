/*
 * Helpers for the whisper jobs: random letter strings, clock-style second formatting, copying a
 * bundled executable out of the classpath, and finding or downloading a model file. Model folder
 * and download base come from system properties, with defaults.
 */
package com.brametix.whisper.subtitle;

import com.brametix.model.type.WhisperModelType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhisperHelper {

	private static final Logger logger = LoggerFactory.getLogger(WhisperHelper.class);

	static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	static final Random RANDOM = new Random();

	public static String generateRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is one of the 52 ASCII letters; length 0 gives an empty string.
			sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
		}
		return sb.toString();
	}

	/**
	 * 초를 "HH:mm:ss" 로 바꿈
	 */
	public static String formatSeconds(int sec) {
		// Example: 3725 gives "01:02:05"; hours are not wrapped, so 360000 gives "100:00:00".
		return "%02d:%02d:%02d".formatted(sec / 3600, sec / 60 % 60, sec % 60);
	}

	/**
	 * 클래스패스에 담긴 실행파일을 작업 폴더로 꺼내고 실행권한을 줌. 꺼낸 파일이 있으면 true.
	 */
	public static boolean extractBinary(String dirPath, String name) throws IOException {
		File file = new File(dirPath, name);
		try (InputStream is = WhisperHelper.class.getClassLoader().getResourceAsStream(name)) {
			if (is != null) {
				Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				file.setExecutable(true);
			}
		}
		// Returns true also when the resource is absent but a file of that name is already in the
		// folder.
		return file.exists();
	}

	/**
	 * 모델 파일 경로. 없으면 먼저 받음. 모델 폴더는 brametix.model.dir 설정(기본 홈 폴더의 .brametix/models),
	 * 받는 곳은 brametix.model.url 설정(기본 모델마다의 공개 주소).
	 */
	public static String getModelPath(WhisperModelType type) {
		File modelDir = new File(System.getProperty("brametix.model.dir",
				System.getProperty("user.home") + File.separator + ".brametix" + File.separator + "models"));
		File modelFile = new File(modelDir, type.getFileName());
		if (modelFile.exists()) {
			return modelFile.getAbsolutePath();
		}

		String url = System.getProperty("brametix.model.url", type.getDownloadUrl()) + type.getFileName();
		logger.info("모델 다운로드 : " + url);
		// The download goes into a .part file and is moved only when complete, so an interrupted
		// download never leaves a file that the exists check above would accept.
		File partFile = new File(modelDir, type.getFileName() + ".part");
		try (InputStream is = new URL(url).openStream()) {
			modelDir.mkdirs();
			Files.copy(is, partFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(partFile.toPath(), modelFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			partFile.delete();
			throw new RuntimeException("모델 파일을 받을 수 없습니다.:" + url, e);
		}
		return modelFile.getAbsolutePath();
	}
}
