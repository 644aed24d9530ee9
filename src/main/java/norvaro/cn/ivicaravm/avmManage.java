/*
 * Process-wide singleton that forwards engine calls to NativeLibrary for the activity and the
 * surface view. init starts the engine and then the camera, and release stops the camera before
 * destroying the engine. drawFrame, setWindow and loadPhoto pass straight through, while the
 * service connection and callServiceMethod have empty bodies.
 */
package norvaro.cn.ivicaravm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;
import android.view.View;

public class avmManage {

    private static String LOGTAG = "avmManage" ;
    private static    avmManage av360Manage;



    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to get an instance.
     */
    public static avmManage getInstance() {
        if(av360Manage == null)
            av360Manage = new avmManage();
        return av360Manage;
    }

    private avmManage() {
    }

    public void init() {


        NativeLibrary.init();
        NativeLibrary.startCam();
    }

    public void release() {
        // Reverses init's order: the camera stops before the engine is destroyed.
        NativeLibrary.stopCam();
        NativeLibrary.destory();
    }

    public void loadPhoto(int i) {

        NativeLibrary.loadPhoto(i);
        Log.d(LOGTAG, "load photo");
    }

    public void setWindow(Surface surface,int width,int height){
        NativeLibrary.setWindow(surface,width,height);
    }




    public void callServiceMethod(View v) {
    }

    public ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void drawFrame(){
        NativeLibrary.draw();
    }
}
