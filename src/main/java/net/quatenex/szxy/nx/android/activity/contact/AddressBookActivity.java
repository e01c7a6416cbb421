/*
 * Shows the logged-in user's class contacts as a searchable list, sorted and indexed by first
 * letter, with one tab per class. A selection becomes a private chat, a new or reused group chat,
 * new members of an existing group, or a forward of a stored message. onCreate reads the intent
 * extras. initWidgits then loads the class list from the cache or from a role-specific async task,
 * and setAdapter builds the tabs, the sorted contact list and the adapter. classList,
 * baseMenuDtoList, indexMap and selectedUserList are shared by the tab, search, letter-bar and
 * confirm handlers. Group work runs on a background thread and returns to the UI through handler.
 */
package net.quatenex.szxy.nx.android.activity.contact;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectParamThis;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;
import com.winupon.base.wpcf.util.SecurityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.adapter.AddressAdapter;
import net.quatenex.szxy.nx.android.asynctask.user.ParentAddressBookTask;
import net.quatenex.szxy.nx.android.asynctask.user.StudentAddressBookTask;
import net.quatenex.szxy.nx.android.asynctask.user.TeacherAddressBookTask;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.SelectionMenuDto;
import net.quatenex.szxy.nx.android.entity.SplitMenuDto;
import net.quatenex.szxy.nx.android.helper.ChatActivityHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.FriendModel;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.search.AdressSearch;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.LetterSearchBar;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

public class AddressBookActivity extends BaseActivity {
	private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
	private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	private final MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
	
