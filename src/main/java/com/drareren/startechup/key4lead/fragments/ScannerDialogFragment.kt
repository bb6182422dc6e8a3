/*
 * Hosts a full-screen barcode scanner view in a dialog and hands the first decoded text to a
 * listener before closing. The camera starts in onResume and is stopped in onPause and again in
 * onDestroy. handleResult is the callback the scanner view invokes once it reads a code.
 */
package com.drareren.startechup.key4lead.fragments

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.drareren.startechup.key4lead.R
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerDialogFragment : BaseDialogFragment(), ZXingScannerView.ResultHandler {

    private var onResultListener : ((String) -> Unit)? = null

    /**
     * Read only in onViewCreated, so setScanFormats must be called before the view is built; while
     * this is null, the scanner keeps its own format list.
     */
    private var scanFormats: List<BarcodeFormat>? = null

    override fun getContentView() = R.layout.activity_scan

    override fun getDialogTag() = "scanner_dialog"

    private lateinit var scannerView: ZXingScannerView


    companion object {
        fun getInstance()  = ScannerDialogFragment()
    }

    fun setResultListener(listener: ((String) -> Unit)) {
        this.onResultListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogStyle)
    }



    override fun onViewCreated(view: View) {

        // With no laser, a zero-alpha border and the transparent mask set below, only the square
        // finder is drawn over the camera preview.
        scannerView = ZXingScannerView(context).apply {
            setSquareViewFinder(true)
            setLaserEnabled(false)
            setBorderAlpha(0.0f)
        }
        scanFormats?.let{
            scannerView.setFormats(it)
        }
        context?.let {
            scannerView.setMaskColor(ContextCompat.getColor(it, android.R.color.transparent))
        }

        val scanPreview = view.findViewById<FrameLayout>(R.id.scanPreview)
        scanPreview.addView(scannerView)

        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener{
            dismiss()
        }




    }

    override fun handleResult(result: Result?) {
        // A null result is delivered as an empty string, so the listener always receives a String.
        this.onResultListener?.invoke(result?.text ?: "")
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        startScan()
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        scannerView.stopCamera()
    }

    private fun startScan() {
        with(scannerView) {
            // The handler is set again on each resume, right before the camera starts.
            setResultHandler(this@ScannerDialogFragment)
            startCamera()
        }
    }

    fun setScanFormats(formats: List<BarcodeFormat>) {
        this.scanFormats = formats
    }
}
