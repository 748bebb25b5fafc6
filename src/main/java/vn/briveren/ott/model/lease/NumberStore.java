package vn.briveren.ott.model.lease;

import vn.briveren.ott.core.protobuf.comm.CommModel;

/**
 * A number offered for lease by the number store, with its tariff (null when the store sent none).
 */
public class NumberStore {
    private String number;
    private Tariff tariff;

    public static NumberStore copy(CommModel.NumberStore store) {
        NumberStore model = new NumberStore();
        model.number = store.getNumber();
        if (store.hasTariff()) {
            model.tariff = Tariff.copy(store.getTariff());
        }
        return model;
    }

    public String getNumber() {
        return number;
    }

    public Tariff getTariff() {
        return tariff;
    }
}
