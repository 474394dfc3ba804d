/*
 * Contract for turning a store name string into an OnlineConstant.
 */
package com.teldaren.extra.online.parser;

import com.teldaren.extra.online.OnlineConstant;

public interface NameParser {
    
    OnlineConstant parseStoreName(String storeName);
}
