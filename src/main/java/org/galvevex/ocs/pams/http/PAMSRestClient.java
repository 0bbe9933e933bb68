package org.galvevex.ocs.pams.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Talks to the conference's paper server.
 */
public class PAMSRestClient {
    /**
     * Setting that holds the server's base URL; by default it is the server on this machine.
     */
    public static final String BASE_URL_PROPERTY = "pams.server";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    private static final String PAPERS = "papers";

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * GETs the whole paper list, a JSON array, and hands the answer to the handler.
     */
    public static void getAllPapers(AsyncHttpResponseHandler responseHandler) {
        client.get(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + PAPERS, responseHandler);
    }
}
