package vn.briveren.ott.pubsub.event;

/**
 * Posted sticky with the code of the workspace being opened.
 */
public class WorkspaceInfoEvent {

	private String code;

	public WorkspaceInfoEvent(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
