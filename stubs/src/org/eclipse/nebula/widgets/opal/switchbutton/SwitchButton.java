/*
 * Replacement for Nebula Opal's SwitchButton, which no Maven registry serves: a toggle button that
 * shows the select/unselect text, with the label beside it. Only the members the dialogs call.
 */
package org.eclipse.nebula.widgets.opal.switchbutton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the switch as a plain SWT toggle button whose caption flips between the select and
 * unselect texts, where Opal paints its own switch graphic.
 */
public class SwitchButton extends Composite {

	private final Button button;
	private final Label label;
	private final List<SelectionListener> listeners = new ArrayList<>();
	private String textForSelect = "On";
	private String textForUnselect = "Off";

	public SwitchButton(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		button = new Button(this, SWT.TOGGLE);
		label = new Label(this, SWT.NONE);
		button.addListener(SWT.Selection, e -> {
			showState();
			for (SelectionListener listener : new ArrayList<>(listeners)) {
				listener.widgetSelected(new SelectionEvent(e));
			}
		});
		showState();
	}

	private void showState() {
		button.setText(button.getSelection() ? textForSelect : textForUnselect);
		layout(true);
	}

	public void setTextForSelect(String text) {
		textForSelect = text;
		showState();
	}

	public void setTextForUnselect(String text) {
		textForUnselect = text;
		showState();
	}

	public void setText(String text) {
		label.setText(text);
	}

	public boolean getSelection() {
		return button.getSelection();
	}

	public void setSelection(boolean selection) {
		button.setSelection(selection);
		showState();
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}
}
