package com.sydarex.temly.presentation.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.sydarex.temly.R
import app.exercise.adapter.TtsSetting
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.scan
import java.util.Locale

/**
 * Returns true if this [View] is at least partially visible within the screen bounds.
 *
 * Logic:
 * - Uses [View.getGlobalVisibleRect] to check how much of the view is visible on-screen.
 * - Compares the result against the full screen size obtained from [Resources.getSystem].
 * - The final result is `true` if there is **any overlap** between the view's visible rect and the screen.
 */
val View.isGlobalVisible: Boolean
    get() {
        // Rect.intersect below overwrites this rect with the overlap, so it is reused as scratch
        // and never returned.
        val globalRect = Rect()
        getGlobalVisibleRect(globalRect)

        // System resources report the display size in pixels, independent of this app's
        // configuration or window.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        val screenRect = Rect(0, 0, screenWidth, screenHeight)

        // True only when the two rects overlap; the return value of getGlobalVisibleRect is not
        // consulted.
        return globalRect.intersect(screenRect)
    }


/**
 * Transforms each element in this [Flow] into a new value,
 * using pairs of consecutive elements from the flow.
 *
 * For example, for the input flow [p, q, r], this operator calls:
 * - [block](p, q)
 * - [block](q, r)
 * Nothing is emitted until two values have arrived.
 *
 * @param block The transformation function that receives two consecutive values.
 * @return A new [Flow] emitting the transformed values.
 */
inline fun <T, R> Flow<T>.mapTwoLatest(crossinline block: (a: T, b: T) -> R): Flow<R> {

  /**
   * `scan` - allows us to emit a new value from upstream as a (accumulator + 1 value)
   * */
  val scannedFlow = scan(Pair<LatestValue?, LatestValue?>(null, null)) { (_, latest), newValue ->
    latest to LatestValue(newValue)
  }

  // Cold flow: each collector of the result collects the upstream again through scan, starting
  // from the (null, null) seed.
  return flow {
    scannedFlow.collect { (prev, latest) ->
      // ignore items until we have two of them
      if (prev != null && latest != null){
        // For [p, q, r], scan yields (null, null), (null, p), (p, q), (q, r), so block runs for
        // (p, q) and (q, r). The LatestValue wrapper lets a null T still count as a received
        // value; the cast is unchecked.
        emit(block(prev.value as T, latest.value as T))
      }
    }
  }
}


/**
 * Observes this [Flow] only while the [coroutineScope] is active.
 * The flow is automatically collected in the given [coroutineScope].
 */
inline fun <T> Flow<T>.observe(
    coroutineScope: CoroutineScope,
    crossinline onEach: (T) -> Unit = {}
) {
    // The job is not returned; it stops only when coroutineScope is cancelled or the flow
    // completes.
    coroutineScope.launch {
        collect {
            // Skips onEach for a value that arrives after the scope was cancelled but before
            // collect notices.
            if (isActive) onEach(it)
        }
    }
}

/**
 * Adds a [TextWatcher] to the [EditText] that triggers the given [onTextChanged] lambda
 * every time the text is changed.
 *
 * @param onTextChanged a function that will be called with the new text every time it changes.
 * @return the added [TextWatcher].
 */
fun EditText.addTextChangeListener(onTextChanged: (String) -> Unit): TextWatcher {
  val listener = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      // A null CharSequence is reported as an empty string, so the callback always gets a non-null
      // value.
      val text = s?.toString().orEmpty()
      onTextChanged.invoke(text)
    }
  }

  addTextChangedListener(listener)
  // Returned so the caller can detach it later with removeTextChangedListener.
  return listener
}


/**
 * Tints the background of this View with the given [colorRes].
 */
fun View.tintBackground(@ColorRes colorRes: Int) {
  // SRC_IN keeps the background's alpha shape and replaces its colour.
  background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
    ContextCompat.getColor(context, colorRes),
    BlendModeCompat.SRC_IN
  )
}

/**
 * Sets the given drawable at the end of the TextView and tints it with the given color.
 *
 * @param drawableRes Resource ID for the drawable to tint.
 * @param colorRes Resource ID for the color to tint the drawable with.
 */
