/*
 * Holds one device configuration entry as plain fields with hand-written getters and setters;
 * DeviceSettings carries a list of these in its settings member. The field names keep the
 * underscored keys listed in the comment below.
 */
package cn.norvaro.http.api.model.entity;

/**
 * desc 车辆配置信息
 */

public class DeviceSetting {
    /**
     * can_type : 4
     * skin : 1
     * front_back : 10
     * left_right : -10
     * trace_type : 3 点线
     * trace_before：：长
     * trace_wheel_base:宽
     * trace_ratio：下
     * trace_tread：下
     * fb_param:坐标点集合
     * camera_num : 4
     */

    private int can_type;
    /**
     * Every field except fb_param is a primitive int, so a key that is never set leaves 0, and
     * that cannot be told apart from a real 0.
     */
    private int skin;
    /**
     * This value is signed: the sample above gives 10 here and -10 for left_right, so negative
     * offsets must be allowed.
     */
    private int front_back;
    private int left_right;
    private int trace_type;

    private int trace_before;
    private int trace_wheel_base;
    private int trace_ratio;
    private int trace_tread;
    /**
     * This is the only text field. Per the key notes above, it carries the collection of
     * coordinate points as one string, which nothing here parses.
     */
    private String fb_param;
    private int  camera_num;

    /**
     * The accessors only read or write their field, with no range checks, so any int that arrives
     * is kept as it is.
     */
    public int getCan_type() {
        return can_type;
    }

    public void setCan_type(int can_type) {
        this.can_type = can_type;
    }

    public int getSkin() {
        return skin;
    }

    public void setSkin(int skin) {
        this.skin = skin;
    }

    public int getFront_back() {
        return front_back;
    }

    public void setFront_back(int front_back) {
        this.front_back = front_back;
    }

    public int getLeft_right() {
        return left_right;
    }

    public void setLeft_right(int left_right) {
        this.left_right = left_right;
    }

    public int getTrace_type() {
        return trace_type;
    }

    public void setTrace_type(int trace_type) {
        this.trace_type = trace_type;
    }

    public int getTrace_before() {
        return trace_before;
    }

    public void setTrace_before(int trace_before) {
        this.trace_before = trace_before;
    }

    public int getTrace_wheel_base() {
        return trace_wheel_base;
    }

    public void setTrace_wheel_base(int trace_wheel_base) {
        this.trace_wheel_base = trace_wheel_base;
    }

    public int getTrace_ratio() {
        return trace_ratio;
    }

    public void setTrace_ratio(int trace_ratio) {
        this.trace_ratio = trace_ratio;
    }

    public int getTrace_tread() {
        return trace_tread;
    }

    public void setTrace_tread(int trace_tread) {
        this.trace_tread = trace_tread;
    }

    public String getFb_param() {
        return fb_param;
    }

    public void setFb_param(String fb_param) {
        this.fb_param = fb_param;
    }

    public int getCamera_num() {
        return camera_num;
    }

    public void setCamera_num(int camera_num) {
        this.camera_num = camera_num;
    }
}
