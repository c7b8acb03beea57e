/*
 * Dialog that collects the options for generating subtitles with a Whisper model: the spoken
 * language, the model, whether to translate into Korean, and whether to also write the
 * original-language subtitle. createDialogArea builds the widgets and wires each one to a field,
 * and the caller reads those fields through the getters after the dialog closes. The language and
 * model choices are written to AMPropService and saved on every change, and are restored from it
 * each time the dialog area is built. The two switches start from the field defaults of each new
 * instance. The model listener refuses the Japanese-only model unless the chosen language is
 * Japanese.
 */
package com.brametix.whisper.subtitle;

import com.brametix.config.AMPropService;
import com.brametix.config.PropType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.ui.AMDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AISubtitleCreateDialog extends Dialog {
	/**
	 * Listeners update these fields as the user makes changes, so the getters return the last
	 * choices however the dialog was closed.
	 */
	LanguageType langType = LanguageType.Japanese;
	WhisperModelType modelType = WhisperModelType.Small;
	boolean korTrans = true;
	boolean orgSrtKeep = false;
	
	public AISubtitleCreateDialog(Shell parentShell) {
		super(parentShell);
		// No resize or minimize/maximize trim, and PRIMARY_MODAL blocks input to the parent shell
		// while the dialog is open.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
	}

	/**
	 * Set the title
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("AI 자막 생성");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// super.createDialogArea supplies the standard margined composite, and this one-column
		// container stacks the hint labels, separator and option rows from top to bottom.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		
		Label lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
		lbl.setText("▶ 속도와 정확성을 고려하여 적절한 모델을 사용하세요.");
		lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
		lbl.setText("▶ 모델이 없는 경우, 다운후 진행됩니다.");
		lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
		lbl.setText("▶ 일본어 전용모델은 정확성은 좋으나 속도가 늦습니다.");

		
		TitledSeparator sep3 = new TitledSeparator(container, SWT.NONE);
		sep3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		sep3.setText("언어와 사용 모델을 선택하세요.");
		sep3.setAlignment(SWT.LEFT);
		
		// 언어 선택 콤보
		Composite langComp = new Composite(container, SWT.NONE);
		// Each option row is its own two-column composite: a right-aligned label with a 200-pixel
		// width hint, then the control, so the controls line up across rows.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(langComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(langComp);

		Label label = new Label(langComp, SWT.RIGHT);
		label.setText("영상에서 사용되는 언어 ");
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);
		
		ComboViewer langCombo = new ComboViewer(langComp, SWT.READ_ONLY);
		langCombo.setContentProvider(ArrayContentProvider.getInstance());
		langCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof LanguageType) {
					return ((LanguageType) element).getLabel();
				}
				return super.getText(element);
			}
		});
		langCombo.setInput(LanguageType.supportTrans());
		// Calling select directly on the SWT combo fires no viewer listener. It only shows an item
		// until the saved language is restored below.
		langCombo.getCombo().select(0);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(langCombo.getCombo());
		// This is registered before the restore below, so the setSelection at the end of this
		// block runs it too, setting langType and writing the same value back to the properties.
		langCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				langType = (LanguageType) selection.getFirstElement();
				AMPropService.getInstance().setProp(PropType.AI_Sub_LangType, langType.name());
				AMPropService.getInstance().save();
			}
		});
		// If the stored string is null or not a constant name, valueOf throws and the catch falls
		// back to Japanese.
		String langTypeStr = AMPropService.getInstance().getString(PropType.AI_Sub_LangType);
		try {
			langType = LanguageType.valueOf(langTypeStr);
		} catch (Exception e) {
			langType = LanguageType.Japanese;
		}
		langCombo.setSelection(new StructuredSelection(langType));
		
		// 모델 선택 콤보
		Composite modelComp = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(modelComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(modelComp);

		Label label2 = new Label(modelComp, SWT.RIGHT);
		label2.setText("AI 분석 모델(Whisper) ");
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label2);
		
		ComboViewer modelCombo = new ComboViewer(modelComp, SWT.READ_ONLY);
		modelCombo.setContentProvider(ArrayContentProvider.getInstance());
		modelCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof WhisperModelType) {
					return ((WhisperModelType) element).getDesc();
				}
				return super.getText(element);
			}
		});

		// Every WhisperModelType constant is offered, and each is shown by its getDesc text.
		modelCombo.setInput(WhisperModelType.values());
		modelCombo.getCombo().select(0);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(modelCombo.getCombo());
		modelCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				WhisperModelType selModelType = (WhisperModelType) selection.getFirstElement();

				// 일본어 전용모델은 체크 메시지 처리.
				if(selModelType == WhisperModelType.JapMediaum && langType != LanguageType.Japanese) {
					AMDialog.warning("선택 오류", "일본어 영상에서만 사용하실수 있습니다. 사용언어가 일본어인지 확인해주세요.");
					modelCombo.setSelection(new StructuredSelection(modelType));
				} else {
					modelType = selModelType;
					AMPropService.getInstance().setProp(PropType.AI_Sub_ModelType, modelType.name());
					AMPropService.getInstance().save();
				}
			}
		});
		
		// This uses the same fallback as the language: a null or unknown stored name yields Small.
		String modelTypeStr = AMPropService.getInstance().getString(PropType.AI_Sub_ModelType);
		WhisperModelType savedModelType;
		try {
			savedModelType = WhisperModelType.valueOf(modelTypeStr);
		} catch (Exception e) {
			savedModelType = WhisperModelType.Small;
		}
		// The language is restored first so the Japanese-only check in the listener sees the saved
		// language when this restore triggers it. The listener alone moves the restored model into
		// modelType, so a rejected one falls back to the default.
		modelCombo.setSelection(new StructuredSelection(savedModelType));
		
		// 한국어 번역 사용 여부
		Composite transComp = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(transComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(transComp);
		
		Label label3 = new Label(transComp, SWT.RIGHT);
		// An empty label fills the first column so the switch sits under the combos of the rows
		// above.
		label3.setText("");
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label3);
		
		SwitchButton korTranBtn = new SwitchButton(transComp, SWT.NONE);
		korTranBtn.setTextForSelect("Yes");
		korTranBtn.setTextForUnselect("No");
		korTranBtn.setText("한국어 번역 사용");
		korTranBtn.setSelection(korTrans);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(korTranBtn);
		// widgetSelected forwards to widgetDefaultSelected, so both event kinds update the field
		// the same way.
		korTranBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				korTrans = korTranBtn.getSelection();
				// The warning shows only when the switch is turned off. Turning it on is silent.
				if(!korTrans) {
					AMDialog.warning("알림", "자막이 한국어로 번역되지 않습니다. 원어 그대로 출력됩니다.");
				}
			}
		});
		
		// 원어 자막 유지 여부
		Label label4 = new Label(transComp, SWT.RIGHT);
		// This is the second row of the same two-column composite: another empty 200-pixel spacer,
		// then the switch.
		label4.setText("");
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label4);
		SwitchButton orgSrtKeepBtn = new SwitchButton(transComp, SWT.NONE);
		orgSrtKeepBtn.setTextForSelect("Yes");
		orgSrtKeepBtn.setTextForUnselect("No");
		orgSrtKeepBtn.setText("원어 자막도 생성하기");
		orgSrtKeepBtn.setSelection(orgSrtKeep);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(orgSrtKeepBtn);
		orgSrtKeepBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Unlike the combos, neither switch is persisted. The value reaches the caller
				// only through isOrgSrtKeep.
				orgSrtKeep = orgSrtKeepBtn.getSelection();
			}
		});
		
		return container;
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Passing false for both buttons means neither is the default button, so pressing Enter
		// does not start the process.
		createButton(parent, IDialogConstants.OK_ID, "진행", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
	}

	public LanguageType getLangType() {
		return langType;
	}

	public WhisperModelType getModelType() {
		return modelType;
	}
	public boolean isKorTrans() {
		return korTrans;
	}
	
	public boolean isOrgSrtKeep() {
		return orgSrtKeep;
	}

	@Override
	protected void okPressed() {
		// super.okPressed sets the OK return code and closes the dialog. No extra reading of
		// widgets is needed because the listeners have already copied every choice into the
		// fields.
		super.okPressed();
		
	}

	/**
	 * This is a standalone launch on a throwaway shell. JFace dialogs block in open until closed,
	 * after which the display is disposed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		AISubtitleCreateDialog dlg = new AISubtitleCreateDialog(shell);
		dlg.open();
		display.dispose();
	}
}
