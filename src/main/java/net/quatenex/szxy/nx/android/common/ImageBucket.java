package net.quatenex.szxy.nx.android.common;

import java.util.List;

import net.quatenex.szxy.nx.android.entity.ImageItem;

/**
 * 图片集
 */
public class ImageBucket {
    
    /**
     * id
     */
    public String bucketId;
    
    /**
     * 图片集名称，如：文件夹、相册
     */
    public String bucketName;
    
    
    /**
     * 图片列表
     */
    public List<ImageItem> imageList;    
}
