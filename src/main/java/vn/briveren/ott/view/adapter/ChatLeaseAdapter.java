/*
 * Backs the chat lease dialog's single-choice list of temporary phones. A row shows the alias with
 * the "+"-prefixed number beneath, or just that number when the alias is empty, and a radio button
 * that is checked only on the selected row. Clicking a button stores its row as the selection and
 * redraws the list; getSelectedTempPhone reads the phone at that index.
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

public class ChatLeaseAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<TempPhone> listData;
    /**
     * First row selected by default; nothing clamps it, so it must stay a valid index for
     * getSelectedTempPhone to succeed, which also means that call fails on an empty list.
     */
    int selectedPosition = 0;


    public ChatLeaseAdapter(Context aContext, ArrayList<TempPhone> listData) {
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
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found once per inflated row and kept in its tag; reused rows take the holder
        // back from the tag instead of searching again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lease_chat_dialog_item, null);
            holder = new ViewHolder();
            holder.alias = (TextView) convertView.findViewById(R.id.lease_chat_dialog_alias);
            holder.number = (TextView) convertView.findViewById(R.id.lease_chat_dialog_number);
            holder.radioButton = convertView.findViewById(R.id.lease_chat_dialog_radio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the number view's visibility because a recycled row may have hidden or
        // shown it for a different phone.
        if (!StringUtils.isEmpty(listData.get(position).getAlias())) {
            holder.alias.setText(listData.get(position).getAlias());
            holder.number.setVisibility(View.VISIBLE);
        } else {
            holder.alias.setText("+" + listData.get(position).getNumber());
            holder.number.setVisibility(View.GONE);
        }

        holder.number.setText("+" + listData.get(position).getNumber());

        holder.radioButton.setChecked(position == selectedPosition);
        // The tag carries the row index to the click listener, which is replaced on every bind, so
        // a reused button reports its current row.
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

    /**
     * Lets the owner preselect a row; the redraw updates which radio button is checked.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public TempPhone getSelectedTempPhone() {
        return listData.get(selectedPosition);
    }
}
