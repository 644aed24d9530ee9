/*
 * Gives Java callers a set of static entry points whose work all happens in NativeLibrary. Each
 * method forwards its arguments to a NativeLibrary call, usually with one of the private
 * AVM_RV_CMD command codes in front. Most settings go through the generic setParamInt/getParamInt
 * pair keyed by that code, so a getter reads back under the same code its setter writes. A few
 * commands carry a string instead, and the STORAGE_STATE code stands for several different actions
 * depending on the string sent. The public int constants are the value sets callers pass in, and
 * the class keeps no state beyond these static fields and enforces no order among the lifecycle
 * calls.
 */
package norvaro.cn.ivicaravm;

import android.util.Log;
import android.view.Surface;

public class avm3DInterface {
    /**
     * Tag for every Log.i call below; avm_draw, the setters and the getters never log, so only the
     * lifecycle calls show up in logcat.
     */
    private static String LOGTAG = "IVICAR3DInterface";

    /**
     * Port indices 0 to 3, plus 4 under the ALL name; nothing in this class reads them, so callers
     * pass them wherever a port argument is expected.
     */
    public static int  AVM_PORT_FRONT= 0;
    public static int  AVM_PORT_REAR= 1;
    public static int  AVM_PORT_LEFT= 2;
    public static int  AVM_PORT_RIGHT= 3;
    public static int  AVM_PORT_ALL= 4;

    /**
     * Command codes sent as the first argument to NativeLibrary, so each wrapper is identified
     * only by this number. They are static but not final, so reassigning one changes what every
     * wrapper using it sends from then on.
     */
    private static int  AVM_RV_CMD_LENS_TYPE= 1;
    private static int  AVM_RV_CMD_CAR_SIZE= 2;
    private static int  AVM_RV_CMD_SCREEN_SIZE= 3;
    /**
     * Sensor type uses code 0, below the lens type's 1, so the codes are not in declaration order;
     * keep each number unchanged when moving lines.
     */
    private static int  AVM_RV_CMD_SENSOR_TYPE= 0;
    private static int  AVM_RV_CMD_AUTO_CALIB= 4;
    private static int  AVM_RV_CMD_CURRENT_POINT= 5;
    private static int  AVM_RV_CMD_MANUAL_CALIB= 6;
    private static int  AVM_RV_CMD_CALIB_PATTERN_TYPE= 7;

    private static int  AVM_RV_CMD_SIDE_OFFSET= 8;
    private static int  AVM_RV_CMD_CAMERA_OFFSET_X= 9;
    private static int  AVM_RV_CMD_CAMERA_OFFSET_Y= 10;
    private static int  AVM_RV_CMD_CAMERA_SCALE= 11;

    private static int  AVM_RV_CMD_2D_ADJUST_AREA = 12;
    private static int  AVM_RV_CMD_CAR_SPEED= 13;
    private static int  AVM_RV_CMD_STEERING_ANGLE= 14;
    /**
     * Shared by SetDispalyView, GetDispalyView and AVMSetDebug, which sends a string under this
     * same code.
     */
    private static int  AVM_RV_CMD_DISPLAY_MODE= 15;
    private static int  AVM_RV_CMD_DISPLAY_TEMPLATE= 16;

    private static int  AVM_RV_CMD_TOUCH_DATA= 17;
    private static int  AVM_RV_CMD_SHOW_CAR_SPEED= 18;
    private static int  AVM_RV_CMD_SHOW_WHEEL_ANGLE= 19;
    private static int  AVM_RV_CMD_SHOW_TURNING_LIGHTS= 20;
    private static int  AVM_RV_CMD_SHOW_STEERING_VIEW= 21;
    private static int  AVM_RV_CMD_SHOW_RADAR= 22;
    private static int  AVM_RV_CMD_TRACE_TYPE= 23;

    private static int  AVM_RV_CMD_CAR_MODEL_COLOR= 24;
    private static int  AVM_RV_CMD_CAR_MODEL_TYPE= 25;
    private static int  AVM_RV_CMD_MAX_CAR_SPEED= 26;
    private static int  AVM_RV_CMD_MAX_WHEEL_ANGLE_INFO= 27;
    private static int  AVM_RV_CMD_GET_MARKS= 28;
    private static int  AVM_RV_CMD_FALLBACK= 29;

