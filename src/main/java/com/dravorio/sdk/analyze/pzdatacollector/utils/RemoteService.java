package com.dravorio.sdk.analyze.pzdatacollector.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Posts data to the log server.
 */
public interface RemoteService {
    String performRequest(String endpointUrl, Object params, SSLSocketFactory socketFactory)
            throws ServiceUnavailableException, IOException;

    /**
     * The server answered that it can't take data now.
     */
    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
