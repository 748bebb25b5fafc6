/*
 * Restores a stored session through SessionManager. It moves the state to Authenticated when the
 * session loads from app preferences, and to Invalid when nothing is stored or loading fails.
 */
package vn.briveren.ott.operation.session;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.jalvaro.core.move.operation.BaseOperation;

public class LoadSessionOperation extends BaseOperation {

    /**
     * Set by the caller before execute, and handed to SessionManager only on a successful load.
     */
    private boolean isShareFile = false;

    public void setShareFile(boolean isShareFile) {
        this.isShareFile = isShareFile;
    }
    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("Load Session");
        // Both failure paths end in Invalid, so a missing session and an unreadable one can't be
        // told apart by the state alone.
        if (SessionManager.getInstance().isStored()) {
            if(SessionManager.getInstance().loadFromAppPreference()) {
                AppLog.tagApp().detailWarning("Load session from app preference successfully");
                // The flag is set first: the Authenticated handling reads it to keep a share screen.
                SessionManager.getInstance().setShareFile(isShareFile);
                SessionManager.getInstance().setState(SessionManager.State.Authenticated);
            } else {
                AppLog.tagApp().detailError("Can not load session from app preference");
                SessionManager.getInstance().setState(SessionManager.State.Invalid);
            }
        } else {
            SessionManager.getInstance().setState(SessionManager.State.Invalid);
        }
        return null;
    }
}
