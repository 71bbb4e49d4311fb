/*
 * Shows a list of recommended apps, each with an action button whose text chooses what a click
 * does: start or resume a download, pause it, install the saved package or open the app. Item data
 * lives in mDatas, indexed by adapter row, and most status changes are written back through the
 * DAO. Each download task carries its holder and its row. Listener callbacks touch the holder's
 * views only while that holder still shows the same row; otherwise they change only the stored
 * item. The constructor registers with AppStatusChangeBus to hear of apps being installed or
 * removed, and onDestroy must be called to unregister.
 */
package org.rennenix.miliu.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import anet.config.AnetConfig;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.db.entity.RecommendInfo;
import org.rennenix.miliu.db.gen.RecommendInfoDao;
import org.rennenix.miliu.eventbus.bean.AppStatusChangeEvent;
import org.rennenix.miliu.eventbus.bus.AppStatusChangeBus;
import org.rennenix.miliu.util.FileUtils;
import org.rennenix.miliu.util.Log;

public class AppRecommendAdapter extends RecyclerView.Adapter<AppRecommendAdapter.MyViewHolder> {

    private final String TAG = AppRecommendAdapter.class.getSimpleName();
    /**
     * The rows, indexed by adapter position; holder.position and each task's tag 0 are indexes
     * into this list.
     */
    private        ArrayList<RecommendInfo>  mDatas = new ArrayList<>();
    /**
     * Every bind appends its holder, so a recycled holder can appear here several times;
     * getHolderByPackageName returns the first match.
     */
    private ArrayList<MyViewHolder> viewHolders = new ArrayList<>();
    /**
     * Saves an item whenever its button status changes, so a rebind reads the new status.
     */
    RecommendInfoDao recommendInfoDao = null;
    private Activity context;

    /**
     * True from construction until onDestroy; onAppStatusChange ignores events while it is false.
     */
    private boolean adapterAlive =  false;

    public AppRecommendAdapter(Activity context, RecommendInfoDao recommendInfoDao) {
        this.context = context;
        this.recommendInfoDao = recommendInfoDao;
        // Pairs with the unregister call in onDestroy.
        AppStatusChangeBus.getInstance().register(this);
        adapterAlive = true;
    }

    /**
     * Maps a stored status id to button text by testing each BtnStatus in turn; an id matching
     * none gives "error", which no branch of onClickDownload handles, so a click then does
     * nothing.
     */
    private String getBtnStatus(int statusId) {
        return statusId ==Constants.BtnStatus.DOWNLOAD.statusId?Constants.BtnStatus.DOWNLOAD.status:
                statusId ==Constants.BtnStatus.CONTINUE.statusId? Constants.BtnStatus.CONTINUE.status:
                        statusId ==Constants.BtnStatus.PAUSE.statusId? Constants.BtnStatus.PAUSE.status:
                                statusId ==Constants.BtnStatus.OPEN.statusId? Constants.BtnStatus.OPEN.status:
                                        statusId ==Constants.BtnStatus.UPDATE.statusId? Constants.BtnStatus.UPDATE.status:
                                                statusId ==Constants.BtnStatus.INSTALL.statusId? Constants.BtnStatus.INSTALL.status:
                                                        statusId ==Constants.BtnStatus.RETRY.statusId? Constants.BtnStatus.RETRY.status:
                                                                "error";
    }

    /**
     * Compares with ==, so a status only matches when it is the constant instance itself, as
     * getBtnStatus returns; a paused item (button CONTINUE) gets the PAUSE text, RETRY gets the
     * ERROR text, the rest an empty text.
     */
    private String getDownStatusByBtnStatus(String status) {
        return status ==Constants.BtnStatus.DOWNLOAD.status? "":
                status ==Constants.BtnStatus.CONTINUE.status? Constants.DownloadStatus.PAUSE.status:
                        status ==Constants.BtnStatus.PAUSE.status? "":
                                status ==Constants.BtnStatus.OPEN.status? "":
                                        status ==Constants.BtnStatus.UPDATE.status? "":
                                                status ==Constants.BtnStatus.INSTALL.status? "":
                                                        status ==Constants.BtnStatus.RETRY.status? Constants.DownloadStatus.ERROR.status:
                                                                "error";
    }


