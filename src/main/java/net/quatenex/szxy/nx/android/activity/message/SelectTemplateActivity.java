/*
 * Lets the user pick a message template of one of four kinds, filter the list by keyword, and
 * return the chosen text to the calling screen. The kind comes from the "type" intent extra, read
 * in initTitle. initWidgits then sets the message type and starts one of three fetch tasks; that
 * task's success callback stores the list in templateList and binds it through showTemplateList. A
 * keyword watcher refills searchList with the matching templates and rebinds it. The row-click,
 * edit-result and delete handlers read searchList when it has entries and templateList otherwise,
 * and both lists hold the same Template objects.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.TemplateAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.ClassNoticeTemplateTask;
import net.quatenex.szxy.nx.android.asynctask.message.DailyPerformanceTemplateTask;
import net.quatenex.szxy.nx.android.asynctask.message.HomeworkTemplateTask;
import net.quatenex.szxy.nx.android.entity.Template;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 * 选择模板
 * 1.家庭作业模板
 * 2.日常表现模板
 * 3.班级通知模板
 * 4.同事留言模板
 * </pre>
 */
public class SelectTemplateActivity extends TitleBaseActivity {

    /**
     * Intent extra key for the template kind, one of the TYPE_ constants below; a missing extra
     * reads as 0, which matches none of them, so the title is empty and no fetch starts.
     */
    public static final String PARAM_TYPE = "type";

    /**
     * Request code whose results carry edited template content and a row position back into
     * onActivityResult.
     */
    public static final int REQUEST_TEMPLATE = 11;

    /**
     * Kinds 2 and 4 both load through the daily performance task with the MESSAGE message type and
     * differ only in their title.
     */
    public static final int TYPE_HOMEWORK = 1;
    public static final int TYPE_DAILY_PERFORMANCE = 2;
    public static final int TYPE_CLASS_NOTICE = 3;
    public static final int TYPE_COLLEAGUE_MESSAGE = 4;

    @InjectView(R.id.keyWord)
    private TextView keyWord;

    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    @InjectView(R.id.templateListView)
    private ListView templateListView;

    @InjectView(R.id.noResult)
    private TextView noResult;

    private List<Template> templateList = new ArrayList<Template>();
    /**
     * Holds the entries of templateList whose content contains the current keyword; they are the
     * same objects, so a change made through one list shows in the other.
     */
    final List<Template> searchList = new ArrayList<Template>();// 存放查找到的所有模板

    private TemplateAdapter templateListAdapter;

