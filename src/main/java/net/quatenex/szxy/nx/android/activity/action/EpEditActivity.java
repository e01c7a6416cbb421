/*
 * Edits a work's name or description that is passed in the intent, and returns the edited text to
 * the caller. onCreate reads the text, the isName flag and the length limits from the extras. The
 * confirm button checks the text against those limits, puts it back under UPLOAD_WORD in the same
 * intent and finishes with RESULT_OK.
 */
package net.quatenex.szxy.nx.android.activity.action;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class EpEditActivity extends TitleBaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;
    @InjectView(R.id.workWord)
    private EditText workWord;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    public static final String UPLOAD_WORD = "upload_word";// 传递过来的作品名称
    public static final String IS_NAME = "is_name";// 是否是名字
    public static final String MAX_LENGTH = "max_length";// 最大的长度
    public static final String MIN_LENGTH = "min_length";// 最小的长度

    private String words;// 传递的文字
    private boolean isName;// 是否是名字
    private int maxlength;// 最大字数
    private int minlength;// 最小字数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_works_word);

        words = getIntent().getStringExtra(UPLOAD_WORD);
        isName = getIntent().getBooleanExtra(IS_NAME, false);
        // The default limits are 10 characters for a name and 150 for a description, with a
        // minimum of 1.
        maxlength = getIntent().getIntExtra(MAX_LENGTH, isName ? 10 : 150);
        minlength = getIntent().getIntExtra(MIN_LENGTH, 1);

        initWidget();
    }

    private void initWidget() {
        rightBtn.setVisibility(View.GONE);
        if (isName) { // 编辑作品名称
            title.setText("作品名称");
            workWord.setHint("请输入作品名称，作品名称长度需要10-20字节（一个汉字等于2字节）");
        } else { // 编辑作品简介
            title.setText("作品简介");
            workWord.setHint("请输入作品简介...");
        }

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        workWord.setText(words);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(workWord.getText().toString())) {
                    // StringUtil.getRealLength is compared with twice each limit, so with the name
                    // defaults the accepted range is 2 to 20 units, in line with the hint's two
                    // bytes per Chinese character.
                    if (StringUtil.getRealLength(workWord.getText().toString()) <= maxlength * 2) {
                        if (StringUtil.getRealLength(workWord.getText().toString()) >= minlength * 2) {
                            // The incoming intent is reused as the result, so all of its other
                            // extras are returned to the caller as well.
                            getIntent().putExtra(UPLOAD_WORD, workWord.getText().toString());
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            // Text that is too short shows a message only when editing a name; a
                            // short description leaves the screen open with no message.
                            if (isName) {
                                ToastUtils.displayTextShort(EpEditActivity.this, "作品名称不能少于" + minlength + "个字，但不能超过" + maxlength + "个字");
                            }
                        }
                    } else {
                        if (isName) {
                            ToastUtils.displayTextShort(EpEditActivity.this, "作品名称不能少于" + minlength + "个字，但不能超过" + maxlength + "个字");
                        } else {
                            ToastUtils.displayTextShort(EpEditActivity.this, "字数不能超过" + maxlength + "个，请修改");
                        }
                    }
                } else {
                    // Empty text is rejected before any length check.
                    ToastUtils.displayTextShort(EpEditActivity.this, "亲，写点啥吧~");
                }
            }
        });
    }

}