    private static int  AVM_RV_CMD_CAMERA_POSITION= 30;
    private static int  AVM_RV_CMD_CAR_STRUCTURE_INFO= 31;
    private static int  AVM_RV_CMD_ANGLE_MODE= 32;
    private static int  AVM_RV_CMD_EXTEND_FUNC= 33;
    private static int  AVM_RV_CMD_SET_TRACE_STATE= 34;
    private static int  AVM_RV_CMD_LIGHT_STATE= 35;

    private static int  AVM_RV_CMD_RADARS_INFO= 36;

    private static int  AVM_RV_CMD_RADARS_DATA= 37;
    private static int  AVM_RV_CMD_PRODUCT_INFO= 38;
    private static int  AVM_RV_CMD_SHOW_RULER_LINE= 39;
    private static int  AVM_RV_CMD_DOOR_STATE= 40;
    private static int  AVM_RV_CMD_CAMERA_ROTATE= 41;
    private static int  AVM_RV_CMD_PLANE_OFFSET_X= 42;
    private static int  AVM_RV_CMD_PLANE_OFFSET_Y= 43;
    private static int  AVM_RV_CMD_CAMERA_OFFSET= 44;
    private static int  AVM_RV_CMD_CAMERA_SCALE_X= 45;
    private static int  AVM_RV_CMD_CAMERA_SCALE_Y= 46;
    private static int  AVM_RV_CMD_SCREEN_RECTANGLE= 47;
    private static int  AVM_RV_CMD_CHANGE_RENDER_SCREENS= 48;

    private static int  AVM_RV_CMD_SAVE_CFG= 49;
    private static int  AVM_RV_CMD_BACKUP_CFG= 50;
    private static int  AVM_RV_CMD_RECOVER_CFG= 51;
    private static int  AVM_RV_CMD_CAMERA_OFFSET_Z= 52;
    private static int  AVM_RV_CMD_VIEW_ADJUST_SELECT= 53;
    private static int  AVM_RV_CMD_VIEW_RESET= 54;
    private static int  AVM_RV_CMD_BOWL_HEIGHT_ADJUST= 55;
    /**
     * One code, seven actions: VIEWMODE_2D, VIEWMODE_3D, UPDATE_PLATE, CLEANALL, CONFIG,
     * CALIB_AUTO and CALIB_MANUAL are all sent under 56 and told apart only by the string.
     */
    private static int  AVM_RV_CMD_STORAGE_STATE= 56;
    private static int  AVM_RV_CMD_BIRDVIEW_REGION = 57;
    private static int  AVM_RV_CMD_BLINDZONE_INFO= 58;
    private static int  AVM_RV_CMD_IMAGE_DATA= 59;

    private static int  AVM_RV_CMD_SHOW_RULER_LINE_IN_TIRE_VIEW= 60;
    private static int  AVM_RV_CMD_CAR_MODEL_PATH= 61;
    private static int  AVM_RV_CMD_SCALE_3D_VIEW= 62;

    /**
     * Jumps from 62 to 67, so a new code must not be assumed to be the previous one plus one.
     */
    private static int  AVM_RV_CMD_SCREEN_ORIENTATION= 67;
    /**
     * SettingCarModel sends 0 for 0 and 1 for any other input, so these two are the only values it
     * can send.
     */
    public static int AVM_SETTING_RV_Car_Sedan = 0;
    public static int AVM_SETTING_RV_Car_SUV = 1;

    public static int AVM_SETTING_RV_Color_White = 0;
    public static int AVM_SETTING_RV_Color_Black = 1;
    public static int AVM_SETTING_RV_Color_Blue = 2;
    public static int AVM_SETTING_RV_Color_Red = 3;
    public static int AVM_SETTING_RV_Color_Silver = 4;
    public static int AVM_SETTING_RV_Color_Gray = 5;
    public static int AVM_SETTING_RV_Color_Purple = 6;
    public static int AVM_SETTING_RV_Color_Yellow = 7;
    public static int AVM_SETTING_RV_Color_Pink = 8;

