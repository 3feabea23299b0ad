package com.pdragon.common.ct;

import com.pdragon.common.UserApp;

public class ResourceUtil {
    /** The id of the app's resource of that type and name, or -1 when there is none. */
    public static int getResourceId(String type, String name) {
        UserApp app = UserApp.curApp();
        int id = app.getResources().getIdentifier(name, type, app.getPackageName());
        return id == 0 ? -1 : id;
    }
}
