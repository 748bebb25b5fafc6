/*
 * Supplies the account screen's pages to a pager. Titles are resolved from resource ids once in
 * the constructor, and getItem picks the fragment by comparing a page's title with the
 * subscription, promotion, transaction and top-up strings, so page order follows the order of the
 * ids passed in. Each fragment is created once and cached in its field; only the promotion page
 * receives the promotion reply.
 */
package vn.briveren.ott.view.adapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.fragment.account.PromotionFragment;
import vn.briveren.ott.view.fragment.account.SubscriptionFragment;
import vn.briveren.ott.view.fragment.account.TopUpFragment;
import vn.briveren.ott.view.fragment.account.TransactionListFragment;

public class AccountPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentActivity fragmentActivity = null;

    private SubscriptionFragment subscriptionFragment = null;
    private PromotionFragment promotionFragment = null;
    private TransactionListFragment transactionList = null;
    private TopUpFragment topUp = null;
    private String[] fragmentTitle = null;
    /**
     * Handed to PromotionFragment only when that fragment is first created; the cached instance is
     * reused afterwards.
     */
    CommAccount.GetPromotionInfo.Reply reply = null;

    public AccountPagerAdapter(FragmentActivity activity, int[] fragmentTitleResId, CommAccount.GetPromotionInfo.Reply reply) {
        super(activity.getSupportFragmentManager());

        fragmentActivity = activity;
        this.reply = reply;

        // getCount and getPageTitle both read this array, so the page count equals the number of
        // ids given, e.g. four ids give four pages.
        fragmentTitle = new String[fragmentTitleResId.length];
        for (int i = 0; i < fragmentTitleResId.length; i++) {
            fragmentTitle[i] = fragmentActivity.getString(fragmentTitleResId[i]);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitle[position];
    }

    @Override
    public int getCount() {
        return fragmentTitle.length;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Matching by title text instead of position means a title id outside the four known
        // strings falls through to the logged error and a fresh, uncached SubscriptionFragment,
        // and the same id given twice makes both positions return one cached instance.
        if (getPageTitle(position).equals(fragmentActivity.getString(R.string.subscription))) {
            if (subscriptionFragment == null) {
                subscriptionFragment = new SubscriptionFragment();
            }

            return subscriptionFragment;
        }

        if (getPageTitle(position).equals(fragmentActivity.getString(R.string.promotion))) {
            if (promotionFragment == null) {
                promotionFragment = new PromotionFragment(reply);
            }

            return promotionFragment;
        }

        if (getPageTitle(position).equals(fragmentActivity.getString(R.string.transaction))) {
            if (transactionList == null) {
                transactionList = new TransactionListFragment();
            }

            return transactionList;
        }

        if (getPageTitle(position).equals(fragmentActivity.getString(R.string.top_up))) {
            if (topUp == null) {
                topUp = new TopUpFragment();
            }

            return topUp;
        }

        AppLog.tagApp().detailError("Error " + position);
        return new SubscriptionFragment();
    }
}
