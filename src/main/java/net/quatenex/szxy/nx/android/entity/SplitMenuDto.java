/*
 * A BaseMenuDto row that holds only a name string, set once in the constructor.
 */
package net.quatenex.szxy.nx.android.entity;

/**
 * Address book separator row carrying a first letter, or "#".
 */
public class SplitMenuDto extends BaseMenuDto {

	private String name;

	public SplitMenuDto(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
