/*
 * Runs long work under a cancelable progress dialog and turns its failures into a log entry and an
 * error box.
 */
package com.brametix.util.thread;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtil {

	private static final Logger logger = LoggerFactory.getLogger(ThreadUtil.class);

	/**
	 * 작업을 별도 스레드에서 돌리고 취소할 수 있는 진행창을 띄움. 작업이 끝나야 돌아옴.
	 * 작업에서 난 예외는 오류창으로 보여주고 로그에 남김.
	 */
	public static void runProgressDialog(IRunnableWithProgress runnable) {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// fork=true runs the work off the UI thread while the dialog keeps the UI responsive;
			// cancelable=true shows the cancel button.
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() == null ? e : e.getCause();
			logger.error("작업 실행중 오류", cause);
			// String.valueOf shows "null" instead of throwing when the cause has no message.
			MessageDialog.openError(Display.getDefault().getActiveShell(), "오류", String.valueOf(cause.getMessage()));
		} catch (InterruptedException e) {
			logger.info("작업이 취소되었습니다.");
		}
	}
}
