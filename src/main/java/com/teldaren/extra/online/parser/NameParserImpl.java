/*
 * Maps a free-form store name to an OnlineConstant. The name first loses parenthesized text and
 * the ㈜ and ® marks, then is tested against one whole-string, case-insensitive pattern per store
 * in a fixed order. The first match is turned into a constant by name through valueOf, and empty
 * input or a name matching nothing yields null.
 */
package com.teldaren.extra.online.parser;

import android.text.TextUtils;

import com.teldaren.extra.online.OnlineConstant;

public class NameParserImpl implements NameParser {

    /**
     * Each pattern lists every accepted spelling of one store, in Korean and Latin forms, and the
     * inline (?i) flag lets Latin letters match in any case.
     */
    private static final String REGX_11ST = "^(?i)(?:11번가|11ST)$";
    private static final String REGX_GMARKET = "^(?i)(?:G마켓|GMARKET|지마켓)$";
    private static final String REGX_AUCTION = "^(?i)(?:옥션|AUCTION)$";
    private static final String REGX_COUPANG = "^(?i)(?:쿠팡|COUPANG)$";
    private static final String REGX_LOTTE_COM = "^(?i)(?:롯데닷컴|롯대닷컴|LOTTE\\.COM)$";
    private static final String REGX_TMON = "^(?i)(?:티켓몬스터|티몬|TMON)$";
    private static final String REGX_INTERPARK = "^(?i)(?:인터파크|인터파크INT|INTERPARK)$";
    private static final String REGX_WEMAP = "^(?i)(?:위메프|WEMAKEPRICE|WEMAP)$";
    private static final String REGX_NAVER= "^(?i)(?:네이버|NAVER)$";
    private static final String REGX_G9= "^(?i)(?:G9)$";
    private static final String REGX_SHINSEGAE_MALL= "^(?i)(?:신세계몰|SHINSEGAEMALL|SSG|SSG\\.COM)$";
    private static final String REGX_AK_MALL= "^(?i)(?:AK인터넷쇼핑몰|AK몰|AKMALL)$";
    private static final String REGX_HYUNDAI_MALL= "^(?i)(?:현대몰|현대홈쇼핑|HMALL)$";
    private static final String REGX_NS_MALL= "^(?i)(?:NSMALL|NS몰|NS홈쇼핑|엔에스홈쇼핑)$";
    private static final String REGX_GS_SHOP= "^(?i)(?:지에스|GS)(?:샵|SHOP)?$";
    private static final String REGX_HNS_MALL= "^(?i)(?:홈엔쇼핑|홈앤쇼핑)$";
    private static final String REGX_CJ_MALL=  "^(?i)(?:CJ오쇼핑|CJMALL)$";
    
    @Override
    public OnlineConstant parseStoreName(String storeName) {
        
        // TextUtils.isEmpty is true for both null and a zero-length string, so neither reaches the
        // matching and both return null.
        if(!TextUtils.isEmpty(storeName)) {
            
            // For example, "쿠팡(주)" becomes "쿠팡" and then matches COUPANG. Whitespace is kept, so
            // the cleaned text must equal an accepted spelling exactly.
            String name = replace(storeName);
            
            if(name.matches(REGX_11ST)) {
                return valueOf("_11ST");
            }
            if(name.matches(REGX_GMARKET)) {
                return valueOf("GMARKET");
            }
            if(name.matches(REGX_AUCTION)) {
                return valueOf("AUCTION");
            }
            if(name.matches(REGX_COUPANG)) {
                return valueOf("COUPANG");
            }
            if(name.matches(REGX_LOTTE_COM)) {
                return valueOf("LOTTE_COM");
            }
            if(name.matches(REGX_TMON)) {
                return valueOf("TMON");
            }
            if(name.matches(REGX_INTERPARK)) {
               return valueOf("INTERPARK");
            }
            if(name.matches(REGX_WEMAP)) {
                return valueOf("WEMAP");
            }
            if(name.matches(REGX_NAVER)) {
                return valueOf("NAVER");
            }
            if(name.matches(REGX_G9)) {
                return valueOf("G9");
            }
            if(name.matches(REGX_SHINSEGAE_MALL)) {
                return valueOf("SSG");
            }
            if(name.matches(REGX_AK_MALL)) {
                return valueOf("AK_MALL");
            }
            if(name.matches(REGX_HYUNDAI_MALL)) {
                return valueOf("HYUNDAI_MALL");
            }
            if(name.matches(REGX_NS_MALL)) {
                return valueOf("NS_MALL");          
            }
            // The store suffix is optional, so "GS", "gs샵" and "지에스SHOP" all map to GS_SHOP.
            if(name.matches(REGX_GS_SHOP)) {
                return valueOf("GS_SHOP");          
            }
            if(name.matches(REGX_HNS_MALL)) {
                return valueOf("HNS_MALL");          
            }
            if(name.matches(REGX_CJ_MALL)) {
                return valueOf("CJ_MALL");          
            }
        }
        
        // Null is returned both for empty input and for a name that matched none of the patterns.
        return null;
    }
    
    /**
     * Any exception from the enum lookup, such as an unknown constant name, is turned into a null
     * result instead of being thrown.
     */
    private OnlineConstant valueOf(String storeName) {
        try {
            return OnlineConstant.valueOf(storeName);
        } catch (Exception e) {
            return null;
        }
    }
    
    // Strips parenthesized parts and the ㈜ / ® marks before matching
    private String replace(String storeName) {
        // The inner class needs at least one character, so "()" is left in the name and the match
        // fails.
        return storeName.replaceAll("(?:\\([^\\)]+\\)|㈜|®)", ""); 
    }
}
