/*
 * Shows the signed-in user's profile from SessionManager and lets the user edit it in place, then
 * send all of it as one update. loadData fills the text views and images from the session profile
 * on each resume and on each UpdateProfileViewEvent received between onStart and onStop. Edit
 * dialogs write only to the views and to dayOfBirth. execute later reads the values back from
 * those views, maps display strings to gender and relationship codes, and fires
 * UpdateProfileOperation. Avatar and cover changes go from camera or gallery to a crop screen, and
 * the cropped path is sent by ChangeAvatarOperation or ChangeCoverOperation. The app bar offset
 * decides whether the small avatar block or the collapsed title shows.
 */
package vn.briveren.ott.view.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.common.base.CharMatcher;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.operation.profile.ChangeAvatarOperation;
import vn.briveren.ott.operation.profile.UpdateProfileOperation;
import vn.briveren.ott.operation.social.ChangeCoverOperation;
import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;
import vn.briveren.ott.pubsub.subscriber.UpdateProfileViewSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AddingArrayDialog;
import vn.briveren.ott.utils.dialog.EditTextDialog;
import vn.briveren.ott.utils.dialog.OnEditDialogAction;
import vn.briveren.ott.utils.gallery.ImageUtils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActionFragment;
import vn.briveren.ott.view.BaseToolbarActivity;
import vn.briveren.ott.view.activity.setting.CameraActivity;
import vn.briveren.ott.view.activity.setting.CropImageActivity;
import vn.briveren.ott.view.activity.setting.GalleryActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.constants.Constants;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * One onClick routes every profile view tap by view id; doAction, required by the fragment action
 * listener, has an empty body.
 */