fun TextView.setStartDrawableTint(@DrawableRes drawableRes: Int, @ColorRes colorRes: Int) {
  // If the drawable cannot be loaded, the function returns and leaves the existing compound
  // drawables as they are.
  val drawable: Drawable = ContextCompat.getDrawable(context, drawableRes) ?: return
  val color: Int = ContextCompat.getColor(context, colorRes)
  drawable.setTint(color)
  // The drawable goes in the end slot (right in LTR, left in RTL), and the other three slots are
  // cleared.
  setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
}

/**
 * Sets the drawable at the start of the TextView and tints it with the given [colorRes].
 *
 * @param drawableRes The resource ID of the drawable to use.
 * @param colorRes The resource ID of the color to tint the drawable with.
 */
fun TextView.setEndDrawableTint(@DrawableRes drawableRes: Int, @ColorRes colorRes: Int) {
  val drawable: Drawable = ContextCompat.getDrawable(context, drawableRes) ?: return
  val color: Int = ContextCompat.getColor(context, colorRes)
  drawable.setTint(color)
  // The drawable goes in the start slot (left in LTR, right in RTL), and the other three slots are
  // cleared.
  setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}

/**
 * Tints all the compound drawables (drawable left, top, right, bottom) of the TextView with the given color.
 *
 * @param colorRes The color int to tint the drawables with.
 */
fun TextView.tintCompoundDrawables(@ColorInt colorRes: Int) {
  // Order is left, top, right, bottom; empty slots are null and skipped. The parameter is used as
  // a colour int, not a resource id.
  for (drawable in compoundDrawables) {
    drawable?.setColorFilter(
      BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
        colorRes,
        BlendModeCompat.SRC_IN
      )
    )
  }
}

/**
 * Sets the typeface of the TextView from a font resource ID.
 *
 * If the font resource is not found, the typeface remains unchanged.
 *
 * @param font The resource ID of the font to apply.
 */
fun TextView.setTypefaceFromRes(@FontRes font: Int) {
  setTypeface(
    try {
      ResourcesCompat.getFont(context, font)
    } catch (e: Resources.NotFoundException) {
      // Returning from inside the try leaves the whole function, so setTypeface is not called and
      // the current typeface stays.
      return
    }
  )
}

/**
 * Sets the typeface of the TextView using a font resource ID and a text style.
 *
 * The style should be one of:
 * - [Typeface.NORMAL]
 * - [Typeface.BOLD]
 * - [Typeface.ITALIC]
 * - [Typeface.BOLD_ITALIC]
 *
 * If the font resource is not found, the default typeface will be used with the given style.
 *
 * @param font The resource ID of the font to apply.
 * @param style The text style to apply (e.g., [Typeface.BOLD]).
 */
fun TextView.setTypefaceWithStyle(@FontRes font: Int, style: Int) {
  setTypeface(
    try {
      ResourcesCompat.getFont(context, font)
    } catch (e: Resources.NotFoundException) {
      // With a null typeface, setTypeface(Typeface?, Int) falls back to the default typeface in
      // the given style.
      null
    },
    style
  )
}


/**
 * Sets the status bar color and ensures the appropriate flags are applied based on the Android version.
 *
 * @param activity The activity whose status bar is changed.
 * @param colorRes Resource ID for the color to set as the status bar color.
 */
fun setStatusBarColorAndFlags(activity: Activity, @ColorRes colorRes: Int) {
  activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    // From API 23 the content is laid out behind the status bar, and the colour set above shows
    // through.
    activity.window.decorView.systemUiVisibility =
      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
  } else {
    // Below API 23 the translucent flag would override statusBarColor, so it is cleared.
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
  }
}

/**
 * Set the text color of the TextView to the specified color resource.
 *
 * @param colorRes Resource ID of the color to set.
 *
 */
fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
  setTextColor(ContextCompat.getColor(context, colorRes))
}

/**
 * Set the text size of the TextView to a dimension resource.
 *
 * @param sizeRes Resource ID of the dimension representing the text size.
 *
 */
fun TextView.setTextSizeRes(@DimenRes sizeRes: Int) {
  // getDimension already returns pixels, so PX units stop a second scaling; 16sp at scaledDensity
  // 2 is passed as 32f.
  setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
}

