/*
 * Stand-in for whisper.cpp's command-line program (main.exe), run by the main.exe script beside
 * it in stubs/host/resources. It hands each -f file to whisper-jni and prints and writes what the
 * real program does for: -m model -f a_000.wav a_001.wav ... -t N -bs N -l ja -oj -pp
 */
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.givimad.whisperjni.WhisperContext;
import io.github.givimad.whisperjni.WhisperFullParams;
import io.github.givimad.whisperjni.WhisperJNI;
import io.github.givimad.whisperjni.WhisperSamplingStrategy;
import io.github.givimad.whisperjni.WhisperState;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Parses a whisper.cpp-style command line and transcribes each listed WAV in turn through one
 * whisper-jni context, with a new state for each file. It then prints the console lines and can
 * write a JSON file.
 */
public class WhisperCli {

	public static void main(String[] args) throws Exception {
		String model = null, language = "en";
		int threads = 4, beamSize = 5;
		boolean json = false, progress = false;
		List<String> files = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "-m" -> model = args[++i];
				case "-t" -> threads = Integer.parseInt(args[++i]);
				case "-bs" -> beamSize = Integer.parseInt(args[++i]);
				case "-l" -> language = args[++i];
				case "-oj" -> json = true;
				case "-pp" -> progress = true;
				case "-f" -> {
					while (i + 1 < args.length && !args[i + 1].startsWith("-")) {
						files.add(args[++i]);
					}
				}
				default -> {
					System.err.println("error: unknown argument: " + args[i]);
					System.exit(1);
				}
			}
		}

		WhisperJNI.loadLibrary();
		WhisperJNI.setLibraryLogger(null);
		WhisperJNI whisper = new WhisperJNI();
		try (WhisperContext ctx = whisper.initNoState(Path.of(model))) {
			for (String file : files) {
				float[] samples = readSamples(new File(file));
				System.out.printf("main: processing '%s' (%d samples, %.1f sec), %d threads, 1 processors, %d beams + best of 5, lang = %s, task = transcribe, timestamps = 1 ...%n%n",
						file, samples.length, samples.length / 16000f, threads, beamSize, language);
				if (progress) {
					// Only 0% and 100% are printed, where whisper.cpp reports progress in steps as
					// decoding goes.
					System.out.println("whisper_print_progress_callback: progress =   0%");
				}
				WhisperFullParams params = new WhisperFullParams(WhisperSamplingStrategy.BEAN_SEARCH);
				// ggml's threads spin while they wait, so more threads than cores stall the run
				params.nThreads = Math.min(threads, Runtime.getRuntime().availableProcessors());
				params.beamSearchBeamSize = beamSize;
				params.language = language;
				JsonArray transcription = new JsonArray();
				try (WhisperState state = whisper.initState(ctx)) {
					if (whisper.fullWithState(ctx, state, params, samples, samples.length) != 0) {
						System.err.println("failed to process audio: " + file);
						System.exit(10);
					}
					if (progress) {
						System.out.println("whisper_print_progress_callback: progress = 100%");
					}
					for (int i = 0; i < whisper.fullNSegmentsFromState(state); i++) {
						// whisper-jni gives times in 10 ms units
						long from = whisper.fullGetSegmentTimestamp0FromState(state, i) * 10;
						long to = whisper.fullGetSegmentTimestamp1FromState(state, i) * 10;
						String text = whisper.fullGetSegmentTextFromState(state, i);
						System.out.printf("[%s --> %s]  %s%n", time(from, '.'), time(to, '.'), text);
						transcription.add(segment(from, to, text));
					}
				}
				if (json) {
					String jsonPath = file + ".json";
					System.out.println("output_json: saving output to '" + jsonPath + "'");
					// The JSON holds only the transcription array, without the system, model and
					// parameter fields that whisper.cpp writes beside it.
					JsonObject root = new JsonObject();
					root.add("transcription", transcription);
					try (Writer writer = new FileWriter(jsonPath, java.nio.charset.StandardCharsets.UTF_8)) {
						new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
					}
				}
			}
		}
	}

	static JsonObject segment(long from, long to, String text) {
		JsonObject timestamps = new JsonObject();
		timestamps.addProperty("from", time(from, ','));
		timestamps.addProperty("to", time(to, ','));
		JsonObject offsets = new JsonObject();
		offsets.addProperty("from", from);
		offsets.addProperty("to", to);
		JsonObject segment = new JsonObject();
		segment.add("timestamps", timestamps);
		segment.add("offsets", offsets);
		segment.addProperty("text", text);
		return segment;
	}

	static String time(long ms, char sep) {
		return "%02d:%02d:%02d%c%03d".formatted(ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, sep, ms % 1000);
	}

	/** 16 kHz mono 16-bit PCM WAV as floats in -1..1 */
	static float[] readSamples(File wav) throws Exception {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
			// Channel count and rate are not checked: all data is read as 16-bit mono at 16 kHz,
			// whereas whisper.cpp rejects rates other than 16 kHz.
			ShortBuffer pcm = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			float[] samples = new float[pcm.remaining()];
			for (int i = 0; i < samples.length; i++) {
				samples[i] = pcm.get(i) / 32768f;
			}
			return samples;
		}
	}
}
