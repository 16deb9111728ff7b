/*
 * Extends SetDeviceTokenResponse with a MessageId held as a boxed Integer, so it stays null when
 * never set.
 */
package com.velsatro.vmobile.api.to.notification;

public class SchoolClassNotificationResponse extends SetDeviceTokenResponse {
    private Integer MessageId;

    public Integer getMessageId() {
        return MessageId;
    }

    public void setMessageId(Integer messageId) {
        MessageId = messageId;
    }
}
