/*
 * A serializable package offer: a display name, a base package id and a product code, held as
 * plain Strings with getters and setters. All three start null, and nothing here checks them.
 */
package net.quatenex.szxy.nx.android.entity.openAccount;

import java.io.Serializable;

/**
 * A service package that can be ordered: its name, base package id and BOSS product code.
 */
public class MealInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String baseMealId;
	private String bossProduct;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBaseMealId() {
		return baseMealId;
	}

	public void setBaseMealId(String baseMealId) {
		this.baseMealId = baseMealId;
	}

	public String getBossProduct() {
		return bossProduct;
	}

	public void setBossProduct(String bossProduct) {
		this.bossProduct = bossProduct;
	}
}
