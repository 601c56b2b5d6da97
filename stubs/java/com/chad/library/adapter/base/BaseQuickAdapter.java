/* Stand-in for the BaseRecyclerViewAdapterHelper library (BaseQuickAdapter): written from the
 * app's callers. A RecyclerView adapter over a list: it inflates one item layout per row and
 * hands each row to convert(), and it adds the members the app calls: a header row, an empty
 * view, item clicks and a "load more" row at the end of the list. */
package com.chad.library.adapter.base;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows, in order: the header row (when header views were added), then one row per data item
 * (or, while the data is empty and an empty view is set, the empty view instead), then the
 * load-more row (when a load-more listener is set and the data is not empty).
 *
 * @param <T> the data item type
 * @param <K> the view holder type; {@link #createBaseViewHolder(View)} builds it from a View
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int ITEM_VIEW = 0;
    private static final int HEADER_VIEW = 0x111;
    private static final int LOADING_VIEW = 0x222;
    private static final int EMPTY_VIEW = 0x555;

    private static final int LOAD_MORE_DEFAULT = 1;
    private static final int LOAD_MORE_LOADING = 2;
    private static final int LOAD_MORE_FAIL = 3;
    private static final int LOAD_MORE_END = 4;

    /** Called when item row {@code position} (counted without the header row) is clicked. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Called when the load-more row comes into view: the listener loads the next page. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected int mLayoutResId;
    protected List<T> mData;

    private LinearLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;
    private boolean mHeadAndEmptyEnable;
    private OnItemClickListener mOnItemClickListener;

    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private int mLoadMoreStatus = LOAD_MORE_DEFAULT;
    private boolean mLoadMoreEndGone;

    /**
     * @param layoutResId the item layout inflated for each data row
     * @param data the list the adapter shows; it is kept, not copied (null means empty)
     */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** For subclasses that build their rows in {@link #onCreateDefViewHolder}. */
    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Binds one data item to its row. */
    protected abstract void convert(K helper, T item);

    // ---------------------------------------------------------------- data

    /** Shows this list (kept, not copied; null means empty) and resets the load-more state. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        mLoadMoreEndGone = false;
        notifyDataSetChanged();
    }

    /** Appends these items after the current ones. */
    public void addData(Collection<? extends T> newData) {
        int oldSize = mData.size();
        mData.addAll(newData);
        if (oldSize == 0) {
            // The empty view and the load-more row depend on whether there is any data.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(headerCount() + oldSize, newData.size());
        }
    }

    // ---------------------------------------------------------------- header and empty view

    /** Adds a view at the end of the header row (the header row sits above all items). */
    public void addHeaderView(View header) {
        // The header row here is always a vertical LinearLayout and each view is appended at its
        // end; the library's addHeaderView also takes an insertion index and an orientation, and
        // returns the index it used, where this one returns nothing.
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        if (mHeaderLayout.getChildCount() == 1 && headerRowCount() == 1) {
            notifyItemInserted(0);
        }
    }

    /** Removes every header view (and with them the header row). */
    public void removeAllHeaderView() {
        if (headerCount() == 0) {
            return;
        }
        boolean shown = headerRowCount() == 1;
        mHeaderLayout.removeAllViews();
        if (shown) {
            notifyItemRemoved(0);
        }
    }

    /** The view shown in place of the items while the data is empty. */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * @param isHeadAndEmpty whether the header row stays above the empty view while the data is
     *         empty (otherwise the empty view is shown alone)
     * @param isFootAndEmpty the same for footer views; this adapter has no footer views, so it
     *         changes nothing
     */
    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        mHeadAndEmptyEnable = isHeadAndEmpty;
        if (isEmptyMode()) {
            notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------- clicks

    /** Set it before the rows are created (before setAdapter): rows bind it when created. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    // ---------------------------------------------------------------- load more

    /**
     * Adds the load-more row below the items. When it comes into view the listener is called
     * (posted on {@code recyclerView}); the caller then reports {@link #loadMoreComplete()},
     * {@link #loadMoreEnd(boolean)} or {@link #loadMoreFail()}.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int before = loadMoreRowCount();
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        mLoadMoreEndGone = false;
        notifyLoadMoreRow(before);
    }

    /** The page has loaded and more may follow: the row asks again when it is next shown. */
    public void loadMoreComplete() {
        int before = loadMoreRowCount();
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        notifyLoadMoreRow(before);
    }

    /** There is nothing more to load: the row says so, or goes away when {@code gone}. */
    public void loadMoreEnd(boolean gone) {
        int before = loadMoreRowCount();
        mLoadMoreStatus = LOAD_MORE_END;
        mLoadMoreEndGone = gone;
        notifyLoadMoreRow(before);
    }

    /** The page failed to load: the row offers a retry on click. */
    public void loadMoreFail() {
        int before = loadMoreRowCount();
        mLoadMoreStatus = LOAD_MORE_FAIL;
        notifyLoadMoreRow(before);
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (isEmptyMode()) {
            return headerRowCount() + 1;
        }
        return headerCount() + mData.size() + loadMoreRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyMode()) {
            return position < headerRowCount() ? HEADER_VIEW : EMPTY_VIEW;
        }
        if (position < headerCount()) {
            return HEADER_VIEW;
        }
        if (position - headerCount() < mData.size()) {
            return ITEM_VIEW;
        }
        return LOADING_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                return plainHolder(detached(mHeaderLayout));
            case EMPTY_VIEW:
                return plainHolder(detached(mEmptyLayout));
            case LOADING_VIEW:
                return plainHolder(createLoadMoreView(parent));
            default:
                K holder = onCreateDefViewHolder(parent, viewType);
                bindItemClick(holder);
                return holder;
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMoreView((TextView) holder.itemView);
                break;
            default:
                convert(holder, mData.get(position - headerCount()));
                break;
        }
    }

    /** Creates the holder of a data row: inflates the item layout given to the constructor. */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        return createBaseViewHolder(view);
    }

    /**
     * Wraps a row view in the holder type K that the subclass names in its
     * {@code extends BaseQuickAdapter<T, K>}; K needs a constructor taking the View (an inner
     * class of the adapter may take the adapter first).
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> holderClass = holderClass();
        if (holderClass == null || holderClass == BaseViewHolder.class) {
            return (K) new BaseViewHolder(view);
        }
        try {
            if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())) {
                Constructor<?> constructor = holderClass.getDeclaredConstructor(
                        holderClass.getEnclosingClass(), View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(this, view);
            }
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (K) constructor.newInstance(view);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName() + " around a View", e);
        }
    }

    // ---------------------------------------------------------------- internals

    private int headerCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean isEmptyMode() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    /** Whether the header row is shown now (while the empty view shows, only if enabled). */
    private int headerRowCount() {
        if (isEmptyMode() && !mHeadAndEmptyEnable) {
            return 0;
        }
        return headerCount();
    }

    private int loadMoreRowCount() {
        if (mLoadMoreListener == null || mData.isEmpty()) {
            return 0;
        }
        if (mLoadMoreStatus == LOAD_MORE_END && mLoadMoreEndGone) {
            return 0;
        }
        return 1;
    }

    private void notifyLoadMoreRow(int before) {
        int after = loadMoreRowCount();
        int position = headerCount() + mData.size();
        if (before == 1 && after == 1) {
            notifyItemChanged(position);
        } else if (before == 1) {
            notifyItemRemoved(position);
        } else if (after == 1) {
            notifyItemInserted(position);
        }
    }

    /**
     * This row is a fixed TextView with built-in padding, text size, colour and texts. The library
     * draws the load-more row from a replaceable LoadMoreView (set with setLoadMoreView) that has
     * its own layout.
     */
    private TextView createLoadMoreView(ViewGroup parent) {
        final TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.parseColor("#666666"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreStatus == LOAD_MORE_FAIL) {
                    int before = loadMoreRowCount();
                    mLoadMoreStatus = LOAD_MORE_DEFAULT;
                    notifyLoadMoreRow(before);
                }
            }
        });
        return view;
    }

    private void bindLoadMoreView(TextView view) {
        switch (mLoadMoreStatus) {
            case LOAD_MORE_FAIL:
                view.setText("加载失败，请点我重试");
                break;
            case LOAD_MORE_END:
                view.setText("没有更多数据了");
                break;
            default:
                view.setText("正在加载中...");
                break;
        }
        if (mLoadMoreStatus == LOAD_MORE_DEFAULT) {
            mLoadMoreStatus = LOAD_MORE_LOADING;
            final RequestLoadMoreListener listener = mLoadMoreListener;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        }
    }

    private void bindItemClick(final K holder) {
        if (mOnItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - headerCount());
            }
        });
    }

    /**
     * Header, empty-view and load-more rows get a plain BaseViewHolder cast to K, even when K is a
     * subclass. The library builds these holders through createBaseViewHolder, so they are of type
     * K there too.
     */
    @SuppressWarnings("unchecked")
    private K plainHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    /** The header and empty containers are single views: a new holder takes them over. */
    private static View detached(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    /** The holder class K from the subclass's {@code extends BaseQuickAdapter<T, K>}. */
    private Class<?> holderClass() {
        for (Class<?> type = getClass(); type != null && type != BaseQuickAdapter.class;
                type = type.getSuperclass()) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseQuickAdapter.class) {
                Type k = ((ParameterizedType) superType).getActualTypeArguments()[1];
                if (k instanceof Class) {
                    return (Class<?>) k;
                }
                if (k instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) k).getRawType();
                }
                return null;
            }
        }
        return null;
    }
}
