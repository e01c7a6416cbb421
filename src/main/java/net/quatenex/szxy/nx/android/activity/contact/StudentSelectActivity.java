/*
 * Lets the user pick students of one class from an alphabetically grouped list and hands the picks
 * back to the caller. onCreate reads the preselected names, the preselected ids and the class id
 * from the starting intent. initWidgits then wires the title bar, the letter index, the keyword
 * search and the confirm button, and finally calls setAdapter, which loads the class's students
 * from the cache or, when none are cached, from a background task. ClassStudentAdapter reports
 * every selection change through a callback that replaces selectedId and selectedName. Confirming
 * joins both lists with commas into the same intent and finishes with RESULT_OK.
 */
package net.quatenex.szxy.nx.android.activity.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectParamThis;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.message.ClassStudentAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.GetStudentByClassIdTask;
import net.quatenex.szxy.nx.android.entity.BaseMenuDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.SplitMenuDto;
import net.quatenex.szxy.nx.android.entity.Student;
import net.quatenex.szxy.nx.android.entity.StudentMenuDto;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.FriendModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.search.AdressSearch;
import net.quatenex.szxy.nx.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

public class StudentSelectActivity extends BaseActivity {

	@InjectView(R.id.addressListView)
	private ListView addressListView;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	/**
	 * Holds the latest keyword match; it is reassigned on each non-empty keystroke and shown
	 * through the shared adapter.
	 */
	private List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();

	@InjectView(R.id.title)
	private TextView title;
	/** 顶部左面的button */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	/** 顶部右面的button */
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectParamThis(ProgressDialog.class)
	private ProgressDialog progressDlg;

	@InjectView(R.id.letterShow)
	private TextView letterShow;
	@InjectView(R.id.keyWord)
	private TextView keyWord;