    /**
     * Kind taken from the intent; msgType is the MessageType value derived from it in initWidgits
     * and handed to every TemplateAdapter.
     */
    private int type;
    private int msgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_template);

        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // type is set here and initWidgits branches on it, so it relies on this method having run
        // first; for kind 2 the title also depends on whether the logged-in user is a teacher.
        type = getIntent().getIntExtra(PARAM_TYPE, 0);
        String title = "";
        if (type == TYPE_HOMEWORK) {
            title = "家庭作业模板";
        } else if (type == TYPE_DAILY_PERFORMANCE) {
            title = getLoginedUser().isTeacher() ? "日常表现模板" : "联系教师模板";
        } else if (type == TYPE_CLASS_NOTICE) {
            title = "班级通知模板";
        } else if (type == TYPE_COLLEAGUE_MESSAGE) {
            title = "同事留言模板";
        }
        View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }
        };
        return new TitleBarWraper(title, backListener, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Non-OK results return here, before any list update and before super is called.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TEMPLATE) {// 模板编辑后回写内容
            if (data != null) {
                String content = data.getStringExtra("content");
                // The editor returns the row position, which defaults to 0 when absent. The row at
                // that position, if on screen, and the template at that index are updated.
                int position = data.getIntExtra("position", 0);
                // 设置模板内容
                View rowView = templateListView.getChildAt(position - templateListView.getFirstVisiblePosition());
                if (rowView != null) {
                    TextView contentMsgView = (TextView) rowView.findViewById(
                            R.id.t1);
                    contentMsgView.setText(content);
                }

                // A row position indexes searchList while a search is showing. It is written there
                // if in range, which updates the same object held in templateList; otherwise it
                // is written at that index in templateList.
                if (searchList.size() > position) {
                    searchList.get(position).setContent(content);
                } else {
                    templateList.get(position).setContent(content);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initWidgits() {

        // Each of kinds 1 to 4 sets msgType and starts one asynchronous fetch; templateList stays
        // empty until that fetch succeeds, so a keyword typed earlier finds nothing.
        if (type == TYPE_HOMEWORK) {
            msgType = MessageType.HOMEWORK.getValue();
            getHomeworkTemplateList();
        } else if (type == TYPE_DAILY_PERFORMANCE || type == TYPE_COLLEAGUE_MESSAGE) {
            msgType = MessageType.MESSAGE.getValue();
            getDailyPerformanceTemplateList();
        } else if (type == TYPE_CLASS_NOTICE) {
            msgType = MessageType.NOTICE.getValue();
            getClassNoticeTemplateList();
        }

        keyWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("SEARCH WORDS:" + s.toString());
                // An empty keyword restores the full list and hides the clear button; the loop
                // below still runs, and because every string contains the empty text, searchList
                // ends up holding every template.
                if (StringUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    if (!Validators.isEmpty(templateList)) {
                        showTemplateList(templateList);
                    }
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                searchList.clear();
                if (!Validators.isEmpty(templateList)) {
                    for (int i = 0; i < templateList.size(); i++) {
                        Template template = templateList.get(i);
                        // Matching is a case-sensitive substring test on the content: with "今天作业",
                        // "明天放假" and "作业已交", the keyword "作业" leaves the first and third in
                        // searchList.
                        if (template.getContent().contains(s)) {
                            searchList.add(templateList.get(i));
                        }
                    }
                }

                // searchList becomes the adapter's data, so its positions are now the row
                // positions that the click, edit and delete handlers receive.
                if (searchList.size() > 0) {
                    LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";templateList SIZE:"
                            + templateList.size());
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    showTemplateList(searchList);
                } else {
                    // 如果没找到
                    templateListView.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Setting empty text fires the watcher above, which restores the full list; the visibility
        // calls here repeat what it already sets.
        clearBtn.setOnClickListener(new View.OnClickListener() {// 清空搜索关键词

            @Override
            public void onClick(View arg0) {
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
                noResult.setVisibility(View.GONE);
            }
        });

        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listview, View view, int position, long arg3) {
                // Rows index searchList whenever it has entries. That holds during a search and
                // also after the keyword is cleared, when it holds every template.
                Template template = new Template();
                if (searchList.size() > 0) {
                    template = searchList.get(position);
                } else {
                    template = templateList.get(position);
                }

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The chosen content goes back under the "template" extra with RESULT_OK; the
                // colleague message screen reads that key into its content box.
                intent.putExtra("template", template.getContent());
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left,
                        R.anim.push_out_right);
            }
        });
    }

    /**
     * 日常表现模板
     */
    private void getDailyPerformanceTemplateList() {
        DailyPerformanceTemplateTask task = new DailyPerformanceTemplateTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Template>>() {

            @Override
            public void successCallback(Result<List<Template>> result) {
                // Each success callback replaces templateList with the fetched list instead of
                // filling it. The three loaders differ only in the task class they run.
                List<Template> templateList = result.getValue();
                SelectTemplateActivity.this.templateList = templateList;
                showTemplateList(templateList);
            }

        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Template>>() {

            @Override
            public void failCallback(Result<List<Template>> result) {
                // On failure the list stays as it was, empty on first load, and only the task's
                // message is shown.
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });

        task.execute(getLoginedUser());
    }

    /**
     * 家庭作业模板
     */
    private void getHomeworkTemplateList() {

        HomeworkTemplateTask task = new HomeworkTemplateTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Template>>() {

            @Override
            public void successCallback(Result<List<Template>> result) {
                List<Template> templateList = result.getValue();
                SelectTemplateActivity.this.templateList = templateList;
                showTemplateList(templateList);
            }

        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Template>>() {

            @Override
            public void failCallback(Result<List<Template>> result) {
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });

        task.execute(getLoginedUser());
    }

    /**
     * 班级通知模板
     */
    private void getClassNoticeTemplateList() {
        ClassNoticeTemplateTask task = new ClassNoticeTemplateTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Template>>() {

            @Override
            public void successCallback(Result<List<Template>> result) {
                List<Template> templateList = result.getValue();
                SelectTemplateActivity.this.templateList = templateList;
                showTemplateList(templateList);
            }

        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Template>>() {

            @Override
            public void failCallback(Result<List<Template>> result) {
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });

        task.execute(getLoginedUser());
    }

    /**
     * 显示模板列表
     *
     * @param templateList
     */
    private void showTemplateList(List<Template> templateList) {

        // A new adapter is built on each call and bound to whichever list was passed in, with a
        // callback that removes the row at the position it is given.
        templateListAdapter = new TemplateAdapter(this, templateList, msgType, getLoginedUser(), new Callback2() {

            @Override
            public void callback(Object... values) {
                Integer position = (Integer) values[0];

                // During a search the row is taken out of searchList, and the returned object is
                // then removed from templateList by value; otherwise the position indexes
                // templateList directly. For example, position 1 in a two-entry searchList removes
                // that template from both lists.
                if (searchList.size() > position) {
                    SelectTemplateActivity.this.templateList.remove(searchList.remove(position.intValue()));
                } else {
                    SelectTemplateActivity.this.templateList.remove(position.intValue());
                }

                // Only the current adapter is notified; it holds the list that was passed in,
                // which is one of the two just changed.
                templateListAdapter.notifyDataSetChanged();
            }

        });
        templateListView.setAdapter(templateListAdapter);
        templateListAdapter.notifyDataSetChanged();
    }
}
