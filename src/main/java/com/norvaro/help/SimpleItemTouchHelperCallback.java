package com.norvaro.help;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * @describe 实现监听ItemView的辅助操作（如:拖动、侧滑删除等）
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback{

    /**
     * Receives move and swipe events; must not be null, since every callback calls it directly.
     */
    private OnMoveAndSwipedListener mAdapter;

    //构造方法传入移动/删除的回调接口对象
    public SimpleItemTouchHelperCallback(OnMoveAndSwipedListener mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * 设置方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //不同的布局 设置不同的方向样式
        //ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT 支持横向滑动
        //ItemTouchHelper.UP | ItemTouchHelper.DOWN 支持纵向滑动
        //拖动支持上下左右，设置如下：
        //ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT

        // A grid layout manager is a linear one too, so it is ruled out first.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)){
            //设置拖拽方向为上下
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            //设置侧滑方向为从左到右和从右到左都可以
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }else{
            //设置拖拽方向为上下左右
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            //这两个形参, 第一个参数是拖动的方向, 第二个参数是支持侧滑删除方向
            return makeMovementFlags(dragFlags, 0); // 0: Flag for disabling swiping
        }
    }




    /**
     * Returning true tells ItemTouchHelper the move happened, so onItemMove must already have
     * updated the data and notified the adapter.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //不同Type之间不能移动
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * 处理侧滑的逻辑
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // Swiping is only enabled for LinearLayoutManager, so this only runs there; the adapter
        // must remove the item or the view stays swiped off.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }



}
