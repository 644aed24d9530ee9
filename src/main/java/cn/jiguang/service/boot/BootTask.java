/*
 * Decides ServiceController.bootState on a pool thread. It sets 0 when the push service is not
 * registered. It sets 1 once a file named by STRINGS[1] exists in the app's files directory, or
 * when a check throws. Otherwise it sets 0 after ten checks spaced 100 ms apart, which keeps the
 * wait near one second.
 */
package cn.jiguang.service.boot;

import android.content.Context;

import cn.jiguang.device.DeviceUtils;
import cn.jiguang.log.Log2;
import cn.jiguang.core.AppConstants;

import java.io.File;

final class BootTask implements Runnable {
    BootTask() {
    }

    @Override
    public final void run() {
        int i = 10;
        Context context = AppConstants.appContext;
        // Returns before any file check, so an unregistered service is reported as stopped at
        // once.
        if (!DeviceUtils.isPushServiceRegistered(context)) {
            ServiceController.bootState = 0;
            return;
        }
        // Polls for the file until it appears or the attempts run out.
        while (i > 0) {
            try {
                File file = new File(context.getFilesDir(), ServiceController.STRINGS[1]);
                Log2.verbose(ServiceController.STRINGS[4], ServiceController.STRINGS[3] + i);
                if (!file.exists()) {
                    i--;
                    Thread.sleep(100);
                } else {
                    ServiceController.bootState = 1;
                    break;
                }
            } catch (InterruptedException e) {
                ServiceController.bootState = 1;
            } catch (Exception e) {
                Log2.debug(ServiceController.STRINGS[4], ServiceController.STRINGS[0]);
                ServiceController.bootState = 1;
                break;
            }
        }
        // Only the initial -1 is turned into 0, so a state already set by this or an earlier run
        // stays as it is.
        if (ServiceController.bootState == -1) {
            ServiceController.bootState = 0;
        }
        Log2.verbose(ServiceController.STRINGS[4], ServiceController.STRINGS[2] + ServiceController.bootState);
    }
}
