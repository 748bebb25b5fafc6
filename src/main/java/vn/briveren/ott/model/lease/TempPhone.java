/*
 * Holds one leased number, filled either from a server MyNumber proto by copy or field by field
 * through the setters. The second setTariff takes the tariff's stored JSON text and turns it back
 * into a Tariff, so a database row and a server reply end up in the same form.
 */
package vn.briveren.ott.model.lease;

import vn.briveren.ott.core.protobuf.comm.CommModel;

/**
 * A leased number of the user (table "lease", see LeaseProvider). status 4 means expired. The
 * tariff is kept as a Tariff and stored in the database as its JSON text.
 */
public class TempPhone {
    private String number;
    private String phone;
    private String alias;
    /**
     * Kept as the raw number sent by the server; only 4 is given a meaning here.
     */
    private int status;
    private Tariff tariff;
    private boolean isDefault;
    private long createDate;
    private long expireDate;

    public static TempPhone copy(CommModel.MyNumber myNumber) {
        TempPhone model = new TempPhone();
        model.setNumber(myNumber.getNumber());
        model.setPhone(myNumber.getPhone());
        model.setAlias(myNumber.getAlias());
        model.setStatus(myNumber.getStatus());
        // A proto without a tariff leaves tariff null; every other field is copied
        // unconditionally, so a field the proto lacks arrives with the proto's default value.
        if (myNumber.hasTariff()) {
            model.setTariff(Tariff.copy(myNumber.getTariff()));
        }
        model.setDefault(myNumber.getIsDefault());
        // Both dates are copied as the proto's long values with no unit conversion.
        model.setCreateDate(myNumber.getCreateDate());
        model.setExpireDate(myNumber.getExpireDate());
        return model;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    /**
     * Takes the JSON text written by LeaseProvider.toJsonTariff.
     */
    public void setTariff(String json) {
        // The parsed Tariff replaces whatever tariff was held before.
        this.tariff = Tariff.createFromJson(json);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }
}
