/*
 * Lists the account's transactions in a RecyclerView. onCreateView builds an empty list, hands it
 * to a TransactionListAdapter laid out by a vertical LinearLayoutManager, and hides the
 * empty-state text; onStart registers the subscriber and fires a new ListTransactionOperation,
 * which onStop stops before unregistering. Each TransactionListEvent, delivered on the main
 * thread, hides the progress bar and either shows the empty-state text or passes the received
 * transactions to the adapter.
 */
package vn.briveren.ott.view.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.operation.account.ListTransactionOperation;
import vn.briveren.ott.pubsub.event.TransactionListEvent;
import vn.briveren.ott.pubsub.subscriber.TransactionListSubscriber;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.adapter.TransactionListAdapter;
import vn.jalvaro.core.move.component.AppBusManager;

public class TransactionListFragment extends BaseFragment {
    private TextView transactionEmpty = null;
    private RecyclerView rvTransaction = null;
    private ArrayList<CommAccount.ListTransaction.Transaction> list;
    /**
     * Kept so onStop can stop the request started in onStart; a new operation replaces it on each
     * start.
     */
    private ListTransactionOperation transactionListOperation = null;
    private TransactionListAdapter adapter;
    private ProgressBar pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_list, container, false);

        rvTransaction = (RecyclerView) view.findViewById(R.id.list_transaction);
        transactionEmpty = (TextView) view.findViewById(R.id.transaction_empty);
        pb = view.findViewById(R.id.pb);

        // The adapter receives this list at construction; later rows arrive through
        // adapter.addList rather than by assigning this field.
        list = new ArrayList<>();
        adapter = new TransactionListAdapter(list, getContext());
        rvTransaction.setAdapter(adapter);
        rvTransaction.setLayoutManager(new LinearLayoutManager(getContext()));

        transactionEmpty.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(transactionListSubscriber);
        // A fresh operation is created on every start, so each return to the screen requests the
        // list again.
        transactionListOperation = new ListTransactionOperation();
        transactionListOperation.fire();
    }

    @Override
    public void onStop() {
        if (transactionListOperation != null) {
            transactionListOperation.stop();
        }
        AppBusManager.getInstance().unregister(transactionListSubscriber);
        super.onStop();
    }

    private final TransactionListSubscriber transactionListSubscriber = new TransactionListSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onTransactionList(TransactionListEvent event) {
            // The progress bar is hidden on every event, whether it carries transactions, an empty
            // list or none.
            pb.setVisibility(View.GONE);
            // A null list is treated as a failure: a system-error snackbar is shown along with the
            // empty-state text.
            if (event.getTransactionList() == null || event.getTransactionList().size() < 0) {
                showSnackBar(R.string.system_error);
                transactionEmpty.setVisibility(View.VISIBLE);
            } else {
                // An empty list shows only the empty-state text, with no error message.
                if (event.getTransactionList().size() == 0) {
                    transactionEmpty.setVisibility(View.VISIBLE);
                } else {
                    transactionEmpty.setVisibility(View.GONE);
                    // Logs each transaction's note before handing the whole list to the adapter,
                    // so a list of 3 writes 3 log lines.
                    for (int i = 0; i < event.getTransactionList().size(); i++) {
                        AppLog.tagApp().e("TRANSACTION: " + event.getTransactionList().get(i).getNote());
                    }
                    adapter.addList(event.getTransactionList());
                }
            }
        }
    };
}
