/*
 * Constants for the emails content provider: its URI and column names, with _ID from BaseColumns.
 */
package cz.briretia.smsforwarder.provider2;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EmailsContract {

    public static class Emails implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.example.smsforwarder/emails");

        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_SUBJECT = "subject";
        public static final String COLUMN_BODY = "body";
    }

}
