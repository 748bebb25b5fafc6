package vn.briveren.ott.model.temp;

/**
 * Temporary number attached to a call history row (HistoryCallInfo, HistoryCallDetailInfo). No
 * caller reads anything from it; the number itself travels as tempPhoneNumber.
 */
public class TempPhone {
}
