/*
 * Sets up and drives a shell-script-controlled proxy whose script and two binaries ship as app
 * assets, reporting each action's outcome to an optional Handler. Every public method starts a new
 * thread that first calls copyAll, which copies the files from assets into the app data directory
 * when needed and fills the data directory path into the script. After that, setSSConf writes the
 * two JSON config files, while the other public methods run the script as root with one
 * subcommand. Result codes come in pairs whose tens digit names the action and whose units digit
 * is 1 for failure and 2 for success. Only a copy failure sets a text obj on the message; every
 * other result is an empty message.
 */
package org.rennenix.miliu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.sufficientlysecure.rootcommands.Shell;
import org.sufficientlysecure.rootcommands.command.SimpleCommand;

public class SSUtils {
    private static final String TAG = "SSUtil";

    /**
     * 设置SS配置信息失败
     */
    public static final int HANDLE_SET_SS_CONF_FAILD = 11;
    /**
     * 设置SS配置信息成功
     */
    public static final int HANDLE_SET_SS_CONF_SUCCESS = 12;
    /**
     * SS启动失败
     */
    public static final int HANDLE_SS_START_FAILD = 21;
    /**
     * SS启动成功
     */
    public static final int HANDLE_SS_START_SUCCESS = 22;
    /**
     * SS停止失败
     */
    public static final int HANDLE_SS_STOP_FAILD = 31;
    /**
     * SS停止成功
     */
    public static final int HANDLE_SS_STOP_SUCCESS = 32;
    /**
     * SS启动和停止失败
     */
    public static final int HANDLE_SS_ALL_FAILD = 41;
    /**
     * SS启动和停止成功
     */
    public static final int HANDLE_SS_ALL_SUCCESS = 42;
    /**
     * 增加ss访问权限失败
     */
    public static final int HANDLE_SS_ADD_RULE_FAILD = 51;
    /**
     * 增加ss访问权限成功
     */
    public static final int HANDLE_SS_ADD_RULE_SUCCESS = 52;
    /**
     * 删除ss访问权限失败
     */
    public static final int HANDLE_SS_DEL_RULE_FAILD = 61;
    /**
     * 删除ss访问权限成功
     */
    public static final int HANDLE_SS_DEL_RULE_SUCCESS = 62;
    /**
     * flush对ss的访问权限失败
     */
    public static final int HANDLE_SS_FLUSH_RULE_FAILD = 71;
    /**
     * flush对ss的访问权限成功
     */
    public static final int HANDLE_SS_FLUSH_RULE_SUCCESS = 72;

    /**
     * SS相关执行文件
     */
    private static final String SS_PATH = "ss.sh";
    /**
     * These names serve both as asset names and as file names inside the app data directory.
     */
    private static final String SS_REDIR_PATH = "ss-redir";
    private static final String SS_TUNNEL_PATH = "ss-tunnel";
    /**
     * SS相关配置文件
     */
    private static final String SS_TUNNEL_CONF_PATH = "ss-tunnel.json";
    /**
     * Config file names, written into the data directory by writeSSConf and copySSConf.
     */
    private static final String SS_CLIENT_CONF_PATH = "ss-client.json";

