/*
 * Shows the logged-in user's school profile. On creation it hides the right title button, wires
 * the return button to close the screen with a slide animation, and starts a GetSchoolInfoTask for
 * the user's school id. The success callback fills the image, description and title from the
 * returned SchoolExtend, and it makes the image open the school home page in WebViewActivity. A
 * null result and a failed task both leave the same placeholder description and default title.
 */
package net.quatenex.szxy.nx.android.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.schoolInfo.GetSchoolInfoTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.schoolInfo.SchoolExtend;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 走进校园
 */
public class IntoSchoolActivity extends TitleBaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.title)
    private TextView title;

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

    /**
     * 初始化界面
     * */
    private void initWidget() {

        rightBtn.setVisibility(View.GONE);
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntoSchoolActivity.this.finish();
                // Called right after finish so the closing uses the pull-in-left and
                // push-out-right animations instead of the default transition.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // The request is keyed by the school id of the current logged-in user; that same user is
        // wrapped into Params when the task executes.
        GetSchoolInfoTask getSchoolInfoTask = new GetSchoolInfoTask(this, getLoginedUser().getSchoolId());

        getSchoolInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                // The task's result object is cast to SchoolExtend; a null object takes the
                // placeholder branch below.
                final SchoolExtend schoolExtend = (SchoolExtend) result.getObject();
                if (schoolExtend != null) {
                    ImageLoader.getInstance().displayImage(schoolExtend.getPictureUrl(), intoSchoolImg);
                    intoSchoolText.setText(schoolExtend.getDescription());
                    title.setText(schoolExtend.getSchoolName());
                    // The click handler is attached only when data arrived, so in the placeholder
                    // case tapping the image does nothing; it passes the school name and home page
                    // to WebViewActivity.
                    intoSchoolImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.actionStart(IntoSchoolActivity.this, schoolExtend.getSchoolName(), schoolExtend.getHomePage(), false);
                        }
                    });
                } else {
                    // Same text and title as the failure callback, so an empty response and a
                    // failed request look identical on screen.
                    intoSchoolText.setText("暂无内容");
                    title.setText("走进校园");
                }
            }
        });

        getSchoolInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                intoSchoolText.setText("暂无内容");
                title.setText("走进校园");
            }
        });

        getSchoolInfoTask.execute(new Params(getLoginedUser()));
    }

}
