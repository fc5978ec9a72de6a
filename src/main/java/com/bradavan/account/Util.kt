package com.bradavan.account

import android.app.AlertDialog
import android.content.Context

object Util {
    /**
     * Shows a sign-in result to the user in a plain dialog with one button.
     */
    fun showResultDialog(context: Context, msg: String, title: String) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
