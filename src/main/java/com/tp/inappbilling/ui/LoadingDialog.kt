/*
 * Loading indicator dialog whose cancel behaviour subclasses tune through two overridable flags:
 * allowCancelLoading controls dismissal by touching outside, and finishWhenCancelLoading makes
 * Back dismiss the dialog and also finish the host screen.
 */
package com.tp.inappbilling.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import com.tp.inappbilling.R

open class LoadingDialog(private val act: Context) : AppCompatDialog(act) {

    open fun allowCancelLoading() = true
    open fun finishWhenCancelLoading() = true

    override fun onBackPressed() {
        // This branch requires act to be an Activity, otherwise the cast throws; when the flag is
        // false Back falls through to the default cancel.
        if (finishWhenCancelLoading()) {
            dismiss()
            (act as Activity).finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(allowCancelLoading())
        setOnDismissListener { }
    }
}
