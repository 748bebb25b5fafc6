/*
 * Shows the nearby-search filter screen and keeps its controls in step with stored preferences.
 * onCreateView binds the views. onActivityCreated then reads the saved gender, age range and sort
 * flags and attaches listeners that write each change straight back. Only after that does it check
 * the matching radio buttons and fill the age label. Tapping the age label opens a range dialog
 * whose callback updates both the label and the stored bounds.
 */
package vn.briveren.ott.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.utils.dialog.AgeRangeFilterDialog;
import vn.briveren.ott.view.BaseFragment;

public class NearbySettingFragment extends BaseFragment {
    private RadioGroup mSort;
    private RadioGroup mGender;
    private TextView mAge;

    private RadioButton mTime;
    private RadioButton mDistance;

    private RadioButton mAll;
    private RadioButton mMale;
    private RadioButton mFemale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.nearby_setting, container, false);
        mSort = (RadioGroup) contentView.findViewById(R.id.nearby_sort);
        mGender = (RadioGroup) contentView.findViewById(R.id.nearby_gender);
        mAge = (TextView) contentView.findViewById(R.id.nearby_age);

        mTime = (RadioButton) contentView.findViewById(R.id.nearby_sort_radio_time);
        mDistance = (RadioButton) contentView.findViewById(R.id.nearby_sort_radio_distance);

        mAll = (RadioButton) contentView.findViewById(R.id.nearby_gender_radio_all);
        mMale = (RadioButton) contentView.findViewById(R.id.nearby_gender_radio_male);
        mFemale = (RadioButton) contentView.findViewById(R.id.nearby_gender_radio_female);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // gender: 0 = male, 1 = female, 2 = all
        int gender = AppPrefManager.getInstance().getInt("nearby_search_gender", 2);
        // Defaults when nothing is stored: ages 18 to 40, sort by distance on, and sort by time
        // off.
        int minAge = AppPrefManager.getInstance().getInt("nearby_search_min_age", 18);
        int maxAge = AppPrefManager.getInstance().getInt("nearby_search_max_age", 40);
        boolean sortByDistance = AppPrefManager.getInstance().getBoolean("nearby_search_distance", true);
        boolean sortByTime = AppPrefManager.getInstance().getBoolean("nearby_search_time", false);

        // The listeners are attached before the restore further down, so the setChecked calls
        // there fire them and write the same values back to the preferences.
        mSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // The two sort flags are always written as a pair, so exactly one of them is
                    // true after any user choice.
                    case R.id.nearby_sort_radio_distance: {
                        AppPrefManager.getInstance().setBoolean("nearby_search_distance", true);
                        AppPrefManager.getInstance().setBoolean("nearby_search_time", false);
                    }
                        break;

                    case R.id.nearby_sort_radio_time: {
                        AppPrefManager.getInstance().setBoolean("nearby_search_distance", false);
                        AppPrefManager.getInstance().setBoolean("nearby_search_time", true);
                    }
                        break;

                    default:
                        break;
                }
            }
        });

        mGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to its stored code; an id that matches no case leaves
                // the stored gender unchanged.
                switch (checkedId) {
                    case R.id.nearby_gender_radio_all: {
                        AppPrefManager.getInstance().setInt("nearby_search_gender", 2);
                    }
                        break;

                    case R.id.nearby_gender_radio_female: {
                        AppPrefManager.getInstance().setInt("nearby_search_gender", 1);
                    }
                        break;

                    case R.id.nearby_gender_radio_male: {
                        AppPrefManager.getInstance().setInt("nearby_search_gender", 0);
                    }
                        break;

                    default:
                        break;
                }
            }
        });

        // A stored value outside 0 to 2 matches no case, so no gender button is checked.
        switch (gender) {
            case 2: {
                mAll.setChecked(true);
            }
            break;

            case 1: {
                mFemale.setChecked(true);
            }
            break;

            case 0: {
                mMale.setChecked(true);
            }
            break;
        }

        // If both flags were stored as true, time is checked last and wins, and its listener then
        // clears the distance flag. If both are false, neither button is checked.
        if (sortByDistance) {
            mDistance.setChecked(true);
        }

        if (sortByTime) {
            mTime.setChecked(true);
        }

        // Locale.US keeps the digits in Western form; with the defaults the label reads "18 - 40".
        mAge.setText(String.format(Locale.US, "%1$d - %2$d", minAge, maxAge));

        mAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded from the preferences rather than from the minAge and maxAge
                // read above, so reopening it after a change starts from the last chosen range.
                AgeRangeFilterDialog
                        .init(new AgeRangeFilterDialog.SelectRangeListener() {
                            @Override
                            public void onRangeSelected(int minAge, int maxAge) {
                                // Updates the visible label first, in the same format as the
                                // initial text, and then persists both bounds.
                                mAge.setText(String.format(Locale.US, "%1$d - %2$d", minAge, maxAge));

                                AppPrefManager.getInstance().setInt("nearby_search_min_age", minAge);
                                AppPrefManager.getInstance().setInt("nearby_search_max_age", maxAge);
                            }
                        },
                        AppPrefManager.getInstance().getInt("nearby_search_min_age", 18),
                        AppPrefManager.getInstance().getInt("nearby_search_max_age", 40))
                        .show(getFragmentManager(), "age-range");
            }
        });
    }
}
