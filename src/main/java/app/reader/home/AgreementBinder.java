/*
 * Implements AgreementDialog.AgreementListener and keeps the HomeLayoutBuilder and AgreementDialog
 * it is given in two final fields set by the constructor.
 */
package app.reader.home;

import com.valvorio.reader.tsdq.HomeLayoutBuilder;
import com.valvorio.reader.tsdq.view.home.AgreementDialog;

/**
 * 跟意协议-确认
 */
public class AgreementBinder implements AgreementDialog.AgreementListener {
    public final HomeLayoutBuilder layoutBuilder;
    /** 跟意协议*/
    public final AgreementDialog dialog;

    public AgreementBinder(HomeLayoutBuilder layoutBuilder,AgreementDialog dialog) {
        this.layoutBuilder=layoutBuilder;
        this.dialog=dialog;
    }
}
