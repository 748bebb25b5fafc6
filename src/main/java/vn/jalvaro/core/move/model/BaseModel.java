/*
 * Base for models identified both by a string id and by a protobuf ByteString form of it. Each
 * constructor fills one form and derives the other through ByteStringUtils. Bad input is logged,
 * not rejected. idByteString is transient, so Gson skips it and a deserialized model has it null.
 */
package vn.jalvaro.core.move.model;

import com.google.gson.annotations.SerializedName;
import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public abstract class BaseModel {
	@SerializedName("id") protected String id;
	
	//TODO get idByteString when get json obj
	@SerializedName("idByteString") private transient ByteString idByteString;

	public BaseModel(String idObj) {

		if (idObj == null || idObj == "" || idObj.equals("") || idObj.length() <= 0) {
			AppLog.tagApp().detailError("id not good");
		}

		id = idObj;

		try {
			idByteString = ByteStringUtils.walaDecodeToByteString(idObj);
		} catch (IllegalArgumentException e) {
			// When decoding fails, the id's UTF-8 bytes are used, so idByteString is still set.
			idByteString = ByteString.copyFromUtf8(String.valueOf(idObj));
			AppLog.tagApp().detailWarning(e.getMessage());
		}
	}

	public BaseModel(ByteString idByteString2) {
		if (idByteString2 == null) {
			AppLog.tagApp().detailError("idByteString null");
		}

		idByteString = idByteString2;

		try {
			// If encoding throws, the error is logged and id stays null.
			id = ByteStringUtils.walaEncode(idByteString2);
		} catch (IllegalArgumentException e) {
			AppLog.tagApp().detailError(e.getMessage());
		}

	}
	public BaseModel(){

		// The id comes from Utils.getSystemId() and takes the same decode-or-UTF-8 path as the
		// String constructor.
		id = String.valueOf(Utils.getSystemId()); 
		
		try {
			idByteString = ByteStringUtils.walaDecodeToByteString(id);
		} catch (IllegalArgumentException e) {
			idByteString = ByteString.copyFromUtf8(String.valueOf(id));
			AppLog.tagApp().detailInfo(e.getMessage());
		}
	}
	
	
	public String getId() {
		return id;
	}
}
