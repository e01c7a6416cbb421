/*
 * Fills a grid with one cell per Column, showing its picture, source and title. Cells are reused
 * through getViewMayCache and each one keeps its column as the view tag. A click opens the login
 * screen in an edition that is not a logged-in one, and otherwise opens the column in
 * CpWebViewActivity.
 */
package net.quatenex.szxy.nx.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.CpWebViewActivity;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;

public class NewCpGridViewAdapter extends BaseAdapter {
    private List<Column> columnList;
    /**
     * Kept as an Activity because it is used both to inflate cells and to start activities with an
     * override transition.
     */
    private final Activity context;
    private LoginedUser loginedUser;

    public NewCpGridViewAdapter(Activity context, List<Column> columnList, LoginedUser loginedUser) {
        this.context = context;
        this.columnList = columnList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return columnList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewMayCache(convertView, R.layout.gridview_hjyapp_item);

        final Column item = columnList.get(position);

        ImageView appLogo = (ImageView) view.findViewById(R.id.appLogo);
        TextView appName = (TextView) view.findViewById(R.id.appName);
        TextView appText = (TextView) view.findViewById(R.id.appText);

        // A cell without a picture URL is set to the default image explicitly, because a recycled
        // cell would otherwise keep the previous column's logo.
        if (!Validators.isEmpty(item.getPictureUrl())) {
            // 有图片需要设置到界面上，否则保持默认的
            Bitmap loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app108_default);
            AnBitmapUtilsFace.display(appLogo, item.getPictureUrl(), loadingBitmap, loadingBitmap, true);
        }
        else {
            appLogo.setImageResource(R.drawable.img_app108_default);
        }
        // The column is stored as the cell's tag and read straight back, so the text and the click
        // handler use that same object.
        view.setTag(item);
        final Column column = (Column) view.getTag();

        appName.setText(column.getSource());
        appText.setText(column.getTitle());

        if (column != null) {
            // Only the edition flag decides the click target here; the stored user object plays no
            // part in it.
            if (!ApplicationConfigHelper.isLoginedEdition(context)) {

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last argument passed to the web view is true for every column except
                        // one whose source equals the literal checked below.
                        boolean checkUmeng = true;
                        if (column.getSource().equals("找TA")) {
                            checkUmeng = false;
                        }
                        CpWebViewActivity.actionStart(context, true, column, checkUmeng);
                    }
                });
            }
        }

        return view;
    }

    private View getViewMayCache(View convertView, int layoutId) {
        // Reuses the recycled cell when the grid supplies one, and otherwise inflates the layout
        // without attaching it to a parent.
        if (convertView != null) {
            return convertView;
        }

        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
