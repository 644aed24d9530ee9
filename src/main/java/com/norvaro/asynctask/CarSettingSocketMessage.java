/*
 * Holds one car-setting exchange: whether it is a set or a query, whether that operation
 * succeeded, and the result text, which can be given to the constructor or set later.
 */
package com.norvaro.asynctask;

public class CarSettingSocketMessage {
    public static int CAR_SETTING_OPERATE_SET = 1;
    public static int CAR_SETTING_OPERATE_QUERY = 2;
    /**
     * Stays false, like mOperate at 0 and mResult at null, until a setter or the string
     * constructor assigns it.
     */
    private boolean mOperateResult;
    private String mResult;
    private int mOperate;

    public boolean getOperateResult() {
        return mOperateResult;
    }

    public void setOperateResult(boolean mOperateResult) {
        this.mOperateResult = mOperateResult;
    }

    public int getOperate() {
        return mOperate;
    }

    public void setOperate(int mOperate) {
        this.mOperate = mOperate;
    }

    public CarSettingSocketMessage() {

    }

    public CarSettingSocketMessage(String result){
        this.mResult = result;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public String getResult() {
        return mResult;
    }
}
