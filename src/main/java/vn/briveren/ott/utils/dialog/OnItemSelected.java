/*
 * Receives a tapped list item's text and its zero-based position.
 */
package vn.briveren.ott.utils.dialog;

public interface OnItemSelected {
    void onSelected(String item, int position);
}
