/*
 * Maps a msg_group row to an object and back. getAllColumns lists the columns as id, name,
 * member_hash, type, is_muzzled for queries, and toContentValues builds the values to write. type
 * and isMuzzled are Integer so that unset differs from 0, and their getters then report unset as
 * 0.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

/**
 * Row of the msg_group table. A group built by the (id, isMuzzled) constructor carries only its muzzle state,
 * and one built without it carries no muzzle state: toContentValues leaves unset fields out, so saving either
 * kind over an existing row keeps the other columns.
 */
public class MsgGroup {
	public static final String TABLE_NAME = "msg_group";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String MEMBER_HASH = "member_hash";
	public static final String TYPE = "type";// 群组类别 SystemGroupEnums
	public static final String IS_MUZZLED = "is_muzzled";// 1 禁言

	private String id;
	private String name;
	private String memberHash;
	private Integer type;
	private Integer isMuzzled;

	public MsgGroup() {
	}

	public MsgGroup(String id, String name, String memberHash) {
		this.id = id;
		this.name = name;
		this.memberHash = memberHash;
	}

	public MsgGroup(String id, String name, String memberHash, int type) {
		this(id, name, memberHash);
		// Autoboxes the int into the Integer field, so this constructor always marks type as set.
		this.type = type;
	}

	public MsgGroup(String id, int isMuzzled) {
		this.id = id;
		this.isMuzzled = isMuzzled;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// The id is put even when null, unlike the other columns, which are skipped when unset.
		cv.put(ID, id);
		if (name != null) {
			cv.put(NAME, name);
		}
		if (memberHash != null) {
			cv.put(MEMBER_HASH, memberHash);
		}
		if (type != null) {
			cv.put(TYPE, type);
		}
		if (isMuzzled != null) {
			cv.put(IS_MUZZLED, isMuzzled);
		}
		return cv;
	}

	public static String[] getAllColumns() {
		// Builds a new array on each call, so a caller can change the returned array without
		// affecting later calls.
		return new String[] { ID, NAME, MEMBER_HASH, TYPE, IS_MUZZLED };
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberHash() {
		return memberHash;
	}

	public void setMemberHash(String memberHash) {
		this.memberHash = memberHash;
	}

	/** An unset type reads as 0, a normal group. */
	public int getType() {
		return type == null ? 0 : type;
	}

	/**
	 * Once set, type cannot go back to unset, since this setter takes an int.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getIsMuzzled() {
		// Unset reads as 0, the same as an explicit 0.
		return isMuzzled == null ? 0 : isMuzzled;
	}

	public void setIsMuzzled(int isMuzzled) {
		this.isMuzzled = isMuzzled;
	}
}
