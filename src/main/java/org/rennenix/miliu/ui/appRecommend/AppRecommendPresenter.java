/*
 * Loads the recommended-app list for AppRecommendActivity on an AsyncTask and drives the
 * activity's loading, error and empty views around it. Construction wires the RecyclerView to an
 * adapter and starts the first load. onRefresh and onReLoad start later loads, with onReLoad
 * resetting the views first. Each load reads the stored rows, writes five built-in entries into
 * the table when it is empty, then sets each row's button status from whether its package is
 * installed and whether its download file exists. The result reaches the adapter on the UI thread,
 * and the activity must call onDestroy to release the adapter and cancel the work.
 */
package org.rennenix.miliu.ui.appRecommend;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.adapter.AppRecommendAdapter;
import org.rennenix.miliu.components.okhttp.OkHttpHelper;
import org.rennenix.miliu.db.entity.RecommendInfo;
import org.rennenix.miliu.db.gen.RecommendInfoDao;
import org.rennenix.miliu.util.FileUtils;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.widget.RecycleViewDivider;
import org.greenrobot.greendao.query.QueryBuilder;

public class AppRecommendPresenter {
    private static final String TAG = AppRecommendPresenter.class.getSimpleName();
    /**
     * Tag whose OkHttp requests onDestroy cancels.
     */
    private final String GET_RECOMMEND_TAG = "get_recommend_tag";

    private AppRecommendActivity mContext;
    private RecyclerView recyclerView;
    private AppRecommendAdapter adapter;
    private RecommendInfoDao recommendInfoDao;
    private OkHttpHelper okHttpHelper;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so only one load
     * task runs at a time; calls made while it is set are dropped, not queued.
     */
    private boolean isRefreshing = false;
    /**
     * Written by the background task and read in onPostExecute, to tell an empty result caused by
     * an exception from one where the table held no rows.
     */
    private boolean loadError = false;
    /**
     * The latest load task, kept so onDestroy can cancel it.
     */
    private AsyncTask asyncTask = null;

    public AppRecommendPresenter(AppRecommendActivity mContext, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.recyclerView = recyclerView;
        initRecyclerView();
        // The loading view is shown before the first load, and onLoadFinished hides it when the
        // task ends.
        mContext.showLoading(true);
        loadData();
    }

