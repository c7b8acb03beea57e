/*
 * Replacement for SubtitleUtils, which fr.noop:subtitle 0.9.0 (the only version served) lacks.
 * Only the member WhisperManualService calls.
 */
package fr.noop.subtitle.util;

import fr.noop.subtitle.model.SubtitleCue;

import java.util.Comparator;
import java.util.List;

public class SubtitleUtils {

	/**
	 * Sorts the cues in place by start time; cues that start together keep their order.
	 */
	public static void sortSubtitleCues(List<SubtitleCue> cues) {
		cues.sort(Comparator.comparingLong(cue -> cue.getStartTime().getTime()));
	}
}
