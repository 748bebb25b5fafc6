/*
 * Adapter base that lets each row slide a hidden part open or shut, and closes the previously open
 * row when another one opens. enableFor takes a row view and its position. It finds the toggle
 * button and the expandable view by id. It measures the expandable view once to fix viewHeights
 * for all rows, applies the open or closed state from the openItems bit set, and sets the click
 * handler. A click flips the bit, collapses the earlier open row, runs ExpandCollapseAnimation and
 * notifies the listener. SavedState carries lastOpenPosition and openItems through a Parcel.
 */
package vn.briveren.ott.utils.widget.slideexpandable;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.BitSet;

import vn.briveren.ott.R;
import vn.briveren.ott.model.ContactList;
import vn.jalvaro.core.move.model.WalaBaseAdapter;

public abstract class SlideExpandableListAdapter extends WalaBaseAdapter<ContactList> {

	/**
	 * View of the open row while it is still bound to that position; it is cleared when the view
	 * is recycled for another row, even though lastOpenPosition stays set.
	 */
	private View lastOpen = null;
	/**
	 * -1 means no row is open; isAnyItemExpanded reads only this.
	 */
	private int lastOpenPosition = -1;
	private int animationDuration = 330;
	private BitSet openItems = new BitSet();
	/**
	 * Measured height of the expandable view, taken from the first row bound and then used for
	 * every row; -1 until measured.
	 */
	private int viewHeights = -1;
	private int toggle_button_id;
	private int expandable_view_id;
	private OnItemExpandCollapseListener expandCollapseListener;
	/**
	 * Assigned by callers; animateView scrolls after an expand only when this is a ListView.
	 */
	public ViewGroup parent;

	/**
	 * Reads the format writeBitSet writes: a count, then that many bit indices. A null parcel
	 * gives an empty set. For example, 2, 3, 7 restores bits 3 and 7.
	 */
	private static BitSet readBitSet(Parcel src) {

		BitSet set = new BitSet();

		if (src == null) return set;

		int nextSetBit = -1;
		int len = src.readInt();

		for (int i = 0; i < len; i++) {
			nextSetBit = src.readInt();
			set.set(nextSetBit);
		}

		return set;
	}

	/**
	 * Writes the cardinality, then each set index in ascending order, by calling nextSetBit from
	 * the previous index plus one; for bits {3, 7} this writes 2, 3, 7.
	 */
	private static void writeBitSet(Parcel dest, BitSet set) {

		if (dest == null || set == null) return;

		int nextSetBit = -1;
		int len = set.cardinality();
		dest.writeInt(len);

		for (int i = 0; i < len; i++) {
			nextSetBit = set.nextSetBit(nextSetBit + 1);
			dest.writeInt(nextSetBit);
		}
	}

	public SlideExpandableListAdapter(Context context, ContactList data) {
		// Uses the default toggle button and expandable view ids.
		this(context, R.id.expandable_toggle_button, R.id.expandable, data);
	}

	public SlideExpandableListAdapter(Context context, int toggle_button_id, int expandable_view_id, ContactList data) {
		super(context, data);
		this.toggle_button_id = toggle_button_id;
		this.expandable_view_id = expandable_view_id;
	}

