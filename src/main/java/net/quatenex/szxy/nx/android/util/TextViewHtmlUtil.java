/*
 * Renders emoticon tags of the form <img src='N'> as images inside text: setTextByBqImg hands HTML
 * to the framework renderer with an image getter sized to width and height, while
 * changeToBQResoure scans plain text and attaches ImageSpans to a SpannableString over each tag's
 * character range. Both routes look images up in the same BqImagesResource map, keyed by the
 * number in the tag. The two imgLabelToBQ overloads differ only in sizing: natural drawable size
 * or a fixed size.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.resourse.BqImagesResource;
import net.quatenex.szxy.nx.android.resourse.ImgGetter4Bq;

public abstract class TextViewHtmlUtil {
    public static void setTextByBqImg(Context context, TextView textView, String html, int width, int height) {
        ImgGetter4Bq getter4Bq = new ImgGetter4Bq(context, BqImagesResource.getWeiXinToolImages2ResidMap(), width,
                height);
        TextViewHtmlUtils.setTextByHtml(textView, html, getter4Bq);
    }

    public static void changeToBQResoure(Context context, String content, SpannableString spannable, int imgWidth,
            int imgHeight) {
        String regex = "<img src='(\\d+)'>";
        Pattern p = Pattern.compile(regex);
        // content and spannable must hold the same text, because match offsets found in content
        // are used as span positions in spannable.
        Matcher localMatcher = p.matcher(content);

        while (localMatcher.find()) {
            int start = localMatcher.start();
            int end = localMatcher.end();

            // 获取图片资源
            ImageSpan localImageSpan = null;
            int index = Integer.parseInt(localMatcher.group(1));
            // Numbers at or beyond Constants.imageNames.length are skipped, leaving that tag shown
            // as plain text.
            if (index < Constants.imageNames.length) {
                // Width and height both 0 select the drawable's natural size; any other pair, even
                // with one zero, is used as given.
                if (imgWidth == 0 && imgHeight == 0) {
                    localImageSpan = imgLabelToBQ(context, localMatcher);
                } else {
                    localImageSpan = imgLabelToBQ(context, localMatcher, imgWidth, imgHeight);
                }
            }

            if (localImageSpan != null) {
                // 在输入框的 相应位置 加入表情的图片
                spannable.setSpan(localImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static ImageSpan imgLabelToBQ(Context context, Matcher matcher) {
        // The map is keyed by the digits as a string, e.g. "12" from <img src='12'>; an unknown
        // key gives null and no span.
        Integer res = (Integer) BqImagesResource.getWeiXinToolImages2ResidMap().get(matcher.group(1));
        if (res != null) {
            Drawable drawable = context.getResources().getDrawable(res.intValue());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The full tag text is kept as the span's source string.
            return new ImageSpan(drawable, matcher.group());
        }
        return null;
    }

    public static ImageSpan imgLabelToBQ(Context context, Matcher matcher, int imgWidth, int imgHeight) {
        Integer res = (Integer) BqImagesResource.getWeiXinToolImages2ResidMap().get(matcher.group(1));
        if (res != null) {
            Drawable drawable = context.getResources().getDrawable(res.intValue());
            // Bounds are forced to imgWidth by imgHeight, stretching the image if its aspect ratio
            // differs.
            drawable.setBounds(0, 0, imgWidth, imgHeight);
            return new ImageSpan(drawable, matcher.group());
        }
        return null;
    }
}
