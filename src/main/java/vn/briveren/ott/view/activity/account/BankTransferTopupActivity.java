/*
 * Lets the user pick a top-up amount from a server-supplied list and, after confirming it, opens a
 * bank-transfer web page for that amount. onPostCreate shows a progress dialog and fires
 * ListCardValueOperation. Its reply reaches listCardValueSubscriber on the main thread, which
 * fills the spinner and a parallel list of Price entries. Tapping the top-up button reads the
 * chosen entry and shows its confirm text in a dialog. Accepting fires GetUrlVnptPayOperation, and
 * getUrlSubscriber then opens WebViewBankTransferActivity with the returned URL and closes this
 * screen. Both subscribers are registered only between onStart and onStop.
 */
package vn.briveren.ott.view.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.operation.account.GetUrlVnptPayOperation;
import vn.briveren.ott.operation.account.ListCardValueOperation;
import vn.briveren.ott.pubsub.event.GetUrlBankTransferEvent;
import vn.briveren.ott.pubsub.event.ListCardValueEvent;
import vn.briveren.ott.pubsub.subscriber.GetUrlBankTransferSubscriber;
import vn.briveren.ott.pubsub.subscriber.ListCardValueSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;

public class BankTransferTopupActivity extends BaseActivity implements View.OnClickListener {

    //region View
    private Button btnTopup;
    private Button btnRefreshCaptcha;
    private TextView tvGuide;
    private Spinner moneyValue;
    //endregion

    //region Variable
    private String url;
    private String captcha;
    private int amount;
    private String confirm;
    /**
     * Spinner labels with the prompt at index 0, followed by the formatted amounts in the order
     * the server sent them.
     */
    private ArrayList<String> listValue;
    /**
     * Kept index-aligned with listValue, so a spinner position picks the matching Price. Index 0
     * holds the prompt with an empty confirm text.
     */
    private ArrayList<Price> listValueTemp;
    //endregion

    //region Override Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer_topup);
        setTitle(R.string.recharge_from_banking);
        addControl();
    }

    /**
     * Runs after onStart, so the amounts' subscriber is registered before their reply can come.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fetchDataTransfer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(getUrlSubscriber);
        AppBusManager.getInstance().register(listCardValueSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        AppBusManager.getInstance().unregister(getUrlSubscriber);
        AppBusManager.getInstance().unregister(listCardValueSubscriber);
    }

    //endregion

    private void fetchDataTransfer() {
        showProgressDialog();
        new ListCardValueOperation().fire();
    }

    private void addControl() {
        btnTopup = (Button) findViewById(R.id.btn_topup);
        btnRefreshCaptcha = (Button) findViewById(R.id.btn_refresh_captcha);
        tvGuide = (TextView) findViewById(R.id.tv_guide);
        moneyValue = (Spinner) findViewById(R.id.feedback_type);

        btnTopup.setOnClickListener(this);
        btnRefreshCaptcha.setOnClickListener(this);
    }

    /**
     * Runs only after topup has fired GetUrlVnptPayOperation. It hands the URL to the web page and
     * then finishes, so Back does not return to the amount picker.
     */
    private GetUrlBankTransferSubscriber getUrlSubscriber = new GetUrlBankTransferSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onHandlerUrlBankTransferEvent(GetUrlBankTransferEvent event) {
            super.onHandlerUrlBankTransferEvent(event);
            if (event != null) {
                url = event.getUrl();
                ViewManager.getInstance().showTransferPage(WebViewBankTransferActivity.class, url);
                finish();
            }
        }
    };

    private ListCardValueSubscriber listCardValueSubscriber = new ListCardValueSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onHandlerListCardValue(ListCardValueEvent event) {
            super.onHandlerListCardValue(event);
            // Both lists are rebuilt on every reply, so a repeated reply replaces the earlier
            // amounts instead of appending to them.
            listValue = new ArrayList<>();
            listValueTemp = new ArrayList<>();
            listValue.add(getString(R.string.str_money_suggest));
            listValueTemp.add(new Price(getString(R.string.str_money_suggest), ""));

            if (event.getReply().getValuesList() != null) {
                for (int i = 0; i < event.getReply().getValuesList().size(); i++) {
                    // The label is formatted, but listValueTemp keeps the raw digits for onClick
                    // to parse. For a value of 50000, the label is Utils.formatMoney(50000.0) and
                    // the stored string is "50000".
                    listValue.add(Utils.formatMoney(Double.parseDouble("" + event.getReply().getValuesList().get(i).getValue())));
                    listValueTemp.add(new Price("" + event.getReply().getValuesList().get(i).getValue(), event.getReply().getValuesList().get(i).getConfirm()));
                }
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(BankTransferTopupActivity.this, android.R.layout.simple_spinner_item, listValue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            moneyValue.setAdapter(adapter);
            // The reply's note becomes the guide text under the spinner.
            tvGuide.setText(event.getReply().getNote());
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_topup) {
            // Position 0 is the prompt, and an empty spinner reports -1, so both cases count as no
            // amount chosen.
            if (moneyValue.getSelectedItemPosition() <= 0) {
                Toast.makeText(this, getString(R.string.str_money_invalid), Toast.LENGTH_SHORT).show();
                return;
            }

            // Relies on the two lists being aligned. Position 2, for example, is the second server
            // amount, and its raw string goes through Integer.parseInt.
            amount = Integer.parseInt(listValueTemp.get(moneyValue.getSelectedItemPosition()).getValue());
            confirm = listValueTemp.get(moneyValue.getSelectedItemPosition()).getConfirm();


            // The confirm dialog appears only when online; offline, only a toast is shown and no
            // request is sent.
            if (Utils.isOnline(BankTransferTopupActivity.this)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.confirm)
                        .setMessage(confirm)
                        .setPositiveButton(getString(R.string.str_accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the amount field set at click time, not the spinner's
                                // current position.
                                topup(amount);
                            }
                        })
                        .setNegativeButton(R.string.str_decline, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }

            else{
                Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Shows a progress dialog and requests the payment URL, which arrives through
     * getUrlSubscriber.
     */
    private void topup(int money) {
        showProgressDialog();
        new GetUrlVnptPayOperation(money).fire();
    }

    /**
     * Pairs the raw amount string with the confirmation text shown before paying.
     */
    private class Price {
        private String value;
        private String confirm;

        public Price(String value, String confirm) {
            this.value = value;
            this.confirm = confirm;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getConfirm() {
            return confirm;
        }

        public void setConfirm(String confirm) {
            this.confirm = confirm;
        }
    }

}
