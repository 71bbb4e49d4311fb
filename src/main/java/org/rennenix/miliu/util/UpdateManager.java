/*
 * Checks a remote JSON feed for a newer build, then either offers to install an already cached APK
 * or gets a fresh one through a download service. checkUpdate starts a tagged async request.
 * checkUpdateCallback parses the reply into mUpdate and posts FINISH_CHECKED to updateHandler,
 * whose onFinishCheck compares version codes and the local file's MD5 to pick a dialog or a silent
 * download. The download service reports back through mDownloadHandler, which verifies the file
 * again before installing or prompting. isShow is shared by every step and decides whether
 * spinners, toasts and prompts appear; the Handler from setCallback learns whether a new version
 * exists after each parsed reply.
 */
package org.rennenix.miliu.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.Call;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.bean.Update;
import org.rennenix.miliu.components.okhttp.OkHttpHelper;
import org.rennenix.miliu.components.okhttp.callback.StringCallBack;
import org.rennenix.miliu.config.AppConfig;
import org.rennenix.miliu.ui.dialog.CustomDialog;
import org.rennenix.miliu.ui.dialog.DialogHelper;

public class UpdateManager {
    /**
     * Tags each check request so that cancelCheck can cancel it through the OkHttp helper.
     */
    private final String CHECK_UPDATE_TAG = "checkUpdateTag";
    private static final String TAG = UpdateManager.class.getSimpleName();//this is a static var
    /**
     * Last parsed update description; it stays null until a reply parses, and haveNew treats null
     * as no update.
     */
    private Update mUpdate;
    //上下文对象
    private Context mContext;
    //消息处理者
    private Handler callback;
    private OkHttpHelper okHttpHelper;
    /**
     * Both outcomes clear isChecking and the spinner so a later checkUpdate can send again. A
     * network failure is reported only when isShow is set, and a reply Gson cannot parse is logged
     * and posts nothing, so the caller's Handler hears nothing either.
     */
    private StringCallBack checkUpdateCallback = new StringCallBack() {
        @Override
        public void onFailure(Call call, Exception e) {
            isChecking = false;
            hideCheckDialog();
            if (isShow) updateHandler.sendEmptyMessage(NET_ERROR);
        }

        @Override
        public void onResponse(final String response) {
            isChecking = false;
            hideCheckDialog();
            final Gson gson = new Gson();
            try {
                Log.v(TAG, "response=" + response);
                mUpdate = gson.fromJson(response, Update.class);
                // Handing off to updateHandler runs onFinishCheck and its dialogs on that
                // handler's looper rather than on the callback's thread.
                updateHandler.sendEmptyMessage(FINISH_CHECKED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //数据加载完成
    private final int FINISH_CHECKED = 111;
    public static final int UPDATE_MSG_HAS_NEW = 1;//消息 存在新版本
    public static final int UPDATE_MSG_NOT_NEW = 2;//消息 不存在新版本
    //是否Toast显示检查结果
    private boolean isShow = false;
    //是否正在检查
    private boolean isChecking = false;
    private boolean isBind = false;
    /**
     * Whether the current download began on Wi-Fi; mDownloadHandler saves it after a verified
     * download.
     */
    private boolean is_download_wifi = false;
    private ServiceConnection connection = null;
    //网络异常
    private final int NET_ERROR = 121;
    private ProgressDialog progressDialog;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs this manager.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //提示弹出对话框
            if (msg.what == FINISH_CHECKED) {
                onFinishCheck();
            } else if (msg.what == NET_ERROR) {
                showFailedDialog();
            }
        }

        ;
    };
    /**
     * Built once on first use and then reused, so repeated prompts never stack two copies.
     */
    private Dialog wifiDialog;

    /**
     * The isShow given here is replaced by each later checkUpdate call; the HTTP helper is shared
     * from the application singleton.
     */
    public UpdateManager(Context context, boolean isShow) {
        mContext = context;
        this.isShow = isShow;
        okHttpHelper = AppApplication.getInstance().getOkHttpHelper();
    }

    /**
     * Compares the installed versionCode with the server's string versionCode: installed 115 and
     * server "120" gives true. A null mUpdate, or a value that fails to parse, gives false.
     */
    public boolean haveNew() {
        if (mUpdate == null) return false;
        int curVersionCode;
        try {
            PackageInfo pInfo = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0);
            curVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback used only when the app's own package info cannot be read.
            curVersionCode = 111000;
        }
        try {
            return curVersionCode < Integer.parseInt(mUpdate.getVersionCode());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查版本信息
     */
    public void checkUpdate(boolean isShow, boolean ifInner) {
        // The isShow passed here governs this check and everything it triggers, including later
        // download handling.
        this.isShow = isShow;
        // The check goes on only when the stored share_status preference equals 2; any other
        // value, including the default 0, stops here with at most a toast.
        if (AnetSPUtils.getIntegerPreference(mContext, "share_status", 0) != 2) {
            if (isShow) Toast.makeText(mContext, "原网未连接", Toast.LENGTH_LONG).show();
            return;
        }
        // The spinner shows before the isChecking guard, so a repeat call during a running check
        // shows it again but sends no second request.
        if (isShow) showCheckDialog();
        if (!isChecking) {
            isChecking = true;
            try {
                // ifInner picks the beta feed, otherwise the stable feed; both replies go to the
                // same callback.
                if (ifInner) {
                    Log.v(TAG, "内部版本升级");
                    okHttpHelper.asyncGet("https://release.updates.example/pub/beta/update_beta.ipv6.json", CHECK_UPDATE_TAG, null, null, checkUpdateCallback);
                } else {
                    Log.v(TAG, "外部版本升级");
                    okHttpHelper.asyncGet("https://release.updates.example/pub/stable/update.ipv6.json", CHECK_UPDATE_TAG, null, null, checkUpdateCallback);
                }
            } catch (Exception e) {
                // If the request cannot even be started, the in-progress state is undone so the
                // next call can retry.
                isChecking = false;
                hideCheckDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after a parsed reply. With a newer version, a local APK whose MD5 matches leads to an
     * install prompt. Otherwise, a background check on Wi-Fi downloads silently, and every other
     * case shows the download dialog.
     */
    private void onFinishCheck() {
        if (haveNew()) {//存在新版本、读取更新信息、检查是否存在文件
            if (mUpdate != null) {
                boolean checkedOk = FileUtils.checkMD5(mUpdate.getMd5(),
                        new File(AppConfig.DEFAULT_UPDATE_FILE_PATH + getFormatApkName(mUpdate)));
                if (checkedOk) {
                    // True selects the short Wi-Fi install prompt; false selects the full update
                    // dialog with an install button.
                    boolean ifWifi = SPUtils.getInstance().getDownloadApkNetwork();
                    if (ifWifi) {
                        showWifiDialog();
                    } else {
                        showUpdateInfo(true);
                    }
                } else {
                    if (!isShow) {//后台自动更新时
                        if (NetUtils.isWifi(mContext)) {
                            // Background path on Wi-Fi: the download starts with no dialog, and
                            // mDownloadHandler is handed over so completion comes back as message
                            // 0.
                            is_download_wifi = true;
                            //连接下载 服务
                            connection = UIHelper.openDownLoadService(mContext, false,
                                    mUpdate.getUrl(), getFormatApkName(mUpdate),
                                    mUpdate.getName(), mUpdate.changelog, mUpdate.md5, mDownloadHandler);
                        } else {
                            showUpdateInfo(false);
                        }
                    } else {
                        showUpdateInfo(false);
                    }
                }
                // Sent whenever a newer version exists, whichever dialog or download was chosen
                // above.
                callback.sendEmptyMessage(UPDATE_MSG_HAS_NEW);
            }
        } else {
            if (isShow) showLatestDialog();
            callback.sendEmptyMessage(UPDATE_MSG_NOT_NEW);
        }
    }

    /**
     * On message 0 it checks the saved file's MD5 again before any install, so a mismatched
     * download leads to no install and no prompt.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://下载完成,校验后开始安装
                    boolean checkedOk = FileUtils.checkMD5(mUpdate.getMd5(),
                            new File(AppConfig.DEFAULT_UPDATE_FILE_PATH + getFormatApkName(mUpdate)));
                    if (checkedOk) {
                        // A foreground check installs at once; a background check asks once
                        // through the Wi-Fi prompt.
                        if (isShow) {
                            UIHelper.installAPK(mContext, new File(AppConfig.DEFAULT_UPDATE_FILE_PATH + getFormatApkName(mUpdate)));
                        } else {//后台自动更新时询问一次
                            showWifiDialog();
                        }
                        // Saved here only after the MD5 matches, recording for later checks
                        // whether this download ran on Wi-Fi.
                        SPUtils.getInstance().setDownloadApkNetwork(is_download_wifi);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The install click reads mUpdate when pressed, not when the dialog was built, so the reused
     * dialog installs the file named by the latest parsed reply.
     */
    private void showWifiDialog() {
        if (wifiDialog == null)
            wifiDialog = DialogHelper.getHaveTitleCustomDialog(mContext, "密流防火墙版本更新", "亲,已在Wifi环境下载最新版本,只需几秒安装",
                    "立即安装", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIHelper.installAPK(mContext, new File(AppConfig.DEFAULT_UPDATE_FILE_PATH + getFormatApkName(mUpdate)));
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        if (!wifiDialog.isShowing()) wifiDialog.show();
    }

    /**
     * 检查更新时的 加载ProgressDialog
     */
    private void showCheckDialog() {
        // Built lazily; hideCheckDialog nulls it, so each check after a hide gets a fresh dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在获取更新信息...");
            progressDialog.setIndeterminate(false);
            // Cancelable, so the back key can dismiss it, and cancelling drops the tagged request
            // through cancelCheck.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelCheck();
                    Log.v(TAG, "取消请求");
                }
            });
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 隐藏 Dialog
     */
    private void hideCheckDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Keeps the URL from the first "miliu" to the end, so "/files/miliu-5.apk" gives
     * "miliu-5.apk". Without "miliu", indexOf yields -1 and substring throws; the name then falls
     * back to miliu.apk, as it also does for a null URL.
     */
    private String getFormatApkName(Update update) {
        String name = "";
        try {
            String updateurl = update.getUrl();
            name = updateurl.substring(updateurl.indexOf("miliu"));
        } catch (Exception e) {
            Log.v(TAG, "app name substring error\n" + e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(name)) {
            name = "miliu.apk";
        }
        return name;
    }

    /**
     * 显示无新版本更新i对话框
     */
    private void showLatestDialog() {
        try {
            if (isShow) {
                Toast.makeText(mContext, "已经是最新版本了", Toast.LENGTH_LONG).show();
            }
        } catch (WindowManager.BadTokenException e) {
            return;
        }
    }

    /**
     * 显示有新版本对话框
     */
    private CustomDialog updateDialog;

    /**
     * Fills the update_dialog layout with changelog, release time and version. ifAlreadyExist true
     * makes the button install the cached APK; false makes it start the download service.
     */
    private void showUpdateInfo(boolean ifAlreadyExist) {
        CustomDialog.Builder builder;

        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View n_update_dialog = inflater.inflate(R.layout.update_dialog, null);
        TextView update_time_version = (TextView) n_update_dialog.findViewById(R.id.tv_update_content_time);
        TextView update_content = (TextView) n_update_dialog.findViewById(R.id.tv_update_content);
        ImageView cancel = (ImageView) n_update_dialog.findViewById(R.id.iv_update_cancel);
        TextView btn_update_now = (TextView) n_update_dialog.findViewById(R.id.tv_update_rightaway);

        // Reached only from onFinishCheck after haveNew returned true, so mUpdate is non-null
        // here.
        update_content.setText(mUpdate.getChangelog());
        update_time_version.setText("发布时间 : " + mUpdate.getUpdatetime() + "\n最新版本 : " + mUpdate.getVersion());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listeners read updateDialog when pressed, by which time it is assigned
                // below.
                updateDialog.dismiss();
            }
        });
        if (ifAlreadyExist) {
            btn_update_now.setText("立即安装");
            btn_update_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.installAPK(mContext, new File(AppConfig.DEFAULT_UPDATE_FILE_PATH + getFormatApkName(mUpdate)));
                    updateDialog.dismiss();
                }
            });
        } else {
            btn_update_now.setText("立即更新");
            // Network state is sampled when the dialog is built, not when the button is pressed.
            if (NetUtils.isWifi(mContext)) is_download_wifi = true;
            else is_download_wifi = false;
            btn_update_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses mDownloadHandler, so a user-started download ends in the same MD5
                    // check and install step as a background one.
                    connection = UIHelper.openDownLoadService(mContext, true,
                            mUpdate.getUrl(), getFormatApkName(mUpdate),
                            mUpdate.getName(), mUpdate.changelog,
                            mUpdate.md5, mDownloadHandler);
                    updateDialog.dismiss();
                }
            });
        }
        builder = new CustomDialog.Builder(mContext);
        builder.setContentView(n_update_dialog);
        // A BadTokenException, raised when the context's window is gone, is logged instead of
        // escaping the check.
        try {
            updateDialog = builder.create();
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void showFailedDialog() {
        try {
            Toast.makeText(mContext, "网络异常,无法获取新版本信息", Toast.LENGTH_LONG).show();
        } catch (WindowManager.BadTokenException e) {
            return;
        }
    }

    public void cancelCheck() {
        okHttpHelper.cancelTag(CHECK_UPDATE_TAG);
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }
}
