/* Stand-in for the Getui SDK's PopupTaskPuchOnClick: the popup's first button. */
package com.igexin.sdk;

class PopupTaskPuchOnClick extends PopupButtonClick {
    PopupTaskPuchOnClick(GexinSdkActivity activity, sdk.b.a.a.b.l popupBean) {
        super(activity, popupBean, 0);
    }
}
