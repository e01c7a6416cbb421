/*
 * Shows a contact's detail page: portrait, name, a second line that depends on the user type, and
 * a read-only list of account fields, plus a button that opens a one-to-one chat. The user arrives
 * as a serialized EtohUser in the launching Intent, and initWidgits fills the header and the chat
 * button from it. The Account behind the list comes from CacheUtils under the key
 * "profile.account" plus the account id, or from a GetAccountTask whose success result is cached
 * under that same key and then shown. Teachers also trigger a GroupTask that fills the second line
 * with their teacher groups once it completes.
 */
package net.quatenex.szxy.nx.android.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.adapter.BaseListAdapter;
import net.quatenex.szxy.nx.android.asynctask.account.GetAccountTask;
import net.quatenex.szxy.nx.android.asynctask.user.GroupTask;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.DetailDto;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 用户详细
 */
public class UserDetailActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    @InjectView(R.id.portraitImageView)
    private ImageView portraitImageView;
    @InjectView(R.id.t1)
    private TextView t1;
    @InjectView(R.id.t2)
    private TextView t2;
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.msgBtn)
    private Button msgBtn;

    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

    public static final String PARAM_USER = "user";
    public static final String TXL_USER = "txl.user";
    public static final String IS_HIDDEN_SEND_WEIXIN_BTN = "is.hidden.send.weixin.btn";

    public static final String ENTRY_TYPE = "entry.type";
    public static final String ENTRY_TYPE_JSUT_SHOW_INFO = "just.show.info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("详细资料");
        // Both extras are read and handled in turn, so if a caller supplies both, the PARAM_USER
        // user is applied second and its name, list and chat target replace those set from
        // TXL_USER.
        EtohUser eu = (EtohUser) this.getIntent().getSerializableExtra(TXL_USER);
        EtohUser user = (EtohUser) this.getIntent().getSerializableExtra(PARAM_USER);
        if (eu != null) {
            setAccountInfo(eu);
            setSendWeiXinBtn(eu);
        }
        if (user != null) {
            setAccountInfo(user);
            setSendWeiXinBtn(user);
        }
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPress();
            }
        });
        // Runs after setSendWeiXinBtn, so this flag hides the chat button entirely (GONE) even for
        // users that would otherwise show it.
        if (getIntent().getBooleanExtra(IS_HIDDEN_SEND_WEIXIN_BTN, false)) {
            msgBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the chat button (keeping its space) when the user is the logged-in user or has no
     * account id; nothing here makes it visible again. The click handler saves the user locally,
     * makes sure a USER conversation row exists for the logged-in account, then opens ChatActivity
     * with the "toType" and "toId" extras that identify the chat.
     */
    private void setSendWeiXinBtn(final EtohUser user) {
        if (StringUtils.equals(user.getUserId(), this.getLoginedUser().getUserId()) || Validators.isEmpty(user.getAccountId())) {
            msgBtn.setVisibility(View.INVISIBLE);
        }
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etohUserDaoAdapter.addOrModifyEtohUsers(user);
                msgListDaoAdapter.addMsgListIfNotExists(new MsgList(user.getAccountId(), ToType.USER.getValue(), getLoginedUser()
                        .getAccountId()));
                Intent intent = new Intent();
                intent.setClass(UserDetailActivity.this, ChatActivity.class);
                intent.putExtra("toType", ToType.USER.getValue());
                intent.putExtra("toId", user.getAccountId());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /**
     * Fills the header and account list for one user; the list may be filled synchronously from
     * the cache or later from the task callback, so setListAdapter can run after this method
     * returns.
     */
    private void setAccountInfo(final EtohUser user) {
        if (!Validators.isEmpty(user.getHeadIconUrl())) {
            // The portrait is displayed only from inside the clear-cache callback, so the image
            // for this URL is fetched again instead of coming from the bitmap cache; img_photo is
            // used for both the loading and the failure image.
            AnBitmapUtilsFace.clearCache(user.getHeadIconUrl(), new AfterClearCacheListener() {
                @Override
                public void afterClearCache(int clearCacheType) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_photo);
                    AnBitmapUtilsFace.display(portraitImageView, user.getHeadIconUrl(), bitmap, bitmap, true);
                }
            });
        }
        t1.setText(user.getName());
        // Teachers get their group line filled asynchronously, parents have the line removed, and
        // any other owner type leaves t2 as the layout defines it.
        if (user.getOwnerType() == UserType.TEACHER.getValue()) {
            setTeacherGroup(user);
        } else if (user.getOwnerType() == UserType.PARENT.getValue()) {
            t2.setVisibility(View.GONE);
        }
        Object accountObj = CacheUtils.getObjectFromCache("profile.account" + user.getAccountId());
        if (accountObj != null) {
            setListAdapter((Account) accountObj, user);
        } else {
            // The request carries only the target account id and the logged-in user's website
            // config, which supplies the server address the task uses.
            LoginedUser param = new LoginedUser();
            param.setAccountId(user.getAccountId());
            param.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
            param.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());

            Params params = new Params(param);
            GetAccountTask task = new GetAccountTask(UserDetailActivity.this, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    Account account = (Account) result.getObject();
                    // Caching here means reopening the same user's page skips the network and
                    // takes the accountObj branch above.
                    CacheUtils.setObjectToCache("profile.account" + user.getAccountId(), account);
                    setListAdapter(account, user);
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(UserDetailActivity.this, result.getMessage());
                }
            });
            task.execute(params);
        }
    }

    /**
     * 老师所属班级组
     * 
     * @param user
     */
    private void setTeacherGroup(EtohUser user) {
        LoginedUser param = new LoginedUser();
        param.setAccountId(user.getAccountId());
        param.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
        param.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());

        Params params = new Params(param);
        GroupTask task = new GroupTask(UserDetailActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                HashMap<String, Object> groupMap = (HashMap<String, Object>) result.getObject();
                String groupsStr = (String) groupMap.get("groupsStr");
                 if (!Validators.isEmpty(groupsStr)) {
                 t2.setText("所在教师组：" + StringUtils.cutOut(groupsStr, 15, "..."));
                 }
            }
        });
        task.execute(params);
    }

    /**
     * Every item is inserted at index 0, so the final order is the reverse of insertion: 账号, 性别,
     * 邮箱, then 手机 last.
     */
    private void setListAdapter(Account account, EtohUser user) {
        final List<DetailDto> list = new ArrayList<DetailDto>();
        // The phone from the EtohUser wins over the Account's phone; with neither, no phone row
        // appears. Numbers of 8 or more characters have the characters at indexes 3 to 7 masked,
        // e.g. "13812345678" becomes "138*****678", and shorter ones are shown as they are.
        if (!Validators.isEmpty(user.getPhone())) {
            list.add(0, new DetailDto("手机：", user.getPhone().length() < 8 ? user.getPhone() : user.getPhone().replace(user.getPhone().substring(3, 8), "*****")));
        } else if (!Validators.isEmpty(account.getPhone())) {
            list.add(0, new DetailDto("手机：", account.getPhone().length() < 8 ? account.getPhone() : account.getPhone().replace(account.getPhone().substring(3, 8), "*****")));
        }
        list.add(0, new DetailDto("邮箱：", account.getEmail()));
        list.add(0, new DetailDto("性别：", account.getSexStr()));
        list.add(0, new DetailDto("账号：", account.getUsername()));

        // Rows are display-only: the row button is disabled and the right icon hidden, so nothing
        // in the list reacts to taps.
        listView.setAdapter(new BaseListAdapter(UserDetailActivity.this) {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void setupViewItem(int position, BaseListAdapter.ViewItem convertView) {
                DetailDto dto = list.get(position);
                convertView.getLeftTextView().setText(dto.getName());
                convertView.getRightTextView().setText(dto.getValue());
                convertView.getButton().setEnabled(false);
                convertView.getRightIcon().setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
