/*
 * Declares six annotation action constants with no fields or methods, so each carries meaning only
 * through identity and ordinal.
 */
package com.pelnelix.itour.enums;

public enum WTAnnotationAction {
    WTAnnotationActionClosePopup,
    WTAnnotationActionCancelPopupCloseOnly,
    WTAnnotationActionCancelPopupCloseAndOpenDetail,
    WTAnnotationActionCancelPopupCloseAndMakeCall,
    WTAnnotationActionCancelPopupCloseAndOpenUrl,
    WTAnnotationActionNone
}
