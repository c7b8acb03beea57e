/*
 * Lists the whisper models a user can pick, each with the text shown for it, its ggml file name
 * and the base address that file is fetched from.
 */
package com.brametix.model.type;

/**
 * whisper 모델과 그 ggml 파일, 파일을 받는 곳
 */
public enum WhisperModelType {
	/**
	 * Each address ends with a slash because WhisperHelper.getModelPath appends the file name
	 * straight after it.
	 */
	Tiny("Tiny (가장 빠름, 정확성 낮음)", "ggml-tiny.bin", "https://huggingface.co/ggerganov/whisper.cpp/resolve/main/"),
	Base("Base (빠름)", "ggml-base.bin", "https://huggingface.co/ggerganov/whisper.cpp/resolve/main/"),
	Small("Small (보통)", "ggml-small.bin", "https://huggingface.co/ggerganov/whisper.cpp/resolve/main/"),
	JapMediaum("일본어 전용 (정확성 높음, 느림)", "ggml-kotoba-whisper-v1.0.bin", "https://huggingface.co/kotoba-tech/kotoba-whisper-v1.0-ggml/resolve/main/");

	final String desc;
	final String fileName;
	final String downloadUrl;

	WhisperModelType(String desc, String fileName, String downloadUrl) {
		this.desc = desc;
		this.fileName = fileName;
		this.downloadUrl = downloadUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * 모델 파일을 받는 기본 주소 (파일명 앞까지)
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
}
