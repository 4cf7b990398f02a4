package com.android.mail;

import com.Config;

public class SendEmail {
    /**
     * Sends the feedback text by SMTP from the configured account to itself, copying the second
     * address. A type of 1 sends it as HTML and any other value as plain text. Any exception, such
     * as a failed connection or bad login, is caught and reported as false.
     */
    public boolean Send(String textMessage,int type) {
        try{
        	MailSenderInfo mailInfo = new MailSenderInfo();
            mailInfo.setMailServerHost(Config.EMAIL_HOST);
            mailInfo.setMailServerPort(Config.EMAIL_PORT);
            mailInfo.setValidate(true);
            mailInfo.setUserName(Config.EMAIL_USERNAME);
            mailInfo.setPassword(Config.EMAIL_PW);
            mailInfo.setFromAddress(Config.EMAIL_USERNAME);
            mailInfo.setToAddress(Config.EMAIL_USERNAME);
            mailInfo.setCopyAddress(Config.EMAIL_COPY_USERNAME);
            mailInfo.setSubject("Android TempSense Feedback");
            mailInfo.setContent(textMessage);
            SimpleMailSender sms = new SimpleMailSender();
            if (type == 1) {
                return sms.sendHtmlMail(mailInfo);
            }else{
                return sms.sendTextMail(mailInfo);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
