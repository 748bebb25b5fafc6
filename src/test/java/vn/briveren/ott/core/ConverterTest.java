/*
 * Checks the TCP frame codec round trip: Converter.protobufEncode writes a frame and
 * Converter.protobufDecode reads it back as a CoreMessage. The tests cover frames with and without
 * an id, and two malformed frames that the decoder must refuse with its own exception types.
 */
package vn.briveren.ott.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.core.exceptions.MagicByteNotMatchException;
import vn.briveren.ott.core.exceptions.WrongPacketFormatException;

/** The TCP frame codec: what Converter writes, CoreMessage reads back. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

	/**
	 * Wraps the bytes in a stream because the decoder reads frames from a stream, as it would from
	 * a socket.
	 */
	private static CoreMessage decode(byte[] frame) throws Exception {
		return Converter.protobufDecode(new ByteArrayInputStream(frame));
	}

	@Test
	public void frameWithIdAndFrameWithoutIdReadBack() throws Exception {
		byte[] payload = {1, 2, 3, (byte) 0xEE, 5};
		byte[] withId = Converter.protobufEncode(payload, 170, 0x0102030405L);
		assertEquals(16 + payload.length, withId.length);
		CoreMessage request = decode(withId);
		// The decoded size equals the whole frame length, so the size field counts the header as
		// well as the content.
		assertEquals(withId.length, request.size);
		assertEquals(170, request.type);
		assertEquals(0x0102030405L, request.id);
		assertArrayEquals(payload, request.content);

		// An id of 0 gives the short form: an 8-byte header with no id field, and the decoded id
		// comes back as 0.
		CoreMessage push = decode(Converter.protobufEncode(payload, 301, 0));
		assertEquals(8 + payload.length, push.size);
		assertEquals(301, push.type);
		assertEquals(0, push.id);
		assertArrayEquals(payload, push.content);
	}

	@Test(expected = MagicByteNotMatchException.class)
	public void wrongMagicBytesAreRejected() throws Exception {
		byte[] frame = Converter.protobufEncode(new byte[] {9}, 100, 7);
		// Byte 1 lies in the magic bytes, so changing it is enough for the decoder to reject the
		// frame.
		frame[1] = (byte) 0xEF;
		decode(frame);
	}

	@Test(expected = WrongPacketFormatException.class)
	public void sizeSmallerThanItsHeaderIsRejected() throws Exception {
		byte[] frame = Converter.protobufEncode(new byte[] {9}, 100, 7);
		// Byte 4 is taken here as the stated size; 12 is below the 16 bytes that a frame with an
		// id needs.
		frame[4] = 12; // a frame with an id needs at least 16 bytes
		decode(frame);
	}
}
