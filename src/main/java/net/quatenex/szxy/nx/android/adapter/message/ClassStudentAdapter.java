/*
 * Renders a mixed list of BaseMenuDto entries. StudentMenuDto rows show a name and a checkbox,
 * SplitMenuDto rows are replaced by a header text view, and any other subclass keeps the plain
 * student layout unfilled. Selection lives in two caller-owned lists, names and ids, which the
 * adapter both reads and changes. Each checkbox click updates both lists and reports them through
 * Callback2. Membership is decided by name, and the id list is kept in step with it.
 */
package net.quatenex.szxy.nx.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.SplitMenuDto;
import net.quatenex.szxy.nx.android.entity.StudentMenuDto;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class ClassStudentAdapter extends BaseAdapter {
	/**
	 * Decides whether a row is shown checked; the id list parallels it.
	 */
	private List<String> selectedName;
	private List<String> selectedId;
	private Callback2 callBack;
	private List<BaseMenuDto> studentList;
	private Context context;

	public ClassStudentAdapter(Context context, List<BaseMenuDto> studentList,
			Callback2 callback2, List<String> selectedName,
			List<String> selectedId) {
		super();
		this.context = context;
		this.studentList = studentList;
		this.callBack = callback2;
		this.selectedName = selectedName;
		this.selectedId = selectedId;
	}

	@Override
	public int getCount() {
		return studentList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view on every call and ignores convertView, so no state from another
		// row can carry over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.listview_student_item, null);
		BaseMenuDto menuDto = studentList.get(position);
		if (menuDto instanceof StudentMenuDto) {
			TextView viewById = (TextView) view.findViewById(R.id.StuName);
			final CheckBox selectCheckBox = (CheckBox) view
					.findViewById(R.id.selectCheckBox);
			final StudentMenuDto studentMenuDto = (StudentMenuDto) menuDto;
			final String nameStr = studentMenuDto.getStudent().getName();
			final String idStr = studentMenuDto.getStudent().getId();
			viewById.setText(nameStr);
			// Binding also fills in ids. For example, if "Li" is preselected by name without an
			// id, its id is appended the first time the row is shown.
			if (selectedName.contains(nameStr)) {
				selectCheckBox.setChecked(true);
				if (!selectedId.contains(idStr)) {
					selectedId.add(idStr);
				}
				selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_sel);
			} else {
				selectCheckBox.setChecked(false);
				selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal);
			}
			// A CheckBox toggles its own checked state before onClick runs, so isChecked below
			// reads the new state.
			selectCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					if (checkBox.isChecked()) {
						// The contains guard keeps duplicates out; checking an already-listed name
						// adds nothing.
						if (!selectedName.contains(nameStr)) {
							selectedName.add(nameStr);
							selectedId.add(idStr);
							selectCheckBox
									.setButtonDrawable(R.drawable.msp_check_box_sel);

						}

					} else {
						if (selectedName.contains(nameStr)) {
							// remove(Object) drops only the first equal entry from each list.
							selectedName.remove(nameStr);
							selectedId.remove(idStr);
							selectCheckBox
									.setButtonDrawable(R.drawable.msp_check_box_normal);

						}
					}
					// Fires on every click, even when neither list changed.
					callBack.callback(selectedId, selectedName);
				}
			});
		} else if (menuDto instanceof SplitMenuDto) {
			SplitMenuDto splitMenuDto = (SplitMenuDto) menuDto;
			// Swaps in the split layout, whose root must be a TextView for the cast below.
			view = LayoutInflater.from(context).inflate(
					R.layout.listview_item_split, null);
			TextView textView = (TextView) view;
			textView.setText(splitMenuDto.getName());
		}
		return view;
	}

	/**
	 * Replaces the entry list; the selection lists stay the same objects.
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> studentList) {
		this.studentList = studentList;
		super.notifyDataSetChanged();
	}

	private View getViewMayCache(View convertView, int id) {
		if (convertView != null) {
			return convertView;
		}

		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(id, null);
		return v;
	}
}
