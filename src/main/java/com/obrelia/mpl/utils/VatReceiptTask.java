package com.obrelia.mpl.utils;

import android.content.Context;

/**
 * The VAT receipt download of a full receipt. MplFullReceiptActivity makes one on each tap of the
 * receipt status and then fetches the PDF itself (AppConstants.buildReceiptRequest, saved and
 * opened by the screen), so the task has nothing more to do than to be made.
 */
public class VatReceiptTask {

    public VatReceiptTask(Context context) {
    }
}
