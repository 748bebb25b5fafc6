/*
 * Gives the rest of the app one facade over local storage: each method passes the stored Context
 * to a static provider call for chats, contacts, messages, posts, calls, leased temporary phones
 * or SIP preferences, and returns that provider's result unchanged. Only removeContact chains work
 * across providers, deleting a contact and then renaming and re-saving a chat. When the Component
 * lifecycle calls stop, the chat, contact, message, call and lease data is wiped through cleanDB.
 */
package vn.briveren.ott.component;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.CallList;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.model.social.Post;
import vn.briveren.ott.model.social.PostList;
import vn.briveren.ott.provider.CallDetailProvider;
import vn.briveren.ott.provider.CallProvider;
import vn.briveren.ott.provider.ChatProvider;
import vn.briveren.ott.provider.ContactProvider;
import vn.briveren.ott.provider.LeaseProvider;
import vn.briveren.ott.provider.MessageProvider;
import vn.briveren.ott.provider.PostProvider;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.constants.Constants;

public class SqlDatabaseManager extends Component {
	/**
	 * Context handed to every provider call; it is private and assigned only by the constructor.
	 */
	private Context context;

	/**
	 * Returns the shared instance through Component's class-keyed getInstance, so callers need not
	 * hold a Context.
	 */
	public static SqlDatabaseManager getInstance() {
		return getInstance(SqlDatabaseManager.class);
	}

