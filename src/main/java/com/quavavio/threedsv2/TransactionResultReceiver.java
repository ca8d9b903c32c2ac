/*
 * Receives a transaction outcome: JSON on completion, a cancellation, or an error code and
 * message.
 */
package com.quavavio.threedsv2;

import org.json.JSONObject;

public interface TransactionResultReceiver {
  void completed(JSONObject paramJSONObject);
  
  void cancelled();
  
  void error(int paramInt, String paramString);
}
