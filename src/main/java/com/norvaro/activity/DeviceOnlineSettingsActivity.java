/*
 * Lets the user view, query and send device parameters. The can type spinner lists names from
 * NorvaroDeviceService.gAllDeviceSettings, and choosing one fills the fields from the matching
 * preset DeviceSetting. Five fields get popup dropdowns built on DropdownAdapter1: picking a row
 * shows the name as text and keeps the numeric value as the field's tag, and the set request sends
 * those tags. Query and set requests go out through CarSettingThreadService, and replies come back
 * as CarSettingSocketMessage events on the main thread between onResume and onPause. A query reply
 * fills every field and records the spinner position in queriedCanTypeIndex, so the preset
 * listener does not overwrite those values.
 */
package com.norvaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvaro.http.api.model.entity.DeviceParam;
import cn.norvaro.http.api.model.entity.DeviceSetting;

import com.alibaba.fastjson.JSON;
import com.norvaro.asynctask.CarSettingSocketMessage;
import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.service.CarSettingThreadService;
import com.norvaro.service.NorvaroDeviceService;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOnlineSettingsActivity extends BaseActivity {
	private View view;
	private Context context;
	private Spinner spinnerCanType;
	/**
	 * -1 means no query reply is pinned; otherwise it is the spinner position a query reply
	 * selected, which onItemSelected leaves alone until a different position is picked.
	 */
	private int queriedCanTypeIndex = -1;
	private ArrayAdapter<String> adapter;
	/**
	 * Names in the same order as gAllDeviceSettings.getCan_type(), so one spinner position indexes
	 * both this array and that list.
	 */
	private String[] arrayCanTypes;
	private final String TAG="DeviceOnlineSettingsActivity";
	
	private EditText etTraceRatio, etTraceWheelBase,etTraceTread,etTraceBefore,
	etLeftRight, etSkin, etTraceType, etFrontBack, etCameraNum,etFbParam;
	
	private ImageButton imgbtnLeftRight, imgbtnSkin, imgbtnTraceType, imgbtnFrontBack, imgbtnCameraNum;
	
	private View lyLeftRight, lySkin, lyTraceType, lyFrontBack, lyCameraNum;
	
	/**
	 * Option lists captured in getAdapter and used to turn a numeric value back into its display
	 * name.
	 */
	private List<DeviceParam> lstLeftRight, lstSkin, lstTraceType, lstFrontBack, lstCameraNum;
	
	private List<String[]> list;
	
	/**
	 * Created lazily on the first click of each dropdown button, sized from the row view's width
	 * and height at that moment.
	 */
	private PopupWindow popLeftRight,popSkin,popTraceType,popFrontBack,popCameraNum;
	
	private DropdownAdapter1 adapterLeftRight,adapterSkin,adapterTraceType,adapterFrontBack,
	adapterCameraNum;
	
	/**
	 * Maps a spinner position to the device's can type value; the index must lie within the can
	 * type list.
	 */
	private int getCanTypeValue(int index){
		return NorvaroDeviceService.gAllDeviceSettings.getCan_type().get(index).getValue();
	}
	/**
	 * Linear search from the front; an unknown value falls back to position 0. With values
	 * [3,5,7], value 5 gives 1 and value 9 gives 0.
	 */
	private int getCanTypeIndex(int value){
		List<DeviceParam> canTypes = NorvaroDeviceService.gAllDeviceSettings.getCan_type();
		for(int i = 0; i < canTypes.size(); i++){
			if(canTypes.get(i).getValue() == value){ return i;}
		}
		return 0;
	}
	
	/**
	 * Spinner labels, one per can type and in list order, so labels and values share indices.
	 */
	public String[] getCanTypes(){
		List<String> canTypes = new ArrayList<String>();
		List<DeviceParam> ov = NorvaroDeviceService.gAllDeviceSettings.getCan_type();
		for(int i = 0; i < ov.size(); i++){
			canTypes.add(ov.get(i).getName());
		}
		String[] strings = canTypes.toArray(new String[0]);
		return strings;		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() looks views up with findViewById, so it runs only after this layout has been
		// added.
		view = View.inflate(this, R.layout.activity_device_online_settings,null);
		addView(view);
		setTitle(getString(R.string.device_parameter_setting));
		context=this;
		init();
		// All three ids are handled by onClick below.
		findViewById(R.id.btn_set).setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.imageView_back).setOnClickListener(this);
		spinnerCanType = (Spinner) findViewById(R.id.spinner_can_type);
		arrayCanTypes = getCanTypes();
		adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,	arrayCanTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Once the adapter is set, the spinner reports its initial position 0 through this
		// listener, which fills the fields from the first can type's preset.
		spinnerCanType.setOnItemSelectedListener(new CameraSpinnerSelected());
		spinnerCanType.setVisibility(View.VISIBLE);
		spinnerCanType.setAdapter(adapter);
		
		
		
	}
	
	private void init(){
		etTraceRatio = (EditText)findViewById(R.id.et_trace_ratio);
		etTraceWheelBase = (EditText)findViewById(R.id.et_trace_wheel_base);
		etTraceTread = (EditText)findViewById(R.id.et_trace_tread);
		etTraceBefore = (EditText)findViewById(R.id.et_trace_before);
		etLeftRight = (EditText)findViewById(R.id.et_left_right);
		etSkin = (EditText)findViewById(R.id.et_skin);
		etTraceType = (EditText)findViewById(R.id.et_trace_type);
		etFrontBack = (EditText)findViewById(R.id.et_front_back);
		etCameraNum = (EditText)findViewById(R.id.et_camera_num);
		etFbParam = (EditText)findViewById(R.id.et_fb_param);
		
		imgbtnLeftRight = (ImageButton)findViewById(R.id.imgbtn_left_right);
		imgbtnSkin = (ImageButton)findViewById(R.id.imgbtn_skin);
		imgbtnTraceType = (ImageButton)findViewById(R.id.imgbtn_trace_type);
		imgbtnFrontBack = (ImageButton)findViewById(R.id.imgbtn_front_back);
		imgbtnCameraNum = (ImageButton)findViewById(R.id.imgbtn_camera_num);
		
		lyLeftRight = (View)findViewById(R.id.ly_left_right);
		lySkin = (View)findViewById(R.id.ly_skin);
		lyTraceType = (View)findViewById(R.id.ly_trace_type);
		lyFrontBack = (View)findViewById(R.id.ly_front_back);
		lyCameraNum = (View)findViewById(R.id.ly_camera_num);

		getAdapter();
	}
	/**
	 * Builds the five dropdowns the same way: a ListView backed by a DropdownAdapter1 bound to the
	 * field and its button, plus a click handler that creates, shows or hides the popup.
	 */
	private void getAdapter(){
		final ListView lvLeftRight = new ListView(this); 
		lstLeftRight=getLeftRight();
		adapterLeftRight = new DropdownAdapter1(this, etLeftRight, imgbtnLeftRight,getLeftRight());
		lvLeftRight.setAdapter(adapterLeftRight);
		imgbtnLeftRight.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				 if(popLeftRight == null){ 
					 // Height is the option count times the row height, e.g. 3 options with a 40px
					 // row give a 120px popup. The popup is stored on the button's tag, keyed by
					 // the button id, so the adapter's touch handler can find and dismiss it.
					 popLeftRight = new PopupWindow(lvLeftRight, lyLeftRight.getWidth(),lstLeftRight.size()*lyLeftRight.getHeight()); 
					 v.setTag(v.getId(), popLeftRight); 
					 // The first show anchors to the row view; later shows anchor to the edit
					 // text.
					 popLeftRight.showAsDropDown(lyLeftRight);  
				 }else{ 
						if(popLeftRight.isShowing()){ 
							popLeftRight.dismiss(); 
						}else{ 
							popLeftRight.showAsDropDown(etLeftRight); 
						} 
					} 
				} 
			});
		
		// Same pattern for skin.
		final ListView lvSkin = new ListView(this); 
		lstSkin=getSkin();
		adapterSkin = new DropdownAdapter1(this, etSkin, imgbtnSkin,getSkin());
		lvSkin.setAdapter(adapterSkin);
		imgbtnSkin.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				 if(popSkin == null){ 
					 popSkin = new PopupWindow(lvSkin, lySkin.getWidth(),lstSkin.size()*lySkin.getHeight()); 
					 v.setTag(v.getId(), popSkin); 
					 popSkin.showAsDropDown(lySkin);  
				 }else{ 
						if(popSkin.isShowing()){ 
							popSkin.dismiss(); 
						}else{ 
							popSkin.showAsDropDown(etSkin); 
						} 
					} 
				} 
			});
		
		// Same pattern for trace type.
		final ListView lvTraceType = new ListView(this); 
		lstTraceType=getTraceType();
		adapterTraceType = new DropdownAdapter1(this, etTraceType, imgbtnTraceType,getTraceType());
		lvTraceType.setAdapter(adapterTraceType);
		imgbtnTraceType.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				 if(popTraceType == null){ 
					 popTraceType = new PopupWindow(lvTraceType, lyTraceType.getWidth(),lstTraceType.size()*lyTraceType.getHeight()); 
					 v.setTag(v.getId(), popTraceType); 
					 popTraceType.showAsDropDown(lyTraceType);  
				 }else{ 
						if(popTraceType.isShowing()){ 
							popTraceType.dismiss(); 
						}else{ 
							popTraceType.showAsDropDown(etTraceType); 
						} 
					} 
				} 
			});
		
		
		// Same pattern for front/back.
		final ListView lvFrontBack = new ListView(this); 
		lstFrontBack=getFrontBack();
		adapterFrontBack = new DropdownAdapter1(this, etFrontBack, imgbtnFrontBack,getFrontBack());
		lvFrontBack.setAdapter(adapterFrontBack);
		imgbtnFrontBack.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				 if(popFrontBack == null){ 
					 popFrontBack = new PopupWindow(lvFrontBack, lyFrontBack.getWidth(),lstFrontBack.size()*lyFrontBack.getHeight()); 
					 v.setTag(v.getId(), popFrontBack); 
					 popFrontBack.showAsDropDown(lyFrontBack);  
				 }else{ 
						if(popFrontBack.isShowing()){ 
							popFrontBack.dismiss(); 
						}else{ 
							popFrontBack.showAsDropDown(etFrontBack); 
						} 
					} 
				} 
			});
		
		// Same pattern for camera count.
		final ListView lvCameraNum = new ListView(this); 
		lstCameraNum=getCameraNum();
		adapterCameraNum = new DropdownAdapter1(this, etCameraNum, imgbtnCameraNum,getCameraNum());
		lvCameraNum.setAdapter(adapterCameraNum);
		imgbtnCameraNum.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				 if(popCameraNum == null){ 
					 popCameraNum = new PopupWindow(lvCameraNum, lyCameraNum.getWidth(),lstCameraNum.size()*lyCameraNum.getHeight()); 
					 v.setTag(v.getId(), popCameraNum); 
					 popCameraNum.showAsDropDown(lyCameraNum);  
				 }else{ 
						if(popCameraNum.isShowing()){ 
							popCameraNum.dismiss(); 
						}else{ 
							popCameraNum.showAsDropDown(etCameraNum); 
						} 
					} 
				} 
			});
		
	}
	
	/**
	 * Turns each preset's numeric can type into its name and compares it with the spinner label;
	 * the first match wins, and null means no preset has that name.
	 */
	private DeviceSetting getDeviceSettingByName(String name){
		for(int i=0;i<NorvaroDeviceService.gAllDeviceSettings.getSettings().size();i++){
			int canType = NorvaroDeviceService.gAllDeviceSettings.getSettings().get(i).getCan_type();
			String canTypeString = getParamName(NorvaroDeviceService.gAllDeviceSettings.getCan_type(),canType);
			if(canTypeString.equals(name)){
				return NorvaroDeviceService.gAllDeviceSettings.getSettings().get(i);
			}
			
		}
		return null;
	}
	
	/**
	 * Returns the name of the first entry with this value, or an empty string when none matches.
	 */
	private String getParamName(List<DeviceParam> settings,int value){
		for(int i=0;i<settings.size();i++){
			if(settings.get(i).getValue() == value){
				return settings.get(i).getName();
			}
		}
		return "";
	}


	/**
	 * These getters read straight from the shared gAllDeviceSettings, which must be loaded before
	 * this screen is created.
	 */
	public List<DeviceParam> getLeftRight() {		
		return NorvaroDeviceService.gAllDeviceSettings.getLeft_right();
	}
	public List<DeviceParam> getSkin() {		
		return NorvaroDeviceService.gAllDeviceSettings.getSkin();
	}
	public List<DeviceParam> getTraceType() {		
		return NorvaroDeviceService.gAllDeviceSettings.getTrace_type();
	}
	public List<DeviceParam> getFrontBack() {		
		return NorvaroDeviceService.gAllDeviceSettings.getFront_back();
	}
	public List<DeviceParam> getCameraNum() {		
		return NorvaroDeviceService.gAllDeviceSettings.getCamera_num();
	}
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		// Query sends {"get":0}; the progress dialog shown here is dismissed in onCarSettingResult
		// when the reply event arrives.
		case R.id.btn_query:
			CarDialog.getInstance(this).showProgressDialog(this);
			try {
				JSONObject object = new JSONObject();
				object.put("get", 0);				
				// A new service object is created for each request.
				new CarSettingThreadService().startActionCarQuery(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.btn_set:
			CarDialog.getInstance(this).showProgressDialog(this);
			JSONObject json = new JSONObject();
			try {
				// skin is sent as its tag (from the spinner, a query result or a dropdown pick);
				// like the other dropdowns below, an untagged field leaves the key out.
				json.put("skin", etSkin.getTag());
				// Integer.valueOf throws NumberFormatException on empty or non-numeric text; the
				// request is then not sent and the user is told.
				json.put("traceRatio", Integer.valueOf(etTraceRatio.getText().toString()));
				// Each trace field must hold an integer; otherwise Integer.valueOf throws and the
				// catch below reports it.
				json.put("traceWheelbase", Integer.valueOf(etTraceWheelBase.getText().toString()));
				json.put("traceTread", Integer.valueOf(etTraceTread.getText().toString()));
				json.put("traceBefore", Integer.valueOf(etTraceBefore.getText().toString()));
				// fbParam goes out as raw text without parsing.
				json.put("fbParam", etFbParam.getText().toString());
				json.put("l&r", etLeftRight.getTag());
				// The can type is sent as the value behind the selected spinner position, not as
				// its label.
				json.put("canType", getCanTypeValue(spinnerCanType.getSelectedItemPosition()));
				json.put("t&b", etFrontBack.getTag());
				json.put("traceType", etTraceType.getTag());
				json.put("cameraNum", etCameraNum.getTag());
				Log.e(TAG, json.toString());
				// The outer braces are cut off and the fields spliced after "set":0, so
				// {"skin":2,"traceRatio":10} becomes {"set":0,"skin":2,"traceRatio":10}. The
				// object is never empty here because the trace fields are always put.
				String settings = json.toString();
				String fields = settings.substring(1, settings.length()-1);
				String command = "{\"set\":0,"+fields+"}";
				Log.e(TAG, command);
				CarSettingThreadService carservice = new CarSettingThreadService();
				carservice.startActionCarSetting(command);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				// Closes the dialog opened above, since no request was sent and no reply will
				// arrive.
				CarDialog.getInstance(this).dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "参数必须为整数！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imageView_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the register call in onResume, so events are received only while the screen
		// is in the foreground.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration must happen before a reply is posted, or the reply is not delivered here.
		EventBus.getDefault().register(this);
	}

	    // Called when a CarSettingSocketMessage is posted
	    @Subscribe(threadMode = ThreadMode.MAIN)  
	    public void onCarSettingResult(CarSettingSocketMessage msg){  
	        // The dialog is dismissed for every reply, whether query or set, success or failure.
	        Log.e(TAG, "onCarSettingResult :"+msg.getResult());
	        CarDialog.getInstance(this).dismissProgressDialog();
	        int operate = msg.getOperate();
	        if(operate == CarSettingSocketMessage.CAR_SETTING_OPERATE_QUERY){
	        	boolean operateResult = msg.getOperateResult();
				if(operateResult){
					//查询成功
					Toast.makeText(getApplicationContext(), "查询成功！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "查询失败！", Toast.LENGTH_SHORT).show();
				}
				String result = msg.getResult();
				// fastjson's JSONObject is a Map. It is parsed and applied even after a failed
				// query; a missing or non-integer key makes the parseInt calls below throw, since
				// String.valueOf(null) gives "null".
				Map<String,Object> ovMap = JSON.parseObject(result);
				
				// Fields are filled only when Utils.isNullOrEmpty returns false for the parsed
				// map.
				if (!Utils.isNullOrEmpty(ovMap)) {

					int skin = Integer.parseInt(String.valueOf(ovMap.get("skin")));
					int canType = Integer.parseInt(String.valueOf(ovMap.get("canType")));
					int traceWheelBase = Integer.parseInt(String.valueOf(ovMap.get("traceWheelbase")));
					int traceTread = Integer.parseInt(String.valueOf(ovMap.get("traceTread")));
					int traceBefore = Integer.parseInt(String.valueOf(ovMap.get("traceBefore")));
					int traceRatio = Integer.parseInt(String.valueOf(ovMap.get("traceRatio")));
					int leftRight = Integer.parseInt(String.valueOf(ovMap.get("l&r")));
					int frontBack = Integer.parseInt(String.valueOf(ovMap.get("t&b")));
					int traceType = Integer.parseInt(String.valueOf(ovMap.get("traceType")));
					int cameraNum = Integer.parseInt(String.valueOf(ovMap.get("cameraNum")));
					String fbParam = String.valueOf(ovMap.get("fbParam"));
					
					// Selecting another spinner position here also triggers onItemSelected later;
					// it keeps the queried values below while that position stays selected.
					queriedCanTypeIndex = getCanTypeIndex(canType);
					spinnerCanType.setSelection(queriedCanTypeIndex);
					etLeftRight.setText(getParamName(lstLeftRight, leftRight));
					// Each dropdown field shows the option's name as text and keeps the numeric
					// value as its tag, which the set request sends.
					etLeftRight.setTag(leftRight);
					etSkin.setText(getParamName(lstSkin, skin));
					etSkin.setTag(skin);
					etTraceType.setText(getParamName(lstTraceType, traceType));
					etTraceType.setTag(traceType);
					etCameraNum.setText(getParamName(lstCameraNum, cameraNum));
					etCameraNum.setTag(cameraNum);
					etFrontBack.setText(getParamName(lstFrontBack, frontBack));
					etFrontBack.setTag(frontBack);
					// Plain numeric fields get the value as text; onClick parses it back.
					etTraceRatio.setText(Integer.toString(traceRatio));
					etTraceWheelBase.setText(Integer.toString(traceWheelBase));
					etTraceTread.setText(Integer.toString(traceTread));
					etTraceBefore.setText(Integer.toString(traceBefore));
					etFbParam.setText(fbParam);
					
				}
	        }else if(operate == CarSettingSocketMessage.CAR_SETTING_OPERATE_SET){
	        	// A set reply only reports success or failure; no fields change.
	        	boolean operateResult = msg.getOperateResult();
				if(operateResult){//设置成功
					Toast.makeText(getApplicationContext(), "设置成功！",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "设置失败!", Toast.LENGTH_SHORT).show();
				}
	        }
	    }  	

		
		//adapter子类
		class DropdownAdapter1 extends BaseAdapter{ 

			   /**
			    * Fields reused across getView calls; content is overwritten with each row built.
			    */
			   private TextView content; 
			   private LayoutInflater layoutInflater; 
			   private Context context; 
			   private PopupWindow popList; 
			   private EditText etContent; 
			   private ImageButton imgbtnList; 
			   private List<DeviceParam> lists; 
			   /**
			    * Binds one option list to the edit text it fills and to the button whose tag holds
			    * its popup.
			    */
			   public DropdownAdapter1(Context c,EditText tv,ImageButton imgBtn,List<DeviceParam> li){ 
			    context=c; 
			    lists = li; 
			    etContent = tv; 
			    imgbtnList = imgBtn; 
			   } 
			   public int getCount(){ 
			    return lists.size(); 
			   } 
			   public Object getItem(int position){ 
			    return null; 
			   } 
			   /**
			    * Row position doubles as the item id.
			    */
			   public long getItemId(int position){ 
			    return position; 
			   } 
			   /**
			    * Inflates a fresh row on every call rather than reusing convertView; the row's
			    * text is the option name and its tag is the option value.
			    */
			   public View getView(final int position,View convertView,ViewGroup parent){ 
			    layoutInflater=LayoutInflater.from(context); 
			    convertView=layoutInflater.inflate(R.layout.list_row, null); 
			    content = 
			      (TextView)convertView.findViewById(R.id.text_row); 
			    lists.get(position).getName(); 
			    content.setText(lists.get(position).getName()); 
			    content.setTag(lists.get(position).getValue()); 
				// Fires on every touch event reaching the row, starting with the first press, so
				// touching an option copies it and closes the popup at once.
				content.setOnTouchListener(new View.OnTouchListener() {     
				                  
				  @Override     
				  public boolean onTouch(View v, MotionEvent event) {     
				   etContent.setText(((TextView)v).getText());     
				   // The tag carries the numeric value that the set request sends.
				   etContent.setTag(v.getTag());   
				   // the popup was stored on the button's tag when it was first shown
				   popList = (PopupWindow)imgbtnList.getTag(imgbtnList.getId()); 
				   popList.dismiss(); 
				   // Returning false leaves the event unconsumed.
				   return false;     
				  }     
				 }); 
			    return convertView; 
			   } 
			 
			  } 

		
		// selection事件 子类
		class CameraSpinnerSelected implements AdapterView.OnItemSelectedListener{    
			 
			/**
			 * Fills the fields from the preset whose can type name matches the chosen label.
			 */
			public void onItemSelected(AdapterView<?> parent,android.view.View itemView, int position, long id) {    
				// The can type a query result picked keeps the queried values.
				if (position == queriedCanTypeIndex) {
					// Skipped when the spinner is moving to the position a query reply just set,
					// so the queried values stay.
					return;
				}
				// Any other choice clears the pin, so presets apply again, even when the queried
				// position is chosen again later.
				queriedCanTypeIndex = -1;
				// When no preset has this name, the fields keep their current values.
				DeviceSetting setting = getDeviceSettingByName(arrayCanTypes[position]);
				if(setting != null){					
					etTraceRatio.setText(Integer.toString(setting.getTrace_ratio()));
					etTraceWheelBase.setText(Integer.toString(setting.getTrace_wheel_base()));
					etTraceTread.setText(Integer.toString(setting.getTrace_tread()));
					etTraceBefore.setText(Integer.toString(setting.getTrace_before()));
					etFbParam.setText(setting.getFb_param());
					etLeftRight.setText(getParamName(lstLeftRight, setting.getLeft_right()));
					etLeftRight.setTag(setting.getLeft_right());
					etSkin.setText(getParamName(lstSkin, setting.getSkin()));
					etSkin.setTag(setting.getSkin());
					etTraceType.setText(getParamName(lstTraceType, setting.getTrace_type()));
					etTraceType.setTag(setting.getTrace_type());
					etFrontBack.setText(getParamName(lstFrontBack, setting.getFront_back()));
					etFrontBack.setTag(setting.getFront_back());
					etCameraNum.setText(getParamName(lstCameraNum, setting.getCamera_num()));
					etCameraNum.setTag(setting.getCamera_num());
				}
				
				
				
			}    
				    //未选中监听    
			public void onNothingSelected(AdapterView<?> parent) {    
				   
			}    
			}   

		
}
