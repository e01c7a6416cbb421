/*
 * Collects a member invitation: a name, a relation picked from a dropdown popup, and a phone
 * number. The relation options are Item entries from TextsResource. Picking one stores its key in
 * selectRelation for the request and shows its value in relationInput. Confirm checks the fields
 * in the order name, relation, phone, then runs InviteGroupMemberTask. Success opens
 * InventOpenForthActivity, and failure shows the returned message in a long toast.
 */
package net.quatenex.szxy.nx.android.activity.invent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.openAccount.RegionPopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.familyGroup.InviteGroupMemberTask;
import net.quatenex.szxy.nx.android.entity.Item;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.resourse.TextsResource;

/** 邀请家庭网成员订购界面
 * 
 * 
 */
public class InventOpenThirdActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;
    @InjectView(R.id.relationInput)
    private TextView relationInput;
    @InjectView(R.id.relationChecked)
    private ImageButton relationChecked;
    @InjectView(R.id.memberName)     
    private EditText memberName ;                    
    @InjectView(R.id.memberPhone)     
    private EditText memberPhone ;                    
    /**
     * Stays null until a popup item is picked. Confirm rejects the form while it is empty.
     */
    private String selectRelation;
    /**
     * Replaced with the new popup's list on every setRelationClick call.
     */
    private ListView relationListView;
    private PopupWindow relationPopupWindow; 
    /**
     * Replaced in onCreate by the list from TextsResource. The popup adapter and the item click
     * both read this same list, so positions line up.
     */
    private List<Item> relationList = new ArrayList<Item>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_third);
        relationList = TextsResource.getRelationList();
        
        initWidgets();
    }
    
    private void initWidgets() {
        title.setText("邀请家庭网成员订购");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventOpenThirdActivity.this.finish();
                InventOpenThirdActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        // The text field and the arrow button open the same popup.
        relationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRelationClick(v);
            }
        });
        // Same handler as the relation text field.
        relationChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRelationClick(v);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = memberName.getText().toString();
                String phone = memberPhone.getText().toString();
                
                // Only the first missing field gets a toast, in the order name, relation, phone.
                // No request is sent until all three are filled.
                if(Validators.isEmpty(name)) {
                    ToastUtils.displayTextShort(InventOpenThirdActivity.this, "请输入成员姓名");
                } else if(Validators.isEmpty(selectRelation)) {
                    ToastUtils.displayTextShort(InventOpenThirdActivity.this, "请选择成员关系");
                } else if(Validators.isEmpty(phone)) {
                    ToastUtils.displayTextShort(InventOpenThirdActivity.this, "请输入成员手机号");
                } else {
                    Params params = new Params(getLoginedUser());
                    // Sends the selected relation key, not the displayed label.
                    InviteGroupMemberTask task = new InviteGroupMemberTask(InventOpenThirdActivity.this, name, selectRelation+"", phone);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(InventOpenThirdActivity.this, InventOpenForthActivity.class);
                            InventOpenThirdActivity.this.startActivity(intent);
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result) {
                            // Unlike the other screens in this flow, a failed invite surfaces the
                            // server message so the user can correct the input.
                            ToastUtils.displayTextLong(InventOpenThirdActivity.this, result.getMessage());
                        }
                    });
                    task.execute(params);
                }
            }
        });
        
    }
    
    /**
     * Hides the soft keyboard first so it does not cover the dropdown. A new PopupWindow is built
     * on each call, so each click shows a fresh list.
     */
    private void setRelationClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        relationPopupWindow = initPopupWindow();
        View popUpView = relationPopupWindow.getContentView();
        relationListView = (ListView) popUpView.findViewById(R.id.listView);
        if(relationPopupWindow.isShowing()) {
            relationPopupWindow.dismiss();
        } else {
            // Widens the popup to cover both the text field and the arrow, replacing the width set
            // in initPopupWindow. For example, widths of 300 and 60 px give a 360 px popup.
            relationPopupWindow.setWidth(relationInput.getWidth() + relationChecked.getWidth());
            relationPopupWindow.showAsDropDown(relationInput, 0, 0);
            RegionPopupListAdapter adapter = new RegionPopupListAdapter(this, relationList, 7);
            // Removes the list dividers inside the popup.
            relationListView.setDividerHeight(0);
            relationListView.setAdapter(adapter);
            relationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    relationPopupWindow.dismiss();
                    // Picking an item closes the popup first, then stores the item key for the
                    // request and shows the item value in the field.
                    selectRelation = relationList.get(position).getKey();
                    relationInput.setText(relationList.get(position).getValue());
                }
            });
        }
    }
    
    /**
     * 实例化PopupWindow
     */
    private PopupWindow initPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list_sx, null);
        // 创建PopupWindow实例，宽度与输入框一致，高度自适应
        PopupWindow popUpWindow =  new PopupWindow(contentView,
                relationInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
        popUpWindow.setContentView(contentView);
        // 使PopupWindow可获取焦点
        popUpWindow.setFocusable(true);
        // 设置PopupWindow的背景
        popUpWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
        // The measured width set here is only a starting value. setRelationClick resizes the popup
        // before showing it.
        return popUpWindow;
    }

    
}
