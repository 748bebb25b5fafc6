/*
 * Hosts a ContactChatFragment for choosing contacts. When done is pressed it sends the chosen ones
 * through ChatManager; cancel just closes the screen.
 */
package vn.briveren.ott.view.activity.chat;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.fragment.chat.ContactChatFragment;

public class ContactChatActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.send_contact));
		// Placed in android.R.id.content, the id clickDone uses to find it again.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ContactChatFragment()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void clickDone(View view) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			return;
		}
		ArrayList<Contact> list = ((ContactChatFragment) fragment).getChoosen();
		// An empty selection shows an error and returns early, keeping the screen open; the
		// activity finishes only after a send.
		if (list.size() > 0) {
			ChatManager.getInstance().sendContactMessage(list);
		} else {
			showSnackBar(R.string.send_contact_error);
			return;
		}
		this.finish();

	}

	public void clickCancel(View view) {
		this.finish();
	}
}
