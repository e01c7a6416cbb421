/*
 * Stand-in for the bertsir zbar QR scanner settings (the scanner is a camera device). The
 * stand-in scanner opens no camera, so only the title and the description text are used; the
 * settings of the camera view (colours, scan line, sound, torch, album button, code types) are
 * accepted and dropped.
 */
package cn.bertsir.zbar;

public class QrConfig {

	String titleText;
	boolean showTitle;
	String desText;
	boolean showDes;

	public static class Builder {

		private final QrConfig config = new QrConfig();

		public Builder setTitleText(String titleText) {
			config.titleText = titleText;
			return this;
		}

		public Builder setShowTitle(boolean showTitle) {
			config.showTitle = showTitle;
			return this;
		}

		public Builder setDesText(String desText) {
			config.desText = desText;
			return this;
		}

		public Builder setShowDes(boolean showDes) {
			config.showDes = showDes;
			return this;
		}

		public Builder setShowLight(boolean showLight) {
			return this;
		}

		public Builder setShowAlbum(boolean showAlbum) {
			return this;
		}

		public Builder setCornerColor(int color) {
			return this;
		}

		public Builder setLineColor(int color) {
			return this;
		}

		public Builder setLineSpeed(int speed) {
			return this;
		}

		public Builder setScanType(int scanType) {
			return this;
		}

		public Builder setScanViewType(int scanViewType) {
			return this;
		}

		public Builder setCustombarcodeformat(int format) {
			return this;
		}

		public Builder setPlaySound(boolean playSound) {
			return this;
		}

		public Builder setIsOnlyCenter(boolean onlyCenter) {
			return this;
		}

		public Builder setTitleBackgroudColor(int color) {
			return this;
		}

		public Builder setTitleTextColor(int color) {
			return this;
		}

		public QrConfig create() {
			return config;
		}
	}

}
