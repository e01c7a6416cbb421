/*
 * Carries a request to create a group or add members, and the notice the server sends to members.
 * The constructor derives hasGroupId from whether groupId is empty and replaces a null member list
 * with an empty one. getBytes writes groupId only when that flag is set, and valueOf reads it only
 * when the flag is 1, so both sides must agree. Decoding checks the member count and the name
 * length against the bytes left before reading them.
 */
package net.quatenex.weixinserver.message;

import com.winupon.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.keel.util.Validators;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 建群或向已有群加人. From a client it is answered by GroupCreateRespMessage; the server also sends it to each member
 * as the notice of the group (isNew false, the group's id, all members and its name). Layout: short isNew, short
 * hasGroupId, [32-byte groupId], int count, count 32-byte accountIds, int-prefixed name (UTF-8).
 */
public class GroupCreateMessage extends AbstractMessage {
	private boolean isNew;
	private String groupId;
	private short hasGroupId;
	private List<String> accountIds;
	private String name;

	public GroupCreateMessage() {
	}

	/**
	 * A new group passes an empty groupId; adding to a group passes its id and an empty name.
	 */
	public GroupCreateMessage(boolean isNew, String groupId, List<String> accountIds, String name) {
		this.isNew = isNew;
		this.groupId = groupId;
		// Validators.isEmpty decides whether the id counts as present. The flag is only ever 0 or
		// 1 here.
		this.hasGroupId = (short) (Validators.isEmpty(groupId) ? 0 : 1);
		this.accountIds = accountIds == null ? new ArrayList<String>() : accountIds;
		this.name = name;
	}

	@Override
	public byte[] getBytes() {
		byte[] _name = CommonUtils.getBytes(name, "UTF-8");
		// 32 bytes are always reserved for groupId, even when it is left out, and the flip and
		// copy below trim the unused space. With no groupId, 2 members and a 6-byte name:
		// 2+2+32+4+64+4+6 = 114 bytes allocated, 82 written.
		ByteBuffer bb = ByteBuffer.allocate(2 + 2 + 32 + 4 + accountIds.size() * 32 + 4 + _name.length);
		bb.putShort((short) (isNew ? 1 : 0));
		bb.putShort(hasGroupId);
		if (hasGroupId != 0) {
			bb.put(StringUtils.getBytes(groupId, "iso8859-1"));
		}
		bb.putInt(accountIds.size());
		for (String accountId : accountIds) {
			// Each account id must encode to 32 bytes, because valueOf reads fixed 32-byte slots.
			bb.put(StringUtils.getBytes(accountId, "iso8859-1"));
		}
		bb.putInt(_name.length);
		bb.put(_name);
		bb.flip();
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] buff) {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		// Any value other than 1 decodes as false.
		this.isNew = bb.getShort() == 1;
		this.hasGroupId = bb.getShort();
		// Only the value 1 counts as present, matching the 0 or 1 the constructor sets.
		if (hasGroupId == 1) {
			this.groupId = getString(bb, 32);
		}
		int count = bb.getInt();
		// Dividing by 32 bounds the count by the whole slots left; 100 remaining bytes allow at
		// most 3 members. This check runs before the list is built.
		if (count < 0 || count > bb.remaining() / 32) {
			throw new BufferUnderflowException();
		}
		this.accountIds = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			accountIds.add(getString(bb, 32));
		}
		int nameLength = bb.getInt();
		if (nameLength < 0 || nameLength > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		// The name is UTF-8, unlike the ISO-8859-1 account ids.
		this.name = StringUtils.newString(getBytes(bb, nameLength), "UTF-8");
		return this;
	}

	@Override
	public int getCommand() {
		// The same command number is used whether the body is a client request or a notice to
		// members.
		return 5120;
	}

	public boolean isNew() {
		return isNew;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getAccountIds() {
		return accountIds;
	}

	public String getName() {
		return name;
	}
}
