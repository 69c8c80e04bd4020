/*
 * Base value listener for the Wilddog client that flattens a snapshot's children into a map and
 * hands it, with the raw snapshot, to the subclass's onDataChanged. Each child whose key starts
 * with "hold_" becomes a map of its own children, and these are gathered into one list under
 * "holds"; every other child goes in as its plain value.
 */
package com.solbetia.xcfd.net.wilddog;

import com.solbetia.xcfd.util.Logger;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.WilddogError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class WildDogCallbackListener implements ValueEventListener {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A null snapshot or one with no children is only logged, and onDataChanged is not called
        // for it.
        if (dataSnapshot != null && dataSnapshot.hasChildren()) {
            Iterator data = dataSnapshot.getChildren().iterator(); //循环遍历数据并转为map
            onDataChanged(dataSnapshot, formatDataSnapshot(data));
        } else {
            Logger.logError("WildDogErr", "Error: " + "野狗连接中断");
        }
    }

    @Override
    public void onCancelled(WilddogError wilddogError) {
        Logger.logError("WildDogErr", "Error:" + wilddogError.toString());
    }

    public abstract void onDataChanged(DataSnapshot dataSnapshot, Map<String, Object> map);

    private Map<String, Object> formatDataSnapshot(Iterator it) {
        Map<String, Object> itemData = new HashMap<>();
        List<Map<String, Object>> hold = new ArrayList<>(); //持仓数据独立处理
        while (it.hasNext()) {
            DataSnapshot itemList = (DataSnapshot) it.next();
            // This is a prefix match, so a key such as "hold" or "holds" without the underscore is
            // copied as a plain entry.
            if (itemList.getKey().startsWith("hold_")) {
                Map<String, Object> holdItem = new HashMap<>();
                Iterator hdt = itemList.getChildren().iterator(); //循环遍历数据并转为map
                while (hdt.hasNext()) {
                    DataSnapshot holdChild = (DataSnapshot) hdt.next();
                    holdItem.put(holdChild.getKey(), holdChild.getValue()); //持仓都是item，直接put
                }
                hold.add(holdItem);
            } else {
                itemData.put(itemList.getKey(), itemList.getValue());
            }
        }
        // The list is added only when at least one hold_ child exists, and it replaces any plain
        // child also keyed "holds". Example: {cash: 10, hold_a: {qty: 2}} gives {cash: 10, holds:
        // [{qty: 2}]}.
        if (hold.size() > 0) {
            itemData.put("holds", hold); //直接把holds数据放进itemData
        }
        return itemData;
    }
}
