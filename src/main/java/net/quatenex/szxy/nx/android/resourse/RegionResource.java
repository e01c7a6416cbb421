/*
 * Takes a region id's first four characters if it has five or more, else a fixed default.
 */
package net.quatenex.szxy.nx.android.resourse;

public class RegionResource {
	
	public static String get4RegionId(String regionId) {
		if (regionId != null && regionId.length() >= 5) {
			return regionId.substring(0, 4);
		} else {
			return "1401";
		}
	}

}
