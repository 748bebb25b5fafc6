/*
 * Backs a single-choice list of temporary phones for the call lease dialog. Each row shows the
 * phone's alias with its number below, or only the number prefixed with "+" when there is no
 * alias, plus a radio button. The selected index lives in the adapter: tapping a row's radio
 * button stores that row's position and redraws all rows so only one stays checked, and
 * getSelectedTempPhone returns the phone at that index.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.model.lease.TempPhone;
import vn.jalvaro.core.move.utilities.StringUtils;

public class CallLeaseAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<TempPhone> listData;
    /**
     * Starts at the first row and is not range-checked; callers must keep it inside the list,
     * since getSelectedTempPhone uses ArrayList.get and throws on an empty list or an index past
     * the end.
     */
    int selectedPosition = 0;


    public CallLeaseAdapter(Context aContext, ArrayList<TempPhone> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView alias, number;
        RadioButton radioButton;
        View temPhone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are recycled with their views cached in the tag, so every bind below must reset
        // text and visibility; a reused row otherwise keeps what the row it last showed had set.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lease_call_dialog_item, null);
            holder = new ViewHolder();
            holder.alias = (TextView) convertView.findViewById(R.id.lease_call_dialog_alias);
            holder.number = (TextView) convertView.findViewById(R.id.lease_call_dialog_number);
            holder.radioButton = convertView.findViewById(R.id.lease_call_dialog_radio);
            holder.temPhone = convertView.findViewById(R.id.lease_call_dialog_temphone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The temp-phone view in this layout is hidden on every row of this list.
        holder.temPhone.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(listData.get(position).getAlias())) {
            holder.alias.setText(listData.get(position).getAlias());
            holder.number.setVisibility(View.VISIBLE);
        } else {
            holder.alias.setText("+" + listData.get(position).getNumber());
            holder.number.setVisibility(View.GONE);
        }
        // Set even when the number view is hidden, e.g. number 12345 shows "+12345" under the
        // alias.
        holder.number.setText("+" + listData.get(position).getNumber());

        holder.radioButton.setChecked(position == selectedPosition);
        // The position is stored on the button and read back in the listener, so a click records
        // the row the button shows now, not the one it was first created for.
        holder.radioButton.setTag(position);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the phone at the current selection; see the range rule on selectedPosition.
     */
    public TempPhone getSelectedTempPhone() {
        return listData.get(selectedPosition);
    }
}
