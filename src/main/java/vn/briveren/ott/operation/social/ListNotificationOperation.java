/*
 * Requests a list of notifications over the TCP operation framework and publishes the result on
 * the app event bus. buildRequest serializes a ListNotification request from the count and
 * optional from value given at construction. processReply later checks the reply type and
 * extension, turns each protobuf notification into a Notification keyed by its id, and posts a
 * NotificationListEvent. Every processed reply, whether it succeeds or fails, ends with a
 * ToastEvent carrying the chosen error code.
 */
package vn.briveren.ott.operation.social;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.model.social.Notification;
import vn.briveren.ott.pubsub.event.NotificationListEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ListNotificationOperation extends TCPOperation {

	/**
	 * -7505 marks the count as unset. Both constructors overwrite it, so it stays only if a caller
	 * passes -7505 itself.
	 */
	private int count = -7505;
	private String from = null;

	public ListNotificationOperation(int count) {
		super(309, CommSocial.ListNotification.iD);
		this.count = count;
	}

	public ListNotificationOperation(int count, String from) {
		super(309, CommSocial.ListNotification.iD);
		this.count = count;
		this.from = from;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("CommSocial.ListNotification Request");
		CommSocial.ListNotification.Request.Builder builder = CommSocial.ListNotification.Request.newBuilder();
		// A count equal to the unset marker makes the method log and return null instead of a
		// payload. The from value is optional and is left out when null or empty.
		if (count != -7505) {
			builder.setCount(count);
		} else {
			AppLog.tagApp().detailError("CommSocial.ListNotification miss count param");
			return null;
		}
		if (!StringUtils.isEmpty(from)) {
			builder.setFrom(from);
		}
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommSocial.ListNotification reply: " + reply.getType());
		// Starts as the system-error string resource. A missing type or extension keeps it, while
		// a nonzero type and a successful reply both set -7505.
		int errorCode = R.string.system_error;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Process CommSocial.ListNotification has not type");
		} else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("Process CommSocial.ListNotification type: " + reply.getType());
			errorCode = -7505;
		} else if (!reply.hasExtension(CommSocial.ListNotification.iD)) {
			AppLog.tagApp().detailError("CommSocial.ListNotification has not Extension");
		} else {
			AppLog.tagApp().detailInfo("CommSocial.ListNotification done");
			CommSocial.ListNotification.Reply rep = reply.getExtension(CommSocial.ListNotification.iD);
			List<CommModel.Notification> listProtoNotifications = rep.getNotificationsList();
			// Keyed by notification id, so two entries with the same id leave only the later one.
			// The HashMap does not keep the server's order.
			Map<String, Notification> listNotifications = new HashMap<>();
			for (CommModel.Notification protoNotification : listProtoNotifications) {
				Notification notification = Notification.copy(null, protoNotification);
				listNotifications.put(notification.getId(), notification);
			}
			AppBusManager.getInstance().post(new NotificationListEvent(listNotifications));
			errorCode = -7505;
		}
		ToastEvent toastEvent = new ToastEvent(errorCode);
		AppBusManager.getInstance().post(toastEvent);
	}

}
