/*
 * Replacement for the dazzle bigappleui album picker screen, written from this app's callers.
 * A plain screen built in code: it lists the images that MediaStore knows, newest first, lets the
 * user tick up to the given number, and on "完成" puts them in AlbumConfig and returns RESULT_OK.
 */
package com.dazzle.bigappleui.album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;

public class AlbumPickerActivity extends Activity {

	static final String PARAM_MAX = "album_max";

	private final List<String> paths = new ArrayList<String>();
	private ListView listView;
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra(PARAM_MAX, 1);
		loadImagePaths();

		List<String> names = new ArrayList<String>();
		for (String path : paths) {
			names.add(new File(path).getName());
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("选择图片（最多" + max + "张）");
		root.addView(title);
		Button doneBtn = new Button(this);
		doneBtn.setText("完成");
		root.addView(doneBtn);
		TextView emptyText = new TextView(this);
		emptyText.setText("没有图片");
		root.addView(emptyText);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setEmptyView(emptyText);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.getCheckedItemCount() > max) {
					listView.setItemChecked(position, false);
					Toast.makeText(AlbumPickerActivity.this, "最多只能选择" + max + "张", Toast.LENGTH_SHORT).show();
				}
			}
		});
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ImageItem> selList = new ArrayList<ImageItem>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						ImageItem item = new ImageItem();
						item.imagePath = paths.get(i);
						selList.add(item);
					}
				}
				AlbumConfig.setSelList(selList);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void loadImagePaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					paths.add(path);
				}
			}
		} finally {
			cursor.close();
		}
	}

}
