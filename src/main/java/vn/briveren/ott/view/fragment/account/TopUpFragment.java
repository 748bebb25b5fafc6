/*
 * Presents top-up options and decides at runtime whether the card top-up button is offered.
 * onCreateView hides the card button, hides the main-account button when the AppPrefManager check
 * returns false, and wires three buttons to open their pages. onStart registers the subscriber and
 * then fires GetScTopupInfoOperation; when a reply carries the active flag, the handler shows the
 * card button, hides the guide text, records the flag and, if the flag is false, keeps the reply's
 * guide text. Clicking the card button then opens the card page or shows that guide in a dialog.
 */
package vn.briveren.ott.view.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.operation.account.GetScTopupInfoOperation;
import vn.briveren.ott.operation.account.TopUpOperation;
import vn.briveren.ott.pubsub.event.GetScTopupInfoEvent;
import vn.briveren.ott.pubsub.subscriber.GetScTopupInfoSubscriber;
import vn.briveren.ott.utils.dialog.InformDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.account.BankTransferTopupActivity;
import vn.briveren.ott.view.activity.account.TopUpCardActivity;
import vn.briveren.ott.view.activity.account.TopUpTKCActivity;
import vn.jalvaro.core.move.component.AppBusManager;

public class TopUpFragment extends BaseFragment {
    private boolean demo = false;
    private Button mButtonTKC = null;
    private Button mButtonCard = null;
    private Button btnBankingTopup;
    private TextView tvGuide;
    /**
     * Set only when a reply reports the flag as false, the only state in which showGuideDialog is
     * reached, because the card button stays hidden until a reply with the flag arrives.
     */
    private String guide = "";
    private boolean activeScTopup = false;

    private TopUpOperation topUpOperationCard = null;
    private TopUpOperation topUpOperationMainAccount = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.top_up, container, false);

        mButtonCard = (Button) view.findViewById(R.id.recharge);
        mButtonTKC = view.findViewById(R.id.recharge_vinaphone);
        btnBankingTopup = view.findViewById(R.id.recharge_banking);
        tvGuide = view.findViewById(R.id.tv_top_up_guide);

        // Stays hidden until handleGetScTopupInfo sees a reply in which the active flag is
        // present.
        mButtonCard.setVisibility(View.GONE);

        if (!AppPrefManager.getInstance().isVinaphone()) {
            mButtonTKC.setVisibility(View.GONE);
        }

        mButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // activeScTopup holds the latest reply's flag; false leads to the guide dialog
                // instead of the card page.
                if (activeScTopup) {
                    ViewManager.getInstance().showPage(TopUpCardActivity.class);
                } else {
                    showGuideDialog();
                }
            }
        });

        mButtonTKC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().showPage(TopUpTKCActivity.class);
            }
        });

        btnBankingTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().showPage(BankTransferTopupActivity.class);
            }
        });

        return view;
    }


    private void showGuideDialog() {
        // Both callbacks do nothing, so the dialog only shows the guide text and triggers no
        // action.
        InformDialog.init(guide, new OnConfirmDialogAction() {

            @Override
            public void onAccept() {

            }

            @Override
            public void onCancel() {
            }
        }).show(getFragmentManager(), "information_guide");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber is registered before the request is fired so a handler is in place when
        // the reply event is posted.
        AppBusManager.getInstance().register(getScTopupInfoSubscriber);
        new GetScTopupInfoOperation().fire();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppBusManager.getInstance().unregister(getScTopupInfoSubscriber);
    }

    private GetScTopupInfoSubscriber getScTopupInfoSubscriber = new GetScTopupInfoSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleGetScTopupInfo(GetScTopupInfoEvent event) {
            // A reply without the flag field changes nothing, leaving the guide text visible and
            // the card button hidden.
            if (event != null && event.getReply().hasActiveSctopup()) {
                tvGuide.setVisibility(View.GONE);
                mButtonCard.setVisibility(View.VISIBLE);

                activeScTopup = event.getReply().getActiveSctopup();

                // When the flag is true the guide keeps its earlier value, which is not shown
                // while the card page is offered.
                if (!event.getReply().getActiveSctopup()) {
                    guide = event.getReply().getGuide();
                }
            }
        }
    };
}
