/*
 * Captures a payment card with the Microblink BlinkCard recognizer, either from a camera scan
 * activity or from a gallery image, and hands the confirmed CardData to an action the caller
 * supplies. The entry points first choose which of two handlers gets messages, then launch the
 * scan or the picker for a result, and handleActivityResult routes the returned intent by request
 * code. Scan results are loaded back into the shared recognizer bundle, while gallery images are
 * decoded and fed to a reused RecognizerRunner. Both valid paths open a confirmation dialog with a
 * masked number before the action runs. The runner is terminated when an observed lifecycle
 * reaches ON_DESTROY.
 */
package com.solnofen.fxtrade.feature.cardreader

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.microblink.blinkcard.MicroblinkSDK
import com.microblink.blinkcard.directApi.RecognizerRunner
import com.microblink.blinkcard.entities.recognizers.Recognizer
import com.microblink.blinkcard.entities.recognizers.RecognizerBundle
import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardAnonymizationMode
import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardRecognizer
import com.microblink.blinkcard.hardware.orientation.Orientation
import com.microblink.blinkcard.recognition.RecognitionSuccessType
import com.microblink.blinkcard.util.RecognizerCompatibilityStatus

import java.io.FileNotFoundException

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.AnonymizationSettings
import unnamed.CardData
import unnamed.CardReadingHandler
import unnamed.CardReadingManager
import unnamed.CompatibilityChecker
import unnamed.Logger
import unnamed.RecognitionSettings
import unnamed.ScanHostView
import unnamed.ScanIntent
import unnamed.ScanLauncher

/**
 * The class is also a LifecycleEventObserver so it can be registered on a lifecycle, and the entry
 * point that ran last decides which of the two handlers is active.
 */
