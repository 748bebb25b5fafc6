/*
 * Holds a profile's personal fields over BaseModel's id and converts the whole object to and from
 * JSON with Gson. Gson serializes every non-transient field, including the check flag and
 * passChat. avatar, cover and passChat start as empty strings, and relationship starts at a fixed
 * default until setRelationship changes it.
 */
package vn.briveren.ott.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;

import vn.jalvaro.core.move.model.BaseModel;

public class Profile extends BaseModel {

	public Profile() {
	}

	public Profile(ByteString id) {
		super(id);
	}

	public Profile(String id) {
		super(id);
	}
    /**
     * Sets id, tel, name and avatar. All other fields keep their initial values.
     */
    public Profile(String id,String tel,String name,String avatar) {
        super(id);
        this.tel = tel;
        this.avatar = avatar;
        this.name = name;
    }

	/**
	 * Profile has a no-argument constructor, which Gson uses, so fields missing from the JSON keep
	 * their initial values, such as an empty avatar.
	 */
	public static Profile createFromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Profile.class);
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	private String name;

	private String avatar = "";

	private String cover = "";

	private String mood;

	private String tel;

	private String address;

	private long dob;

	private Contact.Gender gender;

	private String vnum;

	private String description;

	private String passChat = "";

	private int relationship = -7505;

	public boolean isPassChat() {
		return TextUtils.isEmpty(passChat);
	}

	/**
	 * Compares exactly and case-sensitively, so a null argument returns false.
	 */
	public boolean verifyPassChat(String pass) {
		return passChat.equals(pass);
	}

	/**
	 * Selection state flipped by toggle, and it is included in toJson output.
	 */
	private boolean isCheck = false;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void toggle() {
		isCheck = !isCheck;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getDob() {
		return dob;
	}

	public void setDob(long dob) {
		this.dob = dob;
	}

	public Contact.Gender getGender() {
		return gender;
	}

	public void setGender(Contact.Gender gender) {
		this.gender = gender;
	}

	public String getVnum() {
		return vnum;
	}

	public void setVnum(String vnum) {
		this.vnum = vnum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPassChat() {
		return passChat;
	}

	public void setPassChat(String passChat) {
		this.passChat = passChat;
	}

	@Override
	public String toString() {
		return "name " + name + " avatar " + avatar + " cover " + cover + " mood " + mood + " tel " + tel + " address " + address + " dob " + dob + " vnum " + vnum + " passChat " + passChat + " relationship " + relationship;
	}
}
