/*
 * Request body carrying nested string maps plus lists of keys and values.
 */
package com.sydalio.android;

import java.util.List;
import java.util.Map;

public class TranslationRequest extends Request {
  public Map<String, Map<String, String>> translations;
  public List<String> keys;
  public List<String> values;
}
