/*
 * Lazily builds one shared FFmpeg wrapper and one FFprobe wrapper around the executables that
 * Loader.load unpacks for this platform; if loading throws, the field stays null and the next call
 * tries again.
 */
package com.brametix.javacv.ffmpeg;

import java.io.IOException;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFprobe;

import org.bytedeco.javacpp.Loader;

/**
 * org.bytedeco:ffmpeg 가 담고 있는 ffmpeg, ffprobe 실행파일을 씀
 */
public class FFMpegInstance {

	static FFmpeg ffmpeg;
	static FFprobe ffprobe;

	public static synchronized FFmpeg getFFMpeg() throws IOException {
		if (ffmpeg == null) {
			ffmpeg = new FFmpeg(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
		}
		return ffmpeg;
	}

	public static synchronized FFprobe getFFProbe() throws IOException {
		if (ffprobe == null) {
			ffprobe = new FFprobe(Loader.load(org.bytedeco.ffmpeg.ffprobe.class));
		}
		return ffprobe;
	}
}
