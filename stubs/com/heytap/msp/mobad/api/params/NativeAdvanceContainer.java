// Stand-in for the ad network SDK's NativeAdvanceContainer (com.heytap.msp.mobad.api.params): the
// layout that holds a native advance ad.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdvanceContainer extends FrameLayout {
    public NativeAdvanceContainer(Context context) {
        super(context);
    }
}
