/*
 * Full-screen activity that hosts the GL surface view and ties the native engine's lifetime to its
 * own. onCreate sets immersive, translucent, hardware-accelerated window flags, inflates the
 * layout and starts the engine through avmManage.init; onDestroy releases it. A button switches
 * the car model between two model files on each press. The switch is tracked by a static flag
 * shared by all instances of the activity.
 */
package norvaro.cn.ivicaravm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class SimpleCube extends Activity {


    protected avmSurfaceView graphicsView;
    protected avmManage avm3DManage;

    private static String LOGTAG = "SimpleCube";
    /**
     * Static, so the last chosen model survives activity recreation within the process: 0 means
     * the next press loads suv, and 1 means it loads sedan.
     */
    private static int screenOrigin;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        Log.i(LOGTAG, "Creating New Tutorial View");
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); // 导航栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_main);

        Button btn = (Button)findViewById(R.id.button);

        btn.setOnClickListener(listener);

        graphicsView = (avmSurfaceView)findViewById(R.id.avm_norvaro);

        // Runs NativeLibrary.init then startCam; onDestroy undoes this with stopCam then destory.
        avmManage.getInstance().init();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // The activity is about to become visible.
    }
    @Override
    protected void onStop()
    {

        super.onStop();
        // The activity is no longer visible.
    }
    @Override
    protected void onPause()
    {
        super.onPause();

    }
    @Override
    protected void onResume()
    {

        super.onResume();
        // The activity has become visible.
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The singleton outlives the activity, so a recreated activity calls init again on the
        // same avmManage after this release.
        avmManage.getInstance().release();
        // The activity is about to be destroyed.
    }


    // Toggles the car model between SUV and sedan
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

                // Alternates on each press: flag 0 loads suv and sets 1, and flag 1 loads sedan
                // and sets 0.
                if(screenOrigin == 0)
                {
                    avm3DInterface.SettingCarModelStr("/sdcard/3603D/models/suv.bin");
                    screenOrigin = 1;
                    Log.e(LOGTAG, "landscape");
                }
                else
                {
                    avm3DInterface.SettingCarModelStr("/sdcard/3603D/models/sedan.bin");
                    screenOrigin = 0;
                    Log.e(LOGTAG, "origin");
                }

        }
    };
}