    /**
     * SettingAngleMode forwards its argument unchecked, so these are the expected values, not an
     * enforced range.
     */
    public static int AVM_SETTING_RV_ANGLE_MODE_0 = 0;
    public static int AVM_SETTING_RV_ANGLE_MODE_2 = 2;

    /**
     * Only these four values pass the filter in AVMCalibSelectTemplate; any other pattern is
     * dropped without a call or an error.
     */
    public static int AVM_RV_Calib_Pattern_Auto_SmallBlock = 3;
    public static int AVM_RV_Calib_Pattern_Auto_BigBlock = 4;
    public static int AVM_RV_Calib_Pattern_Manual_SmallBlock = 10;
   public static int AVM_RV_Calib_Pattern_Manual_BigBlock = 11;

    /**
     * The values are not contiguous (5 jumps to 8), and AVMCalibSetLensorType forwards any int
     * without checking it against them.
     */
    public static int AVM_RV_LensType_8255 = 0;
    public static int AVM_RV_LensType_4052 = 1;
    public static int AVM_RV_LensType_9005 = 2;
    public static int AVM_RV_LensType_2706 = 3;
    public static int AVM_RV_LensType_3011 = 4;
    public static int AVM_RV_LensType_8296 = 5;
    public static int AVM_RV_LensType_6045 = 8;
    public static int AVM_RV_LensType_3019 = 9;
    public static int AVM_RV_LensType_3308 = 10;
    public static int AVM_RV_LensType_7005 = 11;
    public static int AVM_RV_LensType_6007 = 12;
    public static int AVM_RV_LensType_9126 = 13;
    public static int AVM_RV_LensType_8307 = 14;
    public static int AVM_RV_LensType_9013 = 15;
    public static int AVM_RV_LensType_8536 = 16;
    public static int AVM_RV_LensType_1002A = 17;

    /**
     * Also non-contiguous (2 jumps to 5); AVMCalibSetSensorType does not validate either.
     */
    public static int AVM_RV_SensorType_0130 = 0;
    public static int AVM_RV_SensorType_1133 = 1;
    public static int AVM_RV_SensorType_225 = 2;
    public static int AVM_RV_SensorType_2053 = 5;

    public static int AVM_SETTING_RV_Trace_Type_0 = 0;
    public static int AVM_SETTING_RV_Trace_Type_1 = 1;
    public static int AVM_SETTING_RV_Trace_Type_2 = 2;
    public static int AVM_SETTING_RV_Trace_Type_3 = 3;
    public static int AVM_SETTING_RV_Trace_Type_4 = 4;

    /**
     * These reuse 1 and 2, the same numbers as RoundView_Back and RoundView_Left, so a view value
     * from GetDispalyView cannot be mapped back to a single name.
     */
    public static int AVM_RV_Display_Birdview_Left = 1;
    public static int AVM_RV_Display_Birdview_Right = 2;

    public static int AVM_RV_Display_RoundView_Front = 0;
    public static int AVM_RV_Display_RoundView_Back = 1;
    public static int AVM_RV_Display_RoundView_Left = 2;
    public static int AVM_RV_Display_RoundView_Right = 3;
    public static int AVM_RV_Display_RoundView_FrontLeft = 4;
    public static int AVM_RV_Display_RoundView_FrontRight = 5;
    public static int AVM_RV_Display_RoundView_BackLeft = 6;
    public static int AVM_RV_Display_RoundView_BackRight = 7;
    public static int AVM_RV_Display_Manual_Calib_Front = 18;
    public static int AVM_RV_Display_Manual_Calib_Back = 19;
    public static int AVM_RV_Display_Manual_Calib_Left = 20;
    public static int AVM_RV_Display_Manual_Calib_Right = 21;

