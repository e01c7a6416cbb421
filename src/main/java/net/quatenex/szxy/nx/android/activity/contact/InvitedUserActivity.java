/*
 * Shows an invitation screen that lists the members of the logged-in teacher's or parent's
 * classes, one tab per class, with letter headers, and sends invitation SMS to the members of the
 * selected tab. onCreate reads the intent flag and calls initWidgit, which starts an address-book
 * task chosen by user type. That task's callback calls getInviteInfo, which makes sure the SMS
 * text is cached under "one.to.one.invent" and then calls setAdapter to build the sorted list,
 * letter index, tabs and adapter. setSelector replaces baseMenuDtoList and nowPageList, the
 * one-key invite button sends only to nowPageList, and the search box filters baseMenuDtoList.
 * Daily invite clicks are counted in preferences keyed by the user's phone.
 */
package net.quatenex.szxy.nx.android.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.user.UserDetailActivity;
import net.quatenex.szxy.nx.android.adapter.AddressAdapter;
import net.quatenex.szxy.nx.android.asynctask.personShare.GetSmsContentTask;
import net.quatenex.szxy.nx.android.asynctask.personShare.ParentAddressBookTask;
import net.quatenex.szxy.nx.android.asynctask.personShare.SendInventSmsTask;
import net.quatenex.szxy.nx.android.asynctask.personShare.TeacherAddressBookTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.ActivityMenuDto;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.SplitMenuDto;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.FriendModel;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.LetterSearchBar;

/**
 * 邀请
 */
public class InvitedUserActivity extends BaseActivity {

    /**
     * Intent extra key. When true, the flag is passed to the share dialog and the adapter, and
     * each successful SMS send also makes a server call that adds a red packet for the user.
     */
    public static String IS_FROM_SPRING_FEST = "is.from.spring.fest";
    // 人人共享是否更新红包
    private boolean isFromSpringFest = false;

