/*
 * Shows the send-file screen. onCreate sets the action bar title and content layout through
 * addControls, then calls addListerners, whose body is empty.
 */
package vn.briveren.ott.view.activity.chat;

import android.os.Bundle;

import vn.briveren.ott.R;
import vn.briveren.ott.view.BaseActivity;

public class SendFileChatActivity extends BaseActivity {
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        addControls ();

        addListerners ();
    }

    private void addControls () {
        getSupportActionBar ().setTitle (R.string.send_file);
        setContentView (R.layout.more_feature_send_file);
    }

    private void addListerners () {

    }
}