	public SqlDatabaseManager(Context context) {
		this.context = context;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected void start() {

	}

	@Override
	protected void stop() {
		// Stopping the component wipes the locally stored chat, contact, message, call and lease
		// data.
		cleanDB();
	}

	/**
	 * Deletes chats, contacts, messages, calls and leased phones in that order; posts and the SIP
	 * preferences are not touched here, and posts have their own removeAllPost.
	 */
	public void cleanDB() {
		ChatProvider.deleteAll(context);
		ContactProvider.deleteAll(context);
		MessageProvider.deleteAll(context);
		CallProvider.deleteAll(context);
		LeaseProvider.deleteAll(context);

	}

	// Chat

	public void insertChatList(ChatList chats) {
		ChatProvider.insertChats(context, chats);
	}

	public void insertChat(Chat chat) {
		ChatProvider.insertChat(context, chat);
	}

	public Chat getChat(String cid) {
		return ChatProvider.getChat(context, cid);
	}

	public Chat getChatWithTel(String tel) {
		return ChatProvider.getChatWithTel(context, tel);
	}

	public Chat getChatWithContactId(String cid) {
		return ChatProvider.getChatWithContactID(context, cid);
	}

	public Map<String, Chat> getChatList() {
		return ChatProvider.getAllChats(context);
	}

	public void removeChat(String cId) {
		ChatProvider.delete(context, cId);
	}

	// Contact

	public void insertContactList(ContactList contacts) {
		ContactProvider.insertContacts(context, contacts);
	}

	public void insertContact(Contact contact) {
		ContactProvider.insertContact(context, contact);
	}

	/**
	 * Deletes the contact first, then looks up the chat by chatId, which is a separate id from
	 * cid, and renames it to newName so the conversation still shows a name after its contact is
	 * gone; a missing chat only logs a warning.
	 */
	public void removeContact(String cid, String chatId, String newName) {
		ContactProvider.delete(context, cid);

		// update chat
		Chat chat = getChat(chatId);
		if (chat != null) {
			chat.setName(newName);
			// Persists the renamed chat through the same insert path used for new chats.
			insertChat(chat);

			AppLog.tagApp().detailWarning("update chat name");
		} else {
			AppLog.tagApp().detailWarning("had no chat for rename");
		}

	}

	public Contact getContact(String cId) {
		return ContactProvider.getContact(context, cId);
	}

	public Contact getContactWithTel(String tel) {
		return ContactProvider.getContactViaTel(context, tel);
	}

	public Contact getContactWithChatID(String cId) {
		return ContactProvider.getContactWithChatID(context, cId);
	}

	public Map<String, Contact> getBlockList() {
		return ContactProvider.getBlockList(context);
	}

	public Map<String, Contact> getContactList() {
		return ContactProvider.getContactList(context);
	}

	// Message
	public void insertMessageList(MessageList messages) {
		MessageProvider.insertMessages(context, messages);
	}

	public void insertMessage(Message message) {
		MessageProvider.insertMessage(context, message);
	}

	public Message getMessage(String msgId) {
		return MessageProvider.getMessage(context, msgId);
	}

    public Message getMessageLastSeen(String chatId){ return MessageProvider.getMessageLastSeen(context, chatId); }

	public Map<String, Message> getMessageListLimited(String chatId) {
		// Loads a chat's messages with the count taken from Constants.DEFAULT_COUNT_MESSAGE.
		return MessageProvider.getMessages(context, chatId, Constants.DEFAULT_COUNT_MESSAGE);
	}

	public Map<String, Message> getMessageListOffsetID(String chatId,
			String offsetId) {
		// Fetches a bounded set of a chat's messages positioned by offsetId; the bound is decided
		// inside MessageProvider.
		return MessageProvider
				.getMessagesWithLimited(context, chatId, offsetId);
	}

	public Map<String, Message> getAllMessages(String chatId) {
		return MessageProvider.getAllMessages(context, chatId);
	}

    /**
     * Without a chat id, returns messages across all chats.
     */
    public Map<String, Message> getAllMessages(){return MessageProvider.getAllMessages(context);}
	public void removeMessage(String msgId) {
		AppLog.e("SENDLOCATION removeMessage: " + msgId);
		MessageProvider.delete(context, msgId);
	}

	/**
	 * Deletes every message belonging to chatId without calling ChatProvider, so the chat entry
	 * itself remains for removeChat.
	 */
	public void removeMessageWitchChat(String chatId) {
		MessageProvider.deleteWithChat(context, chatId);
	}

	// Other
	public void insertOrUpdateSipAccount(String sip_username,
			String sip_password, String sip_domain, String sip_proxy) {
		// Stores the four SIP settings under fixed keys in the preference file named "sip_pref",
		// one chained setRKString call per key.
		PreferenceProvider.getInstance(context, "sip_pref")
				.setRKString("sip_username", sip_username)
				.setRKString("sip_password", sip_password)
				.setRKString("sip_domain", sip_domain)
				.setRKString("sip_proxy", sip_proxy);
	}

	public void insertPostList(PostList posts) {
		PostProvider.insertPosts(context, posts);
	}

	public void insertPost(Post post) {
		PostProvider.insertPost(context, post);
	}

	public Map<String, Post> getPostList() {
		return PostProvider.getAllPosts(context);
	}

	public void removePost(String postId) {
		PostProvider.delete(context, postId);
	}

	public void removeAllPost() {
		PostProvider.deleteAll(context);
	}

	// CALL
	public Map<String, Call> getCallList() {
		return CallProvider.getAllCalls(context);
	}

	public Call getCall(String key) {
		return CallProvider.getCall(context, key);
	}

	public void insertOrUpdateCall(Call call) {
		CallProvider.insertOrUpdateCall(context, call);
	}

	/**
	 * Overload taking a whole CallList, stored through CallProvider.insertCallList rather than
	 * per-call insertOrUpdateCall.
	 */
	public void insertOrUpdateCall(CallList callList) {
		CallProvider.insertCallList(context, callList);
	}

	public void deleteAllCall() {
		CallProvider.deleteAll(context);
	}

	public void deleteCall(String keyCall) {
		CallProvider.delete(context, keyCall);
	}

	public Map<String, Call> getCallListWithMergeId(String mergeId) {
		// Unlike the other call queries this reads from CallDetailProvider, returning the calls
		// that share one merge id.
		return CallDetailProvider.getCallListWithMergeId(context, mergeId);
	}

	// LEASE
	public void insertTempPhones(ArrayList<TempPhone> temp_phones) {
		LeaseProvider.insertTempPhones(context, temp_phones);
	}

	public void insertTempPhone(TempPhone temp_phones) {
		LeaseProvider.insertTempPhone(context, temp_phones);
	}

	public TempPhone getTempPhone(String tel) {
		return LeaseProvider.getTempPhone(context, tel);
	}

	public Map<String, TempPhone> getTempPhones() {
		return LeaseProvider.getAllTemPhones(context);
	}

	public void removeTempPhone(String tel) {
		// delete returns how many entries matched tel; the count is only logged, so 0 for an
		// unknown number passes without any error.
		int count = LeaseProvider.delete(context, tel);
		AppLog.tagApp().detailError("Remove TempPhone: " + count);
	}

}
