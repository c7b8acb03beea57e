/*
 * Builds a modal SWT/JFace dialog that collects the settings for generating AI subtitles for a
 * stretch of video: how many minutes, the spoken language, the Whisper model, and two on/off
 * switches. Each widget listener copies its value into a field as it changes. The public getters
 * read those fields, so callers can query them after open() returns and the widgets are disposed.
 * Language and model choices are written to AMPropService and saved on every change, and they are
 * restored from it when the dialog area is built. The language is restored before the model so
 * that the Japanese-only model check sees the restored language.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class AISubtitleCreateInPlayerDialog extends Dialog {

    /**
     * Starting values used until createDialogArea restores the stored choices or a listener fires;
     * the getters return whatever these hold when they are called.
     */
    LanguageType langType = LanguageType.Japanese;

    WhisperModelType modelType = WhisperModelType.Small;

    /**
     * Minutes of audio to process; the spinner keeps user edits within 1 to 30.
     */
    int durationMin = 3;

    /**
     * Mirror the two switch buttons and change only through their listeners.
     */
    boolean korTrans = true;
    boolean orgSrtKeep = false;

    public AISubtitleCreateInPlayerDialog(Shell parentShell) {
        super(parentShell);
        // Replaces the default Dialog style, so the shell has a title and a close box but no
        // resize trim; PRIMARY_MODAL blocks input only to the parent window.
        setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.TITLE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("AI 자막 구간 생성");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The area returned by super already carries the dialog margins; the container nested in
        // it stacks every row in a single column.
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
        lbl.setText("▶ 기존 자막에 해당 구간의 자막이 대체 또는 병합 됩니다.");

        lbl = new Label(container, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
        lbl.setText("▶ 현 시점부터 지정한 구간 만큼만 자막이 생성됩니다.");

        TitledSeparator sep3 = new TitledSeparator(container, SWT.NONE);
        sep3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        sep3.setText("언어와 사용 모델 그리고 추출시간(분)을 선택하세요.");
        sep3.setAlignment(SWT.LEFT);

        // Each settings row is a two-column composite whose label has a 200-pixel width hint, so
        // the controls in all rows start at the same x position.
        Composite durationComp = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(durationComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(durationComp);

        Label label0 = new Label(durationComp, SWT.RIGHT);
        label0.setText("앞으로 몇분 ");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label0);

        // Bounds are 1 to 30 with step 1 and page step 5; for example, Page Up from the initial 3
        // gives 8. The field changes only through the listener, so it stays 3 if the spinner is
        // never touched.
        Spinner spinner = new Spinner (durationComp, SWT.NONE);
        spinner.setMinimum(1);
        spinner.setMaximum(30);
        spinner.setSelection(durationMin);
        spinner.setIncrement(1);
        spinner.setPageIncrement(5);
        spinner.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                durationMin = spinner.getSelection();
            }
        });

        Composite langComp = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(langComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(langComp);

        Label label = new Label(langComp, SWT.RIGHT);
        label.setText("영상에서 사용되는 언어 ");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);

        ComboViewer langCombo = new ComboViewer(langComp, SWT.READ_ONLY);
        langCombo.setContentProvider(ArrayContentProvider.getInstance());
        // Shows getLabel() for LanguageType values; any other element falls back to the base
        // LabelProvider text.
        langCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if( element instanceof LanguageType)
                    return ((LanguageType)element).getLabel();
                else {
                    return super.getText(element);
                }
            }
        });

        langCombo.setInput(LanguageType.supportTrans());
        // select(0) on the raw Combo raises no JFace selection event, so it only shows a first
        // entry until the stored language is applied below.
        langCombo.getCombo().select(0);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(langCombo.getCombo());

        // Registered before the restore, so the setSelection call below runs through this listener
        // and writes the restored language back to the properties.
        langCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                langType = (LanguageType)selection.getFirstElement();
                AMPropService.getInstance().setProp(PropType.AI_Sub_LangType, langType.name());
                AMPropService.getInstance().save();
            }
        });

        // A missing or unknown stored name makes valueOf throw (NullPointerException for null,
        // IllegalArgumentException for no match), and both cases fall back to Japanese.
        String langTypeStr = AMPropService.getInstance().getString(PropType.AI_Sub_LangType);
        try {
            langType = LanguageType.valueOf(langTypeStr);
        }catch (Exception e) {
            langType = LanguageType.Japanese;
        }

        // Must run before the model combo is restored, because the model listener checks langType.
        langCombo.setSelection(new StructuredSelection(langType));

        Composite modelComp = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(modelComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(modelComp);

        Label label2 = new Label(modelComp, SWT.RIGHT);
        label2.setText("AI 분석 모델(Whisper) ");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label2);

        ComboViewer modelCombo = new ComboViewer(modelComp, SWT.READ_ONLY);
        modelCombo.setContentProvider(ArrayContentProvider.getInstance());
        modelCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if( element instanceof WhisperModelType)
                    return ((WhisperModelType)element).getDesc();
                else {
                    return super.getText(element);
                }
            }
        });

        modelCombo.setInput(WhisperModelType.values());
        modelCombo.getCombo().select(0);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(modelCombo.getCombo());

        // Rejects JapMediaum unless the current language is Japanese. On rejection it warns and
        // resets the combo to the last accepted modelType, leaving the field and the stored
        // property unchanged. Resetting the combo from inside the listener fires the listener
        // again with the previous model.
        modelCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                WhisperModelType selModelType = (WhisperModelType)selection.getFirstElement();
                // 일본어 전용에 대한 체크
                if (selModelType == WhisperModelType.JapMediaum && langType != LanguageType.Japanese) {
                    AMDialog.warning("선택 오류", "일본어 영상에서만 사용하실수 있습니다. 사용언어가 일본어인지 확인해주세요.");
                    modelCombo.setSelection(new StructuredSelection(modelType));
                } else {
                    modelType = selModelType;
                    AMPropService.getInstance().setProp(PropType.AI_Sub_ModelType, modelType.name());
                    AMPropService.getInstance().save();
                }
            }
        });

        // Same fallback pattern as the language: an absent or unknown name restores Small.
        String modelTypeStr = AMPropService.getInstance().getString(PropType.AI_Sub_ModelType);
        WhisperModelType savedModelType;
        try {
            savedModelType = WhisperModelType.valueOf(modelTypeStr);
        }catch (Exception e) {
            savedModelType = WhisperModelType.Small;
        }
        // modelType keeps its default until the listener accepts the restored model, so a rejected
        // one falls back to the default.
        modelCombo.setSelection(new StructuredSelection(savedModelType));


        Composite transComp = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(transComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(transComp);

        Label label3 = new Label(transComp, SWT.RIGHT);
        label3.setText("");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label3);

        // Starts from korTrans, which is true unless changed.
        SwitchButton korTranBtn = new SwitchButton(transComp, SWT.NONE);
        korTranBtn.setTextForSelect("Yes");
        korTranBtn.setTextForUnselect("No");

        korTranBtn.setText("한국어 번역 사용");
        korTranBtn.setSelection(korTrans);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(korTranBtn);

        // widgetSelected forwards to widgetDefaultSelected so that both event kinds store the
        // state; switching it off also shows a notice.
        korTranBtn.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                korTrans = korTranBtn.getSelection();
                if(korTrans == false) {
                    AMDialog.warning("알림", "자막이 한국어로 번역되지 않습니다. 원어 그대로 출력됩니다.");
                }
            }
        });

        Label label4 = new Label(transComp, SWT.RIGHT);
        label4.setText("");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label4);

        SwitchButton orgSrtKeepBtn = new SwitchButton(transComp, SWT.NONE);
        orgSrtKeepBtn.setTextForSelect("Yes");
        orgSrtKeepBtn.setTextForUnselect("No");
        orgSrtKeepBtn.setText("원어 자막도 생성하기");
        orgSrtKeepBtn.setSelection(orgSrtKeep);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(orgSrtKeepBtn);

        // Same forwarding pattern as the switch above, but with no notice.
        orgSrtKeepBtn.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                orgSrtKeep = orgSrtKeepBtn.getSelection();
            }
        });


        // The container, not area, is returned as the dialog area control; it is already a child
        // of area, so the layout is unaffected.
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Both buttons pass false, so neither is registered as the shell's default button.
        createButton(parent, IDialogConstants.OK_ID, "진행", false);
        createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
    }

    /**
     * These getters stay valid after the dialog closes because they read plain fields rather than
     * disposed widgets.
     */
    public int getDurationMin() {
        return durationMin;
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
        // The base call sets the OK return code and closes the dialog; the fields already hold the
        // user's values, so nothing is copied here.
        super.okPressed();
    }

    /**
     * Standalone launcher. A JFace Dialog blocks in open() by default, running the event loop
     * until the dialog closes. The parent shell is never opened.
     */
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);

        AISubtitleCreateInPlayerDialog dlg = new AISubtitleCreateInPlayerDialog(shell);
        dlg.open();


        display.dispose();
    }
}
