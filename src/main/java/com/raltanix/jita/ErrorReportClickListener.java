/*
 * On click, opens a send-message chooser prefilled with a fixed recipient, a subject and the
 * captured error. The chooser is started from the activity's activityContext.
 */
package com.raltanix.jita;

import android.content.Intent;
import android.view.View;

final class ErrorReportClickListener implements View.OnClickListener {

    private MobirooActivity activity;
    private final String errorMessage;
    private final String stackTrace;

    ErrorReportClickListener(final MobirooActivity activity, final String errorMessage, final String stackTrace) {
        this.activity = activity;
        this.errorMessage = errorMessage;
        this.stackTrace = stackTrace;
    }

    public final void onClick(View v) {

        // Launch an email activity, and pre-populate it with the error details
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"error-report@support.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Initialization Error");
        // The body is the error message, a newline, then the stack trace, so both reach the report
        // in one text.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.errorMessage + "\n" + this.stackTrace);
        // The chooser lets the user pick which installed app sends the report.
        this.activity.activityContext.startActivity(Intent.createChooser(emailIntent, "发送错误细节中..."));
    }
}
