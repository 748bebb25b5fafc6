/*
 * Stores SIP account settings pushed by the server. User name, domain, password and proxy are each
 * taken only when the message has them set; otherwise null is passed on. The four values are then
 * given to SqlDatabaseManager.insertOrUpdateSipAccount. Before that, it reads the "sip_uid"
 * preference and the current profile id, which are used only in the log line.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommProvision;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.jalvaro.core.move.component.ContextManager;

public class ReceiveSipAccountOperation extends ReceiveOperation {

    public ReceiveSipAccountOperation(byte[] bytes) {
        super(bytes, CommProvision.ReceiveSipAccount.rECEIVESIPACCOUNT);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommProvision.ReceiveSipAccount.rECEIVESIPACCOUNT)) {
            AppLog.tagApp().detailError("CommProvision.ReceiveSipAccount had no extension");
            return null;
        }
        CommProvision.ReceiveSipAccount receiveSipAccount = getReceive().getExtension(CommProvision.ReceiveSipAccount.rECEIVESIPACCOUNT);

        // Null here means the field was absent; no default value is put in its place.
        String name = null;
        if (receiveSipAccount.hasUserName()) {
            name = receiveSipAccount.getUserName();
        }

        String domain = null;
        if (receiveSipAccount.hasDomain()) {
            domain = receiveSipAccount.getDomain();
        }

        String password = null;
        if (receiveSipAccount.hasPassword()) {
            password = receiveSipAccount.getPassword();
        }

        String proxy = null;
        if (receiveSipAccount.hasProxy()) {
            proxy = receiveSipAccount.getProxy();
        }

        PreferenceProvider preferenceProvider = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(),
                "sip_pref");
        // Needs an application context from ContextManager; the next line also needs a session
        // profile, since a null profile throws before the database step is reached.
        String uid = preferenceProvider.getRKString("sip_uid");

        String id = SessionManager.getInstance().getProfile().getId();

        AppLog.tagApp().detailWarning("name " + name + " domain " + domain + " proxy " + proxy + " user id " + id + " another user id " + uid);

        // This check comes after the session lookups, so it protects only the insert.
        if (SqlDatabaseManager.getInstance() == null) {
            AppLog.tagApp().detailError("SqlDatabaseManager.getInstance() null");
            return null;
        }

        // Arguments go in the order name, password, domain, proxy, which is not the order the
        // fields are read above.
        SqlDatabaseManager.getInstance().insertOrUpdateSipAccount(name, password, domain, proxy);

        return null;
    }
}
