/*
 * Lets the user pick a country from a list loaded from the raw countries JSON resource and returns
 * its iso, dialing prefix and name to the caller. The list is parsed off the main thread into
 * PhonePrefix objects, then handed to CountryCodeAdapter, which draws each row through the static
 * binding method. The static countryCode, read from the starting Intent, is shared with binding to
 * highlight the caller's current country, and it decides where the list first scrolls. Typing in
 * the search field swaps the adapter's data for a name-filtered copy. A tap finishes the activity
 * with RESULT_OK and the chosen entry's extras.
 */
package vn.briveren.ott.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.briveren.ott.R;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.asynchronous.InAppTask;

/*
 * in this class we show country name and prefix list code for choise by user
 * through this class, we will use getPhonePrefix method to get phone prefix list
 *
 */
public class CountryCodeActivity extends BaseActivity {

    /**
     * Extra key under which the caller passes the current iso. The result extras use the different
     * lowercase keys "country_code", "phone_prefix" and "country_name".
     */
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    // iso code of the currently selected country, highlighted in the list
    private static String countryCode = "";

    private ListView mListView = null;
    private EditText mQuickSearch = null;
    private CountryCodeAdapter mCountryCodeAdapter = null;
    /**
     * Starts empty so getCountryCode knows to load it, then is replaced by the parsed list. It
     * stays unfiltered, since searching only feeds copies to the adapter.
     */
    private ArrayList<PhonePrefix> phonePrefixList = new ArrayList<PhonePrefix>();
    /**
     * Index of the entry whose iso matches countryCode, used for the first scroll; stays 0 when
     * none matches.
     */
    private int positionInList = 0;

    /**
     * Stored in each row view's tag by binding, so the two TextViews are looked up once per view.
     */
    public static class CountryCodeViewHodler {
        private TextView countryName;
        private TextView countryCode;
    }

    /**
     *
     * @see PhonePrefix
     */
    public static class PhonePrefix {
        private String country;// country name, i.e Viet Nam
        private String iso;// iso of country, vn, cn,...
        private String prefix;// prefix of phone number by country, 84,...
        /**
         * length and beginDigit are read from the "len" and "mc" arrays and stay null when an
         * entry lacks them.
         */
        private int[] length;
        private String[] beginDigit;