class MicroblinkCardReadingManager(
    val context: Context,
    private val nativeHandler: CardReadingHandler,
    private val nonNativeHandler: CardReadingHandler
) : CardReadingManager, LifecycleEventObserver {

    companion object {
        // Request code used when launching the camera scan activity
        private const val REQUEST_CODE_SCAN = 3216
        // Request code used when picking a card image from the gallery
        private const val REQUEST_CODE_UPLOAD = 4840
    }

    /**
     * These are set once by the init coroutine, so they stay null until it has run. The bundle
     * wraps the same recognizer instance, so filling the bundle fills the result read from
     * cardRecognizer.
     */
    private var recognizerBundle: RecognizerBundle? = null
    private var cardRecognizer: BlinkCardRecognizer? = null
    /**
     * Created on the first gallery image and reused for later ones.
     */
    private var recognizerRunner: RecognizerRunner? = null
    /**
     * Only checkCompatibility sets this to true, and pickFromGallery and startScanIfSupported set
     * it to false. It selects activeHandler and decides whether Try again rescans or calls
     * nonNativeHandler.retry.
     */
    private var useNativeHandler: Boolean = true
    /**
     * In this class the scope is used only for the one-time setup in init.
     */
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("MicroblinkCardReadingManager"))

    private val activeHandler: CardReadingHandler
        get() = if (useNativeHandler) nativeHandler else nonNativeHandler

    init {
        scope.launch {
            Logger.info("Microblink card reading manager")
            // The license is set first in the same coroutine, so the recognizer below is created
            // after it.
            MicroblinkSDK.setLicenseFile("microblink_license_android.key", context)
            val recognitionSettings = RecognitionSettings().apply {
                // The counts six and four match the leading and trailing digits that
                // redactCardNumber leaves visible.
                this.add(
                    AnonymizationSettings(
                        BlinkCardAnonymizationMode.FullResult,
                        firstSixDigits = 6,
                        lastFourDigits = 4
                    )
                )
            }
            cardRecognizer = BlinkCardRecognizer().apply {
                // CVV and IBAN are not extracted. The owner and the full document images are, and
                // toCardData reads them as cardOwner and as the front and back images.
                setExtractCvv(false)
                setExtractIban(false)
                setExtractOwner(true)
                setReturnFullDocumentImage(true)
                setAnonymizationSettings(recognitionSettings)
            }
            recognizerBundle = RecognizerBundle(cardRecognizer)
        }

    }

    /**
     * Copies the fields of a result. The issuer is reduced to its enum name, or null when the
     * result has no issuer.
     */
    private fun toCardData(result: BlinkCardRecognizer.Result): CardData {
        return CardData(
            cardNumber = result.getCardNumber(),
            cardOwner = result.getOwner(),
            issuer = result.getIssuer()?.name,
            frontCardImage = result.getFirstSideFullDocumentImage(),
            backCardImage = result.getSecondSideFullDocumentImage()
        )
    }

    override fun pickFromGallery(activity: Activity) {
        useNativeHandler = false
        val getIntent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        // The literal 4840 equals REQUEST_CODE_UPLOAD, so the picked image is handled by the
        // upload branch of handleActivityResult.
        activity.startActivityForResult(
            Intent.createChooser(getIntent, activity.getString(R.string.gallery)),
            4840
        )
    }

    override fun startScanIfSupported(activity: Activity) {
        useNativeHandler = false
        // Only RECOGNIZER_SUPPORTED starts the camera. Every other status, NO_CAMERA included,
        // ends with an Unsupported message to nonNativeHandler.
        if (CompatibilityChecker.check(activity) == RecognizerCompatibilityStatus.RECOGNIZER_SUPPORTED) {
            startScan(activity)
        } else {
            activeHandler.showMessage(activity, "Unsupported")
        }
    }

    override fun checkCompatibility(activity: Activity) {
        useNativeHandler = true
        // Without a camera the verify dialog still offers the gallery but leaves out the Scan
        // button. Any other unsupported status only shows a message.
        when (CompatibilityChecker.check(activity)) {
            RecognizerCompatibilityStatus.RECOGNIZER_SUPPORTED -> {
                showCardVerifyDialog(activity, true)
            }
            RecognizerCompatibilityStatus.NO_CAMERA -> {
                showCardVerifyDialog(activity, false)
            }
            else -> {
                activeHandler.showMessage(activity, "Unsupported")
            }
        }
    }

    private fun closeRunner() {
        // The call is skipped while no gallery image has created a runner.
        this.recognizerRunner?.terminate()
    }

    /**
     * Only ON_DESTROY is acted on, and every other event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_DESTROY -> {
                closeRunner()
            }
            else -> {}
        }
    }

    private fun showConfirmDialog(
        activity: Activity,
        action: (Activity, CardData, CardReadingHandler) -> Unit,
        result: BlinkCardRecognizer.Result
    ) {
        val redactedCardNumber = redactCardNumber(result.getCardNumber())
        // Confirm passes activeHandler as it stands at click time. Try again rescans on the native
        // path and otherwise defers to nonNativeHandler.retry.
        AlertDialog.Builder(activity)
            .setMessage(
                activity.getString(R.string.confirm_card_number) + "\n" + redactedCardNumber
            )
            .setPositiveButton(R.string.confirm) { _, _ ->
                action(
                    activity,
                    toCardData(result),
                    this.activeHandler
                )
            }
            .setNegativeButton(R.string.try_again) { _, _ ->
                if (useNativeHandler) {
                    startScan(activity)
                } else {
                    nonNativeHandler.retry(activity, "try_again")
                }
            }
            .create()
            .show()
    }

    private fun recognizeBitmap(
        activity: Activity,
        action: (Activity, CardData, CardReadingHandler) -> Unit,
        scanBitmap: Bitmap
    ) {
        // The runner is created once and reused for later images. Each reuse first resets the recognition state of
        // the existing runner.
        if (this.recognizerRunner == null) {
            // The runner is the SDK singleton, initialized with the shared bundle so its results
            // land in cardRecognizer. An initialization error only shows a toast.
            this.recognizerRunner = RecognizerRunner.getSingletonInstance()
            this.recognizerRunner!!.initialize(
                activity,
                this.recognizerBundle!!
            ) {
                Toast.makeText(
                    activity,
                    "There was an error in initialization of Recognizer: ${it.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            this.recognizerRunner!!.resetRecognitionState()
        }

        this.recognizerRunner?.recognizeBitmap(
            scanBitmap,
            Orientation.ORIENTATION_LANDSCAPE_RIGHT,
            object : ScanHostView {
                override fun onRecognitionSuccess(recognitionSuccessType: RecognitionSuccessType) {
                    // The result is read from the recognizer held in the bundle, because the
                    // callback gives only a success type.
                    val result = cardRecognizer!!.getResult()
                    // On any state other than Valid, the state name is reported and the recognition state is reset,
                    // so the next image starts from that call.
                    if (result.getResultState() == Recognizer.Result.State.Valid) {
                        showConfirmDialog(activity, action, result)
                    } else {
                        activeHandler.showMessage(activity, result.getResultState().name)
                        recognizerRunner!!.resetRecognitionState()
                    }
                }

                override fun onRecognitionError(throwable: Throwable) {
                    // The throwable message goes to the active handler and may be null.
                    activeHandler.showMessage(activity, throwable.message)
                    recognizerRunner!!.resetRecognitionState()
                }

            }
        )
    }

    // Masks every digit except the first six and the last four, then groups the digits by four
    private fun redactCardNumber(cardNumber: String): String {
        // Only spaces are removed, so any other character stays and counts as a digit.
        val digits = cardNumber.replace(Regex(" "), "")
        // Indices from 6 up to length minus 4 are masked. For 4111 1111 1111 1111 (16 digits),
        // indices 6 to 11 become x, giving 4111 11xx xxxx 1111. With ten or fewer characters the
        // range is empty and nothing is masked.
        return digits.mapIndexed { i, digit ->
            if (i in 6 until digits.length - 4) "x" else digit
        }.chunked(4)
            .joinToString(separator = " ") { it.joinToString(separator = "") }.trim()
    }

    /**
     * The gallery button is always shown and reuses the upload request code 4840, while Scan
     * appears only when hasCamera is true.
     */
    private fun showCardVerifyDialog(activity: Activity, hasCamera: Boolean) {
        val dialogBuilder = AlertDialog.Builder(activity)
            .setMessage(
                activity.getString(R.string.card_verify_message) + "\n" +
                        activity.getString(R.string.card_verify_instructions)
            )
            .setNeutralButton(R.string.gallery) { _, _ ->
                val getIntent = Intent().apply {
                    type = "image/*"
                    action = Intent.ACTION_GET_CONTENT
                }
                activity.startActivityForResult(
                    Intent.createChooser(getIntent, activity.getString(R.string.gallery)),
                    4840
                )
            }
        if (hasCamera) {
            dialogBuilder.setPositiveButton(R.string.scan) { _, _ ->
                startScan(activity)
            }
        }
        dialogBuilder.show()
    }

    /**
     * The two request codes are checked separately. A scan that is cancelled or returns no data
     * falls through with no message.
     */
    override fun handleActivityResult(
        activity: Activity,
        action: (Activity, CardData, CardReadingHandler) -> Unit,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == REQUEST_CODE_SCAN
            && resultCode == Activity.RESULT_OK
            && data != null) {
            // The non-null assertion needs the init coroutine to have set the bundle. Loading it
            // from the intent updates the result that cardRecognizer returns.
            recognizerBundle!!.loadFromIntent(data)
            val result = cardRecognizer?.getResult()
            if (result != null && result.getResultState() == Recognizer.Result.State.Valid) {
                showConfirmDialog(activity, action, result)
            } else {
                // A null result sends a null message to the handler.
                activeHandler.showMessage(activity, result?.getResultState()?.name)
            }
        }

        if (requestCode == REQUEST_CODE_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                // With a null URI the stream is null, and use closes the stream after decoding. A
                // missing URI or an image that cannot be decoded leaves scanBitmap null, which is
                // reported as failed to read image.
                val imageUri = data?.data
                try {
                    val imageStream = if (imageUri == null) null else activity.contentResolver.openInputStream(imageUri)
                    val scanBitmap = imageStream?.use { BitmapFactory.decodeStream(it) }
                    if (scanBitmap != null) {
                        recognizeBitmap(activity, action, scanBitmap)
                    } else {
                        activeHandler.showMessage(activity, "failed to read image")
                    }
                }catch (e: FileNotFoundException) {
                    // A missing file is only logged, and the user gets no message here.
                    Logger.error(e)
                }
            } else {
                // Any result other than OK, a cancelled pick included, is reported as a read
                // failure.
                activeHandler.showMessage(activity, "failed to read image")
            }
        }
    }

    private fun startScan(activity: Activity) {
        // The bundle travels in the scan intent, and the result comes back under REQUEST_CODE_SCAN
        // to be loaded into that same bundle.
        ScanLauncher.start(
            activity,
            REQUEST_CODE_SCAN,
            ScanIntent(recognizerBundle)
        )
    }
}
