package com.brametix.util.file;

import java.io.File;
import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;

public class FileUtil {

	/**
	 * 확장자를 뺀 경로. "C:\a\b.mp4" 는 "C:\a\b", 확장자가 없으면 그대로.
	 */
	public static String getExceptExt(String path) {
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return dot > sep ? path.substring(0, dot) : path;
	}

	/**
	 * 파일 내용으로 찾은 문자셋 이름. 알 수 없으면 UTF-8.
	 */
	public static String findEncodingType(String path) {
		try {
			String charset = UniversalDetector.detectCharset(new File(path));
			if (charset != null) {
				return charset;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "UTF-8";
	}
}
