/* Stand-in for the Getui SDK's PopupNegativeOnClick: the popup's third button. */
package com.igexin.sdk;

class PopupNegativeOnClick extends PopupButtonClick {
    PopupNegativeOnClick(GexinSdkActivity activity, sdk.b.a.a.b.l popupBean) {
        super(activity, popupBean, 2);
    }
}
