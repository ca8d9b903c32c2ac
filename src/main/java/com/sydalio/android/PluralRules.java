/*
 * Maps an integer quantity to a plural category for a language. Each language has a function that
 * tests the number and its remainders modulo 10 and 100. ruleForLanguage picks the function by
 * two-letter code and falls back to the English rule for codes it does not list. ruleForLocale
 * first consults a Chinese-variant check on the full tag, then selects by the length of the short
 * code, and ruleForDevice feeds it both values from ALDeviceUtil. RULE_NAMES turns a category into
 * its lowercase keyword; all methods are static and share only that map.
 */
package com.sydalio.android;

import java.util.HashMap;

public class PluralRules {

    /**
     * Keys are the six categories and values the quantity keywords used by Android plural
     * resources. getRuleNames hands out this same instance, so changes made through it are seen by
     * every caller.
     */
    public static final HashMap<Sydalio.PluralRule,String> RULE_NAMES  = new HashMap<Sydalio.PluralRule,String>() {{
        put(Sydalio.PluralRule.Zero,"zero");
        put(Sydalio.PluralRule.One,"one");
        put(Sydalio.PluralRule.Two,"two");
        put(Sydalio.PluralRule.Few,"few");
        put(Sydalio.PluralRule.Many,"many");
        put(Sydalio.PluralRule.Other,"other");
    }};


    // Arabic
    public static Sydalio.PluralRule pluralForAr(int quantity) {
        if (quantity == 0) return Sydalio.PluralRule.Zero;
        if (quantity == 1) return Sydalio.PluralRule.One;
        if (quantity == 2) return Sydalio.PluralRule.Two;
        // Java's % keeps the sign, so a negative quantity such as -5 gives -5 here, misses every
        // branch and ends as Other. Examples: 103 gives Few (103 % 100 = 3), 111 gives Many, and
        // 100 gives Other (100 % 100 = 0).
        if (quantity % 100 >= 3 && quantity % 100 <= 10) return Sydalio.PluralRule.Few;
        if (quantity % 100 >= 11) return Sydalio.PluralRule.Many;
        return Sydalio.PluralRule.Other;
    }

