/*
 * Shows one folder's images as a three-column grid and lets the user pick from them. The image
 * list, folder title and single/multiple flag arrive as intent extras from PhoneAlbumActivity. In
 * multiple mode each tap toggles the image in the shared TempAlbumResource.mTempAlbumImageMap, and
 * Done copies the map's values into mSelectedAlbumList and returns RESULT_OK. In single mode one
 * tap appends that image to mSelectedAlbumList and returns at once.
 */
package net.quatenex.szxy.nx.android.activity.classShare.album;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.classShare.MBaseAllCacheAdapter;
import net.quatenex.szxy.nx.android.entity.ImageItem;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;
import net.quatenex.szxy.nx.android.util.LogUtils;

public class AlbumActivity extends TitleBaseActivity {
    @InjectView(R.id.albumGridView)
    private GridView albumGridView;
    private List<ImageItem> allImageList;
    private int mScreenWidth;
    private int padding;
    // 剩余的可以选择的数目
    private final int restCanSelectCount = 6 - TempAlbumResource.mSelectedAlbumList.size();
    // 是否支持多选
    private boolean ifMultiple = true;
    
    @Override
    protected TitleBarWraper initTitle() {
        // The title is the folder name. The left button closes without a result, so picks stay in
        // the temp map for PhoneAlbumActivity to count.
        String name = getIntent().getStringExtra(PhoneAlbumActivity.PARAM_BUCKETNAME);
        return new TitleBarWraper(name, new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                AlbumActivity.this.finish();
            }
        }, "完成", new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The map is not cleared here; PhoneAlbumActivity clears it in onDestroy.
                TempAlbumResource.mSelectedAlbumList.addAll(TempAlbumResource.mTempAlbumImageMap.values());
                setResult(RESULT_OK, getIntent());
                AlbumActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list2);
        // Multiple choice is the default when the extra is absent; single choice hides Done
        // because a tap returns immediately.
        ifMultiple = getIntent().getBooleanExtra(PhoneAlbumActivity.PARAM_IF_MULTIPLE_CHOICE, true);
        if (!ifMultiple) {
            rightBtn.setVisibility(View.GONE);
        }
        
        // 计算显示尺寸
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        // 40 dp, converted to pixels, is taken off the screen width before it is split into three
        // tiles.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics());
        // getCount and getView index this list by position.
        allImageList = (List<ImageItem>) getIntent().getSerializableExtra(PhoneAlbumActivity.PARAM_IMAGELIST);
        
        initCount();
        albumGridView.setAdapter(new AlbumAdapter());
    }
    
    /**
     * With picks, the button shows the picked count over the allowed count, e.g. 2 picked of 4
     * gives "完成 (2/4)", and is enabled. With none, it is grey and disabled.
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
    
    private class AlbumAdapter extends MBaseAllCacheAdapter {
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Binding happens only on a freshly inflated view; a non-null convertView is
                // returned unchanged.
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.listview_album_item2, null);
                ImageView photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
                final ImageView select = (ImageView) convertView.findViewById(R.id.album_item_select);
                // 设置显示尺寸，根据屏幕宽度的1/3
                LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // Square tile edge: for example, 1080 px wide with 40 dp = 120 px at density 3
                // gives (1080 - 120) / 3 = 320 px, shared by the photo and its tick overlay.
                params.width = (mScreenWidth - padding) / 3;
                params.height = (mScreenWidth - padding) / 3;
                
                photo.setLayoutParams(params);
                select.setLayoutParams(params);
                
                final ImageItem item = allImageList.get(position);
                
                // 展示、加载
                LocalImageLoaderFace.displayAlbumSmall(photo, item.thumbnailPath, item.imagePath);
                
                // Keyed by imageId, so picks kept from an earlier visit to this folder show their
                // tick again.
                if (TempAlbumResource.mTempAlbumImageMap.containsKey(item.imageId)) {
                    select.setVisibility(View.VISIBLE);
                } else {
                    select.setVisibility(View.GONE);
                }
                photo.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        // Single choice bypasses the temp map and the cap.
                        if (!ifMultiple) { // 只能选择一个
                            TempAlbumResource.mSelectedAlbumList.add(item);
                            setResult(RESULT_OK, getIntent());
                            AlbumActivity.this.finish();
                        } else {
                            // The overlay's visibility is this cell's selected state, so a visible
                            // tick means deselect.
                            if (select.getVisibility() == View.VISIBLE) {
                                select.setVisibility(View.GONE);
                                TempAlbumResource.mTempAlbumImageMap.remove(item.imageId);
                            } else if (TempAlbumResource.mTempAlbumImageMap.size() >= restCanSelectCount) {
                                ToastUtils.displayTextShort(AlbumActivity.this, "你最多只能选择" + restCanSelectCount + "张照片");
                            } else {
                                select.setVisibility(View.VISIBLE);
                                TempAlbumResource.mTempAlbumImageMap.put(item.imageId, item);
                            }
                            
                            initCount();
                        }
                        
                    }
                    
                });
                LogUtils.debug("缩略图路径:" + item.thumbnailPath + "原图路径:" + item.imagePath);
            }
            return convertView;
        }
        
        @Override
        public int getCount() {
            return allImageList.size();
        }
    }
}
