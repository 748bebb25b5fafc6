/*
 * Feeds an expandable list where each subscription in the SubscriptionList is one group header
 * showing its name, with a single child row showing its description and an action button. getGroup
 * and getChild both return the same Subscription for a group position, so the child row reads the
 * same data as its header. The button is hidden for active subscriptions; otherwise its label and
 * the action it sends depend on getCanRegisterSub. Clicks go to the listener passed to
 * setOnClickRegisterListener, which must be set before any button is clicked because the handler
 * calls it without a null check.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.briveren.ott.R;
import vn.briveren.ott.model.account.Subscription;
import vn.briveren.ott.model.account.SubscriptionList;
import vn.briveren.ott.operation.account.SubscriptionOperation;

public class SubscriptionAdapter extends BaseExpandableListAdapter {
    private OnClickRegisterListener onClickRegisterListener;
    private Context context;
    private SubscriptionList deptList;

    public OnClickRegisterListener getOnClickRegisterListener() {
        return onClickRegisterListener;
    }

    public void setOnClickRegisterListener(OnClickRegisterListener onClickRegisterListener) {
        this.onClickRegisterListener = onClickRegisterListener;
    }

    public SubscriptionAdapter(Context context, SubscriptionList deptList) {
        this.context = context;
        this.deptList = deptList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child position is ignored: each group's only child is the group's own subscription.
        return deptList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, which is what lets getChild ignore childPosition.
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Final so the click listener below can capture it; each bind installs a new listener
        // bound to this row's subscription, replacing the one left on a recycled view.
        final Subscription subscription = (Subscription) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout params on the child layout's root are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.subscription_item_child, null);
        }
        TextView tv = (TextView) convertView
                .findViewById(R.id.subscription_content);
        Button btn = (Button) convertView.findViewById(R.id.subscription_register);

        tv.setText(subscription.getProtoSubscription().getSubDescription());
        // Visibility is set on both branches so a recycled view never keeps the previous row's
        // state.
        if (subscription.getProtoSubscription().getActive()) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }
        // The label follows the same flag the click handler uses to pick REGIS or CANCEL, so the
        // register text always pairs with a REGIS call and the change text with CANCEL.
        if (subscription.getProtoSubscription().getCanRegisterSub()) {
            btn.setText(context.getString(R.string.str_sub_list_register));
        } else {
            btn.setText(context.getString(R.string.str_sub_info_change_subscription));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A subscription without an id does nothing when clicked.
                if (subscription.getProtoSubscription().hasSubId()) {
                    if (subscription.getProtoSubscription().getCanRegisterSub()) {
                        getOnClickRegisterListener().onClickRegister(SubscriptionOperation.Type.REGIS,
                                subscription.getProtoSubscription().getSubId(),
                                subscription.getProtoSubscription().getServiceName(),
                                subscription.getProtoSubscription().getCanRegisterSub());
                    } else {
                        getOnClickRegisterListener().onClickRegister(SubscriptionOperation.Type.CANCEL,
                                subscription.getProtoSubscription().getSubId(),
                                subscription.getProtoSubscription().getServiceName(),
                                subscription.getProtoSubscription().getCanRegisterSub());
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public int getGroupCount() {
        // The group count comes from mapSize, so group positions run from 0 to mapSize minus one
        // and index the list directly.
        return deptList.mapSize();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is just the position.
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.subscription_item, null);
        }
        ImageView imgArrow = (ImageView) convertView.findViewById(R.id.subscription_arrow);
        // Set on every bind so a recycled header shows the arrow for its current state: right when
        // collapsed, down when expanded.
        if (!isExpanded) {
            imgArrow.setImageResource(R.drawable.ic_arrow_right);
        } else {
            imgArrow.setImageResource(R.drawable.ic_arrow_down);
        }
        Subscription subscription = (Subscription) getGroup(groupPosition);
        TextView tv = (TextView) convertView.findViewById(R.id.subscription_name);
        tv.setText(subscription.getProtoSubscription().getName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Receives the action chosen from canRegister, together with the subscription id, the service
     * name and the flag itself.
     */
    public interface OnClickRegisterListener {
        void onClickRegister(SubscriptionOperation.Type type,
                             int subId,
                             String serviceName,
                             boolean canRegister);
    }


}
