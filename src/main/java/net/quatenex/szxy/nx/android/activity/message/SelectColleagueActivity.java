/*
 * Lets the user pick colleagues group by group. The groups load from ColleagueListTask, the
 * incoming selection is restored against them, and a flat rows list of group headers and
 * colleagues drives the adapter. Two maps keyed by group id hold the state: the selected
 * colleagues of each group, and whether that group is fully selected. Every click updates both
 * maps, then the count text and the list, and confirm packs both maps into Bundles for the result.
 * A group's entries exist only after restoreSelection, so everything else depends on the load
 * finishing first.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.message.ColleagueListTask;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.Group;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 选择同事（给同事留言的收件人）。同事按分组列出，可逐个勾选或整组全选。
 * 传入并返回（结果码 1）两个 Bundle，键均为分组 id："groupId2SelectedReceiverListMap"（已选同事列表）
 * 和 "groupId2IsAllSelectedMap"（是否全选）。
 */
public class SelectColleagueActivity extends TitleBaseActivity {

	/** SendColleagueMessageActivity takes the result only with this code. */
	public static final int RESULT_OK = 1;

	@InjectView(R.id.colleagueListView)
	private ListView colleagueListView;

	@InjectView(R.id.noResult)
	private TextView noResult;

	@InjectView(R.id.selectedNumText)
	private TextView selectedNumText;

	/**
	 * Replaced by the task's result; until then it is empty, and so is rows.
	 */
	private List<Group> groupList = new ArrayList<Group>();

	/** One row per group header (user null) and per colleague. */
	private final List<Row> rows = new ArrayList<Row>();

	/**
	 * Recomputed by isFull after every change to the matching list, so a header shows checked only
	 * when every colleague of a non-empty group is picked.
	 */
	private final Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Holds an entry for every loaded group, an empty list when nothing is picked; toggle and the
	 * adapter read it without a null check.
	 */
	private final Map<String, ArrayList<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, ArrayList<EtohUser>>();

