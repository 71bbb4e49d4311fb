/*
 * Drives the about screen for an AboutActivity. It fills in the app name and version, marks
 * whether a newer version is stored as available, and runs update checks through UpdateManager.
 * Holding the app icon starts a one-second Timer on a background thread. When its count reaches
 * the threshold it posts LONG_CLICK to openInnerTestHandler, which runs on the thread that built
 * the presenter and either offers to leave internal debug mode or asks for a passphrase to enter
 * it. The mode is stored in SPUtils, copied into isInner, and passed to every update check.
 */
package org.rennenix.miliu.ui.about;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.ui.dialog.DialogHelper;
import org.rennenix.miliu.util.ResourceUtils;
import org.rennenix.miliu.util.SPUtils;
import org.rennenix.miliu.util.UpdateManager;

public class AboutPresenter {


    private static final String TAG = AboutPresenter.class.getSimpleName();

    /**
     * 是否处于内部调试模式
     */
    boolean isInner = false;
    /**
     * 更新管理
     */
    private UpdateManager updateManager;

    /**
     * versionCode
     */
    String versionCode = "";

    /**
     * 秒计数
     */
    int count = 0;

    /**
     * 长按个 n 秒就是打开调试内部 选项
     */

    private static final int HOW_LONG_SHOW_OPEN_INNER = 3;

    /**
     * This is non-null only while the icon is held, and it is the guard that stops a repeated
     * press from starting a second timer.
     */
    Timer openOrCloseInnerTimer = null;

    //输入 4 个数的文字
    EditText innerPsdInput = null;

    /**
     * The constructor sets this and onDestroy nulls it. Only initUpdateVersion checks it for null.
     */
    AboutActivity mContext;


    public AboutPresenter(@NonNull AboutActivity context) {
        mContext = context;
    }


