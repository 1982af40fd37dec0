/* Stand-in for the MultiChoiceAdapter library, which no registry serves: written from its callers here. */
package com.manuelpeinado.multichoiceadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

/**
 * An adapter whose items are checked by a long press, which starts an action mode; while it lasts
 * a tap toggles an item too. Ending the action mode unchecks every item.
 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String CHECKED_ITEMS = "mca__checked_items";

    private final Set<Long> checkedItems = new HashSet<>();
    private AdapterView<? super BaseAdapter> adapterView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ActionMode actionMode;

    public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getLongArray(CHECKED_ITEMS) != null) {
            for (long id : savedInstanceState.getLongArray(CHECKED_ITEMS)) {
                checkedItems.add(id);
            }
        }
    }

    public void save(Bundle outState) {
        long[] ids = new long[checkedItems.size()];
        int i = 0;
        for (long id : checkedItems) {
            ids[i++] = id;
        }
        outState.putLongArray(CHECKED_ITEMS, ids);
    }

    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        this.adapterView = adapterView;
        adapterView.setAdapter(this);
        adapterView.setOnItemClickListener(this);
        adapterView.setOnItemLongClickListener(this);
        updateActionMode();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public Context getContext() {
        return adapterView.getContext();
    }

    public Set<Long> getCheckedItems() {
        return new HashSet<>(checkedItems);
    }

    public int getCheckedItemCount() {
        return checkedItems.size();
    }

    public boolean isChecked(long id) {
        return checkedItems.contains(id);
    }

    public void setItemChecked(long id, boolean checked) {
        if (checked) {
            checkedItems.add(id);
        } else {
            checkedItems.remove(id);
        }
        updateActionMode();
        notifyDataSetChanged();
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode != null) {
            setItemChecked(id, !isChecked(id));
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        setItemChecked(id, !isChecked(id));
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        View checkable = view instanceof Checkable || !(view instanceof ViewGroup) ? view : ((ViewGroup) view).getChildAt(0);
        if (checkable instanceof Checkable) {
            ((Checkable) checkable).setChecked(isChecked(getItemId(position)));
        }
        return view;
    }

    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);

    private void updateActionMode() {
        if (checkedItems.isEmpty()) {
            finishActionMode();
            return;
        }
        if (actionMode == null && adapterView != null) {
            actionMode = ((Activity) getContext()).startActionMode(this);
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(checkedItems.size()));
        }
    }
}
