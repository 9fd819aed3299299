/*
 * A property inspector row pairing a styled label with a switch that holds one boolean snapping
 * state. The constructor inflates the row, styles the label from eo.a(context), routes switch
 * toggles back into setSnappingEnabled, then applies the initial value. setSnappingEnabled keeps
 * the field and the switch in step and forwards the new value through the listener when it is a
 * vv. Every height query returns the measured height, and the lifecycle and controller hooks do
 * nothing.
 */
package com.pspdfkit.ui.inspector.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

import com.pspdfkit.internal.eo;
import com.pspdfkit.internal.m0_2;
import com.pspdfkit.internal.q0_2;
import com.pspdfkit.internal.vn;
import com.pspdfkit.internal.vv;
import com.pspdfkit.ui.LocalizedSwitch;
import com.pspdfkit.ui.inspector.PropertyInspectorController;
import com.pspdfkit.ui.inspector.PropertyInspectorView;

@SuppressLint("ViewConstructor")
public class SnappingPickerInspectorView extends FrameLayout implements PropertyInspectorView {

    public static final int DEFAULT_VALUE = 0;

    public interface SnappingListener {}

    /** The currently selected snapping value. */
    public boolean snappingEnabled;

    @Nullable public final SnappingListener listener;
    @NonNull public LocalizedSwitch snappingSwitch;

    public SnappingPickerInspectorView(
            @NonNull Context context,
            @NonNull String label,
            boolean defaultValue,
            @Nullable SnappingListener listener) {
        super(context);
        vn.a((Object) label, "label");
        vn.a(defaultValue, "defaultValue");
        this.listener = listener;

        // Only the field is set here; the switch does not exist yet, so the value is applied to it
        // at the end of the constructor.
        snappingEnabled = defaultValue;

        final eo inspectorStyle = eo.a(getContext());

        View contentView =
                View.inflate(getContext(), R.layout.pspdf__view_inspector_snapping_picker, null);
        // The row is never shorter than the height from the inspector style, even if the inflated
        // layout is smaller.
        contentView.setMinimumHeight(inspectorStyle.c());

        final TextView labelView = (TextView) contentView.findViewById(R.id.pspdf__label);
        labelView.setText(label);
        labelView.setTextColor(inspectorStyle.e());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inspectorStyle.f());
        snappingSwitch = contentView.findViewById(R.id.pspdf__snapping_switch);
        snappingSwitch.setOnCheckedChangeListener(
                ((buttonView, isChecked) -> setSnappingEnabled(isChecked)));

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the row spans the full width and is as tall
        // as its content.
        addView(contentView, new FrameLayout.LayoutParams(-1, -2));

        // This must come after snappingSwitch is assigned above, because setSnappingEnabled calls
        // setChecked on it.
        setSnappingEnabled(snappingEnabled);
    }

    /**
     * Sets whether snapping is enabled and notifies the {@link SnappingListener}.
     *
     * @param snappingEnabled New snapping state which should be set.
     */
    public void setSnappingEnabled(final boolean snappingEnabled) {
        this.snappingEnabled = snappingEnabled;
        snappingSwitch.setChecked(snappingEnabled);
        // A null listener also fails instanceof, so the field and switch are updated but nothing
        // is forwarded.
        if (!(listener instanceof vv)) {
            return;
        }
        // Only vv listeners are notified here, so this cast always succeeds.
        vv snapInspectListener = (vv) listener;
        // The target depends on the listener's b field: for b == 11, c is cast to m0_2 and passed
        // to m0_2.e; any other b casts c to q0_2 and passes it to q0_2.u.
        switch (snapInspectListener.b) {
            case 11:
                m0_2.e((m0_2) snapInspectListener.c, this.snappingEnabled);
                break;
            default:
                q0_2.u((q0_2) snapInspectListener.c, this.snappingEnabled);
                break;
        }
    }

    /**
     * Suggested, minimum and maximum height are all the measured height, so the inspector cannot
     * resize the row; the value is 0 until the view has been measured.
     */
    @Override
    public int getSuggestedHeight() {
        return getMeasuredHeight();
    }

    @Override
    public int getPropertyInspectorMinHeight() {
        return getMeasuredHeight();
    }

    @Override
    public int getPropertyInspectorMaxHeight() {
        return getMeasuredHeight();
    }

    @Override
    public final void onShown() {}

    @Override
    public final void onHidden() {}

    @NonNull
    @Override
    public View getView() {
        // The row itself is the view the inspector adds.
        return this;
    }

    @Override
    public final boolean isViewStateRestorationEnabled() {
        // The row opts out of view state restoration.
        return false;
    }

    @Override
    public final void bindController(@NonNull PropertyInspectorController controller) {}

    @Override
    public final void unbindController() {}
}
