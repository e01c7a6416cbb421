/*
 * Looks up stored website configurations, matching a requested ID against each config's region ID.
 */
package net.quatenex.szxy.nx.android.model;

import java.util.List;

import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;

public class WebsiteConfigModel {
	public List<WebsiteConfig> getAllWebsiteConfigs() {
		return new WebsiteConfigDaoAdapter().getAllWebsiteConfigs();
	}

	/**
	 * Reloads all configs through a new adapter on each call and returns the first whose region ID
	 * equals webId, or null when webId is null or nothing matches.
	 */
	public WebsiteConfig getWebsiteConfig(String webId) {
		if (webId == null) {
			return null;
		}
		WebsiteConfig websiteConfig = null;
		List<WebsiteConfig> configs = getAllWebsiteConfigs();
		int siz = configs.size();
		for (int i = 0; i < siz; i++) {
			if (webId.equals(configs.get(i).getRegionId())) {
				websiteConfig = configs.get(i);
				break;
			}
		}

		return websiteConfig;
	}
}
