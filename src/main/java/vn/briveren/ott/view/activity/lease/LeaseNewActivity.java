/*
 * Lists number-store entries fetched page by page with GetNumberStoreOperation and lets the user
 * register one of them against the profile's phone number. Requests are fired from reload(),
 * loadMore() and the search box. Their replies come back as bus events to leaseSubscriber, which
 * fills the numberStores list that the adapter also holds. reload() runs on every onResume and
 * after a successful registration, and it resets the page counter and continueLoading; the scroll
 * listener calls loadMore() once the end of the list is visible. The subscriber is registered in
 * onStart and unregistered in onStop, so it only receives events between those two calls.
 */
package vn.briveren.ott.view.activity.lease;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.lease.NumberStore;
import vn.briveren.ott.operation.lease.GetNumberStoreOperation;
import vn.briveren.ott.operation.lease.RegisterMyNumberOperation;
import vn.briveren.ott.pubsub.event.LeaseGetNumberStoreEvent;
import vn.briveren.ott.pubsub.event.LeaseGetNumberStoreLoadMoreEvent;
import vn.briveren.ott.pubsub.event.LeaseRegisterEvent;
import vn.briveren.ott.pubsub.subscriber.LeaseSubscriber;
import vn.briveren.ott.utils.dialog.InformDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.StringUtils;

public class LeaseNewActivity extends BaseActivity {

    /**
     * Value the page counter starts from and that reload() puts it back to before asking for the
     * first block.
     */
    private static final int START_PAGE = 0;
    /**
     * Sent with the page counter on every paged GetNumberStoreOperation request from reload() and
     * loadMore().
     */
    private static final int BLOCK_LOAD = 50;

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;

    private View mEmpty;
    private LinearLayout mLoadingMoreLayout;
    private LeaseNewAdapter mAdapter;
    /**
     * The adapter is built on this same list instance, so the handlers change it in place and then
     * call swapItems to make the list redraw.
     */
    private ArrayList<NumberStore> numberStores = new ArrayList<>();
    /**
     * Raised by one in loadMore() before each request, so the first load-more after a reload asks
     * for page 1 (0 becomes 1).
     */
    private int page = START_PAGE;
    /**
     * This flag lets reaching the bottom of the list fire one load-more request. reload() and a
     * load-more reply that adds rows set it back to true.
     */
    private boolean continueLoading = true;

