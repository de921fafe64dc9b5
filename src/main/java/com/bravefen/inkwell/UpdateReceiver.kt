package com.bravefen.inkwell

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

/**
 * Where Android reports back what it did with an update Inkwell asked it to
 * install.
 */
class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action != ACTION_INSTALLED) return

        // When the status extra is missing, Int.MIN_VALUE falls through to the else branch and is
        // reported as a failure.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            Int.MIN_VALUE,
        )
        // Null when the installer gave no message.
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)

        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Android wants the user to confirm the install; it hands
                // over the activity that asks.
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                // Without the confirmation intent the install cannot go on, so it is reported as
                // an error.
                if (confirm == null) {
                    UpdateOutcome.report(
                        "Android asked for confirmation but sent no way to give it.",
                    )
                    return
                }

                // This delivery came from the system, not from an Activity,
                // so there is no Activity to supply the task to launch into.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A failure to launch is reported rather than thrown.
                try {
                    context.startActivity(confirm)
                } catch (t: Throwable) {
                    // Any Throwable is caught, so a failed launch never escapes onReceive.
                    Log.w(TAG, "could not show the install confirmation", t)
                    UpdateOutcome.report(
                        "Android's install confirmation could not be shown.",
                    )
                }
            }

            PackageInstaller.STATUS_SUCCESS -> {
                Log.i(TAG, "update installed")
                // A null error marks the attempt as not failed.
                UpdateOutcome.report(null)
            }

            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                // An aborted install is reported without an error message.
                UpdateOutcome.report(null)
            }

            else -> {
                // Every other status, unknown ones included, counts as a failure.
                Log.w(TAG, "install failed: status=$status message=$message")
                // The installer's own message where it gave one.
                UpdateOutcome.report(message ?: "The update did not install.")
            }
        }
    }

    companion object {
        private const val TAG = "InkwellUpdate"
        const val ACTION_INSTALLED = "com.bravefen.inkwell.UPDATE_INSTALLED"
    }
}
