/*
 * Caches each account's map of group id to SystemGroup in a static map, loading it from
 * SystemGroupDao on first request; initSystemGroup drops every cached account and reloads just
 * one.
 */
package net.quatenex.szxy.nx.android.model.weixin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.db.SystemGroupDao;
import net.quatenex.szxy.nx.android.entity.SystemGroup;

public abstract class SystemGroupModel {

	private static Map<String, Map<String, SystemGroup>> accountId2SystemGroupMap = new HashMap<String, Map<String, SystemGroup>>();

	public static Map<String, SystemGroup> getSystemGroup(Context context, String accountId) {
		Map<String, SystemGroup> systemGroup = accountId2SystemGroupMap.get(accountId);
		// A null from the DAO is stored but reads back as null, so that account is queried again
		// on each call.
		if (systemGroup == null) {
			SystemGroupDao systemGroupDao = new SystemGroupDao();
			systemGroup = systemGroupDao.findGroupId2SystemGroupByAccountId(accountId);
			accountId2SystemGroupMap.put(accountId, systemGroup);
		}
		return systemGroup;
	}

	public static void initSystemGroup(Context context, String accountId) {
		// Clearing first means any other account's groups are reloaded on its next getSystemGroup
		// call.
		accountId2SystemGroupMap.clear();
		SystemGroupDao systemGroupDao = new SystemGroupDao();
		Map<String, SystemGroup> systemGroup = systemGroupDao.findGroupId2SystemGroupByAccountId(accountId);
		accountId2SystemGroupMap.put(accountId, systemGroup);
	}

}