    public void checkAppUpdate(boolean show) {
        // A new UpdateManager and callback are made on each call. The show flag is passed through
        // unchanged, and isInner supplies the current debug mode.
        updateManager = new UpdateManager(mContext, true);
        updateManager.setCallback(new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    // Both outcomes save the result in SPUtils and then redraw the update row from
                    // that stored flag, not from the message itself.
                    case UpdateManager.UPDATE_MSG_HAS_NEW:
                        SPUtils.getInstance().setHasNewVersion(true);
                        initUpdateVersion();
                        break;
                    case UpdateManager.UPDATE_MSG_NOT_NEW:
                        SPUtils.getInstance().setHasNewVersion(false);
                        initUpdateVersion();
                        break;
                }
            }
        });
        updateManager.checkUpdate(show, isInner);
    }


    public void initUiAndListener() {
        String showMessage = mContext.getString(R.string.app_name);
        // versionCode must be set before initUpdateVersion runs, because the no-new-version branch
        // prints it. For a version code of 12 the row reads v.12, and the label shows the app name
        // followed by (12).
        versionCode = ResourceUtils.getVersionCode(mContext);
        initUpdateVersion();
        showMessage += ("(" + versionCode + ")");
        mContext.version.setText(showMessage);

        //长按这个给应用图标显示内部的调试日志
        mContext.app_icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN starts the hold timer and ACTION_UP stops it. Other actions are
                // ignored.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        openOrCloseInnerTest(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        openOrCloseInnerTest(1);
                        break;
                }
                // Returning false leaves the touch unconsumed by this listener.
                return false;
            }
        });
        // The stored flag is read on every screen start. The inner_text label is only made visible
        // here, never hidden.
        isInner = SPUtils.getInstance().getIsInnerTest();
        if (isInner) {
            mContext.inner_text.setVisibility(View.VISIBLE);
        }

    }

    private void initUpdateVersion() {
        // Both null checks let an update callback that arrives after onDestroy do nothing.
        if (mContext != null && mContext.update != null) {
            boolean haveNewVersion = SPUtils.getInstance().getHasNewVersion();
            // A stored new version shows a new-version label in main_blue. Otherwise the row shows
            // v. plus versionCode in main_text_gray.
            if (haveNewVersion) {
                mContext.update.setRightText("有新版本");
                // Context.getColor is used from API 23 on, and older releases fall back to
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mContext.update.setRightTextColor(mContext.getColor(R.color.main_blue));
                } else {
                    mContext.update.setRightTextColor(mContext.getResources().getColor(R.color.main_blue));
                }
            } else {
                mContext.update.setRightText("v." + versionCode);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mContext.update.setRightTextColor(mContext.getColor(R.color.main_text_gray));
                } else {
                    mContext.update.setRightTextColor(mContext.getResources().getColor(R.color.main_text_gray));
                }
            }
        }
    }

    /**
     * An action of 0 means the press began and 1 means it ended. Any other value does nothing.
     */
    private void openOrCloseInnerTest(int action) {
        switch (action) {
            case 0:
                if (null == openOrCloseInnerTimer) {
                    openOrCloseInnerTimer = new Timer();
                    openOrCloseInnerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            count++;
                            // With a delay of 0 and a period of 1000 ms the task runs at 0, 1 and
                            // 2 seconds, so count reaches 3 and LONG_CLICK is first posted about
                            // two seconds into the hold.
                            if (count >= HOW_LONG_SHOW_OPEN_INNER) {
                                // This runs on the Timer thread, so the dialog work is handed to
                                // the handler.
                                openInnerTestHandler.sendEmptyMessage(LONG_CLICK);
                            }
                        }
                    }, 0, 1000);
                }
                break;
            case 1:
                // Releasing before the threshold cancels the timer and resets count, so the next
                // press counts from zero.
                if (openOrCloseInnerTimer != null) {
                    openOrCloseInnerTimer.purge();
                    openOrCloseInnerTimer.cancel();
                    openOrCloseInnerTimer = null;
                    count = 0;
                }
                break;
        }
    }

    /**
     * These are message codes for openInnerTestHandler: one for the completed hold and one for the
     * delayed keyboard request.
     */
    private final int LONG_CLICK = 1;
    private final int SHOW_KEYBOARD = 2;

    /**
     * The handler is built with the presenter, so it belongs to that thread's looper and runs
     * dialog and view work there.
     */
    Handler openInnerTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LONG_CLICK) {
                // The timer is stopped at once, so one hold gives exactly one dialog. A later
                // ACTION_UP then finds it null.
                if (null != openOrCloseInnerTimer) {
                    openOrCloseInnerTimer.purge();
                    openOrCloseInnerTimer.cancel();
                    openOrCloseInnerTimer = null;
                }
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);

                // Confirming the switch to normal mode clears the stored flag, turns logging off,
                // hides the label and checks for updates again with isInner now false.
                if (isInner) {
                    //关闭内部调试
                    Dialog dialog = DialogHelper.getHaveTitleCustomDialog(mContext, "关闭内部调试", "您当前处于内部调试模式,是否要切换为普通模式?", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SPUtils.getInstance().setIsInnerTest(false);
                            isInner = false;
                            AppApplication.getInstance().showLog(false);
                            mContext.inner_text.setVisibility(View.GONE);
                            checkAppUpdate(false);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    //输入内部调试 ( 输入4 位))
                    innerPsdInput = DialogHelper.showInputDialog(mContext, "打开内部调试", "请输入内部口令", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An empty entry and a wrong entry each set an error on the field.
                            // Only a match with the fixed passphrase turns the mode on, shows the
                            // label, hides the keyboard and checks for updates again.
                            String innerPsd = innerPsdInput.getText().toString();
                            if (TextUtils.isEmpty(innerPsd)) {
                                innerPsdInput.setError("口令不能为空");
                            } else if (!innerPsd.equals("5634")) {
                                innerPsdInput.setError("口令输入错误");
                            } else {
                                SPUtils.getInstance().setIsInnerTest(true);
                                isInner = true;
                                AppApplication.getInstance().showLog(true);
                                mContext.inner_text.setVisibility(View.VISIBLE);
                                UIHelper.hideKeyboard(mContext, innerPsdInput);
                                checkAppUpdate(false);
                                dialogInterface.dismiss();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            UIHelper.hideKeyboard(mContext, innerPsdInput);
                            dialogInterface.dismiss();
                        }
                    });

                    // The field takes plain text with each word capitalised.
                    innerPsdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    // A short-lived thread waits 200 ms for the dialog to appear, then posts
                    // SHOW_KEYBOARD back to the handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //等 dialog 显现过去
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            openInnerTestHandler.sendEmptyMessage(SHOW_KEYBOARD);
                        }
                    }).start();
                }
                // The ACTION_UP branch skips its reset once the timer was nulled above, so count
                // is cleared here instead.
                count = 0;
            } else if (msg.what == SHOW_KEYBOARD) {
                UIHelper.showKeyBoard(mContext, innerPsdInput);
            }

        }
    };


    public void onDestroy() {
        // After this, initUpdateVersion becomes a no-op.
        mContext = null;
    }
}
