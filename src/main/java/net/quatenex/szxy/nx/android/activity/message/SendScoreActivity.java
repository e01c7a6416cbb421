/*
 * Lets a teacher choose an exam or quiz, a class and one or more subjects, then send scores from
 * the title-bar button. The logged-in user's roles decide which type radios appear. isExam records
 * the chosen type and sends every picker down its exam or quiz branch. Exam and quiz lists come
 * from a per-account cache, or from ExamNameClassSubjectListTask, which fills that cache. Choices
 * cascade: the exam pick sets selectedExam and the class list, the class pick sets selectedClass
 * and the subjects, and the subject dialog fills selectedSubjectIdsList. Choosing a higher level
 * blanks the text of the levels below it. Sending runs SendScoreTask; on success a Score holding
 * the settings is cached and the form is reset.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SlipButton;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.ExamNameClassSubjectListTask;
import net.quatenex.szxy.nx.android.asynctask.message.SendScoreTask;
import net.quatenex.szxy.nx.android.dialog.SelectSubjectDialog;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Exam;
import net.quatenex.szxy.nx.android.entity.Score;
import net.quatenex.szxy.nx.android.entity.Subject;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

import org.apache.commons.lang.StringUtils;

/**
 * 发成绩
 */
public class SendScoreActivity extends TitleBaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_score);
		
		//获取手机的宽度
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Horizontal offset passed to showAsDropDown by both pickers; on a display 1080 pixels
		// wide it is 1080 - 226 = 854 pixels right of the anchor's left edge.
		popupWindowX = dm.widthPixels - 226;
		
		// Runs after setContentView because it reads and wires views of that layout.
		initWidgits();
	}

	@InjectView(R.id.examRadio)
	private RadioButton examRadio;
	
	@InjectView(R.id.quizRadio)
	private RadioButton quizRadio;
	
	@InjectView(R.id.signInput)
	private EditText signInput;
	
	@InjectView(R.id.examNameInput)
	private TextView examNameInput;
	
	@InjectView(R.id.classInput)
	private TextView classInput;
	
	@InjectView(R.id.subjectInput)
	private TextView subjectInput;
	
	@InjectView(R.id.examNameSelect)
	private ImageButton examNameSelect;
	
	@InjectView(R.id.classSelect)
	private ImageButton classSelect;
	
	@InjectView(R.id.subjectSelect)
	private ImageButton subjectSelect;
	
	@InjectView(R.id.examTypeRadio)
	private RadioGroup examTypeRadio;
	
	@InjectView(R.id.sendZeroScoreBtn)
	private SlipButton sendZeroScoreBtn;
	
	@InjectView(R.id.sendAverageScoreBtn)
	private SlipButton sendAverageScoreBtn;
	
	@InjectView(R.id.sendRemarkBtn)
	private SlipButton sendRemarkBtn;
	
	@InjectView(R.id.examNameText)
	private TextView examNameText;
	
	@InjectView(R.id.classText)
	private TextView classText;
	
	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;
	@InjectView(R.id.flag)
	private ImageView flag;
	@InjectView(R.id.text)
	private TextView text;
	
	private PopupWindow examNameSelectWindow;
	private PopupWindow classSelectWindow;
	private ListView examNameListView;
	private ListView classListView;
	private PopupListAdapter examNameListAdapter;
	private PopupListAdapter classListAdapter;
	
	/**
	 * True for a large exam and false for a quiz; set by the type radios or by the role check in
	 * initWidgits, and sent as type 1 or 2.
	 */
	private boolean isExam = true;
	
	/**
	 * Filled from the "exam" and "quiz" entries of the cached or fetched map; unset until the
	 * fetch task succeeds when the cache is empty.
	 */
	private List<Exam> examList;
	private List<Exam> quizList;
	private List<Clazz> clazzList;
	/**
	 * Set by picker item clicks; read when sending and stored in the cached Score.
	 */
	private Exam selectedExam;
	private Clazz selectedClass;
	/**
	 * The single class carried by the picked quiz; the quiz class picker offers only this class.
	 */
	private Clazz clazz;
	private List<Subject> subjectList;
	/**
	 * The one subject of the quiz class, offered alone in the quiz subject dialog.
	 */
	private Subject subject;
	/**
	 * Passed to the subject dialog as its last argument and replaced by the list the dialog hands
	 * back.
	 */
	private List<Subject> checkedList = new ArrayList<Subject>();
	private List<String> selectedSubjectNameList = new ArrayList<String>();
	/**
	 * Starts null; an exam or class pick assigns an empty list, which the dialog callback clears
	 * and refills with the IDs joined when sending.
	 */
	private List<String> selectedSubjectIdsList;
	
	/**
	 * Posts the delayed hiding of the send status banner.
	 */
	private final Handler handler = new Handler();
	
	private int popupWindowX = 0;
	
	private void initWidgits() {
		// Class-charge only shows the exam radio; course-charge only shows and checks the quiz
		// radio with isExam false; both roles show both and keep the default isExam true. A user
		// with neither role runs none of these calls.
		if (getLoginedUser().isClassChargeTeacher() && !getLoginedUser().isCourseChargeTeacher()) {
			examRadio.setVisibility(View.VISIBLE);
		} else if (!getLoginedUser().isClassChargeTeacher() && getLoginedUser().isCourseChargeTeacher()) {
			quizRadio.setVisibility(View.VISIBLE);
			isExam = false;
			quizRadio.setChecked(true);
		} else if (getLoginedUser().isClassChargeTeacher() && getLoginedUser().isCourseChargeTeacher()) {
			examRadio.setVisibility(View.VISIBLE);
			quizRadio.setVisibility(View.VISIBLE);
		}
		
		// The key is "teacher.score.exam" plus the account ID, the same key getExamList writes, so
		// each account keeps its own lists and a cache hit runs no task.
		Object o = CacheUtils.getObjectFromCache("teacher.score.exam" + getLoginedUser().getAccountId());
		if (null != o) {
			@SuppressWarnings("unchecked")
			HashMap<String, List<Exam>> map = (HashMap<String, List<Exam>>) o;
			examList = map.get("exam");
			quizList = map.get("quiz");
		} else {
			// On a miss the lists stay unset until the task's success callback assigns them.
			getExamList();
		}
		
		// Average-score switch defaults on; the send success callback restores this default.
		sendAverageScoreBtn.setChecked(true);
		
		examTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching type blanks all three inputs, since a name, class or subject of one
				// type does not apply to the other. selectedExam and selectedClass keep their old
				// values until new picks.
				if (checkedId == examRadio.getId()) {
					isExam = true;
				} else if (checkedId == quizRadio.getId()) {
					isExam = false;
				}
				
				examNameInput.setText("");
				classInput.setText("");
				subjectInput.setText("");
			}
		});
		
		examNameSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isExam) {
					if (Validators.isEmpty(examList)) {
						ToastUtils.displayTextShort(SendScoreActivity.this, "还未维护大考信息");
						return;
					}

					// A new popup is inflated on every tap, so this window is never already
					// showing when checked.
					examNameSelectWindow = initPopupWindow();
					examNameListView = (ListView) examNameSelectWindow.getContentView().findViewById(R.id.listView);
					
					if (examNameSelectWindow.isShowing()) {
						examNameSelectWindow.dismiss();
						return ;
					}
					
					// The arrow flips up while the list is open; the dismiss listener below turns
					// it back down.
					examNameSelect.setBackgroundResource(R.drawable.btn_icon_up);
					examNameSelectWindow.showAsDropDown(examNameText, popupWindowX, 0);
							
					final List<String> examNameList = new ArrayList<String>();
					for (Exam e : examList) {
						examNameList.add(e.getName());
					}
					
					examNameListAdapter = new PopupListAdapter(SendScoreActivity.this, examNameList);
					examNameListView.setAdapter(examNameListAdapter);
					examNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							// The list position maps back to a name, and the Exam is then found by
							// name.
							String name = examNameList.get(position);
							examNameInput.setText(name);
							examNameSelectWindow.dismiss();
							
							classInput.setText("");
							subjectInput.setText("");
							
							// A new exam discards earlier subject choices and their IDs.
							checkedList = new ArrayList<Subject>();
							selectedSubjectNameList = new ArrayList<String>();
							selectedSubjectIdsList = new ArrayList<String>();
							
							// There is no break, so with duplicate names the last matching exam
							// wins.
							for (Exam e : examList) {
								if (name.equals(e.getName())) {
									selectedExam = e;
									// Source of the names in the exam class picker.
									clazzList = e.getClassList();
								}
							}
						}
					});
					
					examNameSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							examNameSelect.setBackgroundResource(R.drawable.btn_icon_down);
						}
					});
				} else {
					if (Validators.isEmpty(quizList)) {
						ToastUtils.displayTextShort(SendScoreActivity.this, "还未维护小测验信息");
						return;
					}
					
					examNameSelectWindow = initPopupWindow();
					examNameListView = (ListView) examNameSelectWindow.getContentView().findViewById(R.id.listView);
					
					if (examNameSelectWindow.isShowing()) {
						examNameSelectWindow.dismiss();
						return ;
					}
					
					examNameSelect.setBackgroundResource(R.drawable.btn_icon_up);
					examNameSelectWindow.showAsDropDown(examNameText, popupWindowX, 0);
							
					final List<String> quizNameList = new ArrayList<String>();
					for (Exam e : quizList) {
						quizNameList.add(e.getName());
					}
					
					examNameListAdapter = new PopupListAdapter(SendScoreActivity.this, quizNameList);
					examNameListView.setAdapter(examNameListAdapter);
					examNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							String name = quizNameList.get(position);
							examNameInput.setText(name);
							examNameSelectWindow.dismiss();
							
							classInput.setText("");
							subjectInput.setText("");
							
							// Only the ID list is reset here; checkedList keeps its earlier
							// subjects.
							selectedSubjectIdsList = new ArrayList<String>();
							
							for (Exam e : quizList) {
								if (name.equals(e.getName())) {
									selectedExam = e;
									// A quiz carries one class; the loop stops at the first name
									// match.
									clazz = e.getClazz();
									break;
								}
							}
						}
					});
					
					examNameSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							examNameSelect.setBackgroundResource(R.drawable.btn_icon_down);
						}
					});
				}
			}
		});
		
		classSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				String examNameInputText = examNameInput.getText().toString();
				// A class can only be picked after an exam name is filled in.
				if (!validateExamNameIsNotEmpty(examNameInputText)) return;
				
				if (isExam) {
					
					classSelectWindow = initPopupWindow();
					classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
					
					if (classSelectWindow.isShowing()) {
						classSelectWindow.dismiss();
						return ;
					}
					
					classSelect.setBackgroundResource(R.drawable.btn_icon_up);
					classSelectWindow.showAsDropDown(classText, popupWindowX, 0);
							
					final List<String> examClassNameList = new ArrayList<String>();
					// Lists the classes of the exam picked in the exam-name popup.
					for (Clazz c : clazzList) {
						examClassNameList.add(c.getName());
					}
					
					classListAdapter = new PopupListAdapter(SendScoreActivity.this, examClassNameList);
					classListView.setAdapter(classListAdapter);
					classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							String name = examClassNameList.get(position);
							classInput.setText(name);
							classSelectWindow.dismiss();
							
							subjectInput.setText("");
							
							checkedList = new ArrayList<Subject>();
							selectedSubjectNameList = new ArrayList<String>();
							selectedSubjectIdsList = new ArrayList<String>();
							
							// The first class whose name matches is chosen, and its subjects feed
							// the subject dialog.
							for (Clazz c : clazzList) {
								if (name.equals(c.getName())) {
									selectedClass = c;
									subjectList = c.getSubjectList();
									break;
								}
							}
						}
					});
					
					classSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							classSelect.setBackgroundResource(R.drawable.btn_icon_down);
						}
					});
				} else {
					
					classSelectWindow = initPopupWindow();
					classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
					
					if (classSelectWindow.isShowing()) {
						classSelectWindow.dismiss();
						return ;
					}
					
					classSelect.setBackgroundResource(R.drawable.btn_icon_up);
					classSelectWindow.showAsDropDown(classText, popupWindowX, 0);
							
					final List<String> quizClassNameList = new ArrayList<String>();
					// A one-item list, so the item click always receives position 0.
					quizClassNameList.add(clazz.getName());
					
					classListAdapter = new PopupListAdapter(SendScoreActivity.this, quizClassNameList);
					classListView.setAdapter(classListAdapter);
					classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							classInput.setText(quizClassNameList.get(position));
							classSelectWindow.dismiss();
							
							subjectInput.setText("");
							
							selectedSubjectIdsList = new ArrayList<String>();
							
							// The quiz's own class and subject become the selection.
							selectedClass = clazz;
							subject = clazz.getSubject();
						}
					});
					
					classSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							classSelect.setBackgroundResource(R.drawable.btn_icon_down);
						}
					});
				}
			}
		});
		
		subjectSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String examNameInputText = examNameInput.getText().toString();
				String classInputText = classInput.getText().toString();
				// The subject dialog needs both an exam name and a class first.
				if (!validateExamNameAndClassIsNotEmpty(examNameInputText, classInputText)) return;
				
				if (isExam) {
					
					List<String> subjectNames = new ArrayList<String>();
					for (Subject s : subjectList) {
						subjectNames.add(s.getName());
					}
					
					new SelectSubjectDialog(SendScoreActivity.this, R.style.dialog, new Callback2() {
		
						@SuppressWarnings("unchecked")
						@Override
						public void callback(Object... params) {
							// params[0] is cast to a subject list; IDs are collected and names
							// joined with a trailing ";", e.g. Math and Art give "Math;Art;".
							checkedList = (List<Subject>) params[0];
							
							selectedSubjectIdsList.clear();
							subjectInput.setText("");
							String names = "";
							for (Subject subject : checkedList) {
								selectedSubjectIdsList.add( subject.getId());
								names += subject.getName() + ";";
							}
							subjectInput.setText(names);
						}
						
					}, subjectList, checkedList).show();
				} else {
					
					List<Subject> subjectList2 = new ArrayList<Subject>();
					// The quiz dialog offers only the class's single subject.
					subjectList2.add(subject);
					
					new SelectSubjectDialog(SendScoreActivity.this, R.style.dialog, new Callback2() {
		
						@SuppressWarnings("unchecked")
						@Override
						public void callback(Object... params) {
							checkedList = (List<Subject>) params[0];
							
							selectedSubjectIdsList.clear();
							subjectInput.setText("");
							String names = "";
							for (Subject subject : checkedList) {
								selectedSubjectIdsList.add( subject.getId());
								// names is overwritten on each pass, so only the last checked
								// subject's name is shown.
								names = subject.getName();
							}
							subjectInput.setText(names);
						}
						
					}, subjectList2, checkedList).show();
				}
			}
		});
		
		// The hint shows the user's name and becomes the SMS signature when the field is left
		// empty.
		signInput.setHint(getLoginedUser().getName());
	}
	
	private void getExamList() {
		// Runs the fetch for the logged-in user; only a success callback is set here.
		ExamNameClassSubjectListTask examNameClassSubjectListTask = new ExamNameClassSubjectListTask(this, true);
		examNameClassSubjectListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<HashMap<String, List<Exam>>>() {

			@Override
			public void successCallback(Result<HashMap<String, List<Exam>>> result) {
				HashMap<String, List<Exam>> map = result.getValue();
				// Caches the whole map under the key initWidgits reads, then assigns both lists.
				CacheUtils.setObjectToCache("teacher.score.exam" + getLoginedUser().getAccountId(), map);
				
				examList = map.get("exam");
				quizList = map.get("quiz");
			}
		});
		
		examNameClassSubjectListTask.execute(getLoginedUser());
	}
	
	/**
	 * Shows one toast and returns false on an empty exam name; the later validators chain onto
	 * this one.
	 */
	private boolean validateExamNameIsNotEmpty(String examNameInputText) {
		if (StringUtils.isEmpty(examNameInputText)) {
			ToastUtils.displayTextShort(SendScoreActivity.this, "请选择考试名称");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks exam name first, then class, stopping at the first empty field so only one toast
	 * appears.
	 */
	private boolean validateExamNameAndClassIsNotEmpty(String examNameInputText, String classInputText) {
		if (!validateExamNameIsNotEmpty(examNameInputText)) return false;
		
		if (StringUtils.isEmpty(classInputText)) {
			ToastUtils.displayTextShort(SendScoreActivity.this, "请选择班级");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds the subject check last; the send button calls this before building any request.
	 */
	private boolean validateIsNotEmpty(String examNameInputText, String classInputText, String subjectInputText) {
		if (!validateExamNameAndClassIsNotEmpty(examNameInputText, classInputText)) return false;
		
		if (StringUtils.isEmpty(subjectInputText)) {
			ToastUtils.displayTextShort(SendScoreActivity.this, "请选择发送科目");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds a wrap-content popup from the shared list layout; callers find its ListView by
	 * R.id.listView and fill it.
	 */
	private PopupWindow initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.popupwindow_list_nx, null);
		
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		// With a background drawable set, a touch outside dismisses the popup, which fires the
		// arrow-reset listeners.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_class_pop));
		
		return popupWindow;
	}

	@Override
	protected TitleBarWraper initTitle() {
		// Back closes the screen with a slide-out animation.
		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		};
		
		NoDoubleClickListener sublistener = new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(final View v) {
				// Hides the soft keyboard opened by the signature field.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The type is sent as 1 for a large exam and 2 for a quiz.
				int type = isExam ? 1 : 2;
				
				String examNameInputText = examNameInput.getText().toString();
				String classInputText = classInput.getText().toString();
				String subjectInputText = subjectInput.getText().toString();
				// The typed signature is used if present, otherwise the hint, which holds the
				// user's name.
				String smsSign = "";
				if (!Validators.isEmpty(signInput.getText().toString())) {
					smsSign = signInput.getText().toString();
				} else {
					smsSign = signInput.getHint().toString();
				}
				
				// Fields are read first and checked here; nothing is sent while any picker text is
				// empty.
				if (!validateIsNotEmpty(examNameInputText, classInputText, subjectInputText)) return;
				
				// IDs are joined with a trailing ";", e.g. IDs a and b give "a;b;".
				String subjectIdsString = "";
				for (int i = 0; i < selectedSubjectIdsList.size(); ++i) {
					subjectIdsString += selectedSubjectIdsList.get(i) + ";";
				}
				
				SendScoreTask sendScoreTask = new SendScoreTask(SendScoreActivity.this, true);
				// smsSign is reassigned above, so a final copy is needed for the anonymous
				// callback to capture it.
				final String finalSmsSign = smsSign;
				sendScoreTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

					@Override
					public void successCallback(Result<String> result) {
						// Shows the success banner, which the handler hides again after 3000 ms.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_success);
						text.setText("发送成功");
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);
						
						// Copies are stored because the dialog callback clears and refills the
						// live ID list in place.
						List<String> selectedSubjectIdsList2 = new ArrayList<String>();
						selectedSubjectIdsList2.addAll(selectedSubjectIdsList);
						
						List<String> selectedSubjectNameList2 = new ArrayList<String>();
						selectedSubjectNameList2.addAll(selectedSubjectNameList);
						
						Score score = new Score();
						score.setExam(isExam);
						score.setSelectedClass(selectedClass);
						score.setSelectedExam(selectedExam);
						score.setSelectedSubjectIdsList(selectedSubjectIdsList2);
						score.setSelectedSubjectNameList(selectedSubjectNameList2);
						score.setSmsSign(finalSmsSign);
						score.setSendZeroScore(sendZeroScoreBtn.isChecked());
						score.setSendAverageScore(sendAverageScoreBtn.isChecked());
						score.setSendRemark(sendRemarkBtn.isChecked());
						// Cached under "teacher.score" plus the account ID, a different key from
						// the exam lists.
						CacheUtils.setObjectToCache("teacher.score"  + getLoginedUser().getAccountId(), score);
						
						subjectInput.setText("");
						classInput.setText("");
						// The signature field is refilled with the user's name instead of being
						// left empty.
						signInput.setText(getLoginedUser().getName());
						
						examNameInput.setText("");
						// When the exam radio is shown, checking it fires the type listener, which
						// sets isExam to true and clears the inputs again.
						if (examRadio.getVisibility() == View.VISIBLE) {
							examRadio.setChecked(true);
						}
						// The switches return to their defaults: zero scores and remarks off,
						// average on.
						sendZeroScoreBtn.setChecked(false);
						sendRemarkBtn.setChecked(false);
						sendAverageScoreBtn.setChecked(true);
					}
				});
				sendScoreTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

					@Override
					public void failCallback(Result<String> result) {
						// Shows the failure banner, toasts the task's message, and hides the
						// banner after 3000 ms; the form keeps its values.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_failure);
						text.setText("发送失败");
						ToastUtils.displayTextShort(SendScoreActivity.this, result.getMessage());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);
					}
				});
				
				// Arguments go in this order: user, type, exam ID, class ID, joined subject IDs,
				// signature, then the zero-score, average-score and remark switch states read at
				// send time.
				sendScoreTask.execute(getLoginedUser(), type, selectedExam.getId(), selectedClass.getId(), subjectIdsString, smsSign, sendZeroScoreBtn.isChecked(), sendAverageScoreBtn.isChecked(), sendRemarkBtn.isChecked());
			}
		};
		
		// The title bar is built with its title, the back handler, the right-button label and the
		// send handler.
		return new TitleBarWraper("发成绩", backListener, "发送", sublistener);
	}
}
