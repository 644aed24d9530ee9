/*
 * Defines two enums whose constants each carry a Chinese display label: video file status flags,
 * and the firmware update steps, which getNext walks in declaration order.
 */
package com.norvaro.base;

public final class NorvaroDataStruct {

    private static String TAG = NorvaroDataStruct.class.getSimpleName();

    public enum VIDEO_FILE_FLAGS {
        /**
         * The normal and emergency variants share the same label, so getText alone cannot tell
         * them apart.
         */
        FILE_FLAGS_NO_READ("未读"),
        FILE_FLAGS_READ("已读"),
        FILE_FLAGS_EMERG_NO_READ("未读"),
        FILE_FLAGS_EMERG_READ("已读"),
        FILE_FLAGS_RECORDING("正在录制中...");

        private final String text;

        private VIDEO_FILE_FLAGS(String text) {
            this.text = text;
        }

        public static VIDEO_FILE_FLAGS getValue(int position) {
            VIDEO_FILE_FLAGS videoFlag = null;
            // Maps an index to a constant by ordinal, e.g. 2 gives FILE_FLAGS_EMERG_NO_READ; a
            // position of 5 or more gives null, while a negative one makes the array access throw.
            if (position < values().length) {
                videoFlag = values()[position];
            }
            return videoFlag;
        }

        public VIDEO_FILE_FLAGS getNext() {
            int nextPosition = this.ordinal();
            VIDEO_FILE_FLAGS nextVideoFlag = null;
            // The last constant, FILE_FLAGS_RECORDING, has no successor and gets null.
            if (this.ordinal() < values().length - 1) {
                nextVideoFlag = values()[nextPosition + 1];
            }
            return nextVideoFlag;
        }

        public String getText() {
            return text;
        }
    }

    public enum FirmwareUpdateState {
        FW_QUERY_DEVICE("正在查询设备固件信息"),
        FW_QUERY_SERVER("正在查询最新固件信息"),
        FW_COMPARE_APP_VERSION("正在对比应用固件信息"),
        FW_DOWNLOAD_APP_FW("正在下载最新应用固件"),
        FW_UPLOAD_APP_FW("正在上传应用固件"),
        FW_EXECUTE_APP_UPGRADE("正在执行应用固件更新命令"),
        FW_COMPARE_SYS_VERSION("正在对比系统固件信息"),
        FW_DOWNLOAD_SYS_FW("正在下载最新系统固件"),
        FW_UPLOAD_SYS_FW("正在上传系统固件"),
        FW_EXECUTE_SYS_UPGRADE("正在执行系统固件更新命令"),
        FW_LAST("完成更新");

        private final String text;

        private FirmwareUpdateState(String text) {
            this.text = text;
        }

        public FirmwareUpdateState getNext() {
            // E.g. FW_UPLOAD_APP_FW.getNext() gives FW_EXECUTE_APP_UPGRADE; FW_LAST returns null,
            // ending the walk.
            return this.ordinal() < values().length - 1
                    ? values()[this.ordinal() + 1]
                    : null;
        }

        public String getText() {
            return text;
        }
    }

}
