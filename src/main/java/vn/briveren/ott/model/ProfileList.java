/*
 * Keeps profiles in a BaseModelList. copy writes name, avatar, address, dob and tel from a wire
 * Profile onto an existing one, only for the fields the message carries.
 */
package vn.briveren.ott.model;

import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.model.BaseModelList;

public class ProfileList extends BaseModelList<Profile> {

	public static void copy(Profile profile, CommModel.Profile profilePb) {

		if (profilePb.hasName()) {
			profile.setName(profilePb.getName());
		}
		if (profilePb.hasAvatar()) {
			// Unlike contacts and members, the avatar is stored exactly as sent, with no base URL
			// or thumbnail suffix added.
			profile.setAvatar(profilePb.getAvatar());
		}
		if (profilePb.hasAddress()) {
			profile.setAddress(profilePb.getAddress());
		}
		if (profilePb.hasDob()) {
			profile.setDob(profilePb.getDob());
		}
		if (profilePb.hasTel()) {
			profile.setTel(profilePb.getTel());
		}
	}

	@Override
	protected void onChanged() {

	}

}
