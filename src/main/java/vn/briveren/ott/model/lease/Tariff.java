/*
 * Lease tariff model, copied from the protobuf CommModel.Tariff or round-tripped through JSON with
 * Gson. Helpers format the price with digit grouping into a display string.
 */
package vn.briveren.ott.model.lease;

import com.google.gson.Gson;

import java.text.DecimalFormat;

import vn.briveren.ott.core.protobuf.comm.CommModel;

public class Tariff {
    private int id;
    private long price;
    private int date;
    private String desc;

    /**
     * Maps the protobuf duration into the date field; the argument must be non-null because each
     * getter is called on it.
     */
    public static Tariff copy(CommModel.Tariff tariff) {
        Tariff model = new Tariff();
        model.setId(tariff.getId());
        model.setPrice(tariff.getPrice());
        model.setDate(tariff.getDuration());
        model.setDesc(tariff.getDescription());
        return model;
    }

    /**
     * Gson matches JSON keys to the Java field names id, price, date and desc, which are the same
     * keys toJson writes.
     */
    public static Tariff createFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Tariff.class);
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private String getPriceWithMoneyFormat() {
        return moneyFormat(price);
    }

    private String moneyFormat(long number) {
        // Groups by thousands with no decimals, e.g. 1500000 formats as 1,500,000 in a locale that
        // uses commas.
        DecimalFormat myFormatter = new DecimalFormat("###,###,###");
        return myFormatter.format(number);
    }

    private String getPricePerdateWithMoneyFormat() {
        return moneyFormat(price / date);
    }

    public String getPricePerDate() {
        // For example, price 30000 and date 30 give "30,000 VNĐ / 30 ngày".
        return getPriceWithMoneyFormat() + " VNĐ / " + date + " ngày";
    }

    public String getPricePerDateCommit() {
        return getPriceWithMoneyFormat() + " VNĐ / " + date + " ngày";
    }
}
