/*
 * Wraps an EtohUser with a checked flag as one pickable BaseMenuDto row; both are fixed by the
 * constructor.
 */
package net.quatenex.szxy.nx.android.entity;

/**
 * Address book row for a user that can be picked.
 */
public class SelectionMenuDto extends BaseMenuDto {

	private EtohUser user;
	private boolean isChecked;

	public SelectionMenuDto(EtohUser user, boolean isChecked) {
		this.user = user;
		this.isChecked = isChecked;
	}

	public EtohUser getUser() {
		return user;
	}
}
