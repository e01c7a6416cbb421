/*
 * Fills a grid with study module images. Each cell loads its picture through the shared
 * ImageLoader and opens the module's third-party page in WebViewActivity when tapped. Cells reuse
 * the recycled view when the grid supplies one.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.WebViewActivity;
import net.quatenex.szxy.nx.android.entity.Column;

/**
 * 在线学习适配器
 */
public class StudyGridViewAdapter extends BaseAdapter {
    private Activity context;
    private List<Column> studyShowModules;

    public StudyGridViewAdapter(Activity context, List<Column> studyShowModules) {
        this.context = context;
        this.studyShowModules = studyShowModules;
    }

    @Override
    public int getCount() {
        // The grid always holds two cells, whatever the size of the module list.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final View hv = getViewMayCache(view, R.layout.gridview_study_item);
        ImageView studyItemImg = (ImageView) hv.findViewById(R.id.studyItemImg);
        // The size check keeps positions 0 and 1 within the list. With a null list or a single
        // module, cells keep their layout image and get no click handler.
        if (null != studyShowModules && studyShowModules.size() > 1) {
            ImageLoader.getInstance().displayImage(studyShowModules.get(position).getPictureUrl(),
                    studyItemImg);
            studyItemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is final and captured, so each handler opens the page of the module
                    // its cell was bound to.
                    WebViewActivity.actionStart(context, "在线学习",
                            studyShowModules.get(position).getThirdPartUrl(), true);
                }
            });
        }
        return hv;
    }

    /**
     * Returns the recycled view when there is one; otherwise it inflates the given layout.
     */
    private View getViewMayCache(View view, int layout) {
        View hv;
        if (view == null) {
            hv = LayoutInflater.from(context).inflate(layout, null);
        } else {
            hv = view;
        }
        return hv;
    }
}
