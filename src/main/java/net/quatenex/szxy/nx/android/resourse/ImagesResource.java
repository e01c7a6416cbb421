/*
 * Supplies drawable id arrays for chat and growth-photo tool bars and for the emoji grid, taking
 * emoji from BqImagesResource's key map, and returns fixed pairs of play URLs for numbered
 * sections. Every method builds a new array per call.
 */
package net.quatenex.szxy.nx.android.resourse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.util.StringUtil;

public class ImagesResource {

	public static Integer[] getWeiXinToolImages() {
		List<Integer> imageResids = new ArrayList<Integer>();

		imageResids.add(R.drawable.img_photo_weixin);
		imageResids.add(R.drawable.img_pictures_weixin);
		imageResids.add(R.drawable.img_smile_weixin);
		imageResids.add(R.drawable.img_movie_weixin);
		return imageResids.toArray(new Integer[imageResids.size()]);
	}
	
	/**
	 * The emoji icons in key order, so position n of the grid is key n padded to two digits in
	 * getWeiXinToolImages2ResidMap.
	 */
	public static Integer[] getBgImages() {
		Map<String, Integer> key2Resid = getWeiXinToolImages2ResidMap();
		Integer[] resids = new Integer[key2Resid.size()];
		// Slot i uses the key built from String.valueOf(i) by the same addStringLeft call that
		// BqImagesResource applies to the digits of "bq" + i, so slot 5 holds the bq5 icon; the
		// result runs bq0 to bq153 in numeric order, unlike BqImagesResource.getBgImages, which
		// follows imageNames.
		for (int i = 0; i < resids.length; i++) {
			// A number with no matching key leaves null in its slot, and the map's size bounds the
			// loop, so keys must run from 0 to size-1 without gaps for every slot to be filled.
			resids[i] = key2Resid.get(StringUtil.addStringLeft(String.valueOf(i), "0", 2));
		}
		return resids;
	}

	public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
		return BqImagesResource.getWeiXinToolImages2ResidMap();
	}

	/**
	 * Tool icons of the growth photo input bar. Editing an entry: emoji, album, video, camera (the
	 * positions the screen handles); a comment is text only: emoji.
	 */
	public static Integer[] getDZCZCToolImages(int fromType) {
		List<Integer> imageResids = new ArrayList<Integer>();
		imageResids.add(R.drawable.img_smile_weixin);
		// Only exactly 0 adds the three media icons; any other value, such as 1, yields a
		// one-element array holding the emoji icon.
		if (fromType == 0) {
			imageResids.add(R.drawable.img_pictures_weixin);
			imageResids.add(R.drawable.img_movie_weixin);
			imageResids.add(R.drawable.img_photo_weixin);
		}
		return imageResids.toArray(new Integer[imageResids.size()]);
	}

	public static String[] getImageUrlBySection(int section){
		List<String> imageUrls = new ArrayList<String>();
		
		// Sections 1 to 12 each give two URLs; any other value matches no case and returns an
		// empty array, not null.
		switch (section) {
		case 1:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=10759");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=10328");
			break;
		case 2:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=9244");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=10414");
			break;
		case 3:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=8939");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=10488");
			break;
		case 4:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=9043");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=10548");
			break;
		case 5:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=9144");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=10615");
			break;
		case 6:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=9212");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=10687");
			break;
		case 7:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=7662");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=6934");
			break;
		case 8:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=7056");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=7154");
			break;
		case 9:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=3554");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=3581");
			break;
		case 10:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=6822");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=6817");
			break;
		case 11:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=2302");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=2356");
			break;
		case 12:
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=2650");
			imageUrls.add("http://203.0.113.10/toWapPlay.action?id=2673");
			break;
		}
		return imageUrls.toArray(new String[imageUrls.size()]);
	}
}