	private List<BaseMenuDto> searchList;// 关键词搜索的联系人列表
	/**
	 * Created while the activity is built, so it is bound to that thread's looper; runnables
	 * posted from the group thread run there for dialogs, finish and dismissing the progress
	 * dialog.
	 */
	private final Handler handler = new Handler();
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.addressListView)
	private ListView addressListView;
	@InjectView(R.id.keyWord)
	private TextView keyWord;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllView;
	@InjectView(R.id.letterShow)
	private TextView letterShow;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;
	@InjectParamThis(ProgressDialog.class)
	private ProgressDialog progressDlg;
	/**
	 * Maps a letter-bar header name to its row in baseMenuDtoList. It stays null until the first
	 * contact list is built, which the letter handler checks before using it.
	 */
	private HashMap<String, Integer> indexMap;
	private List<Clazz> classList = new ArrayList<Clazz>();// 班级列表
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();// 联系人列表
	private AddressAdapter addressAdapter;
	private boolean isForward;// 是否转发
	/**
	 * These forward extras are read only when isForward is true. msgDetailToId is also passed to
	 * ChatActivity in the non-forward paths.
	 */
	private String msgDetailId;
	private String msgDetailToId;
	private String forwardType;
	/**
	 * Holds the tab labels in class order, so index i matches classList.get(i), as setSelector
	 * relies on.
	 */
	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	/**
	 * The same instance is handed to every AddressAdapter built here. The confirm handler reads it
	 * to choose between a private chat and a group.
	 */
	private final List<EtohUser> selectedUserList = new ArrayList<EtohUser>();// 已经选择的联系人列表
	/**
	 * Starts from the is_selected extra and becomes true on the first press of the right button.
	 * It is passed to each new adapter.
	 */
	private boolean isShowSelect = false;
	private String groupId;// 决定确定按钮的行为：不带群则私聊或新建群，有群则增加群成员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		// Must run before initWidgits, which reads groupId, isForward and isShowSelect to set up
		// the button and the adapters.
		initParam();
		initWidgits();
	}

	public void initParam() {
		isForward = getIntent().getBooleanExtra("isForward", false);
		if (isForward) {
			msgDetailId = getIntent().getStringExtra("msgDetailId");
			msgDetailToId = getIntent().getStringExtra("msgDetailToId");
			forwardType = getIntent().getStringExtra("forwardType");
		}
		
		isShowSelect = getIntent().getBooleanExtra("is_selected", false);
		// A null groupId makes the confirm button start a chat. A non-null one makes it add the
		// selection to that group.
		groupId = getIntent().getStringExtra("groupId");
	}

	/**
	 * 初始化组件
	 */
	private void initWidgits() {
		letterSearchBar.setVisibility(View.VISIBLE);
		title.setText("班级私聊");
		
		if(groupId != null) {
			// Pre-setting the tag makes the first press of rightBtn go straight to the confirm
			// branch of MulSelConfirmBtnListener instead of switching into selection mode.
			rightBtn.setTag("true");
			rightBtn.setText("确定");
		} else {
			rightBtn.setText("发起群聊");
		}
		rightBtn.setVisibility(View.VISIBLE);
		
		returnBtn.setVisibility(View.VISIBLE);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		selectAllView.setVisibility(View.GONE);
		// 1：学生，2：教师，3：家长
		switch (getLoginedUser().getUserType().getValue()) {
		case 1:
			@SuppressWarnings("unchecked")
			List<Clazz> cacheList = (List<Clazz>) CacheUtils.getObjectFromCache("student.addressbook" + getLoginedUser().getAccountId() + getLoginedUser().getClassId());
			if (Validators.isEmpty(cacheList)) {
				Params param = new Params();
				param.setObject(getLoginedUser());
				StudentAddressBookTask studentAddressBookTask = new StudentAddressBookTask(this, true);
				studentAddressBookTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					public void successCallback(Result result) {
						@SuppressWarnings("unchecked")
						List<Clazz> cacheList = (List<Clazz>) result.getObject();
						// Stores the fetched classes under the same key, so later visits take the
						// cached branch.
						CacheUtils.setObjectToCache("student.addressbook" + getLoginedUser().getAccountId() + getLoginedUser().getClassId(), cacheList);
						classList = cacheList;
						setAdapter();
					}
				});
				studentAddressBookTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					// The failure callback does nothing: classList stays as it was and setAdapter
					// is not called.
					public void failCallback(Result result) {
					}
				});
				studentAddressBookTask.execute(param);
			} else {
				classList = cacheList;
				setAdapter();
			}
			break;
		case 2:
			@SuppressWarnings("unchecked")
			List<Clazz> cacheListTeacher = (List<Clazz>) CacheUtils.getObjectFromCache("teacher.addressbook" + getLoginedUser().getAccountId() + getLoginedUser().getClassId());
			if (Validators.isEmpty(cacheListTeacher)) {
				Params param = new Params();
				param.setObject(getLoginedUser());
				TeacherAddressBookTask teacherAddressBookTask = new TeacherAddressBookTask(this, true);
				teacherAddressBookTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					public void successCallback(Result result) {
						@SuppressWarnings("unchecked")
						List<Clazz> cacheList = (List<Clazz>) result.getObject();
						CacheUtils.setObjectToCache("teacher.addressbook" + getLoginedUser().getAccountId() + getLoginedUser().getClassId(), cacheList);
						classList = cacheList;
						setAdapter();
					}
				});
				teacherAddressBookTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					public void failCallback(Result result) {
					}
				});
				teacherAddressBookTask.execute(param);
			} else {
				classList = cacheListTeacher;
				setAdapter();
			}
			break;
		case 3:
			@SuppressWarnings("unchecked")
			List<Clazz> cacheListParent = (List<Clazz>) CacheUtils.getObjectFromCache("parent.addressbook" + getLoginedUser().getAccountId() + getLoginedUser().getClassId());
			if (Validators.isEmpty(cacheListParent)) {
				Params param = new Params();
				param.setObject(getLoginedUser());
				ParentAddressBookTask parentAddressBookTask = new ParentAddressBookTask(this, true);
				parentAddressBookTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					public void successCallback(Result result) {
						@SuppressWarnings("unchecked")
						List<Clazz> cacheList = (List<Clazz>) result.getObject();
						CacheUtils.setObjectToCache("parent.addressbook" + getLoginedUser().getAccountId() + getLoginedUser().getClassId(), cacheList);
						classList = cacheList;
						setAdapter();
					}
				});
				parentAddressBookTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					public void failCallback(Result result) {
					}
				});
				parentAddressBookTask.execute(param);
			} else {
				classList = cacheListParent;
				setAdapter();
			}
			break;
		// Any other user type loads no contacts and builds no adapter.
		default:
			break;
		}

		letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
			@Override
			public void letterChange(String letter) {
				LogUtils.debug("按下字母索引［" + letter + "]");

				if (indexMap != null) {
					Integer position = indexMap.get(letter);

					// A letter with no header in indexMap becomes -1, which is passed to
					// setSelection unchanged. For example, with header A at row 0 and header B at
					// row 3, pressing B selects row 3.
					position = position == null ? -1 : position;
					addressListView.setSelection(position);
					letterShow.setVisibility(View.VISIBLE);
					letterShow.setText(letter);
				}
			}
		});

		letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {
			@Override
			public void dismiss() {
				letterShow.setVisibility(View.GONE);
			}
		});

		keyWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + s.toString());
				// An empty keyword rebuilds the adapter over the current tab's full list, since
				// the adapter was last given search results.
				if (Validators.isEmpty(s.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					if (isForward) {
						addressAdapter = new AddressAdapter(AddressBookActivity.this, getLoginedUser(), baseMenuDtoList, selectedUserList, isShowSelect, isForward, msgDetailId, msgDetailToId, forwardType);
					} else {
						addressAdapter = new AddressAdapter(AddressBookActivity.this, getLoginedUser(), baseMenuDtoList, selectedUserList, isShowSelect);
					}
					addressListView.setAdapter(addressAdapter);
					letterSearchBar.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					letterSearchBar.setVisibility(View.GONE);
					// Searches only the current tab's baseMenuDtoList, not every class. The result
					// is kept in searchList so the confirm button can show it again after
					// rebuilding the adapter.
					searchList = AdressSearch.search(s, baseMenuDtoList);
					LogUtils.debug("SEARCH RESULT:" + "searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
					if (searchList.size() > 0) {
						noResult.setVisibility(View.GONE);
						addressListView.setVisibility(View.VISIBLE);
						addressAdapter.notifyDataSetChanged(searchList);
					} else {
						// With no match the list is hidden rather than emptied, so the adapter
						// still holds the previous rows.
						noResult.setVisibility(View.VISIBLE);
						addressListView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the full list and the
				// letter bar.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
		});

		rightBtn.setOnClickListener(MulSelConfirmBtnListener);
	}

	/**
	 * 群发选择中的确定按钮监听
	 */
	View.OnClickListener MulSelConfirmBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			// A null tag marks the first press, which only switches into selection mode and
			// relabels the button. A later press, or the first when groupId pre-set the tag, acts
			// on the selection.
			if (btn.getTag() == null) {
				btn.setTag("true");
				btn.setText("确定");
				isShowSelect = true;
				// Rebuilding the adapter with isShowSelect on also resets the view to the first
				// class tab. If the search box still holds a keyword, its last result list is
				// then shown again.
				setAdapter();
				if (addressListView.getAdapter() != null && searchList != null && !Validators.isEmpty(keyWord.getText().toString())) {
					((AddressAdapter) addressListView.getAdapter()).notifyDataSetChanged(searchList);
				}
			} else {
				// 建群
				Set<String> set = new HashSet<String>();
				// Collects the logged-in user's account id plus each selected user's, with
				// duplicates collapsed. This set is the member list sent to the server.
				set.add(getLoginedUser().getAccountId());
				for (EtohUser user : selectedUserList) {
					set.add(user.getAccountId());
				}

				// An empty selection stops here with a toast, including when adding to an existing
				// group.
				if (selectedUserList.isEmpty()) {
					ToastUtils.displayTextLong(AddressBookActivity.this, "请选择要发起聊天的用户");
					return;
				} else {
					//先存储用户
					etohUserDaoAdapter.addOrModifyEtohUsers(selectedUserList.toArray(new EtohUser[selectedUserList.size()]));
				}

				// Exactly one selected user and no target group opens a private chat directly,
				// with no network check or background thread.
				if (selectedUserList.size() == 1 && StringUtils.isEmpty(groupId)) {
					EtohUser user = selectedUserList.get(0);
					// Makes sure a conversation entry exists for this user before ChatActivity
					// opens.
					msgListDaoAdapter.addMsgListIfNotExists(new MsgList(user.getAccountId(), ToType.USER.getValue(), getLoginedUser().getAccountId()));
					Intent intent = new Intent();
					intent.setClass(AddressBookActivity.this, ChatActivity.class);
					intent.putExtra("msgDetailToId", msgDetailToId);
					intent.putExtra("toType", ToType.USER.getValue());
					intent.putExtra("toId", user.getAccountId());
					intent.putExtra("to.user", user);
					startActivity(intent);
				} else {
					//多人操作需要有网络
					if (!ContextUtils.hasNetwork(AddressBookActivity.this)) {
						ToastUtils.displayTextLong(AddressBookActivity.this, "请先连接WIFI或蜂窝网络");
						return;
					}
					
					// Shown here and dismissed in the thread's finally block through
					// dismissProgressDlg, whichever path the thread takes.
					progressDlg.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
					try {
						// With no target group, a local group with exactly the same members is
						// reused before the server is asked to create one.
						if(StringUtils.isEmpty(groupId)) {//新建群
							StringBuilder sb = new StringBuilder();
							List<String> groupIds = new ArrayList<String>();
							groupIds.add(getLoginedUser().getAccountId());
							for (EtohUser user : selectedUserList) {
								if (user == null || Validators.isEmpty(user.getAccountId())) {
									continue;
								}
								groupIds.add(user.getAccountId());
							}

							// Sorting makes the hash independent of selection order. A user u1 who
							// selects u3 and then u2 gets the sorted list u1, u2, u3, which
							// concatenates to u1u2u3 before MD5 hashing, the same as for any other
							// order.
							Collections.sort(groupIds);
							for (String accountId : groupIds) {
								sb.append(accountId);
							}
							String groupMemberHash = SecurityUtils.encodeByMD5(sb.toString());
							// A stored group matches only if its member hash equals this one.
							MsgGroup existGroup = msgGroupDaoAdapter.getGroupByHash(groupMemberHash);
							if (existGroup != null) {
								msgListDaoAdapter.addMsgListIfNotExists(new MsgList(existGroup.getId(), ToType.GROUP.getValue(), getLoginedUser().getAccountId()));
								if (isForward) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											// The forward prompt creates a dialog, so it is posted
											// to the UI thread through handler.
											forwardAlert(existGroup.getId());
										}
									});
								} else {
									Intent intent = new Intent();
									intent.setClass(AddressBookActivity.this, ChatActivity.class);
									intent.putExtra("msgDetailId", msgDetailId);
									intent.putExtra("msgDetailToId", msgDetailToId);
									intent.putExtra("toType", ToType.GROUP.getValue());
									intent.putExtra("toId", existGroup.getId());
									startActivity(intent);
								}
							} else {
								// The new group's name is the single selected name, or the first
								// two selected names joined by 、 and followed by 等; selecting A, B
								// and C gives A、B等.
								StringBuilder sb1 = new StringBuilder();
								if (selectedUserList.size() == 1) {
									sb1.append(selectedUserList.get(0).getName());
								} else {
									sb1.append(selectedUserList.get(0).getName());
									sb1.append("、");
									sb1.append(selectedUserList.get(1).getName());
									sb1.append("等");
								}
								
								// Blocks this background thread until the server replies or the
								// 20000 timeout passes. A timeout reaches the TimeoutException
								// catch below.
								AbstractMessage respMessage = MsgClient.getInstance().sendMessage2WaitResponse(null, new GroupCreateMessage(true, "", new ArrayList<String>(set), sb1.toString()), 20000L);
								// For any other response type nothing happens beyond dismissing
								// the progress dialog.
								if (respMessage instanceof GroupCreateRespMessage) {
									GroupCreateRespMessage groupCreateRespMessage = (GroupCreateRespMessage) respMessage;
									if (groupCreateRespMessage.isSuccess()) {
										// The group, its members (the id set, replacing any
										// earlier members) and a conversation entry are stored
										// before the chat or forward prompt opens, so forwardAlert
										// can read the group's name.
										msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(groupCreateRespMessage.getGroupId(), sb1.toString(), groupCreateRespMessage.getGroupMemberHash()));
										msgGroupMemberDaoAdapter.removeAndAddGroupMembers(groupCreateRespMessage.getGroupId(), set);
										
										msgListDaoAdapter.addMsgListIfNotExists(new MsgList(groupCreateRespMessage.getGroupId(),
												ToType.GROUP.getValue(), getLoginedUser().getAccountId()));
										
										if (isForward) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													forwardAlert(groupCreateRespMessage.getGroupId());
												}
											});
										} else {
											Intent intent = new Intent();
											intent.setClass(AddressBookActivity.this, ChatActivity.class);
											intent.putExtra("msgDetailToId", msgDetailToId);
											intent.putExtra("toType", ToType.GROUP.getValue());
											intent.putExtra("toId", groupCreateRespMessage.getGroupId());
											startActivity(intent);
										}
										
									} else {
										ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
									}
								}
							}
						} else {
							// Adding to an existing group sends the same message type with false,
							// the groupId and an empty name.
							AbstractMessage respMessage = MsgClient.getInstance().sendMessage2WaitResponse(null, new GroupCreateMessage(false, groupId, new ArrayList<String>(set), ""), 20000L);
							if (respMessage instanceof GroupCreateRespMessage) {
								GroupCreateRespMessage groupCreateRespMessage = (GroupCreateRespMessage) respMessage;
								if (groupCreateRespMessage.isSuccess()) {
									//增加群成员
									msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(groupCreateRespMessage.getGroupId(), set);
									// Sets the group conversation's modify time to now, then
									// finishes this screen on the UI thread.
									msgListDaoAdapter.modifyModifyTime(groupCreateRespMessage.getGroupId(), ToType.GROUP.getValue(), getLoginedUser().getAccountId(), new Date());
									
									handler.post(new Runnable() {
										@Override
										public void run() {
											AddressBookActivity.this.finish();
										}
									});
								} else {
									ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
								}
							}
						}
					} catch(TimeoutException e) {
						// A timeout only shows a toast; nothing has been stored locally on this
						// path.
						ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理超时,请稍后重试", handler);
					} finally {
						dismissProgressDlg();
					}
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Asks whether to forward the stored message to the given group. Confirming copies it as a new
	 * outgoing group message, and either button finishes the activity. The group must already be
	 * stored locally, because its name is shown in the prompt, and the message is looked up by
	 * msgDetailId before the dialog appears.
	 */
	private void forwardAlert(String groupIdForward) {
		MsgGroup group = msgGroupDaoAdapter.getGroup(groupIdForward);
		MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(msgDetailId);
		CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(AddressBookActivity.this, R.style.dialog, "确定转发给:" + group.getName(), "确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean result = false;
				// IMAGE and TEXT copy the original content. HOMEWORK, and the case where no local
				// message is found, send msgDetailId as content instead. Any other type sends
				// nothing and reports failure.
				if (msgDetail != null) {
					if (msgDetail.getMsgType() == MsgType.IMAGE.getValue()) {
						MsgDetail msgDetailForward = new MsgDetail(UUIDUtils.createId(), loginedUser.getAccountId(), "", ToType.GROUP.getValue(), groupIdForward, true, MsgType.IMAGE.getValue(), msgDetail.getContent(), new Date(new Date().getTime()), true, false, "");
						// Images also carry the string FileUtils.getDrawableString derives from
						// the original content.
						msgDetailForward.setContentObj(FileUtils.getDrawableString(msgDetail.getContent()));
						result = ChatActivityHelper.sendMessage(msgDetailForward, msgDetailDaoAdapter, loginedUser, msgListDaoAdapter);
					} else if (msgDetail.getMsgType() == MsgType.TEXT.getValue()) {
						MsgDetail msgDetailForward = new MsgDetail(UUIDUtils.createId(), loginedUser.getAccountId(), "", ToType.GROUP.getValue(), groupIdForward, true, MsgType.TEXT.getValue(), msgDetail.getContent(), new Date(new Date().getTime()), true, false, "");
						result = ChatActivityHelper.sendMessage(msgDetailForward, msgDetailDaoAdapter, loginedUser, msgListDaoAdapter);
					} else if (msgDetail.getMsgType() == MsgType.HOMEWORK.getValue()) {
						MsgDetail msgDetailForward = new MsgDetail(UUIDUtils.createId(), loginedUser.getAccountId(), "", ToType.GROUP.getValue(), groupIdForward, true, MsgType.HOMEWORK.getValue(), msgDetailId, new Date(new Date().getTime()), true, false, "");
						result = ChatActivityHelper.sendMessage(msgDetailForward, msgDetailDaoAdapter, loginedUser, msgListDaoAdapter);
					}
				} else {
					MsgDetail msgDetailForward = new MsgDetail(UUIDUtils.createId(), loginedUser.getAccountId(), "", ToType.GROUP.getValue(), groupIdForward, true, MsgType.HOMEWORK.getValue(), msgDetailId, new Date(new Date().getTime()), true, false, "");
					result = ChatActivityHelper.sendMessage(msgDetailForward, msgDetailDaoAdapter, loginedUser, msgListDaoAdapter);
				}
				// The boolean from ChatActivityHelper.sendMessage picks the success or failure
				// toast, and the activity finishes either way.
				isForward = false;
				String sendResultText = result ? "发送成功" : "发送失败";
				ToastUtils.displayTextShort(AddressBookActivity.this, sendResultText);
				finish();
				dialog.cancel();
			}
		}, "取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void dismissProgressDlg() {
		// Posts the dismissal through handler because this is called from the group thread's
		// finally block.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDlg.dismiss();
			}
		});
	}

	/**
	 * 获取联系人的数据
	 * 
	 * @param eltohUsers
	 */
	private void getBaseMenuDtoList(List<EtohUser> eltohUsers) {
		// Builds a new list rather than clearing the old one, so an adapter holding the old list
		// keeps it until it is handed the new one. Every user starts unselected.
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser etohUser : eltohUsers) {
			baseMenuDtoList.add(new SelectionMenuDto(etohUser, false));
		}

		// Sorting by first letter gives the display order. The loop then records each
		// SplitMenuDto's name and row in indexMap; a sorted list of A header, user, user, B header
		// gives A→0 and B→3.
		baseMenuDtoList = new FriendModel(this).sortByFirstLetterList(baseMenuDtoList);
		indexMap = new HashMap<String, Integer>();
		for (int i = 0, length = baseMenuDtoList.size(); i < length; i++) {
			BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
			if (baseMenuDto instanceof SplitMenuDto) {
				SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
				indexMap.put(splitMenuDto.getName(), i);
			}
		}
	}

	/**
	 * 绘制分组顶部滚动TAB标签
	 * 
	 * @param classes
	 */
	private void getTab(List<Clazz> classes) {
		// Clearing both the views and textViews keeps textViews the same size as classList for
		// setSelector.
		txlTabs.removeAllViews();
		textViews.clear();
		for (int i = 0; i < classes.size(); i++) {
			LinearLayout tab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			TextView txt = (TextView) tab.findViewById(R.id.tabTextView);
			txt.setText(classes.get(i).getName());
			// The loop variable i cannot be captured by the listener, so this tab's index is
			// copied into a local.
			int id = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tab click reloads that class's users into baseMenuDtoList, hands them to
					// the current adapter and scrolls to the top. Any search keyword is not
					// reapplied.
					setSelector(id);
					addressAdapter.notifyDataSetChanged(baseMenuDtoList);
					addressListView.setSelection(0);
				}
			});

			txlTabs.addView(tab);
			textViews.add(txt);
		}
	}

	/**
	 * Highlights the tab at position, resets the others and loads that class's users. position
	 * must be below classList.size(), and textViews must have been built from the same classList
	 * by getTab.
	 */
	public void setSelector(int position) {
		for (int i = 0; i < classList.size(); i++) {
			if (position == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_tab_text_sel));
				getBaseMenuDtoList(classList.get(position).getEtohUserList());
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_light_black1));
			}
		}
	}

	/**
	 * 绘制联系人列表
	 */
	private void setAdapter() {
		// Starts from the first class, or an empty list when there are no classes, then builds the
		// tabs. setSelector(0) reloads class 0 while highlighting its tab.
		if (!Validators.isEmpty(classList)) {
			getBaseMenuDtoList(classList.get(0).getEtohUserList());
		} else {
			getBaseMenuDtoList(new ArrayList<EtohUser>());
		}
		getTab(classList);
		setSelector(0);
		// A fresh adapter is built each time so it picks up the current isShowSelect. Forward mode
		// also passes the forward extras.
		if (isForward) {
			addressAdapter = new AddressAdapter(this, getLoginedUser(), baseMenuDtoList, selectedUserList, isShowSelect, isForward, msgDetailId, msgDetailToId, forwardType);
		} else {
			addressAdapter = new AddressAdapter(this, getLoginedUser(), baseMenuDtoList, selectedUserList, isShowSelect);
		}
		addressListView.setAdapter(addressAdapter);
	}

	@Override
	protected void onDestroy() {
		LogUtils.debug("AddressBookActivity onDestroy");
		super.onDestroy();
	}
}
