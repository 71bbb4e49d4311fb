package org.rennenix.miliu.components.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body as destFileDir/destFileName (missing folders are created) and
 * hands the File to onResponse. inProgress runs on the OkHttp thread after each chunk, with the
 * share written so far (0..1) and the body length.
 */
public abstract class DownloadFileCallBack extends CallBack<File> {
    private String destFileDir;
    private String destFileName;

    public DownloadFileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void inProgress(float progress, long total);

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File file = new File(destFileDir, destFileName);
        // destFileName may hold sub-folders (the update name is cut from its url), so create the
        // file's own parent
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        int len;
        try (InputStream is = response.body().byteStream();
             FileOutputStream fos = new FileOutputStream(file)) {
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                inProgress(sum * 1.0f / total, total);
            }
            fos.flush();
        }
        return file;
    }
}
