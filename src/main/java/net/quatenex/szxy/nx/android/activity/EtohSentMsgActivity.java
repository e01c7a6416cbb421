/*
 * Shows the signed-in user's sent messages for one message type, chosen by an int extra, in a list
 * that loads pages through EtohSentMsgTask. onCreate reads the type, initWidgits sets the title,
 * compose and inbox buttons, the "more" footer and pull-to-refresh, and then the first load runs.
 * Each load gives the task the shared msgMapList, and its success callback refreshes the adapter
 * and the footer and no-message views. Tapping a row opens its detail screen; deleting there, or
 * long-pressing a row, removes the message on the server and from the list.
 */
package net.quatenex.szxy.nx.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectParamThis;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.AlertDialogUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.nx.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.nx.android.activity.message.SendMultiHomeworkActivity;
import net.quatenex.szxy.nx.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.nx.android.asynctask.EtohSentMsgTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.MsgListView;

/**
 * 发件箱
 * 
 */
public class EtohSentMsgActivity extends BaseActivity {

	/**
	 * Used only as the threshold for hiding the "more" footer after the first load for types 2, 3
	 * and 5.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
    
    /**
     * Intent extra key for the message type; it is also put on the intent that opens the inbox.
     */
    public final static String ETOH_MSG_TYPE = "etoh.msg.type";
	private int messageType;
    
    /**
     * Backing list for the adapter; the same instance goes to every EtohSentMsgTask, and the
     * callback checks its size once the task reports success.
     */
    private List<MessageDto> msgMapList = new ArrayList<MessageDto>();
    private MsgListAdapter msgListAdapter;

    @InjectView(R.id.contentArea) 
	private MsgListView contentArea;
    
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

    @InjectView(R.id.bottomLayout)
    private RelativeLayout bottomLayout;

    @InjectView(R.id.btnEdit)
    private ImageView btnEdit;

    @InjectView(R.id.btnRefresh)
    private ImageView btnRefresh;
    
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

    @InjectParamThis(Button.class)
	private Button moreBtn;
    
    /**
     * Created with the activity, so posted runnables run on the main thread's looper.
     */
    private final Handler handler = new Handler();
    
