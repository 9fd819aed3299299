/*
 * Lists the payment options as IconTitleItem entries. Each one pairs a short flow code with icon
 * and title resource IDs and a content description taken from a test key.
 */
package com.dorderio.app.model;

import android.graphics.drawable.Drawable;

import com.dorderio.app.utilities.test.TestKey;
import com.dorderio.app.utilities.test.paymentMethods;
import com.dorderio.core.fragment.IconTitleItem;
import com.dorderio.pdf.R;

public enum PaymentMethod implements IconTitleItem {
    GOOGLE(paymentMethods.button.payWithGoogle.INSTANCE, "g",  R.drawable.source_google,      R.string.pay_with_google),
    CARD(paymentMethods.button.payByCreditCard.INSTANCE, "cc", R.drawable.ic_credit_card_24dp, R.string.pay_by_credit_card),
    /**
     * GOOGLE_PAY reuses GOOGLE's test key, so both get the same content description. Only their
     * flow codes ("g" and "gp"), icons and titles tell them apart.
     */
    GOOGLE_PAY(paymentMethods.button.payWithGoogle.INSTANCE, "gp", R.drawable.google_pay_mark,     R.string.google_pay);

    private final String flow;
    /**
     * title and icon are never assigned here, so getTitle and getIcon return null.
     */
    private String title;
    private Drawable icon;
    private final int iconId;
    private final int titleId;
    private final String contentDescription;

    PaymentMethod(TestKey aTestKey, String flow, int iconId, int titleId) {
        this.flow = flow;
        this.iconId = iconId;
        this.titleId = titleId;
        // The test key is read once, when the enum constant is initialised, and is not looked up
        // again later.
        this.contentDescription = aTestKey.getKey();
    }

    public final String getFlow() {
        return flow;
    }

    @Override
    public final Integer getTitleId() {
        return titleId;
    }

    @Override
    public final Integer getIconId() {
        return iconId;
    }

    @Override
    public final String getContentDescription() {
        return contentDescription;
    }

    @Override
    public final Drawable getIcon() {
        return icon;
    }

    @Override
    public final String getTitle() {
        return title;
    }
}
