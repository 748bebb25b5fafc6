package vn.briveren.ott.model;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.call.SortCall;
import vn.jalvaro.core.move.model.BaseModelList;

public class CallList extends BaseModelList<Call> {

    @Override
    protected void onChanged() {
    }

    public void insertOrUpdateWithSortViaTime(Map<String, Call> callMap) {
        super.insertOrUpdateWithSort(callMap, new SortCall());
    }

    public void insertOrUpdateWithSortViaTime(Call call) {
        super.addWithSort(call, new SortCall());
    }

    /**
     * Collapses nearby calls with the same counterpart into one entry whose numberOfCall is
     * raised. Only group heads are returned. Note that numberOfCall is changed on the input
     * objects themselves.
     */
    public static Map<String, Call> calculatorMergeId (Map<String, Call> callMap) {
        // chi gom nhom khi co tu hai cuoc goi tro len trong map de xu ly
        if (callMap.size() <= 1) {
            // With 0 or 1 entries, the same map instance is returned unchanged.
            return callMap;
        }

        // sap xep lai mang cac cuoc goi theo tg giam dan
        CallList callList = new CallList();
        callList.insertOrUpdateWithSortViaTime(callMap);

        // The first call after sorting heads the first group. The time test below only groups an
        // item that started before the head.
        Call lastProcessCall = callList.get(0);
        Map<String, Call> results = new HashMap<>();
        // The 600000 ms (10 min) window is measured from the head, not from the previous item.
        // Example: with the head at 12:00, items at 11:55 and 11:52 join its group, while one at
        // 11:49 starts a new group.
        for (int i = 1; i < callList.mapSize(); i++) {
            Call callItem = callList.get(i);
            if (callItem != null && lastProcessCall != null) {
                // chi xet neu tg cuoc goi sau song song cuoc goi sau hon cuoi cung toi da muoi phut
                if ((lastProcessCall.getStartTime() - callItem.getStartTime() > 0)
                        && ((lastProcessCall.getStartTime() - callItem.getStartTime()) < 600000L)) {
                    // cho phep gom nhom neu cung tel
                    String tel = lastProcessCall.isCallFromMe() ? lastProcessCall.getCalleeTel() : lastProcessCall.getCallerTel();
                    String otherTel = callItem.isCallFromMe() ? callItem.getCalleeTel() : callItem.getCallerTel();
                    if (tel.equals(otherTel)) {
                        // gom nhom
                        lastProcessCall.setNumberOfCall(lastProcessCall.getNumberOfCall() + 1);
                    } else {
                        // The finished head is stored and this item becomes the head of a new
                        // group.
                        results.put(lastProcessCall.getId(), lastProcessCall);
                        lastProcessCall = callItem;
                    }
                } else {
                    results.put(lastProcessCall.getId(), lastProcessCall);
                    lastProcessCall = callItem;
                }
            } else {
                results.put(lastProcessCall.getId(), lastProcessCall);
                lastProcessCall = callItem;
            }
        }

        // cuoc goi cuoi cung dang xet chua duoc dua vao ket qua
        if (lastProcessCall != null) {
            // The last head is stored here because the loop only stores a head when a new one
            // replaces it.
            results.put(lastProcessCall.getId(), lastProcessCall);
        }

        return results;
    }
}
