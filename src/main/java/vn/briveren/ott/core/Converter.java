/*
 * Frames a payload into the packet layout that CoreMessage reads back: two 0xEE marker bytes, a
 * 3-byte big-endian total length, a 2-byte type, a flag byte, an optional 8-byte id, then the
 * payload. Decoding is left entirely to CoreMessage's stream constructor.
 */
package vn.briveren.ott.core;

import java.io.IOException;
import java.io.InputStream;

import vn.briveren.ott.core.exceptions.MagicByteNotMatchException;
import vn.briveren.ott.core.exceptions.WrongPacketFormatException;
import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.exceptions.SocketClosedException;

public class Converter {

	public static byte[] protobufEncode(byte[] data, int type, long id) {
		if(data == null)
		{
			CoreLog.tagCore().detailError("data is null");
			// Null data yields an empty array rather than a header-only packet.
			return new byte[0];
		}
		else
		{
			// Size counts the whole packet, header included: 10 data bytes with id 5 give 10 + 8 +
			// 8 = 26, written as 0x00 0x00 0x1A. Only the low 24 bits of size and low 16 bits of
			// type are written.
			int size = data.length + 8;
			if (id > 0) {
				size += 8;
			}
			byte[] temp = new byte[size];
			temp[0] = (byte) 0xEE;
			temp[1] = (byte) 0xEE;
			// size
			temp[2] = (byte) ((size >> 16) & 0xFF);
			temp[3] = (byte) ((size >> 8) & 0xFF);
			temp[4] = (byte) (size & 0xFF);
			// type
			temp[5] = (byte) ((type >> 8) & 0xFF);
			temp[6] = (byte) (type & 0xFF);
			// default flag
			temp[7] = 0x00;
			// Only a positive id is sent; zero or negative ids leave flag 0x00 and put the payload
			// at offset 8.
			if (id > 0) {
				// system flag
				temp[7] += 0x02;
				// ID
				temp[8] = (byte) ((id >> 56) & 0xFF);
				temp[9] = (byte) ((id >> 48) & 0xFF);
				temp[10] = (byte) ((id >> 40) & 0xFF);
				temp[11] = (byte) ((id >> 32) & 0xFF);
				temp[12] = (byte) ((id >> 24) & 0xFF);
				temp[13] = (byte) ((id >> 16) & 0xFF);
				temp[14] = (byte) ((id >> 8) & 0xFF);
				temp[15] = (byte) (id & 0xFF);
				System.arraycopy(data, 0, temp, 16, data.length);
			} else {
				System.arraycopy(data, 0, temp, 8, data.length);
			}
			return temp;
		}
	}

	public static CoreMessage protobufDecode(InputStream is)
			throws IOException, SocketClosedException,
			MagicByteNotMatchException, WrongPacketFormatException {
		return new CoreMessage(is);
	}

}
