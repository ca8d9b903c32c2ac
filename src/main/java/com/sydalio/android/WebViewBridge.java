/*
 * Lets JavaScript in a WebView look up localized strings and trigger group updates.
 * attachToWebView registers a bridge instance as "SydalioNative" and a shared logger as "ALLog",
 * then marks the view with a tag so it is attached only once. The string methods parse arguments
 * and pass them to ALInternal's stringResolver. updateGroups splits its inputs and calls
 * Sydalio.update. On completion, GroupsCallback posts GroupsFinishedTask, which calls the page's
 * SydalioUpdateGroupsFinished with the callback id. loadScript injects the page-side script that
 * defines those JavaScript functions and the callback registry.
 */
package com.sydalio.android;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridge
{
    /**
     * Supplies the Context for string lookups and is the target for script calls.
     */
    public WebView webView;

    /**
     * Tag values stored on a view. Both IGNORE and INIT_DONE make attachToWebView skip that view.
     */
    public static final int SYDALIO_LOCALIZE_IGNORE = 0;
    public static final int SYDALIO_LOCALIZE_INIT_DONE = 1;

    /**
     * One logger instance is shared by every attached WebView.
     */
    public static final JsLogBridge logBridge = new JsLogBridge();

    public WebViewBridge(WebView webView)
    {
        this.webView = webView;
    }

    // Registers the JS bridges once on a JavaScript-enabled WebView and reloads its page
    public static void attachToWebView(WebView view) {
        SydalioLog.verbose("attachToJS called");
        // If JavaScript is disabled, nothing is registered and the tag is left unchanged, so a
        // later call can still attach.
        if (view.getSettings().getJavaScriptEnabled()) {
            int tagId = R.id.SYDALIO_LOCALIZE;
            Object tag = view.getTag(tagId);
            if (tag != null) {
                // The tag under this id must be an Integer. Any value other than the two skip
                // states lets attachment go ahead.
                Integer state = (Integer) tag;
                if (state.intValue() == SYDALIO_LOCALIZE_IGNORE || state.intValue() == SYDALIO_LOCALIZE_INIT_DONE) {
                    return;
                }
            }
            SydalioLog.debug("attachToWebView attaching now");
            SydalioLog.debug("Found webView with JS enabled, attaching bridge webView class : %s with appTag %s",
                    view.getClass().getSimpleName(), tag);
            view.addJavascriptInterface(new WebViewBridge(view), "SydalioNative");
            view.addJavascriptInterface(logBridge, "ALLog");
            SydalioLog.debug("Webview url : %s ; originalUrl : %s", view.getUrl(), view.getOriginalUrl());
            // Objects added with addJavascriptInterface become visible to the page only after it
            // loads again, so a page that is already open is reloaded. A view with no URL yet
            // picks them up on its first load.
            if (view.getUrl() != null) {
                view.reload();
            }
            // Set only after registration, so a repeat call on the same view returns early.
            view.setTag(tagId, Integer.valueOf(SYDALIO_LOCALIZE_INIT_DONE));
        } else {
            SydalioLog.debug("attachToWebView not attaching");
        }
    }

    @SuppressWarnings({ "UnusedReturnValue", "unused" })  // also used from JavaScript
    @JavascriptInterface
    public String getString(String key, String defaultString) {
        // With no format arguments, the key is looked up or defaultString is returned.
        Object[] formatArgs = {};
        StringResolver gd = ALInternal.getInstance().stringResolver;
        String result = gd.getString(webView.getContext(), key, defaultString, formatArgs);
        return result;
    }

    @SuppressWarnings({ "UnusedReturnValue", "unused" }) // also used from JavaScript
    @JavascriptInterface
    public String getStringWithArguments(String key, String args, String separator, String defaultString)
    {
        // The plural number -1 is passed together with the parsed argument map, in that order.
        int pluralNumber = -1;
        Map<String,String> argsMap = parseArgs(args, separator);
        Object[] formatArgs = {pluralNumber, argsMap};
        StringResolver gd = ALInternal.getInstance().stringResolver;
        return gd.getString(this.webView.getContext(), key, defaultString, formatArgs);
    }

    /*
     * @key: the key to use for localization
     * @args: the arguments for formating
     * @separator: the separator that is used to extract the args string
     * @rule: the PluralRule String
     * @defaultString: value to return if no translation can be found for the provided key
     */
    @SuppressWarnings({ "UnusedReturnValue", "unused" })  // also used from JavaScript
    @JavascriptInterface
    public String getStringWithArgumentsAndPluralRule(String key, String args, String separator, String rule, String defaultString)
    {
        // Linear search over the rule names. rule must be non-null, and a name that matches none
        // of them takes the invalid branch.
        Sydalio.PluralRule localRule = Sydalio.PluralRule.Other;
        boolean validRule = false;
        for (Map.Entry<Sydalio.PluralRule, String> entry : PluralRules.getRuleNames().entrySet()) {
            if (rule.equals(entry.getValue())){
                localRule = entry.getKey();
                validRule = true;
                break;
            }
        }
        Map<String,String> argsMap;
        if (validRule) {
            int pluralNumber = -1;
            argsMap = parseArgs(args, separator);
            // Order of the arguments is plural number, rule, then argument map.
            Object[] formatArgs = {pluralNumber, localRule, argsMap};
            StringResolver gd = ALInternal.getInstance().stringResolver;
            return gd.getPluralString(webView.getContext(), key, defaultString, pluralNumber, formatArgs);
        } else{
            // An unknown rule name is logged, and the string is resolved without plural handling,
            // using only the argument map.
            SydalioLog.error("Error 175 - Invalid PluralRule: %s.", rule);
            argsMap = parseArgs(args, separator);
            Object[] formatArgs = {argsMap};
            StringResolver gd = ALInternal.getInstance().stringResolver;
            return gd.getString(webView.getContext(), key, defaultString, formatArgs);
        }
    }

    @JavascriptInterface
    public String getPluralRuleForQuantity(int quantity){
        // Returns the name of the rule, or null if the name table has no entry for it.
        Sydalio.PluralRule pluralRule = Sydalio.getPluralRuleForQuantity(quantity);
        return PluralRules.getRuleNames().get(pluralRule);
    }

    /**
     * A null separator gives an empty map. With "json" in any letter case, args is read as a JSON
     * object and each value is read with getString. Otherwise args is split into tokens and each
     * one is trimmed, keyed by its index. For example "a, b,,c" with "," gives
     * {"0":"a","1":"b","2":"c"}, because StringTokenizer skips empty tokens. A JSON error is
     * logged, and the entries read so far are returned.
     */
    public Map<String,String> parseArgs(String args, String separator){
        Map<String, String> argsMap = new HashMap<String, String>();
        if(separator != null) {
            if(separator.equalsIgnoreCase("json")){
                try {
                    JSONObject jo = new JSONObject(args);
                    Iterator keys = jo.keys();
                    while (keys.hasNext()) {
                        Object key = keys.next();
                        String stringValue = jo.getString(key.toString());
                        argsMap.put(key.toString(), stringValue);
                    }
                } catch(JSONException e){
                    SydalioLog.error("Error 174 - Could not parse JSON args %s. %s", args, e.getLocalizedMessage(), e);
                }
            } else {
                StringTokenizer st = new StringTokenizer(args, separator);
                int i = 0;
                while (st.hasMoreTokens()) {
                    argsMap.put(Integer.toString(i), st.nextToken().trim());
                    i++;
                }
            }
        }
        return argsMap;
    }

    public class GroupsFinishedTask implements Runnable
    {
        public WebView webView;
        public String callbackId;
        public boolean success;
        public GroupsFinishedTask(WebView webView, String callbackId, boolean success){
            this.webView = webView;
            this.callbackId = callbackId;
            this.success = success;
        }
        @Override
        public void run() {
            String successStr = (this.success) ? "true" : "false";
            // The id is escaped so that quotes or other characters in it cannot end the JavaScript
            // string literal.
            this.webView.loadUrl("javascript:SydalioUpdateGroupsFinished(" + toJsStringLiteral(this.callbackId) + ", " + successStr + ")");
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    public class GroupsCallback implements SydalioCallback {
        public WebView webView;
        public String callbackId;
        public GroupsCallback(WebView webView, String callbackId){
            this.webView = webView;
            this.callbackId = callbackId;
        }
        @Override
        public void onLocalizeFinished(boolean success) {
            // Posting runs loadUrl on the WebView's thread, whatever thread calls
            // onLocalizeFinished.
            this.webView.post(new GroupsFinishedTask(this.webView, this.callbackId, success));
        }
    }

    @SuppressWarnings({ "UnusedReturnValue", "unused" }) // also used from JavaScript
    @JavascriptInterface
    public void updateGroups(String keysString, String groupsString, String separator, String callbackId){

        // Keys are split on the given separator, while groups are always split on a comma. Both
        // skip empty tokens and trim each entry.
        List<String> keys = new ArrayList<String>();
        StringTokenizer keysTokenizer = new StringTokenizer(keysString, separator);
        while (keysTokenizer.hasMoreTokens()) {
            String key = keysTokenizer.nextToken().trim();
            keys.add(key);
        }

        List<String> groups = new ArrayList<String>();
        StringTokenizer groupsTokenizer = new StringTokenizer(groupsString, ",");
        while (groupsTokenizer.hasMoreTokens()) {
            String group = groupsTokenizer.nextToken().trim();
            groups.add(group);
        }

        Sydalio.update(keys, groups, new GroupsCallback(this.webView, callbackId));
    }

    /**
     * Forwards page log messages to SydalioLog at the matching level, each prefixed with "JS: ".
     * The error level also adds an error code.
     */
    public static class JsLogBridge{

        @JavascriptInterface
        public void verbose(String arg){
            SydalioLog.verbose("JS: %s", arg);
        }

        @JavascriptInterface
        public void debug(String arg){
            SydalioLog.debug("JS: %s", arg);
        }

        @JavascriptInterface
        public void info(String arg){
            SydalioLog.info("JS: %s", arg);
        }

        @JavascriptInterface
        public void warn(String arg){
            SydalioLog.warn("JS: %s", arg);
        }

        @JavascriptInterface
        public void error(String arg){
            SydalioLog.error("Error 176 - JS: %s", arg);
        }

        /**
         * Capitalized because assert is a reserved word in Java, so JavaScript calls ALLog.Assert.
         */
        @JavascriptInterface
        public void Assert(String arg){
            SydalioLog.assertion("JS: %s", arg);
        }
    }

    @JavascriptInterface
    public void loadScript(){

        // Interface methods are called from a bridge thread, not the WebView's thread. The script
        // load is therefore handed to ALInternal's handler.
        ALInternal.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                SydalioLog.debug("JS interface loadScript executing...");

                // Defines the page-side helpers. On document ready, elements with sydalio-text or
                // sydalio-placeholder attributes are translated through SydalioNative, and
                // inserted nodes are translated again. Sydalio.updateGroups saves the JavaScript
                // callback in SydalioNative.callbacks under a generated id and passes a comma as
                // the separator. SydalioUpdateGroupsFinished calls that callback and then deletes
                // it.
                webView.loadUrl("javascript:'use strict';function DOMManipulator(){}function isRdyALLog(){return void 0!==window.ALLog}function isRdySydalioNative(){return void 0!==window.SydalioNative}function Sydalio(){}function SydalioUpdateGroupsFinished(a,b){if(!isRdySydalioNative())return void console.error('SydalioUpdateGroupsFinished : interface not ready');SydalioNative.callbacks[a](b),delete SydalioNative.callbacks[a]}DOMManipulator.findAllByAttributes=function(a,b){var c=[],d={};a.forEach(function(a){d[a]=[]});var e=function(b){a.forEach(function(a){null!==b.getAttribute(a)&&d[a].push(b)})};if('function'==typeof document.querySelectorAll){var f=[];a.forEach(function(a){f.push('['+a+']'),b&&b.getAttribute&&null!==b.getAttribute(a)&&d[a].push(b)}),b?b.querySelectorAll&&(c=b.querySelectorAll(f.toString())):c=document.querySelectorAll(f.toString());for(var g=0;g<c.length;g++)e(c[g])}else{var h=[];b?(h=b.getElementsByTagName('*'),e(b)):h=document.getElementsByTagName('*');for(var i=0;i<h.length;i++)e(h[i])}return d},DOMManipulator.setTextOfElement=function(a,b){if(a){a.innerHTML=b}},DOMManipulator.setAttributeOfElement=function(a,b,c){var d=b.slice(b.indexOf('-')+1,b.length);a.setAttribute(d,c)},DOMManipulator.onDocumentReady=function(){var a=!1;return function(b){var c=function(){if(!a)return a=!0,b()},d=function(){if(!a){try{document.documentElement.doScroll('left')}catch(b){return void setTimeout(d,1)}return c()}};if('complete'===document.readyState)return c();if(document.addEventListener)document.addEventListener('DOMContentLoaded',c,!1),window.addEventListener('load',c,!1);else if(document.attachEvent){document.attachEvent('onreadystatechange',c),window.attachEvent('onload',c);var e=!1;try{e=null===window.frameElement}catch(f){}if(document.documentElement.doScroll&&e)return d()}}}(),console.log('loading sydalio native JS'),Sydalio.attributes=['sydalio-text','sydalio-placeholder'],Sydalio.updateTextOnPageChange=!0,Sydalio.updatePage=function(a){if(isRdyALLog()&&ALLog.debug('translating html content.'),!isRdySydalioNative())return void console.error('Sydalio.updatePage : interface not ready');var b=DOMManipulator.findAllByAttributes(Sydalio.attributes,a);Sydalio.attributes.forEach(function(a){b[a].forEach(function(b){var c=b.getAttribute(a),d=b.innerHTML,e=b.getAttribute('sydalio-args'),f=b.getAttribute('sydalio-args-separator'),g=b.getAttribute('sydalio-plural-rule');if(!g){var h=b.getAttribute('sydalio-plural-quantity');h&&0!==h&&(g=SydalioNative.getPluralRuleForQuantity(h))}if(null!==c){var i=Sydalio.getString(c,e,f,g,d);if(i)switch(a){case'sydalio-text':DOMManipulator.setTextOfElement(b,i);break;case'sydalio-placeholder':DOMManipulator.setAttributeOfElement(b,a,i)}}})})},Sydalio.guid=function(){function a(a){var b=(Math.random().toString(16)+'000000000').substr(2,8);return a?'-'+b.substr(0,4)+'-'+b.substr(4,4):b}return a()+a(!0)+a(!0)+a()},Sydalio.updateGroups=function(a,b,c){if(!isRdySydalioNative())return void console.error('Sydalio.updateGroups : interface not ready');isRdyALLog()&&ALLog.debug('updateGroups');var d='updateGroupsCallback-'+Sydalio.guid();return void 0!==SydalioNative.callbacks&&null!==SydalioNative.callbacks||(SydalioNative.callbacks={}),SydalioNative.callbacks[d]=c,SydalioNative.updateGroups(a,b,',',d)},Sydalio.getString=function(a,b,c,d,e){return ALLog.debug('get String defaultValue : '+e),isRdySydalioNative()?d?(!b||void 0!==c&&null!==c||(c=','),SydalioNative.getStringWithArgumentsAndPluralRule(a,b,c,d,e)):b?(void 0!==c&&null!==c||(c=','),SydalioNative.getStringWithArguments(a,b,c,e)):SydalioNative.getString(a,e):(console.error('Sydalio.getString : interface not ready'),'')},Sydalio.getPluralString=function(a,b,c,d){return isRdySydalioNative()?b?(!c||void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArgumentsAndPluralRule(a,c,d,b,null)):c?(void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArguments(a,c,d,null)):SydalioNative.getString(a,null):(console.error('Sydalio.getPluralString : interface not ready'),'')},Sydalio.getQuantityString=function(a,b,c,d){return isRdySydalioNative()?void 0!==b&&null!==b?(!c||void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArgumentsAndPluralRule(a,c,d,SydalioNative.getPluralRuleForQuantity(b),null)):c?(void 0!==d&&null!==d||(d=','),SydalioNative.getStringWithArguments(a,c,d,null)):SydalioNative.getString(a,null):(console.error('Sydalio.getQuantityString : interface not ready'),'')},Sydalio.initialized||DOMManipulator.onDocumentReady(function(){isRdyALLog()&&ALLog.debug('onDocumentReady executing..'),Sydalio.updatePage(),Sydalio.updateTextOnPageChange&&document.addEventListener('DOMNodeInserted',function(a){Sydalio.updatePage(a.target)}),Sydalio.initialized=!0});");
            }
        });
    }

}
