/*
 * Sets per-item offsets for a grid so that columns are separated by a fixed spacing and every row
 * after the first gets that spacing on top. The column comes from the adapter position modulo the
 * grid size. A flag kept between calls records that the previous item was a first column, so the
 * second-column case relies on items being offset in position order.
 */
package vn.briveren.ott.utils.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {
    private int mSizeGridSpacingPx;
    private int mGridSize;

    private boolean mNeedLeftSpacing = false;

    public ItemDecorationAlbumColumns(int gridSpacingPx, int gridSize) {
        mSizeGridSpacingPx = gridSpacingPx;
        mGridSize = gridSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float s_column = (float) parent.getWidth();
        float s_gap = mSizeGridSpacingPx * (mGridSize - 1);

        int w = parent.getWidth() / mGridSize;
        int newW = (int) ((s_column - s_gap) / mGridSize);
        // gap is how much narrower each cell must be to fit the spacing. For example, width 1000,
        // 3 columns and spacing 10 give w 333, newW 326 and gap 7, so the first column gets right
        // 7, the middle gets left 3 and right 3, and the last gets left 7.
        int gap = w - newW;

        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        if (itemPosition < mGridSize) {
            outRect.top = 0;
        } else {
            outRect.top = mSizeGridSpacingPx;
        }

        if (itemPosition % mGridSize == 0) {
            //Is first column
            outRect.left = 0;
            outRect.right = gap;
            mNeedLeftSpacing = true;
        } else if ((itemPosition + 1) % mGridSize == 0) {
            //Is last column
            mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = gap;
        } else if (mNeedLeftSpacing) {
            mNeedLeftSpacing = false;
            //Is second column
            outRect.left = mSizeGridSpacingPx - gap;
            if ((itemPosition + 2) % mGridSize == 0) {
                //Is second to last column
                outRect.right = mSizeGridSpacingPx - gap;
            } else {
                outRect.right = mSizeGridSpacingPx / 2;
            }

        } else if ((itemPosition + 2) % mGridSize == 0) {
            //Is second to last column
            mNeedLeftSpacing = false;
            outRect.left = mSizeGridSpacingPx / 2;
            outRect.right = mSizeGridSpacingPx - gap;
        } else {
            mNeedLeftSpacing = false;
            outRect.left = mSizeGridSpacingPx / 2;
            outRect.right = mSizeGridSpacingPx / 2;
        }
        outRect.bottom = 0;
    }

}
