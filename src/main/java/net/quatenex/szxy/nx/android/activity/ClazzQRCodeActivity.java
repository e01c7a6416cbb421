/*
 * Shows a QR code for a class and lets the user save it as an image. The class id, class name and
 * school id come from the launching intent and are built into a link. The link's host depends on
 * whether ApplicationConfigHelper reports dev mode. QRCodeImageUtils renders the link, and the
 * top-right button opens a ChoiceDialog that writes the bitmap to a file named after the class.
 */
package net.quatenex.szxy.nx.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.ChoiceDialog;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.QRCodeImageUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class ClazzQRCodeActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
    @InjectView(R.id.clazzNameTextView)
    private TextView clazzNameTextView;
    @InjectView(R.id.qrcodeImgView)
    private ImageView qrcodeImgView;
    @InjectView(R.id.inTextView)
    private TextView inTextView;
    /**
     * Kept as a field so the save handler writes the same bitmap that is shown on screen.
     */
    private Bitmap qrImageBitmap;
    private ChoiceDialog choiceDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clazz_qrcode);
		initWidgets();
	}

	private void initWidgets() {
        // The three extras are read without defaults. A missing one reaches the URL or the label
        // as null.
        String classId = getIntent().getStringExtra("class_id");
        final String className = getIntent().getStringExtra("class_name");
        String schoolId = getIntent().getStringExtra("school_id");
		title.setText("班级二维码");
        returnBtn.setVisibility(View.VISIBLE);
        inTextView.setText("扫描二维码，订购和教育");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        clazzNameTextView.setText(className);

        String url = null;
        // Only the host differs between the two branches. The query is schoolId followed by
        // classId in both.
        if (ApplicationConfigHelper.isDevMode()) {
            url = "http://qrcode-test.school.example:8050/openNewUserByQRCode.htm?schoolId="
                    + schoolId + "&classId=" + classId;
        } else {
            url = "http://qrcode.school.example/openNewUserByQRCode.htm?schoolId="
                    + schoolId + "&classId=" + classId;
        }
        qrImageBitmap = QRCodeImageUtils.createQRImage(url);
        qrcodeImgView.setImageBitmap(qrImageBitmap);

        choiceDialog = new ChoiceDialog(ClazzQRCodeActivity.this, "保存二维码到本地", "取消");
        choiceDialog.setChooseBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the class name with a jpg extension in the QRCode folder under
                // IMAGE_PATH. Saving the same class again targets the same path.
                String fileName = Constants.IMAGE_PATH + "QRCode/" + className + ".jpg";
                BitmapUtils.saveBitmap2FileName(qrImageBitmap, fileName);
                // The dialog closes and the toast shows the path only if the file exists after the
                // save call. Otherwise the dialog stays open with no message.
                if (FileUtils.isFileExists(fileName)) {
                    choiceDialog.dismiss();
                    ToastUtils.displayTextShort(ClazzQRCodeActivity.this, "二维码已保存至" + fileName);
                }
            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        // The right button is shown with the share background, and tapping it only opens the save
        // dialog.
        rightBtn.setBackgroundResource(R.drawable.btn_top_share);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.show();
            }
        });
    }

}
