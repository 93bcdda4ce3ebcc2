/*
 * Checks ErrorMessages.getErrorMessage. Each of the three OperationCanceledException classes maps
 * to the cancelled string. An AuthenticatorException with the message UNREGISTERED_ON_API_CONSOLE
 * maps to its own string, and any other exception gives back its own message.
 */
package cz.briretia.smsforwarder.error

import android.accounts.AuthenticatorException
import cz.briretia.smsforwarder.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ErrorMessagesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun cancelledAndUnregisteredGetTheirStringsAndOthersTheirMessage() {
        val cancelled = app.getString(R.string.operation_cancelled)
        for (e in listOf(android.accounts.OperationCanceledException(), android.os.OperationCanceledException(),
                android.support.v4.os.OperationCanceledException())) {
            assertEquals(cancelled, ErrorMessages.getErrorMessage(app, e))
        }
        assertEquals(app.getString(R.string.unregistered_api_console),
                ErrorMessages.getErrorMessage(app, AuthenticatorException("UNREGISTERED_ON_API_CONSOLE")))
        assertEquals("other", ErrorMessages.getErrorMessage(app, AuthenticatorException("other")))
    }
}
