/*
 * Checks the class QR code reached from the 我的 tab by decoding the shown image with ZXing and
 * comparing its text with the class's open-account link. A teacher with one class goes straight to
 * ClazzQRCodeActivity, while liuyang, who has two, first passes through TeaClazzListActivity.
 * qrText reads the bitmap of qrcodeImgView and returns the decoded text, so the tests check the
 * encoded link rather than the view's layout.
 */
package net.quatenex.szxy.nx.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.clazz.TeaClazzListActivity;
import net.quatenex.szxy.nx.android.activity.meset.ClazzQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** The class QR code from the Me tab: a real QR image of the class's open-account link, for one class or a picked one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h1600dp")
public class ClazzQRCodeTest extends WithServers {

	@Test
	public void classQrCodeShowsImageOfClassLink() throws Exception {
		MeLogin.tapRow(MeLogin.meTab(MeLogin.TEACHER), "班级二维码");
		Activity qr = Screens.follow(Screens.WAIT_MS);
		assertEquals(ClazzQRCodeActivity.class, qr.getClass());
		assertTrue(Screens.describe(qr).contains("一年级(1)班"));

		String text = qrText(qr);
		// Only the end of the link is compared, so the part before /openNewUserByQRCode.htm may be
		// anything; schoolId and classId must both match the test servers' ids.
		assertTrue(text, text.endsWith("/openNewUserByQRCode.htm?schoolId=sch10000000000000000000000000000"
				+ "&classId=cls10000000000000000000000000000"));
	}

	/** A teacher of several classes (liuyang: classId "cls1,cls2" from the server) picks the class first. */
	@Test
	public void teacherOfSeveralClassesPicksClassThenSeesItsQrCode() throws Exception {
		Activity frame = Screens.login("liuyang");
		Screens.click(frame, "我的");
		MeLogin.tapRow(frame, "班级二维码");
		Activity list = Screens.follow(Screens.WAIT_MS);
		assertEquals(TeaClazzListActivity.class, list.getClass());
		MeLogin.tapRow(list, "一年级(2)班");
		Activity qr = Screens.follow(Screens.WAIT_MS);
		assertEquals(ClazzQRCodeActivity.class, qr.getClass());
		String text = qrText(qr);
		// Picking 一年级(2)班 must put cls20000000000000000000000000000 into the link as classId.
		assertTrue(text, text.endsWith("&classId=cls20000000000000000000000000000"));
	}

	private static String qrText(Activity qr) throws Exception {
		// The view's drawable must be a BitmapDrawable; any other drawable type fails the cast.
		Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeImgView)).getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		// Copies every pixel as ARGB, row by row with a stride of the image width, so the array
		// holds width × height ints (for example 300 × 300 = 90000), matching what
		// RGBLuminanceSource expects.
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// HybridBinarizer turns the luminance into black and white, and MultiFormatReader throws
		// NotFoundException when no code is found, which fails the test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}
}