    /**
     * Kept in a field so the progress dialog's cancel listener can stop the registration that is
     * in flight.
     */
    private RegisterMyNumberOperation registerMyNumberOperation = null;
    /**
     * Set only by a search submit, so the progress dialog's cancel listener can stop that request.
     */
    private GetNumberStoreOperation getNumberStoreOperation = null;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lease_temp_phone_nice);
        setContentView(R.layout.lease_new);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeLayout.setColorSchemeResources(R.color.colorAccent);

        mEmpty = findViewById(R.id.lease_new_empty);
        mListView = (ListView) findViewById(R.id.lease_new_list);

        mAdapter = new LeaseNewAdapter(this, numberStores);
        mListView.setAdapter(mAdapter);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LeaseNewActivity.this.reload();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final NumberStore numberStore = mAdapter.getItem(position);
                if (numberStore == null)
                    return;

                openRegisterDialog(numberStore);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is on screen; for example, first 45 plus visible 5 is at
                // least total 50. onScroll fires many times while scrolling, so the flag below
                // limits this to one request.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // The totalItemCount check keeps an empty list, such as one during first
                    // layout or while reload() waits for its reply, from starting a load-more.
                    if (continueLoading && totalItemCount > 0) {
                        // Sets the flag to false, which blocks further load-more calls until a
                        // load-more reply adds rows or reload() runs.
                        continueLoading = !continueLoading;
                        loadMore();
                        showSnackBar(R.string.loading);
                    }
                }
            }
        });

        // The intro dialog shows only once, because the preference defaults to true and is set to
        // false before the dialog is shown.
        if (AppPrefManager.getInstance().getBoolean("lease_new_intro_screen", true)) {
            AppPrefManager.getInstance().setBoolean("lease_new_intro_screen", false);
            InformDialog.init(getString(R.string.lease_new_banner), new OnConfirmDialogAction() {
                @Override
                public void onAccept() {
                }

                @Override
                public void onCancel() {

                }
            }).show(getSupportFragmentManager(), "information");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lease_new_temp_menu, menu);
        // Hides the settings item from the shared menu resource and shows the search action.
        menu.findItem(R.id.action_setting).setVisible(false);
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(true);
        mSearchView = (SearchView) MenuItemCompat.getActionView(search);

        if (mSearchView != null) {
            mSearchView.setInputType(115);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submitted query fires its own request, and the request is kept in the
                    // field so cancelling the progress dialog can stop it.
                    getNumberStoreOperation = new GetNumberStoreOperation(query);
                    showProgressDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (getNumberStoreOperation != null) {
                                getNumberStoreOperation.stop();
                            }
                        }
                    });
                    getNumberStoreOperation.fire();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });

            ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
            // Clears the text field and the search view, collapses the view, and reloads the full
            // list from the first page.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Close
                    EditText et = (EditText) mSearchView.findViewById(R.id.search_src_text);
                    et.setText("");

                    mSearchView.setQuery("", false);
                    mSearchView.onActionViewCollapsed();
                    reload();
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Empties the list and redraws it at once, so the empty list is shown until a reply arrives;
     * the page counter and the load-more flag are reset first so scrolling starts over at page 0.
     */
    public void reload() {
        continueLoading = true;
        page = START_PAGE;

        numberStores.clear();
        mAdapter.swapItems(numberStores);
        new GetNumberStoreOperation(START_PAGE, BLOCK_LOAD).fire();
    }

    /**
     * Increments the page counter and then requests that page. The scroll listener has already
     * cleared continueLoading before this call.
     */
    private void loadMore() {
        page++;
        new GetNumberStoreOperation(page, BLOCK_LOAD).fire();
    }

    /**
     * The handlers run on the main thread (ThreadMode.MAIN), so they can change views and the
     * shared list directly.
     */
    private final LeaseSubscriber leaseSubscriber = new LeaseSubscriber() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleRegisterNumber(LeaseRegisterEvent event) {
            // On success the list is reloaded from page 0, so the refreshed entries are shown.
            if (event.isSuccess()) {
                showSnackBar(R.string.lease_register_number_success);
                reload();
            } else {
                // A failure with no status text shows the generic error string; otherwise the
                // server's status is shown as it is.
                if (StringUtils.isEmpty(event.getStatus())) {
                    showSnackBar(R.string.lease_register_number_error);
                } else {
                    showSnackBar(event.getStatus());
                }
            }
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleGetNumberStoreLoadMore(LeaseGetNumberStoreLoadMoreEvent event) {
            // Appends the rows as copies, and continueLoading goes back to true only when rows
            // were added. An error reply or a reply with zero rows leaves it false, so load-more
            // stops until reload(). A null reply leaves the list unchanged.
            if (event.getReply() != null) {
                if (event.getReply().getCode() == 0 && event.getReply().getNumberStoresCount() > 0) {
                    for (CommModel.NumberStore store : event.getReply().getNumberStoresList()) {
                        NumberStore numberStore = NumberStore.copy(store);
                        numberStores.add(numberStore);
                    }
                    mAdapter.swapItems(numberStores);
                    continueLoading = true;
                } else if (event.getReply().getCode() != 0) {
                    showSnackBar(event.getReply().getStatus());
                }
            }
            // The refresh spinner is stopped for every reply, including a null one.
            mSwipeLayout.setRefreshing(false);

            // The empty view follows the adapter count after the update, not the size of the
            // reply.
            if (mAdapter.getCount() > 0) {
                AppLog.tagApp().detailError("More: " + mAdapter.getCount());
                mEmpty.setVisibility(View.GONE);
            } else {
                mEmpty.setVisibility(View.VISIBLE);
            }

            // The search view is collapsed after each reply.
            if (mSearchView != null) {
                mSearchView.onActionViewCollapsed();
            }
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleGetNumberStore(LeaseGetNumberStoreEvent event) {
            // Any reply that is not null clears the list first. An error code shows its status and
            // leaves the list empty. Code 0 with no rows shows the empty view with no message.
            if (event.getReply() != null) {
                numberStores.clear();
                if (event.getReply().getCode() == 0 && event.getReply().getNumberStoresCount() > 0) {
                    for (CommModel.NumberStore store : event.getReply().getNumberStoresList()) {
                        NumberStore numberStore = NumberStore.copy(store);
                        numberStores.add(numberStore);
                    }
                } else if (event.getReply().getCode() != 0) {
                    showSnackBar(event.getReply().getStatus());
                }
                mAdapter.swapItems(numberStores);
            }

            mSwipeLayout.setRefreshing(false);
            if (mAdapter.getCount() > 0) {
                mEmpty.setVisibility(View.GONE);
                AppLog.tagApp().detailError("New: " + mAdapter.getCount());
            } else {
                mEmpty.setVisibility(View.VISIBLE);
            }

            if (mSearchView != null) {
                mSearchView.onActionViewCollapsed();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.instance().register(leaseSubscriber);
    }

    @Override
    protected void onResume() {
        // Runs after onStart has registered the subscriber, so the reply to this reload can be
        // handled. Every return to this screen fetches the list again from page 0.
        super.onResume();
        reload();
    }

    @Override
    public void onStop() {
        AppBusManager.instance().unregister(leaseSubscriber);
        super.onStop();
    }

    /**
     * Builds a title-less dialog for one entry. The number is shown with a "+" prefix. The price
     * is set only when a tariff exists; otherwise the layout's own text stays. Register starts the
     * registration and dismisses the dialog.
     */
    private void openRegisterDialog(final NumberStore numberStore) {
        final Dialog dialog = new Dialog(LeaseNewActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lease_new_dialog);

        TextView type = (TextView) dialog.findViewById(R.id.lease_new_dialog_text_type);
        type.setText(R.string.lease_temp_phone_nice);

        TextView number = (TextView) dialog.findViewById(R.id.lease_new_dialog_number);
        number.setText("+" + numberStore.getNumber());

        TextView price = (TextView) dialog.findViewById(R.id.lease_new_dialog_price_info);
        if (numberStore.getTariff() != null) {
            price.setText(numberStore.getTariff().getPricePerDate());
        }

        TextView register = (TextView) dialog.findViewById(R.id.lease_new_dialog_register);
        TextView cancel = (TextView) dialog.findViewById(R.id.lease_new_dialog_cancel);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaseNewActivity.this.registerNumber(numberStore.getNumber(), numberStore.getNumber());
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An empty number shows the error snackbar and sends nothing. Otherwise the session profile's
     * phone number and the chosen number go to RegisterMyNumberOperation, and the result comes
     * back as a LeaseRegisterEvent to the subscriber.
     */
    private void registerNumber(String number, String otherNumber) {
        if (TextUtils.isEmpty(number)) {
            showSnackBar(R.string.lease_register_number_error);
        } else {
            registerMyNumberOperation = new RegisterMyNumberOperation(SessionManager.getInstance().getProfile().getTel(), number);
            showProgressDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (registerMyNumberOperation != null) {
                        registerMyNumberOperation.stop();
                    }
                }
            });
            registerMyNumberOperation.fire();
        }
    }

    /**
     * Caches the three row TextViews so each recycled row looks them up only once.
     */
    public static class ViewHolder {
        TextView number;
        TextView price;
        TextView type;
    }

    /**
     * Finds or creates the row's ViewHolder through the view tag. The lookups happen only the
     * first time a row view is bound, and recycled views reuse them.
     */
    public static void binding(View converView, NumberStore numberStore) {
        ViewHolder holder = (ViewHolder) converView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            converView.setTag(holder);
            holder.number = (TextView) converView.findViewById(R.id.lease_new_item_number);
            holder.price = (TextView) converView.findViewById(R.id.lease_new_item_price);
            holder.type = (TextView) converView.findViewById(R.id.lease_new_item_type);
        }

        holder.number.setText("+" + numberStore.getNumber());

        // Price and type are filled from the tariff, or cleared when there is none.
        if (numberStore.getTariff() != null) {
            holder.price.setText(numberStore.getTariff().getPricePerDate());
            holder.type.setText(R.string.lease_good_number_text);
        } else {
            holder.price.setText("");
            holder.type.setText("");
        }
    }

    /**
     * Adapter over the list it is given, which here is the activity's numberStores instance.
     */
    private static class LeaseNewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<NumberStore> NumberStores;

        private LeaseNewAdapter(FragmentActivity activity, ArrayList<NumberStore> NumberStores) {
            inflater = LayoutInflater.from(activity);
            this.NumberStores = NumberStores;
        }

        /**
         * Replaces the list reference and tells the ListView to redraw it, even when the same
         * instance is passed in again.
         */
        private void swapItems(ArrayList<NumberStore> NumberStores) {
            this.NumberStores = NumberStores;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return NumberStores == null ? 0 : NumberStores.size();
        }

        @Override
        public NumberStore getItem(int position) {
            // Returns null for a position past the end; the item click listener checks for this
            // case.
            if (NumberStores == null || NumberStores.size() <= position) {
                return null;
            }
            return NumberStores.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as its id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when the ListView has no recycled view to offer.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lease_new_item, parent, false);
            }

            LeaseNewActivity.binding(convertView, getItem(position));

            return convertView;
        }
    }
}