        /**
         * Expects an object with a "countries" array; each element becomes one PhonePrefix, in
         * order. Any JSON error, such as a missing "countries" key, makes it return null instead
         * of a partial list.
         */
        public static ArrayList<PhonePrefix> getPhonePrefix(String jsonString) {
            ArrayList<PhonePrefix> list = new ArrayList<PhonePrefix>();
            JSONObject obj;
            try {
                obj = new JSONObject(jsonString);
                JSONArray countries = obj.getJSONArray("countries");
                for (int i = 0; i < countries.length(); i++) {
                    JSONObject temp = countries.getJSONObject(i);
                    PhonePrefix phonePrefix = new PhonePrefix(temp);
                    list.add(phonePrefix);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public PhonePrefix(String country, String iso, String prefix, int[] length, String[] beginDigit) {
            super();
            this.country = country;
            this.iso = iso;
            this.prefix = prefix;
            this.length = length;
            this.beginDigit = beginDigit;
        }

        /**
         * Reads "cn", "iso" and "ic" in one try, so the first missing key leaves that field and
         * the ones after it null. "len" and "mc" are read separately and are optional.
         */
        public PhonePrefix(JSONObject obj) {
            try {
                country = obj.getString("cn");
                iso = obj.getString("iso");
                prefix = obj.getString("ic");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                length = getLengthArray(obj.getJSONArray("len"));
            } catch (JSONException e) {
            }
            try {
                beginDigit = getBeginDigitArray(obj.getJSONArray("mc"));
            } catch (JSONException e) {
            }
        }

        /**
         * Copies each element as a string; one element that cannot be read makes the whole result
         * null.
         */
        public String[] getBeginDigitArray(JSONArray arr) {
            try {
                String[] returnArr = new String[arr.length()];
                for (int i = 0; i < returnArr.length; i++) {
                    returnArr[i] = arr.getString(i);
                }
                return returnArr;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Same as getBeginDigitArray but with getInt, so one non-numeric element such as "abc"
         * makes the whole result null.
         */
        public int[] getLengthArray(JSONArray arr) {
            try {
                int[] returnArr = new int[arr.length()];
                for (int i = 0; i < returnArr.length; i++) {
                    returnArr[i] = arr.getInt(i);
                }
                return returnArr;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getIso() {
            return iso;
        }

        public void setIso(String iso) {
            this.iso = iso;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public int[] getLength() {
            return length;
        }

        public void setLength(int[] length) {
            this.length = length;
        }

        public String[] getBeginDigit() {
            return beginDigit;
        }

        public void setBeginDigit(String[] beginDigit) {
            this.beginDigit = beginDigit;
        }
    }

    public static class CountryCodeAdapter extends BaseAdapter {
        private ArrayList<PhonePrefix> phonePrefixs;
        private LayoutInflater inflater;

        public CountryCodeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list, as before the first swap, counts as empty, so the ListView draws
            // nothing.
            return (phonePrefixs == null) ? 0 : phonePrefixs.size();
        }

        /**
         * A null argument keeps the current list and only invalidates the view. A non-null one
         * replaces the list, so a filtered list stays until the next swap.
         */
        public void swapDataSource(ArrayList<PhonePrefix> phonePrefixs) {
            if (phonePrefixs == null) {
                this.notifyDataSetInvalidated();
            } else {
                this.phonePrefixs = phonePrefixs;
                this.notifyDataSetChanged();
            }
        }

        @Override
        public PhonePrefix getItem(int position) {
            // Reads from whatever list was last swapped in, so positions refer to the filtered
            // list while a search is active.
            return phonePrefixs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused; a view is inflated only when none is offered.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.country_code_item, parent, false);
            }
            binding(convertView, phonePrefixs.get(position));
            return convertView;
        }

    }

    /**
     * Static so the static adapter can call it without an activity instance; it relies on the
     * static countryCode for the highlight.
     */
    private static void binding(View view, PhonePrefix phonePrefix) {
        CountryCodeViewHodler view_hodler = (CountryCodeViewHodler) view
                .getTag();
        // A recycled view already carries its holder, so the lookups below run once per inflated
        // row.
        if (view_hodler == null) {
            view_hodler = new CountryCodeViewHodler();
            view.setTag(view_hodler);
            view_hodler.countryName = (TextView) view
                    .findViewById(R.id.country_code_item_name);
            view_hodler.countryCode = (TextView) view
                    .findViewById(R.id.country_code_item_prefix);
        }
        // The iso is compared case-insensitively. The else branch clears the background so a
        // recycled row does not keep an earlier highlight.
        if (phonePrefix.getIso().equalsIgnoreCase(countryCode)) {
            view.setBackgroundResource(R.color.text_app_color_80);
        } else {
            view.setBackgroundDrawable(null);
        }
        // For example, country "Viet Nam", iso "vn" and prefix "84" show "Viet Nam (vn)" and
        // "+84".
        view_hodler.countryName.setText(phonePrefix.getCountry() + " ("
                + phonePrefix.getIso() + ")");
        view_hodler.countryCode.setText("+" + phonePrefix.getPrefix());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_code);
        setTitle(R.string.select_country);
        mListView = (ListView) findViewById(R.id.country_codes_list);
        mQuickSearch = (EditText) findViewById(R.id.country_code_quick_search);
        // Without extras, the static countryCode keeps whatever value an earlier launch left in
        // it.
        if (getIntent().getExtras() != null) {
            countryCode = getIntent().getExtras().getString(COUNTRY_CODE);
        }
        // The adapter starts with no list, so the screen stays empty until the background load
        // swaps one in.
        mCountryCodeAdapter = new CountryCodeAdapter(getBaseContext());
        mListView.setAdapter(mCountryCodeAdapter);
        mQuickSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Guards against getPhonePrefix having returned null.
                if (phonePrefixList == null) {
                    return;
                }
                // Clearing the field restores the full list.
                if (TextUtils.isEmpty(s)) {
                    mCountryCodeAdapter.swapDataSource(phonePrefixList);
                } else {
                    ArrayList<PhonePrefix> tempArr = new ArrayList<PhonePrefix>();
                    // Both sides are lowercased with Locale.US and matched as substrings of the
                    // country name only, e.g. "nam" matches "Viet Nam"; iso and prefix are not
                    // searched.
                    String searchText = s.toString().toLowerCase(Locale.US);
                    for (PhonePrefix phonePrefix : phonePrefixList) {
                        if (phonePrefix.getCountry().toLowerCase(Locale.US)
                                .contains(searchText)) {
                            tempArr.add(phonePrefix);
                        }
                    }
                    mCountryCodeAdapter.swapDataSource(tempArr);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // the adapter may hold a filtered list
                PhonePrefix phonePrefix = mCountryCodeAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("country_code", phonePrefix.getIso());
                data.putExtra("phone_prefix", phonePrefix.getPrefix());
                data.putExtra("country_name", phonePrefix.getCountry());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // Loading and the index search run in doInBackground; the adapter and the ListView are
        // touched only in onPostExecute.
        new InAppTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                getCountryCode(getResources());
                for (int i = 0; i < phonePrefixList.size(); i++) {
                    if (phonePrefixList.get(i).getIso().equalsIgnoreCase(countryCode)) {
                        positionInList = i;
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mCountryCodeAdapter.swapDataSource(phonePrefixList);
                // Scrolls so the selected country's row sits 100 pixels below the top of the list.
                mListView.setSelectionFromTop(positionInList, 100);
            }
        }.executeOnExecutor(InAppTask.QUAD_THREAD_EXECUTOR);

    }

    /*
     * get Country code list, read from the JSON string in the raw resource
     */
    public void getCountryCode(Resources res) {
        // Loads only while the list is empty, so a repeated call after a successful load does
        // nothing.
        if ((phonePrefixList.size()) == 0) {
            InputStream inputStream = null;
            try {
                inputStream = res.openRawResource(R.raw.countries);// open raw resource countries
                // Reads the whole resource into one buffer sized by available() and decodes it
                // with the platform default charset. Any exception is swallowed and leaves the
                // list unchanged, and the stream is closed in finally either way.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String jsonString = new String(buffer);
                phonePrefixList = PhonePrefix.getPhonePrefix(jsonString);
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
