/*
 * Shows the users a car is shared with and lets the owner revoke one. onResume asks the presenter
 * for the share list of the car whose id came in the "car_id" extra. operateSuccess tells replies
 * apart by their API signature: a list reply is loaded into the adapter, and an unshare reply
 * triggers a fresh list fetch. A row's unshare button opens a confirm dialog whose positive button
 * sends the unshare request with that row's mobile number, so the list changes only after the
 * server answers. The adapter's mItems field is shared with the custom layout manager, which sizes
 * the list from it.
 */
package com.norvaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.EntityVehiclesShares;
import cn.norvaro.http.api.model.entity.EntityVehiclesUnshare;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.adapter.UserAdapter;
import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.help.DividerItemDecoration;
import com.norvaro.help.OnStartDragListener;
import com.norvaro.help.SimpleItemTouchHelperCallback;
import com.norvaro.ui.CarDialog;

import java.util.List;

/**
 * 车辆用户列表
 *
 */
public class CarShareUserListActivity extends BaseActivity implements OnStartDragListener, View.OnClickListener, APIView {
    private static String TAG = CarShareUserListActivity.class.getSimpleName();


    private RecyclerView mRecyclerView;
    /**
     * Created in onCreate and attached to the list; onStartDrag hands it the rows to drag for
     * reordering.
     */
    private ItemTouchHelper mItemTouchHelper;
    private UserAdapter mAdapter;
    /**
     * Id of the car, taken from the launching intent; it is null if the extra is absent, and is
     * passed as is to both the list and unshare requests.
     */
    private String carID;
    private String userId;
    private View view;
    /**
     * 列表按钮点击事件监听器
     */
    private AdapterView.OnItemClickListener mBindRecyclerViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The phone is read from the adapter's list at the tapped position before the dialog
            // opens, and kept final so the confirm button still sends that number even if a
            // refresh replaces mItems meanwhile.
            final String phone = mAdapter.mItems.get(position).getMobile();
            Log.d(TAG, "onItemClick  position:" + position + " tag:" + view.getTag());
            userId = (String) view.getTag();
            //解绑按钮点击
            if (view.getId() == R.id.btn_unshare_car) {
                // Only the unshare button opens the dialog; a click on any other view in the row
                // does nothing beyond the log and the tag read.
                new AlertDialog.Builder(CarShareUserListActivity.this)
                        .setTitle("提醒")
                        .setMessage("确定要解除此用户？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            // Cancel does nothing more; the dialog closes by the builder's default
                            // button handling.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request body carries only the mobile number; the car is
                                // named by carID in the call.
                                EntityVehiclesUnshare entityVehiclesUnshare = new EntityVehiclesUnshare();
                                entityVehiclesUnshare.setMobile(phone);
                                mNorvaroAPIPresenter.vehicleUnshare(carID, entityVehiclesUnshare);

                            }
                        })

                        .show();
            }
        }
    };
    /**
     * Made in onCreate with this activity as its APIView, so results come back through
     * showProgress, hideProgress, operateSuccess and operateError.
     */
    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加view ,获取自定义视图
        view = View.inflate(CarShareUserListActivity.this, R.layout.activity_car_share_user_list, null);
        addView(view);
        setTitle(getString(R.string.car_management));
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);

        mAdapter = new UserAdapter(this, CarShareUserListActivity.this);

        mRecyclerView = (RecyclerView) view
                .findViewById(R.id.rv_car_share_user_list);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClick(mBindRecyclerViewListener);
        // The custom manager sizes the list to the first row's height times the rows whenever
        // rows exist; see MyLayoutManager.
        mRecyclerView.setLayoutManager(new MyLayoutManager(CarShareUserListActivity.this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, null));
        //移动排序回调
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        // The helper drives drag reordering through SimpleItemTouchHelperCallback, which is built
        // on the same adapter.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        //车辆id
        Intent intent = getIntent();
        carID = intent.getStringExtra("car_id");


    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Part of OnStartDragListener; passes the holder to the touch helper so that row starts a
        // manual drag.
        mItemTouchHelper.startDrag(viewHolder);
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
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list each time the screen comes back
        // to the front, including the first time.
        mNorvaroAPIPresenter.vehicleShares(carID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void showProgress() {
        CarDialog.getInstance(this).showProgressDialog(this);

    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(this).dismissProgressDialog();

    }

    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        Log.d(TAG, "br: " + br.getMessage() + " signature:" + br.getApi_signature());
        //返回车辆用户列表
        if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARES.ordinal()) {
            EntityVehiclesShares entity = (EntityVehiclesShares) br.getData();
            List user_infos = entity.getItems();
            Log.d(TAG, "userInfos.size:" + user_infos.size());
            // An empty reply sets the items to null rather than an empty list; MyLayoutManager
            // checks for null and then falls back to default measuring.
            if (user_infos.size() == 0) {
                mAdapter.mItems = null;
            } else {
                mAdapter.mItems = user_infos;
            }
            // The whole list is redrawn; no per-row change events are sent.
            mAdapter.notifyDataSetChanged();
            //返回取消绑定
        } else if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_UNSHARE.ordinal()) {
            //重新获取分享列表
            mNorvaroAPIPresenter.vehicleShares(carID);

        }

    }

    @Override
    public void operateError(String errorContext) {
        //出错，列表保持不变并提示
        NorvaroRunTime.handleHttpErrorMessage(this, errorContext);

    }


    /**
     * 自定义LayoutManager，有分享用户时按第一项的高度乘以项数测量recyclerview
     */
    class MyLayoutManager extends LinearLayoutManager {

        public MyLayoutManager(Context context) {
            super(context);

        }


        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // getItemCount is the adapter's count for this layout pass, while the mItems checks
            // guard the getViewForPosition(0) call below.
            int itemCount = state.getItemCount();
            Log.d(TAG, "itemCount:" + itemCount);
            // With no rows the default LinearLayoutManager measuring is used.
            if (itemCount == 0 || mAdapter.mItems == null || mAdapter.mItems.size() == 0) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }

            // Only position 0 is measured; the list is as tall as that row times the row count.
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                // The probe row is measured with the list's own specs.
                measureChild(view, widthSpec, heightSpec);
                // Width is the spec's size whatever its mode, so a wrap_content width still takes
                // the full width offered.
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                // Example: a 120 px first row and 4 rows give a 480 px tall list; later rows
                // taller than the first do not add to the height.
                int measuredHeight = view.getMeasuredHeight() * itemCount;
                setMeasuredDimension(measuredWidth, measuredHeight);
                // The probe view goes back to the recycler so the layout pass can reuse it.
                recycler.recycleView(view);

            }
        }
    }
}
