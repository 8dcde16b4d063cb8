/*
 * Receives GCMRegister's token; an empty string means fetching failed.
 */
package com.ralberex.app.notifications;

public interface GCMRegistrationIdCallback {
    void getRegistrationId(String registrationId);
}
