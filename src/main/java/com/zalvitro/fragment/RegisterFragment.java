/*
 * Runs a sign-up form that collects email, names, password, postcode, birthday, experience level
 * and a favourite fish, checks them and sends a registration request. The returned user is handed
 * to the host activity through RegisterListener. When the launching intent's fb_registration extra
 * is true, the email, names and birthday are pre-filled from intent extras, and the token extra is
 * sent with the request. The favourite fish comes either from a picker activity or from a
 * random-fish request. Both paths flip a view switcher to show the fish and set favFishChecked,
 * which registration requires, and the cross button clears that flag. The birthday comes from a
 * date dialog whose result arrives in onActivityResult and is written as dd/MM/yyyy text.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.dialogs.ZalvitroDatePickerDialog;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.RandomFishRequest;
import com.zalvitro.request.RegisterRequest;
import com.zalvitro.util.InputValidator;
import com.zalvitro.volley.VolleyHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegisterFragment extends BaseFragment implements
        Response.Listener<User>, Response.ErrorListener, View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Host contract. onAttach enforces it so that onResponse can cast the activity without
     * checking.
     */
    public interface RegisterListener {
        public void onUserRegister(User user);
    }

    private static final String TAG_FOLLOWLESS_FRAGMENT = "followless";
    private static final String USER_FIRST_NAME = "user_first_name";
    private static final String USER_LAST_NAME = "user_last_name";
    private static final String FB_REGISTRATION = "fb_registration";
    private static final String USER_TOKEN = "token";
    private static final String USER_EMAIL = "email";
    private static final String USER_BIRTHDAY = "birthday";

    /**
     * The two request codes are 3005 and 3013. onActivityResult tells the date result and the
     * fish-picker result apart by these codes.
     */
    private static final int BASE_REQUEST_CODE = 3000;
    private static final int REQUEST_PICK_DATE = BASE_REQUEST_CODE + 5;
    private static final int REQUEST_PICK_FAVOURITE_FISH = BASE_REQUEST_CODE + 13;

    // For fb registration
    private TextView textEmail, textFirstName, textLastName;

    private TextView textPassword, textShowPassword, textPostCode,
            textBirthday, textFavouriteFishName, textFavouriteFish;
    private ImageView favouriteFishButton, favouriteFishButtonLucky, close;
    private RadioGroup radioGroupExperience;
    /**
     * Holds the label of the chosen experience, not a code. getInputUser lowercases it and
     * replaces spaces with underscores, so a label like "Some Text" is sent as "some_text".
     */
    private String textFishingExperience;
    private NetworkImageView fishPicture;
    private TextView join;

    private ProgressDialog progressDialog;
    private ViewSwitcher viewSwitcher;

    /**
     * Set together with favFishChecked by both fish paths. The cross clears only the flag, so this
     * may still hold an old fish while the flag is false.
     */
    private Fish favouriteFish = null;
    private boolean favFishChecked = false;
    /**
     * Read once in onCreateView from the intent. handleRegistration uses it to choose which
     * RegisterRequest constructor to call.
     */
    private boolean fbRegistration = false;

    /**
     * Handles the random-fish request started from the lucky button. Its errors go to this
     * fragment's onErrorResponse.
     */
    private Response.Listener<Fish> randomFishListener = new Response.Listener<Fish>() {

        @Override
        public void onResponse(Fish response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Flips the switcher from the pick buttons to the fish display. The cross reverses
            // this with showPrevious.
            viewSwitcher.showNext();

            indicateRequestStop();
            favouriteFish = response;
            textFavouriteFishName.setText(response != null ? response
                    .getNewName() : null);
            if (response.getImages().size() > 0) {
                fishPicture.setImageUrl(response.getImages().get(0),
                        VolleyHelper.getImageLoader(getActivity()));
            }

            // Marks a favourite as chosen, which handleRegistration requires before it sends
            // anything.
            favFishChecked = true;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than later, when onResponse casts the activity to
        // RegisterListener.
        if (!(activity instanceof RegisterListener)) {
            throw new IllegalStateException("Activity must implement " + RegisterListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Left empty, so the fragment adds no menu items of its own even though setHasOptionsMenu is
     * on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_join, container, false);

        textEmail = (TextView) v.findViewById(R.id.join_email);
        textEmail.requestFocus();
        textFirstName = (TextView) v.findViewById(R.id.join_first_name);
        textLastName = (TextView) v.findViewById(R.id.join_last_name);
        textPassword = (TextView) v.findViewById(R.id.join_password);
        textShowPassword = (TextView) v
                .findViewById(R.id.join_password_show_hide);
        textShowPassword.setOnClickListener(this);
        textPostCode = (TextView) v.findViewById(R.id.join_postcode);

        textBirthday = (TextView) v.findViewById(R.id.join_birthday);
        textBirthday.setOnClickListener(this);

        favouriteFishButton = (ImageView) v
                .findViewById(R.id.join_favourite_fish);
        favouriteFishButtonLucky = (ImageView) v
                .findViewById(R.id.join_favourite_fish_lucky);
        favouriteFishButton.setOnClickListener(this);
        favouriteFishButtonLucky.setOnClickListener(this);

        viewSwitcher = (ViewSwitcher) v.findViewById(R.id.join_view_switcher);
        fishPicture = (NetworkImageView) v
                .findViewById(R.id.join_favourite_fish_picture);
        fishPicture.setDefaultImageResId(R.drawable.fish_placeholder_big);
        textFavouriteFish = (TextView) v.findViewById(R.id.join_fav_fish_title);
        textFavouriteFish.setOnFocusChangeListener(this);
        textFavouriteFishName = (TextView) v
                .findViewById(R.id.join_favourite_fish_name);
        close = (ImageView) v.findViewById(R.id.join_favourite_fish_cross);
        close.setOnClickListener(this);

        // For fb registration
        fbRegistration = getActivity().getIntent().getBooleanExtra(
                FB_REGISTRATION, false);
        // With this flag set, the birthday extra must be present: equals is called on it directly.
        if (fbRegistration) {
            if (!getActivity().getIntent().getStringExtra(USER_BIRTHDAY)
                    .equals("")) {
                String birthday = getActivity().getIntent().getStringExtra(
                        USER_BIRTHDAY);
                // The extra's first two parts are swapped to fit dd/MM/yyyy. The third part is the
                // year only when it has at least two characters; otherwise the current year is
                // used. For example, "07/15/1990" gives "15/07/1990", and "07/15" gives "15/07/"
                // followed by the current year.
                String[] separated = birthday.split("/");

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                String dateOfBirth = separated[1]
                        + "/"
                        + separated[0]
                        + "/"
                        + (separated.length == 3 ? (separated[2].length() < 2 ? year
                                : separated[2])
                                : year);

                textBirthday.setText(dateOfBirth);
            }

            textEmail.setText(getActivity().getIntent().getStringExtra(
                    USER_EMAIL));
            textFirstName.setText(getActivity().getIntent().getStringExtra(
                    USER_FIRST_NAME));
            textLastName.setText(getActivity().getIntent().getStringExtra(
                    USER_LAST_NAME));
        }

        radioGroupExperience = (RadioGroup) v
                .findViewById(R.id.join_fishing_experience_radio);

        // Pre-selecting None with the matching label means textFishingExperience is never null,
        // even if the user never touches the radio group.
        RadioButton rd = (RadioButton) v.findViewById(R.id.radio_button_none);
        rd.setChecked(true);
        textFishingExperience = getString(R.string.fishing_experience_none);

        radioGroupExperience
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // The keyboard is hidden when the user moves from the text fields to the
                        // radio choices.
                        hideSoftKeyboard(getActivity());
                        switch (checkedId) {
                        case R.id.radio_button_none:
                            textFishingExperience = getString(R.string.fishing_experience_none);
                            break;

                        case R.id.radio_button_beginner:
                            textFishingExperience = getString(R.string.fishing_experience_beginner);
                            break;

                        case R.id.radio_button_intermediate:
                            textFishingExperience = getString(R.string.fishing_experience_intermediate);
                            break;

                        case R.id.radio_button_expert:
                            textFishingExperience = getString(R.string.fishing_experience_expert);
                            break;

                        // Any other id falls back to the None label, so the field always holds one
                        // of the four labels.
                        default:
                            textFishingExperience = getString(R.string.fishing_experience_none);
                            break;
                        }
                    }
                });

        join = (TextView) v.findViewById(R.id.join_join);
        join.setOnClickListener(this);

        return v;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
        // The fish title can take focus. When it does, the keyboard is hidden, since that row has
        // no text to type.
        case R.id.join_fav_fish_title:
            if (hasFocus) {
                hideSoftKeyboard(getActivity());
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Volley matches the tag by equality, so this cancels queued requests whose tag is the
        // BaseRequest class object. Any pending registration or random-fish callback is then not
        // delivered.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created lazily and reused by both the registration and the random-fish requests.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Waits until the activity exists, then opens the keyboard on the email field that
        // onCreateView focused.
        showKeyboard(textEmail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for action_register, so other items are passed on to other handlers.
        boolean success = false;
        if (R.id.action_register == item.getItemId()) {
            success = true;
            handleRegistration();
        }
        return success;
    }

    private User getInputUser() {
        // First and last names are trimmed and joined with one space, so " Ann " and "Lee" become
        // "Ann Lee". The other fields are sent exactly as typed.
        final String name = textFirstName.getText().toString().trim() + " "
                + textLastName.getText().toString().trim();
        User user = new User();
        user.setName(name);
        user.setEmail(textEmail.getText().toString());
        user.setPassword(textPassword.getText().toString());
        user.setPostcode(textPostCode.getText().toString());
        user.setDateOfBirth(textBirthday.getText().toString());
        user.setFavouriteFish(favouriteFish);
        user.setFishingExperience(textFishingExperience.toLowerCase(Locale.US)
                .replace(" ", "_"));
        return user;
    }

    private void handleRegistration() {
        final InputValidator validator = new InputValidator(getActivity());
        // The chained checks yield one overall result from validate(). A field check that fails
        // leaves validFormInput false.
        boolean validFormInput = validator
                .isValidInputEmail(textEmail, R.string.wrong_email)
                .isValidInputText(textLastName, R.string.wrong_last_name)
                .isValidInputText(textPassword, R.string.wrong_password)
                .isMinLength(textBirthday, 1,
                        R.string.wrong_date_of_birth)
                .isValidInputText(textPassword,
                        R.string.wrong_password_confirm)
                .isEqual(textEmail, textEmail,
                        R.string.wrong_email_not_match).validate();

        // `!!!favFishChecked` is just `!favFishChecked`, and `&` on two booleans gives the same
        // result as `&&`. The fish error is shown only when all other fields pass; in every other
        // case it is cleared.
        if (!!!favFishChecked & validFormInput) {
            validFormInput = false;
            textFavouriteFish.setError(getString(R.string.wrong_favourite_fish));
            textFavouriteFish.requestFocus();
        } else {
            textFavouriteFish.setError(null);
        }

        if (validFormInput) {
            indicateRequestStart();
            RegisterRequest request;

            // Only the fb path passes the token extra to the request.
            if (fbRegistration) {
                request = new RegisterRequest(getActivity(), getInputUser(),
                        getActivity().getIntent().getStringExtra(USER_TOKEN),
                        this, this);
            } else {
                request = new RegisterRequest(getActivity(), getInputUser(),
                        this, this);
            }
            VolleyHelper.getQueue(getActivity()).add(request);
            // The dialog is shown after the request is queued. onResponse, onErrorResponse and
            // onPause each dismiss it.
            showProgressDialog();
        }
    }

    @Override
    public void onResponse(User response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        indicateRequestStop();
        ((RegisterListener) getActivity())
                .onUserRegister(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The dialog is dismissed first, then error handling is delegated to BaseFragment.
        super.onErrorResponse(error);
    }

    @Override
    public void onClick(View v) {
        Intent startActivity = null;
        int startActivityRequestCode = -1;
        switch (v.getId()) {

        case R.id.join_password_show_hide:
            SpannableString content;

            // The state is read from the link's own label. If it reads "show", the password
            // becomes plain text and the label switches to "hide"; otherwise the password is
            // masked again.
            if (((TextView) v)
                    .getText()
                    .toString()
                    .equals(getActivity().getResources().getString(
                            R.string.join_password_show))) {
                content = new SpannableString(getActivity().getResources()
                        .getString(R.string.join_password_hide));
                // The underline is re-applied each time because setText replaces the whole styled
                // content.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                ((TextView) v).setText(content);

                textPassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                ((EditText) textPassword).setSelection(textPassword.getText()
                        .length());

            } else {
                content = new SpannableString(getActivity().getResources()
                        .getString(R.string.join_password_show));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                ((TextView) v).setText(content);

                textPassword.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                ((EditText) textPassword).setSelection(textPassword.getText()
                        .length());
            }
            break;

        case R.id.join_birthday:
            // The dialog opens on the birthday currently shown, or on today if that text does not
            // parse. Because this fragment is its target, the chosen date comes back through
            // onActivityResult with REQUEST_PICK_DATE.
            final ZalvitroDatePickerDialog dateDialog = ZalvitroDatePickerDialog
                    .newInstance(fromStringToDate(((TextView) v).getText()
                            .toString()));

            dateDialog.setTargetFragment(this, REQUEST_PICK_DATE);
            dateDialog.show(getFragmentManager(), "ZalvitroDatePickerDialog");
            break;

        case R.id.join_favourite_fish:
            hideSoftKeyboard(getActivity());

            // Only the intent is prepared here. The launch happens after the switch, with
            // REQUEST_PICK_FAVOURITE_FISH as the request code.
            startActivity = PickerActivity.getLaunchIntent(getActivity(), FishFragment.class,
                    null, getString(R.string.add_catch_pick_fish_ab_title));
            startActivity.putExtra(TAG_FOLLOWLESS_FRAGMENT, true);

            startActivityRequestCode = REQUEST_PICK_FAVOURITE_FISH;
            break;

        case R.id.join_favourite_fish_lucky:
            hideSoftKeyboard(getActivity());

            // The success reply goes to randomFishListener and a failure to onErrorResponse. The
            // same progress dialog covers the wait.
            indicateRequestStart();
            RandomFishRequest request = new RandomFishRequest(getActivity(),
                    randomFishListener, this);

            VolleyHelper.getQueue(getActivity()).add(request);
            showProgressDialog();
            break;

        case R.id.join_favourite_fish_cross:
            hideSoftKeyboard(getActivity());

            // Clearing the flag makes registration demand a fish again, even though favouriteFish
            // still holds the old one.
            favFishChecked = false;

            viewSwitcher.showPrevious();
            break;

        case R.id.join_join:
            hideSoftKeyboard(getActivity());
            handleRegistration();

            break;
        }

        // Only the favourite-fish case sets an intent, so the other cases launch nothing.
        if (startActivity != null) {
            startActivityForResult(startActivity, startActivityRequestCode);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so there is nothing to hide.
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focused
                .getWindowToken(), 0);
    }

    private Date fromStringToDate(String dateString) {
        Date birthday = new Date();

        // Uses the default locale. For example, "15/07/1990" parses to 15 July 1990, while empty
        // or malformed text returns the current date and time.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            birthday = format.parse(dateString);
        } catch (ParseException e) {
            // unparsable text falls back to the current date
        }

        return birthday;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TableRow.LayoutParams p = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PICK_DATE:
                // -1 marks a missing extra. If any of the three is missing, the birthday text is
                // left unchanged.
                int year = data.getIntExtra("year_result", -1);
                int month = data.getIntExtra("month_result", -1);
                int day = data.getIntExtra("day_result", -1);

                if (year != -1 && month != -1 && day != -1) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    // Calendar months start at zero, so year 1990, month 6 and day 15 produce
                    // "15/07/1990".
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);

                    String myFormat = "dd/MM/yyyy";
                    // Locale.US keeps the digits ASCII, so fromStringToDate can parse the text
                    // back when the dialog reopens.
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat,
                            Locale.US);

                    textBirthday.setText(sdf.format(c.getTime()));
                }
                break;

            case REQUEST_PICK_FAVOURITE_FISH:
                // Flips to the fish display, mirroring what the random-fish listener does on
                // success.
                viewSwitcher.showNext();

                // The picker returns the chosen Fish as a parcelable under "picker_result".
                Fish newFavouriteFish = data.getParcelableExtra("picker_result");
                favouriteFish = newFavouriteFish;
                textFavouriteFishName
                        .setText(newFavouriteFish != null ? newFavouriteFish
                                .getNewName() : null);
                if (newFavouriteFish.getImages().size() > 0) {
                    fishPicture.setImageUrl(newFavouriteFish.getImages().get(0),
                            VolleyHelper.getImageLoader(getActivity()));
                }

                // As with a random fish, this marks the favourite as chosen so registration can
                // proceed.
                favFishChecked = true;
                break;

            default:
                break;
            }
        }
    }
}
