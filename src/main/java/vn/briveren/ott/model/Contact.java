/*
 * Holds one contact's profile data, block and follow flags, and list-display state as plain
 * mutable fields on top of BaseModel, which receives the id from the ByteString or String
 * constructor. Fields are filled one by one through the setters, mainly by ContactList.copy. The
 * three enums list the fixed choices for gender, contact kind and relationship. Their numeric wire
 * codes are assigned in ContactList.copy, not here.
 */
package vn.briveren.ott.model;

import com.google.protobuf.ByteString;

import vn.jalvaro.core.move.model.BaseModel;

public class Contact extends BaseModel {

	/**
	 * Passes no id to BaseModel. Every field keeps its Java default, so type, gender and
	 * relationship start null and the flags start false.
	 */
	public Contact() {
	}

	public Contact(ByteString idContact) {
		super(idContact);
	}

	public Contact(String idContact) {
		super(idContact);
	}

	public enum Gender {
		MALE, FEMALE, OTHERS
	}

	/**
	 * ContactList.copy maps wire codes 0 to 5 onto these constants through explicit switch cases,
	 * so reordering them leaves that mapping intact, but renaming or removing one breaks it.
	 */
	public enum Type {

		NONE,
		PCONTACT,
		VCONTACT,
		SYSTEM, // system
		VT_USER,
		NONE_VT_USER,
	}

	/**
	 * ContactList.copy maps codes 0 to 3 onto these in declaration order and falls back to ALONE
	 * when the wire field is absent.
	 */
	public enum Relationship {
		IN_A_RELATIONSHIP, MARRIED, SEARCHING, ALONE
	}

	private Type type;
	private String name;
	private String avatar;
	private String cover;
	private String mood;
	private String tel;
	private long dob;
	private String address;
	private Gender gender;
	private Relationship relationship;
	private float distance;
	/**
	 * Separate from block below: each flag is filled from its own wire field (blocked and block)
	 * and they are never synced with each other.
	 */
	private boolean blocked;
	private long activeTime;
	private String chatId;
	private String keyBlock;
	private String description;
	/**
	 * Built by ContactList.copy as the mark-stripped upper-case name, then ", ", then the
	 * upper-case name again, so one string carries both forms.
	 */
	private String uppercaseName;
	/**
	 * Set from the first character of uppercaseName, so it comes from the mark-stripped half.
	 */
	private String firstChar;
	private boolean hasTitleBar = false;
	private boolean isTelco = false; // gioi han mang
	private boolean block;
	private boolean follow; // follow timeline user
	private boolean hidden_timeline;
	/**
	 * ContactList.copy writes the wire contact description into description, not into this field,
	 * so this one changes only through its own setter.
	 */
	private String contact_description;
	private boolean deleted = false; // xoa hay ko

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public long getDob() {
		return dob;
	}

	public void setDob(long dob) {
		this.dob = dob;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public long getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getKeyBlock() {
		return keyBlock;
	}

	public void setKeyBlock(String keyBlock) {
		this.keyBlock = keyBlock;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUppercaseName() {
		return uppercaseName;
	}

	public void setUppercaseName(String uppercaseName) {
		this.uppercaseName = uppercaseName;
	}

	public boolean isHasTitleBar() {
		return hasTitleBar;
	}

	public void setHasTitleBar(boolean hasTitleBar) {
		this.hasTitleBar = hasTitleBar;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public boolean isTelco() {
		return isTelco;
	}

	public void setTelco(boolean isTelco) {
		this.isTelco = isTelco;
	}

	public boolean getBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public Relationship getRelationship() {
		return relationship;
	}

	public void setRelationship(Relationship relationship) {
		this.relationship = relationship;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * Selection state kept only on the client. copy never touches it, and toggle flips it.
	 */
	private boolean isCheck = false;

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void toggle() {
		isCheck = !isCheck;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public boolean getFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public boolean getHidden_timeline() {
		return hidden_timeline;
	}

	public void setHidden_timeline(boolean hidden_timeline) {
		this.hidden_timeline = hidden_timeline;
	}

	public String getContact_description() {
		return contact_description;
	}

	public void setContact_description(String contact_description) {
		this.contact_description = contact_description;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

}
