/*
 * Shows an optional call-to-action banner whose hosting context must implement
 * CallToActionInterface. On construction it asks the host whether to show; if so, it inflates the
 * layout, bolds a phrase in the body text and mirrors the host's checkbox state. It reports
 * checkbox changes and cancel taps back to the host. After layout, it widens the cancel button's
 * touch area.
 */
package com.solnofen.fxtrade

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.widget.RelativeLayout
import com.solnofen.fxtrade.core.model.R
import unnamed.CallToActionBinding
import unnamed.DisplayUtils
import unnamed.logInteraction

class CallToActionView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

  /**
   * The cast runs on every access and throws ClassCastException if the context does not implement
   * the interface.
   */
  private val callToActionInterface
    get() = context as CallToActionInterface

  /**
   * Assigned only when the banner is shown; reading it otherwise throws
   * UninitializedPropertyAccessException.
   */
  lateinit var binding: CallToActionBinding

  init {
    if (callToActionInterface.shouldShowCta()) {
      binding = CallToActionBinding.inflate(LayoutInflater.from(context), this, true)
      visibility = View.VISIBLE

      val boldItemText = context.getString(R.string.cta_color_body_location)
      val text = context.getString(R.string.cta_color_body, boldItemText)
      // The bold span covers the first occurrence of the phrase. For example, a 5-character phrase
      // at index 10 spans 10 to 15.
      val startIndex = text.indexOf(boldItemText)
      val endIndex = startIndex + boldItemText.length
      val spanText: Spannable = SpannableStringBuilder(text)
      spanText.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

      binding.bodyText.text = spanText
      // Set before the listener is attached, so the initial value is not reported back to the host
      // as a change.
      binding.checkBox.isChecked = callToActionInterface.isCtaChecked()

      binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
        logInteraction()
        callToActionInterface.onCheckedChanged(isChecked)
      }

      binding.ctaCancel.setOnClickListener {
        callToActionInterface.onCancelled()
        visibility = View.GONE
      }

      // Deferred with post so the button is laid out and its hit rect is real.
      post {
        expandHitRect(binding.ctaCancel, DisplayUtils(context).spToPx(20f).toInt())
      }
    }
  }

  // Expand the hit zone of a view. (NOTE: this view must have its parent fully measured before this method is called!)
  private fun expandHitRect(view: View, expansion: Int) {
    // Increase the hit zone
    val currentHitRect = Rect()
    view.getHitRect(currentHitRect)
    with(currentHitRect) {
      // Each side grows by the expansion, so with 40 a 100x100 rect becomes 180x180.
      top -= expansion
      bottom += expansion
      left -= expansion
      right += expansion
    }
    // getHitRect gives the rect in the button parent's coordinates, while the delegate is
    // installed on this view.
    touchDelegate = TouchDelegate(currentHitRect, view)
  }
}
