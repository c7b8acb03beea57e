/*
 * Opens each of the two subtitle dialogs without blocking and drives their combos and spinner
 * through selection events. It checks what the shared AMPropService singleton holds afterwards and
 * what a reopened dialog restores. Settings are seeded in memory through setProp before each open.
 */
package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brametix.config.AMPropService;
import com.brametix.config.PropType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;

/**
 * Both dialogs opened and driven through their widgets.
 */
class DialogTest {

	static final List<Function<Shell, Dialog>> DIALOGS = List.of(AISubtitleCreateDialog::new, AISubtitleCreateInPlayerDialog::new);

	static Dialog open(Function<Shell, Dialog> make) {
		Dialog dlg = make.apply(new Shell(Display.getDefault()));
		// Without this, open would run the event loop until the dialog closed, and the test could
		// not reach its widgets.
		dlg.setBlockOnOpen(false);
		dlg.open();
		return dlg;
	}

	static WhisperModelType model(Dialog dlg) {
		return dlg instanceof AISubtitleCreateDialog d ? d.getModelType() : ((AISubtitleCreateInPlayerDialog) dlg).getModelType();
	}

	static void choose(Combo combo, String text) {
		combo.select(combo.indexOf(text));
		// Combo.select alone fires no selection event, so the listener is notified by hand, as a
		// user's pick would do.
		StandIns.select(combo);
	}

	static void saved(LanguageType lang, WhisperModelType model) {
		AMPropService.getInstance().setProp(PropType.AI_Sub_LangType, lang.name());
		AMPropService.getInstance().setProp(PropType.AI_Sub_ModelType, model.name());
	}

	@Test
	void choicesAreSavedRestoredAndGuarded() {
		for (Function<Shell, Dialog> make : DIALOGS) {
			saved(LanguageType.Japanese, WhisperModelType.Small);
			Dialog dlg = open(make);
			List<Combo> combos = StandIns.find(dlg.getShell(), Combo.class);
			choose(combos.get(0), LanguageType.English.getLabel());
			choose(combos.get(1), WhisperModelType.Base.getDesc());

			List<String> warnings = new ArrayList<>();
			// The warning box runs its own event loop, and this poller closes it from there so
			// that choose can return.
			var closer = StandIns.closeBoxes("선택 오류", warnings);
			// Picking the Japanese-only model while English is chosen is expected to warn once and
			// keep Base, both in the dialog and in the combo.
			choose(combos.get(1), WhisperModelType.JapMediaum.getDesc());
			closer.set(null);
			assertEquals(1, warnings.size());
			assertEquals(WhisperModelType.Base, model(dlg));
			assertEquals(WhisperModelType.Base.getDesc(), combos.get(1).getText());
			dlg.close();

			// The choices of the closed dialog must be in the singleton and must come back when
			// the dialog opens again.
			assertEquals("English", AMPropService.getInstance().getString(PropType.AI_Sub_LangType));
			assertEquals("Base", AMPropService.getInstance().getString(PropType.AI_Sub_ModelType));
			dlg = open(make);
			combos = StandIns.find(dlg.getShell(), Combo.class);
			assertEquals(LanguageType.English.getLabel(), combos.get(0).getText());
			assertEquals(WhisperModelType.Base.getDesc(), combos.get(1).getText());
			assertEquals(WhisperModelType.Base, model(dlg));
			dlg.close();
		}
	}

	@Test
	void savedJapaneseOnlyModelWithAnotherLanguageWarnsOnceAndFallsBack() {
		for (Function<Shell, Dialog> make : DIALOGS) {
			saved(LanguageType.English, WhisperModelType.JapMediaum);
			List<String> warnings = new ArrayList<>();
			// Set before open, since the dialog warns while opening.
			var closer = StandIns.closeBoxes("선택 오류", warnings);
			Dialog dlg = open(make);
			closer.set(null);

			assertEquals(1, warnings.size());
			// Expected fallback: Small replaces the saved model and is written back to the
			// settings.
			assertEquals(WhisperModelType.Small, model(dlg));
			assertEquals("Small", AMPropService.getInstance().getString(PropType.AI_Sub_ModelType));
			dlg.close();
		}
	}

	@Test
	void spinnerValueReachesDurationMin() {
		AISubtitleCreateInPlayerDialog dlg = (AISubtitleCreateInPlayerDialog) open(AISubtitleCreateInPlayerDialog::new);
		Spinner spinner = StandIns.find(dlg.getShell(), Spinner.class).get(0);
		spinner.setSelection(10);
		StandIns.select(spinner);
		assertEquals(10, dlg.getDurationMin());
		dlg.close();
	}
}
