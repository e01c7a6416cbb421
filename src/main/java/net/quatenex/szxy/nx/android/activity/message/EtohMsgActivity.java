/*
 * Shows one type of message as a paged, pull-to-refresh list and lets the user open, mark as read,
 * delete and (for one type) switch between inbox and sent box. onCreate reads the message type and
 * sender type from the Intent, initWidgits wires the title and buttons for that type plus the
 * shared list, footer and scroll listeners, and updateMsgList runs a background task whose success
 * callback fills msgDtoList and notifies MsgListAdapter. The list, the selection list
 * checkedMsgDtoList, pageIndex, isSent and the selection-mode flags are fields shared by the click
 * handlers, the task callbacks and the adapter, so each handler resets the ones it depends on
 * before reloading. Rows open a detail screen for result; when it reports a deletion,
 * onActivityResult removes the message on the server and from the list through removeData.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.asynctask.message.EtohMsgTask;
import net.quatenex.szxy.nx.android.asynctask.message.EtohSentMsgTask;
import net.quatenex.szxy.nx.android.asynctask.message.RemoveMessagesTask;
import net.quatenex.szxy.nx.android.asynctask.message.RemoveSentMessagesTask;
import net.quatenex.szxy.nx.android.asynctask.message.UpdateReadFlagTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.OwnerType;

/**
 * 收件箱
 */
public class EtohMsgActivity extends BaseActivity {

    /**
     * 收件箱中的messageType
     */
    public final static String ETOH_MSG_TYPE = "etoh.msg.type";

    /**
     * 
     * 消息来自家长或教师
     */
    public final static String ETOH_FROM_USER_TYPE = "etoh.from.user.type";

    /**
     * Rows shown by the adapter. A head load clears and refills it in the inbox path but replaces
     * the field with the task's list in the sent path; paging appends to it; deletions remove from
     * it.
     */
    private List<MessageDto> msgDtoList = new ArrayList<MessageDto>();

    /**
     * Created in onCreate before initWidgits, because initWidgits attaches it to contentArea.
     */
    private MsgListAdapter msgListAdapter;

    /**
     * Shown instead of contentArea when a load or a deletion leaves nothing to display.
     */
    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    @InjectView(R.id.titleImage)
    private ImageView titleImage;

    /**
     * True while the inbox/sent popup is open; the title, the title arrow and both popup entries
     * flip it so it stays in step with poplayout's visibility.
     */
    private boolean showflag;

    /**
     * Popup holding the inbox and sent-box entries; it is only wired up for message type 11.
     */
    @InjectView(R.id.poplayout)
    private LinearLayout poplayout;

    @InjectView(R.id.recieve)
    private TextView recieve;

    @InjectView(R.id.sent)
    private TextView sent;

    /**
     * Shows the time of the last successful load; hidden while selection mode is active.
     */
    @InjectView(R.id.timeShow)
    public TextView timeShow;

    @InjectView(R.id.msgtitle)
    private TextView title;// 标题

    @InjectView(R.id.msgrightBtn)
    private Button rightBtn;// 右边按钮

    @InjectView(R.id.msgreturnBtn)
    private Button returnBtn;// 左边按钮

    /**
     * Bottom toolbar; in selection mode it becomes clickable and runs deleteLis, otherwise
     * setClickable(false) keeps deletion inactive.
     */
    @InjectView(R.id.bottomLayout)
    private RelativeLayout bottomLayout;

    @InjectView(R.id.btnRefresh)
    private ImageView btnRefresh;

    /**
     * Shown only in selection mode, in place of the refresh, time and compose controls.
     */
    @InjectView(R.id.btnDetele)
    public ImageView btnDetele;

    @InjectView(R.id.btnEdit)
    private ImageView btnEdit;

    /**
     * Main-thread handler used by task callbacks to post list reloads and adapter refreshes so
     * they run after the callback returns.
     */
    private final Handler handler = new Handler();

    @InjectView(R.id.contentArea)
    private PullToRefreshListView contentArea;// 浏览区域

    /**
     * Page sent with the next request. Head loads reset it to 1, scroll-to-bottom increments it,
     * and each non-empty result overwrites it with the first row's getShowPageIndex; the value -1
     * stops further auto-loading with a "no more records" toast.
     */
    private int pageIndex = 1;

    /**
     * False at start; only the popup entries of type 11 change it. It selects the fetch task, the
     * delete task and the delete endpoint, and hides the unread tag for sent messages.
     */
    private boolean isSent;// 是否是发件箱

    /**
     * 底部加载更多区域
     */
    private View pull2refresh_footer;

    /**
     * 底部加载更多文本
     */
    private TextView pull2refresh_footer_textview;
    /**
     * 底部加载更多进度条
     */
    private ProgressBar pull2refresh_footer_progress;

    /**
     * True while selection mode is active: row checkboxes are visible and the right button offers
     * select-all.
     */
    private boolean isShowAllSeclect = false;// 是否显示全选

    /**
     * True after select-all; the next right-button press clears the selection but stays in
     * selection mode.
     */
    private boolean isCancelAllSelect = false;// 是否显示取消全选

    /**
     * Messages whose checkboxes are ticked. Checkbox changes add and remove entries, select-all
     * replaces it with a new list, and every load and every exit from selection mode clears it.
     */
    private List<MessageDto> checkedMsgDtoList = new ArrayList<MessageDto>();// 选择的消息列表

    /**
     * Intent extra, defaulting to the NOTICE value; picks the title and controls in initWidgits,
     * is sent to both fetch tasks and is the key used when adjusting cached unread counts.
     */
    private int messageType;

    /**
     * Intent extra, defaulting to the PARENT owner value; only the inbox fetch uses it, the
     * sent-box fetch always sends the TEACHER value.
     */
    private int fromUserType;// 消息来自家长或教师

