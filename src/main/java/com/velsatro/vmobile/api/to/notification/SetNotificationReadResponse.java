/*
 * Reuses SetDeviceTokenResponse as it is under its own name, adding nothing.
 */
package com.velsatro.vmobile.api.to.notification;

public class SetNotificationReadResponse extends SetDeviceTokenResponse {
}
