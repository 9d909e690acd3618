/*
 * Declares two constants, WTPhoneMode and WTTabletMode, with no fields or methods.
 */
package com.pelnelix.itour.enums;

public enum WTPlatformMode {
    WTPhoneMode,
    WTTabletMode
}
