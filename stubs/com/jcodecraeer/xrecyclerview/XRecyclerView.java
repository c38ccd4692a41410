/* Stand-in for com.jcodecraeer:xrecyclerview (XRecyclerView): a RecyclerView with header views and a load-more footer. */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;

    /** Position 0 is always the (pull-down) refresh header, as in the library; headers added follow it. */
    private final List<View> headers = new ArrayList<View>();
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    private LoadingListener loadingListener;
    private Adapter inner;
    private WrapAdapter wrap;
    private LinearLayout footer;
    private ProgressBar footerProgress;
    private TextView footerText;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrap != null) wrap.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrap != null) wrap.notifyItemRangeChanged(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrap != null) wrap.notifyItemRangeInserted(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrap != null) wrap.notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context);
        footerText = new TextView(context);
        footerText.setText("正在加载...");
        footer.addView(footerProgress);
        footer.addView(footerText);
        footer.setVisibility(GONE);
        View refreshHeader = new View(context);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headers.add(refreshHeader);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (wrap != null) wrap.notifyDataSetChanged();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) footer.setVisibility(GONE);
    }

    /** The library draws one of several spinner animations; the stand-in has the platform spinner only. */
    public void setLaodingMoreProgressStyle(int style) {
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footer.setVisibility(GONE);
    }

    public void noMoreLoading() {
        isLoadingData = false;
        isNoMore = true;
        footerProgress.setVisibility(GONE);
        footerText.setText("没有更多了");
        footer.setVisibility(VISIBLE);
    }

    public void refreshComplete() {
        isNoMore = false;
        footerProgress.setVisibility(VISIBLE);
        footerText.setText("正在加载...");
        footer.setVisibility(GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(observer);
        inner = adapter;
        wrap = new WrapAdapter();
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(wrap);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || !loadingMoreEnabled || isNoMore)
            return;
        LayoutManager lm = getLayoutManager();
        int last;
        if (lm instanceof GridLayoutManager) last = ((GridLayoutManager) lm).findLastVisibleItemPosition();
        else if (lm instanceof LinearLayoutManager) last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        else return;
        if (lm.getChildCount() > 0 && last >= lm.getItemCount() - 1 && lm.getItemCount() > lm.getChildCount()) {
            isLoadingData = true;
            footerProgress.setVisibility(VISIBLE);
            footerText.setText("正在加载...");
            footer.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return headers.size() + (inner == null ? 0 : inner.getItemCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) return TYPE_HEADER_BASE + position;
            int p = position - headers.size();
            if (inner != null && p < inner.getItemCount()) return inner.getItemViewType(p);
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) return new ViewHolder(footer) {
            };
            if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < headers.size())
                return new ViewHolder(headers.get(viewType - TYPE_HEADER_BASE)) {
                };
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int p = position - headers.size();
            if (p >= 0 && inner != null && p < inner.getItemCount()) inner.onBindViewHolder(holder, p);
        }
    }
}
