/*
 * Carries an event code and a command string to SocketServerAsyncTask, which sends the command and
 * stores the server's reply in mResult.
 */
package com.norvaro.asynctask;

public class FileServerSocketMessage {
    private int mCmdEvent;
    private String mCmd;
    /**
     * Null until a reply has been read; a failed exchange leaves it unset.
     */
    private String mResult;

    public FileServerSocketMessage(int cmdEvent, String cmd) {
        this.mCmdEvent = cmdEvent;
        this.mCmd = cmd;
    }

    public String getCmd() {
        return mCmd;
    }

    public void setCmd(String mCmd) {
        this.mCmd = mCmd;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public int getCmdEvent() {
        return mCmdEvent;
    }
}
