/*
 * Shows the SIM data packages for the ICCID passed in the intent. Each time the screen resumes, it
 * asks the presenter for the ICCID record; when that succeeds, it requests the package list for
 * the same ICCID and puts the result into the adapter. Any failed request empties the list. Rows
 * can be dragged through an ItemTouchHelper built around the adapter. A row's unshare button opens
 * a confirmation dialog before the unshare request is sent.
 */
package com.norvaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.EntitySimFlowIccidReturn;
import cn.norvaro.http.api.model.entity.EntitySimFlowPackage;
import cn.norvaro.http.api.model.entity.EntitySimFlowPackageReturn;
import cn.norvaro.http.api.model.entity.EntityVehiclesUnshare;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.adapter.SimFlowPackageAdapter;
import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.help.DividerItemDecoration;
import com.norvaro.help.OnStartDragListener;
import com.norvaro.help.SimpleItemTouchHelperCallback;
import com.norvaro.ui.CarDialog;

import java.util.List;

/*流量管理界面*/
public class SimFlowManagementActivity extends BaseActivity implements OnStartDragListener, View.OnClickListener, APIView {

    /**
     * Called with the view holder of a row that should start dragging; it hands the holder to the
     * ItemTouchHelper created in onCreate, so it only works once onCreate has run.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private View view;
    private RecyclerView                    mRecyclerView         ;
    private SimFlowPackageAdapter           mAdapter              ;
    private ItemTouchHelper                 mItemTouchHelper      ;
    /**
     * The activity passes itself to the presenter as the APIView, so every request made here
     * reports back through showProgress, hideProgress, operateSuccess and operateError.
     */
    private NorvaroNewAPIPresenter           mNorvaroAPIPresenter   ; //此界面也使用代理来处理网络请求

    private static String                     TAG          = "CarShareUserListActivity";

    private String carID;
    private String userId;
    /**
     * Taken from the "iccid" intent extra; both the ICCID request and the package request use this
     * value.
     */
    private String iccid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.activity_sim_flow_management, null);
        addView(view);
        setTitle(getString(R.string.flow_management));
        mNorvaroAPIPresenter     = new NorvaroNewAPIPresenterImpl(this);    //此界面也使用代理来处理网络请求

        // The activity is passed in twice, once as the Context and once as itself, which is also
        // the OnStartDragListener.
        mAdapter                = new SimFlowPackageAdapter(this, this);
        mRecyclerView           =  (RecyclerView) view.findViewById(R.id.rv_car_share_user_list);
        mRecyclerView.setAdapter(mAdapter);
        // Row clicks reach mBindRecyclerViewListener, which works out which child view was tapped
        // from its id.
        mAdapter                . setOnClick(mBindRecyclerViewListener);
        mRecyclerView           .setLayoutManager(new   MyLayoutManager(this));
        mRecyclerView           .addItemDecoration(new DividerItemDecoration(this, null));

        // The callback wraps the adapter, so moves and swipes detected by the helper are applied
        // to the adapter's data.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Read after the list is set up but before onResume, so the first request in onResume
        // already has the ICCID.
        iccid = getIntent().getStringExtra("iccid");
    }
    /**
     * A linear layout manager whose whole list height is taken from its first row.
     */
    class MyLayoutManager extends LinearLayoutManager{
        public MyLayoutManager(Context context) {
            super(context);
        }
        // 按第一项的高度测量列表
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // With no items there is no row to measure, so the standard measurement is used.
            if (state.getItemCount() == 0) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }
            // The first row is bound and measured, and its height becomes the list height. For
            // example, a 120px first row gives a 120px-tall list whatever the item count; the
            // width is the size given by widthSpec.
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), view.getMeasuredHeight());
            }
        }
    }
    /************************设置控件监听  start *********************************/

    private AdapterView.OnItemClickListener mBindRecyclerViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
            // The position indexes mAdapter.mItems, which operateSuccess or operateError last
            // replaced.
            final String packageID = mAdapter.mItems.get(position).getPackageId();
            Log.d(TAG, "onItemClick " + " position:" + position + " tag:" + (String) itemView.getTag());

            // The clicked view's tag holds the user id as a String and is kept in userId.
            userId = (String) itemView.getTag();
            // Only the unshare button does anything; clicks on other parts of the row fall through
            // to default.
            switch (itemView.getId()) {
                case R.id.btn_unshare_car:
                    // Nothing is sent unless the user confirms; the negative button only closes
                    // the dialog.
                    new AlertDialog.Builder(SimFlowManagementActivity.this)
                            .setTitle("提醒")
                            .setMessage("确定要解除此用户？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Builds the request body and sends the unshare request for
                                    // carID. The result comes back through operateSuccess, which
                                    // ignores this signature, or operateError, which empties the
                                    // list.
                                    EntityVehiclesUnshare data = new EntityVehiclesUnshare();
                                    data.setMobile("xx");
                                    mNorvaroAPIPresenter.vehicleUnshare(carID, data);
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
    };
    /************************设置控件监听  End *********************************/

    /************************页面生命周期处理 start *********************************/

    @Override
    protected void onResume() {
        super.onResume();
        // The request chain restarts on every resume, so the list is reloaded whenever the user
        // returns to this screen.
        mNorvaroAPIPresenter.simFlowIccidGet(iccid);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /************************页面生命周期处理 End *********************************/

    /************************ Dialog 控制 start *********************************/
    @Override
    public void showProgress() {
        CarDialog.getInstance(this).showProgressDialog(this);
    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(this).dismissProgressDialog();
    }
    /************************ Dialog 控制 end *********************************/

    /***********************  APIView 回调控制 start   ***********************/

    @Override
    public void operateSuccess(GeneralReturn<?> data) {
        Log.d(TAG, "br: " + data.getMessage() + " signature:" + data.getApi_signature());
        // Results are told apart by comparing the signature with enum ordinals. The ICCID reply is
        // only the first step: it triggers the package query for the same iccid.
        if (data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_SIM_FLOW_ICCID.ordinal()) {
            EntitySimFlowIccidReturn retrunData = (EntitySimFlowIccidReturn)data.getData();
            mNorvaroAPIPresenter.simFlowPackageGet(iccid);
        } else if (data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_SIM_FLOW_PACKAGE.ordinal()) {
            // The adapter's item list is replaced as a whole by the returned items, then the whole
            // list is redrawn.
            EntitySimFlowPackageReturn retrunData = (EntitySimFlowPackageReturn)data.getData();
            List<EntitySimFlowPackage> packageList = retrunData.getItems();
            mAdapter.mItems = packageList;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void operateError(String signature) {
        // Whatever the failed request was, the list is cleared and redrawn empty.
        mAdapter.mItems = null;
        mAdapter.notifyDataSetChanged();
    }
    /***********************  APIView 回调控制   end ***********************/
}
