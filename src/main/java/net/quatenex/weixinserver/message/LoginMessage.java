/*
 * Serializes the login request as a fixed 32-byte account id, then the imei and the password, each
 * behind a signed 2-byte length, with the client type between them. getBytes encodes the imei and
 * password first so it can size the buffer exactly. valueOf reads the fields back in write order
 * and checks each length prefix before it copies anything.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 客户端登录, the first message of a connection. Layout: 32-byte accountId, short-prefixed imei, int clientType,
 * short-prefixed password (ISO-8859-1).
 */
public class LoginMessage extends AbstractMessage {
	private String accountId;
	private String imei;
	private int clientType;
	private String password;

	public LoginMessage() {
	}

	public LoginMessage(String accountId, String imei, int clientType, String password) {
		this.accountId = accountId;
		this.imei = imei;
		this.clientType = clientType;
		this.password = password;
	}

	@Override
	public byte[] getBytes() {
		byte[] _imei = CommonUtils.getBytes(imei, "iso8859-1");
		byte[] _password = CommonUtils.getBytes(password, "iso8859-1");
		// With a 15-byte imei and a 6-byte password the body is 32 + 2 + 15 + 4 + 2 + 6 = 61
		// bytes.
		ByteBuffer bb = ByteBuffer.allocate(32 + 2 + _imei.length + 4 + 2 + _password.length);
		// accountId must encode to exactly 32 bytes, because valueOf reads a fixed 32.
		bb.put(StringUtils.getBytes(accountId, "iso8859-1"));
		// Lengths go out as signed shorts, so the imei and password must each encode to at most
		// 32767 bytes; a larger length would read back as negative and be rejected.
		bb.putShort((short) _imei.length);
		bb.put(_imei);
		bb.putInt(clientType);
		bb.putShort((short) _password.length);
		bb.put(_password);
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		this.accountId = getString(bb, 32);
		this.imei = getString(bb, checkLength(bb, bb.getShort()));
		this.clientType = bb.getInt();
		this.password = getString(bb, checkLength(bb, bb.getShort()));
		return this;
	}

	/**
	 * Throws the same BufferUnderflowException that a short buffer read raises, so callers handle
	 * only one exception type for a truncated body.
	 */
	private static int checkLength(ByteBuffer bb, int length) {
		if (length < 0 || length > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	@Override
	public int getCommand() {
		return 1;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getImei() {
		return imei;
	}

	public int getClientType() {
		return clientType;
	}

	public String getPassword() {
		return password;
	}
}
