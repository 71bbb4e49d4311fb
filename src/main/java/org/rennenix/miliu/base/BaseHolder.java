package org.rennenix.miliu.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

/**
 * RecyclerView 的 ViewHolder 基类, 构造时把子类的 @BindView 字段绑定到 itemView 中的控件.
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