	public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
		expandCollapseListener = listener;
	}

	public void removeItemExpandCollapseListener() {
		expandCollapseListener = null;
	}

	/**
	 * Type 0 means expand and 1 means collapse, the same codes that animateView and the click
	 * handler use; any other value notifies nothing.
	 */
	private void notifiyExpandCollapseListener(int type, View view, int position) {
		if (expandCollapseListener != null) {
			if (type == 0) {
				expandCollapseListener.onExpand(view, position);
			}
			else if (type == 1) {
				expandCollapseListener.onCollapse(view, position);
			}
		}
	}

	public interface OnItemExpandCollapseListener {

		void onExpand(View itemView, int position);

		void onCollapse(View itemView, int position);
	}

	public View getExpandToggleButton(View parent) {

		return parent.findViewById(toggle_button_id);
	}

	public View getExpandableView(View parent) {

		return parent.findViewById(expandable_view_id);
	}

	/**
	 * Get the animation duration
	 *
	 * @return int duration in millisecond
	 */
	public int getAnimationDuration() {

		return animationDuration;
	}

	/**
	 * Set the animation duration
	 *
	 * @param animationDuration - in milliseconds
	 */
	public void setAnimationDuration(int animationDuration) {
		// Zero is allowed and turns off the visible slide; negative values are rejected.
		if (animationDuration < 0) throw new IllegalArgumentException("Duration is less than zero");

		this.animationDuration = animationDuration;
	}

	/**
	 * Check if any item is expanded
	 *
	 * @return boolean
	 */
	public boolean isAnyItemExpanded() {
		return !(lastOpenPosition == -1);
	}

	public void enableFor(View parent, final int position) {

		final View target = getExpandToggleButton(parent);
		final View view = getExpandableView(parent);
		// Measured only for the first row bound, so that the private enableFor can read its
		// measured height.
		if (viewHeights == -1) {
			view.measure(parent.getWidth(), parent.getHeight());
		}

		enableFor(target, view, position);
		// The row is laid out again after the first measure so that the margin just set takes
		// effect.
		if (viewHeights == -1) {
			view.requestLayout();
		}
	}

	private void enableFor(final View button, final View target, final int position) {

		// A recycled view that held the open row now shows another position, so it must no longer
		// count as the open view.
		if (target == lastOpen && position != lastOpenPosition) {
			lastOpen = null;
		}

		// When the open position is bound again, its current view becomes lastOpen, so a later
		// collapse animates the view on screen.
		if (position == lastOpenPosition) {
			lastOpen = target;
		}

		// The first row fixes viewHeights before updateExpandable, which needs it for the closed
		// row's negative margin.
		if (viewHeights == -1) {
			viewHeights = target.getMeasuredHeight();
			updateExpandable(target, position);
		}
		else {
			updateExpandable(target, position);
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				Animation a = target.getAnimation();

				// A click during a running slide is held back: it is replayed through performClick
				// when that animation ends, so the state flips only after the slide finishes.
				if (a != null && a.hasStarted() && !a.hasEnded()) {
					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.performClick();
						}
					});
					return;
				}
				else {
					target.setAnimation(null);
				}

				// A visible expandable view means the row is open, so the click collapses it (1);
				// otherwise it expands it (0).
				int type = target.getVisibility() == View.VISIBLE ? 1 : 0;
				if (type == 0) {
					openItems.set(position, true);
				}
				else {
					openItems.set(position, false);
				}

				{
					if (type == 0) {
						// When another row opens, the old open row is closed: its view is animated
						// shut only if it is still bound, but its bit is cleared either way.
						if (lastOpenPosition != -1 && lastOpenPosition != position) {
							if (lastOpen != null) {
								animateView(lastOpen, 1);
								notifiyExpandCollapseListener(1, lastOpen, lastOpenPosition);
							}
							openItems.set(lastOpenPosition, false);
						}
						lastOpen = target;
						lastOpenPosition = position;
					}
					else {
						// Collapsing a row that is not lastOpenPosition leaves lastOpenPosition
						// unchanged.
						if (lastOpenPosition == position) lastOpenPosition = -1;
					}

					animateView(target, type);
					notifiyExpandCollapseListener(type, target, position);
				}
			}

		});
	}

	private void updateExpandable(final View target, final int position) {

		// The expandable view must sit in a LinearLayout, because its layout params are cast to
		// that type.
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();

		if (openItems.get(position)) {
			target.setVisibility(View.VISIBLE);
			params.bottomMargin = 0;
		}
		else {
			target.setVisibility(View.INVISIBLE);
			// A margin of minus viewHeights pulls the following content up over the invisible
			// view, so a closed row takes no space; for a 120 px view the margin is -120.
			params.bottomMargin = 0 - viewHeights;
		}
	}

	private void animateView(final View target, final int type) {

		// Every row animates with the shared viewHeights and the type code, 0 for expand and 1 for
		// collapse.
		Animation anim = new ExpandCollapseAnimation(target, viewHeights, type);
		anim.setDuration(getAnimationDuration());
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After an expand, the list scrolls by the view's bottom within its row when the
				// view is fully off screen or its visible bottom lines up with the list's visible
				// bottom.
				if (type == 0 && parent instanceof ListView) {
					ListView listView = ((ListView) parent);
					int actionBarBottom = target.getBottom();
					Rect hitRect = new Rect();
					boolean isInView = target.getGlobalVisibleRect(hitRect);
					Rect listViewRect = new Rect();
					listView.getGlobalVisibleRect(listViewRect);

					if (!isInView) {
						listView.smoothScrollBy(actionBarBottom, getAnimationDuration());
					}
					else if (listViewRect.bottom == hitRect.bottom) {
						listView.smoothScrollBy(actionBarBottom, getAnimationDuration());
					}
				}
			}
		});
		target.startAnimation(anim);

	}

	/**
	 * Collapses the open row without notifying the listener and returns whether one was open; the
	 * bit is cleared even if the view is no longer bound.
	 */
	public boolean collapseLastOpen() {
		if (isAnyItemExpanded()) {
			if (lastOpen != null) {
				animateView(lastOpen, 1);
			}
			openItems.set(lastOpenPosition, false);
			lastOpenPosition = -1;
			return true;
		}

		return false;
	}

	/**
	 * The parcel order is the base state, then lastOpenPosition, then the bit set, and the Parcel
	 * constructor must read them in that same order.
	 */
	static class SavedState extends View.BaseSavedState {
		/**
		 * BitSet to store the open items
		 */
		public BitSet openItems = null;

		/**
		 * last open position
		 */
		public int lastOpenPosition = -1;

		/**
		 * Constructor called from {@link SlideExpandableListAdapter#onSaveInstanceState(Parcelable)}
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			lastOpenPosition = in.readInt();
			openItems = SlideExpandableListAdapter.readBitSet(in);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(lastOpenPosition);
			SlideExpandableListAdapter.writeBitSet(dest, openItems);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	public Parcelable onSaveInstanceState(Parcelable superState) {
		SavedState ss = new SavedState(superState);

		ss.lastOpenPosition = this.lastOpenPosition;
		// The adapter's own BitSet instance is stored, so toggles made before the parcel is
		// written are still included.
		ss.openItems = this.openItems;

		return ss;
	}

	/**
	 * Only the positions are replaced; lastOpen and viewHeights are left as they are, so rows take
	 * on the restored state as enableFor binds them again.
	 */
	public void onRestoreInstanceState(SavedState ss) {
		if (ss != null) {
			this.lastOpenPosition = ss.lastOpenPosition;
			this.openItems = ss.openItems;
		}
	}
}
