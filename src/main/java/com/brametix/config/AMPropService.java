/*
 * Keeps user settings as string properties keyed by PropType names, in one process-wide instance.
 * The file under the home folder is read once, when getInstance first builds the instance. setProp
 * changes only memory until save writes every property back, creating the folder if needed. Read
 * and write errors are logged and otherwise ignored, so a missing or unreadable file just starts
 * with no values.
 */
package com.brametix.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 사용자 설정. 홈 폴더의 .brametix/brametix.properties 에 저장하고 다음 시작때 다시 읽음.
 */
public class AMPropService {

	private static final Logger logger = LoggerFactory.getLogger(AMPropService.class);

	private static AMPropService instance;

	File propFile = new File(System.getProperty("user.home"), ".brametix" + File.separator + "brametix.properties");
	Properties props = new Properties();

	private AMPropService() {
		if (propFile.exists()) {
			try (InputStream is = new FileInputStream(propFile)) {
				props.load(is);
			} catch (IOException e) {
				logger.error("설정 파일 읽기 오류", e);
			}
		}
	}

	public static synchronized AMPropService getInstance() {
		if (instance == null) {
			instance = new AMPropService();
		}
		return instance;
	}

	/**
	 * 저장된 값. 없으면 null.
	 */
	public String getString(PropType type) {
		return props.getProperty(type.name());
	}

	public void setProp(PropType type, String value) {
		props.setProperty(type.name(), value);
	}

	public void save() {
		propFile.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(propFile)) {
			props.store(os, null);
		} catch (IOException e) {
			logger.error("설정 파일 저장 오류", e);
		}
	}
}
