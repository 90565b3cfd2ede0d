/*
 * Two language constants, TC and SC, with no fields or behaviour.
 */
package com.garvaza.tianhai.android.model;

public enum Language {
    TC, SC
}