    // Catalan
    public static Sydalio.PluralRule pluralForCa(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Croatian
    public static Sydalio.PluralRule pluralForHr(int quantity) {
        // Examples: 21 gives One (21 % 10 = 1, 21 % 100 = 21); 11 gives Many; 22 gives Few; 12
        // gives Many because its remainder is in 12..14; 0 and 5 give Many. Other is never
        // returned.
        int rem10 = quantity % 10;
        int rem100 = quantity % 100;
        if (rem10 == 1 && rem100 != 11) return Sydalio.PluralRule.One;
        if (rem10 == 2 || rem10 == 3 || rem10 == 4) {
            if (rem100 == 12 || rem100 == 13 || rem100 == 14) return Sydalio.PluralRule.Many;
            return Sydalio.PluralRule.Few;
        }
        return Sydalio.PluralRule.Many;
    }

    // Czech
    public static Sydalio.PluralRule pluralForCs(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        // Only the exact quantities 2 to 4 are Few; 22 falls to Other because no remainder is
        // tested.
        if (quantity == 2 || quantity == 3 || quantity == 4) return Sydalio.PluralRule.Few;
        return Sydalio.PluralRule.Other;
    }

    // Danish
    public static Sydalio.PluralRule pluralForDa(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Dutch
    public static Sydalio.PluralRule pluralForNl(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // English
    public static Sydalio.PluralRule pluralForEn(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Finnish
    public static Sydalio.PluralRule pluralForFi(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // French
    public static Sydalio.PluralRule pluralForFr(int quantity) {
        // Zero is grouped with one, so 0 and 1 give One and 2 gives Other.
        if (quantity == 0) return Sydalio.PluralRule.One;
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // German
    public static Sydalio.PluralRule pluralForDe(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Greek
    public static Sydalio.PluralRule pluralForEl(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Hebrew
    public static Sydalio.PluralRule pluralForHe(int quantity) {
        // Examples: 1 gives One, 2 gives Two, 3 to 10 give Other, 20 gives Many (20 % 10 = 0), and
        // 11 and 21 give Other. 0 is not in the 3..10 list and its remainder is 0, so 0 gives
        // Many.
        int rem10 = quantity % 10;
        if (quantity == 1) return Sydalio.PluralRule.One;
        if (quantity == 2) return Sydalio.PluralRule.Two;
        if (quantity == 3 || quantity == 4 || quantity == 5 || quantity == 6 || quantity == 7 || quantity == 8 || quantity == 9 || quantity == 10) return Sydalio.PluralRule.Other;
        if (rem10 == 0) return Sydalio.PluralRule.Many;
        return Sydalio.PluralRule.Other;
    }

    // Hungarian
    public static Sydalio.PluralRule pluralForHu(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Indonesian
    public static Sydalio.PluralRule pluralForId(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    // Italian
    public static Sydalio.PluralRule pluralForIt(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Japanese
    public static Sydalio.PluralRule pluralForJa(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    // Korean
    public static Sydalio.PluralRule pluralForKo(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    // Latvian
    public static Sydalio.PluralRule pluralForLv(int quantity) {
        // Examples: 0 gives Zero; 1 and 21 give One; 11 gives Many because 11 % 100 = 11; 10 and 5
        // give Many. Other is never returned.
        int rem10 = quantity % 10;
        int rem100 = quantity % 100;
        if (quantity == 0) return Sydalio.PluralRule.Zero;
        if (quantity == 1) return Sydalio.PluralRule.One;
        if (rem10 == 1 && rem100 != 11) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Many;
    }

    // Malay
    public static Sydalio.PluralRule pluralForMs(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    // Norwegian Bokmål
    public static Sydalio.PluralRule pluralForNb(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Norwegian Nynorsk
    public static Sydalio.PluralRule pluralForNn(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Polish
    public static Sydalio.PluralRule pluralForPl(int quantity) {
        // Unlike the Russian rule, only exactly 1 is One, so 21 gives Many; 22 gives Few, while
        // 12, 0 and 5 give Many.
        int rem10 = quantity % 10;
        int rem100 = quantity % 100;
        if (quantity == 1) return Sydalio.PluralRule.One;
        if (rem10 == 2 || rem10 == 3 || rem10 == 4) {
            if (rem100 == 12 || rem100 == 13 || rem100 == 14) return Sydalio.PluralRule.Many;
            return Sydalio.PluralRule.Few;
        }
        return Sydalio.PluralRule.Many;
    }

    // Portuguese
    public static Sydalio.PluralRule pluralForPt(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Romanian
    public static Sydalio.PluralRule pluralForRo(int quantity) {
        // Examples: 0 gives Few, 1 gives One, 2 to 19 give Few, and 101 gives Other because 101 %
        // 100 = 1 fails rem100 > 1. 119 gives Few, while 120 and 100 give Other.
        int rem100 = quantity % 100;
        if (quantity == 0) return Sydalio.PluralRule.Few;
        if (quantity == 1) return Sydalio.PluralRule.One;
        if (rem100 > 1 && rem100 <= 19) return Sydalio.PluralRule.Few;
        return Sydalio.PluralRule.Other;
    }

    // Russian
    public static Sydalio.PluralRule pluralForRu(int quantity) {
        // Examples: 1 and 21 give One; 11 and 111 give Many (remainder 11); 22 gives Few; 12, 5
        // and 0 give Many. Other is never returned.
        int rem10 = quantity % 10;
        int rem100 = quantity % 100;
        if (rem10 == 1 && rem100 != 11) return Sydalio.PluralRule.One;
        if (rem10 == 2 || rem10 == 3 || rem10 == 4) {
            if (rem100 == 12 || rem100 == 13 || rem100 == 14) return Sydalio.PluralRule.Many;
            return Sydalio.PluralRule.Few;
        }
        return Sydalio.PluralRule.Many;
    }

    // Spanish
    public static Sydalio.PluralRule pluralForEs(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Slovak
    public static Sydalio.PluralRule pluralForSk(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        if (quantity == 2 || quantity == 3 || quantity == 4) return Sydalio.PluralRule.Few;
        return Sydalio.PluralRule.Other;
    }

    // Swedish
    public static Sydalio.PluralRule pluralForSv(int quantity) {
        if (quantity == 1) return Sydalio.PluralRule.One;
        return Sydalio.PluralRule.Other;
    }

    // Thai
    public static Sydalio.PluralRule pluralForTh(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    public static Sydalio.PluralRule pluralForUnlisted(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    // Turkish
    public static Sydalio.PluralRule pluralForTr(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    // Ukrainian
    public static Sydalio.PluralRule pluralForUk(int quantity) {
        // The test rem100 > 20 || rem100 < 10 excludes remainders 10..20. So 1 and 21 give One, 11
        // gives Many, 22 gives Few, 12 and 112 give Many, and 0 and 5 give Many.
        int rem10 = quantity % 10;
        int rem100 = quantity % 100;
        if (rem10 == 1 && (rem100 > 20 || rem100 < 10)) return Sydalio.PluralRule.One;
        if (rem10 == 2 || rem10 == 3 || rem10 == 4) {
            if (rem100 > 20 || rem100 < 10) return Sydalio.PluralRule.Few;
            return Sydalio.PluralRule.Many;
        }
        return Sydalio.PluralRule.Many;
    }

    // Vietnamese
    public static Sydalio.PluralRule pluralForVi(int quantity) {
        return Sydalio.PluralRule.Other;
    }

    public static Sydalio.PluralRule pluralForZh(int quantity) {
        return Sydalio.PluralRule.Other;
    }


    /**
     * languageCode must be non-null because equals is called on it. Codes whose rule is always
     * Other return the initial Other without calling their function, so "ja" returns at once. An
     * unlisted code such as "xx" falls through to the English rule and gets One for 1.
     */
    public static Sydalio.PluralRule ruleForLanguage(int quantity, String languageCode) {
        Sydalio.PluralRule pluralRule = Sydalio.PluralRule.Other;

        if (languageCode.equals("ar")) pluralRule = pluralForAr(quantity);
        else if (languageCode.equals("ca")) pluralRule = pluralForCa(quantity);
        else if (languageCode.equals("hr")) pluralRule = pluralForHr(quantity);
        else if (languageCode.equals("cs")) pluralRule = pluralForCs(quantity);
        else if (languageCode.equals("da")) pluralRule = pluralForDa(quantity);
        else if (languageCode.equals("nl")) pluralRule = pluralForNl(quantity);
        else if (languageCode.equals("en")) pluralRule = pluralForEn(quantity);
        else if (languageCode.equals("fr")) pluralRule = pluralForFr(quantity);
        else if (languageCode.equals("de")) pluralRule = pluralForDe(quantity);
        else if (languageCode.equals("fi")) pluralRule = pluralForFi(quantity);
        else if (languageCode.equals("el")) pluralRule = pluralForEl(quantity);
        else if (languageCode.equals("he")) pluralRule = pluralForHe(quantity);
        else if (languageCode.equals("hu")) pluralRule = pluralForHu(quantity);
        else if (languageCode.equals("id")) return pluralRule;
        else if (languageCode.equals("it")) pluralRule = pluralForIt(quantity);
        else if (languageCode.equals("ja") || languageCode.equals("ko")) return pluralRule;
        else if (languageCode.equals("lv")) pluralRule = pluralForLv(quantity);
        else if (languageCode.equals("ms")) return pluralRule;
        else if (languageCode.equals("nb")) pluralRule = pluralForNb(quantity);
        else if (languageCode.equals("nn")) pluralRule = pluralForNn(quantity);
        else if (languageCode.equals("pl")) pluralRule = pluralForPl(quantity);
        else if (languageCode.equals("pt")) pluralRule = pluralForPt(quantity);
        else if (languageCode.equals("ro")) pluralRule = pluralForRo(quantity);
        else if (languageCode.equals("ru")) pluralRule = pluralForRu(quantity);
        else if (languageCode.equals("es")) pluralRule = pluralForEs(quantity);
        else if (languageCode.equals("sk")) pluralRule = pluralForSk(quantity);
        else if (languageCode.equals("sv")) pluralRule = pluralForSv(quantity);
        else if (languageCode.equals("th") || languageCode.equals("tr")) return pluralRule;
        else if (languageCode.equals("uk")) pluralRule = pluralForUk(quantity);
        else if (languageCode.equals("vi") || languageCode.equals("zh")) return pluralRule;
        // languages without an own rule use the English one
        else pluralRule = pluralForEn(quantity);
        return pluralRule;
    }

    /**
     * Returns the English rule regardless of the given language tag.
     * @param quantity  the number
     * @param langTag   the language tag (not used)
     * @return  plural rule
     */
    public static Sydalio.PluralRule defaultRule(int quantity, String langTag) {
        Sydalio.PluralRule pluralRule = Sydalio.PluralRule.Zero;
        return pluralForEn(quantity);
    }

    /**
     * Returns Other for every tag, including "zh" and those starting with "zh-".
     */
    public static Sydalio.PluralRule chineseVariantRule(int quantity, String deviceLanguage) {
        Sydalio.PluralRule pluralRule = Sydalio.PluralRule.Other;

        // Chinese variants have no rule of their own yet
        if (deviceLanguage.startsWith("zh-") || deviceLanguage.equals("zh")) {
        }
        return pluralRule;
    }

    public static Sydalio.PluralRule ruleForLocale(int quantity, String deviceLanguage, String shortLang) {
        Sydalio.PluralRule pr = chineseVariantRule(quantity, deviceLanguage);
        // Any result other than Other from the Chinese-variant check takes precedence over the
        // length-based choice below.
        if( pr != Sydalio.PluralRule.Other ) return pr;

        // two-letter codes use the per-language rules, three-letter codes the English one
        if( shortLang.length() == 2 ) {
            pr = ruleForLanguage(quantity, shortLang);
        }   else if ( shortLang.length() == 3 ) {
            pr = pluralForEn(quantity);
        }

        return pr;
    }

    public static Sydalio.PluralRule ruleForDevice(ALDeviceUtil deviceUtil, int quantity){
        // The full language tag feeds the Chinese-variant check, and the short language picks the
        // per-language rule.
        return ruleForLocale(quantity,deviceUtil.getLanguageTag(), deviceUtil.getShortLanguage());
    }

    public static HashMap<Sydalio.PluralRule,String> getRuleNames(){
        // Returns the shared RULE_NAMES instance itself, not a copy.
        return  RULE_NAMES;
    }


}
