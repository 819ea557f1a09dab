/* Stand-in for the RealmRecyclerViewAdapter of Realm's Android adapters, which no registry
 * serves: a RecyclerView adapter over RealmResults. */
package io.realm;

import android.support.v7.widget.RecyclerView;

/**
 * With autoUpdate the adapter calls notifyDataSetChanged after every commit of the store that is
 * current when it is built (synchronously, inside commitTransaction).
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmObject, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private RealmResults<T> adapterData;
    // The store only keeps a weak reference, so this field ties the listener to the adapter.
    private final Runnable listener = this::notifyDataSetChanged;

    public RealmRecyclerViewAdapter(RealmResults<T> data, boolean autoUpdate) {
        adapterData = data;
        if (autoUpdate)
            Realm.store().addListener(listener);
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    public T getItem(int index) {
        return adapterData == null ? null : adapterData.get(index);
    }

    public RealmResults<T> getData() {
        return adapterData;
    }

    public void updateData(RealmResults<T> data) {
        adapterData = data;
        notifyDataSetChanged();
    }
}
