/*
 * Turns an exception into text for the user. Cancellations and the unregistered-console
 * authenticator error map to string resources, and any other exception gives its own message.
 */
package cz.briretia.smsforwarder.error;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import cz.briretia.smsforwarder.R;

public final class ErrorMessages {

    public static String getErrorMessage(Context context, Exception exception) {
        // Covers the three cancellation classes from accounts, os and the support library.
        if (exception instanceof OperationCanceledException || exception instanceof android.os.OperationCanceledException || exception instanceof android.support.v4.os.OperationCanceledException) {
            return context.getString(R.string.operation_cancelled);
        } else if (exception instanceof AuthenticatorException && "UNREGISTERED_ON_API_CONSOLE".equals(exception.getMessage())) {
            return context.getString(R.string.unregistered_api_console);
        }

        // The fallback may be null when the exception has no message.
        return exception.getMessage();
    }
}
