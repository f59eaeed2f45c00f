package app.reader.home;

import com.valvorio.reader.tsdq.HomeLayoutBuilder;
import com.valvorio.reader.tsdq.view.home.AgreementDialog;

/**
 * 跟意协议-确认
 */
public class AgreementBinder implements AgreementDialog.AgreementListener {
    public final HomeLayoutBuilder agreementCallback;
    /** 跟意协议*/
    public final AgreementDialog dialog;

    /**
     * Keeps the builder and the dialog so the agreement confirmation can reach both.
     */
    public AgreementBinder(HomeLayoutBuilder agreementCallback,AgreementDialog dialog) {
        this.agreementCallback=agreementCallback;
        this.dialog=dialog;
    }
}
