/*
 * Builds HTML mail bodies from asset templates by replacing "$name" tokens with values. For a
 * received message, sendEmail fills the simple template with sender, text, device, date and a
 * random string, then queues it with the receive date and subject. Other helpers fill the warning
 * and ad templates, or replace an HTML comment placeholder in text that is already built.
 */
package cz.briretia.smsforwarder.mail;

import android.content.Context;
import android.text.TextUtils;

import cz.briretia.smsforwarder.data.DataUtils;
import cz.briretia.smsforwarder.state.DateFormatter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSender {
    private static final Logger log = LoggerFactory.getLogger(EmailSender.class);

    /**
     * Pridej email do fronty jednoduche
     * <p/>
     * do sablony vklada jmeno a zpravu a systemove info
     */
    public static void sendEmail(Context context, String sender, String subject, String text, Date receivedAt) {
        // A failure to read the template or to queue the mail is only logged, so the message is
        // not queued.
        try {
            Map<String, String> mailData = new HashMap<>();
            mailData.put("sender", sender);
            mailData.put("message", text);
            mailData.put("device", DataUtils.getDeviceDescription());
            mailData.put("date", DateFormatter.formatDate(context, receivedAt));
            // A new random UUID fills the $randomString token for each mail.
            mailData.put("randomString", UUID.randomUUID().toString());

            String template = DataUtils.readAsset(context, "template_simple.html");
            String filled = EmailSender.fillTemplate(mailData, template);

            DataUtils.enqueueEmail(context, receivedAt, subject, filled);
        } catch (IOException e) {
            log.error("could not queue mail for sending", e);
        }
    }

    /**
     * Vlozi do sablony data z mapovicku
     */
    public static String fillTemplate(Map<String, String> mailData, String template, boolean encode) {
        // Every occurrence of "$" plus each key is replaced. Keys are visited in HashMap order.
        for (String token : mailData.keySet()) {
            if (encode) {
                // Escapes HTML and turns newlines into <br>, e.g. "a<b\nc" becomes "a&lt;b<br>c".
                template = template.replace("$" + token, TextUtils.htmlEncode(mailData.get(token)).replace("\n", "<br>"));
            } else {
                // Values are inserted unchanged, so callers must escape them beforehand if needed.
                template = template.replace("$" + token, mailData.get(token));
            }
        }

        return template;
    }

    public static String fillTemplate(Map<String, String> mailData, String template) {
        return fillTemplate(mailData, template, true);
    }

    /**
     * When encode is true the error is HTML-escaped here, without the newline-to-<br> step.
     * Filling with encode false then avoids escaping it twice.
     */
    public static String buildWarningEmail(Context context, String error, boolean encode) throws IOException {
        String template = DataUtils.readAsset(context, "template_warning.html");

        Map<String, String> mailData = new HashMap<>();
        mailData.put("message", encode ? TextUtils.htmlEncode(error) : error);
        return fillTemplate(mailData, template, false);
    }

    public static String buildAdEmail(Context context, String adMessage) throws IOException {
        String template = DataUtils.readAsset(context, "template_ad.html");

        Map<String, String> mailData = new HashMap<>();
        // The ad text goes into the template unescaped.
        mailData.put("adMessage", adMessage);
        return fillTemplate(mailData, template, false);
    }

    /**
     * For example, "a<!-- $postWarning -->b" with "W" becomes "aWb".
     */
    public static String insertWarning(String postText, String replace) {
        return replacePlaceholder("postWarning", postText, replace);
    }

    public static String replacePlaceholder(String placeholderName, String postText, String replace) {
        return postText.replace("<!-- $" + placeholderName + " -->", replace);
    }
}