/**
 * Sets a [SpannedString] on the TextView from string resource and make specified parts clickable,
 * with an optional custom [color] applied to the clickable text.
 *
 * This function allows you to define clickable parts in your string resource using special markup
 * with `annotation` tags in the string resource. For example:
 *     Read the <annotation key="clickable" value="terms">terms</annotation> first.
 * The part inside the `annotation` will become clickable.
 *
 * @param textRes The resource ID of the string that contains the text to be set. This string can include `annotations`
 *                with key "clickable" to specify clickable regions.
 * @param onAnnotationClick A lambda function to be invoked when any clickable annotation is clicked.
 *                          The callback receives the annotation's value as a String.
 * @param color An optional color to apply to the clickable text span, applied when the text is rendered.
 *              If `null`, no custom color will be applied, allowing the default appearance for clickable spans.
 */
fun TextView.setClickableAnnotations(
  @StringRes textRes: Int,
  onAnnotationClick: (String) -> Unit,
  @ColorInt color: Int? = null
) {
  // The resource must contain markup: a string without spans comes back as a String and this cast
  // throws.
  val text: SpannedString = context.getText(textRes) as SpannedString

  // The copy is mutable, so spans can be added; start and end indices match the source text.
  val spannableString = SpannableString(text)
  text.getSpans(0, text.length, Annotation::class.java)
    .filter { it.key == "clickable" }
    .forEach { annotation ->
      spannableString.setSpan(
        object : ClickableSpan() {
          override fun onClick(textView: View) {
            onAnnotationClick.invoke(annotation.value)
          }

          override fun updateDrawState(textPaint: TextPaint) = with(textPaint) {
            super.updateDrawState(this)
            // Here `color` is the function parameter, and `this.color` is the paint's colour.
            if (color != null) this.color = color
            // Set after super so clickable parts are underlined whatever the default link style
            // is.
            isUnderlineText = true
          }
        },
        text.getSpanStart(annotation),
        text.getSpanEnd(annotation),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
  this.text = spannableString
  // Without LinkMovementMethod, taps are not routed to ClickableSpan.onClick.
  this.movementMethod = LinkMovementMethod.getInstance()
}


/**
 * Sets the tint color of an [ImageView] by applying a color filter with the given color int.
 *
 * @param color The color int to use for tinting.
 */
fun ImageView.setImageTintColor(@ColorInt color: Int) {
  // SRC_IN keeps the image's alpha and replaces its colour.
  colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
}

fun ImageView.setImageTintRes(@ColorRes colorRes: Int) {
  setImageTintColor(ContextCompat.getColor(context, colorRes))
}

/**
 * Shows a tooltip for the current view based on its content description.
 */
fun View.showTooltip() {
  // The tooltip shows on long press or hover; a null content description leaves no tooltip text.
  TooltipCompat.setTooltipText(this, this.contentDescription)
}


/**
 * Makes the status bar transparent and adjusts the system UI visibility flags
 * depending on the Android version and the dark mode status.
 *
 * @param activity The activity whose status bar is changed.
 */
fun makeStatusBarTransparent(activity: Activity) {
  activity.window.statusBarColor = Color.TRANSPARENT

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    // An undefined night mode (null) is treated as light, so dark status bar icons are used.
    activity.window.decorView.systemUiVisibility =
      if (activity.isDarkMode != true)
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

  } else {
    // For lower Android versions, just add the translucent status bar flag
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
  }
}


/**
 * Shows the soft keyboard for the given view, ensuring it gains focus if necessary.
 * Handles cases where the window already has focus or waits until it's focused.
 */
fun View.showSoftInput() {
  val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

  // If window already has focus, show keyboard immediately; retry once posted if that fails.
  if (hasWindowFocus()) {
    // requestFocus or showSoftInput can fail just after focus changes; a single posted retry
    // follows, with no further attempts.
    if (requestFocusAndShowIme(this, imm).not()) {
      post { requestFocusAndShowIme(this, imm) }
    }
    // Skips the listener path so the keyboard is not requested twice.
    return
  }

  // If the window doesn't have focus yet, wait until it does and then show the keyboard.
  viewTreeObserver.addOnWindowFocusChangeListener(
    object : ViewTreeObserver.OnWindowFocusChangeListener {
      override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Focus loss is ignored; the listener waits for the first gain.
        if (hasFocus) {
          post {
            requestFocusAndShowIme(this@showSoftInput, imm)
          }

          // Removed on the first focus gain, so the keyboard is requested at most once this way;
          // the posted call still runs afterwards.
          viewTreeObserver.removeOnWindowFocusChangeListener(this)
        }
      }
    }
  )
}

