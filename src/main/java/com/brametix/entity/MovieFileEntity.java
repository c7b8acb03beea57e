package com.brametix.entity;

/**
 * A video file of the library: its id, where it lies and how long it plays.
 */
public class MovieFileEntity {

	String fileUUID;
	String filePath;
	int videoLengthFile;	// 단위 초

	public MovieFileEntity(String fileUUID, String filePath, int videoLengthFile) {
		this.fileUUID = fileUUID;
		this.filePath = filePath;
		this.videoLengthFile = videoLengthFile;
	}

	public String getFileUUID() {
		return fileUUID;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getVideoLengthFile() {
		return videoLengthFile;
	}
}
