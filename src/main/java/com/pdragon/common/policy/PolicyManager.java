package com.pdragon.common.policy;

import com.pdragon.common.SharedPrefs;

public class PolicyManager {
    /** The preference that the app's consent screen sets when the user accepts the privacy policy. */
    public static final String KEY_POLICY_ACCEPTED = "privacy_policy_accepted";

    public static boolean isAccepted() {
        return SharedPrefs.getBoolean(KEY_POLICY_ACCEPTED, false);
    }
}
