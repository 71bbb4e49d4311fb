/*
 * Builds dialogs with the R.style.CustomDialog theme from values gathered by a chained Builder.
 * create() picks one of two layouts: a bare dialog holding only the content view, or the
 * custom_dialog layout with a title, a message, a content frame and two buttons. In the second
 * layout, every part whose text is null is hidden. Each button forwards its click to its listener
 * together with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package org.rennenix.miliu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.rennenix.miliu.R;

/**
 * 自定义对话框. 按钮只回调监听, 不会自动关闭对话框, 由监听自己 dismiss.
 * 只设置了内容视图时, 对话框只显示这个视图.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Every field starts null; setters may be called in any order, and a later call replaces the
     * earlier value.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;

        /**
         * 可以是 Activity, 也可以是 Service 的 ApplicationContext(需再设置窗口类型)
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Only the four strings decide the layout. A button listener given with null text is
            // therefore dropped here, and a content view alone yields the bare dialog.
            if (title == null && message == null && positiveButtonText == null && negativeButtonText == null) {
                // With no content view either, the dialog is returned with no content set.
                if (contentView != null) dialog.setContentView(contentView);
                return dialog;
            }
            dialog.setContentView(R.layout.custom_dialog);
            setText((TextView) dialog.findViewById(R.id.custom_dialog_title), title);
            setText((TextView) dialog.findViewById(R.id.custom_dialog_message), message);
            // The content view stretches to the frame's width and keeps its own height. addView
            // throws if the view already has a parent, so a Builder's view can go into only one
            // created dialog.
            if (contentView != null) {
                ((FrameLayout) dialog.findViewById(R.id.custom_dialog_content)).addView(contentView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Example: with title and positive text set and the rest null, the title shows, the
            // message and negative button are GONE, and only the positive button remains visible.
            setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private static void setText(TextView textView, String text) {
            // GONE leaves no gap in the layout; an empty string is not null, so it keeps the view
            // visible with no text.
            if (text == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        }

        private static void setButton(final CustomDialog dialog, Button button, String text,
                                      final DialogInterface.OnClickListener listener, final int which) {
            setText(button, text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click with a null listener does nothing; the dialog passed on is the same
                    // instance create() returns.
                    if (listener != null) listener.onClick(dialog, which);
                }
            });
        }
    }
}
