package com.belvonor.cloudphone.barcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scanner the session screen starts through IntentIntegrator; it answers in ZXing's own
 * result format, which the session screen reads.
 */
public class ScanCodeActivity extends CaptureActivity {
}
