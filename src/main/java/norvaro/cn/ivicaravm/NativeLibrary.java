/*
 * Java entry points into the native library named Native, which loads when the class is first
 * used. Static methods drive the engine: avmManage calls init then startCam before any draw, and
 * calls stopCam then destory to release it. Other calls set integer and string parameters by id,
 * window and screen size, touch input, car geometry and view adjustment. Eventcallback is an
 * instance method that a native caller can look up by name, so its name and signature must stay as
 * they are.
 */
package norvaro.cn.ivicaravm;

import android.view.Surface;

public class NativeLibrary {

    static {
        // Runs in the static initializer; if the library is not packaged for the device ABI, first
        // use of the class fails with UnsatisfiedLinkError.
        System.loadLibrary("Native");
    }

////////////////////////////////////////////////////////////////////////////////////////////////////

    public static native void init();//初始化avm或者dvr

    public static native void draw();//绘画

    public static native int startCam();//启动摄像头

    public static native int stopCam();

    public static native void eventcall(int cmd,int index);

    public static native void destory();

    public static native void setParamInt(int id,int val);

    public static native void setParamStr(int id,String val);

    public static native int getParamInt(int id);

    public static native String getParamStr(int id);

    public static native void setWindow(Surface sf, int width,int height);

    public static native void loadPhoto(int mode);

    public static native void setDebug(int debug, String file);

    public static native void fillBuf(byte[] data, int frame,int dmaindex);

    public static native void setScreenSize(int index, int screenW, int screenH);

    public static native void setRenderScreen(int render, int screen, int index, int other, int need, int cycle);

    public static native void setTouch(int index, int offsetX, int offsetY,
                                       int currentX, int currentY);

    public static native void getCarSize(int index, int[] carSize);

    public static native void getManualAdjustPoint(int index, int[] values);

    //设置最大的舵角和轮轴距
    public static native int setMaxSteerAndWheel(int index, int steer, int wheel);

    public static native void setCarSize(int index, int width, int height, int lenght);

    //设置当前视角
    public static native void setCurrentPoint(int index, int theta, int phi);

    //调节视图
    public static native void setManualAdjustPoint(int index,
                                                   int type,
                                                   int[] tunePoint);

    //获取设备ID
    public native static String getDeviceID();
    public native static int activation(String code);
    //Manual usable callback method, do not delete
    //方法不被调用时不要删除
    public void Eventcallback(int dvr_eventid, int dvr_eventvalue){

        // The method only prints. Because it is non-static, a native caller needs a NativeLibrary
        // instance to reach it.
        System.out.println(" I was invoked by native method  ############# ");
    }
////////////////////////////////////////////////////////////////////////////////////////////////////
}
