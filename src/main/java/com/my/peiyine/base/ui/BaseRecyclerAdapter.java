/*
 * Base RecyclerView adapter whose view holders attach item and child click and long-click
 * listeners when each holder is constructed. Because that hookup happens at construction, every
 * listener setter refuses to run while the adapter is attached. Attaching also installs the layout
 * manager from createLayoutManager when the RecyclerView has none. onBindViewHolder records the
 * offset between the bind position and the holder's adapter position, and the click handlers use
 * it to report positions. Resource, string, service and color lookups are delegated to
 * CompatHelper.
 */
package com.my.peiyine.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.my.peiyine.support.AuthUiBridge;
import com.my.peiyine.support.CompatHelper;

public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter<?>.BaseViewHolder> extends Adapter<VH> implements AuthUiBridge {

    /**
     * Set while attached and null otherwise; it serves as the inflation parent and is passed to
     * every listener.
     */
    private RecyclerView recyclerView;
    private final Context context;
    /**
     * Shared by all holders and overwritten on each bind. For example, binding position 5 to a
     * holder at adapter position 3 stores 2, and getBindingPosition then adds 2 to the layout
     * position.
     */
    private int positionOffset = 0;
    private OnItemClickListener itemClickListener;
    /**
     * Keyed by child view id; putting the same id again replaces the earlier listener.
     */
    private SparseArray<OnChildClickListener> childClickListeners;
    private OnItemLongClickListener itemLongClickListener;
    private SparseArray<OnChildLongClickListener> childLongClickListeners;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        if (context == null) {
            // A null context is rejected up front, since inflation and the layout manager depend
            // on it.
            throw new IllegalArgumentException("are you ok?");
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    private void checkNotAttached() {
        // Holders wire their listeners only when constructed, so registering after attachment
        // would miss existing holders; this throws IllegalStateException instead.
        if (recyclerView != null) {
            throw new IllegalStateException("are you ok?");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // An existing layout manager is kept, and a null result from createLayoutManager leaves
        // none installed.
        if (this.recyclerView.getLayoutManager() == null) {
            LayoutManager mLayoutManager = createLayoutManager(context);
            if (mLayoutManager != null) {
                this.recyclerView.setLayoutManager(mLayoutManager);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        checkNotAttached();
        itemClickListener = listener;
    }

    public void setChildClickListener(int id, OnChildClickListener listener) {
        checkNotAttached();
        if (childClickListeners == null) {
            childClickListeners = new SparseArray<>();
        }
        childClickListeners.put(id, listener);
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        checkNotAttached();
        itemLongClickListener = listener;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        // Clearing this re-enables the listener setters after detachment.
        recyclerView = null;
    }

    public void setChildLongClickListener(int id, OnChildLongClickListener listener) {
        checkNotAttached();
        if (childLongClickListeners == null) {
            childLongClickListeners = new SparseArray<>();
        }
        childLongClickListeners.put(id, listener);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Final, so subclasses bind through BaseViewHolder.bindView and the offset is always
        // recorded first.
        positionOffset = position - holder.getAdapterPosition();
        holder.bindView(position);
    }

    public abstract class BaseViewHolder extends ViewHolder implements OnClickListener, OnLongClickListener {

        public BaseViewHolder(View itemView) {
            super(itemView);
            // Reads the outer adapter's listener fields, so a holder hooks up only the listeners
            // registered before it was created.
            if (itemClickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (itemLongClickListener != null) {
                itemView.setOnLongClickListener(this);
            }
            if (childClickListeners != null) {
                View child;
                for (int i = 0; i < childClickListeners.size(); i++) {
                    // An id not present in this layout yields null and is skipped.
                    child = findView(childClickListeners.keyAt(i));
                    if (child != null) {
                        child.setOnClickListener(this);
                    }
                }
            }
            if (childLongClickListeners != null) {
                View child;
                for (int i = 0; i < childLongClickListeners.size(); i++) {
                    child = findView(childLongClickListeners.keyAt(i));
                    if (child != null) {
                        child.setOnLongClickListener(this);
                    }
                }
            }
        }

        public BaseViewHolder(int layoutID) {
            // Inflates with recyclerView as the parent for layout parameters but without
            // attaching; if the adapter is detached the parent is null.
            this(LayoutInflater.from(getContext()).inflate(layoutID, recyclerView, false));
        }

        @Override
        public void onClick(View view) {
            int position = getBindingPosition();
            // Positions outside 0 to getItemCount()-1 are ignored, so clicks on stale holders do
            // nothing.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // Identity with the item view selects the item listener; any other view is routed by
            // its id to the child listeners.
            if (view == getItemView()) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, position);
                }
            } else {
                if (childClickListeners != null) {
                    OnChildClickListener listener = childClickListeners.get(view.getId());
                    if (listener != null) {
                        listener.onChildClick(recyclerView, view, position);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getBindingPosition();
            if (position < 0 || position >= getItemCount()) {
                return false;
            }
            if (view == getItemView()) {
                if (itemLongClickListener != null) {
                    // The listener's return value decides whether the long click is consumed; with
                    // no matching listener, false is returned and it is not consumed.
                    return itemLongClickListener.onItemLongClick(recyclerView, view, position);
                }
            } else {
                if (childLongClickListeners != null) {
                    OnChildLongClickListener listener = childLongClickListeners.get(view.getId());
                    if (listener != null) {
                        return listener.onChildLongClick(recyclerView, view, position);
                    }
                }
            }
            return false;
        }

        /**
         * @return 子类holder对应的条目
         */
        public final View getItemView() {
            return itemView;
        }

        /**
         * @param id ID
         * @param <V> 任意类型的View
         * @return 与id对应的View
         */
        public final <V extends View> V findView(int id) {
            return getItemView().findViewById(id);
        }

        /**
         * 在bindView()方法中有效的position
         *
         * @return 当前条目的position
         */
        protected final int getBindingPosition() {
            // Adds the offset from the most recent bind to the layout position.
            return getLayoutPosition() + positionOffset;
        }

        public abstract void bindView(int position);
    }

    protected LayoutManager createLayoutManager(Context context) {
        // Default vertical linear layout; subclasses can override this and return null to install
        // nothing.
        return new LinearLayoutManager(context);
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView parent, View view, int position);
    }

    public interface OnChildClickListener {

        void onChildClick(RecyclerView parent, View view, int position);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView parent, View view, int position);
    }

    public interface OnChildLongClickListener {

        boolean onChildLongClick(RecyclerView parent, View view, int position);
    }

    @Override
    public Resources getResources() {
        // Delegates to CompatHelper with this adapter as the bridge, which supplies the context
        // from getContext().
        return CompatHelper.resourcesOf(this);
    }

    @Override
    public String getString(int id) {
        return CompatHelper.stringOf(this, id);
    }

    @Override
    public Object getService(Class type) {
        return CompatHelper.serviceOf(this, type);
    }

    @Override
    public int getColor(int position) {
        return CompatHelper.colorOf(this, position);
    }
}
