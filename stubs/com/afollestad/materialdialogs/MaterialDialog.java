// Small working replacement of material-dialogs' MaterialDialog with a progress bar, built on the framework's
// AlertDialog: the Builder calls OrderInfoActivity makes (title, content, contentGravity, progress, autoDismiss,
// cancelListener, showListener, show) and the dialog's progress methods.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {
    private final TextView content;
    private final ProgressBar bar;
    private final TextView minMax;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    MaterialDialog(Builder b) {
        super(b.context);
        setTitle(b.title);
        LinearLayout layout = new LinearLayout(b.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * b.context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        content = new TextView(b.context);
        content.setText(b.content);
        content.setGravity(b.contentGravity.gravity);
        layout.addView(content);
        bar = new ProgressBar(b.context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(b.indeterminate);
        bar.setMax(b.max);
        layout.addView(bar);
        minMax = new TextView(b.context);
        minMax.setGravity(android.view.Gravity.END);
        // This stub adds only the "progress/max" line, whereas material-dialogs with showMinMax
        // also shows a percentage label.
        if (b.showMinMax) layout.addView(minMax);
        updateMinMax();
        setView(layout);
        setOnCancelListener(dialog -> {
            cancelled = true;
            if (b.cancelListener != null) b.cancelListener.onCancel(dialog);
        });
        setOnShowListener(b.showListener);
    }

    private void updateMinMax() {
        main.post(() -> minMax.setText(bar.getProgress() + "/" + bar.getMax()));
    }

    public int getCurrentProgress() { return bar.getProgress(); }

    public int getMaxProgress() { return bar.getMax(); }

    /**
     * True only once the dialog has been cancelled, so a plain dismiss leaves it false, whereas
     * material-dialogs reports true whenever the dialog is not showing.
     */
    public boolean isCancelled() { return cancelled; }

    public void incrementProgress(int by) {
        bar.incrementProgressBy(by);
        updateMinMax();
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
        updateMinMax();
    }

    public void setMaxProgress(int max) {
        bar.setMax(max);
        updateMinMax();
    }

    public void setContent(CharSequence text) { content.setText(text); }

    public static class Builder {
        final Context context;
        CharSequence title, content;
        GravityEnum contentGravity = GravityEnum.START;
        boolean indeterminate, showMinMax;
        int max;
        DialogInterface.OnCancelListener cancelListener;
        DialogInterface.OnShowListener showListener;

        public Builder(Context context) { this.context = context; }

        public Builder title(CharSequence title) { this.title = title; return this; }

        public Builder content(CharSequence content) { this.content = content; return this; }

        public Builder contentGravity(GravityEnum gravity) { this.contentGravity = gravity; return this; }

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.indeterminate = indeterminate;
            this.max = max;
            this.showMinMax = showMinMax;
            return this;
        }

        /** The dialog has no action buttons, so there is nothing for autoDismiss to dismiss on. */
        public Builder autoDismiss(boolean dismiss) { return this; }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) { cancelListener = listener; return this; }

        public Builder showListener(DialogInterface.OnShowListener listener) { showListener = listener; return this; }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
