/*
 * Lets the user pick members of one group to @-mention. It reads the group id and the
 * already-mentioned account ids from the launching intent. Group members other than the current
 * user become selectable rows, which a name search box filters. The adapter's callback collects
 * newly ticked users. On confirm, the old and new ids together must not exceed MAX_NUM, and the
 * "@name " text plus the new ids go back through the launching intent with RESULT_OK.
 */
package net.quatenex.szxy.nx.android.activity.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.AddressAdapter;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.SelectionMenuDto;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

/**
 * 群内@选择人
 * 
 * 
 */
public class GroupAtSelectActivity extends BaseActivity {

	/**
	 * The limit covers the union of previously mentioned and newly ticked ids, not just the new
	 * ones.
	 */
	public static final int MAX_NUM = 10;// 选择@的人最大数
	@InjectView(R.id.keyWord)
	private TextView keyWord;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.addressListView)
	private ListView addressListView;
	@InjectView(R.id.selectedNumText2)
	private TextView selectedNumText;
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	@InjectView(R.id.nullImage)
	private ImageView imageView;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllViewLayout;
	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;

	private AddressAdapter addressAdapter;
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	private List<EtohUser> receiverList = new ArrayList<EtohUser>();
	private List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();
	private List<EtohUser> newSelectedReceiverList = new ArrayList<EtohUser>();

	private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
	private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		initWidgits();
	}

	// 初始化元件
	private void initWidgits() {
		title.setText("选择回复的人");
		keyWord.setHint(R.string.qing_shu_rxm);
		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		letterSearchBar.setVisibility(View.GONE);
		selectAllViewLayout.setVisibility(View.VISIBLE);
		// 构造收件人列表
		String groupId = getIntent().getStringExtra("groupId");
		List<String> userIds = msgGroupMemberDaoAdapter.getMemberAccountIds(groupId);// 群内成员
		// 剔除自己
		if (null != userIds && userIds.contains(getLoginedUser().getAccountId())) {
			// The current user is removed so they cannot mention themselves. The String argument
			// selects remove(Object), which drops the first matching id.
			userIds.remove(getLoginedUser().getAccountId());
		}
		receiverList = etohUserDaoAdapter.getEtohUserList(userIds.toArray(new String[userIds.size()]));

		// 已选@用户
		ArrayList<String> selectedIds = getIntent().getStringArrayListExtra("selectedIds");
		// The caller must supply the selectedIds extra, since its size and contents are read here
		// and again when the selection is confirmed.
		selectedReceiverList = etohUserDaoAdapter.getEtohUserList(selectedIds.toArray(new String[selectedIds.size()]));
		showReceiverList();// 成员列表
		getSelectedNum();// 显示数量
		// 搜索框--查询用户
		keyWord.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + s.toString());
				// 空字符，恢复默认列表
				if (StringUtils.isEmpty(s.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					addressAdapter.notifyDataSetChanged(baseMenuDtoList);
				} else {
					clearBtn.setVisibility(View.VISIBLE);

					List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
					for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
						String name = "";
						if (baseMenuDto instanceof SelectionMenuDto) {
							name = ((SelectionMenuDto) baseMenuDto).getUser().getName();
						}
						// The match is a case-sensitive substring of the user's name. Rows that
						// are not SelectionMenuDto keep the empty name, and a non-empty query
						// never matches them.
						if (name.contains(s)) {
							searchList.add(baseMenuDto);
						}
					}
					if (searchList.size() > 0) {
						LogUtils.debug("SEARCH RESULT:" + "searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
						noResult.setVisibility(View.GONE);
						addressListView.setVisibility(View.VISIBLE);
						addressAdapter.notifyDataSetChanged(searchList);
					}
					else
					{
						addressListView.setVisibility(View.INVISIBLE);
						noResult.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// 清空搜索
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, whose empty branch restores the full
				// list, so this handler only has to reset the widgets.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
				noResult.setVisibility(View.GONE);
			}
		});
		// 确认
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set<String> ids = new HashSet<>();
				ArrayList<String> newSelectedIds = new ArrayList<>();
				StringBuilder newSelectedNames = new StringBuilder();
				if (!Validators.isEmpty(newSelectedReceiverList)) {
					for (EtohUser user : newSelectedReceiverList) {
						// Each new user adds "@name " with a trailing space. For example, ticking
						// users A and B gives "@A @B ".
						newSelectedNames.append("@" + user.getName() + " ");
						newSelectedIds.add(user.getAccountId());
					}
				}
				ids.addAll(selectedIds);
				ids.addAll(newSelectedIds);
				// A HashSet counts each id once. For example, 7 existing plus 4 new distinct ids
				// gives 11 and is rejected, but if one new id was already selected the total is 10
				// and passes.
				if (ids.size() > MAX_NUM) {
					ToastUtils.displayTextShort(GroupAtSelectActivity.this, "选择提醒的人不能超过" + MAX_NUM + "个");
				} else {
					// The results are written into the intent that started this activity, and that
					// same intent is returned to the caller.
					getIntent().putExtra("selectedNames", newSelectedNames.toString());
					getIntent().putStringArrayListExtra("newSelectedIds", newSelectedIds);
					setResult(RESULT_OK, getIntent());
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					finish();
				}
			}
		});
	}

	// 显示收件人列表
	private void showReceiverList() {
		if (Validators.isEmpty(selectedReceiverList)) {
			// An empty result is replaced with a new list, so the adapter always receives a
			// non-null list it can track selections in.
			selectedReceiverList = new ArrayList<EtohUser>();
		}
		// This rebuilds baseMenuDtoList, so it must run before the adapter is built, or the
		// adapter and the search would use different lists.
		getBaseMenuDtoList(receiverList);
		addressAdapter = new AddressAdapter(this, getLoginedUser(), baseMenuDtoList, selectedReceiverList,
				new AddressAdapter.SelectedUsersNumChangeListener() {
					@Override
					public void changeSelectedUserNum(EtohUser user, boolean flag) {
						// The callback keeps newSelectedReceiverList free of duplicates, adding on
						// tick and removing on untick, then refreshes the count label.
						if (flag) {
							if (!newSelectedReceiverList.contains(user)) {
								newSelectedReceiverList.add(user);
							}
						} else {
							if (newSelectedReceiverList.contains(user)) {
								newSelectedReceiverList.remove(user);
							}
						}
						getSelectedNum();
					}

				}, true, false, true, true);
		addressListView.setAdapter(addressAdapter);
	}

	// 构造数据
	private void getBaseMenuDtoList(List<EtohUser> selectedReceiverArgs) {
		// A new list is assigned instead of clearing the old one. Each user is wrapped in a
		// SelectionMenuDto that starts with its flag set to false.
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser receiverId : selectedReceiverArgs) {
			SelectionMenuDto selectionMenuDto = new SelectionMenuDto(receiverId, false);
			baseMenuDtoList.add(selectionMenuDto);
		}
	}

	// 获取选择人数
	private void getSelectedNum() {
		// The count shown is the size of selectedReceiverList, with the number wrapped in a
		// coloured font tag rendered as HTML.
		TextViewHtmlUtils.setTextByHtml(selectedNumText, "已选" + "<font color='#f5696c'>" +String.valueOf(selectedReceiverList.size()) + "</font>" + "人");
	}
}
