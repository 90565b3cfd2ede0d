/*
 * Holds one constant status text written in the TianHaiStatus(status=...) form.
 */
package com.garvaza.tianhai.android.service.network;

public class ErrorCode {
    public static final String INVALID_PHRASES= "TianHaiStatus(status=INVALID_PHRASES)";
}
