/*
 * Base for printers that render a receipt on screen instead of sending bytes to hardware.
 * Construction attaches a frame holding the html_print layout on top of the host activity's
 * content, and handleClose detaches it again. Every formatting, cut and QR command returns an
 * empty array, so a DraftPrint's control calls add nothing and only its text reaches the output,
 * always as UTF-8. Subclasses supply the rendering and may change the frame width through
 * provideViewWidth.
 */
package si.quasara.android.commons.printer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.R;
import si.quasara.android.commons.barcodes.QrCode;

public abstract class DisplayPrinter extends DraftPrinter {

	private static final String ENCODING = "UTF-8";

	protected Activity activity;
	protected FragmentManager fragmentManager;
	protected Context context;
	protected ViewGroup printView;

	/**
	 * The context must be an Activity or the cast throws ClassCastException. inflatePrintView runs
	 * inside this constructor, so an override of it or of provideViewWidth executes before the
	 * subclass's own fields are initialised.
	 */
	public DisplayPrinter(Context context, FragmentManager fragmentManager) {
		super();
		this.context = context;
		this.activity = (Activity) context;
		this.fragmentManager = fragmentManager;
		inflatePrintView();
	}

	protected void inflatePrintView() {
		// The frame's height fills the parent and it is centred horizontally; its width defaults
		// to wrapping its content.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(provideViewWidth(), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		printView = buildEmptyFrameLayout();
		activity.addContentView(printView, layoutParams);
	}

	private ViewGroup buildEmptyFrameLayout() {
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout rootView = new FrameLayout(activity);
		// Inflating with a null parent means the layout root's own layout parameters are not
		// applied; the FrameLayout assigns defaults when it adds the view.
		rootView.addView(inflater.inflate(R.layout.html_print, null));
		
		return rootView;
	}

	protected int provideViewWidth() {
		return FrameLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Removes the frame from the parent that addContentView placed it in; the view must still be
	 * attached, since a detached view has no parent to call.
	 */
	protected void handleClose() {
		((ViewGroup) printView.getParent()).removeView(printView);
	}

	/**
	 * Formatting commands are empty arrays, so DraftPrint can call them unconditionally without
	 * emitting control bytes.
	 */
	@Override
	public byte[] setLeftAlignment() {
		return new byte[0];
	}

	@Override
	public byte[] setCenterAlignment() {
		return new byte[0];
	}

	@Override
	public byte[] setRightAlignment() {
		return new byte[0];
	}

	@Override
	public byte[] setBoldWeight() {
		return new byte[0];
	}

	@Override
	public byte[] setSingleSizeAndNormalWeight() {
		return new byte[0];
	}

	@Override
	public byte[] setDoubleSize() {
		return new byte[0];
	}
	
	@Override
	public byte[] setDoubleSizeBold() {
		return new byte[0];
	}

	@Override
	public byte[] setDoubleWidth() {
		return new byte[0];
	}

	@Override
	public byte[] setDoubleHeight() {
		return new byte[0];
	}
	
	@Override
	public byte[] setDoubleHeightBold() {
		return new byte[0];
	}

	@Override
	public byte[] getCutCommand() {
		return new byte[0];
	}

	@Override
	public byte[] getCutFullCommand() {
		return new byte[0];
	}

	@Override
	public byte[] getCutPartialCommand() {
		return new byte[0];
	}

	@Override
	public int getWidthInCharacters() {
		// Uses a narrower 38-column layout on the device model this DeviceHelper check detects,
		// otherwise 44. DraftPrint wraps text to this width and DraftPrinter pads lines to it.
		return DeviceHelper.isAdyenS1F2() ? 38 : 44;
	}

	@Override
	public byte[] printQrCode(QrCode qrCode) {
		return new byte[0];
	}

	@Override
	public String getEncoding() {
		return ENCODING;
	}

	@Override
	public boolean hasCutter() {
		return false;
	}
	
	@Override
	public boolean isEmphasizeAll() {
		return false;
	}
	
	/**
	 * Reporting the encoding as set makes DraftPrint encode text with UTF-8 rather than the
	 * platform default.
	 */
	@Override
	public boolean isEncodingSet() {
		return true;
	}
	
	/**
	 * Because this returns true, DraftPrint keeps carons in the text rather than stripping them.
	 */
	@Override
	public boolean canPrintCarons() {
		return true;
	}

}
