/*
 * Shows the signed-in user's name, number, avatar and credit, above a tab strip with a pager of
 * account pages. onCreate fills the header from the session profile and builds the three-tab
 * layout. onPostCreate fires GetPromotionInfoOperation. When its PromotionEvent arrives, the tabs
 * and pager are rebuilt: four tabs including promotion if the reply status is 1, otherwise the
 * three-tab set, with the reply passed to the adapter either way. GetAccountUpdateEvent replies
 * rewrite the credit text. Two listeners keep the tabs and the pager in step, one in each
 * direction.
 */
package vn.briveren.ott.view.activity.account;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.operation.account.GetPromotionInfoOperation;
import vn.briveren.ott.pubsub.event.GetAccountUpdateEvent;
import vn.briveren.ott.pubsub.event.PromotionEvent;
import vn.briveren.ott.pubsub.subscriber.CurrentSubscriptionUpdateSubscriber;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.adapter.AccountPagerAdapter;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ElectronicWalletActivity extends BaseActivity {
    private ViewPager viewPager = null;
    private AccountPagerAdapter accountPagerAdapter = null;
    private TabLayout mTabLayout = null;
    private TextView mUserName;
    private TextView mPhoneNumber;
    private WalaImageView mAvatar;
    private TextView mMoney;
    /**
     * Each array's order sets both the tab order and the order of pages built by
     * AccountPagerAdapter, because a tab's position is used directly as the page index.
     */
    public int[] tabList = {R.string.subscription, R.string.transaction, R.string.top_up};
    public int[] tabListFull = {R.string.subscription, R.string.promotion, R.string.transaction, R.string.top_up};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_wallet);
        setTitle(R.string.viettalk_account);
        mUserName = (TextView) findViewById(R.id.user_name);
        mPhoneNumber = (TextView) findViewById(R.id.phone_number);
        mMoney = (TextView) findViewById(R.id.money);
        mAvatar = (WalaImageView) findViewById(R.id.user_avatar);
        mTabLayout = findViewById(R.id.tab_layout);

        // Tabs fill the layout width
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Set tab click listener
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // viewPager is assigned further down in onCreate. Tabs only exist after initTabPage,
            // which runs after that assignment, so this callback never sees a null pager.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        updateInfomation();
        viewPager = findViewById(R.id.view_pager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.margin_pager));
        viewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the tab indicator to the swiped page, keeping the strip in step with the
                // pager.
                mTabLayout.setScrollPosition(position, 0f, true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Starts with the three-tab set and no promotion reply; onPromotion may later replace
        // both.
        initTabPage(tabList, null);
    }

    /**
     * Asks for the promotion once per screen, after onStart has registered the subscriber that
     * shows it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new GetPromotionInfoOperation().fire();
    }

    /**
     * Removes all tabs first, so a second call replaces the tab set instead of appending to it.
     * The parameter shadows the field of the same name and can be either array.
     */
    private void initTabPage(int[] tabListFull, CommAccount.GetPromotionInfo.Reply reply) {
        mTabLayout.removeAllTabs();
        for (int i = 0; i < tabListFull.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tabListFull[i]));
        }
        accountPagerAdapter = new AccountPagerAdapter(this, tabListFull, reply);
        viewPager.setAdapter(accountPagerAdapter);
        // The offscreen limit equals the tab count, for example 4 with the promotion tab, so every
        // page stays alive instead of being recreated on swipe.
        viewPager.setOffscreenPageLimit(tabListFull.length);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(currentSubscriptionSubscriber);
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(currentSubscriptionSubscriber);
        super.onStop();
    }

    private final CurrentSubscriptionUpdateSubscriber currentSubscriptionSubscriber = new CurrentSubscriptionUpdateSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onCurrentSubscription(GetAccountUpdateEvent event) {
            // Groups digits using the default locale's separator; a credit of 1234567 becomes
            // "1,234,567" in an English locale.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            mMoney.setText(getString(R.string.sticker_price_unit, formatter.format(event.getReply().getCredit())));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onPromotion(PromotionEvent event) {
            Log.e("WalletActivity", "ElectronicWalletActivity PromotionEvent");
            // The full tab set is used only when the status is present and equals 1; any other
            // reply rebuilds the three-tab set.
            if (event.getReply().hasStatus() && event.getReply().getStatus() == 1) {
                initTabPage(tabListFull, event.getReply());
            } else {
                initTabPage(tabList, event.getReply());
            }
        }
    };

    /**
     * Does nothing when the session has no profile. The number is shown with a "+" prefix, or
     * hidden when vnum is empty. The avatar comes from its URI if set, else it is generated from
     * the name, else from the phone number; if all three are empty, the avatar view is left
     * unchanged.
     */
    private void updateInfomation() {
        if (SessionManager.getInstance().getProfile() != null) {
            Profile prof = SessionManager.getInstance().getProfile();
            mUserName.setText(prof.getName());
            if (StringUtils.isEmpty(prof.getVnum())) {
                mPhoneNumber.setVisibility(View.GONE);
            } else {
                mPhoneNumber.setVisibility(View.VISIBLE);
                mPhoneNumber.setText("+" + prof.getVnum());
            }

            if (StringUtils.isEmpty(prof.getAvatar())) {
                if (StringUtils.isEmpty(prof.getName())) {
                    if (!StringUtils.isEmpty(prof.getTel()))
                        mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(prof.getTel()));
                } else {
                    mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(prof.getName()));
                }
            } else {
                mAvatar.setImageURI(prof.getAvatar());
            }
        }
    }
}
