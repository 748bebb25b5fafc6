/*
 * A ListView paired with SlideExpandableListAdapter. It keeps a typed reference to the adapter,
 * can send item clicks to the adapter's toggle button, and can collapse the open row. It saves and
 * restores the adapter's open rows together with its own state. The adapter must be set through
 * the typed setAdapter, because collapse and the state methods use that field.
 * setItemActionListener only stores the listener and the button ids.
 */
package vn.briveren.ott.utils.widget.slideexpandable;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SlideExpandableListView extends ListView {

	public int[] buttonIds = null;
	public OnActionClickListener listener;
	public SlideExpandableListAdapter adapter;

	public interface OnActionClickListener {

		void onClick(View listView, View buttonview, int position);
	}

	public SlideExpandableListView(Context context) {
		super(context);
	}

	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemActionListener(OnActionClickListener listener, int... ids) {

		this.listener = listener;
		this.buttonIds = ids;
	}

	/**
	 * This method will collapse the last open item in the list
	 *
	 * @return boolean false -> informs the user that nothing happened, there
	 * is no open item
	 */
	public boolean collapse() {

		// Returns false when no adapter is set or no row is open.
		if (adapter != null) return adapter.collapseLastOpen();
		return false;
	}

	public void setAdapter(SlideExpandableListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public void enableExpandOnItemClick() {
		// Item clicks become clicks on the row's toggle button, so both paths share the same
		// expand logic, bookkeeping and animation.
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				((SlideExpandableListAdapter) getAdapter()).getExpandToggleButton(view).performClick();
			}
		});
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return adapter.onSaveInstanceState(super.onSaveInstanceState());
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		// A state that is not a SavedState, such as a plain ListView state, is restored normally
		// and the adapter is left alone.
		if (!(state instanceof SlideExpandableListAdapter.SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SlideExpandableListAdapter.SavedState ss = (SlideExpandableListAdapter.SavedState) state;

		// The wrapped ListView state is restored first, then the adapter's open rows.
		super.onRestoreInstanceState(ss.getSuperState());

		adapter.onRestoreInstanceState(ss);
	}
}
