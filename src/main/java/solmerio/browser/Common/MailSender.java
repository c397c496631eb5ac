/*
 * Builds a plain-text message and hands it to the SMTP server named by smtpHost. Only the host is
 * set, so JavaMail uses its default SMTP port and no log-in. Each call makes a new Session, and
 * any address or sending failure reaches the caller as a MessagingException.
 */
package solmerio.browser.Common;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the transfer notifications through the SMTP host of the center settings.
 */
public class MailSender {
    public static void sendMail(String smtpHost, String to, String from, String subject, String body)
            throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);

        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject);
        message.setSentDate(new Date());
        message.setText(body);

        Transport.send(message);
    }
}
