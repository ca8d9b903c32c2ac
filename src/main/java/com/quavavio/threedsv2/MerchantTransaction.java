/*
 * Describes one merchant transaction, which supplies a progress dialog, runs checkout on an
 * activity with JSON data, reports to a TransactionResultReceiver, and can be closed.
 */
package com.quavavio.threedsv2;

import android.app.Activity;
import android.app.ProgressDialog;

import com.quavavio.threedsv2.core.InvalidInputException;

import org.json.JSONObject;

public interface MerchantTransaction {
  ProgressDialog getProgressView(Activity paramActivity) throws InvalidInputException;
  
  void checkout(Activity paramActivity, JSONObject paramJSONObject, TransactionResultReceiver paramTransactionResultReceiver, int paramInt) throws InvalidInputException;
  
  void close();
}