    /**
     * Static, so each onCreate reassigns it. It holds the last invite day under the user's phone
     * and that day's click count under phone + "inviteNum".
     */
    private static PreferenceModel preferenceModel;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.selectAllView)
    private RelativeLayout selectAllView;
    @InjectView(R.id.moreInviteLayout)
    private View moreInviteLayout;
    @InjectView(R.id.inviteText)
    private TextView inviteText;
    @InjectView(R.id.moreInviteButton)
    private Button moreInviteButton;
    @InjectView(R.id.txlTabs)
    private LinearLayout txlTabs;
    @InjectView(R.id.addressListView)
    private ListView addressListView;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;
    @InjectView(R.id.letterShow)
    private TextView letterShow;
    private AddressAdapter addressAdapter;

    /**
     * Filled by the address-book callback. Tab positions match indexes in this list, and index 0
     * is the default tab.
     */
    private List<Clazz> classList = new ArrayList<Clazz>();
    /**
     * getBaseMenuDtoList replaces this with a new list on every build, so the adapter and
     * nowPageList only see a new build when they are handed the new reference.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
    /**
     * Members of the selected tab. The one-key invite loop reads only this list, so it stays empty
     * until setSelector has run.
     */
    private List<BaseMenuDto> nowPageList = new ArrayList<BaseMenuDto>();

    /**
     * Maps each letter header name to its position in baseMenuDtoList. It is null until the first
     * list build, which the letter bar handler checks.
     */
    private HashMap<String, Integer> indexMap;
    /**
     * One TextView per tab, in classList order. setSelector indexes it by class position, so
     * getTab must rebuild it whenever classList changes.
     */
    private final ArrayList<TextView> textViews = new ArrayList<TextView>();

    @InjectView(R.id.keyWord)
    private TextView keyWord;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    // 上次登陆时间
    private String lastLogintime = "2016-04-01";
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.noResult)
    private TextView noResult;
    /**
     * Only ever set to true here, so once the daily limit is hit, every later click in this
     * activity instance shows the limit message.
     */
    private boolean isInvited = false;

    // 一对一邀请标志
    private String ONETOONETYPE = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        // Read before initWidgit because the share call and the adapters built later use it.
        isFromSpringFest = getIntent().getBooleanExtra(InvitedUserActivity.IS_FROM_SPRING_FEST, false);
        // Assigned before initWidgit because the invite click handler reads and writes counts
        // through it.
        preferenceModel = PreferenceModel.instance(this);
        initWidgit();
    }

    private void initWidgit() {
        letterSearchBar.setVisibility(View.VISIBLE);
        title.setText("邀请");
        rightBtn.setText("一键邀请");
        rightBtn.setVisibility(View.VISIBLE);
        selectAllView.setVisibility(View.GONE);

        // 判断角色，展示不同信息
        switch (getLoginedUser().getUserType().getValue()) {

        // User type value 2 loads the teacher's classes. The callback builds the list for the
        // first class, but only when the user is a teacher and that class has a non-empty name.
        case 2:
            // 教师获取班级及成员信息
            TeacherAddressBookTask teacherAddressBookTask = new TeacherAddressBookTask(InvitedUserActivity.this, true);
            teacherAddressBookTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    // Replaces classList wholesale. With an empty list only the toast is shown,
                    // and neither invite info nor an adapter is loaded.
                    classList = (List<Clazz>) result.getObject();
                    if (classList.size() != 0) {
                        if (getLoginedUser().isTeacher() && !Validators.isEmpty(classList.get(0).getName())) {
                            getInviteInfo(classList.get(0).getId(), true);
                        }
                    } else {
                        ToastUtils.displayTextShort(InvitedUserActivity.this, "未关联班级！");
                    }
                }
            });
            // The task receives the user and the fixed last-login string as its two parameters.
            teacherAddressBookTask.execute(new Params(getLoginedUser()), new Params(lastLogintime));
            break;
        // Parents are keyed by the class id from their own login, not by the first entry of
        // classList.
        case 3:
            // 家长组获取班级及成员信息

            ParentAddressBookTask parentAddressBookTask = new ParentAddressBookTask(this, true);
            parentAddressBookTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    classList = (List<Clazz>) result.getObject();
                    // Without a class id the list is stored but nothing is displayed.
                    if (loginedUser.isParent() && !Validators.isEmpty(loginedUser.getClassId())) {
                        moreInviteLayout.setVisibility(View.VISIBLE);
                        getInviteInfo(loginedUser.getClassId(), true);
                    }

                }
            });
            parentAddressBookTask.execute(new Params(getLoginedUser()), new Params(lastLogintime));

            break;
        default:
            break;
        }

        moreInviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 记录用户人人共享的使用率
                if (CacheUtils.getObjectFromCache("人人分享") != null) {
                    // Usage is recorded only when a value is cached under this key, and that value
                    // is cast to Integer.
                    ModuleMiningModel.instance(InvitedUserActivity.this).addMpModuleMining(
                            (Integer) CacheUtils.getObjectFromCache("人人分享"), loginedUser);
                }

                // Opens the share flow with a fixed link, message, icon path and title, and passes
                // the spring-fest flag through.
                FrameHelper.showCallbackShare(isFromSpringFest, getLoginedUser(), InvitedUserActivity.this,
                        "http://share.example/QYshareH5/?v=1.0",
                        "和教育全面升级啦，全新界面，全新体验。快来下载尝鲜吧！http://share.example/QYshareH5/?v=1.0",
                        Constants.IMAGE_PATH + "icon_jxhl.jpg", "快来体验吧~");
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer userIds = new StringBuffer();
                StringBuffer phones = new StringBuffer();
                // 是否点击次数达到上限并是今天
                String date = (String) preferenceModel.getSystemProperties(loginedUser.getPhone(), "", Types.STRING);
                // The count defaults to 0 and is incremented only while it is at most 3, so it
                // tops out at 4.
                int inviteNum = (Integer) preferenceModel.getSystemProperties(loginedUser.getPhone() + "inviteNum", 0,
                        Types.INTEGER);
                if (inviteNum <= 3) {
                    preferenceModel.saveSystemProperties(loginedUser.getPhone() + "inviteNum", ++inviteNum, Types.INTEGER);
                }
                // With no stored day, or a stored day other than today, the day is set to today
                // and the count reset to 1, overriding the increment just saved. Trace for one
                // day: the first click resets to 1, the second and third raise it to 2 and 3 and
                // send, and the fourth raises it to 4 and is blocked, so three sends get through.
                if ("".equals(date) || !DateUtils.isToday(DateUtils.date2StringByDay(new Date()), date)) {
                    // 今天未作任何操作
                    preferenceModel.saveSystemProperties(loginedUser.getPhone(), DateUtils.date2StringByDay(new Date()),
                            Types.STRING);
                    preferenceModel.saveSystemProperties(loginedUser.getPhone() + "inviteNum", 1, Types.INTEGER);
                } else if (DateUtils.isToday(DateUtils.date2StringByDay(new Date()), date) && inviteNum >= 4) {
                    // 点击次数达到上限
                    isInvited = true;
                }
                // Walks the current tab only. A member with an empty account id or phone shows a
                // toast and stops the loop, but members collected before it are still sent.
                // Members already invited are skipped silently.
                if (!isInvited) {
                    // 邀请没达到上限

                    for (BaseMenuDto baseMenuDto : nowPageList) {
                        // Letter header rows are not ActivityMenuDto and are passed over.
                        if (baseMenuDto instanceof ActivityMenuDto) {
                            ActivityMenuDto invitedUser = (ActivityMenuDto) baseMenuDto;
                            if (Validators.isEmpty(invitedUser.getUser().getAccountId())) {

                                ToastUtils.displayTextShort(InvitedUserActivity.this, "存在用户帐号为空");
                                // This break leaves the for loop, not just the if chain, so later
                                // members are not examined.
                                break;
                            } else if (Validators.isEmpty(invitedUser.getUser().getPhone())) {
                                // 手机号为空
                                ToastUtils.displayTextShort(InvitedUserActivity.this, "存在手机号码为空");
                                break;
                            } else if (!invitedUser.getUser().isInvited()) {
                                // 已经邀请过的不再发短信
                                userIds.append(invitedUser.getUser().getAccountId() + ",");
                                // Each id and phone gets a trailing comma, so the two buffers list
                                // members in the same order.
                                phones.append(invitedUser.getUser().getPhone() + ",");
                            }
                        }

                    }
                    // Message text: the sender's name, the cached SMS text fetched by
                    // getInviteInfo, a line break, then a link built from the user's site URL and
                    // account id that ends at toAccountId= with nothing appended in this method.
                    StringBuffer isLogined = new StringBuffer();
                    isLogined.append(loginedUser.getName());
                    isLogined.append((String) CacheUtils.getObjectFromCache("one.to.one.invent") + "\r\n");
                    isLogined.append(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/inventLogin/addInventReation.htm?accountId=" + loginedUser.getAccountId()
                            + "&toAccountId=");

                    // Sends only when both buffers are non-empty. An empty tab, or one where
                    // everyone is already invited, gets the "no one to invite" toast instead.
                    if (!Validators.isEmpty(userIds.toString()) && !Validators.isEmpty(phones.toString())) {

                        // On success the server message is shown as a toast. In spring-fest mode a
                        // red-packet request follows.
                        SendInventSmsTask sendInventSmsTask = new SendInventSmsTask(InvitedUserActivity.this, false);
                        sendInventSmsTask
                                .setAsyncTaskSuccessCallback(new com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<String>() {

                                    @Override
                                    public void successCallback(
                                            com.winupon.andframe.bigapple.asynctask.helper.Result<String> result) {

                                        ToastUtils.displayTextShort(InvitedUserActivity.this, result.getMessage());
                                        // 更新用户的红包数
                                        if (isFromSpringFest) {
                                            // The request runs on a plain background thread with
                                            // 5000 passed for both timeouts. Failures are only
                                            // logged and never shown to the user.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        HttpUtils.requestURLGet(ApplicationConfigHelper
                                                                .getEtohWebUrl()
                                                                + "/app/addRenRenShareRedPacket.htm?userId="
                                                                + loginedUser.getUserId(), 5000, 5000);

                                                    } catch (Exception e) {
                                                        LogUtils.error("通知服务器红包数+1异常", e);
                                                    }
                                                }
                                            }.start();
                                        }

                                    }
                                });
                        // Argument order is user, comma-joined phones, message text, comma-joined
                        // account ids.
                        sendInventSmsTask.execute(loginedUser, phones.toString(), isLogined.toString(), userIds.toString());
                    } else {
                        ToastUtils.displayTextShort(InvitedUserActivity.this, "不存在可以被邀请的用户");
                    }

                } else {
                    // 邀请达到上限
                    ToastUtils.displayTextShort(InvitedUserActivity.this, "今天邀请次数已达上限，明天再来试试吧");
                }

            }
        });

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
            @Override
            public void letterChange(String letter) {
                LogUtils.debug("按下字母索引［" + letter + "]");
                // Looks up the header position for the pressed letter. A letter with no header, or
                // a press before any list exists, gives -1. The map reflects whichever class
                // setSelector built last.
                Integer index = indexMap == null ? null : indexMap.get(letter);
                int selection = index == null ? -1 : index;
                addressListView.setSelection(selection);
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
            }
        });

        letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {
            @Override
            public void dismiss() {
                // Called by the letter bar to hide the large letter overlay.
                letterShow.setVisibility(View.GONE);
            }
        });

        keyWord.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Empty text builds a fresh adapter over the full baseMenuDtoList and shows the letter
            // bar. Non-empty text hides the bar, because header positions do not apply to a
            // filtered list. The filter below runs in both cases.
            public void onTextChanged(CharSequence sqc, int start, int before, int count) {
                LogUtils.debug("SEARCH WORDS:" + sqc.toString());

                if (Validators.isEmpty(sqc.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    // 判断nodata控件，显示什么结果
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    // 判断完结果后添加adapter
                    addressAdapter = new AddressAdapter(InvitedUserActivity.this, baseMenuDtoList, getLoginedUser(), true);
                    addressListView.setAdapter(addressAdapter);
                    letterSearchBar.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    letterSearchBar.setVisibility(View.GONE);

                }
                // 搜索结果
                List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
                // 根据姓名或者手机号进行字符串匹配
                for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
                    // Header rows keep empty name and phone, so they match only an empty query,
                    // where contains("") is true for every row.
                    String name = "";
                    String phone = "";
                    if (baseMenuDto instanceof ActivityMenuDto) {
                        ActivityMenuDto activityMenuDto = (ActivityMenuDto) baseMenuDto;
                        name = activityMenuDto.getUser().getName();
                        phone = activityMenuDto.getUser().getPhone();
                    }
                    // Matches substrings of name or phone. For example, query "13" keeps any
                    // member whose name or phone contains "13".
                    if (name.contains(sqc) || phone.contains(sqc)) {
                        searchList.add(baseMenuDto);
                    }
                }
                LogUtils.debug("SEARCH RESULT:" + "searchList SIZE:" + searchList.size() + ";list SIZE:"
                        + baseMenuDtoList.size());
                if (searchList.size() > 0) {
                    noResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    // This adapter overload takes the filtered list and redraws with it.
                    addressAdapter.notifyDataSetChanged(searchList);
                } else {
                    // With no match the list is hidden and keeps its previous contents until a
                    // later query matches.
                    noResult.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.INVISIBLE);

                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which restores the full list.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 获取邀请短信内容
     * 
     * @param classId
     */
    protected void getInviteInfo(String classId, boolean isNotify) {
        // Shows the invite banner, then makes sure the invite SMS text is cached, so the one-key
        // invite can append it to the message.
        moreInviteLayout.setVisibility(View.VISIBLE);
        inviteText.setText("邀请更多新同学加入班级群，感受更多校园生活，快来发起吧");

        // 若未缓存则发送请求
        if (CacheUtils.getObjectFromCache("one.to.one.invent") == null) {

            GetSmsContentTask getSmsContentTask = new GetSmsContentTask(InvitedUserActivity.this, false);
            getSmsContentTask
                    .setAsyncTaskSuccessCallback(new com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<Object>() {

                        @Override
                        public void successCallback(com.winupon.andframe.bigapple.asynctask.helper.Result<Object> result) {
                            // setAdapter waits for this, so the first list appears only after both
                            // the address-book task and this task succeed.
                            CacheUtils.setObjectToCache("one.to.one.invent", (String) result.getValue());
                            if (isNotify) {
                                setAdapter();
                            }
                        }
                    });
            // ONETOONETYPE "1" is passed to the task as the SMS content type.
            getSmsContentTask.execute(getLoginedUser(), ONETOONETYPE);
        } else {
            // 需要时刷新列表
            if (isNotify) {
                setAdapter();
            }
        }
    }

    /**
     * 给listview设置adapter
     */
    private void setAdapter() {
        // Builds the initial list from the first class's members, or an empty list and empty index
        // when there are no classes.
        if (!Validators.isEmpty(classList)) {
            getBaseMenuDtoList(classList.get(0).getEtohUserList());
        } else {
            getBaseMenuDtoList(new ArrayList<EtohUser>());
        }

        // getTab must run before setSelector because setSelector indexes textViews. setSelector(0)
        // rebuilds the first class's list and sets nowPageList, but with no classes its loop does
        // nothing and nowPageList is left unchanged.
        getTab(classList);
        // 默认选中第一个tab
        setSelector(0);

        // The adapter receives the list most recently built by setSelector.
        addressAdapter = new AddressAdapter(InvitedUserActivity.this, baseMenuDtoList, getLoginedUser(), true,
                isFromSpringFest);
        addressListView.setAdapter(addressAdapter);
    }

    /**
     * Wraps each member in an ActivityMenuDto that opens UserDetailActivity with the user under
     * "txl.user". It then sorts through FriendModel and records the position of each SplitMenuDto
     * row by its name. For example, headers "A" at 0 and "B" at 3 give {A=0, B=3}.
     */
    private void getBaseMenuDtoList(List<EtohUser> etohUserList) {
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        for (EtohUser etohUser : etohUserList) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("txl.user", etohUser);
            baseMenuDtoList.add(new ActivityMenuDto(etohUser, UserDetailActivity.class, bundle));
        }

        FriendModel friendModel = new FriendModel(this);
        baseMenuDtoList = friendModel.sortByFirstLetterList(baseMenuDtoList);
        indexMap = new HashMap<String, Integer>();

        int size = baseMenuDtoList.size();
        for (int i = 0; i < size; i++) {
            BaseMenuDto obj = baseMenuDtoList.get(i);
            if (obj instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) obj;
                indexMap.put(splitMenuDto.getName(), i);
            }
        }
    }

    /**
     * Clears old tabs and inflates one per class. Each click handler captures its class index in
     * id.
     */
    private void getTab(final List<Clazz> classList) {

        txlTabs.removeAllViews();
        textViews.clear();
        for (int i = 0; i < classList.size(); i++) {
            final int id = i;
            // 导入单选tabs的layout
            LinearLayout tabs = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            final TextView tabTextView = (TextView) tabs.findViewById(R.id.tabTextView);
            tabTextView.setText(classList.get(i).getName());
            tabs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // setSelector rebuilds baseMenuDtoList for this class before the existing
                    // adapter is given it and the list scrolls to the top.
                    keyWord.setHint(R.string.qing_shu_rxmhsjhm);
                    setSelector(id);
                    addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                    addressListView.setSelection(0);
                    // Parents always refresh with their own class id. Others refresh for the
                    // clicked class unless the tab reads "我的同事". Both paths pass isNotify false,
                    // so only the SMS text cache is touched.
                    if (loginedUser.isParent() && !Validators.isEmpty(loginedUser.getClassId())) {
                        getInviteInfo(loginedUser.getClassId(), false);
                    } else if (!"我的同事".equals(tabTextView.getText().toString())) {
                        getInviteInfo(classList.get(id).getId(), false);
                    }

                }
            });
            txlTabs.addView(tabs);
            textViews.add(tabTextView);
        }
    }

    /**
     * 设置选中的TAB
     *
     * @param id
     */
    public void setSelector(int id) {
        // For the chosen index, rebuilds the list and letter index from that class's members,
        // points nowPageList at it and styles the tab as selected. Every other tab gets the plain
        // style. An id outside 0 to size minus 1 leaves all tabs unselected and the lists
        // unchanged.
        for (int i = 0; i < classList.size(); i++) {
            if (id == i) {
                getBaseMenuDtoList(classList.get(id).getEtohUserList());
                nowPageList = baseMenuDtoList;
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_tab_text_sel));
                textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_light_black1));
                textViews.get(i).setBackgroundResource(R.color.color_transparent);// 设置背景
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only logs before the base class teardown.
        LogUtils.debug("AddressBookActivity onDestroy");
        super.onDestroy();
    }

}
