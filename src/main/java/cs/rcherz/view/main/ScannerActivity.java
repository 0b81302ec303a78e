/*
 * Activity whose content is a QR capture controller, created when the base activity invokes it.
 */
package cs.rcherz.view.main;

import cs.android.viewbase.CSActivityBase;
import cs.android.viewbase.CSViewController;
import cs.rcherz.view.common.QRCaptureController;

public class ScannerActivity extends CSActivityBase
	{
		@Override
		public CSViewController invoke()
			{
				return new QRCaptureController(this);
			}
	}
