/*
 * Base RecyclerView adapter over a BaseModelList that keeps an original list plus a filtered list,
 * both starting as the same object. Counts and items always come from filterList. A subclass
 * supplies its filter through getBaseFilter, and that filter's publishResults swaps in the new
 * list and redraws.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import vn.briveren.ott.AppLog;
import vn.jalvaro.core.move.model.BaseModel;
import vn.jalvaro.core.move.model.BaseModelList;

public abstract class WalaChatListAdapter<T extends BaseModelList>  extends RecyclerView.Adapter implements Filterable {
    protected T filterList = null;
    protected T originalList = null;
    protected LayoutInflater inflater = null;


    public WalaChatListAdapter(Context context, T list) {
        inflater = LayoutInflater.from(context);
        filterList = list;
        originalList = list;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getItemCount() {
        // A null list counts as empty.
        return filterList == null ? 0 : filterList.mapSize();
    }

    public BaseModel getItem(int position) {
        // A null list, or a position at or past mapSize, returns null instead of throwing.
        if (filterList == null || filterList.mapSize() <= position)
            return null;
        return filterList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        return getBaseFilter();
    }

    public abstract <H extends BaseFilter> H getBaseFilter();

    public abstract class BaseFilter extends Filter {
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null result leaves the current filtered list in place.
            if (results == null) {
                AppLog.tagApp().detailWarning("filter result is null");
                return;
            }
            // The cast is unchecked, so the subclass's performFiltering must put a T into
            // results.values.
            filterList = (T) results.values;
            notifyDataSetChanged();
        }
    }

}
