/*
 * Shows the logged-in user's school: its name as the title, a photo and descriptive text.
 * GetSchoolInfoTask is created with the user's school id and run with Params built from the same
 * user. The success callback fills the views from the returned SchoolInfo. A null SchoolInfo, and
 * the fail callback, both fall back to a bundled image, the built-in text from
 * EtohShowModuleResource and the fixed title "走进校园".
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.asynctask.schoolInfo.GetSchoolInfoTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.schoolInfo.SchoolInfo;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.resourse.EtohShowModuleResource;

/**
 * 走进校园
 */
public class IntoSchoolActivity extends TitleBaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.intoSchoolImg)
    private ImageView intoSchoolImg;
    @InjectView(R.id.intoSchoolText)
    private TextView intoSchoolText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.into_school);
        initWidget();
    }

    private void initWidget() {
        // The right button is hidden; the title starts empty until the task answers.
        rightBtn.setVisibility(View.GONE);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // Created and given callbacks first and executed last, so both callbacks are in place
        // before any result can arrive.
        final GetSchoolInfoTask getSchoolInfoTask = new GetSchoolInfoTask(this, getLoginedUser().getSchoolId());
        getSchoolInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                // The task is expected to place a SchoolInfo, or null, in the result object.
                SchoolInfo schoolInfo = (SchoolInfo) result.getObject();
                if (schoolInfo != null) {
                    // The photo loads asynchronously from the URL into the image view.
                    ImageLoader.getInstance().displayImage(schoolInfo.getPhotoUrl(), intoSchoolImg);
                    intoSchoolText.setText(schoolInfo.getContent());
                    title.setText(schoolInfo.getSchoolName());
                } else {
                    // The fallback is set as the view's background rather than its image source,
                    // so an image loaded earlier would still sit on top.
                    intoSchoolImg.setBackgroundResource(R.drawable.bg_img_school);
                    intoSchoolText.setText(EtohShowModuleResource.getIntoSchoolText());
                    title.setText("走进校园");
                }
            }
        });
        getSchoolInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                intoSchoolImg.setBackgroundResource(R.drawable.bg_img_school);
                intoSchoolText.setText(EtohShowModuleResource.getIntoSchoolText());
                title.setText("走进校园");
            }
        });
        // Params carries the logged-in user, separately from the school id passed to the
        // constructor.
        getSchoolInfoTask.execute(new Params(getLoginedUser()));
    }
}
