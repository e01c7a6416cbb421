/*
 * Image and avatar size kinds with int codes: 0 for TEMP, 1 and 2 for originals, 11 and 12 for
 * avatar sizes, 21 to 23 for image sizes, and 31 and 32 for chat images. valueOf(int) maps each
 * listed code back to its constant.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 用于定义网络用户、机构等头像大小等
 */
public enum ImageEnums {

    /**
     * 临时文件
     */
    TEMP(0),
    
    /**
     * 原始头像
     */
    AVATAR(1),
    
    /**
     * 原始图像
     */
    IMAGE(2),
    
    /**
     * 小头像
     */
    AVATAR_SMALL(11),
    
    /**
     * 大头像
     */
    AVATAR_BIG(12),

    /**
     * 小图片
     */
    IMAGE_S(21),
    
    /**
     * 普通图片
     */
    IMAGE_N(22),
    
    /**
     * 大图片
     */
    IMAGE_L(23),
    
    /**
     * 聊天图片
     */
    CHAT_M(31),
    
    /**
     * 聊天图片
     */
    CHAT_L(32);

    private int value;

    private ImageEnums(int _v) {
        this.value = _v;
    }
    
    public int getValue(){
        return this.value;
    }

    /**
     * TEMP is the fallback for 0 and for any unlisted code, so after conversion an unknown code
     * cannot be told apart from a real TEMP.
     */
    public static ImageEnums valueOf(int _v){
        switch (_v){
            case 1: return AVATAR;
            case 2: return IMAGE;
            case 11: return AVATAR_SMALL;
            case 12: return AVATAR_BIG;
            case 21: return IMAGE_S;
            case 22: return IMAGE_N;
            case 23: return IMAGE_L;
            case 31: return CHAT_M;
            case 32: return CHAT_L;
            default : return TEMP;
        }
    }
}
