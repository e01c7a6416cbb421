/*
 * Lists subjects as checkboxes and keeps checkedList in step with the user's ticks. After each
 * change, the whole checked list is passed to callback when one is set. Whether a box shows ticked
 * comes from checkedList.contains, so Subject equality decides which rows appear checked. The
 * two-argument constructor substitutes an empty list for null subjects, starts with nothing
 * checked and has no callback.
 */
package net.quatenex.szxy.nx.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.Subject;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class SubjectCheckBoxAdapter extends BaseAdapter {

    private List<Subject> list;
    private Context context;
    private List<Subject> checkedList;
    private Callback2 callback;

    /**
     * Uses both lists as given without copying; ticks change the caller's checkedList directly.
     */
    public SubjectCheckBoxAdapter(Context context, List<Subject> subjectList, List<Subject> checkedList, Callback2 callback) {
        this.context = context;
        list = subjectList;
        this.checkedList = checkedList;
        this.callback = callback;
    }

    public SubjectCheckBoxAdapter(Context context, List<Subject> subjectList) {
        if (subjectList == null) {
            subjectList = new ArrayList<Subject>();
        }
        this.context = context;
        list = subjectList;
        this.checkedList = new ArrayList<Subject>();
    }

    @Override
    public int getCount() {
        // The count follows the subject list; with the two-argument constructor and null input,
        // this is 0.
        return list.size();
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
        ViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();

            // 获取view对象
            view = LayoutInflater.from(context).inflate(R.layout.select_subject_item, null);

            // The checkbox is looked up once per inflated view and kept in the tag for recycling.
            holder.subjectCheckBox = (CheckBox) view.findViewById(R.id.subjectCheckBox);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.subjectCheckBox.setText(list.get(position).getName());

        // 复用的视图上仍挂着旧位置的监听器，设置状态前先移除
        holder.subjectCheckBox.setOnCheckedChangeListener(null);

        // 设置勾选框的状态
        if (checkedList.contains(list.get(position))) {
            holder.subjectCheckBox.setChecked(true);
        } else {
            holder.subjectCheckBox.setChecked(false);
        }

        // The listener is attached only after the state is set, so setChecked above does not
        // trigger it. Otherwise, rebinding a row would add or remove a subject and fire the
        // callback without any user tap.
        holder.subjectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box's current state, equal to isChecked, decides the action: ticking adds
                // the row's subject, and unticking removes its first equal entry.
                if (buttonView.isChecked()) {
                    checkedList.add(list.get(position));
                } else {
                    checkedList.remove(list.get(position));
                }
                // The callback is null when the two-argument constructor was used, so it is
                // skipped then.
                if (callback != null) {
                    callback.callback(checkedList);
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        CheckBox subjectCheckBox;
    }
}
