/*
 * Loading the class runs Application.initialize once, and each instance lazily creates and then
 * reuses a single MerchantImpl; the constructor ignores its context.
 */
package com.quavavio.threedsv2;

import android.content.Context;

import com.quavavio.threedsv2.internal.MerchantImpl;

public class QuavavioSDK {
  private Merchant merchant = null;
  
  public QuavavioSDK(Context paramContext) {}
  
  public Merchant getMerchant() {
    if (this.merchant == null)
      this.merchant = new MerchantImpl(); 
    return this.merchant;
  }
  
  static {
    Application.initialize(Application$MerchantTransaction.getInitValue());
  }
}
