package com.brametix.whisper.subtitle;

import com.brametix.javacv.ffmpeg.FFMpegInstance;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import standin.StandInHosts;

/**
 * Test helpers: starts the stand-in hosts once for all tests (models served from host-models,
 * downloaded into an empty models folder), makes media with ffmpeg and drives SWT shells.
 */
public class StandIns {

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

	public static void init() {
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
	 * Hands each visible shell with this title, from the event loop, to action until the
	 * returned reference is cleared.
	 */
	static AtomicReference<Runnable> onShells(String title, Consumer<Shell> action) {
		Display display = Display.getDefault();
		AtomicReference<Runnable> poller = new AtomicReference<>();
		poller.set(() -> {
			Runnable self = poller.get();
			if (self == null) {
				return;
			}
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed() && title.equals(shell.getText()) && shell.isVisible()) {
					action.accept(shell);
				}
			}
			display.timerExec(100, self);
		});
		display.timerExec(100, poller.get());
		return poller;
	}

	/** Closes each box with this title, handing its message to seen first. */
	static AtomicReference<Runnable> closeBoxes(String title, List<String> seen) {
		return onShells(title, shell -> {
			seen.add(String.join("", find(shell, Label.class).stream().map(Label::getText).toList()));
			shell.close();
		});
	}

	/** The widgets of a type under control, in tree order. */
	static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Selects like a user: sets the widget and fires its selection event. */
	static void select(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}
}