/**
 * Requests focus for the view and shows the keyboard if focus is successfully acquired.
 *
 * @param view The view to focus and show the keyboard for.
 * @param imm The input method manager used to show the keyboard.
 * @return `true` if the keyboard was successfully shown, `false` otherwise.
 */
private fun requestFocusAndShowIme(
  view: View,
  imm: InputMethodManager
): Boolean {
  // Short-circuit: the keyboard is not requested if the view refuses focus.
  return view.requestFocus() && imm.showSoftInput(view, 0)
}

/**
 * Shows a Toast message on the Fragment's context.
 *
 * @param resId The string resource ID of the message to display.
 * @param duration The duration for which the Toast should be displayed.
 *                 Can be either [Toast.LENGTH_SHORT] or [Toast.LENGTH_LONG].
 *                 Default is [Toast.LENGTH_SHORT].
 */
fun Fragment.showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
  // requireContext throws IllegalStateException when the fragment is not attached.
  Toast.makeText(requireContext(), resId, duration).show()
}

/**
 * Shows a Toast message on the Fragment's context.
 *
 * @param text The string to display
 * @param duration The duration for which the Toast should be displayed.
 *                 Can be either [Toast.LENGTH_SHORT] or [Toast.LENGTH_LONG].
 *                 Default is [Toast.LENGTH_SHORT].
 */
fun Fragment.showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
  // requireContext throws IllegalStateException when the fragment is not attached.
  Toast.makeText(requireContext(), text, duration).show()
}

/**
 * Observes the state of a [BottomSheetBehavior] associated with the current view.
 *
 * This method attaches a [BottomSheetBehavior.BottomSheetCallback] to observe
 * sheet state changes and offsets from the current state of the BottomSheet.
 *
 * - It first retrieves the [BottomSheetBehavior] from the current view.
 * - Adds the provided [bottomSheetCallback] to listen for state changes and slide offsets.
 * - Immediately triggers the callback for the current state and offset (if applicable).
 *
 * @param bottomSheetCallback A [BottomSheetBehavior.BottomSheetCallback] that receives state changes and
 *                 updates about the slide offset while the BottomSheet is animating.
 */
inline fun View.observeBottomSheetState(bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback) {
  // Retrieve the BottomSheetBehavior from the current view
  val behavior = BottomSheetBehavior.from(this)

  // Add the provided callback to observe the state changes
  behavior.addBottomSheetCallback(bottomSheetCallback)

  // Trigger the callback immediately with the current state
  bottomSheetCallback.onStateChanged(this, behavior.state)

  // Trigger the callback with the current slide offset based on the BottomSheet state
  val offset = when (behavior.state) {
    // These offsets follow the callback's scale: 1 is expanded, 0 is collapsed, -1 is hidden.
    BottomSheetBehavior.STATE_EXPANDED -> 1.0f
    BottomSheetBehavior.STATE_COLLAPSED -> 0.0f
    // Dragging, settling and half-expanded states get no onSlide call; because the function is
    // inline, this return exits observeBottomSheetState.
    BottomSheetBehavior.STATE_HIDDEN -> -1.0f
    else -> return // Exit if the state doesn't match expected states
  }

  bottomSheetCallback.onSlide(this, offset)
}


/**
 * Converts a [TtsSetting] object into a human-readable error message.
 *
 * @param reasonForInabilityToSpeak The reason why the TTS engine could not speak.
 * @param context The context used to retrieve the localized string.
 * @return A descriptive error message to be shown.
 */
