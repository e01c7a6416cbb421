/*
 * Shows the completion screen of the invitation flow. Confirm closes the three earlier flow
 * screens through ActivityManager and then finishes this one. Back finishes only this screen, so
 * the user lands on the previous screen in the stack.
 */
package net.quatenex.szxy.nx.android.activity.invent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.model.ActivityManager;

/** 邀请家庭网成员订购完成界面
 * 
 * 
 */
public class InventOpenForthActivity extends BaseActivity {
    
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_forth);
        initWidgets();
    }
    
    private void initWidgets() {
        title.setText("邀请家庭网成员订购");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventOpenForthActivity.this.finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists every earlier flow screen that may still be on the back stack, because
                // each one started the next without finishing itself.
                List<Class<? extends Activity>> classList = new ArrayList<Class<? extends Activity>>();
                classList.add(InventOpenFirstActivity.class);
                classList.add(InventOpenSecondActivity.class);
                classList.add(InventOpenThirdActivity.class);
                ActivityManager.finishActivities(classList);
                // This class is not in the list above, so it is finished separately after the
                // others.
                InventOpenForthActivity.this.finish();
            }
        });
    }

    
}
