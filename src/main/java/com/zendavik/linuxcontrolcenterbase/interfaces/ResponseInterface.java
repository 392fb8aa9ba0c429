/*
 * Callback for a request's response: success carries the response text, and errors arrive as one
 * of the integer codes declared below.
 */
package com.zendavik.linuxcontrolcenterbase.interfaces;

public interface ResponseInterface {

    /**
     * These constants are implicitly public static final and are the values that onError receives.
     */
    int ERROR_UNKNOWN = 0;
    int ERROR_NOT_REACHABLE = 1;
    int ERROR_PORT_NOT_OPEN = 2;

    void onSuccess(String response);

    void onError(int errorCode);
}