    /**
     * Set when a fetch starts and cleared in both callbacks; scroll-to-bottom loading is skipped
     * while it is true, whereas refresh and reload paths start a fetch regardless.
     */
    private boolean startSelect=false; //是否进行消息提取


    /**
     * Click handler of the bottom bar in selection mode: an empty selection only shows a toast;
     * otherwise a confirm dialog runs the inbox or sent-box delete task for all checked messages.
     */
    private View.OnClickListener deleteLis = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (checkedMsgDtoList.size() == 0)
            {
                ToastUtils.displayTextShort(EtohMsgActivity.this, "请选择要删除的消息");
            }
            else
            {
                CommonTwoBtnDialog deleteDialog = new CommonTwoBtnDialog(EtohMsgActivity.this, R.style.dialog, "确定要删除选中的消息吗？", "确定",
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // Joins the checked ids with commas and no leading comma, e.g. ids
                                // a, b, c become "a,b,c"; an id is prefixed with a comma only once
                                // sb already holds something.
                                StringBuilder sb = new StringBuilder();
                                for (MessageDto dto : checkedMsgDtoList)
                                {
                                    if (sb.length() == 0)
                                    {
                                        sb.append(dto.getMessageId());
                                    }
                                    else
                                    {
                                        sb.append("," + dto.getMessageId());
                                    }
                                }

                                // The same id string goes to RemoveMessagesTask for the inbox or
                                // RemoveSentMessagesTask for the sent box.
                                if (!isSent)
                                {
                                    RemoveMessagesTask task = new RemoveMessagesTask(EtohMsgActivity.this, true, sb.toString());
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                                    {

                                        @Override
                                        public void successCallback(Result result)
                                        {
                                            ToastUtils.displayTextShort(EtohMsgActivity.this, result.getMessage());
                                            // removeData with false only notifies the adapter; the
                                            // empty-list case is handled below by a reload instead
                                            // of the empty layout.
                                            for (MessageDto dto : checkedMsgDtoList)
                                            {
                                                removeData(dto, false);
                                            }

                                            // Cleared after the removals so the next selection
                                            // starts empty.
                                            checkedMsgDtoList.clear();

                                            // Leaves selection mode: back button and right button
                                            // text are restored, both flags reset and the normal
                                            // toolbar returns.
                                            returnBtn.setBackgroundResource(R.drawable.back_btn);
                                            returnBtn.setText("");
                                            rightBtn.setText("选择");
                                            isShowAllSeclect = false;
                                            isCancelAllSelect = false;
                                            btnRefresh.setVisibility(View.VISIBLE);
                                            timeShow.setVisibility(View.VISIBLE);
                                            // Type 14 keeps the compose button hidden, matching
                                            // how initWidgits sets it up for that type.
                                            if (messageType == 14)
                                            {
                                                btnEdit.setVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                btnEdit.setVisibility(View.VISIBLE);
                                            }

                                            btnDetele.setVisibility(View.GONE);

                                            bottomLayout.setClickable(false);

                                            msgListAdapter.notifyDataSetChanged();

                                            // When the deletion emptied the list, a page-1 reload
                                            // is posted; the posted runnable runs after this
                                            // callback returns, and the reload shows the empty
                                            // layout or whatever the server still returns.
                                            if (msgDtoList.size() == 0)
                                            {
                                                handler.post(new Runnable()
                                                {

                                                    @Override
                                                    public void run()
                                                    {
                                                        pageIndex = 1;
                                                        updateMsgList(true, false, isSent, fromUserType);
                                                    }
                                                });

                                            }

                                        }
                                    });
                                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                                    {

                                        @Override
                                        public void failCallback(Result result)
                                        {
                                            ToastUtils.displayTextShort(EtohMsgActivity.this, result.getMessage());
                                        }
                                    });

                                    // The task receives the logged-in user as its parameters; the
                                    // ids were given in the constructor.
                                    task.execute(new Params(getLoginedUser()));
                                }
                                else
                                {
                                    // Sent-box deletion follows the inbox steps, except the
                                    // compose button is always made visible afterwards.
                                    RemoveSentMessagesTask task = new RemoveSentMessagesTask(EtohMsgActivity.this, true,
                                            sb.toString());
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                                    {

                                        @Override
                                        public void successCallback(Result result)
                                        {
                                            ToastUtils.displayTextShort(EtohMsgActivity.this, result.getMessage());
                                            for (MessageDto dto : checkedMsgDtoList)
                                            {
                                                removeData(dto, false);
                                            }

                                            checkedMsgDtoList.clear();

                                            returnBtn.setBackgroundResource(R.drawable.back_btn);
                                            returnBtn.setText("");
                                            rightBtn.setText("选择");
                                            isShowAllSeclect = false;
                                            isCancelAllSelect = false;
                                            btnRefresh.setVisibility(View.VISIBLE);
                                            timeShow.setVisibility(View.VISIBLE);
                                            btnEdit.setVisibility(View.VISIBLE);
                                            btnDetele.setVisibility(View.GONE);
                                            bottomLayout.setClickable(false);
                                            msgListAdapter.notifyDataSetChanged();

                                            if (msgDtoList.size() == 0)
                                            {
                                                handler.post(new Runnable()
                                                {

                                                    @Override
                                                    public void run()
                                                    {
                                                        pageIndex = 1;
                                                        updateMsgList(true, false, isSent, fromUserType);
                                                    }
                                                });

                                            }

                                        }
                                    });
                                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                                    {

                                        @Override
                                        public void failCallback(Result result)
                                        {
                                            ToastUtils.displayTextShort(EtohMsgActivity.this, result.getMessage());
                                        }
                                    });

                                    task.execute(new Params(getLoginedUser()));
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Cancelling only closes the dialog; selection mode and the
                                // checked list stay as they were.
                                dialog.cancel();
                            }
                        });
                deleteDialog.show();
            }
        }
    };

    /**
     * Order matters: the adapter must exist and the extras must be read before initWidgits, which
     * switches on messageType and attaches the adapter.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etoh_msg);
        msgListAdapter = new MsgListAdapter(this);
        messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.NOTICE.getValue());
        fromUserType = getIntent().getIntExtra(ETOH_FROM_USER_TYPE, OwnerType.PARENT.getValue());

        initWidgits();// 初始化
        // The first load always starts from page 1 of the inbox.
        pageIndex = 1;
        // isOncreate true makes an empty first result show noMsgLayout without the "no new
        // messages" toast; sentbox false requests the inbox.
        updateMsgList(true, true, false, fromUserType);

    }

    /**
     * Sets the title and type-specific buttons through the switch, then wires the controls every
     * type shares: back, refresh, list adapter, footer, pull-to-refresh and scroll paging. Types
     * not listed in the switch get no title change; -1 gets a generic title.
     */
    private void initWidgits ()
    {
        if (messageType != -1)
        {
            switch (messageType)
            {

                case 2:
                    title.setText("收件箱-班级通知");
                    break;
                case 3:
                    title.setText("收件箱-班级作业");
                    // Only parents get the right button here; it opens the sent-box screen for the
                    // HOMEWORK type.
                    if (loginedUser.isParent())
                    {
                        rightBtn.setVisibility(View.VISIBLE);
                        rightBtn.setBackgroundResource(R.drawable.btn_header);
                        rightBtn.setText("发件箱");
                        rightBtn.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick (View v)
                            {
                                Intent intent = new Intent();
                                intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
                                intent.putExtra(ETOH_MSG_TYPE,
                                        MessageType.HOMEWORK.getValue());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case 5:
                    title.setText("收件箱-家校成绩");
                    break;

                // Type 11 has the most controls: a three-state selection cycle on the right
                // button, the inbox/sent popup under the title, and a compose button on the bottom
                // bar.
                case 11:
                    title.setText("收件箱-同事留言");
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("选择");
                    rightBtn.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // The right button cycles normal → selection (offers select-all) → all
                            // selected (offers cancel-all) → selection with nothing checked;
                            // pressing back leaves selection mode from either selection state.
                            if (isCancelAllSelect)
                            {
                                rightBtn.setText("全选");
                                isCancelAllSelect = false;
                                isShowAllSeclect = true;
                                checkedMsgDtoList.clear();

                                msgListAdapter.notifyDataSetChanged();

                            }
                            else if (isShowAllSeclect)
                            {
                                rightBtn.setText("取消全选");
                                isCancelAllSelect = true;
                                // Merging through a HashSet keeps each message once even when some
                                // were already checked, with equality coming from MessageDto; the
                                // resulting list follows the set's order, not the display order.
                                Set<MessageDto> contactObjectSets = new HashSet<MessageDto>();
                                contactObjectSets.addAll(checkedMsgDtoList);
                                contactObjectSets.addAll(msgDtoList);
                                checkedMsgDtoList = new ArrayList<MessageDto>(contactObjectSets);
                                msgListAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // Entering selection mode turns the back button into a cancel
                                // button, hides refresh, time and compose, shows the delete icon
                                // and wires the bottom bar to deleteLis.
                                returnBtn.setBackgroundResource(R.color.color_tab_text_sel);
                                returnBtn.setText("取消");
                                rightBtn.setText("全选");// 全选
                                checkedMsgDtoList.clear();
                                isShowAllSeclect = true;

                                btnRefresh.setVisibility(View.GONE);
                                timeShow.setVisibility(View.GONE);
                                btnEdit.setVisibility(View.GONE);
                                btnDetele.setVisibility(View.VISIBLE);
                                bottomLayout.setClickable(true);
                                bottomLayout.setOnClickListener(deleteLis);
                            }

                            // Each press redraws the rows, because getView takes checkbox
                            // visibility from isShowAllSeclect and the ticked state from
                            // checkedMsgDtoList.
                            msgListAdapter.notifyDataSetChanged();
                        }
                    });

                    recieve.setText("收件箱-同事留言");
                    // Switching to the inbox drops selection mode, closes the popup, clears the
                    // rows and reloads page 1 with isSent false.
                    recieve.setOnClickListener(new View.OnClickListener()
                    {

                        public void onClick(View v)
                        {
                            isSent = false;
                            // The popup was open for this click, so flipping showflag brings it
                            // back in step with the popup being hidden below.
                            showflag = !showflag;

                            rightBtn.setText("选择");

                            isShowAllSeclect = false;
                            isCancelAllSelect = false;
                            checkedMsgDtoList.clear();

                            btnRefresh.setVisibility(View.VISIBLE);
                            timeShow.setVisibility(View.VISIBLE);
                            btnEdit.setVisibility(View.VISIBLE);
                            btnDetele.setVisibility(View.GONE);
                            bottomLayout.setClickable(false);
                            rightBtn.setVisibility(View.VISIBLE);

                            poplayout.setVisibility(View.GONE);

                            // Cleared before the reload so rows from the other box are not shown
                            // while the task runs.
                            msgDtoList.clear();
                            title.setText("收件箱-同事留言");
                            pageIndex = 1;
                            updateMsgList(true, false, isSent, fromUserType);
                        }
                    });

                    sent.setText("发件箱-同事留言");
                    // Mirror of the inbox entry with isSent true, so the reload and later
                    // deletions use the sent-box tasks.
                    sent.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            isSent = true;
                            showflag = !showflag;
                            rightBtn.setText("选择");
                            isShowAllSeclect = false;
                            isCancelAllSelect = false;
                            checkedMsgDtoList.clear();

                            btnRefresh.setVisibility(View.VISIBLE);
                            timeShow.setVisibility(View.VISIBLE);
                            btnEdit.setVisibility(View.VISIBLE);
                            btnDetele.setVisibility(View.GONE);
                            bottomLayout.setClickable(false);
                            rightBtn.setVisibility(View.VISIBLE);
                            poplayout.setVisibility(View.GONE);
                            msgDtoList.clear();
                            title.setText("发件箱-同事留言");
                            pageIndex = 1;
                            updateMsgList(true, false, isSent, fromUserType);
                        }
                    });
                    // The arrow next to the title signals the popup; the title and the arrow both
                    // toggle it.
                    titleImage.setVisibility(View.VISIBLE);

                    title.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // Opens the popup when closed and closes it when open, keeping
                            // showflag equal to its visibility.
                            if (!showflag)
                            {
                                showflag = !showflag;
                                poplayout.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                showflag = !showflag;
                                poplayout.setVisibility(View.GONE);

                            }

                        }
                    });

                    titleImage.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            if (!showflag)
                            {
                                showflag = !showflag;
                                poplayout.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                showflag = !showflag;
                                poplayout.setVisibility(View.GONE);

                            }
                        }

                    });
                    // The bar is visible for this type but not clickable until selection mode
                    // wires deleteLis to it.
                    bottomLayout.setVisibility(View.VISIBLE);

                    bottomLayout.setClickable(false);

                    timeShow.setVisibility(View.VISIBLE);

                    btnEdit.setVisibility(View.VISIBLE);

                    // Opens the colleague compose screen; the use is recorded through
                    // ModuleMiningModel only when a module id is cached under that key.
                    btnEdit.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick (View view)
                        {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(EtohMsgActivity.this, SendColleagueMessageActivity.class);
                            startActivity(intent);
                            // The cached value is cast to Integer, so the cache must hold an
                            // Integer for this key.
                            if (CacheUtils.hasModuleCache("同事留言")) {
                                ModuleMiningModel.instance(EtohMsgActivity.this).addMpModuleMining((Integer) CacheUtils.getModuleCache("同事留言"), loginedUser);
                            }
                        }
                    });

                    break;

                // Type 12: the right button opens the sent-box screen for the TOPARENTMESSAGE type
                // and the compose button opens the daily-performance sender.
                case 12:
                    title.setText("收件箱-日常表现");
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("发件箱");
                    rightBtn.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent();
                            intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
                            intent.putExtra(ETOH_MSG_TYPE,
                                    MessageType.TOPARENTMESSAGE.getValue());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intent);
                        }
                    });

                    bottomLayout.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.VISIBLE);

                    btnEdit.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(EtohMsgActivity.this, SendDailyPerformanceActivity.class);
                            startActivity(intent);
                            if (CacheUtils.hasModuleCache("日常表现发送")) {
                                ModuleMiningModel.instance(EtohMsgActivity.this).addMpModuleMining((Integer) CacheUtils.getModuleCache("日常表现发送"), loginedUser);
                            }
                        }
                    });

                    break;
                // Type 13 only shows the right button; no text or click handler is set for it
                // here.
                case 13:
                    title.setText("收件箱-学生点评");
                    rightBtn.setVisibility(View.VISIBLE);
                    break;

                // Type 14 records the module use as soon as the screen opens and offers the same
                // selection cycle as type 11, but no popup and no compose button.
                case 14:
                    title.setText("家长回复");
                    if (CacheUtils.hasModuleCache("家长回复")) {
                        ModuleMiningModel.instance(this).addMpModuleMining((Integer)CacheUtils.getModuleCache("家长回复"), loginedUser);
                    }
                    rightBtn.setVisibility(View.VISIBLE);
                    rightBtn.setText("选择");
                    rightBtn.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // Same cycle as type 11; entering selection mode does not clear
                            // checkedMsgDtoList here, and the redraw happens once after whichever
                            // branch ran.
                            if (isCancelAllSelect)
                            {
                                rightBtn.setText("全选");
                                isCancelAllSelect = false;
                                isShowAllSeclect = true;
                                checkedMsgDtoList.clear();

                            }
                            else if (isShowAllSeclect)
                            {
                                rightBtn.setText("取消全选");
                                isCancelAllSelect = true;
                                Set<MessageDto> contactObjectSets = new HashSet<MessageDto>();
                                contactObjectSets.addAll(checkedMsgDtoList);
                                contactObjectSets.addAll(msgDtoList);
                                checkedMsgDtoList = new ArrayList<MessageDto>(contactObjectSets);
                            }
                            else
                            {
                                returnBtn.setBackgroundResource(R.color.color_tab_text_sel);
                                returnBtn.setText("取消");
                                rightBtn.setText("全选");// 全选
                                isShowAllSeclect = true;

                                btnRefresh.setVisibility(View.GONE);
                                timeShow.setVisibility(View.GONE);
                                btnEdit.setVisibility(View.GONE);
                                btnDetele.setVisibility(View.VISIBLE);
                                bottomLayout.setClickable(true);
                                bottomLayout.setOnClickListener(deleteLis);
                            }
                            msgListAdapter.notifyDataSetChanged();

                        }
                    });

                    bottomLayout.setVisibility(View.VISIBLE);

                    bottomLayout.setClickable(false);

                    timeShow.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.GONE);

                    break;

            }
        }
        else
        {
            // Reached only when the type extra was explicitly -1.
            title.setText("教师说");
        }

        returnBtn.setVisibility(View.VISIBLE);

        // In selection mode the back button acts as cancel and restores the normal toolbar;
        // otherwise it leaves through onBackPress.
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            public void onClick (View v)
            {
                if (isShowAllSeclect || isCancelAllSelect)
                {
                    checkedMsgDtoList.clear();

                    returnBtn.setBackgroundResource(R.drawable.back_btn);
                    returnBtn.setText("");
                    rightBtn.setText("选择");
                    isShowAllSeclect = false;
                    isCancelAllSelect = false;
                    btnRefresh.setVisibility(View.VISIBLE);
                    timeShow.setVisibility(View.VISIBLE);
                    // As after a deletion, type 14 keeps the compose button hidden when leaving
                    // selection mode.
                    if (messageType == 14)
                    {
                        btnEdit.setVisibility(View.GONE);
                    }
                    else
                    {
                        btnEdit.setVisibility(View.VISIBLE);
                    }
                    btnDetele.setVisibility(View.GONE);
                    bottomLayout.setClickable(false);
                    msgListAdapter.notifyDataSetChanged();
                }
                else
                {
                    onBackPress();
                }
            }
        });
        
        btnRefresh.setVisibility(View.VISIBLE);
        
        // Manual refresh scrolls to the top and reloads page 1 of whichever box is showing.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                contentArea.setSelection(0);
                pageIndex = 1;
                updateMsgList(true, false, isSent, fromUserType);
            }
        });

        contentArea.setAdapter(msgListAdapter);

        // The footer shows paging progress; its text and progress bar are updated by the scroll
        // listener and the load callbacks.
        pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
        pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
        pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer
                .findViewById(R.id.pull2refresh_footer_progressbar);
        // Adds the footer only if none is attached, so it is never added twice.
        if (contentArea.getFooterViewsCount() == 0)
        {
            contentArea.addFooterView(pull2refresh_footer);
        }
        contentArea.setDividerHeight(0);
        // Pull-to-refresh reloads page 1 of the current box; the success callback calls
        // onRefreshComplete.
        contentArea.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {

            public void onRefresh ()
            {
                pageIndex = 1;
                updateMsgList(true, false, isSent, fromUserType);
            }
        });
        // Setting this listener takes the scroll events, so each one is forwarded to contentArea's
        // own handlers to keep its pull-to-refresh working.
        contentArea.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged (AbsListView view, int scrollState)
            {
                contentArea.onScrollStateChanged(view, scrollState);
                boolean isAutoLoadMore = false;
                // Auto-loading needs the scroll to stop on the last position (the footer counts in
                // getCount) while not every row fits on screen; e.g. 20 rows plus footer give a
                // count of 21, so stopping with position 20 visible and fewer than 21 visible
                // items triggers a load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1)
                {
                    if (contentArea.getVisibleItemCount() != view.getCount())
                    {
                        isAutoLoadMore = true;
                        if (pull2refresh_footer.getVisibility() != View.VISIBLE)
                        {
                            pull2refresh_footer.setVisibility(View.VISIBLE);
                        }
                    }

                }

                // 滚动到底部时自动加载更多
                if (isAutoLoadMore && !startSelect)
                {

                    // Runs only when no fetch is in progress, so repeated scroll stops at the
                    // bottom don't start overlapping page requests.
                    pull2refresh_footer_textview.setText("努力加载中");
                    pull2refresh_footer_progress.setVisibility(View.VISIBLE);
                    // -1 means no further pages: the footer is hidden and only a toast is shown.
                    if (pageIndex == -1)
                    {
                        pull2refresh_footer.setVisibility(View.GONE);
                        ToastUtils.displayTextShort(EtohMsgActivity.this, "没有更多记录啦");
                    }
                    else
                    {
                        // Requests the next page as an append; e.g. page 2 after page 1, unless a
                        // result set pageIndex to something else.
                        pageIndex++;
                        updateMsgList(false, false, isSent, fromUserType);
                    }
                }
            }

            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Forwarded for the same reason as the state changes above.
                contentArea.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // 当可见的列表条目等于所有条目
                if (visibleItemCount == totalItemCount)
                {
                    // 隐藏底部加载更多区域
                    pull2refresh_footer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Fetches the page in pageIndex, so callers set it first. fromHead replaces the rows and
     * completes the pull-to-refresh, otherwise the rows are appended and the footer updated;
     * isOncreate only affects the empty-result handling of the inbox path; sentbox picks the task,
     * and userType reaches only the inbox task.
     */
    private void updateMsgList(final boolean fromHead, final boolean isOncreate, boolean sentbox, int userType)
    {
        // Cleared in both the success and the fail callbacks.
        startSelect=true;
        Params params = new Params(getLoginedUser());
        if (!sentbox)
        {
            EtohMsgTask task = new EtohMsgTask(this, true, messageType, userType, pageIndex);

            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
            {

                @Override
                public void successCallback(Result result)
                {

                    // The task's result object is the page of messages.
                    List<MessageDto> dtos = (List<MessageDto>) result.getObject();

                    // Every load clears the selection, while isShowAllSeclect is left as is, so
                    // checkboxes stay visible but unticked after a refresh in selection mode.
                    checkedMsgDtoList.clear();

                    if (fromHead)
                    {
                        // Clearing and refilling keeps the same list object the adapter reads.
                        msgDtoList.clear();
                        msgDtoList.addAll(dtos);
                        contentArea.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                        // The "no new messages" toast is for user-started refreshes; the first
                        // load shows the empty layout instead.
                        if (!isOncreate && dtos.size() == 0)
                        {
                            ToastUtils.displayTextShort(EtohMsgActivity.this, "暂无新信息");
                        }
                    }
                    else
                    {

                        msgDtoList.addAll(dtos);

                        // An empty page sets the footer to "no more records", otherwise it invites
                        // the user to scroll for more; the spinner stops either way.
                        if (dtos.size() == 0)
                        {
                            pull2refresh_footer_textview.setText("没有更多记录啦");
                        }
                        else
                        {
                            pull2refresh_footer_textview.setText("上滑加载更多");
                        }
                        pull2refresh_footer_progress.setVisibility(View.GONE);
                    }

                    // In the inbox path only the first load switches to noMsgLayout; a later empty
                    // head refresh leaves the empty list visible and shows the toast.
                    if (isOncreate && dtos.size() == 0)
                    {
                        contentArea.setVisibility(View.GONE);
                        noMsgLayout.setVisibility(View.VISIBLE);
                    }

                    // Any result brings the list back and takes the next page number from the
                    // first row.
                    if (dtos.size() > 0)
                    {
                        contentArea.setVisibility(View.VISIBLE);
                        noMsgLayout.setVisibility(View.GONE);
                        pageIndex = dtos.get(0).getShowPageIndex();
                    }

                    msgListAdapter.notifyDataSetChanged();
                    // Label reads "today HH:mm" using the device clock at the moment the result
                    // arrived.
                    String timeTonow = "今天 " + DateUtils.date2String(new Date(), "HH:mm");
                    timeShow.setText("更新于"+timeTonow);
                    startSelect=false;
                }
            });

            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
            {

                public void failCallback(Result result)
                {
                    // A failure only shows the server message and releases the loading flag; the
                    // rows and pageIndex keep their values.
                    ToastUtils.displayTextShort(EtohMsgActivity.this, result.getMessage());
                    startSelect=false;
                }
            });
            task.execute(params);

        }

        else
        {
            // The sent-box task always receives the TEACHER owner value, not userType.
            EtohSentMsgTask task = new EtohSentMsgTask(this, true, messageType, OwnerType.TEACHER.getValue(), pageIndex);

            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
            {

                @Override
                public void successCallback(Result result)
                {

                    List<MessageDto> dtos = (List<MessageDto>) result.getObject();

                    checkedMsgDtoList.clear();
                    if (fromHead)
                    {
                        // The field now refers to the task's own list object, which later appends
                        // and removals then modify.
                        msgDtoList = dtos;
                        contentArea.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));

                        // Unlike the inbox path, any empty head load in the sent box, not only the
                        // first, switches to the empty layout.
                        if (dtos.size() == 0)
                        {
                            contentArea.setVisibility(View.GONE);
                            noMsgLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {

                        msgDtoList.addAll(dtos);

                        if (dtos.size() == 0)
                        {
                            pull2refresh_footer_textview.setText("没有更多记录啦");
                        }
                        else
                        {
                            pull2refresh_footer_textview.setText("上滑加载更多");
                        }
                        pull2refresh_footer_progress.setVisibility(View.GONE);
                    }

                    if (dtos.size() > 0)
                    {
                        contentArea.setVisibility(View.VISIBLE);
                        noMsgLayout.setVisibility(View.GONE);
                        pageIndex = dtos.get(0).getShowPageIndex();
                    }

                    msgListAdapter.notifyDataSetChanged();
                    String timeTonow = "今天 " + DateUtils.date2String(new Date(), "HH:mm");
                    timeShow.setText("更新于"+timeTonow);
                    startSelect=false;

                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
            {

                public void failCallback(Result result)
                {
                    ToastUtils.displayTextShort(EtohMsgActivity.this, result.getMessage());
                    startSelect=false;
                }
            });
            task.execute(params);
        }
        

    }

    /**
     * Builds each row from msgDtoList and the activity's selection and box fields, and attaches
     * the click, checkbox and long-click handlers that change those same fields.
     */
    private class MsgListAdapter extends BaseAdapter
    {

        /**
         * Last view built for each position; getItem returns entries from here.
         */
        private final List<View> viewList = new ArrayList<View>();

        private final Context context;

        /**
         * 300 ms fade-in that keeps its final state; the fade-out below has the same length.
         */
        private final AlphaAnimation showAnimation;

        private final AlphaAnimation hideAnimation;

        public MsgListAdapter(Context context)
        {
            this.context = context;
            showAnimation = new AlphaAnimation(0f, 1f);
            showAnimation.setDuration(300);
            showAnimation.setFillAfter(true);

            hideAnimation = new AlphaAnimation(1f, 0f);
            hideAnimation.setDuration(300);
        }

        /**
         * The row count always follows msgDtoList, so the list must be notified after every change
         * to it.
         */
        public int getCount()
        {
            return msgDtoList.size();
        }

        public Object getItem(int position)
        {
            // Returns the stored row view, not the message; only positions already drawn have an
            // entry.
            return viewList.get(position);
        }

        public long getItemId(int position)
        {
            // Every row reports id 0.
            return 0;
        }

        /**
         * The recycled view argument is ignored and a new row is inflated on every call, so no
         * state carries over from another position.
         */
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            view = LayoutInflater.from(context).inflate(R.layout.inbox_item, null);
            ImageView iconMail = (ImageView) view.findViewById(R.id.iconMail);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView msgContent = (TextView) view.findViewById(R.id.msgContent);
            ImageView readTag = (ImageView) view.findViewById(R.id.readTag);
            ImageView line = (ImageView) view.findViewById(R.id.line);

            final ImageView picImg = (ImageView) view.findViewById(R.id.picImg);
            final ImageView voiceImg = (ImageView) view.findViewById(R.id.voiceImg);

            final CheckBox delBtn = (CheckBox) view.findViewById(R.id.delBtn);

            // Appends when this position is the next unseen one, otherwise replaces the stored
            // view; e.g. first drawing positions 0, 1, 2 appends three views, and redrawing 1
            // replaces the second.
            if (viewList.size() == position)
            {
                viewList.add(view);
            }
            else
            {
                viewList.set(position, view);
            }
            final MessageDto messageDto = msgDtoList.get(position);

            // Checkboxes appear only in selection mode.
            if (isShowAllSeclect)
            {
                delBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                delBtn.setVisibility(View.GONE);
            }

            // The ticked state is restored before the listener is attached, so restoring it does
            // not add or remove anything from the selection.
            if (checkedMsgDtoList.contains(messageDto))
            {
                delBtn.setChecked(true);
            }
            else
            {
                delBtn.setChecked(false);
            }

            // 复选框选中
            delBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton changeButton, boolean flag)
                {

                    // Reads the button's current state; ticking adds the row's message and
                    // unticking removes one matching entry.
                    if (changeButton.isChecked())
                    {
                        checkedMsgDtoList.add(messageDto);
                    }
                    else
                    {
                        checkedMsgDtoList.remove(messageDto);
                    }
                }
            });

            // The unread tag is shown only for unread inbox messages; sent messages never show it.
            if (!isSent)
            {
                if (messageDto.isRead())
                {
                    readTag.setVisibility(View.GONE);
                }
                else
                {
                    readTag.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                readTag.setVisibility(View.GONE);
            }
            // Opening a row starts the detail screen with the message, 0 for sent or 1 for inbox,
            // and the row's own type; request code 1 is the one onActivityResult acts on.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick (View view)
                {
                    Intent intent = new Intent();
                    intent.setClass(EtohMsgActivity.this, MsgDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    final MessageDto dto = msgDtoList.get(position);
                    intent.putExtra("data", dto);
                    intent.putExtra("msgs.type", isSent ? 0 : 1);
                    intent.putExtra(ETOH_MSG_TYPE, dto.getMsgType());

                    // The detail opens when the message has no pictures or has an image URL
                    // prefix; pictures without a prefix only show an error toast.
                    if (Validators.isEmpty(dto.getPicsUrl()) || !Validators.isEmpty(dto.getImageUrlPre())) 
                    {
                        startActivityForResult(intent, 1);
                    } else {
                        ToastUtils.displayTextShort(EtohMsgActivity.this, "图片地址错误，请重试");
                    }

                    // The two switches map the row's type to a cached module id, 1–5 in the first
                    // and 11–13 in the second; 0 means no id was found and nothing is recorded.
                    int mpModuleId = 0;// 模块统计id
                    switch (dto.getMsgType()) {
                        case 1:
                            if (CacheUtils.hasModuleCache("同事留言查看")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("同事留言查看");
                            }
                            break;
                        case 2:
                            if (CacheUtils.hasModuleCache("班级通知")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("班级通知");
                            }
                            break;
                        case 3:
                            if (CacheUtils.hasModuleCache("家庭作业")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("家庭作业");
                            }
                            break;
                        case 4:
                            if (CacheUtils.hasModuleCache("日常表现发送")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("日常表现发送");
                            }
                            break;
                        case 5:
                            if (CacheUtils.hasModuleCache("成绩查询")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("成绩查询");
                            }
                            break;
                        default:
                            break;
                            
                    }
                    switch (dto.getMsgType()) {
                        case 11:
                            if (CacheUtils.hasModuleCache("同事留言查看")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("同事留言查看");
                            }
                            break;
                        case 12:
                            if (CacheUtils.hasModuleCache("日常表现查看")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("日常表现查看");
                            }
                            break;
                        case 13:
                            if (CacheUtils.hasModuleCache("日常表现查看")) {
                                mpModuleId = (Integer) CacheUtils.getModuleCache("日常表现查看");
                            }
                            break;
                        default:
                            break;
                    }
                    if (mpModuleId != 0) {
                        ModuleMiningModel.instance(context).addMpModuleMining(mpModuleId, loginedUser);
                    }
                    
                    // An unread message is marked read on the server; on success the row is
                    // flagged read and a redraw is posted so its unread tag disappears.
                    if (!dto.isRead())
                    {
                        UpdateReadFlagTask task = new UpdateReadFlagTask(context, false);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                        {

                            @Override
                            public void successCallback(Result result)                           
                            {
                                
                                dto.setRead(true);

                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        msgListAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                        {

                            @Override
                            public void failCallback(Result result)
                            {
                                ToastUtils.displayTextShort(context, result.getMessage());
                            }
                        });
                        // The message id travels to the task in the logged-in user's extend field.
                        LoginedUser user = getLoginedUser();
                        user.setExtend(dto.getMessageId());
                        task.execute(new Params(user));
                        
                        // Cached unread counts are lowered immediately, without waiting for the
                        // task: the entry for this screen's messageType and the ALL entry each
                        // drop by one, e.g. 3 and 7 become 2 and 6.
                        Object o = CacheUtils.getObjectFromCache("latest.msg.count"
                                + getLoginedUser().getAccountId());
                        if (o != null){
                            Map<String, Integer> dataList = (Map<String, Integer>) o;
                            int count = dataList.get(String.valueOf(messageType));
                            dataList.put(String.valueOf(messageType), count - 1);
                            int countAll = dataList.get(String.valueOf(MessageType.ALL.getValue()));
                            dataList.put(String.valueOf(MessageType.ALL.getValue()), countAll - 1);
                            CacheUtils.setObjectToCache("latest.msg.count"
                                    + getLoginedUser().getAccountId(), dataList);
                        }
                        
                        
                    }
                }
            });

            // Default long press asks for confirmation, then removes the row at its drawn position
            // and calls the matching delete endpoint; for parents this listener is replaced
            // further down.
            view.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View v)
                {
                    LogUtils.debug("删除：" + position);

                    CommonTwoBtnDialog commonDialog = new CommonTwoBtnDialog(EtohMsgActivity.this, R.style.dialog,
                            "确定删除？", "确定", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Removes by the position captured when the row was drawn, and returns
                            // the removed message.
                            MessageDto dto = msgDtoList.remove(position);

                            if (isSent)
                            {
                                SzxyHttpUtils.removeSentboxMsg(messageDto.getMessageId(), getLoginedUser());
                            }
                            else
                            {
                                SzxyHttpUtils.removeInboxMsg(dto.getMessageId(), getLoginedUser());
                                // Only unread inbox messages lower the cached unread counts, by
                                // one for this screen's type and one for ALL, as in the click
                                // handler.
                                if (!messageDto.isRead()) {
                                    Object o = CacheUtils.getObjectFromCache("latest.msg.count"
                                            + getLoginedUser().getAccountId());
                                    if (o != null){
                                        Map<String, Integer> dataList = (Map<String, Integer>) o;
                                        int count = dataList.get(String.valueOf(messageType));
                                        dataList.put(String.valueOf(messageType), count - 1);
                                        int countAll = dataList.get(String.valueOf(MessageType.ALL.getValue()));
                                        dataList.put(String.valueOf(MessageType.ALL.getValue()), countAll - 1);
                                        CacheUtils.setObjectToCache("latest.msg.count"
                                                + getLoginedUser().getAccountId(), dataList);
                                    }
                                }
                            }
                            msgListAdapter.notifyDataSetChanged();
                        }
                    }, "取消", null);
                    commonDialog.show();
                    return true;
                }
            });

            // Inbox rows carry a sender name; when it is empty the receiver name is shown, as for
            // sent messages.
            if (!Validators.isEmpty(messageDto.getSenderName()))
            {
                name.setText(messageDto.getSenderName());
            }
            else
            {
                name.setText(messageDto.getReceiverName());
            }
            time.setText(FriendlyTimeUtils.friendlyTimeForMsg(messageDto.getSendTime()));

            msgContent.setText(messageDto.getRealContent());

            // Voice and picture icons apply only to MULTI homework and are only ever made visible
            // here; other types hide both.
            if (messageDto.getHomeWorkType() == HomeworkTypeEnum.MULTI.getValue())
            {
                if (!Validators.isEmpty(messageDto.getVoiceUrl()))
                {
                    voiceImg.setVisibility(View.VISIBLE);
                }

                if (!Validators.isEmpty(messageDto.getPicsUrl()))
                {
                    picImg.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                voiceImg.setVisibility(View.GONE);
                picImg.setVisibility(View.GONE);
            }

            // Chooses the row icon by message type; PARENTREPLY and HOMEWORK share one icon, and
            // types not listed use the same icon as MESSAGE.
            int msgType = messageDto.getMsgType();

            if (msgType == MessageType.NOTICE.getValue())
            {
                iconMail.setBackgroundResource(R.drawable.icon_moretools_ftz);
            }
            else if (msgType == MessageType.MESSAGE.getValue())
            {
                iconMail.setBackgroundResource(R.drawable.icon_moretools_tsly);            
            }
            else if (msgType == MessageType.PARENTREPLY.getValue())
            {
                  iconMail.setBackgroundResource(R.drawable.icon_moretools_fzy);
            }
            else if (msgType == MessageType.EXAM.getValue())
            {
                 iconMail.setBackgroundResource(R.drawable.icon_moretools_fcj);
            }
            else if (msgType == MessageType.HOMEWORK.getValue())
            {
                iconMail.setBackgroundResource(R.drawable.icon_moretools_fzy);
            }
            else if (msgType == MessageType.COMMENT.getValue()){

                iconMail.setBackgroundResource(R.drawable.icon_moretools_rcbx);
            
            }else{
            	 iconMail.setBackgroundResource(R.drawable.icon_moretools_tsly);
            }

            // For parents the long press is replaced by a chooser: "delete" always at index 0 and
            // "forward" at index 1 only when this screen shows HOMEWORK.
            if (getLoginedUser().isParent())
            {
                view.setOnLongClickListener(new View.OnLongClickListener()
                {
                    public boolean onLongClick(View v)
                    {
                        List<String> items = new ArrayList<String>();
                        items.add("删除");
                        if (messageType == MessageType.HOMEWORK.getValue())
                        {
                            items.add("转发");
                        }
                        ChooseDialog.Builder builder = new ChooseDialog.Builder(EtohMsgActivity.this);
                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case 0:
                                        // Parent deletion removes the row and calls the inbox
                                        // endpoint at once, with no confirmation and no change to
                                        // cached counts.
                                        MessageDto messageDto = msgDtoList.remove(position);
                                        SzxyHttpUtils.removeInboxMsg(messageDto.getMessageId(), getLoginedUser());
                                        msgListAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        // Forwarding opens the address book with the message id
                                        // and the forward flag.
                                        String msgDetailId = msgDtoList.get(position).getMessageId();
                                        Intent intent = new Intent();
                                        intent.putExtra("msgDetailId", msgDetailId);
                                        intent.putExtra("isForward", true);
                                        intent.setClass(context, AddressBookActivity.class);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                        // The width is set after show(), on the dialog's window, to 600 converted
                        // by DisplayUtils.getRealPx.
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.width = DisplayUtils.getRealPx(EtohMsgActivity.this, 600);
                        window.setAttributes(params);
                        return true;
                    }
                });
            }

            // The divider under the last row is hidden.
            if (position == (getCount() - 1))
            { // 如果是末尾
                line.setVisibility(View.GONE);
            }
            else
            {
                line.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Request 1 with result code 1 means the detail screen asked to delete the message; any other
     * combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == 1)
        {
            // The deleted message comes back in the "data" extra; its id is used for the server
            // call and for removeData.
            MessageDto messageDto = (MessageDto) intent.getSerializableExtra("data");
            // isSent picks the sent-box or inbox delete endpoint, as in the list's own deletions.
            if (isSent)
            {
                SzxyHttpUtils.removeSentboxMsg(messageDto.getMessageId(), getLoginedUser());
            }
            else
            {
                SzxyHttpUtils.removeInboxMsg(messageDto.getMessageId(), getLoginedUser());
            }
            removeData(messageDto, true);
        }
    }

    /**
     * Removes every row whose message id equals the given one, so a copy returned from another
     * screen still matches. With flag true an emptied list switches to noMsgLayout instead of
     * being redrawn; with false the adapter is always notified.
     */
    private void removeData (MessageDto messageDto, boolean flag)
    {
        // The iterator's remove is used so rows can be deleted while walking the list.
        Iterator<MessageDto> iterator = msgDtoList.iterator();
        while (iterator.hasNext())
        {

            MessageDto dto = iterator.next();
            if (dto.getMessageId().equals(messageDto.getMessageId()))
            {
                iterator.remove();
            }
        }

        if (flag)
        {
            if (msgDtoList.size() > 0)
            {

                msgListAdapter.notifyDataSetChanged();
            }
            else
            {
                contentArea.setVisibility(View.GONE);
                noMsgLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            msgListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Converts dp to pixels using the display density and rounds half up; e.g. 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5, and 10 dp at density 2 gives 20.
     */
    public int Dp2Px (Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
