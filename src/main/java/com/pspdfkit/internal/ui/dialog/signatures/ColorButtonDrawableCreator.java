package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

//This class creates the selected / unselected states for the color circle buttons
class ColorButtonDrawableCreator {

    /**
     * The boolean indicating the constants have been instantiated using the Context
     */
    static boolean constantsInitialised = false;
    
    /**
     * The color of the border when the buttons are selected.
     */
    @ColorInt
    private static int borderColor;
    
    /**
     * The width of the border when the buttons are selected.
     */
    private static int borderWidth;
    
    /**
     * The inset of the colored circle when the buttons are selected.
     */
    private static int innerInset;

    /**
     * Holds no state; all work goes through the static members.
     */
    public ColorButtonDrawableCreator() {}

    /**
     * Creates a StateListDrawable with the border drawn in the selected state.
     *
     * @param color The color of the inner circle
     */
    @NonNull
    public static Drawable create(@ColorInt int color) {
        // initConstants must have run first. Without it the border values would still be the
        // defaults.
        if (!constantsInitialised) {
            throw new AssertionError("ColorButtonDrawableCreator constants have not been initialized");
        }
        //Create 2 circles. One is the border, the other is the interior.
        GradientDrawable innerCircle = makeCircle(0, borderColor, borderWidth);
        GradientDrawable outerCircle = makeCircle(color, 0, 0);

        //Form the selected LayerDrawable (border + inner circle)
        LayerDrawable layersSelected = new LayerDrawable(new Drawable[]{ innerCircle, outerCircle });
        // Insetting the fill leaves the ring at the edge visible around it.
        layersSelected.setLayerInset(1, innerInset, innerInset, innerInset, innerInset);

        //Form the unselected LayerDrawable (invisible border + inner circle)
        LayerDrawable layersUnselected = new LayerDrawable(new Drawable[]{ new GradientDrawable(), outerCircle });
        layersUnselected.setLayerInset(1, innerInset, innerInset, innerInset, innerInset);

        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry. The empty state set matches everything,
        // so it must stay last.
        stateDrawable.addState(new int[]{ android.R.attr.state_selected }, layersSelected);
        stateDrawable.addState(new int[]{}, layersUnselected);

        return stateDrawable;
    }
    
    /**
     * Sets up the constants in this class. Must be called before `create`.
     */
    public static void initConstants(@NonNull Context context) {
        // These are static, so each call overwrites the values for every later create.
        borderColor = ContextCompat.getColor(context, R.color.pspdf__color_electronic_signature_selected_border);
        // The cast drops the fraction, so 2.75 px becomes 2.
        borderWidth = (int) context.getResources().getDimension(R.dimen.pspdf__electronic_signature_canvas_controller_picker_circles_border_width);
        innerInset = (int) context.getResources().getDimension(R.dimen.pspdf__electronic_signature_canvas_controller_picker_circles_inner_inset);
        constantsInitialised = true;
    }

    @NonNull
    private static GradientDrawable makeCircle(@ColorInt int color, @ColorInt int borderColor, @ColorInt int borderWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);

        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(borderWidth, borderColor);

        return gradientDrawable;
    }
}
