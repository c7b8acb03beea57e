package com.brametix.whisper.subtitle;

import com.brametix.javacv.ffmpeg.FFMpegInstance;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import standin.StandInHosts;

/**
 * Test helpers: starts the stand-in hosts once for all tests (models served from host-models,
 * downloaded into an empty models folder), makes media with ffmpeg and closes message boxes.
 */
class StandIns {

	static final File HOST_MODELS = new File("host-models").getAbsoluteFile();
	static final File MODELS = new File("models").getAbsoluteFile();

	static {
		try {
			deleteTree(MODELS);
			deleteTree(new File(System.getProperty("java.io.tmpdir")));
			new File(System.getProperty("java.io.tmpdir")).mkdirs();
			StandInHosts.writeModels(HOST_MODELS);
			System.setProperty("brametix.model.dir", MODELS.getPath());
			StandInHosts.start(HOST_MODELS);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static void init() {
		// runs the static block
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** A tone of the given length; with video, in an mp4 beside a black picture. */
	static File media(String name, int seconds, boolean video) throws IOException {
		File file = new File(name).getAbsoluteFile();
		String sine = "sine=frequency=300:duration=" + seconds;
		List<String> args = video
				? List.of("-y", "-v", "error", "-f", "lavfi", "-i", "color=c=black:s=32x32:r=1:d=" + seconds, "-f", "lavfi", "-i", sine,
						"-c:v", "mpeg4", "-c:a", "aac", "-shortest", "-f", "mp4", file.getPath())
				: List.of("-y", "-v", "error", "-f", "lavfi", "-i", sine, "-ar", "16000", "-ac", "1", "-c:a", "pcm_s16le", "-f", "wav", file.getPath());
		FFMpegInstance.getFFMpeg().run(args);
		return file;
	}

	/**
	 * Closes, from the event loop, each shell with this title that opens; hands each one's
	 * message to seen first. Stops when the returned reference is cleared.
	 */
	static AtomicReference<Runnable> closeShells(String title, Consumer<String> seen) {
		Display display = Display.getDefault();
		AtomicReference<Runnable> poller = new AtomicReference<>();
		poller.set(() -> {
			for (Shell shell : display.getShells()) {
				if (title.equals(shell.getText()) && shell.isVisible()) {
					seen.accept(labels(shell));
					shell.close();
				}
			}
			Runnable self = poller.get();
			if (self != null) {
				display.timerExec(100, self);
			}
		});
		display.timerExec(100, poller.get());
		return poller;
	}

	static String labels(Control control) {
		StringBuilder sb = new StringBuilder();
		if (control instanceof Label label) {
			sb.append(label.getText());
		}
		if (control instanceof org.eclipse.swt.widgets.Composite composite) {
			for (Control child : composite.getChildren()) {
				sb.append(labels(child));
			}
		}
		return sb.toString();
	}

	static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}
}