fun getSpeechErrorMessage(reasonForInabilityToSpeak: TtsSetting, context: Context): String {
  // Each message names the language with displayLanguage, which is localised to the default
  // locale; the engine name is used only when present.
  return when (reasonForInabilityToSpeak) {

    is TtsSetting.EngineOnly -> when (reasonForInabilityToSpeak.ttsEngine) {
      null -> context.getString(R.string.speak_error_description_failed_to_initialized)
      else -> context.getString(
        R.string.speak_error_description_failed_to_initialized_with_specifying_tts_engine,
        reasonForInabilityToSpeak.ttsEngine
      )
    }

    is TtsSetting.EngineAndLanguage -> when (reasonForInabilityToSpeak.ttsEngine) {
      null -> context.getString(
        R.string.speak_error_description_language_is_not_supported,
        reasonForInabilityToSpeak.language.displayLanguage
      )

      else -> context.getString(
        R.string.speak_error_description_language_is_not_supported_with_specifying_tts_engine,
        reasonForInabilityToSpeak.ttsEngine,
        reasonForInabilityToSpeak.language.displayLanguage
      )
    }

    is TtsSetting.LanguageOnly -> context.getString(
      R.string.speak_error_description_missing_data_for_language,
      reasonForInabilityToSpeak.language.displayLanguage
    )
  }
}


/**
 * Extension function on [Fragment] to create a customized [AlertDialog] with optional custom title view.
 *
 * @param contentView The content view of the dialog.
 * @param customTitle Optional view to be used as the dialog's title. If null, no custom title will be set.
 *
 * @return [AlertDialog] Configured alert dialog with custom background and optional custom title.
 *
 */
fun Fragment.createDialog(
  contentView: View,
  customTitle: View? = null,
): AlertDialog {
  val builder = AlertDialog.Builder(
    this.requireContext()
  )

  // The title is set only when one is given, so the builder's default title handling stays
  // otherwise.
  customTitle?.let(builder::setCustomTitle)

  // Create the dialog using the builder
  val dialog = builder
    .setView(contentView)
    .create()

  // Set the background drawable for the dialog window
  dialog.window?.setBackgroundDrawable(
    ContextCompat.getDrawable(
      dialog.context,
      R.drawable.background_dialog
    )
  )

  // The background is set after create(), because the window exists only then; if window is null,
  // no background is set.
  return dialog
}

/**
 * Returns a flag emoji for the locale's two-letter region, a fixed flag for a few region-less
 * language tags, or null.
 */
fun Locale.countryFlagEmoji(): String? {

  // Language tags without a country that still get a fixed flag
  when (this.toLanguageTag()) {
    "bs" -> return "\uD83C\uDDE7\uD83C\uDDE6" // Bosnia and Herzegovina flag
    "ca" -> return "\uD83C\uDDEA\uD83C\uDDF8" // Spain flag for the Catalan region
    "cy" -> return "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC77\uDB40\uDC6C\uDB40\uDC73\uDB40\uDC7F" // Welsh flag
    "hr" -> return "\uD83C\uDDED\uD83C\uDDF7" // Croatia flag
    "sq" -> return "\uD83C\uDDE6\uD83C\uDDF1" // Albania flag
    "sr" -> return "\uD83C\uDDF7\uD83C\uDDF8" // Serbia flag
  }

  val countryCode = country
  // Numeric regions such as "419" and empty regions have no flag.
  if (countryCode.length != 2) return null

  val uppercase = countryCode.toUpperCase()

  // Regional indicator symbols map A-Z to the Unicode block starting at 0x1F1E6
  val firstLetter = (Character.codePointAt(uppercase, 0) - 'A'.code + 0x1F1E6)
  // Worked example: region "DE" gives 'D' = 3 and 'E' = 4, so the code points are 0x1F1E9 and
  // 0x1F1EA.
  val secondLetter = (Character.codePointAt(uppercase, 1) - 'A'.code + 0x1F1E6)

  // Non-letters would map outside the regional indicator block, so they yield null; toChars runs
  // only after this check.
  return if (uppercase[0].isLetter() && uppercase[1].isLetter()) {
    String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
  } else null
}

/**
 * Makes the View visible if it is not visible
 */
fun View.makeVisible() {
  if (visibility != View.VISIBLE) {
    // Finish any pending drawable state transitions before showing the view
    jumpDrawablesToCurrentState()
    // Already visible views are left untouched, so no drawable state is reset.
    visibility = View.VISIBLE
  }
}

