// Stand-in for the KProgressHUD library, which no registry serves: a dialog with a spinner and a label.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(context: Context) {
    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context)
    private val label = TextView(context)

    init {
        val box = LinearLayout(context)
        box.setPadding(48, 48, 48, 48)
        box.addView(ProgressBar(context))
        box.addView(label)
        dialog.setContentView(box)
    }

    /**
     * Ignores the style; KProgressHUD picks its indicator by it.
     */
    fun setStyle(style: Style) = this

    fun setLabel(text: String): KProgressHUD {
        label.text = text
        return this
    }

    fun setCancellable(cancellable: Boolean): KProgressHUD {
        dialog.setCancelable(cancellable)
        return this
    }

    /**
     * Ignores the scale; KProgressHUD speeds its spinner by it.
     */
    fun setAnimationSpeed(scale: Int) = this

    fun setDimAmount(amount: Float): KProgressHUD {
        dialog.window?.setDimAmount(amount)
        return this
    }

    fun show(): KProgressHUD {
        dialog.show()
        return this
    }

    fun dismiss() = dialog.dismiss()

    companion object {
        fun create(context: Context) = KProgressHUD(context)
    }
}