    /**
     * 复制SS相关执行文件到miliu工作空间
     * @param context
     * @throws IOException
     */
    private static void copySS(Context context) throws IOException {

        // get target file handler
        File ssFileTarget = new File(context.getApplicationInfo().dataDir, SS_PATH);
        File ssRedirFileTarget = new File(context.getApplicationInfo().dataDir, SS_REDIR_PATH);
        // Copying is triggered if any of the three files is missing or the script is not
        // executable; the execute bit of the two binaries is not part of this check.
        File ssTunnelFileTarget = new File(context.getApplicationInfo().dataDir, SS_TUNNEL_PATH);

        // check file exits and ss can execute or not
        if (
                !ssFileTarget.exists()
                        || !ssRedirFileTarget.exists()
                        || !ssTunnelFileTarget.exists()
                        || !ssFileTarget.canExecute()) {

            // get source file handler
            InputStream ssInput = context.getAssets().open(SS_PATH);
            InputStream ssRedirInput = context.getAssets().open(SS_REDIR_PATH);
            InputStream ssTunnelInput = context.getAssets().open(SS_TUNNEL_PATH);

            // open target files
            FileOutputStream ssOutput = new FileOutputStream(ssFileTarget);
            // Opening these streams truncates any existing target, so a partly written file from
            // an earlier run is replaced in full.
            FileOutputStream ssRedirOutput = new FileOutputStream(ssRedirFileTarget);
            FileOutputStream ssTunnelOutput= new FileOutputStream(ssTunnelFileTarget);

            // One 4096-byte buffer is reused for both binary copies.
            byte[] buf = new byte[4096];
            int len;

            // read the origin file, change variables and then write new file
            StringBuilder sb = new StringBuilder();
            // The script is read as text, line by line, using the platform default charset, unlike
            // the binaries, which are copied byte for byte.
            InputStreamReader reader = new InputStreamReader(ssInput);
            BufferedReader stdout = new BufferedReader(reader);
            String line;
            while ((line = stdout.readLine()) != null) {
                // replace swaps every occurrence on the line, so "${ss_dir}/ss-redir" becomes the
                // data directory path followed by "/ss-redir".
                if (line.indexOf("${ss_dir}") != -1) {
                    line = line.replace("${ss_dir}", context.getApplicationInfo().dataDir);
                }
                // readLine strips line terminators, so "\n" is added back and the written script
                // always ends with a newline.
                sb.append(line + "\n");
            }

            ssOutput.write(sb.toString().getBytes());
            ssOutput.close();

            // copy ss-redir file
            len = ssRedirInput.read(buf);
            // read returns -1 at end of stream, so the loop stops on any length of zero or less.
            while (len > 0) {
                ssRedirOutput.write(buf, 0, len);
                len = ssRedirInput.read(buf);
            }
            ssRedirOutput.close();

            // copy ss-tunnel file
            len = ssTunnelInput.read(buf);
            while (len > 0) {
                ssTunnelOutput.write(buf, 0, len);
                len = ssTunnelInput.read(buf);
            }
            ssTunnelOutput.close();

            // set file executable
            if (!ssFileTarget.setExecutable(true)) {
                // On a failed setExecutable the method logs and returns without throwing, so
                // copyAll still reports true and the remaining files keep their current
                // permissions.
                Log.e(TAG, "ss setExecutable() failed");
                return;
            }
            if (!ssRedirFileTarget.setExecutable(true)) {
                Log.e(TAG, "ss-redir setExecutable() failed");
                return;
            }
            if (!ssTunnelFileTarget.setExecutable(true)) {
                Log.e(TAG, "ss-tunnel setExecutable() failed");
                return;
            }
            Log.i(TAG, "copy ss files and made it executable");
        } else {
            // Nothing is copied here, so any existing script keeps whatever path was substituted
            // into it when it was first written.
            Log.i(TAG, "ss files exists and is executable");
        }
    }

    /**
     * 复制SS配置文件到miliu工作空间
     * @param context
     * @throws IOException
     */
    @Deprecated
    private static void copySSConf(Context context) throws IOException {
        // get target file handler
        File ssTunnelConfFileTarget = new File(context.getApplicationInfo().dataDir, SS_TUNNEL_CONF_PATH);
        // The configs are copied only when at least one of the two is missing; if both exist, both
        // are left untouched.
        File ssClientConfFileTarget = new File(context.getApplicationInfo().dataDir, SS_CLIENT_CONF_PATH);

        // check file exits or not
        if (ssTunnelConfFileTarget.exists() && ssClientConfFileTarget.exists()) {
            Log.i(TAG, "ss conf files exists");
        } else {
            // get source file handler
            InputStream ssTunnelConfInput = context.getAssets().open(SS_TUNNEL_CONF_PATH);
            InputStream ssClientConfInput = context.getAssets().open(SS_CLIENT_CONF_PATH);

            // open target files
            FileOutputStream ssTunnelConfOutput = new FileOutputStream(ssTunnelConfFileTarget);
            FileOutputStream ssClientConfOutput = new FileOutputStream(ssClientConfFileTarget);

            // copy ss tunnel conf file
            byte[] buf = new byte[4096];
            // Same read-until-non-positive copy loop as in copySS, with the buffer reused for the
            // second file.
            int len = ssTunnelConfInput.read(buf);
            while (len > 0) {
                ssTunnelConfOutput.write(buf, 0, len);
                len = ssTunnelConfInput.read(buf);
            }
            ssTunnelConfOutput.close();

            // copy ss client conf file
            len = ssClientConfInput.read(buf);
            while (len > 0) {
                ssClientConfOutput.write(buf, 0, len);
                len = ssClientConfInput.read(buf);
            }
            ssClientConfOutput.close();

            Log.i(TAG, "copy ss conf files");
        }
    }