    /**
     * A null list keeps the current rows but still redraws them.
     */
    public void initData(ArrayList<RecommendInfo> list) {
        if (list != null) {
            mDatas.clear();
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.title.setText(mDatas.get(position).getLabel());

        // Listener callbacks and updateBtnStatus index mDatas with this; a rebind overwrites it,
        // which is how a callback learns the holder now shows another row.
        holder.position = position;
        // onClickDownload later reads this text back to pick the action.
        holder.btn.setText(getBtnStatus(mDatas.get(position).getStatus()));
        // Lets bus events find this holder by package.
        holder.packageName = mDatas.get(position).getPackageName();
        // The item has a download in progress or paused, so restore its download UI
        if(mDatas.get(position).getDownloadId()!=-1) {
            // A download id of -1 means the item has no download.
            initDownloadUi(holder);
        }

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at this bind, not holder.position.
                onClickDownload(view, holder, position);
            }
        });

        Glide.with(AppApplication.getInstance()).load(mDatas.get(position).getIconUrl())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .crossFade()
                .into(holder.icon);
        // Appended on every bind, so the list grows as rows are scrolled.
        viewHolders.add(holder);

    }

    /**
     * DOWNLOAD, CONTINUE, UPDATE and RETRY all create a fresh task through startDownload; PAUSE
     * pauses, OPEN launches the app and INSTALL installs the file at the saved download path.
     */
    private void onClickDownload(View view, MyViewHolder holder, int position) {
        // The button text tells which action the click stands for
        String nowBtnStatus = holder.btn.getText().toString();
        if(nowBtnStatus.equals(Constants.BtnStatus.DOWNLOAD.status)){
            startDownload(holder);
        }else if(nowBtnStatus.equals(Constants.BtnStatus.CONTINUE.status)){
            startDownload(holder);
        }
        else if(nowBtnStatus.equals(Constants.BtnStatus.PAUSE.status)){
            stopDownload(holder);
        }

        else if(nowBtnStatus.equals(Constants.BtnStatus.OPEN.status)){
            UIHelper.startApp(context, mDatas.get(position).getPackageName());
        }
        else if(nowBtnStatus.equals(Constants.BtnStatus.UPDATE.status)){
            startDownload(holder);
        }

        else if(nowBtnStatus.equals(Constants.BtnStatus.RETRY.status)){
            startDownload(holder);
        }
        else if(nowBtnStatus.equals(Constants.BtnStatus.INSTALL.status)){
            UIHelper.installAPK(AppApplication.getInstance(),new File(mDatas.get(position).getDownloadPath()));
        }

    }

    /**
     * Removing before adding moves an equal item to the end, so each item is held at most once.
     */
    public void updateOrReplaceDownloadInfo(RecommendInfo recommendInfo){
        if(downLoadInfos.contains(recommendInfo)){
            downLoadInfos.remove(recommendInfo);
            downLoadInfos.add(recommendInfo);
        }else{
            downLoadInfos.add(recommendInfo);
        }
    }

    /**
     * Only one equal entry is removed; the result tells whether one was there.
     */
    public boolean removeDownloadInfo(RecommendInfo recommendInfo){
        if(downLoadInfos.contains(recommendInfo)){
            downLoadInfos.remove(recommendInfo);
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void onDestroy() {
        adapterAlive = false;
        AppStatusChangeBus.getInstance().unregister(this);
    }

    /**
     * Creates the download task for the holder's item and records its save path.
     */
    private BaseDownloadTask createDownloadTask(final MyViewHolder myViewHolder) {
        String url = mDatas.get(myViewHolder.position).getDownLoadUrl();
        // The file name is the URL part after the last slash: a URL ending in "/apps/a.apk" saves
        // to RECOMMEND_SAVE_FILE_PATH plus "a.apk".
        String path = AnetConfig.RECOMMEND_SAVE_FILE_PATH +getFormatApkName(url);
        boolean isDir = false;
        // Stored before the task starts so the INSTALL click and downloadSuccess can find the
        // file.
        mDatas.get(myViewHolder.position).setDownloadPath(path);
        // Progress is reported at most 300 times per download and the speed is recomputed at least
        // 400 ms apart.
        return FileDownloader.getImpl()
                .create(url)
                .setPath(path,isDir)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(myViewHolder)
                // The item's row: scrolling may rebind the holder to another row while this runs
                .setTag(0, myViewHolder.position)
                .setListener(fileDownloadSampleListener);
    }

    /**
     * One listener serves every task; each callback reads the holder from getTag() and the row
     * from getTag(0).
     */
    FileDownloadSampleListener fileDownloadSampleListener = new FileDownloadSampleListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (((MyViewHolder)task.getTag()).position == (Integer) task.getTag(0)) // still shows the task's row
                ((MyViewHolder)task.getTag()).updateDownLoadStatus(Constants.DownloadStatus.WAIT.status);
            Log.v(TAG,"download pending");
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (((MyViewHolder)task.getTag()).position == (Integer) task.getTag(0)) // still shows the task's row
                ((MyViewHolder)task.getTag()).updateProgress(soFarBytes, totalBytes, task.getSpeed());
            Log.v(TAG,"download progress");
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            e.printStackTrace();
            MyViewHolder myViewHolder = (MyViewHolder)task.getTag();
            int row = (Integer) task.getTag(0);
            // The label comes from the row, not the holder, so the message names the failed item
            // even after a rebind.
            Log.v(TAG,"\u4e0b\u8f7d("+mDatas.get(row).getLabel()+")\u51fa\u9519\n"+e.getLocalizedMessage());
            Toast.makeText(context,"\u4e0b\u8f7d("+mDatas.get(row).getLabel()+")\u51fa\u9519\n",Toast.LENGTH_SHORT).show();
            if (myViewHolder.position == row) {
                // updateError clears the path, sets RETRY and saves the item through
                // updateBtnStatus.
                myViewHolder.updateError(Constants.DownloadStatus.ERROR.status);
            } else { // the holder now shows another row; this row shows the error when it is bound again
                mDatas.get(row).setDownloadPath(null);
                removeDownloadInfo(mDatas.get(row));
                mDatas.get(row).setStatus(Constants.BtnStatus.RETRY.statusId);
                // Saved so that the rebind shows RETRY through getBtnStatus.
                recommendInfoDao.update(mDatas.get(row));
            }
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes,
                                 int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            Log.v(TAG,"download connected");
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            Log.v(TAG,"download paused");
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            Log.v(TAG,"completed (\u6b63\u5728\u7b49\u5f85/\u6b63\u5728\u4e0b\u8f7d)");
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);
            // downloadSuccess posts its work with runOnUiThread, so this callback need not run on
            // the UI thread.
            downloadSuccess((MyViewHolder)task.getTag(), (Integer) task.getTag(0));
        }



    };

    /**
     * Marks the row INSTALL and clears its download id so a later bind does not restore the
     * progress area, then starts installing the saved file.
     */
    private void downloadSuccess(final MyViewHolder myViewHolder, final int row){
        context.runOnUiThread(new Runnable() {
            @Override public void run() {
                mDatas.get(row).setStatus(Constants.BtnStatus.INSTALL.statusId);
                mDatas.get(row).setDownloadId(-1);
                if (myViewHolder.position == row) {
                    myViewHolder.rlDownloadItem.setVisibility(View.GONE);
                    // updateBtnStatus also saves the item, so the other branch only has to save it
                    // directly.
                    myViewHolder.updateBtnStatus(Constants.BtnStatus.INSTALL.status, -1);
                } else { // the holder now shows another row; this row shows 安装 when it is bound again
                    recommendInfoDao.update(mDatas.get(row));
                }
                // Runs after updateBtnStatus, which had re-added the item to downLoadInfos, so the
                // item ends up out of that list.
                removeDownloadInfo(mDatas.get(row));
                UIHelper.installAPK(AppApplication.getInstance(),new File(mDatas.get(row).getDownloadPath()));

            }
        });
    }

    /**
     * A null URL fails inside the try, leaving the name empty; that, or a URL ending in "/",
     * reaches the RuntimeException.
     */
    private String getFormatApkName(String url){
        String name = "";
        try {
            name = url.substring(url.lastIndexOf("/") + 1);
        }catch(Exception e){
            Log.v(TAG,"substring app name error\n"+e.getLocalizedMessage());
        }
        if(TextUtils.isEmpty(name)){
            throw new RuntimeException("get download app name is null");
        }
        return name;
    }

    /**
     * Inner class, so it reads the adapter's mDatas, context and DAO through its position.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView downloadStatus;
        TextView downloadSize;
        ProgressBar progressBar;
        TextView btn;
        ImageView icon;
        int position;
        String packageName;

        /**
         * Holds the status, size and progress views; updateBtnStatus hides it for DOWNLOAD,
         * UPDATE, OPEN and INSTALL and shows it for the other statuses.
         */
        View rlDownloadItem;


        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            downloadStatus = (TextView) itemView.findViewById(R.id.download_status);
            downloadSize = (TextView) itemView.findViewById(R.id.size_process);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            btn = (TextView) itemView.findViewById(R.id.btn);
            rlDownloadItem = itemView.findViewById(R.id.rl_download_status);

        }

        /**
         * Shows the download status text, in red for an error.
         */
        public void updateDownLoadStatus(String status) {
            // Skips the update when the layout has no such view.
            if(downloadStatus != null){
                if(status.equals(Constants.DownloadStatus.ERROR.status)){
                    downloadStatus.setTextColor(Color.RED);
                }else{
                    // Context.getColor exists only from API 23; older versions use
                    // Resources.getColor.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        downloadStatus.setTextColor(context.getColor(R.color.main_text_gray));
                    } else {
                        downloadStatus.setTextColor(context.getResources().getColor(R.color.main_text_gray));
                    }
                }
                downloadStatus.setText(status);
            }
        }

        /**
         * Shows the downloaded and total size in MB.
         */
        public void updateDownloadSize(int soFarBytes,int totalSize) {
            if(downloadSize != null){
                // Integer division truncates each size: 5,767,168 bytes is 5.5 MB and shows as 5,
                // and anything under 1 MB shows as 0.
                downloadSize.setText(soFarBytes/1024/1024+"/"+totalSize/1024/1024+"MB");
            }
        }

        /**
         * Updates the progress bar, size and speed.
         */
        public void updateProgress(int sofar,int total, int speed) {
            if (progressBar != null) {
                // A total of -1 means the size is unknown, so the bar becomes indeterminate
                // instead of taking a max.
                if (total == -1) {
                    progressBar.setIndeterminate(true);
                } else {
                    progressBar.setMax(total);
                    progressBar.setProgress(sofar);
                }
                // Size and speed are only updated when the progress bar exists.
                updateDownloadSize(sofar,total);
                updateSpeed(speed);
            }
        }

        /**
         * Shows the download speed unless the download is paused.
         */
        private void updateSpeed(int speed) {
            if(downloadStatus != null) {
                // A CONTINUE status means the item is paused, so its pause text is kept and no
                // speed is written; otherwise a speed of 250 shows "250KB/s".
                if(mDatas.get(position).getStatus()!=Constants.BtnStatus.CONTINUE.statusId){
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        downloadStatus.setTextColor(context.getColor(R.color.main_text_gray));
                    } else {
                        downloadStatus.setTextColor(context.getResources().getColor(R.color.main_text_gray));
                    }
                    downloadStatus.setText(String.format("%dKB/s", speed));
                }
            }

        }

        /**
         * Marks the item's download as failed and offers a retry.
         *
         * @param error error
         */
        public void updateError(String error) {
            mDatas.get(position).setStatus(0);
            mDatas.get(position).setDownloadPath(null);
            removeDownloadInfo(mDatas.get(position));
            mDatas.get(position).setStatus(Constants.BtnStatus.RETRY.statusId);
            // updateBtnStatus writes the item to the DAO, so the RETRY status and the cleared path
            // are stored.
            updateBtnStatus(Constants.BtnStatus.RETRY.status, -1);
            updateDownLoadStatus(error);
        }

        /**
         * Updates the button text, saves the item and shows or hides the download area.
         * @param status btnStatus
         * @param speed  the speed is shown only when it is not negative
         */
        public void updateBtnStatus(String status, int speed){
                btn.setText(status);
            // Each button change saves the item and re-adds it to downLoadInfos, whatever the new
            // status.
            recommendInfoDao.update(mDatas.get(position));
            updateOrReplaceDownloadInfo(mDatas.get(position));
                if(status.equals(Constants.BtnStatus.DOWNLOAD.status)
                        ||status.equals(Constants.BtnStatus.UPDATE.status)
                        ||status.equals(Constants.BtnStatus.OPEN.status)
                        ||status.equals(Constants.BtnStatus.INSTALL.status)){
                    rlDownloadItem.setVisibility(View.GONE);

                }else{
                    rlDownloadItem.setVisibility(View.VISIBLE);
                }
                // A negative speed leaves the status text as the caller set it.
                if (speed >=0) {
                    updateSpeed(speed);
                }
        }

        @Override
        public String toString() {
            return "MyViewHolder{" +
                    ", packageName='" + packageName + '\'' +
                    ", position=" + position +
                    '}';
        }
    }

    /**
     * Finds the bound holder showing the given package.
     * @param packageName
     * @return the holder, or null if none shows the package
     */
    public MyViewHolder getHolderByPackageName(String packageName) {
        // Searches in insertion order; packageName is overwritten on each rebind, so a holder
        // matches the package of its latest row.
        for (int i = 0; i < viewHolders.size(); i++) {
            if (packageName.equals(viewHolders.get(i).packageName))
                return viewHolders.get(i);
        }
        return null;
    }


    /**
     * Items whose button status changed through updateBtnStatus; stopAllDownload walks this list.
     */
    private List<RecommendInfo> downLoadInfos = new ArrayList<>();
    /**
     * Updates an item when its app is installed or removed.
     *
     * @param event
     */
    @Subscribe
    public void onAppStatusChange(AppStatusChangeEvent event) {
        Log.v(TAG,"onAppStatusChange \u76d1\u542c\u5230\u4e86\u5176\u5b83\u5e94\u7528\u53d8\u52a8");
        // Events for packages with no bound holder are dropped here, so their stored status is not
        // changed.
        if( !TextUtils.isEmpty(event.getPackageName())&&adapterAlive) {
              MyViewHolder myViewHolder = getHolderByPackageName(event.getPackageName());
              if (myViewHolder == null) {
                  return;
              }
                // An installed or updated app switches its row to OPEN and deletes the downloaded
                // package; the toast appears only when the file was removed.
                if (event.getStatus() == Constants.OtherAppStatus.IS_INSTALL || event.getStatus() == Constants.OtherAppStatus.IS_UPDATE) {
                    RecommendInfo recommendInfo = mDatas.get(myViewHolder.position);
                    recommendInfo.setDownloadId(-1);
                    recommendInfo.setStatus(Constants.BtnStatus.OPEN.statusId);

                    // The installed package file is no longer needed
                    if(FileUtils.removeFile(recommendInfo.getDownloadPath())){
                        Toast.makeText(AppApplication.getInstance(),recommendInfo.getLabel()+"\u5b89\u88c5\u5b8c\u6210,\u5b89\u88c5\u5305\u88ab\u6e05\u9664",Toast.LENGTH_SHORT).show();
                    }
                    myViewHolder.updateBtnStatus(Constants.BtnStatus.OPEN.status,-1);
                } else if (event.getStatus() == Constants.OtherAppStatus.IS_DELETE) {
                    RecommendInfo recommendInfo = mDatas.get(myViewHolder.position);
                    recommendInfo.setDownloadId(-1);
                    recommendInfo.setStatus(Constants.BtnStatus.DOWNLOAD.statusId);

                    myViewHolder.updateBtnStatus(Constants.BtnStatus.DOWNLOAD.status,-1);
                }
            }
    }



    /**
     * Restores the download UI of an item that has a download id.
     */
    private void initDownloadUi(MyViewHolder myViewHolder) {
        long so = FileDownloader.getImpl().getSoFar(mDatas.get(myViewHolder.position).getDownloadId());
        long total = FileDownloader.getImpl().getTotal(mDatas.get(myViewHolder.position).getDownloadId());
        // The speed of 1 makes updateProgress write a speed text, which the status set on the next
        // lines then replaces.
        myViewHolder.updateProgress((int)so,(int)total,1);
        String btnStatus = getBtnStatus(mDatas.get(myViewHolder.position).getStatus());
        myViewHolder.updateDownLoadStatus(getDownStatusByBtnStatus(btnStatus));

        myViewHolder.rlDownloadItem.setVisibility(View.VISIBLE);
        // A download that was running is restarted
        if(mDatas.get(myViewHolder.position).getStatus() == Constants.BtnStatus.PAUSE.statusId){
            stopDownload(myViewHolder);
            startDownload(myViewHolder);
        }
    }
    /**
     * Pauses the download.
     */
    private void stopDownload(MyViewHolder holder) {
        // The stored download id addresses the task; the button then offers CONTINUE.
        FileDownloader.getImpl().pause(mDatas.get(holder.position).getDownloadId());
        mDatas.get(holder.position).setStatus(Constants.BtnStatus.CONTINUE.statusId);
        holder.updateBtnStatus(Constants.BtnStatus.CONTINUE.status,-1);
        holder.updateDownLoadStatus(Constants.DownloadStatus.PAUSE.status);
    }

    /**
     * Starts the download.
     */
    private void startDownload(MyViewHolder holder) {
        BaseDownloadTask baseDownloadTask = createDownloadTask(holder);
        // The returned id is stored so stopDownload and initDownloadUi can address this task
        // later.
        int download_id=baseDownloadTask.start();
        mDatas.get(holder.position).setDownloadId(download_id);
        mDatas.get(holder.position).setStatus(Constants.BtnStatus.PAUSE.statusId);
        holder.updateBtnStatus(Constants.BtnStatus.PAUSE.status,-1);
    }

    /**
     * Pauses all downloads.
     */
    private void stopAllDownload() {
        for(int i =0;i<downLoadInfos.size();i++){
            // Items with no bound holder are left running.
            MyViewHolder myHolder = getHolderByPackageName(downLoadInfos.get(i).getPackageName());
            if(myHolder !=null){
               stopDownload(myHolder);
            }
        }
    }
}
