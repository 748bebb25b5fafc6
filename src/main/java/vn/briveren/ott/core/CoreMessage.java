/*
 * Parses one framed packet from a stream in its constructor, filling size, type, optional id and
 * content in the layout Converter.protobufEncode writes. The two magic bytes are checked first,
 * then the header is read, and the flag byte decides whether an 8-byte id precedes the payload.
 * End of stream on either magic byte or on the first payload read raises SocketClosedException, a
 * wrong marker raises MagicByteNotMatchException, and an unknown flag or too small a size raises
 * WrongPacketFormatException. The no-argument constructor leaves every field at its default.
 */
package vn.briveren.ott.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.exceptions.MagicByteNotMatchException;
import vn.briveren.ott.core.exceptions.WrongPacketFormatException;
import vn.jalvaro.core.move.exceptions.SocketClosedException;

public class CoreMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	public int size;
	public int type;
	public byte[] content;
	public long id;
	/**
	 * The stream constructor never sets this, so it stays false there.
	 */
	public boolean streaming;

	public CoreMessage() {
	}

	public CoreMessage(InputStream is) throws IOException,
			SocketClosedException, MagicByteNotMatchException,
			WrongPacketFormatException {
		// Counts header bytes consumed; the first step adds 5 for the two magic bytes plus three
		// size bytes, so it ends at 8 or 16 and content length is size minus offset.
		int offset = 0;

		int magic_byte_1 = is.read();
		if (magic_byte_1 == -1) {
			throw new SocketClosedException("Socket is close");
		}
		int magic_byte_2 = is.read();
		if (magic_byte_2 == -1) {
			throw new SocketClosedException("Socket is close");
		}

		if (magic_byte_1 == 0xEE && magic_byte_2 == 0xEE) {
			// Size is read big-endian from three bytes: 0x00 0x00 0x1A gives 26, the total packet
			// length including the header.
			size = (size << 8) + (is.read() & 0xFF);
			size = (size << 8) + (is.read() & 0xFF);
			size = (size << 8) + (is.read() & 0xFF);
			offset += 5;

			type = (type << 8) + (is.read() & 0xFF);
			type = (type << 8) + (is.read() & 0xFF);
			offset += 2;

			int flag = is.read() & 0xFF;
			offset += 1;

			// Any flag with bit 0x02 set carries an id; a flag of exactly 0x00 has none; any other
			// value is rejected.
			if ((flag & 0x02) == 0x02) {
				id = 0;
				for (int i = 0; i < 8; i++) {
					id = (id << 8) + (is.read() & 0xFF);
				}
				offset += 8;

				// A packet with an id needs at least the 16 header bytes; with size 26 the content
				// is 26 - 16 = 10 bytes.
				if (size < 16) {
					throw new WrongPacketFormatException(
							"Wrong packet format");
				}
				content = new byte[(size - offset)];
				int bytesRead = is.read(content);
				if (bytesRead < 0) {
					throw new SocketClosedException("Socket is closed");
				} else {
					// A single read may return fewer bytes than asked, so reading repeats until
					// the buffer is full.
					while (bytesRead < content.length) {
						try {
							bytesRead = bytesRead
									+ is.read(content, bytesRead, content.length
											- bytesRead);
						} catch (Exception e) {
							throw new WrongPacketFormatException(
									"Wrong packet format " + e);
						}
					}

					if (bytesRead > 0 && bytesRead != content.length) {
						throw new WrongPacketFormatException(
								"Wrong packet format");
					}
				}

			} else if (flag == 0x00) {
				id = 0;
				// Without an id the header is 8 bytes, so size 18 leaves 10 content bytes.
				if (size < 8) {
					throw new WrongPacketFormatException(
							"Wrong packet format");
				}
				content = new byte[(size - offset)];
				int bytesRead = is.read(content);
				if (bytesRead < 0) {
					throw new SocketClosedException("Socket is closed");
				} else {
					while (bytesRead < content.length) {
						try {
							bytesRead = bytesRead
									+ is.read(content, bytesRead, content.length
											- bytesRead);
						} catch (Exception e) {
							throw new WrongPacketFormatException(
									"Wrong packet format " + e);
						}
					}

					if (bytesRead > 0 && bytesRead != content.length) {
						throw new WrongPacketFormatException(
								"Wrong packet format");
					}
				}
			} else {
				AppLog.tagApp().e("flag error " + flag);
				throw new WrongPacketFormatException("Wrong packet format "
						+ flag);
			}
		} else {
			throw new MagicByteNotMatchException("Magic bytes not match");
		}
	}

	/**
	 * Lists each content byte as a signed decimal followed by " @ ", then the header fields; named
	 * ToString, so it does not override Object.toString.
	 */
	public String ToString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < content.length; i++) {
			sb.append(content[i] + " @ ");
		}

		String temp = "size " + size + " type " + type + " id " + id
				+ " stream " + streaming + " content " + sb;

		return temp;
	}

}
