/*
 * Bottom picker dialog. The constructor inflates dialog_picker, wires cancel to dismiss and
 * confirm to dismiss and then run the stored Runnable, and docks the window to the bottom at full
 * width on a transparent background, so the layout's own shape shows. Callers add wheel columns
 * with addColumn and set the confirm action with setOnConfirm; both only need to happen before the
 * user taps confirm.
 */
package com.valnoria.view.widgets.pickerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.valnoria.R;

/**
 * A bottom dialog holding the picker's wheel columns under a bar with a cancel button on the
 * left and a confirm button on the right. Callers may relabel btnCancel (a TextView).
 */
public class DefaultPickerDialog extends Dialog {

    public final View btnCancel;
    public final View btnConfirm;
    private final LinearLayout pickerContainer;
    private Runnable onConfirm;

    public DefaultPickerDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        btnCancel = findViewById(R.id.pickerBtnCancel);
        btnConfirm = findViewById(R.id.pickerBtnConfirm);
        pickerContainer = findViewById(R.id.pickerContainer);
        btnCancel.setOnClickListener(v -> dismiss());
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            // With no action set, confirm only closes the dialog.
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // The transparent background also drops the default dialog background's insets, so
            // MATCH_PARENT spans the full screen width.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Adds one wheel column; columns share the width equally.
     */
    public void addColumn(View column) {
        // Width 0 with weight 1 splits the container's width equally; e.g. three columns in 1080
        // px get 360 px each.
        pickerContainer.addView(column,
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Runs after the dialog is dismissed by the confirm button.
     */
    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }
}
