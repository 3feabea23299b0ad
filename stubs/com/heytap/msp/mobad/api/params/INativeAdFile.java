// Stand-in for the ad network SDK's INativeAdFile (com.heytap.msp.mobad.api.params): an ad's
// image or icon.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