    public static int AVM_RV_Display_Origin_Front = 8;
    public static int AVM_RV_Display_Origin_Back = 9;
    public static int AVM_RV_Display_Origin_Left = 10;
    public static int AVM_RV_Display_Origin_Right = 11;
    public static int AVM_RV_Display_Origin_All = 12;

    public static int AVM_RV_Display_Undistorted_Front = 13;
    public static int AVM_RV_Display_Undistorted_Back = 14;

    public static int AVM_RV_Display_SideView_Left = 15;
    public static int AVM_RV_Display_SideView_Right = 16;
    public static int AVM_RV_Display_SideView_Both = 17;

    /**
     * FullScreen is 0, the same as RoundView_Front, so the two cannot be told apart once sent.
     */
    public static int AVM_RV_Display_FullScreen = 0;
    public static int AVM_RV_Display_Front_Turn_Linkage = 32;
    public static int AVM_RV_Display_Back_Turn_Linkage = 33;
    public static int AVM_RV_Display_RoundRotate = 34;
    public static int AVM_RV_Display_TriPlane_Front = 35;
    public static int AVM_RV_Display_TriPlane_Back = 36;
    public static int AVM_RV_Display_TurnView_Left_Front = 37;
    public static int AVM_RV_Display_TurnView_Right_Front = 38;
    public static int AVM_RV_Display_TurnView_Left_Back = 39;
    public static int AVM_RV_Display_TurnView_Right_Back = 40;

    public static int AVM_RV_Display_TireView_Front = 41;
    public static int AVM_RV_Display_TireView_Back = 42;
    public static int AVM_RV_Display_TireView_FrontLeft = 43;
    public static int AVM_RV_Display_TireView_FrontRight = 44;
    public static int AVM_RV_Display_TireView_BackLeft = 45;
    public static int AVM_RV_Display_TireView_BackRight = 46;

    public static int AVM_RV_Display_WidthLimit_Front= 47;
    public static int AVM_RV_Display_WidthLimit_Back= 48;

    public static int AVM_RV_Display_BirdView_Rotate = 49;
    public static int AVM_RV_Display_BirdView = 50;

    public static int AVM_RV_Screen_Small = 1;
    public static int AVM_RV_Screen_Big = 2;

    public static int AVM_RV_Display_RoundView_High_Front = 22;
    public static int AVM_RV_Display_RoundView_High_Back = 23;
    public static int AVM_RV_Display_RoundView_High_Left = 24;
    public static int AVM_RV_Display_RoundView_High_Right = 25;
    public static int AVM_RV_Display_RoundView_High_BackLeft = 26;
    public static int AVM_RV_Display_RoundView_High_BackRight = 27;

    /**
     * Each door is a distinct single bit (0x01, 0x02, 0x04, 0x08), so OR-ing them gives a unique
     * mask. For example, front left plus back right is 0x08 | 0x01 = 0x09, which SetCarDoor passes
     * on as one int.
     */
    public static int AVM_RV_Door_Open_BackLeft = 0x02;
    public static int AVM_RV_Door_Open_BackRight = 0x01;
    public static int AVM_RV_Door_Open_FrontLeft = 0x08;
    public static int AVM_RV_Door_Open_FrontRight = 0x04;

    public static int AVM_RV_ScreenOrientation_LandscapeLeft = 0;
    public static int AVM_RV_ScreenOrientation_LandscapeRight = 1;
    public static int AVM_RV_ScreenOrientation_Portrait = 2;
    public static int AVM_RV_ScreenOrientation_PortraitUpsideDown = 3;

    /**
     * Four states numbered 0 to 3, set next to AVMCalibGetAutoState, which returns a raw int read
     * under the auto-calibration code.
     */
    public static int AVM_CALIBAUTO_STATE_NotStart = 0;
    public static int AVM_CALIBAUTO_STATE_Processing = 1;
    public static int AVM_CALIBAUTO_STATE_Success = 2;
    public static int AVM_CALIBAUTO_STATE_Failed = 3;


    /**
     * Plain ints; SetTouch takes action and nid as separate arguments and forwards both unchanged.
     */
    public static int TOUCH_TYPE_SINGLE = 1;
    public static int TOUCH_TYPE_DOUBLE = 2;

