package com.talvabex.api;

import com.talvabex.network.ApiUrls;

/**
 * Remote config keys read outside ApiUrls.
 */
public class RemoteConfigKeys {
    public static final String CC_EMAIL = ApiUrls.SKILLMAP_APP_CC_MAIL_ID_KEY;
}
