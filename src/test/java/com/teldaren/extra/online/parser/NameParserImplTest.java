/*
 * Feeds raw store names to NameParserImpl and checks which OnlineConstant each one maps to: the
 * spelling variants in the first test all resolve to a store, while null, a name with an inserted
 * space and an unknown name give null.
 */
package com.teldaren.extra.online.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teldaren.extra.online.OnlineConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NameParserImplTest {

    private final NameParser parser = new NameParserImpl();

    @Test
    public void matchesCleanedWholeNames() {
        assertEquals(OnlineConstant.GMARKET, parser.parseStoreName("G마켓(지마켓)"));
        assertEquals(OnlineConstant._11ST, parser.parseStoreName("11st"));
        assertEquals(OnlineConstant.GS_SHOP, parser.parseStoreName("GS"));
        assertEquals(OnlineConstant.SSG, parser.parseStoreName("SSG.COM"));
        assertEquals(OnlineConstant.CJ_MALL, parser.parseStoreName("CJ오쇼핑㈜"));
    }

    @Test
    public void unknownOrUnsupportedNamesGiveNull() {
        assertNull(parser.parseStoreName(null));
        // A space inside the name is enough to lose the match.
        assertNull(parser.parseStoreName("G 마켓"));
        assertNull(parser.parseStoreName("현대몰"));
    }
}
