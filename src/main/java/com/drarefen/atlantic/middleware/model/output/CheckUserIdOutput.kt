/*
 * Holds a single validity flag, isValid, which starts as false.
 */
package com.drarefen.atlantic.middleware.model.output

class CheckUserIdOutput {
    var isValid = false
}