    public static int AVM_RV_Display_Near_Front = 51;
    public static int AVM_RV_Display_Near_FrontLeft = 52;
    public static int AVM_RV_Display_Near_FrontRight = 53;

    public static int AVM_RV_Display_Near_Back = 54;
    public static int AVM_RV_Display_Near_BackLeft = 55;
    public static int AVM_RV_Display_Near_BackRight = 56;

    public static int AVM_RV_Display_Origin_Select_Front = 28;
    public static int AVM_RV_Display_Origin_Select_Back = 29;
    public static int AVM_RV_Display_Origin_Select_Left = 30;
    public static int AVM_RV_Display_Origin_Select_Right = 31;

    /**
     * The width and height are logged here and then handed with the surface to NativeLibrary; no
     * size check is done in Java.
     */
    public static void avm_setWindow(Surface surface, int width, int height) {
        Log.i(LOGTAG, "avm_setWindow widht:"+width+"Height:"+height);
        NativeLibrary.setWindow(surface, width, height);
    }

    public static void avm_init() {
        Log.i(LOGTAG, "avm_init");
        NativeLibrary.init();
    }

    public static void avm_destory() {
        Log.i(LOGTAG, "avm_destory");
        NativeLibrary.destory();
    }

    /**
     * The only lifecycle wrapper that does not log, so frequent calls add nothing to logcat.
     */
    public static void avm_draw() {
        NativeLibrary.draw();
    }

    public static void avm_startCam() {
        Log.i(LOGTAG, "avm_strartCam");
        NativeLibrary.startCam();
    }

    public static void avm_stopCam() {
        Log.i(LOGTAG, "avm_stopCam");
        NativeLibrary.stopCam();
    }

    /**
     * The caller owns buff and the width and height that describe it; no length check against
     * width and height is done here.
     */
    public static void avm_fill_buf(byte buff[], int width, int height) {
        NativeLibrary.fillBuf(buff, width, height);
    }

    public static void SetRadarData(float radarData[]) {
    }

    public static String avm_get_device_id() {
        return NativeLibrary.getDeviceID();
    }

    /**
     * Touch goes through a dedicated setTouch call with code 17 and four ints, not through
     * setParamInt.
     */
    public static void SetTouch(int x, int y, int action, int nid){
        NativeLibrary.setTouch(AVM_RV_CMD_TOUCH_DATA,x,y,action,nid);
    }

    public static void SetDispalyTemplate(int paralRV){
        NativeLibrary.setParamInt(AVM_RV_CMD_DISPLAY_TEMPLATE,paralRV);
    }

    /**
     * Sends code 47 with a screen id and an x, y, width, height rectangle in one call.
     * ChangeRenderScreen below uses code 48 and sends only a count.
     */
    public static void SetRenderScreen(int screenid, int x,int y,int width,int height){
        NativeLibrary.setRenderScreen(AVM_RV_CMD_SCREEN_RECTANGLE,screenid,x,y,width,height);
    }

    public static void ChangeRenderScreen(int screenNum){
        NativeLibrary.setParamInt(AVM_RV_CMD_CHANGE_RENDER_SCREENS,screenNum);
    }

    public static void SetDispalyView(int viewType){
        NativeLibrary.setParamInt(AVM_RV_CMD_DISPLAY_MODE,viewType);
    }

    /**
     * Reads back under the same DISPLAY_MODE code that SetDispalyView writes.
     */
    public static int GetDispalyView()
    {
        return NativeLibrary.getParamInt(AVM_RV_CMD_DISPLAY_MODE);
    }

    public static void SetCarSpeed(int speed){
        NativeLibrary.setParamInt(AVM_RV_CMD_CAR_SPEED,speed);
    }

    public static void SetSteeringAngle(int angle){
        NativeLibrary.setParamInt(AVM_RV_CMD_STEERING_ANGLE,angle);
    }

