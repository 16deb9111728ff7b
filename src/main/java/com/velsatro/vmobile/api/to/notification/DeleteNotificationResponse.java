/*
 * Reuses SetDeviceTokenResponse unchanged under a separate type, adding no fields or methods.
 */
package com.velsatro.vmobile.api.to.notification;

public class DeleteNotificationResponse extends SetDeviceTokenResponse {
}
