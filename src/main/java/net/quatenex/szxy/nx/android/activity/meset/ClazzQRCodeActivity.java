/*
 * Shows a class's QR code and lets the user save it as a JPEG. onCreate inflates the layout and
 * then calls initWidgets. initWidgets reads the class and school ids and the class name from the
 * launching Intent, builds a sign-up URL from them, renders it to a bitmap and shows it. It also
 * wires the top-right button to open a choice dialog whose choose button writes that same bitmap
 * to disk.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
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

    @InjectView(R.id.inTextView)
    private TextView inTextView;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.qrcodeImgView)
    private ImageView qrcodeImgView;

    @InjectView(R.id.clazzNameTextView)
    private TextView clazzNameTextView;

    /**
     * Generated once in initWidgets and kept so the save listener writes exactly the image on
     * screen instead of rendering the URL again.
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
        // getStringExtra returns null for a missing key, and string concatenation then puts the
        // text "null" into the URL and the file name.
        final String classId = getIntent().getStringExtra("class_id");
        final String className = getIntent().getStringExtra("class_name");
        final String schoolId = getIntent().getStringExtra("school_id");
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

        // Ids are concatenated as given, e.g. schoolId "S1" and classId "C1" give base +
        // "/openNewUserByQRCode.htm?schoolId=S1&classId=C1".
        String url = ApplicationConfigHelper.getEtohWebUrl() + "/openNewUserByQRCode.htm?schoolId=" + schoolId + "&classId=" + classId;
        qrImageBitmap = QRCodeImageUtils.createQRImage(url);
        qrcodeImgView.setImageBitmap(qrImageBitmap);

        choiceDialog = new ChoiceDialog(this, "保存二维码到本地", "取消");
        choiceDialog.setChooseBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The file is named after the class name under a QRCode subfolder of the image
                // directory.
                String path = Constants.IMAGE_PATH + "QRCode/" + className + ".jpg";
                BitmapUtils.saveBitmap2FileName(qrImageBitmap, path);
                // Success is judged by checking that the file exists after the save call. Only
                // then is the dialog dismissed and the toast with the path shown; otherwise the
                // dialog stays open with no message.
                if (FileUtils.isFileExists(path)) {
                    choiceDialog.dismiss();
                    ToastUtils.displayTextShort(ClazzQRCodeActivity.this, "二维码已保存至" + path);
                }
            }
        });

        // The top-right button gets a share icon and only opens the save dialog.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_top_share);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                choiceDialog.show();
            }
        });

    }

}
