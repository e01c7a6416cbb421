/*
 * Static string helpers: charset conversion, truncation and length counting delegate to the
 * framework StringUtils, while the rest handle null filtering, emoticon tags of the form <img
 * src='N'>, left padding, phone number checks and a GBK encodability test. getImgTag builds the
 * same tag prefix that isContainsImgTag and filterImgTag look for, so text built by one is
 * recognised by the others. The three phone checks all go through isRegexMatch, which treats null
 * as no match.
 */
package net.quatenex.szxy.nx.android.util;

import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * 字符串工具类
 */
public abstract class StringUtil {
    /**
     * Patterns are applied with String.matches, so they must cover the whole input; e.g.
     * 13912345678 fits REGEX_CHINA_MOBILE as 1, then 39 from 3[4-9], then eight digits.
     */
    private static final String REGEX_CHINA_MOBILE = "(1(3[4-9]|5[012789]|7[8]|4[7]|8[23478])\\d{8})|(1705\\d{7})|(0001\\d{8})";
    private static final String REGEX_CHINA_UNICOM = "(1(3[0-2]|5[56]|7[6]|8[56])\\d{8})|(0002\\d{8})|(1709\\d{7})";
    /**
     * Alternation binds loosest, so the leading negative lookahead guards only the 0\d{9,11}
     * branch: input starting with 00, 015 or 013 is refused there, while later branches such as
     * 0003\d{8} can still match.
     */
    private static final String REGEX_CHINA_TELECOM = "(?!00|015|013)(0\\d{9,11})|(0003\\d{8})|(1(33|53|80|81|89|77|73|99)\\d{8})|(1700\\d{7})";

    /**
     * 提供根据指定字符集对byte[]类型数值进行编码转换
     * 
     * @param value
     *        byte数组
     * @param charset
     *        指定字符集
     */
    public static String newString(byte[] value, String charset) {
        return StringUtils.newString(value, charset);
    }

    /**
     * 提供根据指定字符集对String类型数值进行转换
     * 
     * @param value
     *        String数值
     * @param charset
     *        指定字符集
     */
    public static byte[] getBytes(String value, String charset) {
        return StringUtils.getBytes(value, charset);
    }

    /**
     * cutOut:截取过长的字符
     * 
     * @param len
     *        允许显示的字符长度
     */
    public static String cutOut(String text, int len, String charset) {
        return StringUtils.cutOut(text, len, charset);
    }

    /**
     * 计算字符串的长度，如果是一个汉字则以2位长度计算
     */
    public static int getRealLength(String text) {
        return StringUtils.getRealLength(text);
    }
    
    /**
     * 将空和字符串"null"转变为""，其它值返回原字符串
     */
    public static String filterNull(String s){
    	// Only the exact lowercase text "null" is mapped; "NULL" or " null" come back unchanged.
    	if(s == null || "null".equals(s)){
    		return "";
    	}
    	
    	return s;
    }

    /**
     * 判断该内容 是否包含 表情的图片，空内容也返回true<br/>
     * 如：<img src='10'>
     */
    public static boolean isContainsImgTag(String text) {
        // Empty input counts as containing a tag, so filterImgTag also turns null or empty text
        // into the placeholder.
        if (Validators.isEmpty(text)) {
            return true;
        }

        String imgTagHead = "<img src='";
        // Only the opening fragment is checked, so an unterminated "<img src='" also counts as a
        // tag.
        return text.contains(imgTagHead);
    }

    /**
     * 过滤掉图片表情，只显示表情两个字
     */
    public static String filterImgTag(String text) {
        String temp = text;
        // 不显示 表情的  img标签
        if (isContainsImgTag(text)) {
            temp = "表情";
        }
        return temp;
    }

    /**
     * 根据图片名获取 图片的标签 eg: 传入1 返回 <img src='1'>
     */
    public static String getImgTag(String imgName) {
        String imgTagHead = "<img src='";
        String imgTagTail = "'>";
        StringBuilder builder = new StringBuilder();
        builder.append(imgTagHead).append(imgName).append(imgTagTail);
        return builder.toString();
    }

    /**
     * 函数功能：往给定的字符串左边填充字符串 原字符串长度小于最小长度的话，则前边补齐指定的字符串
     * 
     * @param primitive
     *        原字符串
     * @param additional
     *        填充字符串
     * @param minLength
     *        最小字符串长度
     */
    public static String addStringLeft(String primitive, String additional, int minLength) {
        StringBuilder builder = new StringBuilder(primitive);
        // The whole additional string is inserted each round, so the result can exceed minLength:
        // padding "7" with "00" to length 2 gives "007".
        while (builder.length() < minLength) {
            builder.insert(0, additional);
        }
        return builder.toString();
    }

    /**
     * 函数功能：判断字符串是否是手机号码
     */
    public static boolean isPhoneNumber(String text) {
        // Returns true as soon as one pattern matches; null gives false for all three.
        return isChinaMobile(text) || isChinaUnicom(text) || isChinaTelecom(text);
    }

    /**
     * 中国移动：China Mobile
     */
    public static boolean isChinaMobile(String text) {
        return isRegexMatch(text, REGEX_CHINA_MOBILE);
    }

    /**
     * 中国联通：China Unicom
     */
    public static boolean isChinaUnicom(String text) {
        return isRegexMatch(text, REGEX_CHINA_UNICOM);
    }

    /**
     * 中国电信：China Telecom
     */
    public static boolean isChinaTelecom(String text) {
        return isRegexMatch(text, REGEX_CHINA_TELECOM);
    }

    public static boolean isRegexMatch(String text, String regex) {
        // The null check comes first so null input returns false instead of throwing.
        return text != null && text.matches(regex);
    }
    
    public static boolean hasMessyCode(String str){
        Charset charset = Charset.forName("GBK");
        CharsetEncoder encoder = charset.newEncoder();
        // True when at least one character of str has no GBK encoding, such as many emoji; that
        // text is treated as garbled.
        return !encoder.canEncode(str);
    }
    
    /**
     * Unlike filterNull, the text "null" is kept as is.
     */
    public static String ignoreNull(String text) {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }
}
