/*
 * Replacement for Nebula Opal's TitledSeparator, which no Maven registry serves: a title followed
 * by a horizontal line. Only the members the dialogs call.
 */
package org.eclipse.nebula.widgets.opal.titledseparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TitledSeparator extends Composite {

	private final Label title;

	public TitledSeparator(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		title = new Label(this, SWT.NONE);
		Label line = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public void setText(String text) {
		title.setText(text);
	}

	/**
	 * SWT.LEFT puts the title before the line, SWT.RIGHT after it.
	 */
	public void setAlignment(int alignment) {
		if (alignment == SWT.RIGHT) {
			title.moveBelow(null);
		} else {
			title.moveAbove(null);
		}
		layout(true);
	}
}
