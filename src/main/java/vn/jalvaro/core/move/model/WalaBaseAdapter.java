/*
 * Android list adapter that reads rows from a BaseModelList by position. filterList feeds getCount
 * and getItem, and originalList keeps the list given at construction; both start as the same
 * object. Subclasses supply a BaseFilter through getBaseFilter. Its publishResults swaps
 * filterList for the filtered list and redraws, leaving originalList untouched for the next filter
 * pass.
 */
package vn.jalvaro.core.move.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import vn.briveren.ott.AppLog;

public abstract class WalaBaseAdapter<T extends BaseModelList> extends BaseAdapter implements Filterable {	
	/*
	 * Props
	 */
	protected LayoutInflater inflater = null;		
	protected T filterList = null;		
	protected T originalList = null;	
	
	/*
	 * Constructor
	 */
	public WalaBaseAdapter(Context context, T list){
		inflater = LayoutInflater.from(context);
		filterList = list;
		originalList = list;
	}
	 
	public void refresh() {
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return filterList == null ? 0 : filterList.mapSize() ;
	}
	
	@Override
	public BaseModel getItem(int position) {
		// A negative position passes this check, but BaseModelList.get(int) returns null for it.
		if(filterList != null && filterList.mapSize() > position){
			return filterList.get(position);
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items move or the filter
		// changes.
		return position;
	}	
	
	
	@Override
	public Filter getFilter() {
		return getBaseFilter();
	}
	
	public abstract <H extends WalaBaseAdapter<T>.BaseFilter> H getBaseFilter();
	
	public abstract class BaseFilter extends Filter {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {			
			// A null result only logs a warning; the current rows stay shown.
			if(results == null){
				AppLog.tagApp().detailWarning("filter result is null");
				return;
			}
			
			filterList = (T) results.values;			
			notifyDataSetChanged();
		}
	}
}