    /**
     * True until the first load finishes; the footer can only be hidden during that first callback
     * and is never shown again afterwards.
     */
    private boolean isFirstUpdateFlag = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etoh_msg);
		
		bottomLayout.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		
        msgListAdapter = new MsgListAdapter(this);
        // Falls back to the NOTICE type's value when the starting intent carries no type.
        messageType = getIntent().getIntExtra(EtohSentMsgActivity.ETOH_MSG_TYPE, MessageType.NOTICE.getValue());
		initWidgits();
		updateMsgList(true, true);
	}

	private void initWidgits(){
		
        // Each case sets the title; the compose button for types 2, 3 and 5 appears only for
        // teachers, type 12 shows it for every user, and types 11 and 13 never show it.
        switch (messageType) {
        case 2:
        	title.setText("发件箱-班级通知");
        	if(getLoginedUser().isTeacher()) {
        		bottomLayout.setVisibility(View.VISIBLE);
        		btnEdit.setVisibility(View.VISIBLE);
        		btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// FLAG_ACTIVITY_NO_USER_ACTION keeps this screen from getting
						// onUserLeaveHint when the compose screen opens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendClassNoticeActivity.class);
						startActivity(intent);
					}
				});
        	}
        	break;
        case 3:
        	title.setText("发件箱-班级作业");
        	if(getLoginedUser().isTeacher()) {
        		bottomLayout.setVisibility(View.VISIBLE);
        		btnEdit.setVisibility(View.VISIBLE);
        		btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendMultiHomeworkActivity.class);
						startActivity(intent);
					}
				});
        		// Only teachers viewing type 3 get this header button, which opens the inbox for
        		// the HOMEWORK type.
        		rightBtn.setBackgroundResource(R.drawable.btn_header);
        		rightBtn.setText("收件箱");
        		rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(EtohSentMsgActivity.this, EtohMsgActivity.class);
						intent.putExtra(ETOH_MSG_TYPE, MessageType.HOMEWORK.getValue());
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
					}
				});
        	}
        	break;
        case 5:
        	title.setText("发件箱-家校成绩");
        	if(getLoginedUser().isTeacher()) {
        		bottomLayout.setVisibility(View.VISIBLE);
        		btnEdit.setVisibility(View.VISIBLE);
        		btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendScoreActivity.class);
						startActivity(intent);
					}
				});
        	}
        	break;
        case 11:
        	title.setText("发件箱-同事留言");
        	break;
        case 12:
        	title.setText("发件箱-学生评语");
            bottomLayout.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(EtohSentMsgActivity.this, SendDailyPerformanceActivity.class);
                    startActivity(intent);
                }
            });
        	break;
        case 13:
        	title.setText("发件箱-学生评语");

        	break;
        default:
        	break;
        }
    
        returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		// The footer button is built in code and added under the list; tapping it shows a loading
		// label and asks for the next page without resetting from the head.
		moreBtn = new Button(this);
		moreBtn.setText("更多...");
		moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreBtn.setText("加载中...");
                updateMsgList(false, false);
			}
		});
		@SuppressWarnings("deprecation")
		int color = getResources().getColor(R.color.color_home_bg);
		moreBtn.setBackgroundColor(color);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        contentArea.addFooterView(moreBtn);
        contentArea.setDividerHeight(0);
        contentArea.setAdapter(msgListAdapter);
        // Pulling down reloads from the head; the false second argument means an empty result
        // shows the "no new messages" toast instead of the empty-state layout.
        contentArea.setOnRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	updateMsgList(true, false);
            }
        });
	}
	
    /**
     * fromHead picks a refresh from the top (true) or appending the next page (false); isOncreate
     * marks the first load, which alone may show the empty-state layout.
     */
    private void updateMsgList(final boolean fromHead, final boolean isOncreate){
        // Params is built from the signed-in user and passed to the task's execute call.
        Params params = new Params(getLoginedUser());

        EtohSentMsgTask etohSentMsgTask = new EtohSentMsgTask(this, true, String.valueOf(messageType), msgMapList, fromHead);
        etohSentMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings({"unchecked" })
            @Override
            public void successCallback(Result result) {
                final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();
                
                // The empty-state layout is shown only on the first load; an empty later refresh
                // leaves it as it was, and any non-empty result hides it.
                if (isOncreate && mapList.size() == 0) {
        			noMsgLayout.setVisibility(View.VISIBLE);
                }
                
                if(mapList.size() > 0){
                	noMsgLayout.setVisibility(View.GONE);
                }
                
                // Posting defers the list refresh to the main thread's next loop turn.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	// For types 2, 3 and 5 a first load with fewer than a full page hides
                    	// "more" (for example, 7 items, and 7 < 10); for types 11 to 13 it is
                    	// hidden only when the first load leaves the list empty.
                    	switch (messageType) {
                    	case 2:
                    	case 3:
                    	case 5:
                    		if(isFirstUpdateFlag && msgMapList.size() < DEFAULT_PAGE_SIZE){
                    			moreBtn.setVisibility(View.INVISIBLE);
                    		}
                    		break;
                    	case 11:
                    	case 12:
                    	case 13:
                    		if(isFirstUpdateFlag && msgMapList.size() <= 0){
                    			moreBtn.setVisibility(View.INVISIBLE);
                    		}
                    		break;
                    	default:
                    		break;
                    	}
                        // Cleared after the first callback, so later loads skip the footer-hiding
                        // check above.
                        isFirstUpdateFlag = false;
                        msgListAdapter.notifyDataSetChanged();
                        // A head refresh ends the pull-to-refresh spinner and, except on the first
                        // load, shows a "no new messages" toast if nothing came back; a page load
                        // restores the footer label and shows a "no more messages" toast when the
                        // page is empty.
                        if(fromHead) {
                            contentArea.onRefreshComplete();
                            if (!isOncreate && mapList.isEmpty()) {
                                ToastUtils.displayTextShort(EtohSentMsgActivity.this, "暂无新信息");
                            }
                        } else {
                            moreBtn.setText("更多...");
                            if (mapList.isEmpty())
                                ToastUtils.displayTextShort(EtohSentMsgActivity.this, "没有更多信息了");
                        }
                    }
                });
            }
        });
        etohSentMsgTask.execute(params);
    }
    
    private class MsgListAdapter extends BaseAdapter {

        private final Context context;
        private final AlphaAnimation showAnimation;
        private final AlphaAnimation hideAnimation;

        public MsgListAdapter(Context context) {
            this.context = context;
            // The fade-in runs for 300 ms and stays fully opaque afterwards because fillAfter is
            // set; the fade-out sets no fill.
            this.showAnimation = new AlphaAnimation(0.0f, 1.0f);
            showAnimation.setDuration(300);
            showAnimation.setFillAfter(true);
            this.hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(300);
        }

        @Override
        public int getCount() {
            // The row count comes straight from msgMapList, so changes to that list show once
            // notifyDataSetChanged is called.
            return msgMapList != null ? msgMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows reuse the recycled view when there is one; each bind looks up its child views
            // again.
            View view = getViewMayCache(convertView, R.layout.inbox_item);
            ImageView iconMail = (ImageView) view.findViewById(R.id.iconMail);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView content = (TextView) view.findViewById(R.id.msgContent);
            ImageView line = (ImageView) view.findViewById(R.id.line);
            ImageView picImg = (ImageView) view.findViewById(R.id.picImg);
            ImageView voiceImg = (ImageView) view.findViewById(R.id.voiceImg);

            MessageDto messageDto = msgMapList.get(position);

            // 发件箱
            iconMail.setVisibility(View.GONE);
            name.setText(messageDto.getReceiverName());
            time.setText(messageDto.getSendTime());
            content.setText(messageDto.getRealContent());
        	// Voice and picture markers are shown only for MULTI homework messages that have a
        	// non-empty URL; all other rows hide both, so a recycled row never keeps an old
        	// marker.
        	if(messageDto.getHomeWorkType() == HomeworkTypeEnum.MULTI.getValue()){
                if(!Validators.isEmpty(messageDto.getVoiceUrl())){
                	voiceImg.setVisibility(View.VISIBLE);
                } else {
                	voiceImg.setVisibility(View.GONE);
                }
                if(!Validators.isEmpty(messageDto.getPicUrl())){
                	picImg.setVisibility(View.VISIBLE);
                } else {
                	picImg.setVisibility(View.GONE);
                }
        	}else{
                voiceImg.setVisibility(View.GONE);
                picImg.setVisibility(View.GONE);
        	}

            // The last row hides its divider; with 4 rows, position 3 gets no line.
            if (position == getCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            // Opens the detail screen with the row's message under the "data" key; request code 1
            // matches the check in onActivityResult.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(EtohSentMsgActivity.this, MsgDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    MessageDto messageDto = msgMapList.get(position);
                    intent.putExtra("data", messageDto);
                    intent.putExtra("msgs.type", 0);
                    startActivityForResult(intent, 1);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtils.debug("删除：" + position);
                    // After the user confirms, the row at the position captured when it was bound
                    // is removed locally, a server removal is requested by message id, and the
                    // list is refreshed.
                    AlertDialogUtils.displayAlert4Choice(EtohSentMsgActivity.this, "提示", "确定删除？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MessageDto messageDto = msgMapList.remove(position);
                            SzxyHttpUtils.removeSentboxMsg(messageDto.getMessageId(), getLoginedUser());
                            msgListAdapter.notifyDataSetChanged();
                        }
                    }, "取消", null);
                    // Returning true consumes the long press, so the view's normal click
                    // handling does not run when the press ends.
                    return true;
                }
            });
            return view;
        }
    }
    
    /**
     * Removes the first list element equal to the given message, as List.remove(Object) does, and
     * then refreshes the list.
     */
    private void removeData(MessageDto messageDto) {
        msgMapList.remove(messageDto);
        msgListAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 from the detail screen opened with request code 1 counts as a
        // delete; the message returned under "data" is removed on the server and in the list.
        if(requestCode == 1 && resultCode == 1) {
            MessageDto messageDto = (MessageDto)data.getSerializableExtra("data");
            SzxyHttpUtils.removeSentboxMsg(messageDto.getMessageId(), getLoginedUser());
            removeData(messageDto);
        }
    }
    
    @InjectView(R.id.timeShow)
    public TextView timeShow;

    /**
     * Inflates the layout with no parent when the list has no view to recycle; otherwise it
     * returns the recycled view unchanged.
     */
    private View getViewMayCache(View view, int layout) {
        if (view == null) {
            return LayoutInflater.from(this).inflate(layout, null);
        } else {
            return view;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
