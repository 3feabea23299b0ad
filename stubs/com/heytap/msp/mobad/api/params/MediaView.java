// Stand-in for the ad network SDK's MediaView (com.heytap.msp.mobad.api.params): where a native
// advance ad plays its video.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
