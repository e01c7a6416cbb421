/*
 * Creates the family group: the user picks who pays, then OpenFamilyGroupTask sends that choice
 * for the logged-in user. On success InventOpenThirdActivity opens to invite members, and this
 * screen stays on the stack for InventOpenForthActivity to close later. The radio listener writes
 * payType and the next button reads it, so the last checked option is the one sent.
 */
package net.quatenex.szxy.nx.android.activity.invent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.familyGroup.OpenFamilyGroupTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/** 创建家庭网界面
 * 
 * 
 */
public class InventOpenSecondActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.nextBtn2)
    private Button nextBtn2;
    @InjectView(R.id.payRadioGroup)
    private RadioGroup payRadioGroup;
    /**
     * 0 is the same value as the payTypeEach choice. It is sent if no check change has happened
     * before next is pressed.
     */
    private int payType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_second);
        initWidgets();
    }
    
    private void initWidgets() {
        title.setText("创建家庭网");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventOpenSecondActivity.this.finish();
            }
        });
        payRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
             // payTypeMain maps to 1 and payTypeEach maps to 0. Any other checked id leaves the
             // previous value.
             switch (checkedId) {
                 case R.id.payTypeMain: 
                     payType = 1;
                     break;
                 case R.id.payTypeEach: 
                     payType = 0;
                     break;
             }
         }
       });
        
        nextBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Params params = new Params(getLoginedUser());
                // The pay type is sent as a string, for example payType 1 becomes "1".
                OpenFamilyGroupTask task = new OpenFamilyGroupTask(InventOpenSecondActivity.this, payType + "");
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        Intent intent = new Intent();
                        // Like the first screen, this one does not finish here. The completion
                        // screen removes it through ActivityManager.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(InventOpenSecondActivity.this, InventOpenThirdActivity.class);
                        InventOpenSecondActivity.this.startActivity(intent);
                    }
                });
                task.execute(params);
            }
        });
    }

    
}
