/*
 * Lets the user pick message receivers from class rosters, one tab per class, and returns the
 * picks to the calling activity. The class list comes from a cache keyed by the logged-in account.
 * On a cache miss it comes from ReceiverListTask, which then stores it in that cache. Either way
 * the same setup follows: build rows for the first class, inflate the tabs, restore per-class
 * state from the launching intent, select tab 0, then create the adapter. Two maps keyed by the
 * tab position as a string hold each class's selected users and its all-selected flag, and
 * textViewPosition names the tab that every handler acts on.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.AddressAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.ReceiverListTask;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.SelectionMenuDto;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

/**
 * 选择接收人
 */
public class SelectReceiverActivity extends BaseActivity {

	/**
	 * Hides Activity.RESULT_OK, which is -1, so setResult in the confirm handler sends 1; a caller
	 * must compare against this class's constant.
	 */
	public final static int RESULT_OK = 1;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.addressListView)
	private ListView parentListView;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;
	// 显示班级选中位置的布局
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	// 当前班级的position
	private String textViewPosition = "";
	@InjectView(R.id.keyWord)
	private TextView keyWord;// 搜索框
	@InjectView(R.id.nullImage)
	private ImageView imageView;
	// 列表无查询结果时
	@InjectView(R.id.noResult)
	private TextView noResult;

	/**
	 * Rows for the selected tab only; getBaseMenuDtoList replaces it with a new list on each tab
	 * change, and the search filter reads it as the unfiltered source.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	// 全选布局
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllViewLayout;
	// 全选CheckBox
	@InjectView(R.id.selectAllCheckBox)
	private CheckBox selectAllCheckBox;
	// 全选text
	@InjectView(R.id.selectAllText)
	private TextView selectAllText;
	// 已选中人数
	@InjectView(R.id.selectedNumText)
	private TextView selectedNumText;
	// 所有班级
	private List<Clazz> classList = new ArrayList<Clazz>();
	// 当前班级的接收人
	private List<EtohUser> receiverList = new ArrayList<EtohUser>();
	// 班级全选map
	@SuppressLint("UseSparseArrays")
	private Map<String, Boolean> classId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Selected users per tab, keyed like classId2IsAllSelectedMap by the tab position as a string
	 * ("0", "1", ...), not by a class id; filled in showReceiverList and summed over all keys by
	 * getSelectedNum.
	 */
	private Map<String, List<EtohUser>> classId2SelectedParentMap = new HashMap<String, List<EtohUser>>();
	// 适配器
	private AddressAdapter addressAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		initWidgits();
	}

	private void initWidgits() {
		title.setText("选择收件人");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		letterSearchBar.setVisibility(View.GONE);
		selectAllViewLayout.setVisibility(View.VISIBLE);

		// 获取已选中的人员
		getSelectedNum(classId2SelectedParentMap);
		// The cache key joins a fixed prefix with the account id, so each account has its own
		// class list; getClassList writes the same key even for an empty list, which then shows
		// the empty image here without a new fetch.
		Object cacheObject = CacheUtils.getObjectFromCache("dailyperformance.class" + getLoginedUser().getAccountId());
		if (cacheObject != null) {
			classList = (List<Clazz>) cacheObject;
			if (classList.size() > 0) {
				receiverList = classList.get(0).getEtohUserList();
				getBaseMenuDtoList(receiverList);
				// getTabs must run before setSelector, because setSelector reads textViews by tab
				// index.
				getTabs(classList);
				// 全选信息
				Bundle bundle = getIntent().getBundleExtra("classId2IsAllSelectedMap");
				if (bundle != null) {
					// Restores the all-selected flags the caller got back from an earlier confirm;
					// without them each tab index starts false.
					for (String classId : bundle.keySet()) {
						classId2IsAllSelectedMap.put(classId, bundle.getBoolean(classId));
					}
				} else {
					for (int i = 0; i < classList.size(); i++) {
						classId2IsAllSelectedMap.put(String.valueOf(i), false);
					}
				}
				// setSelector(0) must come before showReceiverList: it sets textViewPosition to
				// "0", the key the adapter's initial selection and its callbacks read, and it
				// rebuilds baseMenuDtoList for class 0.
				setSelector(0);
				showReceiverList(receiverList);
			} else {
				parentListView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		} else {
			// On a cache miss the same setup runs later, in the task's success callback.
			getClassList();
		}

		// 搜索联系人
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + sequence.toString());
				// An empty query restores the full row list of the current tab.
				if (StringUtils.isEmpty(sequence.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					parentListView.setVisibility(View.VISIBLE);
					if (addressAdapter != null) {
						addressAdapter.notifyDataSetChanged(baseMenuDtoList);
					}
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
					// Keeps rows whose user name or phone contains the query as a case-sensitive
					// substring, so "Li" keeps "Li Ming" but not "li ming"; rows that are not
					// SelectionMenuDto never match a non-empty query because both strings stay
					// empty.
					for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
						String receiverName = "";
						String receiverPhone = "";
						if (baseMenuDto instanceof SelectionMenuDto) {
							SelectionMenuDto selection = (SelectionMenuDto) baseMenuDto;
							receiverName = selection.getUser().getName();
							receiverPhone = selection.getUser().getPhone();
						}
						if (receiverName.contains(sequence) || receiverPhone.contains(sequence)
								|| sequence == null || "".equals(sequence)) {
							searchList.add(baseMenuDto);
						}
					}
					// With no match the list is hidden and the no-result text shown; the adapter
					// keeps its previous data.
					if (searchList.size() > 0) {
						LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
						noResult.setVisibility(View.GONE);
						parentListView.setVisibility(View.VISIBLE);
						addressAdapter.notifyDataSetChanged(searchList);
					} else {
						parentListView.setVisibility(View.INVISIBLE);
						noResult.setVisibility(View.VISIBLE);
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
				// Setting empty text fires onTextChanged with an empty sequence, which restores
				// the full list.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
				noResult.setVisibility(View.GONE);
			}
		});

		// 全选操作
		selectAllCheckBox.setVisibility(View.VISIBLE);
		selectAllText.setVisibility(View.VISIBLE);
		selectedNumText.setVisibility(View.VISIBLE);
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking copies the current class's whole roster into a new list for this tab;
				// unchecking replaces the tab's list with an empty one, which also drops users
				// picked one by one.
				if (((CheckBox) v).isChecked()) {
					if (classList.size() > 0) {
						List<EtohUser> userList = new ArrayList<EtohUser>();
						// textViewPosition holds the tab index set by setSelector, so parseInt
						// yields the matching classList index.
						userList.addAll(classList.get(Integer.parseInt(textViewPosition)).getEtohUserList());
						classId2IsAllSelectedMap.put(textViewPosition, true);
						classId2SelectedParentMap.put(textViewPosition, userList);
					}
				} else {
					if (classList.size() > 0) {
						classId2IsAllSelectedMap.put(textViewPosition, false);
						classId2SelectedParentMap.put(textViewPosition, new ArrayList<EtohUser>());
					}
				}
				// Recounts across all tabs, then redraws rows against the current tab's selection.
				getSelectedNum(classId2SelectedParentMap);
				if (addressAdapter != null) {
					addressAdapter.notifyDataSetChanged(baseMenuDtoList, classId2SelectedParentMap.get(textViewPosition));
				}
			}
		});

		// 确定操作
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Each map goes into its own Bundle, one entry per tab key, under the extra names
				// initWidgits and showReceiverList read back, so reopening with these extras
				// restores the selection.
				if (classId2SelectedParentMap.size() != 0) {
					Bundle bundle1 = new Bundle();
					for (String classId : classId2SelectedParentMap.keySet()) {
						bundle1.putSerializable(classId, (Serializable) classId2SelectedParentMap.get(classId));
					}
					intent.putExtra("classId2SelectedParentMap", bundle1);
				}
				if (classId2IsAllSelectedMap.size() != 0) {
					Bundle bundle2 = new Bundle();
					for (String classId : classId2IsAllSelectedMap.keySet()) {
						bundle2.putBoolean(classId, classId2IsAllSelectedMap.get(classId));
					}
					intent.putExtra("classId2IsAllSelectedMap", bundle2);
				}
				// overridePendingTransition is called after setResult and before finish to set the
				// exit animation.
				setResult(RESULT_OK, intent);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		});
	}

	/**
	 * Description: 获取班级列表，改变classList
	 */
	private void getClassList() {
		Params params = new Params();
		params.setObject(getLoginedUser());
		ReceiverListTask receiverListTask = new ReceiverListTask(SelectReceiverActivity.this, true);
		receiverListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// The result object is cast unchecked to a class list and cached before use, so
				// later openings skip the fetch.
				List<Clazz> data = (List<Clazz>) result.getObject();
				CacheUtils.setObjectToCache("dailyperformance.class" + getLoginedUser().getAccountId(), data);
				classList = data;
				// Same setup sequence as the cache branch in initWidgits; both paths need the same
				// order.
				if (classList.size() > 0) {
					receiverList = classList.get(0).getEtohUserList();
					getBaseMenuDtoList(receiverList);
					getTabs(classList);
					// 全选信息
					Bundle bundle = getIntent().getBundleExtra("classId2IsAllSelectedMap");
					if (bundle != null) {
						for (String classId : bundle.keySet()) {
							classId2IsAllSelectedMap.put(classId, bundle.getBoolean(classId));
						}
					} else {
						for (int i = 0; i < classList.size(); i++) {
							classId2IsAllSelectedMap.put(String.valueOf(i), false);
						}
					}
					setSelector(0);
					showReceiverList(receiverList);
				} else {
					parentListView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		});
		receiverListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// On failure nothing is cached, so the next opening fetches again.
				parentListView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		});
		receiverListTask.execute(params);
	}

	private void showReceiverList(List<EtohUser> thisClassUserList) {
		// Restores each tab's selected users from the caller's extras; otherwise every tab index
		// gets an empty list, so lookups by textViewPosition find a list.
		Bundle bundle3 = getIntent().getBundleExtra("classId2SelectedParentMap");
		if (bundle3 != null) {
			for (String classId : bundle3.keySet()) {
				classId2SelectedParentMap.put(classId, (List<EtohUser>) bundle3.getSerializable(classId));
			}
		} else {
			for (int i = 0; i < classList.size(); i++) {
				classId2SelectedParentMap.put(String.valueOf(i), new ArrayList<EtohUser>());
			}
		}
		// The adapter gets the current tab's selected list and two listeners; both act on
		// whichever tab textViewPosition names when they fire.
		addressAdapter = new AddressAdapter(SelectReceiverActivity.this, baseMenuDtoList, getLoginedUser(),
				classId2SelectedParentMap.get(textViewPosition),
				new AddressAdapter.SelectedUsersNumChangeListener() {
					@Override
					public void changeSelectedUserNum(EtohUser user, boolean isSelected) {
						if (isSelected) {
							// The contains checks keep each user at most once per tab, matching by
							// EtohUser equals.
							if (!classId2SelectedParentMap.get(textViewPosition).contains(user)) {
								classId2SelectedParentMap.get(textViewPosition).add(user);
							}
						} else {
							if (classId2SelectedParentMap.get(textViewPosition).contains(user)) {
								classId2SelectedParentMap.get(textViewPosition).remove(user);
							}
						}
						getSelectedNum(classId2SelectedParentMap);
					}
				},
				// 全选监听
				new AddressAdapter.IsAllSelectedChangeListener() {
					@Override
					public void changeIsAllSelected(List<EtohUser> selectedList, boolean isAllSelected) {
						// The tab is marked all-selected only when the adapter reports it and the
						// selected count equals the roster size; 30 of 30 checks the box, while a
						// report of 29 of 30 changes nothing.
						if (isAllSelected && selectedList.size() == classList.get(Integer.parseInt(textViewPosition)).getEtohUserList().size()) {
							classId2IsAllSelectedMap.put(textViewPosition, true);
							selectAllCheckBox.setChecked(true);
						} else if (!isAllSelected && selectAllCheckBox.isChecked()) {
							classId2IsAllSelectedMap.put(textViewPosition, false);
							selectAllCheckBox.setChecked(false);
						}
					}
				}, true, false, true);
		parentListView.setAdapter(addressAdapter);
		// Recounts now that the map holds a restored or empty list for each tab.
		getSelectedNum(classId2SelectedParentMap);
	}

	/**
	 * Builds a new list instead of clearing the old one, wrapping each user as an unselected
	 * SelectionMenuDto; the adapter shows it only after it is passed in through the constructor or
	 * notifyDataSetChanged.
	 */
	private void getBaseMenuDtoList(List<EtohUser> thisClassUserList) {
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser user : thisClassUserList) {
			baseMenuDtoList.add(new SelectionMenuDto(user, false));
		}
	}

	/**
	 * Inflates one tab per class into txlTabs and appends its TextView to textViews, so textViews
	 * index i matches classList index i.
	 */
	private void getTabs(List<Clazz> classList) {
		for (int i = 0; i < classList.size(); i++) {
			LinearLayout tablayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			// Copying the loop index into a final local gives each click handler its own tab
			// index.
			final int id = i;
			TextView textView = (TextView) tablayout.findViewById(R.id.tabTextView);
			textView.setText(classList.get(i).getName());
			tablayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setSelector rebuilds baseMenuDtoList first, so the refresh below passes the
					// new tab's rows with that tab's selected list; clearing the search box also
					// drops any filter.
					setSelector(id);
					keyWord.setText("");
					addressAdapter.notifyDataSetChanged(baseMenuDtoList, classId2SelectedParentMap.get(String.valueOf(id)));
					// Scrolls back to the first row.
					parentListView.setSelection(0);
				}
			});
			txlTabs.addView(tablayout);
			textViews.add(textView);
		}
	}

	/**
	 * Sets the tab that all handlers act on, syncs the all-select box from that tab's stored flag,
	 * highlights only tab id, and rebuilds baseMenuDtoList from that class's roster; textViews
	 * must already hold one entry per class.
	 */
	public void setSelector(int id) {
		textViewPosition = String.valueOf(id);
		if (classId2IsAllSelectedMap.size() != 0) {
			if (classId2IsAllSelectedMap.get(String.valueOf(id)) != null) {
				selectAllCheckBox.setChecked(classId2IsAllSelectedMap.get(String.valueOf(id)));
				getSelectedNum(classId2SelectedParentMap);
			}
		}
		for (int i = 0; i < classList.size(); i++) {
			if (id == i) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_tab_text_sel));
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				getBaseMenuDtoList(classList.get(id).getEtohUserList());
			} else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_light_black1));
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}

	/**
	 * Counts distinct users over every tab's list, so a user picked in two classes counts once: 3
	 * picks in tab 0 and 2 in tab 1 with one user shared shows 4. Duplicates are found with
	 * List.contains, so matching follows EtohUser equals, and the cost grows with the square of
	 * the selected count.
	 */
	private void getSelectedNum(Map<String, List<EtohUser>> classId2SelectedParentMap) {
		List<EtohUser> selectedLists = new ArrayList<EtohUser>();
		for (String id : classId2SelectedParentMap.keySet()) {
			List<EtohUser> selectedParentList = classId2SelectedParentMap.get(id);
			for (EtohUser etohUser : selectedParentList) {
				if (!selectedLists.contains(etohUser)) {
					selectedLists.add(etohUser);
				}
			}
		}
		// Writes the count into the label as HTML with the number coloured.
		TextViewHtmlUtils.setTextByHtml(selectedNumText, "已选<font color='#f5696c'>" + String.valueOf(selectedLists.size()) + "</font>人");
	}
}
