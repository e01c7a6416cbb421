/*
 * Lists the device's image folders and opens AlbumActivity for the tapped folder. Folders come
 * from AlbumHelper.getImagesBucketMap. Each grid cell stores its ImageBucket as a view tag, and
 * the item click reads that tag to build the intent. Picks in TempAlbumResource.mTempAlbumImageMap
 * survive each AlbumActivity visit, so onResume recounts them and Done here can commit them too.
 * onDestroy clears the map. When AlbumActivity returns RESULT_OK, this screen passes RESULT_OK to
 * its own caller and closes, and the caller reads mSelectedAlbumList.
 */
package net.quatenex.szxy.nx.android.activity.classShare.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.classShare.MBaseAllCacheAdapter;
import net.quatenex.szxy.nx.android.common.AlbumHelper;
import net.quatenex.szxy.nx.android.common.ImageBucket;
import net.quatenex.szxy.nx.android.entity.ImageItem;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;
import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * 手机相册
 */
public class PhoneAlbumActivity extends TitleBaseActivity {
    public static final String PARAM_BUCKETNAME = "param.bucketname";// 文件夹名称
    /**
     * Key for the folder's image list; the click handler puts the list under the same literal
     * text, and AlbumActivity reads it through this constant.
     */
    public static final String PARAM_IMAGELIST = "imagelist";// 文件夹里图片列表
    /**
     * An absent extra means multiple choice, both here and in AlbumActivity.
     */
    public static final String PARAM_IF_MULTIPLE_CHOICE = "param.if.multiple.choice";
    /**
     * onActivityResult matches this request code to recognise the return from AlbumActivity.
     */
    public static final int BACK_FROM_ALUBEN = 2;
    @InjectView(R.id.albumGridView)
    private GridView albumGridView;
    private AlbumHelper helper;
    private List<ImageBucket> bucketList;
    // 剩余的可以选择的数目
    private final int restCanSelectCount = 6 - TempAlbumResource.mSelectedAlbumList.size();
    private boolean ifMultiple = true;
    
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("手机相册", new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();// 返回
            }
        }, "完成", new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Lets the user commit here after returning from folders with picks kept in the
                // map. The copy runs before finish, so the clear in onDestroy does not lose them.
                TempAlbumResource.mSelectedAlbumList.addAll(TempAlbumResource.mTempAlbumImageMap.values());
                setResult(RESULT_OK, getIntent());
                PhoneAlbumActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_album2);
        
        ifMultiple = getIntent().getBooleanExtra(PARAM_IF_MULTIPLE_CHOICE, true);
        if (!ifMultiple) {
            rightBtn.setVisibility(View.GONE);
        }
        
        helper = AlbumHelper.getHelper();
        // The helper is initialised with the application context before the bucket map is
        // requested.
        helper.init(getApplicationContext());
        Map<String, ImageBucket> dataMap = helper.getImagesBucketMap(true);
        // Copied into a list so the adapter can index folders by position; their order follows the
        // map's iteration order.
        bucketList = new ArrayList<ImageBucket>(dataMap.values());
        
        albumGridView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the bucket that getView attached, rather than indexing bucketList by
                // position.
                ImageBucket imageBucket = (ImageBucket) view.getTag(R.id.phonealbumactivity_key_imagebuckey);
                Intent intent = new Intent();
                intent.setClass(PhoneAlbumActivity.this, AlbumActivity.class);
                intent.putExtra("imagelist", (Serializable) imageBucket.imageList);
                intent.putExtra(PARAM_BUCKETNAME, imageBucket.bucketName);
                intent.putExtra(PARAM_IF_MULTIPLE_CHOICE, ifMultiple);
                startActivityForResult(intent, BACK_FROM_ALUBEN);
            }
            
        });
        
        albumGridView.setAdapter(new PhoneAlnumAdapter());
    }
    
    /**
     * Same labelling as AlbumActivity.initCount: 3 picked with 5 allowed shows "完成 (3/5)", and
     * zero picks greys out and disables the button.
     */
    private void initCount() {
        int currentSelected = TempAlbumResource.mTempAlbumImageMap.size();
        if (currentSelected > 0) {
            rightBtn.setText("完成 (" + currentSelected + "/" + restCanSelectCount + ")");
            rightBtn.setTextColor(Color.WHITE);
            rightBtn.setEnabled(true);
            rightBtn.setClickable(true);
        } else {
            rightBtn.setText("完成");
            rightBtn.setTextColor(0xff999999);
            rightBtn.setEnabled(false);
            rightBtn.setClickable(false);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return from AlbumActivity, including a plain back, so the label matches
        // the picks kept in the map.
        initCount();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results leave the folder list open. AlbumActivity has already filled
        // mSelectedAlbumList, so nothing more is copied here.
        if (resultCode == RESULT_OK && BACK_FROM_ALUBEN == requestCode) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
    
    private class PhoneAlnumAdapter extends MBaseAllCacheAdapter {
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A non-null convertView is returned unchanged; binding happens only on inflation.
                convertView = LayoutInflater.from(PhoneAlbumActivity.this).inflate(R.layout.listview_phonealbum_item,
                        null);
                ImageView photo = (ImageView) convertView.findViewById(R.id.phonealbum_item_photo);
                TextView name = (TextView) convertView.findViewById(R.id.phonealbum_item_name);
                TextView count = (TextView) convertView.findViewById(R.id.phonealbum_item_count);
                
                ImageBucket imageBucket = (ImageBucket) PhoneAlbumActivity.this.bucketList.get(position);
                convertView.setTag(R.id.phonealbumactivity_key_imagebuckey, imageBucket);
                
                name.setText(imageBucket.bucketName);
                count.setText(String.valueOf(imageBucket.imageList.size()));
                
                List<ImageItem> imageItemList = imageBucket.imageList;
                
                // A non-empty folder shows its first image as the cover; an empty one gets no
                // image and an error log.
                if (!Validators.isEmpty(imageItemList)) {
                    String thumbPath = imageBucket.imageList.get(0).thumbnailPath;
                    String sourcePath = imageBucket.imageList.get(0).imagePath;
                    
                    LocalImageLoaderFace.displayAlbumSmall(photo, thumbPath, sourcePath);
                } else {
                    photo.setImageBitmap(null);
                    LogUtils.error("没有图片在文件夹：" + imageBucket.bucketName);
                }
                
            }
            return convertView;
        }
        
        @Override
        public int getCount() {
            return PhoneAlbumActivity.this.bucketList.size();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops uncommitted picks once the picker closes; any Done press has already copied them
        // into mSelectedAlbumList.
        TempAlbumResource.mTempAlbumImageMap.clear();
    }
    
}
