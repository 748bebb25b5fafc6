/*
 * Shows the social news feed as a ListView backed by a NewFeedAdapter over a shared PostList,
 * which is reloaded by firing ListNewsFeedOperation on resume and on swipe. Results come back as
 * PostListNewsFeedEvent on the app bus, which is registered between onStart and onStop. Each event
 * merges posts into the list, refreshes the adapter, toggles the empty view and stops the spinner.
 * Options open the profile or notification pages, and a floating action menu holds three buttons
 * that only toggle the menu.
 */
package vn.briveren.ott.view.activity.social;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.social.PostList;
import vn.briveren.ott.operation.social.ListNewsFeedOperation;
import vn.briveren.ott.pubsub.event.PostEvent;
import vn.briveren.ott.pubsub.event.PostListNewsFeedEvent;
import vn.briveren.ott.pubsub.subscriber.PostSubscriber;
import vn.briveren.ott.utils.widget.floating.FloatingActionButton;
import vn.briveren.ott.utils.widget.floating.FloatingActionMenu;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.ProfileActivity;
import vn.briveren.ott.view.adapter.NewFeedAdapter;
import vn.jalvaro.core.move.component.AppBusManager;

public class NewFeedActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeLayout = null;
    private ListView listView = null;
    private View footer = null;
    private NewFeedAdapter newFeedAdapter = null;
    private FloatingActionMenu mFabMenu;
    private View mEmpty;
    /**
     * The same PostList instance is handed to the adapter, so events update it in place and the
     * adapter only needs refresh() to show the changes.
     */
    private PostList postList = new PostList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_newfeed);
        setTitle(R.string.social_newfeed);

        mFabMenu = (FloatingActionMenu)findViewById(R.id.fabNewFeed);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeLayout.setColorSchemeResources(R.color.colorAccent);
        listView = (ListView)findViewById(R.id.timelineListView);
        // Inflated with the list as parent for layout params but not attached. It is added and
        // removed at once, before setAdapter, so the list starts with no footer.
        footer = getLayoutInflater().inflate(R.layout.footer_of_list_view, listView, false);
        listView.addFooterView(footer);
        listView.removeFooterView(footer);
        mEmpty = findViewById(R.id.newfeed_list_empty);

        newFeedAdapter = new NewFeedAdapter(this, postList);
        listView.setAdapter(newFeedAdapter);

        // The spinner is shown from creation until the first list event arrives; the first request
        // itself is fired in onResume.
        mSwipeLayout.setRefreshing(true);
        // Each pull fires a new operation, and its results come back through postSubscriber rather
        // than through this listener.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ListNewsFeedOperation lnOperation = new ListNewsFeedOperation();
                lnOperation.fire();
            }
        });
        addFABMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newfeed_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true so super is not called for them; other ids go to super.
        switch (item.getItemId()) {
            case R.id.newfeed_profile: {
                ViewManager.getInstance().showPage(ProfileActivity.class);
                return true;
            }
            case R.id.newfeed_notification: {
                ViewManager.getInstance().showPage(NotificationActivity.class);
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. onStart has already
        // registered postSubscriber by then, so the reply is received.
        ListNewsFeedOperation lnOperation = new ListNewsFeedOperation();
        lnOperation.fire();
    }

    private final PostSubscriber postSubscriber = new PostSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPostListNewsFeed(PostListNewsFeedEvent event) {
            // Merges the event's map into the shared list rather than replacing it, and the
            // adapter reads that same list.
            postList.insertOrUpdateWithSortViaTime(event.getMap());

            if (newFeedAdapter != null) {
                // With posts, the list is shown and the empty view hidden; with none, the empty
                // view is shown but the list's visibility is left as it was.
                if(postList.get().size() > 0) {
                    newFeedAdapter.refresh();
                    listView.setVisibility(View.VISIBLE);
                    mEmpty.setVisibility(View.GONE);
                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                mEmpty.setVisibility(View.VISIBLE);
            }
            // Stops the spinner whether or not posts arrived, which ends both the initial refresh
            // and a pull refresh.
            mSwipeLayout.setRefreshing(false);
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPost(PostEvent event) {
            event.getStatus();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart and unregistered before super.onStop, so events are
        // handled only while the activity is started.
        AppBusManager.getInstance().register(postSubscriber);
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(postSubscriber);
        super.onStop();
    }

    /**
     * Builds the floating menu from scratch. Existing buttons are cleared first, so calling this
     * again does not duplicate them, and then location, image and status buttons are added in that
     * order. Each button gets a matching fill and label color with white label text.
     */
    public void addFABMenu() {
        mFabMenu.setVisibility(View.VISIBLE);

        this.mFabMenu.setClosedOnTouchOutside(true);

        mFabMenu.setMenuButtonColorNormalResId(R.color.bg_fab_newfeed);
        mFabMenu.setMenuButtonColorPressedResId(R.color.bg_fab_newfeed);

        FloatingActionButton stt = new FloatingActionButton(this);
        stt.setButtonSize(FloatingActionButton.SIZE_NORMAL);
        stt.setLabelText(getString(R.string.menu_new_text));
        stt.setImageResource(R.drawable.ic_social_status);
        stt.setColorNormalResId(R.color.bg_float_chat);
        stt.setColorPressedResId(R.color.bg_float_chat);

        FloatingActionButton image = new FloatingActionButton(this);
        image.setButtonSize(FloatingActionButton.SIZE_NORMAL);
        image.setLabelText(getString(R.string.menu_new_image));
        image.setImageResource(R.drawable.ic_social_image);
        image.setColorNormalResId(R.color.bg_swip_chat);
        image.setColorPressedResId(R.color.bg_swip_chat);

        FloatingActionButton location = new FloatingActionButton(this);
        location.setButtonSize(FloatingActionButton.SIZE_NORMAL);
        location.setLabelText(getString(R.string.menu_new_location));
        location.setImageResource(R.drawable.ic_social_location);
        location.setColorNormalResId(R.color.bg_swip_call_free);
        location.setColorPressedResId(R.color.bg_swip_call_free);

        mFabMenu.removeAllMenuButtons();
        mFabMenu.addMenuButton(location);
        mFabMenu.addMenuButton(image);
        mFabMenu.addMenuButton(stt);

        // The same color is passed for all three label color arguments, so the label looks the
        // same in every state.
        stt.setLabelColors(ContextCompat.getColor(getApplicationContext(), R.color.bg_float_chat),
                ContextCompat.getColor(getApplicationContext(), R.color.bg_float_chat),
                ContextCompat.getColor(getApplicationContext(), R.color.bg_float_chat));

        stt.setLabelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        stt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button's click toggles the menu with animation. Since the menu is open
                // whenever a button can be tapped, this closes it and does nothing else.
                mFabMenu.toggle(true);
            }
        });

        image.setLabelColors(ContextCompat.getColor(getApplicationContext(), R.color.bg_swip_chat),
                ContextCompat.getColor(getApplicationContext(), R.color.bg_swip_chat),
                ContextCompat.getColor(getApplicationContext(), R.color.bg_swip_chat));

        image.setLabelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabMenu.toggle(true);
            }
        });

        location.setLabelColors(ContextCompat.getColor(getApplicationContext(), R.color.bg_swip_call_free),
                ContextCompat.getColor(getApplicationContext(), R.color.bg_swip_call_free),
                ContextCompat.getColor(getApplicationContext(), R.color.bg_swip_call_free));

        location.setLabelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabMenu.toggle(true);
            }
        });

        // Tapping the main button toggles the menu open or closed, and because
        // setClosedOnTouchOutside is set, a tap elsewhere also closes it.
        mFabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabMenu.toggle(true);
            }
        });
    }
}
