package vn.briveren.ott.jobs.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.operation.receive.ReceiveMessageOperation;
import vn.briveren.ott.receiver.CheckInternetReceiver;
import vn.jalvaro.core.move.service.ConnectionService;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * The branches under ConnectionJobTest and PushJobTest when no session is loaded (the app's process after a boot, before any
 * screen): the connection service that the boot receiver starts stops itself, the check alarm and
 * a connectivity change connect nothing; and a pushed message that lacks a required field (its
 * data) is not stored, while the whole one is.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

	@Test
	public void nothingConnectsWithoutSession() throws Exception {
		Host host = new Host();
		Phone.wifi(true);
		Phone.APP.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run(1000);
		assertNotNull(SessionManager.getInstance()); // the service ran: it registered the app's components
		assertNull(host.service(ConnectionService.class));
		Phone.APP.sendBroadcast(new Intent("vn.briveren.ott.CHECK_INTERNET_ACTION").setClass(Phone.APP, CheckInternetReceiver.class));
		Phone.network(host, true);
		host.run(1000);
		assertEquals(0, host.server.requests(103));

		ByteString id = ByteString.copyFromUtf8("msg-0001");
		CommModel.Message noData = CommModel.Message.newBuilder().setMessageId(id).setChatId(ByteString.copyFromUtf8("chat0001"))
				.setSender(CommModel.Member.newBuilder().setMemberId(ByteString.copyFromUtf8("bob-0001"))).setTime(1).setType(0)
				.setState(0).setSmsout(0).build();
		push(noData);
		host.run(1000);
		assertNull(SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(id)));
		push(noData.toBuilder().setData(CommModel.TextMessage.newBuilder().setText("hi").build().toByteString()).build());
		host.run(1000);
		assertNotNull(SqlDatabaseManager.getInstance().getMessage(ByteStringUtils.walaEncode(id)));
		host.stop();
	}

	private static void push(CommModel.Message message) {
		new ReceiveMessageOperation(CommModel.Receive.newBuilder().setExtension(CommMessage.ReceiveMessage.rECEIVEMESSAGE,
				CommMessage.ReceiveMessage.newBuilder().setMessage(message).build()).build().toByteArray()).fire();
	}
}
