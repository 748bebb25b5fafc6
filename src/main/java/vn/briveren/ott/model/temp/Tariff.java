/*
 * Holds one tariff's price, day count, commitment and description, and renders them as display
 * strings. Money is formatted with the pattern "###,###,###", whose grouping separator comes from
 * the default locale. The per-day and commitment amounts come from integer long division by date,
 * so date must be non-zero for the methods that use them.
 */
package vn.briveren.ott.model.temp;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Locale;

import vn.briveren.ott.R;

public class Tariff {
    private int id;
    private long price;
    /**
     * Number of days the price covers; it is the divisor in every derived amount and is printed
     * before "ngày".
     */
    private int date;
    private int commitment;
    private String desc;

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

    public int getCommitment() {
        return commitment;
    }

    public void setCommitment(int commitment) {
        this.commitment = commitment;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPricePerDate() {
        return new DecimalFormat("###,###,###").format(price) + " VNĐ / " + date + " ngày";
    }

    private String getPriceWithMoneyFormat() {
        return new DecimalFormat("###,###,###").format(price);
    }

    private String getPricePerdateWithMoneyFormat() {
        // Integer division truncates: a price of 100 over a date of 3 gives 33.
        return new DecimalFormat("###,###,###").format(price / date);
    }

    private String moneyFormat(long value) {
        return new DecimalFormat("###,###,###").format(value);
    }

    public String getCommitWithPrice(Context context) {
        // Multiplying before dividing truncates only once: price 100, commitment 3 and date 3 give
        // 100, while the per-day figure times 3 would give 99.
        long value = (price * commitment / date);
        return String.format(Locale.US, context.getString(R.string.lease_detail_info_commit),
                getPricePerdateWithMoneyFormat(),
                String.valueOf(commitment),
                moneyFormat(value)
        );
    }

    public String getCommitMoreInfo(Context context) {
        return String.format(Locale.US, context.getString(R.string.lease_temp_info_commit_details),
                String.valueOf(commitment)
        );
    }

    public String getPriceCommitPerDate() {
        return new DecimalFormat("###,###,###").format(price * commitment / date) + " VNĐ / " + commitment + " ngày";
    }
}
