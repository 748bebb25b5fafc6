/*
 * Shows the social notifications, newest first. Each resume fires ListNotificationOperation for
 * PAGE_SIZE items. The answer comes back as a NotificationListEvent to a subscriber that is
 * registered from onStart to onStop. The subscriber replaces the whole notifications list, sorts
 * it and redraws the adapter, and the adapter builds each row's sentence with describe. The
 * activity owns the list and the adapter only reads it, both on the main thread.
 */
package vn.briveren.ott.view.activity.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.social.Notification;
import vn.briveren.ott.operation.social.ListNotificationOperation;
import vn.briveren.ott.pubsub.event.NotificationListEvent;
import vn.briveren.ott.pubsub.subscriber.NotificationSubscriber;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;

/**
 * The social notifications (likes, comments, follows, shares), newest first, as
 * ListNotificationOperation returns them. Opened from the news feed menu.
 */
public class NotificationActivity extends BaseActivity {

    /**
     * Count asked of ListNotificationOperation on every resume.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Filled only by the subscriber and read by NotificationAdapter; both run on the main thread,
     * so no locking is needed.
     */
    private final ArrayList<Notification> notifications = new ArrayList<>();
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_notification);
        setTitle(R.string.social_notification_title);

        ListView listView = (ListView) findViewById(R.id.social_notification_list);
        listView.setEmptyView(findViewById(R.id.social_notification_empty));
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart, which runs before onResume, means a subscriber is already
        // listening when the request fired in onResume is answered.
        AppBusManager.getInstance().register(notificationSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fired on every resume, not only the first, so coming back to the screen reloads the
        // list.
        new ListNotificationOperation(PAGE_SIZE).fire();
    }

    @Override
    public void onStop() {
        // Events posted after this point are not received, so a reply that lands while the
        // activity is stopped is lost; the next resume asks again.
        AppBusManager.getInstance().unregister(notificationSubscriber);
        super.onStop();
    }

    private final NotificationSubscriber notificationSubscriber = new NotificationSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNotificationList(NotificationListEvent event) {
            // Clearing first makes each event replace the list rather than add to it; a null map
            // leaves the list empty, and the empty view shows.
            notifications.clear();
            if (event.getMap() != null) {
                notifications.addAll(event.getMap().values());
            }
            // The comparator puts larger times first, e.g. times 100 and 200 give the 200
            // notification first, then 100.
            Collections.sort(notifications, new Comparator<Notification>() {
                @Override
                public int compare(Notification a, Notification b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Picks who acted: the source's name, else its phone number, else an empty string, so the
     * format strings never get null. A null type gives just that name; otherwise the type picks
     * the sentence.
     */
    private String describe(Notification notification) {
        Member source = notification.getSource();
        String who = "";
        if (source != null) {
            who = !TextUtils.isEmpty(source.getName()) ? source.getName() : source.getTel();
        }
        if (who == null) {
            who = "";
        }
        // The switch below would throw a NullPointerException on a null enum, so this case returns
        // early.
        if (notification.getType() == null) {
            return who;
        }
        switch (notification.getType()) {
            case LIKE:
                return getString(R.string.social_notification_like, who);
            case COMMENT:
                return getString(R.string.social_notification_comment, who);
            case FOLLOW_USER:
                return getString(R.string.social_notification_follow_user, who);
            case FOLLOW_POST:
                return getString(R.string.social_notification_follow_post, who);
            // Any type not listed above, share included, gets the share sentence.
            default:
                return getString(R.string.social_notification_share, who);
        }
    }

    private class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Notification getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it does not stay tied to one notification after the list
            // is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every view in the row is set below, so a reused row keeps
            // nothing from its last notification.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.social_notification_item, parent, false);
            }
            Notification notification = getItem(position);
            WalaImageView avatar = (WalaImageView) convertView.findViewById(R.id.social_notification_avatar);
            TextView text = (TextView) convertView.findViewById(R.id.social_notification_text);
            TextView time = (TextView) convertView.findViewById(R.id.social_notification_time);

            Member source = notification.getSource();
            // Without a source or avatar the default image is set explicitly, so a recycled row
            // does not keep the previous avatar.
            if (source != null && !TextUtils.isEmpty(source.getAvatar())) {
                avatar.setImageURI(source.getAvatar());
            } else {
                avatar.setImageResource(R.drawable.ic_avatar_default);
            }
            text.setText(describe(notification));
            // A time of zero or less shows a blank instead of a relative span.
            time.setText(notification.getTime() > 0
                    ? DateUtils.getRelativeTimeSpanString(notification.getTime()) : "");
            // Unseen rows are fully opaque and seen ones are dimmed to 0.7.
            convertView.setAlpha(notification.isUnseen() ? 1f : 0.7f);
            return convertView;
        }
    }
}
