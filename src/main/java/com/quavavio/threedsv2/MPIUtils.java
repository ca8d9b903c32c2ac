/*
 * Reads a text asset into one string, and throws SDKRuntimeException when the asset cannot be
 * opened or read.
 */
package com.quavavio.threedsv2;

import android.content.Context;

import com.quavavio.threedsv2.core.SDKRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MPIUtils {
  public static String loadAssetToString(Context paramContext, String paramString)
    throws SDKRuntimeException {
    // The asset stream goes through Application$QuavavioSDK.wrapAssetStream before it is decoded
    // with the platform default charset, and try-with-resources closes the reader.
    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Application$QuavavioSDK.wrapAssetStream(paramContext.getAssets().open(paramString))))) {
      StringBuilder stringBuilder = new StringBuilder();
      while (true) {
        String str = bufferedReader.readLine();
        if (str == null) {
          break;
        }
        stringBuilder.append(str);
        // readLine drops line terminators, so each line is followed by the string that
        // Application.decryptString returns instead.
        stringBuilder.append(com.quavavio.threedsv2.Application.decryptString(""));
      }
      return stringBuilder.toString();
    } catch (IOException iOException) {
      throw new SDKRuntimeException(com.quavavio.threedsv2.Application.decryptString(""), null, iOException);
    }
  }
}
