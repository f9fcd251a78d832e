/*
 * Shows a form for a person's names, gender, birth and death dates and places, age, note and
 * photo, and saves it either as a new person or as an edit of an existing one. onCreate reads the
 * "mode" extra and the static update flag to set the title, the default gender and face, and, when
 * editing, to fill the fields from the Person passed in the intent. Dates are typed into separate
 * day, month and year boxes or chosen in date pickers that share one Calendar. Saving runs
 * submitDataforAddperson, which builds a Person and passes it to addPerson. addPerson writes it
 * through MainActivity's static tables, links it to the selected tree node, refreshes the tree
 * lists and finishes the activity.
 */
package in.renrotia.renroTiaLite.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.Relations;
import in.renrotia.renroTiaLite.database.TablePersons;
import in.renrotia.renroTiaLite.database.TableRelations;
import in.renrotia.renroTiaLite.helper.CommonHandler;
import in.renrotia.renroTiaLite.helper.MinMaxFilter;
import in.renrotia.renroTiaLite.helper.RoundImage;
import in.renrotia.renroTiaLite.helper.RoundedRectImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as its own click listener for the two date-picker buttons; the gender radios and the photo
 * view get separate listeners.
 */
public class AddPersonActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the Person from the "NodePerson" extra when editing or adding a relative; in the add
     * path it is replaced by the newly built Person just before saving.
     */
    private Person person;
    public EditText input_birthdate, input_fname, input_midname, input_lastname, input_birthplace, input_age, input_note, input_deathdate, input_deathplace;
    /**
     * Starts as "male" but is overwritten at save time with the visible text of whichever radio
     * button is checked.
     */
    public String gender = "male";
    public String photo;
    LinearLayout deathlabel;
    public RoundedRectImageView imageView;
    private RadioGroup group;
    private RadioButton radio_male, radio_female, radio_others;
    /**
     * Holds the cropped bitmap loaded in onActivityResult; it is encoded at save only when
     * isphotochanged is true, so it is otherwise ignored.
     */
    Bitmap thepic = null;
    /**
     * Replaced in onCreate by the "mode" extra, which can be null; a null mode with update false
     * gives the "update" title, reads the intent's Person, and adds no relation on save.
     */
    public String mode = "addperson";
    /**
     * Static parent ids read only when mode is "addchild"; a value of 0 means that parent link is
     * skipped.
     */
    public static int fatherId;
    public static int motherId;
    private boolean isFirstPerson = false;
    public boolean isAlive = true;
    ImageButton imgBtn_birthdate, imgBtn_deathdate;
    SwitchCompat AliveSwitch;
    LinearLayout linear_death;
    private boolean isphotochanged;
    ActionBar actionBar;
    /**
     * myCalendar is shared by both date pickers and by the edit prefill, so whichever date was
     * written into it last is where either picker opens; minDateCalendar is the pickers' lower
     * bound.
     */
    Calendar myCalendar, minDateCalendar;
    /**
     * Static switch between editing and adding; addPerson sets it back to false after an edit is
     * saved, so the next opening defaults to adding.
     */
    public static boolean update = false;
    /**
     * Static flags that pick the title, gender and face in "addsibling" mode; isBrother is checked
     * first, and with neither set the title is left unchanged.
     */
    public static boolean isBrother = false, isSister = false;

    AutoCompleteTextView auto_day, auto_month, auto_year, auto_day_death, auto_month_death, auto_year_death;
    /**
     * Last id taken from the shared-preferences counter in addPerson; it is also the id used for
     * the new relations.
     */
    int personid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person);

        actionBar = getSupportActionBar();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        myCalendar = Calendar.getInstance();
        minDateCalendar = Calendar.getInstance();
        // Lower bound for both date pickers, 1500 years before today, so old ancestors can be
        // chosen.
        minDateCalendar.add(Calendar.YEAR, -1500);

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        // The intent's Person is needed when editing and for relative modes; "addspouse" reads its
        // sex below, so that mode depends on the extra being present.
        if (update || !Objects.equals(mode, "addperson")) {
            person = (Person) intent.getSerializableExtra("NodePerson");
        }

        //Chekcing whether the person is first person in the tree.
        if (Objects.equals(mode, "addperson")) {
            // Only the "addperson" mode carries IsFirstPerson; "1" marks the person who becomes
            // the tree root in addPerson.
            isFirstPerson = intent.getStringExtra("IsFirstPerson").equals("1");
        }

        group = findViewById(R.id.gender);
        radio_male = findViewById(R.id.male);
        radio_female = findViewById(R.id.female);
        radio_others = findViewById(R.id.others);
        radio_male.setOnClickListener(maleListener);
        radio_female.setOnClickListener(femaleListener);
        radio_others.setOnClickListener(othersListener);

        input_fname = findViewById(R.id.input_firstname);
        input_midname = findViewById(R.id.input_middilename);
        input_lastname = findViewById(R.id.input_lastname);
        input_birthdate = findViewById(R.id.input_birthdate);
        input_birthplace = findViewById(R.id.input_birthplace);
        input_deathdate = findViewById(R.id.input_deathdate);
        input_deathplace = findViewById(R.id.input_deathplace);
        AliveSwitch = findViewById(R.id.switch_compat);
        input_age = findViewById(R.id.input_age);
        deathlabel = findViewById(R.id.deathlabel);
        imageView = findViewById(R.id.photo);
        input_note = findViewById(R.id.input_note);
        auto_year = findViewById(R.id.autoyear);
        auto_month = findViewById(R.id.automonth);
        auto_day = findViewById(R.id.autoday);
        auto_day_death = findViewById(R.id.autoday_death);
        auto_month_death = findViewById(R.id.automonth_death);
        auto_year_death = findViewById(R.id.autoyear_death);
        linear_death = findViewById(R.id.lineardeath);

        imgBtn_birthdate = findViewById(R.id.select_birthdate);
        imgBtn_deathdate = findViewById(R.id.select_deathdate);

        // Gives focus to the main layout rather than to the first text field when the form opens.
        findViewById(R.id.mainLayout).requestFocus();

        AliveSwitch.setSwitchPadding(40);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v);
            }
        });

        //auto complete year and setting min and max values
        ArrayList<String> years = new ArrayList<>();
        // Year suggestions run from 100 up to the current year, e.g. 100, 101, ... up to this
        // year, as strings for the dropdown.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 100; i <= thisYear; i++) {
            years.add(Integer.toString(i));
        }
        // Day and month boxes accept 0–31 and 0–12, and year boxes 1 up to the current year, as
        // bounded by MinMaxFilter; the death boxes use the same bounds.
        auto_day.setFilters(new InputFilter[]{new MinMaxFilter("0", "31")});
        auto_month.setFilters(new InputFilter[]{new MinMaxFilter("0", "12")});
        auto_year.setFilters(new InputFilter[]{new MinMaxFilter("1", String.valueOf(thisYear))});

        auto_day_death.setFilters(new InputFilter[]{new MinMaxFilter("0", "31")});
        auto_month_death.setFilters(new InputFilter[]{new MinMaxFilter("0", "12")});
        auto_year_death.setFilters(new InputFilter[]{new MinMaxFilter("1", String.valueOf(thisYear))});

        auto_day.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the day holds two characters, focus jumps to the month box and the keyboard
                // is kept visible, e.g. typing "1" then "2" moves on after "12"; one digit stays
                // put.
                int count = auto_day.getText().toString().length();
                if (count == 2) {
                    if (auto_month.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        auto_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same auto-advance as the day box: a two-character month moves focus to the year
                // box.
                int count = auto_month.getText().toString().length();
                if (count == 2) {
                    if (auto_year.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        auto_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // One year adapter serves both the birth and the death year boxes; a threshold of 1 shows
        // suggestions after the first typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, years);
        auto_year.setAdapter(adapter);
        auto_year_death.setAdapter(adapter);
        auto_year.setThreshold(1);
        auto_year_death.setThreshold(1);

        // Month and day suggestions come from string-array resources, again shared between the
        // birth and death boxes.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.months_array));
        auto_month.setAdapter(adapter2);
        auto_month_death.setAdapter(adapter2);
        auto_month_death.setThreshold(1);
        auto_month.setThreshold(1);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.days_array));
        auto_day.setAdapter(adapter3);
        auto_day_death.setAdapter(adapter3);
        auto_day_death.setThreshold(1);
        auto_day.setThreshold(1);

        auto_day_death.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Death-date counterpart of the birth day watcher: two characters move focus to
                // the death month.
                int count = auto_day_death.getText().toString().length();
                if (count == 2) {
                    if (auto_month_death.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        auto_month_death.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two characters in the death month move focus to the death year box.
                int count = auto_month_death.getText().toString().length();
                if (count == 2) {
                    if (auto_year_death.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        // All four date controls route clicks to onClick below, but only the two picker buttons
        // have a case in its switch.
        input_birthdate.setOnClickListener(this);
        input_deathdate.setOnClickListener(this);
        imgBtn_deathdate.setOnClickListener(this);
        imgBtn_birthdate.setOnClickListener(this);

        //Setting ToolBar menu with title.
        if (actionBar != null) {
            // Titles and preset genders apply only when adding; in edit mode the title is always
            // the update text and the gender comes from the stored person.
            if (!update) {
                if (mode != null) {
                    switch (mode) {
                        case "addperson":
                            actionBar.setTitle(R.string.text_addperson);
                            break;
                        case "addfather":
                            actionBar.setTitle(R.string.text_addfather);
                            radio_male.setChecked(true);
                            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maleface));
                            break;
                        case "addmother":
                            radio_female.setChecked(true);
                            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.femaleface));
                            actionBar.setTitle(R.string.text_addmother);
                            break;
                        case "addspouse":
                            // A spouse defaults to the opposite gender of the selected person, and
                            // "Others" to "Others"; a sex matching none of these three leaves the
                            // title and radios unchanged.
                            if (Objects.equals(person.getSex(), "Female")) { // If selected spouse is female, then new spouse will be male.
                                actionBar.setTitle(getString(R.string.imgbtn_addhusband));
                                radio_male.setChecked(true);
                                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maleface));
                            }
                            if (Objects.equals(person.getSex(), "Male")) {// If selected spouse is male, then new spouse will be female.
                                actionBar.setTitle(getString(R.string.imgbtn_addwife));
                                radio_female.setChecked(true);
                                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.femaleface));
                            }
                            if (Objects.equals(person.getSex(), "Others")) { // If selected spouse is other. then new spouse will be other.
                                actionBar.setTitle(getString(R.string.text_addspouse));
                                radio_others.setChecked(true);
                                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.othersface));
                            }
                            break;
                        case "addchild":
                            actionBar.setTitle(R.string.text_addchild);
                            break;
                        case "addsibling":
                            // The sibling's gender comes from the static isBrother/isSister flags
                            // rather than the intent.
                            if (isBrother) {
                                actionBar.setTitle(R.string.add_brother);
                                radio_male.setChecked(true);
                                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maleface));
                            } else if (isSister) {
                                actionBar.setTitle(R.string.add_sister);
                                radio_female.setChecked(true);
                                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.femaleface));
                            }
                            break;
                        // Unknown mode strings fall back to the add-person title with the male
                        // face, but no radio is checked.
                        default:
                            actionBar.setTitle(R.string.text_addperson);
                            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maleface));
                            break;
                    }

                } else {
                    actionBar.setTitle(R.string.text_update);
                }
            } else {
                actionBar.setTitle(R.string.text_update);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        //Functionality of switch, to make whether person is dead or alive.
        AliveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch checked means alive. Turning it on clears the death date text, its day,
                // month and year, and place and hides the death section; turning it off shows it
                // again.
                if (AliveSwitch.isChecked()) {
                    isAlive = true;
                    input_deathdate.setText("");
                    auto_day_death.setText("");
                    auto_month_death.setText("");
                    auto_year_death.setText("");
                    input_deathplace.setText("");
                    linear_death.setVisibility(View.GONE);
                    input_deathplace.setVisibility(View.GONE);
                    deathlabel.setVisibility(View.GONE);
                } else {
                    isAlive = false;
                    linear_death.setVisibility(View.VISIBLE);
                    input_deathplace.setVisibility(View.VISIBLE);
                    deathlabel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Edit mode prefills every field from the stored person; the fields are only written here,
        // and saving rebuilds a Person from the widgets.
        if (update && person != null) {
            input_fname.setText(person.getFirstName());
            input_midname.setText(person.getMiddleName());
            input_lastname.setText(person.getLastName());

            if (person.getSex().equals("Male"))
                radio_male.setChecked(true);
            if (person.getSex().equals("Female"))
                radio_female.setChecked(true);
            if (person.getSex().equals("Others"))
                radio_others.setChecked(true);

            // Stored dates shorter than 9 characters are treated as missing; a full date like
            // "05-03-1950" becomes "05/03/1950" and splits into "05", "03" and "1950".
            String birthdate = person.getBirthDate();
            if (birthdate.length() < 9)
                birthdate = "";
            if (birthdate != null && !TextUtils.isEmpty(birthdate)) {
                birthdate = birthdate.replace("-", "/");
                String[] bDate = birthdate.split("/");
                String birthday = bDate[0];
                String birthmonth = bDate[1];
                String birthyear = bDate[2];

                // Raising the threshold above any text length keeps the programmatic setText from
                // being enough to filter, so no suggestion dropdown opens; the threshold is
                // restored to 1 afterwards.
                auto_day.setThreshold(1000);
                auto_day.setText(birthday);
                auto_day.setThreshold(1);
                auto_month.setThreshold(1000);
                auto_month.setText(birthmonth);
                auto_month.setThreshold(1);
                auto_year.setThreshold(1000);
                auto_year.setText(birthyear);
                auto_year.setThreshold(1);

                int day = Integer.parseInt(birthday);
                int month = Integer.parseInt(birthmonth);
                int year = Integer.parseInt(birthyear);
                // The calendar is set to the stored birth date so a picker opens there; Calendar
                // months are 0-based, hence month - 1 (e.g. "03" becomes 2).
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month - 1);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);

            }

            // An empty stored photo keeps whatever image the layout already shows.
            if (!Objects.equals(person.getPhoto(), ""))
                imageView.setImageBitmap(CommonHandler.getBitmapFromString(person.getPhoto()));

            input_birthplace.setText(person.getBirthplace());
            input_age.setText(person.getAge());

            // Same length check and split as the birth date; when both dates exist, the death date
            // overwrites myCalendar, so the birth picker then opens on the death date.
            String deathdate = person.getDeathDate();
            if (deathdate.length() < 9)
                deathdate = "";
            if (deathdate != null && !TextUtils.isEmpty(deathdate)) {
                deathdate = deathdate.replace("-", "/");
                String[] dDate = deathdate.split("/");
                String deathday = dDate[0];
                String deathmonth = dDate[1];
                String deathyear = dDate[2];

                auto_day_death.setThreshold(1000);
                auto_day_death.setText(deathday);
                auto_day_death.setThreshold(1);
                auto_month_death.setThreshold(1000);
                auto_month_death.setText(deathmonth);
                auto_month_death.setThreshold(1);
                auto_year_death.setThreshold(1000);
                auto_year_death.setText(deathyear);
                auto_year_death.setThreshold(1);

                int day = Integer.parseInt(deathday);
                int month = Integer.parseInt(deathmonth);
                int year = Integer.parseInt(deathyear);
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month - 1);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);

            }

            input_deathplace.setText(person.getDeathPlace());

            // Alive is stored as the string "1"; any other value, including null, means deceased
            // and reveals the death fields.
            isAlive = Objects.equals(person.getIsAlive(), "1");
            AliveSwitch.setChecked(isAlive);

            // Setting the switch programmatically does not run its click listener, so the
            // visibility and the cleared death fields are applied here by hand.
            if (AliveSwitch.isChecked()) {
                isAlive = true;

                input_deathdate.setText("");
                input_deathplace.setText("");
                input_deathdate.setVisibility(View.GONE);
                input_deathplace.setVisibility(View.GONE);
                deathlabel.setVisibility(View.GONE);
            } else {
                isAlive = false;
                linear_death.setVisibility(View.VISIBLE);
                input_deathdate.setVisibility(View.VISIBLE);
                input_deathplace.setVisibility(View.VISIBLE);
                deathlabel.setVisibility(View.VISIBLE);
            }

            input_note.setText(person.getNote());

            // Focus goes to the first name, but the keyboard is kept hidden so the prefilled form
            // is seen whole.
            if (input_fname.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            CommonHandler.hideSoftKeyboard(AddPersonActivity.this);
        }

    }

    /**
     * Copies the calendar into the three birth boxes after a picker choice, e.g. 7 March 1950
     * formats as "07/03/1950" and splits into "07", "03", "1950"; then it moves focus to the birth
     * place.
     */
    private void updateBirthDate() {
        // With three y's the year prints at its full length (at least three digits), so 1950 stays
        // "1950" and the split yields three parts.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy", Locale.US);

        String date = sdf.format(myCalendar.getTime());
        String[] birthday = date.split("/");
        String day = birthday[0];
        String month = birthday[1];
        String year = birthday[2];
        auto_day.setText(day);
        auto_month.setText(month);
        auto_year.setText(year);

        if (input_birthplace.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Death-date twin of updateBirthDate: fills the three death boxes from the calendar and moves
     * focus to the death place.
     */
    private void updateDeathDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy", Locale.US);

        String date = sdf.format(myCalendar.getTime());
        String[] deathdate = date.split("/");
        String day_death = deathdate[0];
        String month_death = deathdate[1];
        String year_death = deathdate[2];
        auto_day_death.setText(day_death);
        auto_month_death.setText(month_death);
        auto_year_death.setText(year_death);

        if (input_deathplace.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Writes the calendar date into input_birthdate, then re-parses it in dashed form to compute
     * an age with CommonHandler.calculateAge; on a parse error the stack trace is printed and the
     * age field keeps its old value.
     */
    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy", Locale.US);

        input_birthdate.setText(sdf.format(myCalendar.getTime()));
        String dobvalue = input_birthdate.getText().toString().replace("/", "-");

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        Date dobnew = null;
        try {
            dobnew = sdf1.parse(dobvalue);
            String age = String.valueOf(CommonHandler.calculateAge(dobnew));
            input_age.setText(age);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the calendar date into input_deathdate in the same day/month/year form, without
     * computing an age.
     */
    private void updateLabel1() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy", Locale.US);

        input_deathdate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Starts picking and cropping a square photo.
     */
    public void onSelectImageClick(View view) {
        // The crop screen forces a 1:1 frame and resizes the output to exactly 300 by 300 pixels;
        // its result comes back through onActivityResult under CropImage's request code.
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setRequestedSize(300, 300, CropImageView.RequestSizeOptions.RESIZE_EXACT)
                .setAspectRatio(1, 1)
                .start(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Other request codes are ignored; the crop result is unpacked only for CropImage's
            // own code.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageView.setImageURI(result.getUri());
                // Setting this flag makes save encode thepic and stops the gender radios from
                // replacing the picked photo with a default face.
                isphotochanged = true;
                Uri resultUri = result.getUri();
                try {
                    // On an IOException only the stack trace is printed, so thepic keeps its
                    // previous value while the view already shows the new image.
                    thepic = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A cancelled crop matches neither branch and leaves the current photo as it was.
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's close icon behaves like the back button, discarding the form without
        // saving.
        onBackPressed();
        return true;
    }


    /**
     * Swaps in the default male face only while adding and before a photo has been picked, so
     * edits and cropped photos are never overwritten.
     */
    private View.OnClickListener maleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!update && !isphotochanged) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maleface));
            }
        }
    };


    /**
     * Same rule as maleListener, with the female default face.
     */
    private View.OnClickListener femaleListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!update && !isphotochanged) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.femaleface));
            }
        }
    };

    /**
     * Same rule as maleListener, with the default face for "Others".
     */
    private View.OnClickListener othersListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!update && !isphotochanged) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.othersface));
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        if (item.getItemId() == R.id.action_save) {
            // Saving may finish the activity or stop early on a validation toast; either way false
            // is returned, as for any other menu item.
            submitDataforAddperson();
            return false;
        }

        return false;
    }


    /**
     * Reads every field, normalises the dates, chooses the photo, validates the name and gender,
     * then builds a Person and passes it to addPerson in edit or add mode.
     */
    public void submitDataforAddperson() {
        String firstName = input_fname.getText().toString();
        String middleName = input_midname.getText().toString();
        String lastName = input_lastname.getText().toString();

        String birthdate_day = auto_day.getText().toString().trim();
        String birthdate_month = auto_month.getText().toString().trim();
        String birthdate_year = auto_year.getText().toString().trim();
        // A day or month that is empty or longer than two characters becomes "01", e.g. day ""
        // with month "7" and year "1950" gives "01/7/1950".
        if (birthdate_day.length() != 1 && birthdate_day.length() != 2)
            birthdate_day = "01";
        if (birthdate_month.length() != 1 && birthdate_month.length() != 2)
            birthdate_month = "01";
        String birthDate = "";
        // A date is kept only when the year has exactly four characters; "950" or an empty year
        // drops the whole date to "", whatever the day and month hold.
        if (birthdate_year.length() == 4) // Atleast birth year should contain 4 digits.
            birthDate = birthdate_day + "/" + birthdate_month + "/" + birthdate_year;

        String birthPlace = input_birthplace.getText().toString();

        String deatdate_day = auto_day_death.getText().toString().trim();
        String deatdate_month = auto_month_death.getText().toString().trim();
        String deatdate_year = auto_year_death.getText().toString().trim();
        if (deatdate_day.length() != 1 && deatdate_day.length() != 2)
            deatdate_day = "01";
        if (deatdate_month.length() != 1 && deatdate_month.length() != 2)
            deatdate_month = "01";
        String deaDate = "";
        if (deatdate_year.length() == 4)
            deaDate = deatdate_day + "/" + deatdate_month + "/" + deatdate_year;
        // The alive flag is stored as "1" or "0", the same strings read back in onCreate.
        String isalive = isAlive ? "1" : "0";
        if (deaDate.length() == 2) {
            deaDate = "";
        }
        String deathPlace = input_deathplace.getText().toString();
        String age = input_age.getText().toString();
        String note = input_note.getText().toString();

        // A typed age wins; only when the age box is empty and both dates exist is the age
        // computed from birth to death with CommonHandler.calculateAgeFromTo. A parse error leaves
        // the age empty.
        if (TextUtils.isEmpty(age) && birthDate.length() > 2 && deaDate.length() > 2) {
            String birthDateText = birthDate.replace("/", "-");
            String deathDateText = deaDate.replace("/", "-");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
            try {
                age = String.valueOf(CommonHandler.calculateAgeFromTo(sdf1.parse(birthDateText), sdf1.parse(deathDateText)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        String encodedImage = "";
        imageView.buildDrawingCache();

        // Picked photo, stored photo or default face by gender.
        if (isphotochanged) {
            encodedImage = Base64.encodeToString(CommonHandler.getBytesFromBitmap(thepic), Base64.NO_WRAP);
        } else if (update) {
            Bitmap updateImage = CommonHandler.getBitmapFromString(person.getPhoto());
            encodedImage = Base64.encodeToString(CommonHandler.getBytesFromBitmap(updateImage), Base64.NO_WRAP);
        } else if (radio_male.isChecked()) {
            Bitmap maleImage = BitmapFactory.decodeResource(getResources(), R.drawable.maleface);
            encodedImage = Base64.encodeToString(CommonHandler.getBytesFromBitmap(maleImage), Base64.NO_WRAP);
        } else if (radio_female.isChecked()) {
            Bitmap femaleImage = BitmapFactory.decodeResource(getResources(), R.drawable.femaleface);
            encodedImage = Base64.encodeToString(CommonHandler.getBytesFromBitmap(femaleImage), Base64.NO_WRAP);
        } else {
            Bitmap othersImage = BitmapFactory.decodeResource(getResources(), R.drawable.othersface);
            encodedImage = Base64.encodeToString(CommonHandler.getBytesFromBitmap(othersImage), Base64.NO_WRAP);
        }

        String selectedGender = "";
        int count = group.getChildCount();

        // Takes the text of the first checked radio in the group as the gender, so the saved value
        // is the button's label; the loop casts every child of the group to RadioButton.
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.isChecked()) {
                gender = rb.getText().toString();
                selectedGender = rb.getText().toString();
                break;
            }
        }

        // A name is required only in the sense that first and last names may not both be empty; a
        // middle name alone is rejected and focus returns to the first name.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            Toast.makeText(this, getString(R.string.err_btn_submit), Toast.LENGTH_SHORT).show();
            if (input_fname.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return;
        }

        // Validation comes after the photo encoding above, so a rejected save still spends that
        // work but saves nothing.
        if (selectedGender.equals("")) {
            Toast.makeText(this, "Please select a gender!", Toast.LENGTH_SHORT).show();
            return;
        }


        if (update) {
            if (person == null) {
                return;
            }

            // Edit keeps the stored root flag, id and visibility and replaces every other field
            // with the form's values.
            Person person_update = new Person(person.getIsRoot(), person.getId(), firstName, middleName,
                    lastName, gender, encodedImage, birthDate, birthPlace, age, person.getVisible(), isalive, deaDate, deathPlace, note);
            addPerson(person_update, true);
        } else {
            // Root flag and id start at 0 and visibility at "1"; addPerson sets the real root flag
            // and assigns the id from the shared-preferences counter.
            person = new Person(0, 0, firstName, middleName,
                    lastName, gender, encodedImage, birthDate, birthPlace, age, "1", isalive, deaDate, deathPlace, note);
            CommonHandler.hideSoftKeyboard(AddPersonActivity.this);
            addPerson(person, false);
        }
    }

    /**
     * Writes the person through MainActivity's static tables and refreshes the static tree lists,
     * so MainActivity must have set them up. For edits it also updates the header when the person
     * is the root; for adds it assigns an id and creates relations.
     */
    private void addPerson(Person newPerson, boolean isUpDate) {
        CommonHandler.hideSoftKeyboard(AddPersonActivity.this);

        if (isUpDate) {
            // The static flag is reset before the database write so the next opening of this
            // screen defaults to adding.
            update = false;
            // Updating the person in TablePersons db.
            MainActivity.tablePersons.update(newPerson);
            MainActivity.customTreeView.personList = MainActivity.tablePersons.getAllPersons(false);
            MainActivity.customTreeView.famTree.addPicture(newPerson);
            MainActivity.isTreeUpdate = true;

            // Editing the root person also refreshes the header name and rounded photo, when those
            // views exist; the name joins first, middle and last with single spaces, so an empty
            // middle name leaves two spaces.
            if (newPerson.getIsRoot() == 1) {
                if (MainActivity.username != null && MainActivity.userimage != null) {
                    MainActivity.username.setText(newPerson.getFirstName() + " " + newPerson.getMiddleName() + " " + newPerson.getLastName());
                    Bitmap bitmap = CommonHandler.getBitmapFromString(newPerson.getPhoto());

                    RoundImage roundedImage = new RoundImage(bitmap);
                    MainActivity.userimage.setImageDrawable(roundedImage);
                }
            }

            this.finish();
        } else {
            // Without a tree view nothing is saved and the activity stays open.
            if (MainActivity.customTreeView == null) {
                return;
            }

            // Setting id to root node if person is the first/root node.
            if (isFirstPerson && Objects.equals(mode, "addperson")) {
                newPerson.setIsRoot(1);
            } else {
                newPerson.setIsRoot(0);
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

            // updating Incremental Id for person.
            SharedPreferences.Editor edt = pref.edit();
            // Ids come from an "ID" counter in the default shared preferences, e.g. stored 4 gives
            // the new person id 5 and stores 5; apply writes in the background but later reads of
            // the same preferences already see 5.
            personid = pref.getInt("ID", 0);
            personid++;
            edt.putInt("ID", personid);
            edt.apply();

            // Adding ID to person object.
            newPerson.setId(personid);

            // The tables are created on demand in case MainActivity has not made them yet.
            if (MainActivity.tablePersons == null) {
                MainActivity.tablePersons = new TablePersons(this);
            }
            if (MainActivity.tableRelations == null) {
                MainActivity.tableRelations = new TableRelations(this);
            }

            // Adding new person in TablePersons db.
            MainActivity.tablePersons.InsertData(newPerson);

            // Adding new relation in TableRelations db.
            if (!Objects.equals(mode, "addperson")) {
                if (Objects.equals(mode, "addchild")) {
                    if (fatherId != 0) {
                        // For a child, the child's id goes first and the parent's second, with
                        // "addfather" or "addmother" as the type; this is the reverse order from
                        // the other modes below.
                        Relations newRelation = new Relations(personid, fatherId, "addfather");
                        MainActivity.tableRelations.createRelation(newRelation);
                    }

                    if (motherId != 0) {
                        Relations newRelation = new Relations(personid, motherId, "addmother");
                        MainActivity.tableRelations.createRelation(newRelation);
                    }

                    // making relation between child and its siblings.
                    if (fatherId != 0 && motherId != 0) {
                        // Siblings are looked up only when both parents are known, through a fresh
                        // TableRelations instance rather than MainActivity's.
                        TableRelations tableRelations = new TableRelations(this);
                        ArrayList<Integer> siblingsList = new ArrayList<>(tableRelations.gtSiblingsListForChild(fatherId, motherId));

                        // Build relations with siblings.
                        for (int siblingId : siblingsList) {
                            // The check keeps the new child from being linked to itself, since its
                            // parent relations were inserted just above.
                            if (siblingId != personid) {
                                // The existing sibling id goes first and the new child's id
                                // second, with "addsibling" as the relation type.
                                Relations newRelation = new Relations(siblingId, personid, "addsibling");
                                MainActivity.tableRelations.createRelation(newRelation);
                            }
                        }
                    }
                } else {
                    if (MainActivity.customTreeView != null && MainActivity.customTreeView.nodeId != null) {
                        if (mode != null) {
                            // For other modes the selected node's id, parsed from its string form,
                            // goes first, the new person second, and the mode string is the
                            // relation type, e.g. ("12", 5, "addspouse") gives a relation from 12
                            // to 5.
                            Relations newRelation = new Relations(Integer.parseInt(MainActivity.customTreeView.nodeId), personid, mode);
                            MainActivity.tableRelations.createRelation(newRelation);
                        }
                    }
                }
            }

            // The tree view's lists are reloaded from the database so the new person and relations
            // are drawn; isTreeUpdate tells MainActivity to redraw.
            MainActivity.customTreeView.personList = MainActivity.tablePersons.getAllPersons(true);
            MainActivity.customTreeView.relationsList = MainActivity.tableRelations.getAllRelations();

            if(MainActivity.customTreeView.famTree != null)
                MainActivity.customTreeView.famTree.addPicture(newPerson);
            MainActivity.isTreeUpdate = true;
            this.finish();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.select_birthdate:
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    // The picker reports a 0-based month, which is stored as is, so the calendar
                    // and the formatted text agree (March arrives as 2 and prints "03").
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateBirthDate();
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(this, listener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The picker cannot go earlier than minDateCalendar, 1500 years before today.
                dialog.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
                dialog.show();

                break;

            case R.id.select_deathdate:
                DatePickerDialog.OnDateSetListener listener1 = new DatePickerDialog.OnDateSetListener() {
                    // Same as the birth picker, but the chosen date fills the death boxes; it also
                    // moves myCalendar, so the next birth picker opens on this date.
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDeathDate();
                    }
                };

                DatePickerDialog dialog1 = new DatePickerDialog(this, listener1, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog1.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
                dialog1.show();

                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden each time the screen comes back to the front, matching the hidden
        // state set when editing.
        CommonHandler.hideSoftKeyboard(AddPersonActivity.this);
    }
}