    /**
     * Also fetches the shared OkHttp helper and the DAO from the application; the DAO has to be
     * set before the adapter is built, because the adapter receives it.
     */
    private void initRecyclerView() {
        okHttpHelper = AppApplication.getInstance().getOkHttpHelper();
        recommendInfoDao = AppApplication.getInstance().getRecommendInfoDao();

        //添加默认的分割线
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppRecommendAdapter(mContext, recommendInfoDao);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 刷新
     */
    public void onRefresh() {
        // Called from pull-to-refresh. Unlike onReLoad it leaves the views as they are, so the
        // swipe spinner is the only progress shown.
        loadData();
    }

    /**
     * 重新加载
     */
    public void onReLoad() {
        //还原UI
        mContext.showErrorView(false);
        mContext.showEmptyView(false);
        // Showing the loading view again also turns swipe off until onLoadFinished.
        mContext.showLoading(true);
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // A call made while a task is running only logs and returns, and the running task's result
        // stands.
        if (isRefreshing) {
            Log.v(TAG, "已经在加载数据了...终止请求");
        } else {
            // Started with execute(), so doInBackground runs on a background thread, while
            // onPreExecute and onPostExecute run on the UI thread that called loadData.
            asyncTask = new AsyncTask<Object, Object, ArrayList<RecommendInfo>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    isRefreshing = true;
                }

                @Override
                protected ArrayList<RecommendInfo> doInBackground(Object... params) {
                    ArrayList<RecommendInfo> recommendInfoArrayList = new ArrayList<>();//准备装载入数据库

                    try {
                        //查询
                        QueryBuilder queryBuilder = recommendInfoDao.queryBuilder();
                        List<RecommendInfo> recommendInfoList = queryBuilder.list();
                        // On a first launch the query returns 0 rows, so the five built-in entries
                        // are inserted and returned. The next load finds those 5 rows and takes
                        // this branch instead.
                        if (recommendInfoList.size() > 0) {
                            recommendInfoArrayList.addAll(recommendInfoList);
                            Log.v(TAG, "走数据库");
                        } else {
                            // Built-in entries used when the table is empty. Each is written to
                            // the table and then added to the result in the same order.
                            RecommendInfo tempInfoOW = new RecommendInfo(null, "原网", "anet.soft.atomic", "https://release.vendor.example/market/download/24/anet-0.0.37-20151223-1.apk", "https://release.vendor.example/images/anet48x48.png", 0, -1, null);
                            RecommendInfo tempInfoMiX = new RecommendInfo(null, "原网密讯", "anet.soft.mixun", "https://release.vendor.example/market/download/27/mixun_anet_v6.0.66_alpha_20151203.apk", "https://release.vendor.example/images/anetmx48x48.png", 0, -1, null);
                            RecommendInfo tempInfoMiXC = new RecommendInfo(null, "密讯", "org.rennenix.mixun", "https://release.vendor.example/market/download/1/mixun_v6.4.10_release_20160728.apk", "https://release.vendor.example/images/newmixun48x48.png", 0, -1, null);
                            RecommendInfo tempInfoPH = new RecommendInfo(null, "加密电话(新)", "org.rennenix.priv", "https://release.vendor.example/market/download/18/priv_phone-0.5.7.4-20160727-3.apk", "https://release.vendor.example/images/newphone48x48.png", 0, -1, null);
                            RecommendInfo tempInfoOD = new RecommendInfo(null, "安全令牌", "org.rennenix.otpclient", "https://release.vendor.example/market/download/12/OtpClient2-20150210-1.1.apk", "https://release.vendor.example/images/aqlp48x48.png", 0, -1, null);

                            recommendInfoDao.insertOrReplace(tempInfoOW);
                            recommendInfoDao.insertOrReplace(tempInfoMiX);
                            recommendInfoDao.insertOrReplace(tempInfoMiXC);
                            recommendInfoDao.insertOrReplace(tempInfoPH);
                            recommendInfoDao.insertOrReplace(tempInfoOD);

                            //请求后直接加载的数据
                            recommendInfoArrayList.add(tempInfoOW);
                            recommendInfoArrayList.add(tempInfoMiX);
                            recommendInfoArrayList.add(tempInfoMiXC);
                            recommendInfoArrayList.add(tempInfoPH);
                            recommendInfoArrayList.add(tempInfoOD);
                            Log.v(TAG, "走自定义数据");
                        }

                        //设置列表按钮状态
                        for (int i = 0; i < recommendInfoArrayList.size(); i++) {
                            boolean isNeedUpdate = false;//这里需要用来标记新版本的包名
                            if (isNeedUpdate) {//需要更新
                                recommendInfoArrayList.get(i).setStatus(Constants.BtnStatus.UPDATE.statusId);
                            } else {
                                if (UIHelper.checkApkIsInstallByPk(recommendInfoArrayList.get(i).getPackageName())) {//已安装
                                    recommendInfoArrayList.get(i).setDownloadId(-1);//无id
                                    recommendInfoArrayList.get(i).setStatus(Constants.BtnStatus.OPEN.statusId);
                                } else {//未安装
                                    int fileStatus = FileUtils.haveThisFile(recommendInfoArrayList.get(i).getDownloadPath());
                                    if (fileStatus == Constants.OtherAppStatus.DOWNLOAD_COMPLETE) {//sd卡有
                                        recommendInfoArrayList.get(i).setDownloadId(-1);//无id
                                        recommendInfoArrayList.get(i).setStatus(Constants.BtnStatus.INSTALL.statusId);
                                    } else if (fileStatus == Constants.OtherAppStatus.NOT_DOWNLOAD) {//sd卡没有
                                        if (recommendInfoArrayList.get(i).getStatus() == Constants.BtnStatus.CONTINUE.statusId || recommendInfoArrayList.get(i).getStatus() == Constants.BtnStatus.PAUSE.statusId) {

                                        } else {
                                            recommendInfoArrayList.get(i).setDownloadId(-1);//无id
                                            recommendInfoArrayList.get(i).setStatus(Constants.BtnStatus.DOWNLOAD.statusId);
                                        }
                                    }
                                }

                            }
                        }
                        //请求结果没有抛出异常
                        loadError = false;
                    } catch (Exception e) {
                        // Any exception from the query, the inserts or the status checks lands
                        // here. showErrorView posts to the UI thread, so calling it from this
                        // background thread is allowed. Rows added before the failure are still
                        // returned.
                        e.printStackTrace();
                        loadError = true;
                        //请求出错显示异常界面
                        mContext.showErrorView(true);
                    }

                    return recommendInfoArrayList;
                }

                @Override
                protected void onPostExecute(ArrayList<RecommendInfo> recommendInfoArrayList) {
                    super.onPostExecute(recommendInfoArrayList);
                    // An empty result after an exception shows no empty view, which leaves the
                    // error view requested in doInBackground as the only one shown.
                    if (recommendInfoArrayList.size() > 0) {
                        //请求有数据就隐藏空数据界面
                        mContext.showEmptyView(false);
                        adapter.initData(recommendInfoArrayList);
                    } else {
                        //如果没有异常
                        if (!loadError) {
                            //请求无数据显示空数据界面
                            mContext.showEmptyView(true);
                        }
                    }
                    Log.v(TAG, "提示加载完成");
                    //结束加载
                    mContext.onLoadFinished();
                    // Cleared only here; a task cancelled by onDestroy never reaches this point,
                    // and the activity drops the presenter after that.
                    isRefreshing = false;
                }
            }.execute();

        }
    }

    /**
     * 这个方法应该在activity的onDestroy里面被调用
     */
    public void onDestroy() {
        // The adapter is released first, then tagged requests are cancelled, then the task is
        // cancelled with false. That lets a running doInBackground finish but skips onPostExecute,
        // so the released adapter is not given data.
        adapter.onDestroy();
        //取消访问
        okHttpHelper.cancelTag(GET_RECOMMEND_TAG);

        if (asyncTask != null) {
            asyncTask.cancel(false);
        }
        asyncTask = null;

    }

}
