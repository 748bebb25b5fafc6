/*
 * Firebase instance ID service that reacts to a token refresh by logging the new token and firing
 * an UpdateDeviceTokenOperation with it, so the server gets the current device token.
 */
package vn.briveren.ott.core.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.operation.profile.UpdateDeviceTokenOperation;

/**
 * Declared as a service, it gets its callbacks from the Firebase library rather than from app
 * code.
 */
public class WalaFirebaseInstanceId extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        if(FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null) {
            AppLog.tagApp().detailWarning("Token: " + FirebaseInstanceId.getInstance().getToken());
            // The same token value is passed for both constructor arguments.
            new UpdateDeviceTokenOperation(FirebaseInstanceId.getInstance().getToken(), FirebaseInstanceId.getInstance().getToken()).fire();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
