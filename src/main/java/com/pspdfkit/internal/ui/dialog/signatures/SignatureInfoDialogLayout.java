/*
 * Builds the view for a dialog that reports the validation result of a digital signature. The
 * constructor inflates the layout, inserts a coloured title view at the top of the content group
 * and routes the OK button to the dismiss listener. Callers then fill it through setStatus and
 * setSummary and reveal it with showContent, or call showValidationError instead; both fade out
 * the loading throbber and fade in the content. The delete button appears only when a handler is
 * set, and pressing it runs the handler and then dismisses.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.signatures.ValidationStatus;

public class SignatureInfoDialogLayout extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss(@NonNull SignatureInfoDialogLayout sender);
    }

    /**
     * The style and attribute are passed to ThemeUtils to choose the theme that wraps the context
     * given to the superclass.
     */
    @StyleRes
    public static final int DEF_STYLE_RES = R.style.PSPDFKit_SharingDialog;
    @AttrRes
    public static final int DEF_STYLE_ATTR = R.attr.pspdf__sharingDialogStyle;

    @NonNull private final SignatureInfoDialogTitleView signatureStatus;
    @NonNull private final ViewGroup signatureContent;
    @NonNull private final View signatureThrobber;
    @NonNull private final TextView signatureSummary;
    @NonNull private final View root;

    public SignatureInfoDialogLayout(@NonNull Context context, @NonNull OnDismissListener onCancelListener) {
        super(new ContextThemeWrapper(context,
                                      ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES)));

        // Inflate the layout.
        root = LayoutInflater.from(context).inflate(R.layout.pspdf__signature_info_dialog, this, true);

        // Obtain handles to views.
        signatureContent = root.findViewById(R.id.pspdf__signature_info_content);
        signatureThrobber = root.findViewById(R.id.pspdf__signature_info_throbber);
        signatureSummary = root.findViewById(R.id.pspdf__signature_info_summary);
        // The title view is built in code and inserted at index 0 so that it sits above the
        // inflated content children.
        signatureStatus = new SignatureInfoDialogTitleView(context, new ModalDialogStyle(context));
        signatureContent.addView(signatureStatus, 0);
        View okButton = root.findViewById(R.id.pspdf__positive_button);
        // OK only notifies the listener; actually closing the dialog is left to whoever receives
        // the callback.
        okButton.setOnClickListener(v -> onCancelListener.onDismiss(this));
    }

    /**
     * May be called again to replace the handler; passing null hides the button.
     */
    public void setOnDeleteSignatureHandler(@Nullable Runnable onDeleteSignatureHandler) {
        View deleteButton = root.findViewById(R.id.pspdf__remove_signature_button);
        if (onDeleteSignatureHandler != null) {
            deleteButton.setOnClickListener(v -> {
                onDeleteSignatureHandler.run();
                // Going through the OK button's click path means a deletion also reaches the
                // OnDismissListener.
                root.findViewById(R.id.pspdf__positive_button).callOnClick();
            });
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The title text is always the generic signature string, and only the banner and text colours
     * vary: white on green or red, black on yellow. Any other status keeps the colours that were
     * set before.
     */
    public void setStatus(@NonNull ValidationStatus status) {
        signatureStatus.setTitle(R.string.pspdf__signature);
        switch (status) {
            case VALID:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_green));
                signatureStatus.setTitleTextColor(Color.WHITE);
                break;
            case ERROR:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
                signatureStatus.setTitleTextColor(Color.WHITE);
                break;
            case WARNING:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_yellow));
                signatureStatus.setTitleTextColor(Color.BLACK);
                break;
            default:
                break;
        }
    }

    public void setSummary(@NonNull CharSequence summary) {
        signatureSummary.setText(summary);
    }

    public void showContent() {
        // The throbber fades to 0 and is then made INVISIBLE, keeping its layout space. The
        // content is made visible at alpha 0 and fades in to 1 with the default animation
        // duration.
        signatureThrobber.animate().alpha(0.0f).withEndAction(() -> {
            signatureThrobber.setVisibility(View.INVISIBLE);
        });
        signatureContent.setVisibility(View.VISIBLE);
        signatureContent.setAlpha(0.0f);
        signatureContent.animate().alpha(1.0f);
    }

    /**
     * Replaces the title with a failure message on a red banner and hides the summary, so the
     * fading content shows only the banner.
     */
    public void showValidationError() {
        signatureThrobber.animate().alpha(0.0f).withEndAction(() -> {
            signatureThrobber.setVisibility(View.INVISIBLE);
        });
        signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
        signatureStatus.setTitleTextColor(Color.WHITE);
        signatureStatus.setTitle(R.string.pspdf__digital_signature_error_validation_failed);
        signatureContent.setVisibility(View.VISIBLE);
        signatureContent.setAlpha(0.0f);
        signatureSummary.setVisibility(View.GONE);
        signatureContent.animate().alpha(1.0f);
    }
}
