/*
 * Restores two config files under /sdcard/3603D by copying each .orig copy over its working file;
 * the private constructor leaves this static method as the only way in.
 */
package com.norvaro.avm;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class AvmConfigManage {

    private static final String TAG = AvmConfigManage.class.getSimpleName();
    private AvmSyncState currSyncState = AvmSyncState.AVM_SYNC_STATE_QUERY;

    private AvmConfigManage() {

    }

    private enum AvmSyncState {
        AVM_SYNC_STATE_QUERY,
        AVM_SYNC_STATE_DOWNLOAD_MODEL,
        AVM_SYNC_STATE_EXTRACT_MODEL,
        AVM_SYNC_STATE_DOWNLOAD_CALIB_CONFIG
    }

    public static void restoreVendorConfig() {
        try {
            FileUtils.copyFile(new File("/sdcard/3603D//360CarCalibconfig.orig"), new File("/sdcard/3603D//360CarCalibconfig"));
            FileUtils.copyFile(new File("/sdcard/3603D//360CarViewconfig.orig"), new File("/sdcard/3603D//360CarViewconfig"));
        } catch (IOException e) {
            // If the first copy throws, the second is not attempted; the error is only printed, so
            // callers get no sign that the restore failed.
            e.printStackTrace();
        }
    }

}
