/*
 * A plain dialog that shows the reader's gesture help as padded text; a tap on the text dismisses
 * it.
 */
package com.sylanix.apps.tamil.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Tells the reader's gestures; a tap closes it.
 */
public class ReaderPageGuideDialog extends Dialog {
    public ReaderPageGuideDialog(Context context) {
        super(context);
        // The window feature must be requested before setContentView, which is why it comes before
        // the view is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView textView = new TextView(context);
        // 24 dp converted to pixels: a density of 2.0 gives 48 px on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText("Tap the page to show or hide the menu.\n\n"
                + "Swipe left or right to turn the page; a short drag turns it"
                + " forward on the right side, back on the left.");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(textView);
    }
}