public class ProfileActivity extends BaseToolbarActivity
        implements BaseActionFragment.ActionListener, View.OnClickListener {
    private Toolbar mToolbar;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;
    private AlertDialog mAlertDialog;
    private Menu collapsedMenu;
    /**
     * Both images take remote URIs from loadData and local previews built in onActivityResult.
     */
    private WalaImageView mAvatar, mCover;
    private ImageView mAvatarEdit;
    private TextView mUserName, mMood, mVTID, mPhone, mDob, mGender, mRelative, mAddress;
    private RelativeLayout mInfo;
    private RelativeLayout mAvatarLayout;
    private Button mDone, mEdit;
    private DatePicker datePicker;
    /**
     * Id for the managed date dialog: changDOB passes it to showDialog, and onCreateDialog matches
     * it to build the DatePickerDialog.
     */
    private final int DATE_DIALOG_ID = 575;
    /**
     * year, month and day seed the date dialog; month is zero-based, as Calendar.MONTH returns it.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Request codes for picker screens; they differ from each other and from the two crop codes,
     * so onActivityResult can tell which screen returned.
     */
    private final int AVATAR_CAMERA = 11;
    private final int AVATAR_GALLERY = 21;
    private final int COVER_CAMERA = 31;
    private final int COVER_GALLERY = 41;
    private final int START_GET_FROM_CROPIMAGE_AVATAR = 100;
    private final int START_GET_FROM_CROPIMAGE_COVER = 200;

    /**
     * Permission request codes; onRequestPermissionsResult uses them to choose between opening the
     * camera and opening the gallery for the avatar.
     */
    private final int REQUEST_TAKE_PHOTO_PERMISSION = 18;
    private final int REQUEST_SEND_PHOTO_PERMISSION = 19;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Starts true because the bar starts expanded; only the offset listener flips it, and
     * onPrepareOptionsMenu reads it.
     */
    private boolean appBarExpanded = true;
    private boolean isPrivate = false;
    /**
     * Chosen birth date in milliseconds; -7505 is the value loadData treats as no date set, and
     * execute sends whatever is held here.
     */
    private long dayOfBirth = -7505;
    /**
     * Labels for the camera/gallery chooser, index 0 camera and 1 gallery; filled in onCreate once
     * resources are available, and used by both changeAvatar and changeCover.
     */
    private CharSequence choiceSet[] = null;

    @Override
    protected int getLayoutResource() {
        return R.layout.my_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing the system bar background with a transparent status bar colour lets the cover
        // image show under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));

        // init toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        choiceSet = new CharSequence[]{getString(R.string.camera), getString(R.string.gallery)};

        setSupportActionBar(mToolbar);
        // Empty title, so the toolbar itself shows nothing and the collapsing layout supplies the
        // title.
        getSupportActionBar().setTitle("");

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mAvatarLayout = (RelativeLayout) findViewById(R.id.avatar);
        mCover = (WalaImageView) findViewById(R.id.profile_cover);
        mAvatar = (WalaImageView) findViewById(R.id.profile_avatar);
        mAvatarEdit = (ImageView) findViewById(R.id.profile_avatar_edit);
        mUserName = (TextView) findViewById(R.id.profile_name);
        mMood = (TextView) findViewById(R.id.profile_mood);
        mInfo = (RelativeLayout) findViewById(R.id.profile_info);
        mVTID = (TextView) findViewById(R.id.profile_vtid);
        mPhone = (TextView) findViewById(R.id.profile_phone);
        mDob = (TextView) findViewById(R.id.profile_dob);
        mGender = (TextView) findViewById(R.id.profile_gender);
        mRelative = (TextView) findViewById(R.id.profile_relative);
        mAddress = (TextView) findViewById(R.id.profile_address);
        mDone = (Button) findViewById(R.id.profile_done);
        mEdit = (Button) findViewById(R.id.profile_edit);
        // The done button starts hidden and onClick has no case for it; saving goes through the
        // edit button.
        mDone.setVisibility(View.GONE);

        mCover.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mAvatarEdit.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mMood.setOnClickListener(this);
        mInfo.setOnClickListener(this);
        mVTID.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mDob.setOnClickListener(this);
        mGender.setOnClickListener(this);
        mRelative.setOnClickListener(this);
        mAddress.setOnClickListener(this);
        mDone.setOnClickListener(this);
        mEdit.setOnClickListener(this);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getString(R.string.about_profile));
        // Decoded only to feed Palette.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_cover_profile);

        // Palette generates asynchronously; the callback ignores the palette it gets and sets
        // fixed scrims: the app colour over the collapsed toolbar and translucent black behind the
        // status bar.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            public void onGenerated(Palette palette) {
                collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.app_color));
                collapsingToolbar.setStatusBarScrimColor(Color.parseColor("#33000000"));
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // 200 px of scroll is the point where the app bar counts as collapsed. Only a
                // change between expanded and collapsed invalidates the menu, so that
                // onPrepareOptionsMenu can switch between the avatar and the title: the rebuilt
                // menu lays the bar out again, which reports the same offset again, frame after
                // frame.
                if ((Math.abs(verticalOffset) > 200) != appBarExpanded) {
                    return;
                }
                if (Math.abs(verticalOffset) > 200) {
                    appBarExpanded = false;
                    invalidateOptionsMenu();
                } else {
                    appBarExpanded = true;
                    invalidateOptionsMenu();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means profile events arrive only
        // while the screen is visible.
        AppBusManager.getInstance().register(updateProfileViewSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made while the picker or crop screens were open show
        // when the user returns.
        loadData();
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(updateProfileViewSubscriber);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This block takes the camera and gallery results for the avatar.
        // START_GET_FROM_CROPIMAGE_AVATAR also enters it, but the inner check skips it, so crop
        // results are handled by the image_path block below.
        if (requestCode == AVATAR_CAMERA || requestCode == AVATAR_GALLERY || requestCode == START_GET_FROM_CROPIMAGE_AVATAR) {
            if (resultCode == RESULT_OK) {
                PhotoMessage profileTmpPhoto;
                if (requestCode == AVATAR_CAMERA || requestCode == AVATAR_GALLERY) {
                    // The picker screens return the chosen file path under the "result" extra.
                    String imagePath = data.getStringExtra("result");

                    // The second argument is true only for camera shots; the returned PhotoMessage
                    // gives the cached local path and size used for both the preview and the crop.
                    profileTmpPhoto = ImageUtils.createImageCache(imagePath, requestCode == AVATAR_CAMERA);
                    Uri uri = (new Uri.Builder()).scheme("file").path(profileTmpPhoto.getLocalPath()).build();
                    // Resizing to the cached size, and handing over the old controller, lets
                    // mAvatar show the new image before it is cropped and uploaded.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(profileTmpPhoto.getWidth(), profileTmpPhoto.getHeight()))
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(mAvatar.getController())
                            .setImageRequest(request)
                            .build();
                    mAvatar.setController(controller);
                    mAvatar.refreshDrawableState();
                    mAvatar.requestLayout();
                    // Asks the crop screen for a 1:1 aspect; its result comes back under
                    // START_GET_FROM_CROPIMAGE_AVATAR.
                    ViewManager.showPageWithCropImage(this, CropImageActivity.class, START_GET_FROM_CROPIMAGE_AVATAR, profileTmpPhoto.getLocalPath(), 1, 1);
                }

            }

        }
        // The crop screen returns the cropped file under "image_path". A missing or empty path
        // fires nothing, so the stored avatar stays as it was.
        if (requestCode == START_GET_FROM_CROPIMAGE_AVATAR && resultCode == RESULT_OK
                && data != null && data.hasExtra("image_path")) {
            String imagePath = data.getStringExtra("image_path");

            if (!TextUtils.isEmpty(imagePath)) {
                new ChangeAvatarOperation(imagePath).fire();
            }
        }

        // Same rule for the cover: only a non-empty cropped path reaches ChangeCoverOperation.
        if (requestCode == START_GET_FROM_CROPIMAGE_COVER && resultCode == RESULT_OK
                && data != null && data.hasExtra("image_path")) {
            String imagePath = data.getStringExtra("image_path");

            if (!TextUtils.isEmpty(imagePath)) {
                new ChangeCoverOperation(imagePath).fire();
            }
        }

        // Cover picks get the same preview as the avatar, then a crop whose aspect follows the
        // screen.
        if (requestCode == COVER_CAMERA || requestCode == COVER_GALLERY) {
            if (resultCode == RESULT_OK) {
                String imagePath = data.getStringExtra("result");
                PhotoMessage profileTmpPhoto = ImageUtils.createImageCache(imagePath, requestCode == COVER_CAMERA);
                Uri uri = (new Uri.Builder()).scheme("file").path(profileTmpPhoto.getLocalPath()).build();
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(profileTmpPhoto.getWidth(), profileTmpPhoto.getHeight()))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(mCover.getController())
                        .setImageRequest(request)
                        .build();
                mCover.setController(controller);
                mCover.refreshDrawableState();
                mCover.requestLayout();
                int x, y;

                x = AppResManager.getInstance().getScreenWidth();
                y = AppResManager.getInstance().getScreenHeight();
                // Dividing both sides by their greatest common divisor gives the smallest ratio.
                // For a 1080 by 1920 screen the divisor is 120, so the crop gets 16 and 9, height
                // part first.
                int gcd = Utils.GCD(x, y);
                ViewManager.showPageWithCropImage(this, CropImageActivity.class, START_GET_FROM_CROPIMAGE_COVER, profileTmpPhoto.getLocalPath(), y / gcd, x / gcd);
            }
        }

    }

    /**
     * Fills every view from the session profile. Any empty field shows the not-set text, except
     * mood, which shows a prompt instead.
     */
    private void loadData() {
        // With no session or no profile there is nothing to show, so the screen closes after the
        // error snackbar.
        if (SessionManager.getInstance() == null || SessionManager.getInstance().getProfile() == null) {
            showSnackBar(R.string.system_error);
            finish();
            return;
        }

        Profile profile = SessionManager.getInstance().getProfile();
        // The avatar falls back in order: the avatar URI, then a drawable built from the name,
        // then one built from the phone number. With none of them, mAvatar keeps what it already
        // showed.
        if (StringUtils.isEmpty(profile.getAvatar())) {
            if (StringUtils.isEmpty(profile.getName())) {
                if (!StringUtils.isEmpty(profile.getTel())) {
                    mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(profile.getTel()));
                }
            } else {
                mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(profile.getName()));
            }
        } else {
            mAvatar.setImageURI(profile.getAvatar());
        }

        // The cover is replaced only when the profile has one; otherwise the layout's default
        // cover stays.
        if (!StringUtils.isEmpty(profile.getCover()))
            mCover.setImageURI(profile.getCover());

        mUserName.setText(profile.getName());

        // An empty mood shows a prompt to write one, instead of the not-set text used for the
        // other fields.
        if (StringUtils.isEmpty(profile.getMood())) {
            mMood.setText(getResources().getText(R.string.profile_write_mood));
        } else
            mMood.setText(profile.getMood());


        if (StringUtils.isEmpty(profile.getVnum())) {
            mVTID.setText(getString(R.string.profile_not_setting));
        } else
            mVTID.setText(profile.getVnum());

        if (StringUtils.isEmpty(profile.getTel())) {
            mPhone.setText(getString(R.string.profile_not_setting));
        } else
            mPhone.setText(profile.getTel());

        dayOfBirth = profile.getDob();


        // -7505 matches the initial field value and means no birth date here.
        if (dayOfBirth == -7505) {
            mDob.setText(getString(R.string.profile_not_setting));
        } else {
            mDob.setText(Utils.convertToMonthDayYearFormat(dayOfBirth));
        }

        // A null gender shows the not-set text; any value other than MALE or FEMALE shows the
        // neutral label.
        if (profile.getGender() == null) {
            mGender.setText(getString(R.string.profile_not_setting));
        } else if (profile.getGender() == Contact.Gender.MALE) {
            mGender.setText(R.string.profile_gender_male);
        } else if (profile.getGender() == Contact.Gender.FEMALE) {
            mGender.setText(R.string.profile_gender_female);
        } else {
            mGender.setText(R.string.profile_gender_non);
        }

        if (StringUtils.isEmpty(profile.getAddress())) {
            mAddress.setText(getString(R.string.profile_not_setting));
        } else
            mAddress.setText(profile.getAddress());

        // Codes map 0 to in a relationship, 1 to married, 2 to searching and 3 to alone, the same
        // codes execute writes back. -7505 shows the not-set text, and any other value leaves the
        // view as it was.
        if (profile.getRelationship() == -7505) {
            mRelative.setText(getString(R.string.profile_not_setting));
        } else if (profile.getRelationship() == 3) {
            mRelative.setText(getResources().getString(R.string.alone));
        } else if (profile.getRelationship() == 1) {
            mRelative.setText(getResources().getString(R.string.married));
        } else if (profile.getRelationship() == 2) {
            mRelative.setText(getResources().getString(R.string.searching));
        } else if (profile.getRelationship() == 0) {
            mRelative.setText(getResources().getString(R.string.inRelationship));
        }


    }

    private void changeName() {
        // The dialog opens with no preset text and a limit of MAX_COUNT_INPUT_NAME. onEdited only
        // updates the view, so nothing is saved until execute runs.
        EditTextDialog.init(getString(R.string.username), null, new OnEditDialogAction() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onEdited(String text) {
                // Trimming, then collapsing whitespace runs to single spaces, turns "  Ann   Lee "
                // into "Ann Lee"; the length and character checks apply to this cleaned value.
                String nameTrim = CharMatcher.WHITESPACE.trimFrom(text);
                String nameNew = CharMatcher.WHITESPACE.collapseFrom(nameTrim, ' ');

                if (TextUtils.isEmpty(nameNew)) {
                    ToastUtils.showShortToast(getBaseContext(), R.string.error_no_input);
                } else if (nameNew.length() > Constants.MAX_COUNT_INPUT_NAME) {
                    ToastUtils.showShortToast(getBaseContext(), getString(R.string.error_string_too_long, Constants.MAX_COUNT_INPUT_NAME));
                } else if (!Utils.isName(nameNew)) {
                    ToastUtils.showShortToast(getBaseContext(), R.string.error_string_special_characters);
                }else {
                    mUserName.setText(nameNew);
                }

            }
        }, Constants.MAX_COUNT_INPUT_NAME).show(getSupportFragmentManager(), "name");
    }

    /**
     * Mood input is capped at 1024 characters and rejected only when it is empty after cleaning.
     */
    private void changeMood() {
        EditTextDialog.init(getString(R.string.mood), null, new OnEditDialogAction() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onEdited(String text) {
                String nameTrim = CharMatcher.WHITESPACE.trimFrom(text);
                String nameNew = CharMatcher.WHITESPACE.collapseFrom(nameTrim, ' ');

                if (TextUtils.isEmpty(nameNew)) {
                    ToastUtils.showShortToast(getBaseContext(), R.string.error_no_input);
                } else {
                    mMood.setText(nameNew);
                }

            }
        }, 1024).show(getSupportFragmentManager(), "mood");
    }

    /**
     * Same flow as changeMood, writing to mAddress; a blank entry leaves the old address in the
     * view.
     */
    private void changeAddress() {
        EditTextDialog.init(getString(R.string.address), null, new OnEditDialogAction() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onEdited(String text) {
                String nameTrim = CharMatcher.WHITESPACE.trimFrom(text);
                String nameNew = CharMatcher.WHITESPACE.collapseFrom(nameTrim, ' ');

                if (TextUtils.isEmpty(nameNew)) {
                    ToastUtils.showShortToast(getBaseContext(), R.string.error_no_input);
                } else {
                    mAddress.setText(nameNew);
                }

            }
        }, 1024).show(getSupportFragmentManager(), "address");
    }

    private void changeGender() {
        final String[] array = new String[]{
                getString(R.string.profile_gender_male),
                getString(R.string.profile_gender_female),
                getString(R.string.profile_gender_non)
        };

        // Index 0 gives male, 1 female and anything else the neutral label, matching the array
        // order; execute later turns the label back into a Contact.Gender.
        AddingArrayDialog.init(array, new AddingArrayDialog.AddingArrayDialogListener() {
            @Override
            public void onAddingArrayDialogClick(int which, String item) {
                if (which == 0) {
                    mGender.setText(R.string.profile_gender_male);
                } else if (which == 1) {
                    mGender.setText(R.string.profile_gender_female);
                } else {
                    mGender.setText(R.string.profile_gender_non);
                }

            }
        }).show(getFragmentManager(), "gender");
    }

    private void changeRelative() {
        final String[] array = new String[]{
                getResources().getString(R.string.inRelationship),
                getResources().getString(R.string.married),
                getResources().getString(R.string.searching),
                getResources().getString(R.string.alone)


        };

        AddingArrayDialog.init(array, new AddingArrayDialog.AddingArrayDialogListener() {
            @Override
            public void onAddingArrayDialogClick(int which, String item) {
                // The array order makes each chosen index equal to the relationship code that
                // loadData reads and execute writes; for example, index 1 is married and code 1.
                mRelative.setText(array[which]);

            }
        }).show(getFragmentManager(), "gender");
    }


    private void changDOB() {
        // Seeded from dayOfBirth, which still holds -7505 when no birth date is set.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayOfBirth);
        // The layout's DatePicker is set to the same date with no listener; the dialog opened by
        // showDialog takes year, month and day through onCreateDialog.
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker.init(year, month, day, null);
        showDialog(DATE_DIALOG_ID);
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Only year, month and day are set, so the time of day comes from the current time
            // that getInstance returned.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // A rejected date keeps the previous dayOfBirth and text, even though year, month and
            // day already hold the new choice.
            if (!validDob(calendar.getTimeInMillis())) {
                ToastUtils.showShortToast(getBaseContext(),
                        getString(R.string.error_dob_too_small));
                return;
            }

            dayOfBirth = calendar.getTimeInMillis();
            mDob.setText(Utils.convertToMonthDayYearFormat(dayOfBirth));
        }
    };

    /**
     * Managed-dialog hook reached through showDialog; any id other than DATE_DIALOG_ID gets no
     * dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        datePickerListener,
                        year, month, day);
        }
        return null;
    }

    private UpdateProfileViewSubscriber updateProfileViewSubscriber = new UpdateProfileViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateProfileView(UpdateProfileViewEvent event) {
            if (SessionManager.getInstance() != null) {
                loadData();
            } else {
                AppLog.tagApp().detailWarning("something not good!!!");
            }
        }

    };

    // Valid only when the birth year is at least 13 years before the current year
    private boolean validDob(long dob) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dob);
        Calendar curr = Calendar.getInstance();
        curr.setTimeInMillis(System.currentTimeMillis());
        // Only years are compared. A birth date in December of the year 13 years back passes even
        // before that birthday comes; a January date 12 years back fails.
        return curr.get(Calendar.YEAR) - calendar.get(Calendar.YEAR) >= 13;
    }

    private void viewAvatar() {


    }

    @Override
    public void doAction(BaseActionFragment.ActionMessage actionMessage) {


    }

    @Override
    public void onClick(View v) {
        // Taps on views that have no case here, such as the cover, phone and done views, do
        // nothing.
        switch (v.getId()) {
            case R.id.profile_avatar:
                viewAvatar();
                break;
            case R.id.profile_avatar_edit:
                changeAvatar();
                break;
            case R.id.profile_name:
                changeName();
                break;
            case R.id.profile_mood:
                changeMood();
                break;
            case R.id.profile_address:
                changeAddress();
                break;
            case R.id.profile_edit:
                // The edit button is what saves: execute gathers all the edited values.
                execute();
                break;
            case R.id.profile_gender:
                changeGender();
                break;
            case R.id.profile_relative:
                changeRelative();
                break;
            case R.id.profile_dob:
                changDOB();
                break;
        }
    }

    /**
     * Builds a new Profile holding only the session id and the fields read back from the views,
     * then fires UpdateProfileOperation. SessionManager and its profile must be non-null here.
     */
    private void execute() {
        Profile profile = new Profile(SessionManager.getInstance().getProfile().getId());
        profile.setName(mUserName.getText().toString());
        profile.setMood(mMood.getText().toString());
        profile.setDob(dayOfBirth);
        // Gender is recovered by comparing the view text with the same localized labels; unmatched
        // text, such as the not-set text, becomes OTHERS.
        if (mGender.getText().toString().equals(getString(R.string.profile_gender_male))) {
            profile.setGender(Contact.Gender.MALE);
        } else if (mGender.getText().toString().equals(getString(R.string.profile_gender_female))) {
            profile.setGender(Contact.Gender.FEMALE);
        } else if (mGender.getText().toString().equals(getString(R.string.profile_gender_non))) {
            profile.setGender(Contact.Gender.OTHERS);
        } else {
            profile.setGender(Contact.Gender.OTHERS);
        }
        profile.setAddress(mAddress.getText().toString());

        // Relationship labels map back to codes 0 to 3; when none matches, as with the not-set
        // text, setRelationship is not called.
        if (getResources().getString(R.string.inRelationship).equals(mRelative.getText())) {
            profile.setRelationship(0);
        } else if (getResources().getString(R.string.searching).equals(mRelative.getText())) {
            profile.setRelationship(2);
        } else if (getResources().getString(R.string.married).equals(mRelative.getText())) {
            profile.setRelationship(1);
        } else if (getResources().getString(R.string.alone).equals(mRelative.getText())) {
            profile.setRelationship(3);
        }
        new UpdateProfileOperation(profile).fire();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The collapsed title shows once the menu exists and the bar is either collapsed or the
        // menu does not hold exactly one item; otherwise the avatar block shows and the title is
        // empty. Before onCreateOptionsMenu runs, collapsedMenu is null, so the avatar shows.
        boolean showCollapsedTitle = collapsedMenu != null && (!appBarExpanded || collapsedMenu.size() != 1);
        if (showCollapsedTitle) {
            mAvatarLayout.setVisibility(View.GONE);
            collapsingToolbar.setTitle(getString(R.string.about_profile));

        } else {
            mAvatarLayout.setVisibility(View.VISIBLE);
            collapsingToolbar.setTitle("");

        }
        return super.onPrepareOptionsMenu(collapsedMenu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // Kept so onPrepareOptionsMenu can check the item count.
        collapsedMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_settings:
                // The settings item opens the cover chooser.
                changeCover();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeAvatar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.menu_choose));

        // No item is preselected (-1). Picking one starts the permission request for camera or
        // gallery, then dismisses the dialog through mAlertDialog.
        builder.setSingleChoiceItems(choiceSet, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        requestTakePhotoPermission();
                        break;
                    case 1:
                        requestSendPhotoPermission();
                        break;
                }
                mAlertDialog.dismiss();
            }
        });
        // The listener dismisses through this field, so it must hold this dialog before the user
        // can click; changeCover reuses the same field.
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void requestTakePhotoPermission() {
        // From API level M, permissions are asked at runtime and the camera opens from
        // onRequestPermissionsResult; earlier levels open it straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, REQUEST_TAKE_PHOTO_PERMISSION);
        } else {
            ViewManager.showPageForResult(this, CameraActivity.class, AVATAR_CAMERA);
        }
    }

    private void requestSendPhotoPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, REQUEST_SEND_PHOTO_PERMISSION);
        } else {
            ViewManager.showPageForResult(this, GalleryActivity.class, AVATAR_GALLERY);
        }
    }

    /**
     * Unlike the avatar path, this chooser opens the camera or gallery without a runtime
     * permission request.
     */
    private void changeCover() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.menu_choose));

        builder.setSingleChoiceItems(choiceSet, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ViewManager.showPageForResult(ProfileActivity.this, CameraActivity.class, COVER_CAMERA);
                        break;
                    case 1:
                        ViewManager.showPageForResult(ProfileActivity.this, GalleryActivity.class, COVER_GALLERY);
                        break;
                }
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO_PERMISSION:
                // Only the first result is checked, which for this request is the camera
                // permission; the storage results after it do not decide whether the camera opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ViewManager.showPageForResult(this, CameraActivity.class, AVATAR_CAMERA);
                }
                break;
            case REQUEST_SEND_PHOTO_PERMISSION:
                // Here the first result is the write-storage permission, and it alone decides
                // whether the gallery opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ViewManager.showPageForResult(this, GalleryActivity.class, AVATAR_GALLERY);
                }
                break;
        }
    }


}
