/*
 * Shows modal warnings over the active shell; call it on the SWT UI thread.
 */
package com.brametix.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class AMDialog {

	/**
	 * 활성 창 위에 경고창을 띄움
	 */
	public static void warning(String title, String message) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, message);
	}
}
