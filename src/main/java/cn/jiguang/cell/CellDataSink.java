/*
 * Receiver for batches of collected cell data and for the end of collection.
 */
package cn.jiguang.cell;

import org.json.JSONArray;

/**
 * 收下基站数据
 */
public interface CellDataSink {
    void onCells(JSONArray cells);

    void onCollectFinished();
}
