/*
 * Takes a middleware call's typed answer or its MiddlewareError.
 */
package com.drarefen.atlantic.middleware;

import com.drarefen.atlantic.middleware.model.MiddlewareError;

public interface SoapCallback<T> {

    void onSuccess(T response);

    void onError(MiddlewareError error);

}