	private ColleagueAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_colleague);

		adapter = new ColleagueAdapter();
		colleagueListView.setAdapter(adapter);
		colleagueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes rows directly because the adapter shows rows one to one.
				Row row = rows.get(position);
				if (row.user == null) {
					// A header click flips the group: when it is full, it clears the group;
					// otherwise it selects everyone, even if some were already picked.
					setGroupAllSelected(row.group, !isAllSelected(row.group));
				} else {
					toggle(row.group, row.user);
				}
				showSelectedNum();
				adapter.notifyDataSetChanged();
			}
		});

		getColleagueList();
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("选择同事", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		}, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void getColleagueList() {
		ColleagueListTask task = new ColleagueListTask(this, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// restoreSelection must run before showColleagueList, because drawing a colleague
				// row reads that group's entry in the selected map.
				groupList = (List<Group>) result.getObject();
				restoreSelection();
				showColleagueList();
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				colleagueListView.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
				noResult.setText(result.getMessage());
			}
		});
		task.execute(new Params(getLoginedUser()));
	}

	/**
	 * Takes the selection passed in by the caller. A group marked all-selected gets all of its
	 * current colleagues; otherwise the passed colleagues that are still in the group are kept.
	 */
	@SuppressWarnings("unchecked")
	private void restoreSelection() {
		Bundle allSelectedBundle = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
		Bundle selectedBundle = getIntent().getBundleExtra("groupId2SelectedReceiverListMap");
		for (Group group : groupList) {
			ArrayList<EtohUser> selected = new ArrayList<EtohUser>();
			// getBoolean gives false for a missing key, so a group the caller never passed starts
			// from the passed list or empty.
			if (allSelectedBundle != null && allSelectedBundle.getBoolean(group.getId())) {
				selected.addAll(group.getTeacherList());
			} else if (selectedBundle != null && selectedBundle.getSerializable(group.getId()) != null) {
				List<EtohUser> passed = (List<EtohUser>) selectedBundle.getSerializable(group.getId());
				// Filtering through the group's current list drops colleagues no longer in the
				// group and keeps the group's order; contains relies on EtohUser equality.
				// Example: passed [A, X], group now [A, B] gives selected [A], not full.
				for (EtohUser user : group.getTeacherList()) {
					if (passed.contains(user)) {
						selected.add(user);
					}
				}
			}
			groupId2SelectedReceiverListMap.put(group.getId(), selected);
			groupId2IsAllSelectedMap.put(group.getId(), isFull(group, selected));
		}
	}

	private void showColleagueList() {
		// Rows are rebuilt from scratch in group order: each group header is followed by its
		// colleagues.
		rows.clear();
		for (Group group : groupList) {
			rows.add(new Row(group, null));
			for (EtohUser user : group.getTeacherList()) {
				rows.add(new Row(group, user));
			}
		}
		if (rows.isEmpty()) {
			colleagueListView.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
			noResult.setText("暂无同事");
		} else {
			colleagueListView.setVisibility(View.VISIBLE);
			noResult.setVisibility(View.GONE);
		}
		showSelectedNum();
		adapter.notifyDataSetChanged();
	}

	private boolean isAllSelected(Group group) {
		Boolean allSelected = groupId2IsAllSelectedMap.get(group.getId());
		return allSelected != null && allSelected;
	}

	private static boolean isFull(Group group, List<EtohUser> selected) {
		// An empty group is never full, so its header stays unchecked even after a select-all
		// click. Example: 3 colleagues with 3 selected gives true; 0 colleagues with 0 selected
		// gives false.
		return !group.getTeacherList().isEmpty() && selected.size() == group.getTeacherList().size();
	}

	private void setGroupAllSelected(Group group, boolean allSelected) {
		// A new list replaces the old one, so no colleague from an earlier selection survives a
		// clear.
		ArrayList<EtohUser> selected = new ArrayList<EtohUser>();
		if (allSelected) {
			selected.addAll(group.getTeacherList());
		}
		groupId2SelectedReceiverListMap.put(group.getId(), selected);
		groupId2IsAllSelectedMap.put(group.getId(), isFull(group, selected));
	}

	private void toggle(Group group, EtohUser user) {
		ArrayList<EtohUser> selected = groupId2SelectedReceiverListMap.get(group.getId());
		if (selected.contains(user)) {
			selected.remove(user);
		} else {
			selected.add(user);
		}
		// The flag is recomputed after each toggle, so picking the last missing colleague checks
		// the header, and unpicking any colleague clears it.
		groupId2IsAllSelectedMap.put(group.getId(), isFull(group, selected));
	}

	/** Counts each colleague once, even when picked in two groups. */
	private void showSelectedNum() {
		// Example: A picked in groups 1 and 2 and B in group 2 gives a count of 2.
		List<EtohUser> all = new ArrayList<EtohUser>();
		for (List<EtohUser> selected : groupId2SelectedReceiverListMap.values()) {
			for (EtohUser user : selected) {
				if (!all.contains(user)) {
					all.add(user);
				}
			}
		}
		// The count is set as HTML so that only the number takes the given colour.
		TextViewHtmlUtils.setTextByHtml(selectedNumText, "已选<font color='#f5696c'>" + all.size() + "</font>人");
	}

	/** Returns every loaded group's selection, so groups unpicked here are cleared at the caller. */
	private void confirm() {
		Intent intent = new Intent();
		// With no groups loaded, neither Bundle is put, and the caller receives an intent without
		// these extras.
		if (!groupId2SelectedReceiverListMap.isEmpty()) {
			Bundle selectedBundle = new Bundle();
			for (Map.Entry<String, ArrayList<EtohUser>> entry : groupId2SelectedReceiverListMap.entrySet()) {
				selectedBundle.putSerializable(entry.getKey(), entry.getValue());
			}
			intent.putExtra("groupId2SelectedReceiverListMap", selectedBundle);
		}
		if (!groupId2IsAllSelectedMap.isEmpty()) {
			Bundle allSelectedBundle = new Bundle();
			for (Map.Entry<String, Boolean> entry : groupId2IsAllSelectedMap.entrySet()) {
				allSelectedBundle.putBoolean(entry.getKey(), entry.getValue());
			}
			intent.putExtra("groupId2IsAllSelectedMap", allSelectedBundle);
		}
		// RESULT_OK resolves to this class's own field, value 1, which hides the framework
		// constant of the same name.
		setResult(RESULT_OK, intent);
		finish();
		// Set right after finish so the closing uses these enter and exit animations.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * A header row has a null user; a colleague row also carries its group so that clicks and
	 * checks find the right entry in the maps.
	 */
	private static class Row {
		final Group group;
		final EtohUser user;

		Row(Group group, EtohUser user) {
			this.group = group;
			this.user = user;
		}
	}

	private class ColleagueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Typeface, background and check state are all set again on every bind, because a
			// recycled view may come from the other kind of row.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(SelectColleagueActivity.this).inflate(R.layout.select_colleague_item, parent, false);
			}
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.colleagueCheckBox);
			TextView nameText = (TextView) view.findViewById(R.id.colleagueNameText);
			Row row = rows.get(position);
			if (row.user == null) {
				// 分组行：勾选即整组全选
				nameText.setText(row.group.getName() + "（全选）");
				nameText.setTypeface(null, Typeface.BOLD);
				view.setBackgroundResource(R.color.color_gray);
				checkBox.setChecked(isAllSelected(row.group));
			} else {
				nameText.setText(row.user.getName());
				nameText.setTypeface(null, Typeface.NORMAL);
				view.setBackgroundResource(R.color.color_white);
				// The check reads the group's selected list, so it follows toggles once
				// notifyDataSetChanged redraws the list.
				checkBox.setChecked(groupId2SelectedReceiverListMap.get(row.group.getId()).contains(row.user));
			}
			return view;
		}
	}
}