    /**
     * One call with code 27 carries both maxima, in the order wankle then wle.
     */
    public static void SetMaxSteelAndWheelAngle(int wankle, int wle){
        NativeLibrary.setMaxSteerAndWheel(AVM_RV_CMD_MAX_WHEEL_ANGLE_INFO,wankle,wle);
    }

    public static void SetCarDoor(int doorType){
        NativeLibrary.setParamInt(AVM_RV_CMD_DOOR_STATE,doorType);
    }

    public static void SetTraceState(int traceState){
        NativeLibrary.setParamInt(AVM_RV_CMD_SET_TRACE_STATE, traceState);
    }

    public static void SetScreenOrientation(int orientation){
        NativeLibrary.setParamInt(AVM_RV_CMD_SCREEN_ORIENTATION, orientation);
    }

    /**
     * Normalizes to 0 or 1: 0 stays 0, while 2 or -1 both become 1, so only two model values ever
     * reach NativeLibrary.
     */
    public static void SettingCarModel(int CarModel) {
        if(CarModel==0)CarModel=0;
        else CarModel=1;
        NativeLibrary.setParamInt(AVM_RV_CMD_CAR_MODEL_TYPE, CarModel);
    }

    public static int GetSettingCarModel() {
        return NativeLibrary.getParamInt(AVM_RV_CMD_CAR_MODEL_TYPE);
    }

    /**
     * Uses a separate code (61) from the int model type (25); the two setters are independent.
     */
    public static void SettingCarModelStr(String model) {
        NativeLibrary.setParamStr(AVM_RV_CMD_CAR_MODEL_PATH, model);
    }

    public static void SettingCarColour(int CarColour) {
        NativeLibrary.setParamInt(AVM_RV_CMD_CAR_MODEL_COLOR, CarColour);
    }

    public static int GetSettingCarColour() {
        return NativeLibrary.getParamInt(AVM_RV_CMD_CAR_MODEL_COLOR);
    }

    public static void SettingTraceType(int TraceType){
        NativeLibrary.setParamInt(AVM_RV_CMD_TRACE_TYPE,TraceType);
    }

    public static int GetSettingTraceType(){
        return NativeLibrary.getParamInt(AVM_RV_CMD_TRACE_TYPE);
    }

    public static void SettingAngleMode(int AngleMode){
        NativeLibrary.setParamInt(AVM_RV_CMD_ANGLE_MODE,AngleMode);
    }

    public static  int GetSettingAngleMode(){
        return NativeLibrary.getParamInt(AVM_RV_CMD_ANGLE_MODE);
    }


    /**
     * Same normalization as SettingCarModel: any nonzero isShow, such as 5, is sent as 1.
     */
    public static  void SettingRuleLineShow(int isShow){
        if(isShow==0) isShow=0;
        else isShow=1;
        NativeLibrary.setParamInt(AVM_RV_CMD_SHOW_RULER_LINE,isShow);
    }

    public static  int GetSettingRuleLineShow(){
        return NativeLibrary.getParamInt(AVM_RV_CMD_SHOW_RULER_LINE);
    }

    public static  int GetSettingProductInfo(){
        return NativeLibrary.getParamInt(AVM_RV_CMD_PRODUCT_INFO);
    }

    /**
     * This method and the storage-state methods below send the STORAGE_STATE code and differ only
     * in the fixed string they pass.
     */
    public static  void AVMSetting2DMode(){
        NativeLibrary.setParamStr(AVM_RV_CMD_STORAGE_STATE, "VIEWMODE_2D");
    }

    public static  void AVMSetting3DMode(){
        NativeLibrary.setParamStr(AVM_RV_CMD_STORAGE_STATE, "VIEWMODE_3D");
    }

    public static  void AVMSettingUpdateCarPlate(){
        NativeLibrary.setParamStr(AVM_RV_CMD_STORAGE_STATE, "UPDATE_PLATE");
    }

    /**
     * Backup and recover use their own codes (50 and 51) and pass the caller's string unchanged,
     * unlike the fixed-string storage-state methods.
     */
    public static  void AVMBackCfg(String powerOnCfg){
        NativeLibrary.setParamStr(AVM_RV_CMD_BACKUP_CFG,powerOnCfg);
    }