	private ClassStudentAdapter classStudentAdapter;

	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	/**
	 * Raw comma-separated names from the intent; it is split into selectedName once in
	 * initWidgits.
	 */
	private String selectedNameStr;
	/**
	 * Full student roster of the class, from the cache or the task; searches always rebuild from
	 * this list, never from a previous search result.
	 */
	List<Student> studentList = new ArrayList<Student>();
	List<String> selectedName = new ArrayList<String>();
	List<String> selectedId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.student_select);

		selectedNameStr = getIntent().getStringExtra("selectedName");
		// classId must be read before initWidgits, because setAdapter at its end builds the cache
		// key and starts the task with it.
		classId = getIntent().getStringExtra("classId");

		initWidgits();

	}

	/**
	 * 初始化控件
	 */
	private void initWidgits() {
		letterSearchBar.setVisibility(View.VISIBLE);

		title.setText("选择学生");
		rightBtn.setVisibility(View.GONE);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		// Pieces are added exactly as split, with no trimming; an empty or missing extra leaves
		// the list empty.
		if (!Validators.isEmpty(selectedNameStr)) {
			String[] result = selectedNameStr.split(",");
			for (String pa : result) {
				selectedName.add(pa);
			}
		}
		String selectedIdStr = getIntent().getStringExtra("selectedId");
		if (!Validators.isEmpty(selectedIdStr)) {
			for (String pa : selectedIdStr.split(",")) {
				selectedId.add(pa);
			}
		}
		// The count in brackets is the number of selected names, e.g. three preselected names give
		// "确定(3)".
		if (selectedName.size() == 0) {
			confirmBtn.setText("确定");
		} else {
			confirmBtn.setText("确定(" + selectedName.size() + ")");
		}
		// 设置滑动条的监听事件
		letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

			@Override
			public void letterChange(String letter) {
				LogUtils.debug("按下字母索引［" + letter + "]");
				// indexMap stays null until getBaseMenuDtoList has run once, so letter taps before
				// the students load do nothing.
				if (indexMap != null) {
					Integer index = indexMap.get(letter);
					// A letter that has no group header in the current list maps to -1.
					if (index == null) {
						index = -1;
					}

					addressListView.setSelection(index);

					letterShow.setVisibility(View.VISIBLE);
					letterShow.setText(letter);
				}
			}
		});

		// 关闭索引提示框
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

				if (Validators.isEmpty(s.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					// Clearing the keyword builds a new adapter over the full list and passes in
					// the current selection lists, so marks made during a search are kept.
					classStudentAdapter = new ClassStudentAdapter(StudentSelectActivity.this, baseMenuDtoList, new Callback2() {

                        @Override
                        public void callback(Object... os) {
                            selectedId = (List<String>) os[0];
                            selectedName = (List<String>) os[1];
                            if (selectedName.size() == 0) {
                                confirmBtn.setText("确定");
                            } else {
                                confirmBtn.setText("确定(" + selectedName.size() + ")");
                            }
                        }
                    }, selectedName,
							selectedId);
					addressListView.setAdapter(classStudentAdapter);
					// 恢复索引
					letterSearchBar.setVisibility(View.VISIBLE);

				} else {
					clearBtn.setVisibility(View.VISIBLE);
					// 索引不显示
					letterSearchBar.setVisibility(View.GONE);

					// Every non-empty keystroke rebuilds baseMenuDtoList and indexMap from
					// studentList, so the search runs on the full sorted list.
					getBaseMenuDtoList(studentList);
					searchList = AdressSearch.search(s, baseMenuDtoList);

					LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());

					if (searchList.size() > 0) {
						noResult.setVisibility(View.GONE);
						addressListView.setVisibility(View.VISIBLE);
						// Matches are pushed into the existing adapter; when nothing matches, the
						// list is only hidden and keeps its old rows.
						classStudentAdapter.notifyDataSetChanged(searchList);
					} else {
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

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String result = "";
				String resultId = "";
				for(String re:selectedName){
					result = result+re+",";
				}
				for(String re:selectedId){
					resultId = resultId+re+",";
				}
				getIntent().putExtra("selectedName", StringUtils.isEmpty(result)?"":result.substring(0, result.length()-1));
				getIntent().putExtra("selectedId", StringUtils.isEmpty(resultId)?"":resultId.substring(0, resultId.length()-1));
				// The result travels in the same intent that started this activity, under the same
				// keys it was read from.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});

		setAdapter();
	}

	/**
	 * Wraps each student as an unselected StudentMenuDto, sorts them by first letter and rebuilds
	 * indexMap, replacing both fields on every call.
	 */
	private void getBaseMenuDtoList(List<Student> studentList) {

		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (Student student : studentList) {
			baseMenuDtoList.add(new StudentMenuDto(student, false));
		}

		// Only SplitMenuDto entries in the sorted result serve as letter headers for indexMap.
		baseMenuDtoList = new FriendModel(this).sortByFirstLetterList(baseMenuDtoList);

		// 字母索引，记录每个分组标题所在的位置
		indexMap = new HashMap<String, Integer>();
		// For a sorted list [header A, Amy, Ann, header B, Bob], indexMap becomes A→0 and B→3; if
		// a header name repeats, the later position wins.
		for (int i = 0, len = baseMenuDtoList.size(); i < len; i++) {
			BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
			if (baseMenuDto instanceof SplitMenuDto) {
				SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
				indexMap.put(splitMenuDto.getName(), i);
			}
		}
	}

	private void setAdapter() {
		// The adapter is attached first over the still-empty list, so the view has an adapter
		// before any data arrives.
		classStudentAdapter = new ClassStudentAdapter(this, baseMenuDtoList, new Callback2() {

            @Override
            public void callback(Object... os) {
                selectedId = (List<String>) os[0];
                selectedName = (List<String>) os[1];
                if (selectedName.size() == 0) {
                    confirmBtn.setText("确定");
                } else {
                    confirmBtn.setText("确定(" + selectedName.size() + ")");
                }
            }
        }, selectedName, selectedId);
		addressListView.setAdapter(classStudentAdapter);

		// The cache key joins "class.student", the account id and the class id, so each account
		// and class keep their own roster.
		studentList = (List<Student>) CacheUtils.getObjectFromCache("class.student" + getLoginedUser().getAccountId() + classId);
		if (studentList == null) {
			studentList = new ArrayList<Student>();
		}
		// An empty cached roster counts as missing and triggers a reload from the task.
		if (!Validators.isEmpty(studentList)) {
			getBaseMenuDtoList(studentList);
			classStudentAdapter.notifyDataSetChanged(baseMenuDtoList);
		} else {
			Params params = new Params(getLoginedUser());
			GetStudentByClassIdTask studentByClassIdTask = new GetStudentByClassIdTask(this, true, classId);
			studentByClassIdTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

				@Override
				public void successCallback(Result result) {
					// The fetched roster is cached under the same key, so the next open of this
					// class reads it from the cache.
					studentList = (List<Student>) result.getObject();
					CacheUtils.setObjectToCache("class.student" + getLoginedUser().getAccountId() + classId, studentList);
					getBaseMenuDtoList(studentList);
					classStudentAdapter.notifyDataSetChanged(baseMenuDtoList);
				}
			});
			studentByClassIdTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

				@Override
				public void failCallback(Result r) {
					// On failure the list stays empty and only a short retry toast is shown.
					ToastUtils.displayTextShort(StudentSelectActivity.this, "请稍后重试");
				}
			});
			studentByClassIdTask.execute(new Params[] { params });

		}
	}
	/**
	 * Starts empty so that setAdapter can build the adapter before any students are loaded.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	// 记录分组字母在baseMenuDtoList中的索引
	private HashMap<String, Integer> indexMap;

	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Defaults to an empty string until onCreate reads the intent extra.
	 */
	private String classId = "";

	@Override
	protected void onDestroy() {
		LogUtils.debug("AddressBookActivity onDestroy");
		super.onDestroy();
	}

}
