/* Stand-in for the Getui SDK's PopupNeutralOnClick: the popup's second button. */
package com.igexin.sdk;

class PopupNeutralOnClick extends PopupButtonClick {
    PopupNeutralOnClick(GexinSdkActivity activity, sdk.b.a.a.b.l popupBean) {
        super(activity, popupBean, 1);
    }
}
