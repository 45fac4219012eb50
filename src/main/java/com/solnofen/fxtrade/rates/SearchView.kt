/*
 * Compound search bar inflated from the search layout: a text field, a clear control and a cancel
 * control. Each edit is upper-cased with the default locale and reported through SearchListener,
 * and the clear control is visible only while text is present. Cancel empties the field and then
 * calls onSearchCancelled, while clear only empties it. setKeyboardVisible focuses the field and
 * shows the soft keyboard, or hides it from this view's window.
 */
package com.solnofen.fxtrade.rates

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.solnofen.fxtrade.R
import java.util.Locale

class SearchView : RelativeLayout {
    lateinit var searchEditText: EditText
    lateinit private var cancelView: View
    lateinit private var clearImageView: View
    /**
     * May be null; edits are then not reported, but the clear control still updates.
     */
    var listener: SearchListener? = null

    private val editorActionListener: TextView.OnEditorActionListener = TextView.OnEditorActionListener { view, actionId, event ->
        onEditorAction(view, actionId, event)
    }

    private val clickListener: View.OnClickListener = View.OnClickListener { view -> onClick(view) }

    private val textWatcher: TextWatcher = SearchTextWatcher()

    constructor(context: Context) : super(context) {
        // The -1 style and null attrs are passed on, but initView reads neither.
        initView(context, null, -1)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs, -1)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
    }
    
    interface SearchListener {
        fun onQueryChanged(query: String)
        fun onSearchCancelled()
    }

    private inner class SearchTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            var stringInput = editable.toString()

            var searchListener = listener
            if (searchListener != null) {
                // Example: "eur" is reported as "EUR"; results follow the default locale's case
                // rules.
                stringInput = editable.toString().uppercase(Locale.getDefault())
                searchListener.onQueryChanged(stringInput)
            }

            // Upper-casing is not used for the length check, which only decides whether any text
            // remains.
            if (stringInput.length > 0) {
                clearImageView.visibility = View.VISIBLE
            } else {
                clearImageView.visibility = View.INVISIBLE
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    private fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // 3 is the IME search action
        if (actionId == 3) {
            setKeyboardVisible(false)
        }

        // Every editor action is reported as handled, not just search.
        return true
    }

    private fun onClick(view: View?) {
        if (view == cancelView) {
            // setText("") runs the text watcher, so the listener receives an empty query before
            // onSearchCancelled.
            searchEditText.setText("")
            listener?.onSearchCancelled()
        } else if (view == clearImageView) {
            searchEditText.setText("")
        }
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.search, this, true)
        cancelView = view.findViewById<View>(R.id.cancel_search_buttom)!!
        searchEditText = view.findViewById<EditText>(R.id.search_edit_text)!!
        searchEditText.setOnEditorActionListener(editorActionListener)
        clearImageView = view.findViewById<View>(R.id.clear_imageview)!!
        cancelView.setOnClickListener(clickListener)
        clearImageView.setOnClickListener(clickListener)
        // The watcher is added last, after the views and click listeners are in place.
        searchEditText.addTextChangedListener(textWatcher)
    }

    fun setKeyboardVisible(isVisible: Boolean) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (isVisible) {
            searchEditText.requestFocus()
            inputMethodManager.showSoftInput(searchEditText, 0)
        } else {
            // Hiding by this view's window token works whichever view in the window has focus.
            inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
        }
    }
}
