/*
 * Collects string keys reported through onKeyValue and, when addListener is called, sends them in
 * one BranchRequest through the KeyUploader, passing the request's status to the listener. Keys
 * are gathered only while canSend holds, and onTranslations starts a fresh empty set. Without a
 * fixed branch, the target branch is built from config.lastError plus ALDeviceUtil.bundleVersion.
 * The other resource callbacks ignore their input.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TranslationSender implements ResourceCallback {

  public final ALDeviceUtil deviceUtil;
  public final SyncState     config;
  public final String        branch;
  public final KeyUploader   queue;

  /**
   * A set, so a key reported many times is sent only once.
   */
  public Set<String> pendingKeys = new HashSet<>();

  public TranslationSender(String branch, SyncState config, ALDeviceUtil util, KeyUploader queue) {
    this.branch       = branch;
    this.config       = config;
    this.deviceUtil   = util;
    this.queue = queue;
  }

  @Override
  public void addListener(final Listener listener) {
    // With nothing pending, no request is made; the listener still hears noRequestSent.
    if (pendingKeys.size() == 0) {
      listener.onEvent(RequestStatus.noRequestSent);
      return;
    }

    String targetBranch = branch;
    if (targetBranch == null) {
      // With no branch and no lastError the call ends without a request; otherwise the two parts
      // are joined with no separator, e.g. "abc" and "12" give "abc12".
      String lastError = config.lastError;
      if (lastError == null) {
        listener.onEvent(RequestStatus.noRequestSent);
        return;
      }
      else targetBranch = String.format("%s%s", lastError, ALDeviceUtil.bundleVersion);
    }

    BranchRequest request  = new BranchRequest();
    request.branch         = targetBranch;
    // Copies the keys so that clearing pendingKeys below doesn't empty the request's list.
    request.keys           = new ArrayList<>(pendingKeys);
    request.callback = new Request.RequestCallback() {
      @Override
      public void onResult(RequestStatus state) {
        listener.onEvent(state);
      }
    };
    queue.runTask(request);
    // Cleared right after queuing, before the result arrives, so these keys are sent once whatever
    // the outcome.
    pendingKeys.clear();
  }

  @Override public boolean shouldSkip() {
    return false;
  }

  @Override
  public void onResource(
    Context resources,
    String language,
    String stringKey,
    String value,
    String placeholder,
    String placeholderType,
    Integer androidPlaceholderIndex,
    Resources baseResources) {
  }

  @Override
  public void onPluralResource(
    Context resources,
    String language,
    String stringKey,
    String quantityKey,
    String value,
    String placeholder,
    Integer androidPlaceholderIndex,
    String placeholderType,
    Integer quantity,
    Resources baseResources) {
  }

  @Override
  public void onArrayResource(
    Context resources,
    String language,
    String stringKey,
    String value,
    String placeholder,
    String placeholderType,
    String arrayKey,
    String index,
    Integer androidPlaceholderIndex,
    Resources baseResources) {
  }

  @Override
  public void onTranslations(
    Map<String, String> localizedEntries,
    Map<String, String> englishEntries
  ) {
    pendingKeys = new HashSet<>();
  }

  @Override
  public void onKeyValue(String language, String key, String value) {
    if (!canSend()) return;
    pendingKeys.add(key);
  }

  public final boolean canSend(){
    // Without a branch, keys count only while a debugger is attached and lastError is non-blank;
    // with a branch, they always count.
    if (branch == null) return deviceUtil.isDebuggerConnected() && config.lastError != null && config.lastError.trim().length() > 0;
    else return true;
  }
}