    public static  void AVMRecoverCfg(String powerOnCfg){
        NativeLibrary.setParamStr(AVM_RV_CMD_RECOVER_CFG,powerOnCfg);
    }

    public static  void AVMCleanAllCfg(){
        NativeLibrary.setParamStr(AVM_RV_CMD_STORAGE_STATE, "CLEANALL");
    }

    /**
     * This and the ViewAdjust setters below each map one int to one command code via setParamInt,
     * with no range check in Java.
     */
    public static void ViewAdjustBirdViewScale(int Scale){
        NativeLibrary.setParamInt(AVM_RV_CMD_2D_ADJUST_AREA,Scale);
    }

    public static void ViewAdjustScale(int Scale){
        NativeLibrary.setParamInt(AVM_RV_CMD_CAMERA_SCALE,Scale);
    }

    public static void ViewAdjustScaleX(int Scale){
        NativeLibrary.setParamInt(AVM_RV_CMD_CAMERA_SCALE_X,Scale);
    }

    public static void ViewAdjustScaleY(int Scale){
        NativeLibrary.setParamInt(AVM_RV_CMD_CAMERA_SCALE_Y,Scale);
    }

    public static void ViewAdjustXOffset(int Offset){
        NativeLibrary.setParamInt(AVM_RV_CMD_CAMERA_OFFSET_X,Offset);
    }

    public static void ViewAdjustYOffset(int Offset){
        NativeLibrary.setParamInt(AVM_RV_CMD_CAMERA_OFFSET_Y,Offset);
    }

    public static void ViewAdjustZOffset(int Offset){
        NativeLibrary.setParamInt(AVM_RV_CMD_CAMERA_OFFSET_Z,Offset);
    }

    /**
     * Uses the VIEW_ADJUST_SELECT code, separate from the offset and scale codes that the other
     * ViewAdjust methods send.
     */
    public static void ViewAdjustSelectPart(int index){
        NativeLibrary.setParamInt(AVM_RV_CMD_VIEW_ADJUST_SELECT,index);
    }

    public static void ViewAdjustPlaneXOffset(int Offset){
        NativeLibrary.setParamInt(AVM_RV_CMD_PLANE_OFFSET_X,Offset);
    }

    public static void ViewAdjustPlaneYOffset(int Offset){
        NativeLibrary.setParamInt(AVM_RV_CMD_PLANE_OFFSET_Y,Offset);
    }

    public static void ViewAdjustBowlHeight(int Height){
        NativeLibrary.setParamInt(AVM_RV_CMD_BOWL_HEIGHT_ADJUST,Height);
    }

    /**
     * The command code carries the meaning; the 0 is only there because setParamInt needs an int
     * argument.
     */
    public static void ViewAdjustReset(){
        int param=0;
        NativeLibrary.setParamInt(AVM_RV_CMD_VIEW_RESET, param);
    }

    public static void ViewAdjustScale3DModel(int scale){
        NativeLibrary.setParamInt(AVM_RV_CMD_SCALE_3D_VIEW, scale);
    }

    public static void AVMSettingParamSave(int SaveType){
        NativeLibrary.setParamStr(AVM_RV_CMD_STORAGE_STATE, "CONFIG");
    }


    /**
     * The four-way comparison checks against the public pattern constants, which are not final.
     * Reassigning one of them changes which inputs are accepted here and which value gets sent.
     */
    public static void AVMCalibSelectTemplate(int pattern){
        if(pattern==AVM_RV_Calib_Pattern_Auto_BigBlock || pattern==AVM_RV_Calib_Pattern_Auto_SmallBlock
                || pattern==AVM_RV_Calib_Pattern_Manual_BigBlock || pattern==AVM_RV_Calib_Pattern_Manual_SmallBlock){
            NativeLibrary.setParamInt(AVM_RV_CMD_CALIB_PATTERN_TYPE,pattern);
        }
    }
    public static  int GetAVMCalibSelectTemplate(){
        return NativeLibrary.getParamInt(AVM_RV_CMD_CALIB_PATTERN_TYPE);
    }

