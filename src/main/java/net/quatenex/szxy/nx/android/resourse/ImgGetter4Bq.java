/*
 * Resolves img sources in Html-parsed text to emoji drawables through a key-to-resource map,
 * drawing each at a fixed size.
 */
package net.quatenex.szxy.nx.android.resourse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Map;

public class ImgGetter4Bq implements Html.ImageGetter {

	private final Context context;

	private final int width;

	private final int height;

	private final Map<String, Integer> bqImageMap;

	public ImgGetter4Bq(Context context, Map<String, Integer> bqImageMap, int width, int height) {
		this.context = context;
		this.bqImageMap = bqImageMap;
		this.width = width;
		this.height = height;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id;
		if (bqImageMap.containsKey(source)) {
			id = bqImageMap.get(source);
		} else {
			// Unknown sources fall back to key "00"; if that key is absent too, unboxing the null
			// throws NullPointerException.
			id = bqImageMap.get("00");
		}
		Drawable d = context.getResources().getDrawable(id);
		// Fixed bounds draw every icon at width by height, whatever its own size.
		d.setBounds(0, 0, width, height);
		return d;
	}
}
