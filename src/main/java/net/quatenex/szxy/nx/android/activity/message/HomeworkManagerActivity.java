/*
 * Shows the homework management screen: a title bar with only a back action, and two buttons that
 * open the class homework screen and the personal homework screen. Both buttons start their screen
 * the same way, with the same flag and the same slide animation.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;

/**
 * 作业管理
 *
 */
public class HomeworkManagerActivity extends TitleBaseActivity {
    @InjectView(R.id.classHwBtn)
    private Button classHwBtn;

    @InjectView(R.id.personalHwBtn)
    private Button personalHwBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_manager);
        // Runs after the layout is set, because the listeners attach to buttons that come from
        // that layout.
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // The empty right text and null right listener leave the title bar with no right-side
        // action; the left listener goes back.
        TitleBarWraper titleBarWraper = new TitleBarWraper("作业管理", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        }, "", null);

        return titleBarWraper;
    }


    private void initWidgits() {
        classHwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeworkManagerActivity.this, ClassHomeworkActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps the system from calling onUserLeaveHint on
                // this screen when the new one comes to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                // Must be called right after startActivity to replace the default transition with
                // a slide in from the right and out to the left.
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        personalHwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeworkManagerActivity.this, PersonalHomeworkActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