/**
 * Executes the provided block of code safely, catching any exceptions.
 * @param block The code block to execute.
 */
inline fun runSafely(
  block: () -> Unit
) {
  try {
    // Only Exception subclasses are caught, and Errors propagate. Because the function is inline,
    // a return inside block returns from the caller.
    block()
  } catch (e: Exception) {
    // Exceptions are deliberately ignored
  }
}

/**
 * Finds all the ranges (start and end indices) of a substring within a given string.
 * This function searches for all occurrences of the specified `search` substring within the `source` string
 * and returns a list of `IntRange` objects, where each range holds the start and end positions of the found substring.
 * The search is case-insensitive, meaning "Hello" and "hello" are treated the same.
 *
 * @param source The string to search within.
 * @param search The substring to search for.
 * @return A list of `IntRange` objects whose first value is the start index and whose last value is the index
 *         just past the end of each occurrence of `search` in `source`.
 */
fun findRanges(source: String, search: String): List<IntRange> {
  // An empty search string would match at the same index forever
  if (search.isEmpty()) return emptyList()

  val ranges = mutableListOf<IntRange>()

  // Find the index of the first occurrence of `search` in `source` (case-insensitive)
  var searchIndex = source.indexOf(search, startIndex = 0, ignoreCase = true)
  // No occurrence gives an empty list, the same as an empty search.
  if (searchIndex < 0) return emptyList()

  // Loop through all occurrences of `search` in `source`
  while (searchIndex >= 0) {
    // Add a range to the list with the start and end indices of the found occurrence
    ranges.add(IntRange(start = searchIndex, endInclusive = searchIndex + search.length))

    // Update the search index to look for the next occurrence, starting right after the current one
    searchIndex = source.indexOf(search, searchIndex + search.length, ignoreCase = true)
  }

  // Matches never overlap: "aaa" with "aa" gives only 0..2. Each range's last is exclusive:
  // "abcab" with "ab" gives 0..2 and 3..5.
  return ranges
}

/**
 * Blocks the calling thread until the flow emits its first value, and throws
 * NoSuchElementException if it completes without emitting.
 */
val <T> Flow<T>.last: T
  get() = runBlocking { first() }

/**
 * Turns text selection off and re-enables it on the next posted frame.
 */
fun TextView.fixTextSelection() {
    setTextIsSelectable(false)

    post {
        this.apply{
            // Re-enabled in a later message, so the off and on states are not applied in the same
            // pass.
            setTextIsSelectable(true)
        }
    }

}

/**
 * Returns the [Activity] associated with this [View], if available.
 * Traverses the View's context chain until it finds an instance of [Activity].
 */
fun View.findActivity(): Activity? {
    var context = this.context
    while (context is ContextWrapper) {
        if (context is Activity) return context
        // Walks the chain of wrapped base contexts and stops at the first context that is not a
        // ContextWrapper.
        context = context.baseContext
    }
    // Reached when the chain ends without an Activity, for example with an application context.
    return null
}

/**
 * Converts a value from density-independent pixels (dp) to actual screen pixels (px).
 *
 * This uses the current device's screen density (`getSystem().getDisplayMetrics().density`),
 * which may vary between different screen densities (e.g., mdpi, hdpi, xhdpi, etc.).
 *
 * @param dp The value in density-independent pixels (dp).
 * @return The equivalent value in screen pixels (px).
 */
fun dpToPx(dp: Float): Float {
  // At density 2.625, 16dp gives 42.0px; system metrics are used, not the app's configuration.
  return dp * Resources.getSystem().displayMetrics.density
}

/**
 * Converts a dp value to pixels and returns it as an integer.
 * This is useful when you need to pass pixel values to methods that require Int inputs.
 */
