/*
 * Static helpers that build dialogs through CustomDialog.Builder. The first returns a title,
 * message and two-button dialog without showing it. The other two show their dialog at once and
 * make it non-cancelable: one is a VPN-permission notice built from an inflated layout, the other
 * is a text-input dialog whose field is handed back so the caller can read it. Both catch
 * WindowManager.BadTokenException, which show() throws when the window token is invalid (for
 * example a finishing Activity), and only print it.
 */
package org.rennenix.miliu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.miliu.R;

/**
 * Dialog工具类
 */
public class DialogHelper {

    /**
     * 创建CustomDialog
     */
    public static Dialog getHaveTitleCustomDialog(Context mContext,
                                                  String title, String msg, String OkBtnTitle, String cancelBtnTitle, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        // The dialog is created but not shown; the caller must call show() on the result.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
        customBuilder.setTitle(title);
        customBuilder.setMessage(msg);
        customBuilder.setPositiveButton(OkBtnTitle, okClick);
        customBuilder.setNegativeButton(cancelBtnTitle, cancelClick);
        return customBuilder.create();
    }

    /**
     * 展示打开防火墙功能的提示框,引导用户一定要点击确认
     */

    public static CustomDialog showStartVpnWarning(Context context, View.OnClickListener onClickListener) {
        // Stays null only if create() throws; if show() throws instead, the created but unshown
        // dialog is still returned.
        CustomDialog dialog = null;
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.start_vpn_warning_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        TextView btn = (TextView) view.findViewById(R.id.dialog_btn);
        String msgStr = "密流防火墙需要开启防火墙功能(VPN服务)才能实现流量监控,请在之后的弹窗中点击确认按钮。";
        String btnStr = "我知道了";
        message.setText(msgStr);
        btn.setText(btnStr);
        // Only the caller's listener runs on tap, and this helper adds no dismissal of its own, so
        // with setCancelable(false) that listener decides how the notice closes.
        btn.setOnClickListener(onClickListener);
        customBuilder.setContentView(view);
        try {
            dialog = customBuilder.create();
            // Non-cancelable, so Back and outside touches cannot close the notice and the user has
            // to reach the button.
            dialog.setCancelable(false);
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 显示输入框对话框
     *
     * @param context     上下文
     * @param titleText   标题文字
     * @param inputHint   输入框提示信息
     * @param positiveBtn 确定按钮
     * @param negativeBtn 取消按钮
     * @return 返回输入框,以便于后处理
     */
    public static EditText showInputDialog(Context context, String titleText, String inputHint, DialogInterface.OnClickListener positiveBtn, DialogInterface.OnClickListener negativeBtn) {
        EditText editText = new EditText(context);
        editText.setTextColor(Color.BLACK);
        editText.setHint(inputHint);
        // A null background drops the default underline, leaving the dialog's own styling around
        // the field.
        editText.setBackground(null);

        // Single-line text that capitalizes the first letter of each word.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);


        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
        dialogBuilder.setTitle(titleText);
        dialogBuilder.setContentView(editText);
        dialogBuilder.setPositiveButton(context.getString(R.string.ok), positiveBtn);
        dialogBuilder.setNegativeButton(context.getString(R.string.cancel), negativeBtn);

        CustomDialog dialog;
        try {
            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }


        // The field is returned even when show() failed, so the caller can read getText() inside
        // positiveBtn, but it may not be on screen.
        return editText;
    }


}
