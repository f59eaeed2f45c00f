/*
 * Shows a consent dialog whose message holds two tappable titles that open web pages, and records
 * acceptance when the confirm view is tapped. The message text is rebuilt each time the dialog is
 * shown, after ButterKnife has bound the views in onCreate. Link taps and button taps reach the
 * rest of the app only through listener, which is cast to AgreementBinder, so nothing happens
 * while listener is null.
 */
package com.valvorio.reader.tsdq.view.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.WebviewActivity;

import app.reader.home.AgreementBinder;
import app.store.db.ReaderStore;

public class AgreementDialog extends Dialog {


    public TextView tvTitle;
    public TextView tvMessage;
    public TextView tvSure;
    public TextView tvCancel;

    /**
     * Every use casts this to AgreementBinder, so any other AgreementListener implementation fails
     * with a ClassCastException on the first tap.
     */
    public AgreementListener listener;


    public interface AgreementListener {

    }


    public AgreementDialog(Context context) {
        super(context, R.style.agreeDialog);
    }


    /**
     * Requires tvMessage to be bound already. LinkMovementMethod is what lets the ClickableSpan
     * regions receive taps; without it the text view ignores them.
     */
    public final void setupAgreementText() {
        String agreementText = "    欢迎使用听书大全看书、听书！为更好的保护您的隐私和个人信息安全，听书大全根据国家相关法律规定拟定了"
                + "《用户协议》、《隐私政策》，请您在使用前仔细阅读并同意。";

        SpannableString spannableString = new SpannableString(agreementText);
        // Offsets are counted on agreementText as built above. The four leading spaces are 0 to 3,
        // so 53 to 59 (end exclusive) covers the six characters of 《用户协议》 and 60 to 66 covers
        // 《隐私政策》. Editing the text means recounting both ranges.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    AgreementBinder binder = (AgreementBinder) listener;
                    String url = binder.layoutBuilder.owner.getResources().getString(R.string.user_agreement_url);
                    WebviewActivity.start(binder.layoutBuilder.owner, "用户协议", url);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both spans draw in the same orange with no underline, overriding the default
                // link look set by super.updateDrawState.
                ds.setColor(Color.parseColor("#FF9000"));
                ds.setUnderlineText(false);
            }
        }, 53, 59, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    AgreementBinder binder = (AgreementBinder) listener;
                    String url = binder.layoutBuilder.owner.getResources().getString(R.string.user_privacy_url);
                    WebviewActivity.start(binder.layoutBuilder.owner, "隐私政策", url);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF9000"));
                ds.setUnderlineText(false);
            }
        }, 60, 66, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvMessage.setText(spannableString);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);

        // Must run before setupAgreementText, which dereferences tvMessage.
        ButterKnife.bind(this);
        setupAgreementText();
    }


    @Override
    public void show() {
        super.show();
        // On the first show, super.show() triggers onCreate, so the text is set twice; later shows
        // only rebuild it here.
        setupAgreementText();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                if (listener != null) {
                    AgreementBinder binder = (AgreementBinder) listener;
                    binder.dialog.dismiss();
                    // Acceptance is stored only on the confirm path, and cancel just dismisses.
                    // Both require a listener.
                    ReaderStore.putString("isAgree", "agree");
                }
                break;

            case R.id.tv_cancel:
                if (listener != null) {
                    AgreementBinder binder = (AgreementBinder) listener;
                    binder.dialog.dismiss();
                }
                break;

            default:
                break;
        }
    }
}
