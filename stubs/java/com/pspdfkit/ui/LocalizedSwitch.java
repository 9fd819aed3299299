// Stand-in for the PDF SDK's public API (com.pspdfkit.ui.LocalizedSwitch): a plain SwitchCompat.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.SwitchCompat;

public class LocalizedSwitch extends SwitchCompat {
    public LocalizedSwitch(Context context) { super(context); }

    public LocalizedSwitch(Context context, AttributeSet attrs) { super(context, attrs); }

    public LocalizedSwitch(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
