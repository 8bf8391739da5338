// Stand-in for the OpenInstall SDK, written for this project: OpenInstall.getWakeUp answers once,
// with onWakeUp(data) when the intent carries a link, else with onWakeUpFinish(null, error).
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);

    public void onWakeUpFinish(AppData appData, Error error) {
        // nothing to do by default
    }
}
