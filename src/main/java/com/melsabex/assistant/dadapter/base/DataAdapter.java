/*
 * Adapts a list of AdapterItems for a list widget by giving each row view one ItemClickHelper
 * holder. getView builds a holder by reflection from the class registered for the item's view
 * type, lets it make or inflate the row, runs initViews and tags the row with an ItemHolder; on
 * reuse it takes the holder back from that tag. On every bind the listener and tag are handed to
 * the holder before bindData. Every position lookup goes through getDataItem, which maps a bad
 * position to null.
 */
package com.melsabex.assistant.dadapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over AdapterItems. Each item's view type selects a holder class from the given
 * array (view type to ItemClickHelper subclass). The adapter keeps the list it is given, so
 * callers change that list and then call notifyDataSetChanged.
 */
public class DataAdapter extends BaseAdapter {

    private final Context context;
    private final List<? extends AdapterItem> dataList;
    private final SparseArray<?> holderClasses;
    private final ItemClickHelper.ItemLongClickListener itemClickListener;
    private String tag;

    public DataAdapter(Context context, List<? extends AdapterItem> dataList, SparseArray<?> holderClasses,
            ItemClickHelper.ItemLongClickListener itemClickListener) {
        this.context = context;
        this.dataList = dataList;
        this.holderClasses = holderClasses;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Tags the image loads of this adapter's rows (holders read it as getImageTag()).
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<? extends AdapterItem> getDataList() {
        return dataList;
    }

    public AdapterItem getDataItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing; getItem,
        // getItemViewType and isEnabled all come through here, so such positions read as view type
        // 0 and disabled.
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = getDataItem(position);
        return item == null ? 0 : item.getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // For holder keys 0, 1 and 5 the size is 3 and the last key 5, so the count is max(3, 6) =
        // 6 and type 5 stays in range; with no holders 1 is returned, since a list adapter must
        // report at least one view type.
        int size = holderClasses == null ? 0 : holderClasses.size();
        // Keys are sorted ascending, so the last key bounds every view type.
        return size == 0 ? 1 : Math.max(size, holderClasses.keyAt(size - 1) + 1);
    }

    @Override
    public boolean isEnabled(int position) {
        AdapterItem item = getDataItem(position);
        return item != null && item.isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item = getDataItem(position);
        ItemClickHelper holder;
        // A row whose tag is not an ItemHolder was not built here, so it is not reused and a fresh
        // holder and view are made; a recycled row is taken to match this position's view type,
        // which the list ensures by recycling rows per getItemViewType.
        if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
            holder = createHolder(getItemViewType(position));
            View view = holder.createView();
            if (view == null) {
                // Passing the parent with false takes the parent's layout params without attaching
                // the view, which the list does itself.
                view = LayoutInflater.from(context).inflate(holder.getLayoutId(), parent, false);
            }
            holder.itemView = view;
            holder.initViews(view);
            // This tag is how later binds of the recycled row find the same holder.
            view.setTag(new ItemHolder(holder));
            convertView = view;
        } else {
            holder = ((ItemHolder) convertView.getTag()).getHolder();
        }
        // The listener and tag are passed on every bind, so a tag set after rows were built still
        // reaches them when they are next bound.
        holder.attach(itemClickListener, tag);
        holder.bindData(item, position, getCount());
        return convertView;
    }

    private ItemClickHelper createHolder(int viewType) {
        Object holderClass = holderClasses == null ? null : holderClasses.get(viewType);
        // A missing entry or a value that is not a Class fails here naming the view type;
        // newInstance needs an accessible no-arg constructor, and its checked failures are
        // rethrown unchecked.
        if (!(holderClass instanceof Class)) {
            throw new IllegalStateException("No holder class for view type " + viewType);
        }
        try {
            return (ItemClickHelper) ((Class<?>) holderClass).newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
