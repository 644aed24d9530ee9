/*
 * GL surface view that draws the native engine's output and turns touch gestures into engine
 * input. The constructors install an OpenGL ES 2 context factory, a config chooser built from the
 * size fields, and a renderer. The renderer calls drawFrame each frame unless the static destroy
 * flag is set; on a size change it passes the new size to the native window, selects the
 * full-screen template and clears that flag. One-finger moves send incremental drags, and
 * two-finger moves send the change in pinch distance.
 */
package norvaro.cn.ivicaravm;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class avmSurfaceView extends  GLSurfaceView
{
    private static String LOGTAG = "AVM3DAPP" ;
    /**
     * Static, so every instance and the static Renderer share it. setWillDestroy(true) stops frame
     * drawing until the next onSurfaceChanged clears it.
     */
    private static boolean isWillDestroy;

    /**
     * During a one-finger drag this holds the last reported position. Each move sends the delta
     * from here and then advances it, so the deltas add up to the whole drag.
     */
    float touchStartX;
    float touchStartY;
    float touchCurrentX;
    float touchCurrentY;
    /**
     * Finger distance at the previous two-finger event. Each pinch move sends previous minus
     * current, so fingers moving apart give a negative value.
     */
    float pinchDistance;

    /**
     * Config request: 5/6/5 colour bits, no alpha or stencil, 16-bit depth and 4 samples. The
     * fields are protected, and the chooser reads them when it runs.
     */
    protected int redSize = 5;
    protected int greenSize = 6;
    protected int blueSize = 5;
    protected int alphaSize = 0;
    protected int depthSize = 16;
    protected int sampleSize = 4;
    protected int stencilSize = 0;
    protected int[] value = new int[1];



    private int  prevX = 0;
    private int prevY = 0;
    public avmSurfaceView(Context context)
    {
        super(context);
        initData();
    }

    public avmSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initData();
    }

    public void resetPhoto() {
       // Passes mode 1 straight to native loadPhoto; setUpdatePhoto passes 0.
       avmManage.getInstance().loadPhoto(1);
    }

    public void setUpdatePhoto(){
        avmManage.getInstance().loadPhoto(0);
    }

    private void initData() {
        // The context factory and config chooser must be set before setRenderer, because
        // GLSurfaceView throws if they are set once the render thread exists.
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser());
        setRenderer( new Renderer() );
    }

    public void setWillDestroy(boolean willDestroy) {
        isWillDestroy = willDestroy;
    }

    public boolean getIsWillDestroy(){
        return isWillDestroy;
    }

    private static class ContextFactory implements EGLContextFactory {

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            // Requests an OpenGL ES 2.0 context, which matches EGL_OPENGL_ES2_BIT in the config
            // chooser.
            int[] attribList = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
        }
        public void destroyContext(EGL10 egl, EGLDisplay display,
                                   EGLContext context)
        {
            egl.eglDestroyContext(display, context);
        }
    }

    protected class ConfigChooser implements EGLConfigChooser
    {

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {

            int[] attribs = new int[]
                    {
                            EGL10.EGL_RED_SIZE, redSize,
                            EGL10.EGL_GREEN_SIZE, greenSize,
                            EGL10.EGL_BLUE_SIZE, blueSize,
                            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                            EGL10.EGL_SAMPLES, sampleSize,
                            EGL10.EGL_DEPTH_SIZE, depthSize,
                            EGL10.EGL_STENCIL_SIZE, stencilSize,
                            EGL10.EGL_NONE

                    };

            int[] num = new int[1];
            // The first call only counts matching configs; the second fills an array of that size.
            // If nothing matches, the same is asked without multisampling.
            egl.eglChooseConfig(display, attribs, null, 0, num);
            if (num[0] == 0) {
                // Index 9 holds the EGL_SAMPLES value, because attribute pairs start at 0, 2, 4, 6
                // and 8.
                attribs[9] = 0;
                egl.eglChooseConfig(display, attribs, null, 0, num);
            }

            int configSize = num[0];
            EGLConfig[] eglConfigs = new EGLConfig[configSize];
            egl.eglChooseConfig(display, attribs, eglConfigs, configSize, num);

            // Takes the first match. If the fallback also finds none, the array is empty and this
            // throws ArrayIndexOutOfBoundsException.
            return eglConfigs[0];
        }
    }

    /**
     * Static, so it can only use static state and the avmManage singleton, not fields of the view.
     */
    private static class Renderer implements GLSurfaceView.Renderer
    {
        @Override
        public void onDrawFrame(GL10 gl) {
            if(!isWillDestroy) {
                avmManage.getInstance().drawFrame();
            }
        }
        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h)
        {
            Log.e(LOGTAG, "surface: width:" + w + "height:" + h);
            // A null Surface is passed; only the width and height come from the GL surface.
            avmManage.getInstance().setWindow(null,w,h);
            avm3DInterface.SetDispalyTemplate(avm3DInterface.AVM_RV_Display_FullScreen);
            // Drawing resumes here after setWillDestroy(true), because every new surface size
            // passes through this method.
            isWillDestroy = false;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            Log.i(LOGTAG, "onSurfaceCreated");
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int pointCount = event.getPointerCount();

        // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger changed.
        int maskedAction = action & event.ACTION_MASK;
        {
            if(pointCount < 2)
            {
                switch(maskedAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX(0);
                        touchStartY = event.getY(0);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Clears the anchor, so the next gesture relies on ACTION_DOWN to set a
                        // fresh start.
                        touchStartX = 0;
                        touchStartY = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        touchCurrentX = event.getX(0);
                        touchCurrentY = event.getY(0);

                        // Casting truncates toward zero. For example, a start of (100,200) moved
                        // to (130,190) sends deltaX 30 and deltaY -10, and the start then becomes
                        // (130,190).
                        int deltaX = (int) (touchCurrentX - touchStartX);
                        int deltaY = (int) (touchCurrentY - touchStartY);

                        avm3DInterface.SetTouch(avm3DInterface.TOUCH_TYPE_SINGLE, deltaX, deltaY, 0);

                        touchStartX = touchCurrentX;
                        touchStartY = touchCurrentY;
                        break;
                }
            }
            else
            {
                // With two or more fingers, the start and current fields hold the positions of
                // fingers 0 and 1 rather than a drag's old and new positions.
                touchStartX = event.getX(0);
                touchStartY = event.getY(0);

                touchCurrentX = event.getX(1);
                touchCurrentY = event.getY(1);

                switch(maskedAction)
                {
                    case MotionEvent.ACTION_MOVE:
                        float distance = (float) Math.sqrt(Math.pow((touchCurrentX - touchStartX), 2) + Math.pow((touchCurrentY - touchStartY), 2));
                         {
                            // For example, a previous distance of 300 and a current one of 250
                            // send 50, and 250 becomes the new baseline.
                            int scaleDistance =  (int)(pinchDistance - distance);
                            avm3DInterface.SetTouch(avm3DInterface.TOUCH_TYPE_DOUBLE,0,0, scaleDistance);
                            pinchDistance = distance;

                            Log.i(LOGTAG,"scale onTouchEvent: ACTION_MOVE" + pinchDistance);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Sets the baseline, so the first pinch move sends only the change since
                        // the second finger landed.
                        pinchDistance = (float) Math.sqrt(Math.pow((touchCurrentX - touchStartX), 2) + Math.pow((touchCurrentY - touchStartY), 2));
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        pinchDistance = 0;
                        // The finger that stays is where the next single-finger move starts.
                        touchStartX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                        touchStartY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                        break;
                }
            }

        }

        // Always consumes the event, so the view keeps receiving the rest of every gesture.
        return true;
    }

}
