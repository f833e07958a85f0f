/*
 * Behaves exactly as a RelativeLayout; the class exists so the layout can name it.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the account screen (activity_account).
 */
public class AccountView extends RelativeLayout {

    public AccountView(Context context) {
        super(context);
    }

    /**
     * LayoutInflater uses this constructor to build the view from the layout XML.
     */
    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
