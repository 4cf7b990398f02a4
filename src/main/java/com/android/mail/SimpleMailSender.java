/*
 * Builds one MIME message from a MailSenderInfo and sends it with Transport.send. Both public
 * methods go through send and differ only in the content type, each with UTF-8. Each call makes a
 * new Session from the host, port and auth flag, and adds a password authenticator only when
 * validation is on. The message gets one To and one Cc address. Any exception is printed and
 * turned into false.
 */
package com.android.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail over SMTP through javax.mail, as plain text or as HTML. Each send returns true
 * when the server took the mail and false on any failure.
 */
public class SimpleMailSender {

    public boolean sendTextMail(MailSenderInfo mailInfo) {
        return send(mailInfo, "text/plain; charset=utf-8");
    }

    public boolean sendHtmlMail(MailSenderInfo mailInfo) {
        return send(mailInfo, "text/html; charset=utf-8");
    }

    private boolean send(final MailSenderInfo mailInfo, String type) {
        try {
            Properties p = new Properties();
            // Properties is a Hashtable, so a null host or port throws NullPointerException here,
            // and the catch below returns false.
            p.put("mail.smtp.host", mailInfo.getMailServerHost());
            p.put("mail.smtp.port", mailInfo.getMailServerPort());
            p.put("mail.smtp.auth", mailInfo.isValidate() ? "true" : "false");
            Authenticator authenticator = null;
            // 需要身份验证时用账号和密码登录
            if (mailInfo.isValidate()) {
                authenticator = new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // This runs when javax.mail asks for credentials, so it reads the info's
                        // values at that moment, not when the authenticator is built.
                        return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
                    }
                };
            }
            // getInstance, not getDefaultInstance: each send takes the current host and port.
            Session session = Session.getInstance(p, authenticator);
            Message mailMessage = new MimeMessage(session);
            mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
            mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
            mailMessage.setRecipient(Message.RecipientType.CC, new InternetAddress(mailInfo.getCopyAddress()));
            mailMessage.setSubject(mailInfo.getSubject());
            mailMessage.setSentDate(new Date());
            mailMessage.setContent(mailInfo.getContent(), type);
            // Transport.send connects, sends and closes the connection; a failure is thrown and
            // reaches the catch below.
            Transport.send(mailMessage);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