    /**
     * 复制相关可执行文件
     * @param context
     * @return
     */
    private static boolean copyAll(Context context) {
        // Returns false only for an IOException from copySS, such as an asset that cannot be
        // opened; callers then skip every later step.
        try {
            copySS(context);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 写SS 配置文件到miliu工作空间
     * @param context
     * @param client_server
     * @param client_server_port
     * @param client_password
     * @param tunnel_server
     * @param tunnel_server_port
     * @param tunnel_password
     * @throws IOException
     */
    private static void writeSSConf(Context context,
                                    String client_server,
                                    String client_server_port,
                                    String client_password,
                                    String tunnel_server,
                                    String tunnel_server_port,
                                    String tunnel_password) throws IOException {
        // get target file handler
        File ssTunnelConfFileTarget = new File(context.getApplicationInfo().dataDir, SS_TUNNEL_CONF_PATH);
        // Both configs live in the data directory next to the script and binaries.
        File ssClientConfFileTarget = new File(context.getApplicationInfo().dataDir, SS_CLIENT_CONF_PATH);

        //检查文件是否存在，不存在则创建文件
        if(!ssTunnelConfFileTarget.exists())
            ssTunnelConfFileTarget.createNewFile();
        if(!ssClientConfFileTarget.exists())
            ssClientConfFileTarget.createNewFile();

        // Writer
        StringBuilder sb = new StringBuilder();

        //apend to ss-tunnel.json
        sb.append("{").append("\n");
        // Values are inserted verbatim between quotes without escaping, so callers must pass
        // strings free of quotes and backslashes for the result to parse as JSON; server_port is
        // written as a quoted string.
        sb.append("\""+"server"+"\":\"").append(tunnel_server + "\"");
        sb.append(",\n");
        sb.append("\""+"server_port"+"\":\"").append(tunnel_server_port + "\"");
        sb.append(",\n");
        // The local port, timeout and method are fixed here rather than taken from parameters.
        sb.append("\""+"local_port"+"\":5533");
        sb.append(",\n");
        sb.append("\""+"password"+"\":\"").append(tunnel_password + "\"");
        sb.append(",\n");
        sb.append("\""+"timeout"+"\":10");
        sb.append(",\n");
        sb.append("\""+"method"+"\":\"rc4-md5\"").append("\n");
        sb.append("}").append("\n");
        String result = sb.toString();
        // FileOutputStream truncates the file, so each call replaces the whole config rather than
        // appending.
        FileOutputStream ssTunnelConfOutput = new FileOutputStream(ssTunnelConfFileTarget);
        ssTunnelConfOutput.write(result.getBytes());
        ssTunnelConfOutput.close();

        //apend to ss-client.json
        sb = new StringBuilder();
        sb.append("{").append("\n");
        sb.append("\""+"server"+"\":\"").append(client_server + "\"");
        sb.append(",\n");
        sb.append("\""+"server_port"+"\":\"").append(client_server_port + "\"");
        sb.append(",\n");
        // The client config has its own fixed local port and a longer timeout than the tunnel
        // config.
        sb.append("\""+"local_port"+"\":1080");
        sb.append(",\n");
        sb.append("\""+"password"+"\":\"").append(client_password + "\"");
        sb.append(",\n");
        sb.append("\""+"timeout"+"\":300");
        sb.append(",\n");
        sb.append("\""+"method"+"\":\"rc4-md5\"").append("\n");
        sb.append("}").append("\n");
        result = sb.toString();
        FileOutputStream ssClientConfOutput = new FileOutputStream(ssClientConfFileTarget);
        ssClientConfOutput.write(result.getBytes());
        ssClientConfOutput.close();

        Log.i(TAG, "change ss conf files");
    }

    private static File getSSExecutable(Context context) {
        // Only builds the path where copySS puts the script; it does not check that the file
        // exists.
        return new File(context.getApplicationInfo().dataDir, SS_PATH);
    }


    /**
     * 设置SS配置文件
     * @param context
     * @param client_server
     * @param client_server_port
     * @param client_password
     * @param tunnel_server
     * @param tunnel_server_port
     * @param tunnel_password
     * @param callback
     */
    public static void setSSConf(final Context context,
                                 final String client_server,
                                 final String client_server_port,
                                 final String client_password,
                                 final String tunnel_server,
                                 final String tunnel_server_port,
                                 final String tunnel_password,
                                 final Handler callback) {
        // The work runs off the calling thread; the Handler delivers results on its own looper, so
        // the caller must not expect them synchronously.
        new Thread(new Runnable() {
            public void run() {
                if (copyAll(context) == false) {
                    if(callback != null){
                        Message msg = new Message();
                        msg.what = HANDLE_SET_SS_CONF_FAILD;
                        msg.obj = "复制SS相关文件失败";
                        callback.sendMessage(msg);
                    }
                } else {
                    try {
                        // Reached only after copyAll succeeded, so the configs are written next to
                        // a script whose directory placeholder is already filled in.
                        writeSSConf(context,client_server,client_server_port,client_password,tunnel_server,tunnel_server_port,tunnel_password);
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SET_SS_CONF_SUCCESS);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure sends an empty message, so a receiver cannot rely on obj
                        // being set for this code.
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SET_SS_CONF_FAILD);
                    }
                }
            }
        }).start();
    }

