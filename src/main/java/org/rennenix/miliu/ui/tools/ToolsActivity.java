/*
 * Screen that shows the tool list in a vertical RecyclerView and offers two buttons, one opening a
 * forum page in the browser and one opening the about screen. It creates and attaches a
 * ToolPresenter during UI setup and receives results through onDataChanged. It detaches the
 * presenter in onDestroy so no callback reaches a destroyed activity.
 */
package org.rennenix.miliu.ui.tools;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.adapter.ToolListAdapter;
import org.rennenix.miliu.base.BaseToolBarActivity;
import org.rennenix.miliu.bean.ToolList;
import org.rennenix.miliu.ui.about.AboutActivity;

public class ToolsActivity extends BaseToolBarActivity implements ToolContract.View {

    private static final String TAG = ToolsActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private ToolPresenter toolPresenter;

    private ToolListAdapter mAdapter;
    private List<ToolList> toolList;

    @OnClick(R.id.bbs)
    public void onBBS(View view) {
        // ACTION_VIEW on an http URI hands the page to whatever browser app the system resolves.
        Uri uri = Uri.parse("http://bbs.vendor.example");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    @OnClick(R.id.about_us)
    public void onAboutUs(View view) {
        UIHelper.startActivity(this, AboutActivity.class);
    }

    @Override
    public int initContentView() {
        return R.layout.activity_tools;
    }

    @Override
    public void initUiAndListener() {
        toolPresenter = new ToolPresenter(this);
        // Attaching may start a network fetch; its response arrives later through onDataChanged.
        toolPresenter.attachView(this);

        // This list object is passed to the adapter and later refilled in place by onDataChanged,
        // never replaced.
        toolList = new ArrayList<>();

        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        toolPresenter.detachView();
    }

    @Override
    protected boolean haveBackBtn() {
        return true;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolbar;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    protected boolean isApplyStatusBarColor() {
        return true;
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ToolListAdapter(this, toolList);

        // 绑定toolList到RecyclerView上
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDataChanged(List<ToolList> toolList) {
        // An empty result leaves the current rows on screen. Contents are replaced with clear and
        // addAll, and only the adapter refresh is posted to the UI thread.
        if (toolList.size() > 0) {
            this.toolList.clear();
            this.toolList.addAll(toolList);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
