/*
 * Checks that ExtraLibHelper and OnlineDeliveryInquiryHelper each store a non-empty agent in the
 * system property that request sends as User-Agent. The property is cleared before each call, so
 * the second check cannot pass on the first helper's value.
 */
package com.teldaren.extra;

import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import com.teldaren.extra.online.OnlineDeliveryInquiryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtraLibHelperTest {

    @Test
    public void bothHelpersSetTheAgentProperty() {
        System.clearProperty(ExtraConfig.PROP_WEBVIEW_AGENT);
        ExtraLibHelper.setWebViewUserAgentString(RuntimeEnvironment.getApplication());
        assertFalse(TextUtils.isEmpty(System.getProperty(ExtraConfig.PROP_WEBVIEW_AGENT)));

        System.clearProperty(ExtraConfig.PROP_WEBVIEW_AGENT);
        OnlineDeliveryInquiryHelper.setWebViewUserAgentString(RuntimeEnvironment.getApplication());
        assertFalse(TextUtils.isEmpty(System.getProperty(ExtraConfig.PROP_WEBVIEW_AGENT)));
    }
}