    /**
     * 启动SS
     * @param context
     * @param callback
     */
    public static void start(final Context context, final Handler callback) {
        // Same copy-then-run pattern as the other script actions; only the subcommand and result
        // codes differ.
        new Thread(new Runnable() {
            public void run() {
                if (copyAll(context) == false) {
                    if(callback != null){
                        Message msg = new Message();
                        msg.what = HANDLE_SS_START_FAILD;
                        msg.obj = "复制SS相关文件失败";
                        callback.sendMessage(msg);
                    }
                } else {
                    Shell shell = null;
                    try {
                        File executable = getSSExecutable(context);
                        // Opens a superuser shell; if root access is refused or the shell cannot
                        // start, the exception lands in the catch and a failure is reported.
                        shell = Shell.startRootShell();
                        // The command is the script's absolute path plus a subcommand, giving the
                        // data directory path followed by "/ss.sh start".
                        SimpleCommand startCMD = new SimpleCommand(executable.getPath() + " start");
                        // Blocks this background thread until the command finishes; its output is
                        // only logged, so success means no exception was thrown, whatever the
                        // script printed.
                        shell.add(startCMD).waitForFinish();
                        Log.d(TAG, "Output of startCMD: " + startCMD.getOutput());
                        shell.close();
                        Log.v(TAG, "ss start SUCCESS");
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_START_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Errors while closing are ignored here so the failure callback still
                        // fires.
                        if (shell != null) try { shell.close(); } catch (IOException closeError) { }
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_START_FAILD);
                    }
                }
            }
        }).start();
    }

    /**
     * 停止SS
     * @param context
     * @param callback
     */
    public static void stop(final Context context, final Handler callback) {
        // Identical flow to start, sending "stop" to the script and reporting with the stop codes.
        new Thread(new Runnable() {
            public void run() {
                if (copyAll(context) == false) {
                    if(callback != null){
                        Message msg = new Message();
                        msg.what = HANDLE_SS_STOP_FAILD;
                        msg.obj = "复制SS相关文件失败";
                        callback.sendMessage(msg);
                    }
                } else {
                    Shell shell = null;
                    try {
                        File executable = getSSExecutable(context);
                        shell = Shell.startRootShell();
                        SimpleCommand startCMD = new SimpleCommand(executable.getPath() + " stop");
                        shell.add(startCMD).waitForFinish();
                        Log.d(TAG, "Output of startCMD: " + startCMD.getOutput());
                        shell.close();
                        Log.v(TAG, "ss stop SUCCESS");
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_STOP_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (shell != null) try { shell.close(); } catch (IOException closeError) { }
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_STOP_FAILD);
                    }
                }
            }
        }).start();
    }

    /**
     * 启动和停止SS
     * @param context
     * @param callback
     */
    public static void all(final Context context, final Handler callback) {
        // Identical flow to start, sending "all" to the script and reporting with the all codes.
        new Thread(new Runnable() {
            public void run() {
                if (copyAll(context) == false) {
                    if(callback != null){
                        Message msg = new Message();
                        msg.what = HANDLE_SS_ALL_FAILD;
                        msg.obj = "复制SS相关文件失败";
                        callback.sendMessage(msg);
                    }
                } else {
                    Shell shell = null;
                    try {
                        File executable = getSSExecutable(context);
                        shell = Shell.startRootShell();
                        SimpleCommand startCMD = new SimpleCommand(executable.getPath() + " all");
                        shell.add(startCMD).waitForFinish();
                        Log.d(TAG, "Output of startCMD: " + startCMD.getOutput());
                        shell.close();
                        Log.v(TAG, "ss all SUCCESS");
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_ALL_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (shell != null) try { shell.close(); } catch (IOException closeError) { }
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_ALL_FAILD);
                    }
                }
            }
        }).start();
    }

    /**
     * 增加ss对某个程序的访问权限
     * @param context
     * @param uid
     * @param callback
     */
    public static void addrule(final Context context, final int uid, final Handler callback) {
        // Identical flow to start, with the uid passed to the script as a second argument.
        new Thread(new Runnable() {
            public void run() {
                if (copyAll(context) == false) {
                    if(callback != null){
                        Message msg = new Message();
                        msg.what = HANDLE_SS_ADD_RULE_FAILD;
                        msg.obj = "复制SS相关文件失败";
                        callback.sendMessage(msg);
                    }
                } else {
                    Shell shell = null;
                    try {
                        File executable = getSSExecutable(context);
                        shell = Shell.startRootShell();
                        // The uid is appended in decimal, so uid 10057 gives the data directory
                        // path followed by "/ss.sh addrule 10057".
                        SimpleCommand startCMD = new SimpleCommand(executable.getPath() + " addrule " + uid);
                        shell.add(startCMD).waitForFinish();
                        Log.d(TAG, "Output of startCMD: " + startCMD.getOutput());
                        shell.close();
                        Log.v(TAG, "ss addrule SUCCESS");
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_ADD_RULE_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (shell != null) try { shell.close(); } catch (IOException closeError) { }
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_ADD_RULE_FAILD);
                    }
                }
            }
        }).start();
    }

    /**
     * 删除ss对某个程序的访问权限
     * @param context
     * @param uid
     * @param callback
     */
    public static void delrule(final Context context, final int uid, final Handler callback) {
        // Mirrors addrule with the "delrule" subcommand and the del-rule result codes.
        new Thread(new Runnable() {
            public void run() {
                if (copyAll(context) == false) {
                    if(callback != null){
                        Message msg = new Message();
                        msg.what = HANDLE_SS_DEL_RULE_FAILD;
                        msg.obj = "复制SS相关文件失败";
                        callback.sendMessage(msg);
                    }
                } else {
                    Shell shell = null;
                    try {
                        File executable = getSSExecutable(context);
                        shell = Shell.startRootShell();
                        SimpleCommand startCMD = new SimpleCommand(executable.getPath() + " delrule " + uid);
                        shell.add(startCMD).waitForFinish();
                        Log.d(TAG, "Output of startCMD: " + startCMD.getOutput());
                        shell.close();
                        Log.v(TAG, "ss delrule SUCCESS");
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_DEL_RULE_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (shell != null) try { shell.close(); } catch (IOException closeError) { }
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_DEL_RULE_FAILD);
                    }
                }
            }
        }).start();
    }

    /**
     * 重新设置ss对程序的访问
     * @param context
     * @param callback
     */
    public static void flushrule(final Context context, final Handler callback) {
        // Runs the script with "flushrule" and no uid argument, reporting with the flush-rule
        // codes.
        new Thread(new Runnable() {
            public void run() {
                if (copyAll(context) == false) {
                    if(callback != null){
                        Message msg = new Message();
                        msg.what = HANDLE_SS_FLUSH_RULE_FAILD;
                        msg.obj = "复制SS相关文件失败";
                        callback.sendMessage(msg);
                    }
                } else {
                    Shell shell = null;
                    try {
                        File executable = getSSExecutable(context);
                        shell = Shell.startRootShell();
                        // The command has no argument, unlike addrule and delrule.
                        SimpleCommand startCMD = new SimpleCommand(executable.getPath() + " flushrule");
                        shell.add(startCMD).waitForFinish();
                        Log.d(TAG, "Output of startCMD: " + startCMD.getOutput());
                        shell.close();
                        Log.v(TAG, "ss flushrule SUCCESS");
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_FLUSH_RULE_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (shell != null) try { shell.close(); } catch (IOException closeError) { }
                        if(callback != null) callback.sendEmptyMessage(HANDLE_SS_FLUSH_RULE_FAILD);
                    }
                }
            }
        }).start();
    }
}
