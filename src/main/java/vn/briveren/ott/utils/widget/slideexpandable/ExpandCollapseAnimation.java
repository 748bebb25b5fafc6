package vn.briveren.ott.utils.widget.slideexpandable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view open (type 0) or shut (type 1) by animating its bottom margin between -height
 * and 0. The view must sit in a LinearLayout. A shut view ends INVISIBLE, an open one VISIBLE.
 */
public class ExpandCollapseAnimation extends Animation {

	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;

	private final View mAnimatedView;
	private final int mEndHeight;
	private final int mType;
	private final LinearLayout.LayoutParams mLayoutParams;

	public ExpandCollapseAnimation(View view, int endHeight, int type) {
		mAnimatedView = view;
		mEndHeight = endHeight;
		mType = type;
		mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (mType == EXPAND) {
			mLayoutParams.bottomMargin = -mEndHeight;
		} else {
			mLayoutParams.bottomMargin = 0;
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			if (mType == EXPAND) {
				mLayoutParams.bottomMargin = -mEndHeight + (int) (mEndHeight * interpolatedTime);
			} else {
				mLayoutParams.bottomMargin = -(int) (mEndHeight * interpolatedTime);
			}
			mAnimatedView.requestLayout();
		} else {
			if (mType == EXPAND) {
				mLayoutParams.bottomMargin = 0;
			} else {
				mLayoutParams.bottomMargin = -mEndHeight;
				mAnimatedView.setVisibility(View.INVISIBLE);
			}
			mAnimatedView.requestLayout();
		}
	}
}
