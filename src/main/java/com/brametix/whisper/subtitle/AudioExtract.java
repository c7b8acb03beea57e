/*
 * Runs ffmpeg jobs through FFMpegInstance to prepare audio for Whisper. The two-argument
 * audioExtract converts a movie once into a 16 kHz mono 16-bit PCM wav named after the file's
 * UUID, then reuses that file. The four-argument overload cuts a time window out of the cached wav
 * into a new file named by the current time. splitAudio chops a wav into fixed-length pieces.
 * Exceptions from ffmpeg are printed rather than thrown.
 */
package com.brametix.whisper.subtitle;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;

import java.io.File;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.builder.FFmpegBuilder;

public class AudioExtract {

    /**
     * Example: startSec 90 and durationSec 180 give a seek position from 90,000 ms and a -to value
     * from 270,000 ms, both formatted by TimeUtils. "-c copy" keeps the cached file's PCM format.
     * Only a missing cached wav yields null; otherwise the path is returned whether or not the cut
     * job completed.
     */
    public static String audioExtract(MovieFileEntity mFile, String whisperDirPath, int startSec, int durationSec) {

        String fullAudioPath = audioExtract(mFile, whisperDirPath);
        System.out.println("fullAudioPath:" + fullAudioPath);
        if (Utils.isEmpty(fullAudioPath)) {
            return null;
        }

        // The millisecond timestamp name keeps successive windows from overwriting each other,
        // unless two calls fall in the same millisecond.
        String outputPath = whisperDirPath + File.separator + System.currentTimeMillis() + ".wav";
        try {

            String start = TimeUtils.toSecondDetailFromMills(startSec * 1000L);
            String to = TimeUtils.toSecondDetailFromMills((startSec + durationSec) * 1000L);
            System.out.println(start + "," + to);

            FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
            FFmpegBuilder builder = new FFmpegBuilder()
                    .addExtraArgs("-ss", start)
                    .overrideOutputFiles(true)
                    .addInput(fullAudioPath)
                    .addExtraArgs("-to", to)
                    .addOutput(outputPath)
                    .addExtraArgs("-c", "copy")
                    .done();

            FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);
            executor.createJob(builder).run();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputPath;

    }

    public static String audioExtract(MovieFileEntity mFile, String whisperDirPath) {

        // Any existing file with this name is returned as is, so conversion runs at most once per
        // UUID in a given directory.
        String outputPath = whisperDirPath + File.separator + mFile.getFileUUID() + ".wav";
        File file = new File(outputPath);
        if (file.exists()) {
            return outputPath;
        }

        try {

            FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
            // Resamples to 16 kHz mono in 16-bit little-endian PCM, which is the layout that
            // WhisperJniSubTitle.readAudio decodes.
            FFmpegBuilder builder = new FFmpegBuilder()
                    .addInput(mFile.getFilePath())
                    .addOutput(outputPath)
                    .addExtraArgs("-ar", "16000") //sample rate
                    .addExtraArgs("-ac", "1") // 모노채널
                    .addExtraArgs("-c:a", "pcm_s16le")
                    .done();

            FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);
            executor.createJob(builder).run();
        } catch (Exception e) {
            e.printStackTrace();
            // A part written before ffmpeg failed must not be cached.
            file.delete();
        }

        // Returns null when no file exists after the job, including after the catch block has
        // deleted a partial file.
        if (file.exists()) {
            return outputPath;
        } else {
            return null;
        }

    }

    /**
     * Returns only the random three-character prefix. The pieces are written beside the input as
     * the prefix, an underscore and a number from the %3d pattern; for example, 600 s of audio
     * with sec 30 yields about 20 files.
     */
    public static String splitAudio(String audioFilePath, int sec) {
        String audioFilePrefixName = WhisperHelper.generateRandomString(3);

        File file = new File(audioFilePath);
        String dirPath = file.getParent();

        String outputPath = dirPath + File.separator + audioFilePrefixName + "_%3d.wav";
        try {
            FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();
            FFmpegBuilder builder = new FFmpegBuilder()
                    .addInput(audioFilePath)
                    .addOutput(outputPath)
                    .setFormat("segment")
                    .addExtraArgs("-segment_time", String.valueOf(sec))
                    .addExtraArgs("-c", "copy")
                    .done();

            FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);
            executor.createJob(builder).run();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return audioFilePrefixName;

    }
}
