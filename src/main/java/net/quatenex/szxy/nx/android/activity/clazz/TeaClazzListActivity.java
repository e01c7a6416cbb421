/*
 * Lets a teacher pick among their classes. It turns the comma-separated class ids and names on the
 * logged-in user into Clazz objects, pairing them by position, and shows them through
 * TeaClazzListAdapter.
 */
package net.quatenex.szxy.nx.android.activity.clazz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.clazz.TeaClazzListAdapter;
import net.quatenex.szxy.nx.android.entity.Clazz;

/**
* @description 班级列表
*/
public class TeaClazzListActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.classList)
	private ListView classListView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_class);
		initWidget();
	}

	private void initWidget() {
		title.setText("选择班级");
		rightBtn.setVisibility(View.GONE);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onBackPress();
			}
		});

		final List<Clazz> classList = new ArrayList<Clazz>();
		// The two strings are split in step, so the names must have at least as many entries as
		// the ids or the loop throws. For example, ids "11,12" with names "A,B" give the classes
		// (11, A) and (12, B).
		final String[] classIds = getLoginedUser().getClassId().split(",");
		final String[] classNames = getLoginedUser().getClassName().split(",");
		for (int i = 0; i < classIds.length; i++) {
			final Clazz clazz = new Clazz();
			clazz.setId(classIds[i]);
			clazz.setName(classNames[i]);
			classList.add(clazz);
		}

		final TeaClazzListAdapter adapter = new TeaClazzListAdapter(this, classList, getLoginedUser());
		classListView.setAdapter(adapter);
	}
}
