package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the account edit screen (activity_account_edit); it hosts the busy spinner.
 */
public class AccountEditView extends RelativeLayout {

    public AccountEditView(Context context) {
        super(context);
    }

    public AccountEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
