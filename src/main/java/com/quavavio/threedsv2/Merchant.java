/*
 * Declares the merchant-side entry point: initialize it with configuration, locale and UI
 * customization, then create transactions, query the version, payment systems and warnings, and
 * clean up.
 */
package com.quavavio.threedsv2;

import android.content.Context;

import com.quavavio.threedsv2.core.ConfigParameters;
import com.quavavio.threedsv2.core.InvalidInputException;
import com.quavavio.threedsv2.core.SDKAlreadyInitializedException;
import com.quavavio.threedsv2.core.SDKNotInitializedException;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.UiCustomization;
import com.quavavio.threedsv2.core.Warning;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface Merchant {
  /**
   * Declared to throw SDKAlreadyInitializedException, while four of the other methods declare
   * SDKNotInitializedException, which implies initialize must be called first.
   */
  void initialize(Context paramContext, ConfigParameters paramConfigParameters, Locale paramLocale, UiCustomization paramUiCustomization) throws InvalidInputException, SDKAlreadyInitializedException, SDKRuntimeException;
  
  String getSDKVersion() throws SDKNotInitializedException, SDKRuntimeException;
  
  Map<String, String> getAvailablePaymentSystems();
  
  void cleanup(Context paramContext) throws SDKNotInitializedException;
  
  /**
   * The two overloads take one or two strings, and both may fail on invalid input or before
   * initialization.
   */
  MerchantTransaction createTransaction(String paramString1, String paramString2) throws InvalidInputException, SDKNotInitializedException, SDKRuntimeException;
  
  MerchantTransaction createTransaction(String paramString) throws InvalidInputException, SDKNotInitializedException, SDKRuntimeException;
  
  List<Warning> getWarnings();
}
