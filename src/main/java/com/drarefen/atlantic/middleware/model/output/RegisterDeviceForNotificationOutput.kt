/*
 * Holds one mutable registration id, empty until a caller assigns it.
 */
package com.drarefen.atlantic.middleware.model.output

class RegisterDeviceForNotificationOutput {
    var azureRegistrationId: String = ""
}
