/*
 * Standalone test of whisper-jni: loads the native library, decodes a 16-bit wav into float
 * samples, transcribes it as Japanese with a fixed model file, and prints each segment with its
 * start and end timestamps. Two decoders are present: one reads through a little-endian
 * ShortBuffer with clamping, and the other combines byte pairs by hand. main uses readAudio. The
 * model and sample paths are constants, and main stores the WhisperJNI instance in a static field.
 */
package com.brametix.whisper.subtitle;

import io.github.givimad.whisperjni.WhisperContext;
import io.github.givimad.whisperjni.WhisperFullParams;
import io.github.givimad.whisperjni.WhisperJNI;
import io.github.givimad.whisperjni.WhisperSamplingStrategy;
import io.github.givimad.whisperjni.WhisperState;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Path;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class WhisperJniSubTitle {

   private static Path testModelPath = Path.of("E:\\whisper-java\\whisper-cpp\\ggml-kotoba-whisper-v1.0.bin");

   static Path samplePath = Path.of("E:\\1722768688441_000.wav");

   private static WhisperJNI whisper;

   /**
    * Reads the available bytes in one call, views them as little-endian shorts and scales each by
    * Short.MAX_VALUE. For example, 16384 gives about 0.5, while -32768 gives about -1.00003, which
    * the clamp turns into -1. The float array has one slot per two bytes.
    */
   private static float[] readJFKFileSamples(File wavFile) throws UnsupportedAudioFileException, IOException {
      // Stream the audio file and prepare the samples in PCM f32 format
      AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(wavFile);
      ByteBuffer captureBuffer = ByteBuffer.allocate(audioInputStream.available());
      captureBuffer.order(ByteOrder.LITTLE_ENDIAN);
      int read = audioInputStream.read(captureBuffer.array());
      if (read == -1)
         throw new IOException("Empty file");
      ShortBuffer shortBuffer = captureBuffer.asShortBuffer();

      float[] samples = new float[captureBuffer.capacity() / 2];
      int i = 0;
      while (shortBuffer.hasRemaining()) {
         samples[i++] = Float.max(-1f, Float.min((float) shortBuffer.get() / Short.MAX_VALUE, 1f));
      }

      return samples;
   }

   /**
    * Decodes little-endian pairs: the high byte is shifted with its sign kept, and the low byte is
    * masked with 0xFF so it adds no sign bits. For example, bytes 0x34 then 0x12 give 0x1234 =
    * 4660, about 0.1422. There is no clamp, so -32768 maps to about -1.00003. Expects 16-bit mono
    * PCM, such as AudioExtract writes.
    */
   public static float[] readAudio(File file) throws IOException, UnsupportedAudioFileException {
      try (AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file)) {

         byte[] b = new byte[audioInputStream.available()];
         float[] floats = new float[b.length / 2];
         audioInputStream.read(b);

         for (int i = 0, j = 0; i < b.length; i += 2, j++) {
            int intSample = (b[i + 1] << 8) | (b[i] & 0xFF);
            floats[j] = intSample / 32767f;
         }
         return floats;
      }
   }

   public static void main(String[] args) {
      try {

         WhisperJNI.LoadOptions loadOptions = new WhisperJNI.LoadOptions();
         // optionally setup logger to catch the loading messages/errors
         loadOptions.logger = System.out::println;
         WhisperJNI.loadLibrary(loadOptions);
         // optionally setup logger to catch whisper.cpp /C logs
         WhisperJNI.setLibraryLogger(null);
         whisper = new WhisperJNI();

         float[] samples = readAudio(samplePath.toFile());

         // The state is created from this context, and the nested try blocks close the state
         // before the context.
         try (WhisperContext ctx = whisper.initNoState(testModelPath)) {
            try (WhisperState state = whisper.initState(ctx)) {
               // run the inference
               var params = new WhisperFullParams(WhisperSamplingStrategy.GREEDY);
               params.language = "ja";

               params.printProgress = true;
               params.printRealtime = true;
               params.beamSearchBeamSize = 5;
               // A nonzero return becomes a RuntimeException, which the outer catch prints.
               int result = whisper.fullWithState(ctx, state, params, samples, samples.length);
               if (result != 0) {
                  throw new RuntimeException("Transcription failed with code " + result);
               }
               // result
               int numSegments = whisper.fullNSegmentsFromState(state);
               System.out.println("Number of segments: " + numSegments);
               for (int i = 0; i < numSegments; i++) {
                  var t0 = whisper.fullGetSegmentTimestamp0FromState(state, i);
                  var t1 = whisper.fullGetSegmentTimestamp1FromState(state, i);
                  var text = whisper.fullGetSegmentTextFromState(state, i);
                  System.out.printf("%d: [%d - %d] %s%n", i, t0, t1, text);
               }
            }
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

}
