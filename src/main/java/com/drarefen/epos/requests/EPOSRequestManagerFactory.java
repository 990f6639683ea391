package com.drarefen.epos.requests;

/**
 * Supplies the {@link EPOSRequestManager} the SDK sends its requests through. EposConfig holds
 * one; {@link DefaultEPOSRequestManagerFactory} picks the online or offline manager.
 */
public abstract class EPOSRequestManagerFactory {

    /**
     * @return the manager to use for the next request
     */
    public abstract EPOSRequestManager getRequestManager();
}