fun dpToPxInt(dp: Int): Int {
  // Truncates, not rounds: 10dp at density 2.625 is 26.25, which gives 26.
  return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Converts a value from scale-independent pixels (sp) to actual screen pixels (px).
 *
 * This uses the current device's scaled density (`getSystem().getDisplayMetrics().scaledDensity`),
 * which is influenced by the user's **font size preferences** in Android system settings.
 *
 * Use this when converting font sizes or text dimensions to ensure they scale properly
 * with user accessibility settings.
 *
 * @param sp The value in scale-independent pixels (sp).
 * @return The equivalent value in screen pixels (px).
 */
fun spToPx(sp: Int): Int {
  // scaledDensity includes font scale: 14sp at 2.6 is 36.4, which gives 36, truncated.
  return (sp * Resources.getSystem().displayMetrics.scaledDensity).toInt()
}

/**
 * Returns the height of the device's status bar in pixels.
 * Uses Android's system resources to get the actual height.
 */
fun getStatusBarHeight(context: Context): Int {
  val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
  // getIdentifier returns 0 when the resource is missing, and then 0 is reported as the height.
  return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
}

/**
 * Toggles the soft keyboard if it is currently visible for the activity's focused view.
 *
 * Nothing happens if no view has focus. The soft keyboard is toggled using
 * [InputMethodManager.toggleSoftInput] with both flags set to 0.
 *
 * @param activity The current activity from which the soft keyboard visibility should be toggled.
 */
fun toggleKeyboardIfFocused(activity: Activity) {
  // Without a focused view, there is no view to check IME insets against.
  val view: View = activity.currentFocus ?: return

  // If the keyboard is open, toggle the keyboard visibility.
  if(isImeVisible(view) == true){
    // A null result (no insets) counts as not visible, so the toggle is sent only when the
    // keyboard is known to be shown.
    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
    (inputMethodManager as InputMethodManager).toggleSoftInput(0, 0)
  }

}

/**
 * Hides the soft keyboard for the current view's window.
 *
 * This function utilizes the input method framework to hide the keyboard.
 * It retrieves the `InputMethodManager` system service and calls `hideSoftInputFromWindow`
 * to close the keyboard associated with this view's window token.
 *
 * @return `true` if the keyboard was successfully hidden, `false` otherwise.
 */
fun View.hideSoftInput(): Boolean {
  val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  // Uses this view's window token, so the call affects only the window the view is attached to.
  return imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Highlights all the specified [ranges] in the string by applying a highlight color.
 *
 * The highlight color is fetched from the resources using the provided [context].
 * This function returns a [SpannableString] where the ranges specified by [ranges] are styled
 * with a background color to indicate highlighting.
 *
 * @param ranges A list of [IntRange] objects that define the portions of the string to be highlighted.
 * @param context The context used to fetch resources, such as the color for highlighting.
 * @return A [SpannableString] with the specified ranges highlighted.
 */
fun String.highlightRanges(
  ranges: List<IntRange>,
  context: Context,
) : SpannableString{
  val highlightColor = ContextCompat.getColor(context, R.color.background_highlighted_text)
  return SpannableString(this).apply {
    ranges.forEach {
      // it.last is used as an exclusive end, matching findRanges; a range beyond the string length
      // makes setSpan throw.
      setSpan(
        BackgroundColorSpan(highlightColor),
        it.first,
        it.last,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
  }
}

/**
 * Highlights all occurrences of the specified [search] string within this string by applying a highlight color.
 *
 * The highlight color is fetched from the resources using the provided [context].
 * This function returns a [SpannableString] where all matching occurrences of [search]
 * are styled with a background color to indicate highlighting.
 *
 * @param search The string to search for within this string.
 * @param context The context used to fetch resources, such as the color for highlighting.
 * @return A [SpannableString] with all occurrences of the searched string highlighted.
 */
fun String.highlightSearch(
  search: String,
  context: Context,
): SpannableString {

  // An empty search or no match gives no ranges, and the text is returned without spans.
  val ranges = findRanges(source = this, search = search)
  val highlightColor = ContextCompat.getColor(context, R.color.background_highlighted_text)
  return SpannableString(this).apply {
    ranges.forEach {
      setSpan(
        BackgroundColorSpan(highlightColor),
        it.first,
        it.last,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
  }
}

/**
 * Extension function to inflate a layout asynchronously and set it in a placeholder FrameLayout.
 */
fun LayoutInflater.inflateAsync(
  @LayoutRes resId: Int,
  onInflated: () -> Unit
): FrameLayout {
  // Hold layout as the parent for the result of inflation
  val placeholderLayout = FrameLayout(context)

  // Asynchronous layout inflation off the main thread
  GlobalScope.launch(Dispatchers.Default) {
    // Inflate the layout on background thread
    val inflatedView = inflate(resId, placeholderLayout, false)

    // Switch back to the main thread
    withContext(Dispatchers.Main) {
      // Attached before onInflated runs, so the callback sees the view in the hierarchy.
      // Dispatchers.Main always posts, even when already on the main thread.
      placeholderLayout.addView(inflatedView)
      onInflated()
    }
  }

  return placeholderLayout
}

/**
 * Extension function to inflate a layout asynchronously and execute a callback
 * with both the placeholder layout and the inflated view.
 */
fun LayoutInflater.inflateAsyncWithCallback(
  @LayoutRes resId: Int,
  onInflated: (placeholderLayout: FrameLayout, inflatedView: View) -> Unit
): FrameLayout {
  // Create a placeholder FrameLayout
  val placeholderLayout = FrameLayout(context)

  // Inflate the layout asynchronously
  GlobalScope.launch(Dispatchers.Default) {
    // Inflate the layout in a background thread
    val inflatedView = inflate(resId, placeholderLayout, false)

    // Switch to the main thread for UI updates
    withContext(Dispatchers.Main.immediate) {
      // Here the inflated view is not added; the callback must attach it to the placeholder
      // itself. The job is in GlobalScope, so no caller scope can cancel it.
      onInflated(placeholderLayout, inflatedView)
    }
  }

  return placeholderLayout
}

/**
 * Returns `true` if the app is in dark mode, `false` if in light mode,
 * and `null` if the mode is undefined.
 */
val Context.isDarkMode: Boolean? get() = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
  // Only the night bits of uiMode are compared; UI_MODE_NIGHT_UNDEFINED falls through to null.
  Configuration.UI_MODE_NIGHT_YES -> true
  Configuration.UI_MODE_NIGHT_NO -> false
  else -> null
}

/**
 * Checks whether the fragment is in the process of being removed
 * **and** its state has not been saved.
 */
val Fragment.isRemovingSafely: Boolean
  get() = isRemoving && !isStateSaved


/**
 * Returns whether the soft keyboard is visible for the window of [view],
 * or `null` if the window insets are not available.
 */
fun isImeVisible(view: View): Boolean? = ViewCompat
    .getRootWindowInsets(view)
    ?.isVisible(WindowInsetsCompat.Type.ime())

/**
 * Returns a brighter color resource based on the numeric grade.
 *
 * @param grade An integer representing the grade:
 *              - 0: Unsatisfactory
 *              - 1: Poor
 *              - 2: Acceptable
 *              - 3: Satisfactory
 *              - 4: Good
 *              - 5: Very Good
 *              - any other value: Excellent
 * @return The color resource ID corresponding to the grade.
 */
@ColorRes
fun gradeBrightColor(grade: Int): Int {
  // Negative grades and grades above 5 both map to the excellent colour.
  return when (grade) {
    0 -> R.color.grade_unsatisfactory_bright
    1 -> R.color.grade_poor_bright
    2 -> R.color.grade_acceptable_bright
    3 -> R.color.grade_satisfactory_bright
    4 -> R.color.grade_good_bright
    5 -> R.color.grade_very_good_bright
    else -> R.color.grade_excellent_bright
  }
}

/**
 * Returns a color resource based on the numeric grade.
 *
 * @param grade An integer representing the grade:
 *              - 0: Unsatisfactory
 *              - 1: Poor
 *              - 2: Acceptable
 *              - 3: Satisfactory
 *              - 4: Good
 *              - 5: Very Good
 *              - any other value: Excellent
 * @return The color resource ID corresponding to the grade.
 */
@ColorRes
fun gradeColor(grade: Int): Int {
  // Negative grades and grades above 5 both map to the excellent colour.
  return when (grade) {
    0 -> R.color.grade_unsatisfactory
    1 -> R.color.grade_poor
    2 -> R.color.grade_acceptable
    3 -> R.color.grade_satisfactory
    4 -> R.color.grade_good
    5 -> R.color.grade_very_good
    else -> R.color.grade_excellent
  }
}
