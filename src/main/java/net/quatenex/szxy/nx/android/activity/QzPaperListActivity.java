/*
 * Lists the parent-child phone paper columns. On creation it runs GetEtohColumnMapTask for the
 * PHONE_PAPER column type, and the success callback takes that type's list out of the returned
 * map. An empty list shows the no-message layout under a default title; otherwise the list is
 * bound to a QZpaperListAdapter and the title comes from the first column. On failure the task's
 * message is shown as a toast.
 */
package net.quatenex.szxy.nx.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.QZpaperListAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class QzPaperListActivity extends BaseActivity {

    @InjectView(R.id.contentList)
    private ListView contentList;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;
    
    private QZpaperListAdapter qzPaperListAdapter;
    private List<Column> qzPaperList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        initWidgits();
    }
    
    @SuppressLint("UseSparseArrays")
    private void initWidgits() {
        returnBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        
        // Request parameters are built from the logged-in user.
        Params params = new Params(getLoginedUser());
        GetEtohColumnMapTask getEtohColumnMapTask = new GetEtohColumnMapTask(QzPaperListActivity.this, ColumnTypeEnum.PHONE_PAPER.getStringValue(), 20);
        // Both callbacks are attached before execute, so neither result is missed.
        getEtohColumnMapTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Result result) {
                Map<Integer, List<Column>> columnMap = new HashMap<Integer,List<Column>>();
                columnMap = (Map<Integer, List<Column>>) result.getObject();
                // The map is keyed by the enum's integer value, while the task was given its
                // string value.
                qzPaperList = columnMap.get(ColumnTypeEnum.PHONE_PAPER.getValue());
                // With no columns, the fixed title is set and the placeholder layout is shown
                // instead of the list.
                if(qzPaperList.size() == 0) {
                    title.setText("亲子手机报");
                    noMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    noMsgLayout.setVisibility(View.GONE);
                    qzPaperListAdapter = new QZpaperListAdapter(QzPaperListActivity.this, qzPaperList, getLoginedUser());
                    contentList.setAdapter(qzPaperListAdapter);
                    // Calls the adapter's own overload that takes the list.
                    qzPaperListAdapter.notifyDataSetChanged(qzPaperList);
                    // Uses the first column's nickname as the title when it is non-empty; an empty
                    // nickname falls back to "亲子手机报".
                    String titleStr = !Validators.isEmpty(qzPaperList.get(0).getNickname()) ? qzPaperList.get(0).getNickname() : "亲子手机报";
                    title.setText(titleStr);
                }
            }
        });
        getEtohColumnMapTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                ToastUtils.displayTextShort(QzPaperListActivity.this, result.getMessage());
            }
        });
        // Starts the task; the result arrives through one of the callbacks set above.
        getEtohColumnMapTask.execute(params);
    }
}
