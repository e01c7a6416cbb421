/*
 * Runs the chat screen for one conversation with a user or a group: it loads the stored messages
 * from the local database, shows them through the inner adapter, and sends text, voice, image,
 * video, file, homework and muzzle messages. A send adds the message to the list and the database
 * and marks it as waiting. It then pushes the message through the socket client on a background
 * thread and posts the outcome back to the main thread, which marks the message sent or failed.
 * Video and file messages are first uploaded over HTTP, and only a success triggers the socket
 * message. A broadcast receiver appends incoming messages for this conversation. An @ input
 * filter, image spans and selectedIds together track which group members the draft mentions. In
 * forward mode, history is read from the conversation named by fromType and fromAccountId, while
 * sends still go to toType and toId.
 */
package net.quatenex.szxy.nx.android.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.activity.message.ParHomeworkDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.SharedHwDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaHomeworkDetailActivity;
import net.quatenex.szxy.nx.android.activity.tools.RecorderVideoActivity;
import net.quatenex.szxy.nx.android.activity.user.UserListActivity;
import net.quatenex.szxy.nx.android.activity.webview.VideoActivity;
import net.quatenex.szxy.nx.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.account.GetAccountIdsByClassIdTask;
import net.quatenex.szxy.nx.android.asynctask.clazz.GetMpGroupTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.entity.MsgGroupMember;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.helper.ChatActivityHelper;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.MediaRecorderModel;
import net.quatenex.szxy.nx.android.model.weixin.SystemGroupModel;
import net.quatenex.szxy.nx.android.resourse.BqImagesResource;
import net.quatenex.szxy.nx.android.resourse.ImagesResource;
import net.quatenex.szxy.nx.android.resourse.TextsResource;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.socket.OnProgressListener;
import net.quatenex.szxy.nx.android.util.AlbumUtils;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.MediaPlayerUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.MyDynamicDrawableSpan;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;
import net.quatenex.szxy.nx.android.view.RelativeLayout2;
import net.quatenex.szxy.nx.android.view.imageview.AdaptImageView;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromClientVideoMsgMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity{
	
	/**
	 * Keys of the intent extras read in initWidgits. The type extra holds an int that
	 * ToType.valueOf converts, with 0 used when the extra is absent; the id extra holds the
	 * account or group id.
	 */
	public static final String PARAM_TO_TYPE = "toType";
	public static final String PARAM_TO_ID = "toId";
	public static final String PARAM_TO_USER = "to.user";
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The camera
	 * helper is called with the literal 2, which matches REQUEST_LOAD_IMAGE_CAMERA, so the two
	 * must stay equal.
	 */
	private static final int REQUEST_LOAD_IMAGE = 1;
	private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
	public static final int REQUEST_VIDEO_CAPTURE = 3;
	private static final int REQUEST_LOAD_FILE = 4;
	private static final int REQUEST_AT_CHOOSE = 6;
	private static final int REQUEST_IS_MUZZLED = 7;
	
	private static final String REG = "([\u2E80-\u9FFF]|\\w|[`~!@#$^&*()=|{}':;',\\[\\]\\.<>/?~\\+\\-\\*%……\\\\/ ～！@#￥……&*（）——|{}【】《》‘’；：”“'。，、？\\s\n\r\t])*";
	/**
	 * Narrower rule used for non-paste inserts of more than two characters at once, such as an
	 * input method committing a phrase. It allows CJK, word characters and a few punctuation
	 * marks, but no whitespace, so a committed "你好 吗" is removed.
	 */
	private static final String PASTEREG = "([\u2E80-\u9FFF]|\\w|[,.;:''?‘’；：“”'。，、？])*";
	
	
	/**
	 * Target of every message this screen sends, read from the PARAM_TO_TYPE and PARAM_TO_ID
	 * extras.
	 */
	private ToType toType;
	private String toId;
	/**
	 * True when the screen was opened to forward. History, receiver filtering and the title then
	 * follow fromType and fromAccountId instead of the target.
	 */
	private boolean isForward;
	
	/**
	 * Conversation whose messages are shown in forward mode. It comes from the fromType and
	 * fromAccountId extras that gotoForword also writes.
	 */
	private ToType fromType;
	private String fromAccountId;
	
	public String systemGroupType = "";
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn) 
	private Button returnBtn;
	/**
	 * Title bar right button; for groups it opens the member list with the current muzzle state.
	 */
	@InjectView(R.id.rightBtn) 
	private Button toChatButton;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.listView)
	private ListView listView;
	@InjectView(R.id.content)
	private EditText contentEditText;
	@InjectView(R.id.sendBtn1)
	private Button sendBtn1;
	@InjectView(R.id.sendBtn2)
	private Button sendBtn2;
	@InjectView(R.id.sendBtn3)
	private Button sendBtn3;
	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	/**
	 * Hold-to-talk button; its touch listener in initWidgits drives recording.
	 */
	@InjectView(R.id.voiceBtn)
	private Button voiceBtn;
	@InjectView(R.id.rootLayout)
	private RelativeLayout2 rootLayout;
	@InjectView(R.id.errorTextView)
	private TextView errorTextView;
	@InjectView(R.id.speakImg)
	private View speakImg;
	/**
	 * Panel holding the tool grid (camera, album, emoticons, video) and the emoticon grid.
	 * hidenWeixinTool resets it to the tool grid.
	 */
	@InjectView(R.id.weixinTool)
	private View weixinTool;
	@InjectView(R.id.weixinBgGridView)
	private GridView weixinBgGridView;
	@InjectView(R.id.weixinToolGridView)
	private GridView weixinToolGridView;
	
	/**
	 * Overlay shown while the voice button is held down.
	 */
	@InjectView(R.id.voice_speak)
	private View voiceSpeakLayout;
	
	/**
	 * Created on the main thread. Background send threads post list updates through it, because
	 * views may only be touched there.
	 */
	private final Handler handler = new Handler();
	/**
	 * The single player shared by voice playback, the voice length lookup in getView and the stop
	 * calls before recording or video; it is released in onDestroy.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final MediaRecorderModel mediaRecorderModel = new MediaRecorderModel();
	private MyBaseAdapter msgListAdapter;
	/**
	 * Rows of the list, in display order. It is replaced by a fresh database read in onResume, so
	 * code that compares messages uses equals rather than identity.
	 */
	private List<MsgDetail> msgDetailList;
	/**
	 * Messages queued but not yet confirmed. getView shows a progress bar for any unsent outgoing
	 * message found here; success and sendFailed remove entries.
	 */
	private final List<MsgDetail> waitSendList = new ArrayList<MsgDetail>();
	/**
	 * Messages whose background send has started; both background threads and the main thread add
	 * and remove entries.
	 */
	private final List<MsgDetail> sendingList = new ArrayList<MsgDetail>();
	/**
	 * Voice image and direction of the last clip that started playing. playVoice uses them to put
	 * that image back to its still frame when another clip is tapped.
	 */
	private ImageView lastPlayVoiceImage;
	private boolean lastIsOut;
	private EtohUser fromUser;
	private EtohUser toUser;
	/**
	 * User records by account id, used for sender names, avatars and mention names. It stays empty
	 * until initWidgits or onResume loads it.
	 */
	private Map<String,EtohUser> accountId2EtohUserMap = Collections.emptyMap();
	
	/**
	 * Both lists are rebuilt in getCount with the id and content of every image message. An image
	 * tap passes them to the viewer so it can page through all images.
	 */
	private final List<String> messageIdList = new ArrayList<String>();
	private final List<String> contentList = new ArrayList<String>();
	
	/**
	 * Socket client singleton, set in initListener and used by both send paths.
	 */
	private MsgClient msgClient;
	
	/**
	 * Receives new-message broadcasts; registered in initWidgits and unregistered in onDestroy.
	 */
	private BroadcastReceiver newMessageReceiver;
	/**
	 * Bubble layout of the clip that is playing; cleared when playback completes.
	 */
	private RelativeLayout playingLayout;
	
	/**
	 * Milliseconds added to the local clock when stamping outgoing messages. It is read from the
	 * cache key time.difference and defaults to 0.
	 */
	private long timeDifference;
	/**
	 * Pixel value of 15 dp, used as the text size of the mention name bitmaps.
	 */
	private float sp15;
	
	private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
	private final MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
	/**
	 * Lock held by every sendMessage thread, so socket sends from this screen go out one at a time
	 * and in start order.
	 */
	private final Object object = new Object();

    /**
     * Set by a long press on the input field, where the paste menu appears. afterTextChanged
     * clears it, so only the next change is checked with REG.
     */
    private boolean isPaste;
    /**
     * Set while an emoticon span is inserted, so the text watcher skips filtering and cursor
     * tracking for that insert.
     */
    private boolean isSelfBq;
    /**
     * Selection end recorded before each change; filterEmoticons checks the text between it and
     * the new cursor.
     */
    private int cursorPos;
    /**
     * Set while a mention is inserted or the member picker is open, which suppresses the emoticon
     * filter for those inserts.
     */
    private boolean isAtName;

    /**
     * Works out the dp size and clock offset before initWidgits, because outgoing messages stamped
     * there need timeDifference.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		sp15 = DisplayUtils.getPxByDp(ChatActivity.this, 15);
		if(CacheUtils.getObjectFromCache("time.difference") != null) {
			timeDifference = (Long) CacheUtils.getObjectFromCache("time.difference");
		} else {
			timeDifference = 0;
		}
		initWidgits();
	}

	private void initWidgits() {
		voiceBtn.setText("按住    说话");
		toText();
		// A missing extra gives 0, which ToType.valueOf converts like any other value.
		toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
		toId = getIntent().getStringExtra(PARAM_TO_ID);
		isForward = getIntent().getBooleanExtra("isForward", false);
		fromType = ToType.valueOf(getIntent().getIntExtra("fromType", 0));
		fromAccountId =getIntent().getStringExtra("fromAccountId");
		
		// Accepts a broadcast only when its toId extra equals the shown conversation:
		// fromAccountId in forward mode, otherwise this screen's toId. The message is then
		// reloaded by id from the database, so it must have been stored before the broadcast was
		// sent.
		newMessageReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String toId = intent.getStringExtra("toId");
				if (isForward) {
				    if (!StringUtils.equals(toId, fromAccountId)) {
				    	return;
				    }
				} else {
				    if (!StringUtils.equals(toId, ChatActivity.this.toId)) {
				    	return;
				    }
				}
				final String id = intent.getStringExtra("id");
				final MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(id);
				// Non-voice messages count as read once they arrive on screen. Voice messages stay
				// unread until played, which keeps their unread dot.
				if (msgDetail.getMsgType() != MsgType.VOICE.getValue()) {
					msgDetailDaoAdapter.modifyMsgReaded(id);
					msgDetail.setReaded(true);
				}
				// Muzzle notices switch the input bar at once, as well as appearing as a row.
				if (msgDetail.getMsgType() == MsgType.OPENMUZZLE.getValue()) {
					isMuzzled = true;
					setGroupMuzzleState(true);
				}
				if (msgDetail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {
					isMuzzled = false;
					setGroupMuzzleState(false);
				}
				// The append is posted so it runs after onReceive returns. The nested
				// listView.post scrolls to the last row once the list has taken the new count.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						msgDetailList.add(msgDetail);
						msgListAdapter.notifyDataSetChanged();
						listView.post(new Runnable() {
							
							@Override
							public void run() {
								listView.setSelection(listView.getAdapter().getCount() - 1);
							}
						});
					}
				});
			}
		};
		
		IntentFilter intentFilter = new IntentFilter("action.new.weixin.message");
		// Registration happens before the history load, so a message broadcast during loading is
		// not missed.
		ChatActivity.this.registerReceiver(newMessageReceiver, intentFilter);
		
		initListener();
		
		// Image and text messages are marked read before the list is read, so the loaded rows
		// already carry the read flag.
		if (isForward) {
			msgDetailDaoAdapter.modifyMsgReadedOfAllImageOrTextMsgs(getLoginedUser().getAccountId(), fromType.getValue(), fromAccountId);
			msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), fromType.getValue(), fromAccountId);
		} else {
			msgDetailDaoAdapter.modifyMsgReadedOfAllImageOrTextMsgs(getLoginedUser().getAccountId(), toType.getValue(), toId);
			msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toType.getValue(), toId);
		}
		// Only groups listed by SystemGroupModel fetch their muzzle state from the server. The
		// result is saved to the local group table and applied through setGroupMuzzleState; a
		// failure only shows the server message.
		if (toType == ToType.GROUP && SystemGroupModel.getSystemGroup(ChatActivity.this,loginedUser.getAccountId()).containsKey(toId)) {
			GetMpGroupTask getMpGroupTask = new GetMpGroupTask(ChatActivity.this,false);
			getMpGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
					MsgGroup msgGroup = (MsgGroup) result.getObject();
					if (msgGroup.getIsMuzzled() == 1) {
						isMuzzled = true;
						MsgGroup group = new MsgGroup(toId,1);
						msgGroupDaoAdapter.addOrModifyGroup(group);
						setGroupMuzzleState(true);
					} else {
						isMuzzled = false;
						MsgGroup group = new MsgGroup(toId,0);
						msgGroupDaoAdapter.addOrModifyGroup(group);
						setGroupMuzzleState(false);
					}
				}
			});
			getMpGroupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
					ToastUtils.displayTextShort(ChatActivity.this,result.getMessage());
				}
			});
			// The group id reaches the task through the logged-in user's extend field.
			LoginedUser user = getLoginedUser();
			user.setExtend(toId);
			getMpGroupTask.execute(new Params(user));
		}
		// Single chat: loads the peer's record and sets the title. In forward mode the title comes
		// from the source user or the source group; otherwise it comes from the peer.
		if(ToType.USER == toType){
			accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(toId);
			fromUser = accountId2EtohUserMap.get(fromAccountId);
			toUser = accountId2EtohUserMap.get(toId);
			// This local copy shadows the field and holds the peer id, which is what the refresh
			// below fetches.
			String fromAccountId = ChatActivity.this.toId;
			if (isForward) {
				if (ToType.USER == fromType) {
					if (fromUser !=null) {
						title.setText(fromUser.getName());
					}
				} else {
					MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(this.fromAccountId);
					title.setText(msgGroup.getName());
				}
			} else {
				if (toUser !=null) {
					title.setText(toUser.getName());
				}
			}
			// Refreshes the peer when there is no local record or it is more than
			// USER_UPDATE_BETWEEN_TIME minutes old. For example, a record updated at 10:00 gives
			// 10:05, which is before 10:06, so the peer is refetched at 10:06.
			if (toUser == null || DateUtils.addMinute(toUser.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(new Date())) {
				tryUpdateUser(fromAccountId);
			}
		}else if(ToType.GROUP == toType){
			// Group chat: the right button opens the member list, and the muzzle state it returns
			// arrives under REQUEST_IS_MUZZLED.
			toChatButton.setBackgroundResource(R.drawable.btn_to_chat_group);
			OnClickListener onClickListener = new OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(ChatActivity.this, UserListActivity.class);
					intent.putExtra("toType", toType.getValue());
					intent.putExtra("groupId",toId);
					intent.putExtra("is.muzzled",isMuzzled);
					ChatActivity.this.startActivityForResult(intent,REQUEST_IS_MUZZLED);
				}
			};
			
			toChatButton.setOnClickListener(onClickListener);
			// In forward mode the shown group is the source conversation, not the target.
			final String groupId = isForward?fromAccountId:toId;
			MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(groupId);
			title.setText(msgGroup.getName());
			// Members are refetched from the server at most once per USER_UPDATE_BETWEEN_TIME
			// minutes per group, with the time kept under refreshgroup plus the group id.
			// Otherwise the stored member list is used.
			Date refreshDate = (Date) CacheUtils.getObjectFromCache("refreshgroup"+groupId);
			if (refreshDate == null || DateUtils.addMinute(refreshDate, USER_UPDATE_BETWEEN_TIME).before(new Date())) {
				GetAccountIdsByClassIdTask getAccountIdsByClassIdTask = new GetAccountIdsByClassIdTask(ChatActivity.this,false,groupId);
				getAccountIdsByClassIdTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
						// The server's member ids replace the stored rows by delete and insert.
						// Senders of incoming messages are added so their names resolve even when
						// they are not in the member list.
						Set<String> set = (Set<String>) result.getObject();
						List<MsgGroupMember> memberList =new ArrayList<MsgGroupMember>();
						for(String accountId:set){
							MsgGroupMember groupMember =new MsgGroupMember(groupId,accountId);
							memberList.add(groupMember);
						}
						msgGroupMemberDaoAdapter.insertGroupMembersByDelAdd(memberList);
						CacheUtils.setObjectToCache("refreshgroup"+groupId,new Date());
						for (MsgDetail detail : msgDetailList) {
							if (!detail.isOut()) {
								set.add(detail.getFromAccountId());
							}
						}
						accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(set.toArray(new String[set.size()]));
						// Ids whose record is fresher than the limit are dropped. Ids with no
						// local record stay in the set, so tryUpdateUser fetches them.
						for (Entry<String, EtohUser> entry : accountId2EtohUserMap.entrySet()) {
							if (DateUtils.addMinute(entry.getValue().getUpdateTime(), USER_UPDATE_BETWEEN_TIME).after(new Date())) {
								set.remove(entry.getKey());
							}
						}
						tryUpdateUser(set.toArray(new String[set.size()]));
					}
				});
				getAccountIdsByClassIdTask.execute(new Params(getLoginedUser()));
			} else {
				// Same name and avatar loading as the success callback above, but from the stored
				// member list without a server call.
				Set<String> membetAccountIds = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(groupId));
				for (MsgDetail detail : msgDetailList) {
					if (!detail.isOut()) {
						membetAccountIds.add(detail.getFromAccountId());
					}
				}
				accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(membetAccountIds.toArray(new String[membetAccountIds.size()]));
				for (Entry<String, EtohUser> entry : accountId2EtohUserMap.entrySet()) {
					if (DateUtils.addMinute(entry.getValue().getUpdateTime(), USER_UPDATE_BETWEEN_TIME).after(new Date())) {
						membetAccountIds.remove(entry.getKey());
					}
				}
				tryUpdateUser(membetAccountIds.toArray(new String[membetAccountIds.size()]));
			}
		}

		// The adapter is created after msgDetailList is loaded because getCount reads it right
		// away. The post scrolls to the newest row after the first layout.
		msgListAdapter = new MyBaseAdapter();
		listView.setAdapter(msgListAdapter);
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getAdapter().getCount() - 1);
			}
		});

		// The animation is taken from the background set here. The delayed runnable and the touch
		// listener start and stop this same instance.
		speakImg.setBackgroundResource(R.drawable.chat_speak_playing);
		final AnimationDrawable anim = (AnimationDrawable) speakImg.getBackground();
		
		voiceBtn.setOnTouchListener(new OnTouchListener() {
			// Runs 500 ms after recording starts and swaps the progress bar for the speaking
			// animation. onTooShort removes it so the animation does not appear after a rejected
			// clip.
			private final Runnable delayed = new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
					speakImg.setVisibility(View.VISIBLE);
					anim.start();
				}
			};
			
			// The network and SD card checks run on the press and the microphone check on every
			// touch event; each consumes it, so recording never starts while any of them fails.
			// The request code 8 matches the branch in onRequestPermissionsResult.
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !ContextUtils.hasNetwork(ChatActivity.this)) {
					ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
					return true;
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !ContextUtils.hasSdCard()) {
					ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
					return true;
				}
				// Unlike the checks above, this one is not limited to the press, so every event is
				// consumed while the microphone permission is missing.
				if (!PermissionUtils.checkPermission(ChatActivity.this, Manifest.permission.RECORD_AUDIO)) {
					ToastUtils.displayTextShort(ChatActivity.this, "请按照提示允许权限后重试");
					PermissionUtils.requestPermission(ChatActivity.this, Manifest.permission.RECORD_AUDIO, 8);
					return true;
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {// 手指按下录音
					LogUtils.debug("down");
					voiceBtn.setText("松开    结束");
					voiceSpeakLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					// A playing voice clip is stopped before recording so the two do not overlap.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
                    mediaRecorderModel.startRecord(new MediaRecorderModel.OnRecordStartedListener() {

                        @Override
                        public void onRecordStarted() {
                            handler.postDelayed(delayed, 500);
                        }
                    });
				}else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// Release ends recording. The outcome comes through the listener: onTooShort
					// shows the error text, and onRecordStoped hides the overlays and sends the
					// clip when it succeeded.
					LogUtils.debug("up");
					voiceBtn.setText("按住    说话");
					anim.stop();
					/* 停止录音 */
					mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
                        // The button stays disabled after a too-short clip until
                        // MediaRecorderModel calls onRecordStoped, which enables it again.
                        @Override
                        public void onTooShort() {
                            voiceBtn.setEnabled(false);
                            speakImg.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(delayed);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onRecordStoped(boolean isSucc, String audioId) {
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            if (isSucc) {
                                // A voice message uses the audio id as its id, content and
                                // contentObj. sendMessage reads the bytes through contentObj, and
                                // playback builds the file name from that id.
                                MsgDetail detail = new MsgDetail(audioId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.VOICE.getValue(), audioId, new Date((new Date()).getTime() + timeDifference), true, false,"");
                                detail.setContentObj(audioId);
                                sendMessage(detail,false);
                            }
                        }
                    });
				}else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture, for example when a parent view takes over the touch, is
					// handled exactly like a release, so the recording is still stopped and sent.
					LogUtils.debug("up");
					voiceBtn.setText("按住    说话");
					anim.stop();
					/* 停止录音 */
					mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
                        @Override
                        public void onTooShort() {
                            voiceBtn.setEnabled(false);
                            speakImg.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(delayed);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onRecordStoped(boolean isSucc, String audioId) {
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            if (isSucc) {
                                MsgDetail detail = new MsgDetail(audioId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.VOICE.getValue(), audioId, new Date((new Date()).getTime() + timeDifference), true, false,"");
                                detail.setContentObj(audioId);
                                sendMessage(detail,false);
                            }
                        }
                    });
				}
			
				// Returning false leaves the events to the button's own handling once the checks
				// above have passed.
				return false;
			}
		});
	}
	
	/**
	 * 描述：获取信息所在list里面的Index
	 * @param detail
	 * @return
	 */
	public int getItemIndex(MsgDetail detail) { 
		// Stays 0 when no entry equals detail, so a missing message maps to the first row. Callers
		// pass the result to the adapter's view update methods.
		int index = 0;
		for (int i = 0; i < msgDetailList.size(); i++) {
			if (detail.equals(msgDetailList.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void initListener() {
		listView.setDividerHeight(0);
		// All messages sent from this screen go through this shared client.
		msgClient = MsgClient.getInstance();
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPress();
			}
		});

		OnClickListener inputListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				showSoftInput(true);
				if (weixinTool.isShown()) {
					weixinTool.setVisibility(View.GONE);
				}
			}
		};

		contentEditText.setOnClickListener(inputListener);
		
		// A long press opens the paste menu, so the flag makes the next text change use the paste
		// rule. Returning false keeps the default long-press behaviour.
		contentEditText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				isPaste = true;
				return false;
				
			}
		});

		contentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted. Single keystrokes are not
				// checked. A paste of two or more characters is checked with REG, and other
				// inserts of three or more with PASTEREG. Emoticon and mention inserts are skipped
				// by their flags.
				if(!isSelfBq && !isAtName){
					if(isPaste && count > 1){
						filterEmoticons(s, REG);
					}else if(!isPaste && count > 2){
						filterEmoticons(s, PASTEREG);
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// When text is removed (count greater than after), the first mention span inside
				// the removed range drops its tagged account id from selectedIds. The deleted
				// mention is then not sent in extJson.
				if(!Validators.isEmpty(selectedIds)){
					Editable editable = contentEditText.getText();
					if(count > after){
						// The range runs from start to start plus count, which is exactly the text
						// about to be removed.
						MyDynamicDrawableSpan[] myDynamicDrawableSpans = editable.getSpans(start, count+start, MyDynamicDrawableSpan.class);
						if(myDynamicDrawableSpans != null && myDynamicDrawableSpans.length > 0){
							String tag = (String) myDynamicDrawableSpans[0].getTag();
							selectedIds.remove(tag);
						}
					}
				}
				// Records where the insert begins, so filterEmoticons can check only the new
				// characters.
				if(!isSelfBq && !isAtName){
					cursorPos = contentEditText.getSelectionEnd();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isPaste = false;
			}
		});
		// AtInputFilter opens the member picker when @ is typed; EmojiFilter is applied to the
		// same input.
		contentEditText.setFilters(new InputFilter[]{new AtInputFilter(),new EmojiFilter()});
		OnClickListener toTextInputEditTextListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				toText();
				showSoftInput(true);
			}
		};

		sendBtn1.setOnClickListener(toTextInputEditTextListener);

		sendBtn2.setOnClickListener(new OnClickListener() { // 发语音
					@Override
					public void onClick(View view) {
						toVoice();
						showSoftInput(false);
					}
				});
		
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSoftInput(false);
				hidenWeixinTool();
				return false;
			}
		});

		// Sends the draft as a text message with a new UUID id. Empty text is ignored, and nothing
		// is sent without a network connection.
		sendBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				if (!ContextUtils.hasNetwork(ChatActivity.this)) {
					ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
					return;
				}
				String content = contentEditText.getEditableText().toString();
				if(StringUtils.isEmpty(content))
					return;
				hidenWeixinTool();
				MsgDetail detail = new MsgDetail(UUIDUtils.createId(), getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.TEXT.getValue(), content, new Date((new Date()).getTime() + timeDifference), true, false,"");
				// Mentioned ids are joined with commas into extJson. For example, ids u1 and u2
				// give {"atIds":"u1,u2"}, and extJsonLength is its 17 characters. selectedIds is
				// then cleared for the next draft.
				if (!Validators.isEmpty(selectedIds)) {
					try {
						StringBuilder idBuilder = new StringBuilder();
						JSONObject jsonObject = new JSONObject();
						for (int i = 0; i < selectedIds.size(); i++) {
							if(i == selectedIds.size() - 1){
								idBuilder.append(selectedIds.get(i));
							}else{
								idBuilder.append(selectedIds.get(i));
								idBuilder.append(",");
							}
						}
						String atIds = idBuilder.toString();
						jsonObject.put("atIds", atIds);
						detail.setExtJson(jsonObject.toString());
						detail.setExtJsonLength(jsonObject.toString().length());
						selectedIds.clear();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				sendMessage(detail,false);
				contentEditText.setText("");
			}
		});

		// Toggles the tool panel. The network and SD card checks come first because every tool
		// sends media.
		sendBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoftInput(false);
				if (!ContextUtils.hasNetwork(ChatActivity.this)) {
					ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
					return;
				}
				if (!ContextUtils.hasSdCard()) {
					ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
					return;
				}
				if (weixinTool.getVisibility() == View.GONE) {
					showWeixinTool();
				} else {
					hidenWeixinTool();
				}
			}
		});

		// Positions 0 to 3 in the switch below must match the order of the images and names given
		// to this adapter.
		weixinToolGridView.setAdapter(new WeixinImageAdapter(this,ImagesResource.getWeiXinToolImages(),TextsResource.getWeiXinToolNames()));
		weixinToolGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (position) {
				case 0:// 拍照
					if (!PermissionUtils.checkPermission(ChatActivity.this,Manifest.permission.CAMERA)){
						ToastUtils.displayTextShort(ChatActivity.this,"请打开设置中的相机权限");
						// The camera permission is requested under code 4, which
						// onRequestPermissionsResult handles. After it is granted, the user must
						// tap again.
						PermissionUtils.requestPermission(ChatActivity.this,Manifest.permission.CAMERA,4);
					}else{
						// result keeps the Uri the camera writes to; onActivityResult reads it for
						// request code 2.
						result = ImageContextUtils.getImageFromCamera(ChatActivity.this, 2);
					}
					break;
				case 1:// 照片
					weixinTool.setVisibility(View.GONE);
					AlbumUtils.gotoAlbumForMulti(ChatActivity.this,9,1,true);
					break;
				case 2:// 表情
					// Shows the emoticon grid inside the panel and switches the bar to text mode,
					// without hiding the panel as toText would.
					weixinToolGridView.setVisibility(View.GONE);
					weixinBgGridView.setVisibility(View.VISIBLE);
					weixinBgGridView.setAdapter(new WeixinImageAdapter(ChatActivity.this,BqImagesResource.getBgImages()));
					weixinTool.setBackgroundColor(Color.WHITE);
					sendBtn1.setVisibility(View.INVISIBLE);
					sendBtn2.setVisibility(View.VISIBLE);
					contentEditText.setVisibility(View.VISIBLE);
					voiceBtn.setVisibility(View.INVISIBLE);
					sendBtn.setVisibility(View.VISIBLE);
					contentEditText.requestFocus();
					break;
				
				case 3: // 视频录制
					List<String> list = new ArrayList<String>();
					list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					list.add(Manifest.permission.CAMERA);
					list.add(Manifest.permission.RECORD_AUDIO);
					// Recording a video needs storage, camera and microphone. If any is missing,
					// all three are requested together under code 999.
					if (PermissionUtils.checkPermission(ChatActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtils.checkPermission(ChatActivity.this,Manifest.permission.CAMERA) && PermissionUtils.checkPermission(ChatActivity.this,Manifest.permission.RECORD_AUDIO)){
						Intent videoIntent = new Intent();
						videoIntent.setClass(ChatActivity.this,RecorderVideoActivity.class);
						startActivityForResult(videoIntent,REQUEST_VIDEO_CAPTURE);
					}else {
						PermissionUtils.requestPermission(ChatActivity.this,list,999);
					}
					break;

				default:
					break;
				}
			}
		});
		weixinBgGridView.setAdapter(new WeixinImageAdapter(ChatActivity.this,BqImagesResource.getBgImages()));
		weixinBgGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's tag is read as the emoticon's resource id. That id maps to a
				// key, the key is wrapped into an image tag string, and the spannable shows the
				// bitmap over the tag text.
				int id2 = (Integer) view.getTag();
				String tag = StringUtil.getImgTag(BqImagesResource.getResid2KeyMap().get(id2));
				SpannableString spannableString = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(ChatActivity.this, tag, id2);
				// The flag around the insert keeps the text watcher from running the character
				// filter on the tag text.
				isSelfBq = true;
				contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), spannableString);
				isSelfBq = false;
			}
		});
	}

	/**
	 * Handles codes 4 (camera), 8 (microphone) and 999 (the video set). An empty result, as when
	 * the request is cancelled, is ignored. A grant only asks the user to retry, because the
	 * original action is not resumed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			// If a single permission is denied, it is asked for again while the system still
			// allows the rationale. Otherwise the app's settings page opens so the user can grant
			// it by hand.
			if (requestCode == 4) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// 检测是否有可提供理由的, 有的话:
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
						ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
					} else {
						ToastUtils.displayTextShort(this, "该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
						//返回设置 手动修改权限
						Intent intent1 = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent1.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent1);
					}
				} else {
					ToastUtils.displayTextShort(this,"权限已获取，请重试");
				}
			}
			if (requestCode == 8) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// 检测是否有可提供理由的, 有的话:
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
						ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 8);
					} else {
						ToastUtils.displayTextShort(this, "该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
						//返回设置 手动修改权限
						Intent intent1 = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent1.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent1);
					}
				} else {
					ToastUtils.displayTextShort(this,"权限已获取，请重试");
				}
			}
			List<String> applyPermissionList = new ArrayList<String>();
			if (requestCode == 999) {
				//多个权限结果
				for (int i = 0; i < grantResults.length; i++) {
					// Every denied permission is collected for a repeat request. The first one
					// that may no longer be asked for opens settings and ends the handling.
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						applyPermissionList.add(permissions[i]);
						// 检测是否有可提供理由的, 有的话:
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
							ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
						} else {
							ToastUtils.displayTextShort(this, "该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
							//返回设置 手动修改权限
							Intent intent1 = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent1.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent1);
							return;
						}
					}
				}

				// Unless the settings page was opened, only the denied permissions are requested
				// again, with the same code 999.
				if (applyPermissionList.size() > 0) {
					ActivityCompat.requestPermissions(this, applyPermissionList.toArray(new String[applyPermissionList.size()]), requestCode);
				} else {
					ToastUtils.displayTextShort(this,"权限已获取，请重试");
				}
			}
		}
	}

	/**
	 * Checks the characters between cursorPos and the current selection end. If they do not fully
	 * match reg, they are deleted, the cursor moves to the end of the text and a toast is shown.
	 * For example, with cursorPos 3 and the cursor at 8 after a paste, the text from 3 to 8 is
	 * tested. Nothing is checked when the cursor did not move forward.
	 */
	private void filterEmoticons(CharSequence s, String reg) {
		if (cursorPos < contentEditText.getSelectionEnd()) {
			CharSequence subSequence = s.subSequence(cursorPos, contentEditText.getSelectionEnd());
			if (!TextUtils.isEmpty(subSequence)) {
				if (!subSequence.toString().matches(reg)) {
					contentEditText.getText().delete(cursorPos, contentEditText.getSelectionEnd());
					contentEditText.invalidate();
					contentEditText.setSelection(contentEditText.getText().length());
					ToastUtils.displayTextShort(ChatActivity.this,"不支持特殊字符。");
				}
			}
		}
	}
	
	/**
	 * Switches the input bar to hold-to-talk. toText reverses every visibility change here, and
	 * both hide the tool panel.
	 */
	protected void toVoice() {
		sendBtn2.setVisibility(View.INVISIBLE);
		sendBtn1.setVisibility(View.VISIBLE);
		voiceBtn.setVisibility(View.VISIBLE);
		contentEditText.setVisibility(View.INVISIBLE);
		sendBtn.setVisibility(View.INVISIBLE);
		hidenWeixinTool();
	}

	protected void toText() {
		sendBtn1.setVisibility(View.INVISIBLE);
		sendBtn2.setVisibility(View.VISIBLE);
		contentEditText.setVisibility(View.VISIBLE);
		voiceBtn.setVisibility(View.INVISIBLE);
		sendBtn.setVisibility(View.VISIBLE);
		hidenWeixinTool();
	}

	/**
	 * Plays one clip on the shared player. If another bubble was the last one played, its image is
	 * reset to the still frame first. If the player is busy, the tap only stops it and resets this
	 * image, and a new clip needs another tap. Otherwise the file VOICE_PATH plus audioId plus
	 * .amr is prepared asynchronously and started once ready.
	 */
	private void playVoice(final String audioId, final ImageView voiceImg, final boolean isOut, final RelativeLayout nowLayout) {
		voiceImg.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_gray_voice_playing);
		final AnimationDrawable anim = (AnimationDrawable) voiceImg.getBackground();
		if(nowLayout != null && nowLayout != playingLayout && lastPlayVoiceImage != null){
			anim.stop();
			lastPlayVoiceImage.setBackgroundResource(lastIsOut ?R.drawable.chatto_voice_playing_f3 :R.drawable.chatfrom_gray_voice_playing_f3);
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			if (lastPlayVoiceImage != null) {
				anim.stop();
				voiceImg.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing_f3 : R.drawable.chatfrom_gray_voice_playing_f3);
			}
		} else {
			try {
				mediaPlayer.reset();
				final String path = Constants.VOICE_PATH + audioId + ".amr";
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
						// Playback state is recorded only when the callback comes from the shared
						// player. onCompletion clears it and returns the image to its still frame.
						if (mp == mediaPlayer) {
							mediaPlayer.start();
							voiceImg.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_gray_voice_playing);
							anim.start();
							lastPlayVoiceImage = voiceImg;
							lastIsOut = isOut;
							playingLayout = nowLayout;
						}
					}
				});
				// reset on completion returns the player to its idle state, so the next playVoice
				// can set a new data source.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						arg0.reset();
						anim.stop();
						playingLayout = null;
						lastPlayVoiceImage = null;
						voiceImg.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing_f3 : R.drawable.chatfrom_gray_voice_playing_f3);
					}
				});
			} catch (Exception e) {
				LogUtils.error("", e);
			}
		}
	}

	/**
	 * 是否禁言，家长发言消息变化
	 */
	private boolean isMuzzled = false;
	/**
	 * Set when the member screen returns a muzzle state different from the current one. onResume
	 * then refreshes the list and clears it.
	 */
	private boolean muzzleChange = false;
	/**
	 * Read from is.clear.chats, which defaults to true, so any OK return from the member screen
	 * triggers the refresh in onResume unless it sends false.
	 */
	private boolean isClear = false;

	/**
	 * Only parents are affected. When muzzled, the input field, the voice toggle, the tool button
	 * and the send button are disabled and the hint is shown. Otherwise all of them are enabled
	 * again. In both cases the bar is left in text mode.
	 */
	private void setGroupMuzzleState(boolean isMuzzled) {
		if(getLoginedUser().isParent()){
			if (isMuzzled) {
				sendBtn1.setVisibility(View.INVISIBLE);
				sendBtn2.setVisibility(View.VISIBLE);
				sendBtn2.setEnabled(false);
				sendBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.chatting_setmode_voice_btn_normal));
				contentEditText.setVisibility(View.VISIBLE);
				contentEditText.setText("");
				contentEditText.setHint("班级讨论已关闭");
				contentEditText.setEnabled(false);
				voiceBtn.setVisibility(View.INVISIBLE);
				sendBtn3.setVisibility(View.VISIBLE);
				sendBtn3.setEnabled(false);
				sendBtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.chatting_setmode_more_btn_normal));
				sendBtn.setVisibility(View.VISIBLE);
				sendBtn.setEnabled(false);
				hidenWeixinTool();
				showSoftInput(false);
			} else {
				sendBtn1.setVisibility(View.INVISIBLE);
				sendBtn2.setVisibility(View.VISIBLE);
				sendBtn2.setEnabled(true);
				contentEditText.setVisibility(View.VISIBLE);
				contentEditText.setHint("");
				contentEditText.setEnabled(true);
				voiceBtn.setVisibility(View.INVISIBLE);
				sendBtn3.setVisibility(View.VISIBLE);
				sendBtn3.setEnabled(true);
				sendBtn.setVisibility(View.VISIBLE);
				sendBtn.setEnabled(true);
				hidenWeixinTool();
			}
		}
	}

	/**
	 * Used in minutes by DateUtils.addMinute in every freshness check for user records and group
	 * member lists.
	 */
	private final static int USER_UPDATE_BETWEEN_TIME = 5; // 最多5分钟更新一次用户信息

	/**
	 * Fetches the given accounts on a new thread and stores any results. In single chats the title
	 * is then set on the main thread to the first returned user's name, which is the peer because
	 * only the peer id is passed there.
	 */
	private void tryUpdateUser(final String... accountIds) {
		new Thread() {
			@Override
			public void run() {
				final List<EtohUser> queryAccounts = SzxyHttpUtils.queryAccounts(getLoginedUser(), accountIds);
				if (!Validators.isEmpty(queryAccounts) && etohUserDaoAdapter != null) {
					EtohUser[] etohUsers = new EtohUser[queryAccounts.size()];
					etohUsers = queryAccounts.toArray(etohUsers);
					etohUserDaoAdapter.addOrModifyEtohUsers(etohUsers);
					if (toType == ToType.USER) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								title.setText(queryAccounts.get(0).getName());
							}
						});
					}
				}
			}
		}.start();
	}

	public void showSoftInput(boolean show) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(contentEditText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Camera output Uri from ImageContextUtils, kept until onActivityResult reads it.
	 */
	private Result<Uri> result;
	List<String> selectedImageUrlList = new ArrayList<String>();
	/**
	 * Account ids mentioned in the draft. The avatar long press caps it at 10, the picker receives
	 * it, beforeTextChanged removes deleted mentions, and a send clears it.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();

	/**
	 * Every branch that sends builds a MsgDetail stamped with the local time plus timeDifference
	 * and marked outgoing, then sends it through sendMessage or uploadFile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera photo is compressed into IMAGE_PATH under a new id with a .jpg name, sent with
		// that id as both message id and content, and the camera's own file is then deleted.
		if (requestCode == REQUEST_LOAD_IMAGE_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				String filePathFromURI = UriUtils.getFilePathFromURI(ChatActivity.this, result.getValue());
				String imageId = UUIDUtils.createId();
				ImageUtils.changeOppositeSizeCompress(ChatActivity.this, filePathFromURI, Constants.IMAGE_PATH + imageId + ".jpg", 1000, 1000, 50);
				MsgDetail detail = new MsgDetail(imageId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), imageId, new Date((new Date()).getTime() + timeDifference), true, false,"");
				detail.setContentObj(FileUtils.getDrawableString(detail.getContent()));
				sendMessage(detail,false);
				new File(filePathFromURI).delete();
			}
		}else if(requestCode == REQUEST_LOAD_IMAGE){
			// The album library returns its selection and clears it. Each chosen image is
			// compressed and sent as a separate message.
			List<ImageItem> selListAndClear = AlbumConfig.getSelListAndClear();
			selectedImageUrlList.clear();
			for (ImageItem imageItem : selListAndClear) {
				selectedImageUrlList.add(imageItem.imagePath);
			}
			for (String selectedImageUrl : selectedImageUrlList) {
				final String imageId = UUIDUtils.createId();
				ImageUtils.changeOppositeSizeCompress(ChatActivity.this, selectedImageUrl, Constants.IMAGE_PATH + imageId + ".jpg", 1000, 1000, 50);
				MsgDetail detail = new MsgDetail(imageId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), imageId, new Date((new Date()).getTime() + timeDifference), true, false,"");
				detail.setContentObj(FileUtils.getDrawableString(detail.getContent()));
				sendMessage(detail,false);
			}
		}
		// The video thumbnail is saved under the video id, and the message content is the video
		// file path. sendMessage reads the thumbnail from contentObj and the video bytes from that
		// path.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_VIDEO_CAPTURE) {
			final String filePath = data.getStringExtra("filePath");
			final String videoId = data.getStringExtra("videoId");
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Video.Thumbnails.MINI_KIND);
			try {
				if(bitmap != null) {
					FileUtils.saveDrawable(videoId,FileUtils.getBitmapBytes(bitmap));
				}
				MsgDetail detail = new MsgDetail(videoId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.VIDEO.getValue(), filePath, new Date((new Date()).getTime() + timeDifference), true, false,"");
				detail.setContentObj(new BitmapDrawable(bitmap));
				sendMessage(detail,false);
			} catch (Exception e) {
				LogUtils.error("", e);
			}
		}
		// Each picked file is copied to a local path named by a new id. The message content is the
		// last path segment; for example, /sdcard/docs/plan.pdf gives plan.pdf. The file then goes
		// through uploadFile, which uploads it over HTTP before the socket message.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOAD_FILE ){
			List<String> fiList = new ArrayList<String>();
			fiList.addAll(data.getStringArrayListExtra("param.result"));//文件地址集合
			for (int j = 0; j < fiList.size(); j++) {
				try {
					String fileId = UUIDUtils.createId();
					String fileSrcPath = fiList.get(j);//源文件路径
					String savePath = FileUtils.getFileName(fileId, StringUtils.substringAfterLast(fileSrcPath, "."));//本地保存路径
					if(FileUtils.isFileExists(fileSrcPath)){
						FileUtils.copyFile(new File(fileSrcPath), new File(savePath));
					}
					String[] split = fileSrcPath.split("/");
					String fileName = split[split.length-1];
					MsgDetail detail = new MsgDetail(fileId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.FILE.getValue(), fileName, new Date((new Date()).getTime() + timeDifference), true, false,fileSrcPath);
					uploadFile(fileId,fileSrcPath,detail,false);
				} catch (Exception e) {
					LogUtils.error("", e);
				}
			}
		}
		// Adds the picked ids and inserts their names at the cursor. When the cursor is past 0,
		// the character before it, the @ that opened the picker, is removed and the spans start
		// one earlier. For example, "hi @" with the cursor at 4 becomes "hi @@Li " and then "hi
		// @Li ", with the span starting at 3.
		if (requestCode == REQUEST_AT_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<String> newSelectedIds = data.getStringArrayListExtra("newSelectedIds");
			if(!Validators.isEmpty(newSelectedIds)){
				selectedIds.addAll(newSelectedIds);
				String selectedNames = data.getStringExtra("selectedNames");
				if(selectedNames != null && selectedNames.length() > 0){
					int selectionStart = contentEditText.getSelectionStart();
					Editable editText = contentEditText.getText();
					editText.insert(selectionStart,selectedNames);
					if(selectionStart >= 1){
						editText.replace(selectionStart-1, selectionStart, "");
						setAtImageSpan(newSelectedIds, selectionStart-1);
					}else{
						setAtImageSpan(newSelectedIds, selectionStart);
					}
					// Clears the flag AtInputFilter set when it opened the picker.
					isAtName = false;
				}
			}
		}
		// The member screen reports the muzzle state and whether chats were cleared; onResume acts
		// on both flags.
		if (requestCode == REQUEST_IS_MUZZLED && resultCode == Activity.RESULT_OK && data != null) {
			boolean isMuzzled = data.getBooleanExtra("is.muzzled", this.isMuzzled);
			isClear = data.getBooleanExtra("is.clear.chats", true);
			if (this.isMuzzled != isMuzzled) {
				muzzleChange = true;
			}
			this.isMuzzled = isMuzzled;
		}
	}


	/**
	 * Sends the socket message that follows a successful HTTP upload. For video, the content is
	 * the thumbnail bytes, sent only if the local file exists. For a file, the content is the
	 * UTF-8 bytes of the content string. The name is the message id plus the extension. This
	 * thread does not take the send lock that sendMessage uses.
	 */
	private void sendVideoAndFileMessage(final MsgDetail detail) {
		new Thread() {
			public void run() {
				try {
					sendingList.add(detail);
					String fileName = "";
					String filePath = "";
					byte[] content = null;
					if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
						filePath = detail.getContent();
						if(FileUtils.isFileExists(filePath)){
							content = FileUtils.getBitmapBytes(((BitmapDrawable) detail.getContentObj()).getBitmap());
							fileName = detail.getId() + "." + StringUtils.substringAfterLast(filePath, ".");
						}
					} else if (detail.getMsgType() == MsgType.FILE.getValue()) {
						content = StringUtil.getBytes(detail.getContent(), "utf-8");
						fileName = detail.getId() + "." + StringUtils.substringAfterLast(detail.getContent(), ".");
					}
					// splitBigMessage cuts the message into parts, which
					// sendSplitedMessagesPercent sends on this background thread while reporting
					// progress. It returns whether the send succeeded.
					AbstractMessage[] messages = AbstractMessage.splitBigMessage(new FromClientMsgMessage(ChatActivity.this.getLoginedUser().getAccountId(),toType, toId, MsgType.valueOf(detail.getMsgType()),content, fileName));
					final boolean success = msgClient.sendSplitedMessagesPercent(null, null, new OnProgressListener() {
						@Override
						public void onProgressChanged(int progress) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									msgListAdapter.updateViewBySending(detail, getItemIndex(detail));
								}
							});
						}
					}, messages);
					// The outcome is applied on the main thread, because the list and its adapter
					// are only touched there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (success) {
								sendingList.remove(detail);
								waitSendList.remove(detail);
								detail.setSent(true);
								detail.setSending(false);
								// The list may hold a different but equal object after onResume
								// reloads it, so its entry is marked sent as well.
								for (MsgDetail msgDetail : msgDetailList) {
									if (msgDetail.equals(detail)) {
										msgDetail.setSent(true);
										break;
									}
								}
								if (msgDetailDaoAdapter != null) {
									msgDetailDaoAdapter.modifyMsgSending(detail.getId(), false);
									msgDetailDaoAdapter.modifyMsgSent(detail.getId());
								}
							} else {
								sendingList.remove(detail);
								sendFailed(detail);
							}
							msgListAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					sendFailed(detail);
					LogUtils.error(e);
				}
			};
		}.start();
	}

	/**
	 * Rejects content whose StringUtil.getRealLength is over 1000 with a toast, and nothing is
	 * stored. Otherwise it clears the draft and marks the message as sending in memory and in the
	 * database. A new message is stored, moves its conversation's time forward and is appended. A
	 * resend only re-queues, with list auto-scrolling turned off.
	 */
	private void sendMessage(final MsgDetail detail, final boolean resend) {
		if (StringUtil.getRealLength(detail.getContent()) > 1000) {
			ToastUtils.displayTextShort(this, "发送字数最大为500字");
		} else {
			contentEditText.setText("");
			detail.setSending(true);
			msgDetailDaoAdapter.modifyMsgSending(detail.getId(), true);
			if (!resend) {
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				msgDetailDaoAdapter.addDetails(new MsgDetail[] { detail });
				// 修改MessageList的最新更新时间
				msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(),getLoginedUser().getAccountId(), detail.getReceiveTime());
				msgDetailList.add(detail);
			} else {
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			}
			waitSendList.add(detail);
			// In forward mode this screen does not refresh the list after queuing a send.
			if (!isForward) {
				msgListAdapter.notifyDataSetChanged();
			}
			new Thread() {
				public void run() {
					// The lock keeps the socket sends from this screen in start order, one after
					// another.
					synchronized (object) {
						try {
							sendingList.add(detail);
							AbstractMessage msg = null;
							String fileName = "";
							byte[] content = null;
							// Homework messages use the extended message type, which carries the
							// local message id, with UTF-8 content.
							if (detail.getMsgType() == MsgType.HOMEWORK.getValue()) {
								content = StringUtil.getBytes(detail.getContent(), "utf-8");
								msg = new FromClientMsgExtMessage(detail.getId(),ChatActivity.this.getLoginedUser().getAccountId(), toType, toId, MsgType.valueOf(detail.getMsgType()), content, "");
							} else {
								// Video carries the thumbnail bytes plus the whole file read into
								// memory. If the file is missing, both are null and the name is
								// empty.
								if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
									String filePath = detail.getContent();
									byte[] bytes = null;
									if(FileUtils.isFileExists(filePath)){
										content = FileUtils.getBitmapBytes(((BitmapDrawable) detail.getContentObj()).getBitmap());
										fileName = detail.getId() + "."+ StringUtils.substringAfterLast(filePath,".");
										bytes =  org.apache.commons.io.FileUtils.readFileToByteArray(new File(filePath));
									}
									msg = new FromClientVideoMsgMessage(ChatActivity.this.getLoginedUser().getAccountId(), toType, toId, MsgType.valueOf(detail.getMsgType()), content,bytes, fileName);
								} else {
									if (detail.getMsgType() == MsgType.TEXT.getValue() || detail.getMsgType() == MsgType.OPENMUZZLE.getValue() || detail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {
										content = StringUtil.getBytes(detail.getContent(), "utf-8");
									} else if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
										// Image bytes are looked up by the content id. fileName
										// holds only the extension jpg, and voice uses amr in the
										// same way.
										content = FileUtils.getDrawableBytes(detail.getContent());
										fileName = "jpg";
									} else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
										content = FileUtils.getVoiceBytes((String) detail.getContentObj());
										fileName = "amr";
									} else if (detail.getMsgType() == MsgType.FILE.getValue()) {
										String filePath = detail.getContent();
										content = StringUtil.getBytes(detail.getContent(), "utf-8");
										fileName = detail.getId() + "."+ StringUtils.substringAfterLast(filePath,".");
									}
									msg = new FromClientMsgMessage(ChatActivity.this.getLoginedUser().getAccountId(), toType, toId, MsgType.valueOf(detail.getMsgType()), content,fileName);
									// Text messages carry the mention JSON built by the send
									// button.
									if(detail.getMsgType() == MsgType.TEXT.getValue()){
										content = StringUtil.getBytes(detail.getContent(), "utf-8");
										((FromClientMsgMessage)msg).setExtJson(detail.getExtJson());
										((FromClientMsgMessage)msg).setExtJsonLength(detail.getExtJsonLength());
									}
								}
							}
							AbstractMessage[] messages = AbstractMessage.splitBigMessage(msg);
							final boolean success = msgClient.sendSplitedMessagesPercent(null, null, new OnProgressListener() {
								@Override
								public void onProgressChanged(final int progress) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											msgListAdapter.updateViewBySending(detail, getItemIndex(detail));
										}
									});
								}
							}, messages);
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (success) {
										// A confirmed muzzle notice stores the group's muzzle flag
										// locally: 1 for open and 0 for close.
										if (detail.getMsgType() == MsgType.OPENMUZZLE.getValue()) {
											MsgGroup group = new MsgGroup(detail.getToId(),1);
											msgGroupDaoAdapter.addOrModifyGroup(group);
										}
										if (detail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {
											MsgGroup group = new MsgGroup(detail.getToId(),0);
											msgGroupDaoAdapter.addOrModifyGroup(group);
										}
										sendingList.remove(detail);
										waitSendList.remove(detail);
										detail.setSent(true);
										detail.setSending(false);
										for (MsgDetail msgDetail : msgDetailList) {
											if (msgDetail.equals(detail)) {
												msgDetail.setSent(true);
												break;
											}
										}
										if (msgDetailDaoAdapter != null) {
											msgDetailDaoAdapter.modifyMsgSending(detail.getId(), false);
											msgDetailDaoAdapter.modifyMsgSent(detail.getId());
										}
									} else {
										sendingList.remove(detail);
										sendFailed(detail);
									}
									// In forward mode this screen's list is not refreshed after
									// the send finishes either.
									if (!isForward) {
										msgListAdapter.notifyDataSetChanged();
									}
								}
							});
						} catch (Exception e) {
							// Any exception while building or sending the message counts as a
							// failed send.
							sendFailed(detail);
							LogUtils.error(e);
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Does the list and database bookkeeping of sendMessage without the length check or the send.
	 * uploadFile calls it so the message appears with a progress bar before the HTTP upload
	 * starts.
	 */
	private void refreshAdapter(final MsgDetail detail, boolean resend){
		detail.setSending(true);
		msgDetailDaoAdapter.modifyMsgSending(detail.getId(), true);
		if (!resend) {
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			msgDetailDaoAdapter.addDetails(new MsgDetail[] { detail });
			// 修改MessageList的最新更新时间
			msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(),getLoginedUser().getAccountId(), detail.getReceiveTime());
			msgDetailList.add(detail);
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		}
		waitSendList.add(detail);
		msgListAdapter.notifyDataSetChanged();
	}


	/**
	 * One row per msgDetailList entry. A new view is inflated on every call, and convertView is
	 * not reused. isEnabled returns false, so rows themselves are not clickable, and taps reach
	 * the listeners set on the views inside each row.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list calls getCount on each layout, so rebuilding the image lists here keeps
			// them in step with msgDetailList.
			messageIdList.clear();
			contentList.clear();
			for (int i = 0; i < msgDetailList.size(); i++) {
				MsgDetail detail = msgDetailList.get(i);
				if (MsgType.IMAGE.getValue() == detail.getMsgType()) {
					messageIdList.add(detail.getId());
					contentList.add(detail.getContent());
				}
			}
			return msgDetailList.size();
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
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.d("-----", "ChatActivity getView");
			final MsgDetail msgDetail = msgDetailList.get(position);
			// Muzzle notices use the centred layout with only time and text, plus the same
			// progress or resend state as other outgoing messages.
			if (msgDetail.getMsgType() == MsgType.OPENMUZZLE.getValue() || msgDetail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {
				convertView = getLayoutInflater().inflate(R.layout.msg_middle_item, null);
				TextView timeView = (TextView) convertView.findViewById(R.id.time);
				TextView contentView = (TextView) convertView.findViewById(R.id.content);

				timeView.setText(DateUtils.getChatDateString(msgDetail.getReceiveTime()));
				contentView.setText(msgDetail.getContent());
				if (msgDetail.isOut() && !msgDetail.isSent()) {
					ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
					final ImageButton resendBtn = (ImageButton) convertView.findViewById(R.id.resendBtn);

					// A queued message shows progress, and a message that is neither queued nor
					// sending shows resend. One that is still marked sending but not queued shows
					// neither.
					if (waitSendList.contains(msgDetail)) {
						progressBar.setVisibility(View.VISIBLE);
					} else if (!msgDetail.isSending()) {
						resendBtn.setVisibility(View.VISIBLE);
						resendBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								sendMessage(msgDetail,true);
							}
						});
					}
				}
			} else {
				final int resLayout = msgDetail.isOut() ? R.layout.msg_right_item : R.layout.msg_left_item;
				convertView = getLayoutInflater().inflate(resLayout, null);
				final ImageView newMsgView = (ImageView) convertView.findViewById(R.id.newMsgView);
				// A dot marks incoming voice messages that have not been played yet.
				if(!msgDetail.isOut() && !msgDetail.isReaded() && msgDetail.getMsgType() == MsgType.VOICE.getValue())
				newMsgView.setVisibility(View.VISIBLE);
				final ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
				int realPx = DisplayUtils.getRealPx(ChatActivity.this,100);
				iconView.getLayoutParams().width = realPx;
				iconView.getLayoutParams().height = realPx;
				iconView.setTag(realPx);

				TextView timeView = (TextView) convertView.findViewById(R.id.time);
				TextView contentView = (TextView) convertView.findViewById(R.id.content);
				final ImageView videoStartBtn = (ImageView) convertView.findViewById(R.id.videoStartBtn);
				final TextView vioce_length_tv = (TextView) convertView.findViewById(R.id.vioce_length);
				contentView.setMaxWidth(DisplayUtils.getRealPx(ChatActivity.this, 450));

				final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
				final AdaptImageView imagePicView = (AdaptImageView) convertView.findViewById(R.id.image_pic);
				final RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.r1);
				
				final RelativeLayout homeworkLayout = (RelativeLayout) convertView.findViewById(R.id.homeworkLayout);
				final ImageView iv = (ImageView) convertView.findViewById(R.id.homeworkIcon);
				final TextView text1 = (TextView) convertView.findViewById(R.id.homeworkText1);
				final TextView text3 = (TextView) convertView.findViewById(R.id.homeworkText3);

				// The time label is hidden when less than 3 minutes passed since the previous row.
				// For example, 10:00:00 then 10:02:30 is 150000 ms, under 180000, so the label is
				// hidden.
				if (position > 0) {
					MsgDetail msgDetail2 = msgDetailList.get(position - 1);
					if (msgDetail.getReceiveTime().getTime() - msgDetail2.getReceiveTime().getTime() < 3 * 60 * 1000) {
						timeView.setVisibility(View.GONE);
					}
				}

				// Rendering a row marks any non-voice message read, both in the database and in
				// memory.
				if (msgDetail.getMsgType() != MsgType.VOICE.getValue()) {
					msgDetailDaoAdapter.modifyMsgReaded(msgDetail.getId());
					msgDetail.setReaded(true);
				}

				timeView.setText(DateUtils.getChatDateString(msgDetail.getReceiveTime()));
				// In groups, incoming rows show the sender's name, or a fixed unknown label when
				// no record exists. Senders whose owner type is 2 get the red bubble with white
				// text.
				if (toType == ToType.GROUP && !msgDetail.isOut()) {
					TextView nameView = (TextView) convertView.findViewById(R.id.name);
					EtohUser etohUser = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
					
					if(etohUser != null && etohUser.getOwnerType() ==2){
						contentView.setTextColor(getResources().getColor(R.color.color_white));
						contentLayout.setBackgroundResource(R.drawable.msg_item_other_teacher_red);
					}
					nameView.setText(etohUser == null ? "[未知]" : etohUser.getName());
					nameView.setVisibility(View.VISIBLE);
					iconView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A size above 9 refuses the request, so at most 10 members can be
							// mentioned.
							if(selectedIds.size() > 9){
								ToastUtils.displayTextShort(ChatActivity.this, "选择提醒的人不能超过10个");
							}else{
								String fromAccountId = msgDetail.getFromAccountId();
								if(!selectedIds.contains(fromAccountId)){
									selectedIds.add(fromAccountId);
									EtohUser eu = accountId2EtohUserMap.get(fromAccountId);
									String names = "@" + (eu == null ? "[未知]" : eu.getName())+ " ";
									int selectionStart = contentEditText.getSelectionStart();
									isAtName = true;
									// isAtName keeps the text watcher quiet for this insert. The
									// @name text is more than one character, so AtInputFilter does
									// not open the picker. The span then covers the inserted name.
									contentEditText.getText().insert(selectionStart, names);
									List<String> list = new ArrayList<String>();
									list.add(fromAccountId);
									setAtImageSpan(list, selectionStart);
									isAtName = false;
									toText();
									if(!Validators.isEmpty(msgDetailList)){
										listView.setSelection(msgDetailList.size() - 1);
									}
								}
							}
							return true;
						}
					});
					
				}

				/*=====消息的信息===================*/
				String header = ChatActivity.this.getLoginedUser().getHeadIcon();
				// Outgoing rows show the logged-in user's round avatar, or the default image when
				// that user has no icon. Incoming rows use the sender's icon URL. When the sender
				// has no record, the layout's own image stays.
				if (msgDetail.isOut()) {
				// 送信者的头像
					if(!Validators.isEmpty(loginedUser.getHeadIcon())) {
						Bitmap failBitmap = BitmapFactory.decodeResource(ChatActivity.this.getResources(), R.drawable.img_photo01);
						AnBitmapUtilsFace.displayRound(iconView, header, failBitmap, failBitmap,true);
					} else {
						iconView.setImageResource(R.drawable.img_photo01);
					}
				} else {
					EtohUser etohUser = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
					if (etohUser != null) {
						if(!Validators.isEmpty(etohUser.getHeadIconUrl())) {
							Bitmap failBitmap = BitmapFactory.decodeResource(ChatActivity.this.getResources(), R.drawable.img_photo01);


							AnBitmapUtilsFace.displayRound(iconView, etohUser.getHeadIconUrl(), failBitmap, failBitmap,true);
						} else {
							//默认图片，图片是单用户头像默认图片
							iconView.setImageResource(R.drawable.img_photo01);
						}
					}
				}
				
				
				

				// Unsent outgoing rows show progress or a resend button. Homework cards move the
				// button to the left of the card.
				if (msgDetail.isOut() && !msgDetail.isSent()) {
					ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
					final ImageButton resendBtn = (ImageButton) convertView.findViewById(R.id.resendBtn);
					if (waitSendList.contains(msgDetail)) {
						// 图片是否发送状态显示
						progressBar.setVisibility(View.VISIBLE);
					} else if (!msgDetail.isSending()) {
						resendBtn.setVisibility(View.VISIBLE);
						if (msgDetail.getMsgType() == MsgType.HOMEWORK.getValue() || msgDetail.getMsgType() == MsgType.SHAREDHOMEWORK.getValue()) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.LEFT_OF,R.id.homeworkLayout);
							params.rightMargin = -20;
							resendBtn.setLayoutParams(params);
						}
						// Video is re-uploaded from its content path and a file from its file
						// name, both through uploadFile. Every other type is resent through
						// sendMessage.
						resendBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								// 重新发送
								if (msgDetail.getMsgType() == MsgType.VIDEO.getValue()) {// 视频重新发送
									uploadFile(msgDetail.getId(),msgDetail.getContent(),msgDetail,true);
								} else if(msgDetail.getMsgType() == MsgType.FILE.getValue()){
								    uploadFile(msgDetail.getId(),msgDetail.getFileName(),msgDetail,true);
								} else {
									sendMessage(msgDetail, true);
								}
							}
						});
					}
				}

				if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
					TextViewHtmlUtil.setTextByBqImg(ChatActivity.this, contentView, msgDetail.getContent(),40,40);
				} else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
					contentView.setVisibility(View.GONE);
					imagePicView.setVisibility(View.VISIBLE);
					imagePicView.setActivityContext(ChatActivity.this);
					imagePicView.setImageMode(3);
					
					// contentObj holds the image file path. On Android N and above, when the
					// target SDK is at least M, the image is shown through the FileProvider
					// authority (package name plus .fileprovider); otherwise through a file Uri.
					// Taps open the viewer only when the file exists.
					File imageFile = new File((String)msgDetail.getContentObj());
					if(imageFile.exists()){
						
						Uri uri;
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N 
					            && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
					        uri = FileProvider.getUriForFile(ChatActivity.this, ChatActivity.this.getPackageName() + ".fileprovider", imageFile);
					    } else {
					        uri = Uri.fromFile(imageFile);
					    }
					    ImageLoader.getInstance().displayImage(uri.toString(), imagePicView);
					    contentLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								intent.setClass(ChatActivity.this, ViewImageActivity.class);
								intent.putExtra("param.loadtype", 2);
								intent.putExtra("param.toType", toType.getValue());
								intent.putExtra("param.msg.id", msgDetail.getId());
								intent.putExtra("param.msg.id.list", (Serializable) messageIdList);
								intent.putExtra("param.msg.content.list", (Serializable) contentList);
								intent.putExtra("image_urls", msgDetail.getContent());
								intent.putExtra("param.logined_user",loginedUser);
								intent.putExtra("param.msg.is.out",msgDetail.isOut());
								ChatActivity.this.startActivity(intent);
							}
						});
					}
				} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
					// Tapping marks an unread incoming clip as read, hides its dot and plays it.
					// The length label and the bubble width come from the clip's duration, read
					// through the shared player.
					contentView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(msgDetail.isOut() ? R.drawable.chatto_voice_playing_f3 : R.drawable.chatfrom_gray_voice_playing_f3);
					contentLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							
							String voiceId = (String) msgDetail.getContentObj();
							LogUtils.debug("VOICE_ID:" + voiceId);
							if(!msgDetail.isOut() && !msgDetail.isReaded()){
								msgDetailDaoAdapter.modifyMsgReaded(voiceId);
								msgDetail.setReaded(true);
								newMsgView.setVisibility(View.INVISIBLE);
							}
							playVoice(voiceId, imageView,msgDetail.isOut(),contentLayout);
						}
					});
					vioce_length_tv.setVisibility(View.VISIBLE);
					int length = MediaPlayerUtils.getVoiceLenght(mediaPlayer,(String)msgDetail.getContentObj());
					vioce_length_tv.setText(length +"\"");
					ChatActivityHelper.fixVoiceLayoutWidth(ChatActivity.this, convertView, length);
				} else if (MsgType.VIDEO.getValue() == msgDetail.getMsgType()) {
					// The thumbnail comes from contentObj. A tap stops any voice clip, then plays
					// the local copy at getVideoFileName if it exists. Otherwise it streams from
					// the user's file URL prefix plus the content, and passes the local path as
					// well.
					contentView.setVisibility(View.GONE);
					imagePicView.setVisibility(View.VISIBLE);
					videoStartBtn.setVisibility(View.VISIBLE);
					imagePicView.setActivityContext(ChatActivity.this);
					imagePicView.setImageMode(3);
					imagePicView.setImageDrawable((BitmapDrawable) msgDetail.getContentObj());
					
					contentLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								mediaPlayer.reset();
							}
							String fileExtName = StringUtils.substringAfterLast(msgDetail.getContent(), ".");
							String filePath = FileUtils.getVideoFileName(msgDetail.getId(), fileExtName);
							if(new File(filePath).exists()){
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("vedio.url",filePath);
								intent.setClass(ChatActivity.this,VideoActivity.class);
								ChatActivity.this.startActivity(intent);
							}else{
								String url = getLoginedUser().getFileUrlPrefix() + msgDetail.getContent();
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("vedio.url",url);
								intent.putExtra("video.filePath",filePath);
								intent.setClass(ChatActivity.this,VideoActivity.class);
								ChatActivity.this.startActivity(intent);
							}
						}
					});
				}else if(MsgType.HOMEWORK.getValue() == msgDetail.getMsgType()){
					// Homework content holds the target message id when it is not empty; otherwise
					// the row's own id is used. Teachers and parents open different detail
					// screens.
					contentLayout.setVisibility(View.GONE);
					homeworkLayout.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.icon_chatting_fzy);
					text1.setText("发送了一条作业消息");
					if(getLoginedUser().isTeacher())
						text3.setText("作业管理");
					else
						text3.setText("教师说");
					homeworkLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							String messageId = !Validators.isEmpty(msgDetail.getContent()) ? msgDetail.getContent() : msgDetail.getId();
							if(getLoginedUser().isTeacher())
								intent.setClass(ChatActivity.this, TeaHomeworkDetailActivity.class);
							else 
								intent.setClass(ChatActivity.this, ParHomeworkDetailActivity.class);
							intent.putExtra("message_id", messageId);
							intent.putExtra("class_group", true);
							ChatActivity.this.startActivity(intent);
						}
					});
					homeworkLayout.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							List<String> operateList = new ArrayList<String>();
							operateList.add("删除信息");
						    operateList.add("转发");
							// The resend entry exists only for unsent outgoing messages, which is
							// why case 2 can only be chosen for those.
							if(msgDetail.isOut() && !msgDetail.isSent()){
								operateList.add("重新发送");
							}
							
							ChooseDialog.Builder builder = new ChooseDialog.Builder(ChatActivity.this);
							builder.setItems(operateList,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									switch (which) {
									case 0: // 删除信息
										msgDetailDaoAdapter.removeMsg(msgDetail.getId());
										msgDetailList.remove(msgDetail);
										msgListAdapter.notifyDataSetChanged();
										break;
									case 1: // 转发
										String messageId = !Validators.isEmpty(msgDetail.getContent()) ? msgDetail.getContent() : msgDetail.getId();
										gotoForword(messageId,msgDetail.getToId());
										break;
									case 2: // 重新发送
										sendMessage(msgDetail,true);
										break;
									}
								}
							});
							Dialog dialog = builder.create();
							dialog.show();
							// 设置ListDialog在屏幕中的大小
							WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
							layoutParams.width = DisplayUtils.getRealPx(ChatActivity.this, 600);

							dialog.getWindow().setAttributes(layoutParams);
							return true;
						}
					});
				}else if(msgDetail.getMsgType() == MsgType.SHAREDHOMEWORK.getValue()){
					// Shared homework opens its detail by the shared id. Its menu has delete and,
					// for unsent outgoing messages, resend at index 1.
					contentLayout.setVisibility(View.GONE);
					homeworkLayout.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.icon_chatting_zyfx);
					text1.setText("分享了一份作业");
					if(getLoginedUser().isTeacher())
						text3.setText("作业管理");
					else
						text3.setText("教师说");
					homeworkLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.setClass(ChatActivity.this, SharedHwDetailActivity.class);
							String id = !Validators.isEmpty(msgDetail.getContent()) ? msgDetail.getContent() : msgDetail.getId();
							intent.putExtra("shared_id", id);
							ChatActivity.this.startActivity(intent);
						}
					});
					homeworkLayout.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							List<String> operateList = new ArrayList<String>();
							operateList.add("删除信息");
							if(msgDetail.isOut() && !msgDetail.isSent()){
								operateList.add("重新发送");
							}
							
							ChooseDialog.Builder builder = new ChooseDialog.Builder(ChatActivity.this);
							builder.setItems(operateList,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									switch (which) {
									case 0: // 删除信息
										msgDetailDaoAdapter.removeMsg(msgDetail.getId());
										msgDetailList.remove(msgDetail);
										msgListAdapter.notifyDataSetChanged();
										break;
									case 1: // 重新发送
										sendMessage(msgDetail,true);
										break;
									}
								}
							});
							Dialog dialog = builder.create();
							dialog.show();
							// 设置ListDialog在屏幕中的大小
							WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
							layoutParams.width = DisplayUtils.getRealPx(ChatActivity.this, 600);

							dialog.getWindow().setAttributes(layoutParams);
							return true;
						}
					});
				}

				/**********************************消息操作************************************************/
				contentLayout.setOnLongClickListener(new OnLongClickListener() {
					// Builds the menu by message type. Delete is always at 0. Text and images add
					// forward at 1, and unsent outgoing messages add resend. Each switch below
					// numbers its cases to match that order.
					@Override
					public boolean onLongClick(View view) {
						List<String> operateList = new ArrayList<String>();
						operateList.add("删除信息");
					if (MsgType.TEXT.getValue() == msgDetail.getMsgType() || MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
						operateList.add("转发");
					} 
					if (msgDetail.isOut() && !msgDetail.isSent()) {
						operateList.add("重新发送");
					}
						
					ChooseDialog.Builder builder = new ChooseDialog.Builder(ChatActivity.this);
					if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {//文本
						// Copy must sit at 2 for text. For example, an unsent text starts as
						// delete, forward, resend; the resend label is copied to index 3 and copy
						// replaces index 2, giving delete, forward, copy, resend.
						if(msgDetail.isOut() && !msgDetail.isSent()){
							operateList.add(operateList.get(2));
							operateList.set(2, "复制信息");
						}else{
							operateList.add("复制信息");
						}
						builder.setItems(operateList,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
			                        case 0:  // 删除信息
			                            msgDetailDaoAdapter.removeMsg(msgDetail.getId());
			                            msgDetailList.remove(msgDetail);
			                            msgListAdapter.notifyDataSetChanged();
			                            break;
			                        case 1: // 转发
			                            gotoForword(msgDetail.getId(), msgDetail.getToId());
			                            break;
			                        case 2:  // 复制
			                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			                            cmb.setText(msgDetail.getContent());
			                            break;
			                        case 3: // 重新发送
			                            sendMessage(msgDetail,true);
			                            break;
								}
							}
						});
					} else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {//图片
						builder.setItems(operateList,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
		                        case 0:  // 删除信息
		                            msgDetailDaoAdapter.removeMsg(msgDetail.getId());
		                            msgDetailList.remove(msgDetail);
		                            msgListAdapter.notifyDataSetChanged();
		                            break;
		                        case 1: // 转发
		                            gotoForword(msgDetail.getId(), msgDetail.getToId());
		                            break;
		                        case 2: // 重新发送
		                            sendMessage(msgDetail,true);
		                            break;
								}
							}
						});
					} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {//语音
						builder.setItems(operateList,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
		                        case 0:  // 删除信息
		                            // Voice rows are deleted by their audio id, which equals the
		                            // message id for clips recorded here.
		                            msgDetailDaoAdapter.removeMsg((String)msgDetail.getContentObj());
		                            msgDetailList.remove(msgDetail);
		                            msgListAdapter.notifyDataSetChanged();
		                            break;
		                        case 1: // 重新发送
		                            sendMessage(msgDetail,true);
		                            break;
								}
							}
						});
					} else if (MsgType.VIDEO.getValue() == msgDetail.getMsgType()) {//视频
						builder.setItems(operateList,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
		                        case 0:  // 删除信息
		                            msgDetailDaoAdapter.removeMsg(msgDetail.getId());
		                            msgDetailList.remove(msgDetail);
		                            msgListAdapter.notifyDataSetChanged();
		                            break;
		                        case 1: // 重新发送
		                            sendMessage(msgDetail,true);
		                            break;
								}
							}
						});
					}
					// The width is set to 600 real pixels through the window attributes after
					// show.
					Dialog listDialog = builder.create();
					listDialog.show();
					WindowManager.LayoutParams layoutParams = listDialog.getWindow().getAttributes();
					layoutParams.width = DisplayUtils.getRealPx(ChatActivity.this, 600);
					listDialog.getWindow().setAttributes(layoutParams);
					return true;
					}
				});
				
			}
			return convertView;
		}
		
		/**
		 * 描述：更新viewId为index的progressBar
		 * @param index
		 * @param success true:发送成功，false发送失败
		 */
		public void updateView(int index, boolean success) {
			// Maps the list index to the visible child. Rows off screen are skipped, and they pick
			// up the failed state the next time getView draws them, because sendFailed already
			// updated their flags.
			int visiblePos = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(index - visiblePos);
			Log.e("", "index=" + index + ", visiblePos=" + visiblePos);
			if (view == null) {
				return;
			}
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);

			progressBar.setVisibility(View.GONE);
			if (success) {
				resendBtn.setVisibility(View.GONE);
			} else {
				resendBtn.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * 描述：查找正在发送的信息所在的列表项
		 * @param msgDetail
		 * @param index
		 */
		public void updateViewBySending(MsgDetail msgDetail, int index) {
			int visiblePos = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(index - visiblePos);
			Log.e("", "index=" + index + ", visiblePos=" + visiblePos);
			if (view == null) {
				return;
			}
		}
	}

	/**
	 * Opens the address book with the message to forward and this conversation as its source. The
	 * isForward and fromAccountId extras use the same keys that initWidgits reads.
	 */
	private void gotoForword(String id, String toAccountId) {
		Intent intent = new Intent();
		intent.putExtra("msgDetailId", id);
		intent.putExtra("msgDetailToId", toAccountId);
		intent.putExtra("forwardType", String.valueOf(toType.getValue()));
		intent.putExtra("isForward", true);
		intent.putExtra("fromAccountId", toId);
		intent.setClass(ChatActivity.this, AddressBookActivity.class);
		startActivityForResult(intent, 999);
	}
	
	/**
	 * 描述：发射失败
	 * @param msgDetail
	 */
	private void sendFailed(final MsgDetail msgDetail) {
		// Clears the sending flag in memory and in the database. The matching row leaves
		// waitSendList, and its view update is posted to the main thread, because background send
		// threads call this too.
		msgDetail.setSending(false);
		msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(), false);
		for (int i = 0; i < msgDetailList.size(); i++) {
			if (msgDetail.equals(msgDetailList.get(i))) {
				msgDetailList.get(i).setSending(false);
				waitSendList.remove(msgDetail);
				final int index = i;
				handler.post(new Runnable() {
					@Override
					public void run() {
						msgListAdapter.updateView(index, false);
					}
				});
				break;
			}
		}
	}

	/**
	 * Shows the message first, then posts the file as multipart data. The success field of the
	 * JSON reply must be "1" before the socket announcement is sent; any other reply or an HTTP
	 * failure marks the send as failed.
	 */
	private void uploadFile(String fileId, String filePath, final MsgDetail detail, boolean resend) {
		refreshAdapter(detail, resend);
		String accountId = getLoginedUser().getAccountId();
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		params.put("fileId", fileId);
		params.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
		params.put("msgType", "" + detail.getMsgType());
		params.put("classId", getLoginedUser().getClassId());
		try {
			params.put("fileItem", new File(filePath));
		} catch (FileNotFoundException e) {
			LogUtils.error("文件不存在", e);
			ToastUtils.displayTextShort(this, "文件不存在");
		}
		// The same fields, without the file, are signed by SecurityUtils into securyKey, and only
		// when there is an account id.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", accountId);
		paramMap.put("fileId", fileId);
		paramMap.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
		paramMap.put("msgType", "" + detail.getMsgType());
		paramMap.put("classId", getLoginedUser().getClassId());
		if (!Validators.isEmpty(accountId)) {
			params.put("securyKey", SecurityUtils.getHttpParamsSecuryKey(paramMap, accountId));
		}
		// The dialog is dismissed in both callbacks of the HTTP client.
		final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this, "正在发送...");
		new AsyncHttpClient().post(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadFile.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				progressDialog.dismiss();
				try {
					if (!"1".equals(new JSONObject(responseString).getString("success"))) {
						sendFailed(detail);
						ToastUtils.displayTextShort(ChatActivity.this, "上传失败，请检查网络是否稳定");
					} else {
						sendVideoAndFileMessage(detail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.displayTextShort(ChatActivity.this, "解析json异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				sendFailed(detail);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releasing the player and unregistering the receiver here pairs with their creation in
		// the field initialiser and initWidgits.
		mediaPlayer.release();
		if (newMessageReceiver != null) {
			unregisterReceiver(newMessageReceiver);// 反注册
			newMessageReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the rows as new objects from the database and rebuilds the group user map from
		// toId's members and incoming senders. The list is redrawn only when the member screen
		// reported a muzzle change or a clear.
		msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), isForward ? fromType.getValue() : toType.getValue(), isForward ? fromAccountId : toId);
		if (toType == ToType.GROUP) {
			Set<String> membetAccountIds = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
			for (MsgDetail detail : msgDetailList) {
				if (!detail.isOut()) {
					membetAccountIds.add(detail.getFromAccountId());
				}
			}
			accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(membetAccountIds.toArray(new String[membetAccountIds.size()]));
		}
		if (muzzleChange || isClear) {
			msgListAdapter.notifyDataSetChanged();
			muzzleChange= false;
			isClear = false;
		}
	}

	/** 隐藏工具栏 */
	private void hidenWeixinTool() {
		// Hiding also switches back to the tool grid and the default background, so the next
		// showWeixinTool starts at the tools and not the emoticons.
		weixinTool.setVisibility(View.GONE);
		weixinToolGridView.setVisibility(View.VISIBLE);
		weixinBgGridView.setVisibility(View.GONE);
		weixinTool.setBackgroundResource(R.color.bg2);
	}

	/** 显示工具栏 */
	private void showWeixinTool() {
		weixinTool.setVisibility(View.VISIBLE);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	/**
	 * Watches typed input. When the inserted text is exactly a half-width or full-width @, it
	 * opens the member picker with the current selection and this conversation's id. The input is
	 * never changed or rejected here, so the @ stays until the picker's result replaces it.
	 */
	private class AtInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence charSequence = source;
			if(charSequence.toString().equalsIgnoreCase("@") || charSequence.toString().equalsIgnoreCase("＠")){
				isAtName = true;
				Intent intent = new Intent(ChatActivity.this, GroupAtSelectActivity.class);
				intent.putStringArrayListExtra("selectedIds",selectedIds);
				intent.putExtra("groupId",toId);
				startActivityForResult(intent,REQUEST_AT_CHOOSE);
				overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);

			}
			return charSequence;
		}
		
	}

	
	private void setAtImageSpan(List<String> atAccountIds,int index){
		SpannableStringBuilder spannableString = (SpannableStringBuilder) contentEditText.getEditableText();
		String text = contentEditText.getText().toString();
		if(!Validators.isEmpty(atAccountIds)){
			Map<String, EtohUser> eumap = etohUserDaoAdapter.getEtohUsers(atAccountIds.toArray(new String[atAccountIds.size()]));
			for (int i = 0; i < atAccountIds.size(); i++) {
				String atAccountId = atAccountIds.get(i);
				// An id with no row in the local user table is shown as an unknown name.
				EtohUser eu = eumap.get(atAccountId);
				String name = eu == null ? "[未知]" : eu.getName();
				name = "@" + name + " ";
				final Bitmap bmp = getNameBitmap(name);
				MyDynamicDrawableSpan myDynamicDrawableSpan = new MyDynamicDrawableSpan(ImageSpan.ALIGN_BOTTOM) {
					public Drawable getDrawable() {
						BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bmp);
						bmpDrawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());

						return bmpDrawable;
					}
				};
				// beforeTextChanged reads this tag to drop the id from selectedIds when the span's
				// text is deleted.
				myDynamicDrawableSpan.setTag(atAccountId);
				// A span is placed only when the text contains that name and both the found name
				// and the span range fit inside the text.
				if(text.contains(name)){
					int iindex = text.indexOf(name);
					if((iindex + name.length() <= text.length()) && (name.length() + index <= text.length())){
						spannableString.setSpan(myDynamicDrawableSpan, index, index + name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						index = index + name.length();
					}
				}
			}
		}
		// setTextKeepState reapplies the text with its spans and keeps the cursor where it was.
		contentEditText.setTextKeepState(spannableString);
	}

	/**
	 * Draws the text at 15 dp in dark grey onto a bitmap. The width comes from measureText and the
	 * height from the text bounds, and the baseline is moved up by bounds.bottom so descenders
	 * fit. Concatenating with an empty string turns a null argument into the text "null".
	 */
	private Bitmap getNameBitmap(String s) {
		s = "" + s;
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#333333"));
		paint.setAntiAlias(true);
		paint.setTextSize(sp15);

		Rect bounds = new Rect();
		paint.getTextBounds(s, 0, s.length(), bounds);
		int numWid = (int) paint.measureText(s);
		Bitmap bitmap = Bitmap.createBitmap(numWid, bounds.height(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 文字起点按文字边框的左边距和下边距偏移
		canvas.drawText(s, 0 +bounds.left, bounds.height() - bounds.bottom, paint);
		return bitmap;
	}
	
}