    public static void AVMCalibSetSensorType(int SensorType){
        NativeLibrary.setParamInt(AVM_RV_CMD_SENSOR_TYPE,SensorType);
    }

    public static  int GetAVMCalibSetSensorType(){
        return NativeLibrary.getParamInt(AVM_RV_CMD_SENSOR_TYPE);
    }

    public static void AVMCalibSetLensorType(int LensType){
        NativeLibrary.setParamInt(AVM_RV_CMD_LENS_TYPE,LensType);
    }

    public static  int GetAVMCalibSetLensorType(){
        return NativeLibrary.getParamInt(AVM_RV_CMD_LENS_TYPE);
    }

    /**
     * Takes Length, Width, Height but passes Width, Length, Height to setCarSize. Callers use the
     * Java order, and only this line decides the order NativeLibrary receives.
     */
    public static void AVMCalibSetCarSize(int Length,int Width,int Height){
        NativeLibrary.setCarSize(AVM_RV_CMD_CAR_SIZE,Width,Length,Height);
    }

    /**
     * Returns nothing, so any result is available to the caller only through the size array it
     * passes in and must size itself.
     */
    public static void AVMCalibGetCarSize(int size[]){
        NativeLibrary.getCarSize(AVM_RV_CMD_CAR_SIZE,size);
    }

    public static void AVMCalibSetSideOffset(int Offset){
        NativeLibrary.setParamInt(AVM_RV_CMD_SIDE_OFFSET,Offset);
    }

    /**
     * Sends code 49 with an index, not the STORAGE_STATE "CONFIG" string that AVMSettingParamSave
     * uses.
     */
    public static void AVMCalibParamSave(int index){
        NativeLibrary.setParamInt(AVM_RV_CMD_SAVE_CFG,index);
    }

    public static void AVMCalibAutoStorageImage(){
        NativeLibrary.setParamStr(AVM_RV_CMD_STORAGE_STATE, "CALIB_AUTO");
    }

    /**
     * Writes 0 under the auto-calibration code; AVMCalibGetAutoState reads back under that same
     * code.
     */
    public static void AVMCalibSetAuto(){
        int param=0;
        NativeLibrary.setParamInt(AVM_RV_CMD_AUTO_CALIB, param);
    }

    public static  int AVMCalibGetAutoState(){
        return  NativeLibrary.getParamInt(AVM_RV_CMD_AUTO_CALIB);
    }

    /**
     * One call with code 5 carries the port and mark to setCurrentPoint.
     */
    public static void AVMCalibSetCurrentPoint(int SetAdjustPort,int Mark){
        NativeLibrary.setCurrentPoint(AVM_RV_CMD_CURRENT_POINT,SetAdjustPort,Mark);
    }

    public static void AVMCalibManualStorageImage(){
        NativeLibrary.setParamStr(AVM_RV_CMD_STORAGE_STATE, "CALIB_MANUAL");
    }

    /**
     * Sends the whole Mark array with code 6. The getter below reads marks under a different code
     * (28), so a set followed by a get does not go through the same command.
     */
    public static void AVMCalibSetManualPoint(int SetAdjustPort,int Mark[]){
        NativeLibrary.setManualAdjustPoint(AVM_RV_CMD_MANUAL_CALIB,SetAdjustPort,Mark);
    }

    public static void AVMCalibGetManualPoint(int Mark[]){
        NativeLibrary.getManualAdjustPoint(AVM_RV_CMD_GET_MARKS,Mark);
    }
    /**
     * Reuses the DISPLAY_MODE code but sends the string "DEBUG" through setDebug, not an int view
     * value.
     */
    public static  void AVMSetDebug(){
        NativeLibrary.setDebug(AVM_RV_CMD_DISPLAY_MODE,"DEBUG");
    }

    /**
     * Passes the license string through and returns the int from NativeLibrary unchanged; no
     * meaning is given to it here.
     */
    public static int AVMActivation(String license_str){
        return NativeLibrary.activation(license_str);
    }
}
