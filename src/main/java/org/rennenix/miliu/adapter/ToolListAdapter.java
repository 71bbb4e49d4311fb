/*
 * Shows a list of tools, each row a title and an icon loaded from the tool's icon address, and
 * opens the tool's URL through an ACTION_VIEW intent when the row is tapped. Rows come straight
 * from the list given to the constructor, read by position.
 */
package org.rennenix.miliu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.R;
import org.rennenix.miliu.bean.ToolList;
import org.rennenix.miliu.holder.ToolListViewHolder;
import org.rennenix.miliu.util.DimenUtil;
import org.rennenix.miliu.util.Log;

public class ToolListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ToolListAdapter.class.getSimpleName();
    private Context context;
    private List<ToolList> toolList;



    public ToolListAdapter(Context context, List<ToolList> toolList) {
        this.context = context;
        this.toolList = toolList;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder inflates its own layout from the parent's context.
        return new ToolListViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Binds only ToolListViewHolder rows; any other holder is left unchanged.
        if (holder instanceof ToolListViewHolder) {
            ToolListViewHolder toolListViewHolder = (ToolListViewHolder) holder;

            ViewGroup.LayoutParams lp = toolListViewHolder.item.getLayoutParams();
            // Each row is fixed at 60 dp, converted to pixels for the display's density.
            lp.height = DimenUtil.dip2px(context, 60);
            toolListViewHolder.item.setLayoutParams(lp);

            final ToolList tool = toolList.get(position);
            toolListViewHolder.tv_title.setText(tool.getName());
            Log.i(TAG, "tool:" + tool);

            toolListViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is parsed at click time, so the tool captured at this bind decides
                    // where the tap goes.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tool.getUrl()));
                    context.startActivity(browserIntent);
                }
            });

            // Loads with the application instance, so the request is not tied to this adapter's
            // context.
            Glide.with(AppApplication.getInstance()).load(tool.getIcon())
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .crossFade()
                    .into(toolListViewHolder.iv_icon);

        }
    }

    @Override
    public int getItemCount() {
        return toolList.size();
    }
}
