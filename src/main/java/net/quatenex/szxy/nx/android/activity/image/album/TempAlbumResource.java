/*
 * Static state shared by the picker screens: mTempAlbumImageMap holds in-progress picks keyed by
 * image id, and mSelectedAlbumList holds committed results for the caller.
 */
package net.quatenex.szxy.nx.android.activity.image.album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.ImageItem;

/**
 * 添加照片用的临时资源
 * 包括用于显示状态和最后的结果
 */
public abstract class TempAlbumResource {
    
    // 相册 使用到的资源
    public static Map<String, ImageItem> mTempAlbumImageMap;// 临时存放图片Id和Item对象
    // 当前已选择的好了
    public static List<ImageItem> mSelectedAlbumList;
    
    static {
        mTempAlbumImageMap = new HashMap<String, ImageItem>();
        mSelectedAlbumList = new ArrayList<ImageItem>();
    }
    
    /**
     * 获得当前的选择, 并清空选择
     */
    public static ImageItem getImageItemAndClear() {
        // An empty list throws IndexOutOfBoundsException. Only the first item is returned, and any
        // others are discarded by the clear.
        ImageItem imageItem = TempAlbumResource.mSelectedAlbumList.get(0);
        TempAlbumResource.mSelectedAlbumList.clear();
        return imageItem;
    }
    
    /**
     * 当前条数
     */
    public static int getImageItemSize() {
        return TempAlbumResource.mSelectedAlbumList.size();
    }
    
}
