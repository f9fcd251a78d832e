/*
 * Static helpers for the family-tree app. They convert images between Base64 text, PNG bytes and
 * bitmaps, do age and date-string arithmetic with SimpleDateFormat, hide the soft keyboard and
 * show two themed alert dialogs. They also hold the tree logic: BuildNodeData links people and
 * relation records into Node objects rooted at one person. BFS, isRootLinked and ifIsOneOfSpouse
 * walk the relations held by MainActivity.customTreeView to find which ids belong with a selected
 * person. BFS calls ifIsOneOfSpouse first and isRootLinked for each candidate neighbour, so all
 * three read the same shared relations list, each through its own copy.
 */
package in.renrotia.renroTiaLite.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.renrotia.renroTiaLite.CustomTreeView;
import in.renrotia.renroTiaLite.Item;
import in.renrotia.renroTiaLite.LogUtil;
import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.Node;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.Relations;
import in.renrotia.renroTiaLite.renroTiaApp;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonHandler {
    /**
     * Package name of the app, also the id placed in updateUrl.
     */
    public static final String APP_PNAME = "in.renrotia.renroTiaLite";
    /**
     * Store link built once from APP_PNAME and opened by redirectStore.
     */
    private static String updateUrl = "market://details?id=" + APP_PNAME;
    /**
     * Cached side length in pixels for person thumbnails; 0 means not yet computed, and
     * getBitmapFromStringperson fills it on its first call.
     */
    private static int scaledWidth;

    /**
     * PNG is lossless, so the quality argument of 100 does not change the output; the result is
     * the full encoded image.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * Decodes Base64 text with the DEFAULT flags; Android's Base64.decode throws
     * IllegalArgumentException on malformed input rather than returning null.
     */
    public static byte[] getBytesFromString(String string) {
        return Base64.decode(string, Base64.DEFAULT);
    }

    /**
     * BitmapFactory returns null when the decoded bytes are not a supported image, so callers must
     * handle a null bitmap.
     */
    public static Bitmap getBitmapFromString(String string) {
        byte[] imageByte = getBytesFromString(string);
        return BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
    }

    public static Bitmap getBitmapFromStringperson(String string) {
        if (scaledWidth == 0) {
            // Converts 80 dp to pixels for the current screen, e.g. density 2.0 gives 160 px; it
            // is computed once and reused for every later call.
            scaledWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, renroTiaApp.getContext().getResources().getDisplayMetrics());
        }

        byte[] imageByte = getBytesFromString(string);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        if (bitmap == null)
            return null;
        // Scales to a square of scaledWidth by scaledWidth with filtering, so the source aspect
        // ratio is not kept.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledWidth, true);
        // createScaledBitmap hands back the source itself when it already has that size.
        if (resizedBitmap != bitmap)
            bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Whole years from birthDate to now: the year difference, lowered by one if this year's
     * birthday has not yet come.
     */
    public static int calculateAge(Date birthDate) {
        int years = 0;

        Calendar dob = Calendar.getInstance();
        dob.setTime(birthDate);

        Calendar currentTime = Calendar.getInstance();

        // Example: born 20 Aug 1990, today 10 Mar 2024 gives 34, then the month check lowers it to
        // 33.
        years = currentTime.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Calendar.MONDAY has the same int value as Calendar.MONTH, so this get reads the month
        // field.
        if (currentTime.get(Calendar.MONDAY) < dob.get(Calendar.MONDAY)) {
            years--;
        } else if (currentTime.get(Calendar.MONDAY) == dob.get(Calendar.MONDAY)) {
            if (currentTime.get(Calendar.DATE) < dob.get(Calendar.DATE)) {
                years--;
            }
        }
        return years;
    }

    /**
     * Whole years between birthDate and parseDate, using the same birthday rule as calculateAge
     * but against a given end date.
     */
    public static int calculateAgeFromTo(Date birthDate, Date parseDate) {
        int years;

        Calendar dob = Calendar.getInstance();
        dob.setTime(birthDate);

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(parseDate);

        // Rejects an end date earlier than the birth date before any subtraction, so the result is
        // never negative.
        if (dob.after(currentTime)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }

        years = currentTime.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Example: born 15-06-2000, end 14-06-2020 gives 20; months are equal and day 15 > 14, so
        // the result is 19.
        if (dob.get(Calendar.MONTH) > currentTime.get(Calendar.MONTH)) {
            years--;
        } else if (dob.get(Calendar.MONTH) == currentTime.get(Calendar.MONTH)) {
            if (dob.get(Calendar.DATE) > currentTime.get(Calendar.DATE)) {
                years--;
            }
        }
        return years;
    }

    public static int calculateAge(String birthDate) {
        Date parse = null;
        // Expects text such as "05-03-1990"; if parsing fails, parse stays null and that null is
        // passed on to calculateAge(Date).
        final String OLD_FORMAT = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);


        try {
            parse = sdf.parse(birthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calculateAge(parse);
    }

    //convert date from one format to another format
    public static String getDateString(String outgoingDate, String currentFormat, String DesiredFormat) {
        // Parses with currentFormat and re-formats with DesiredFormat, e.g. "2020-01-31" with
        // "yyyy-MM-dd" to "dd-MM-yyyy" gives "31-01-2020"; on a parse failure it returns null.
        Date date = null;
        String returndate = null;
        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
        SimpleDateFormat sdf1 = new SimpleDateFormat(DesiredFormat);

        try {
            date = sdf.parse(outgoingDate);
            returndate = sdf1.format(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return returndate;
    }

    /**
     * Hides the keyboard through the focused view's window token when a view has focus; otherwise
     * it marks the window's soft input as always hidden.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window soft-input flag is the fallback when the input method service is not
            // available.
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            else
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } else {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    /**
     * Wraps the list in a one-element list, so the JSONArray's index 0 is the whole list;
     * getString(0) reads that element, and if that throws, the text of the whole outer array is
     * returned instead.
     */
    public static String ArraytoString(List<String[]> database) {
        String stringdatabase = "";

        JSONArray jsnObj = new JSONArray(Arrays.asList(database));
        try {
            stringdatabase = jsnObj.getString(0);
        } catch (JSONException e) {
            stringdatabase = jsnObj.toString();
        }

        return stringdatabase;
    }

    /**
     * Builds the dialog from the application context with the shared alertdialog_layout view and
     * fixed English texts.
     */
    public static void showOutoffMemoryDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(renroTiaApp.getContext(), R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) renroTiaApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.alertdialog_layout, null);
        TextView title = view.findViewById(R.id.msg_title);
        TextView messege = view.findViewById(R.id.message);
        title.setText("Out of memory");
        messege.setText("Out of memory. Please try to relaunch the app");
        alertDialogBuilder.setView(view);
        // The only button dismisses the dialog and starts MainActivity through the application
        // context.
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(renroTiaApp.getContext(), MainActivity.class);
                        renroTiaApp.getContext().startActivity(intent);
                    }
                });
        // Neither Back nor a touch outside closes it, so the positive button is the only way out.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show() must come before getButton, because the dialog's buttons exist only once it has
        // been created and shown; without it positiveButton would be null.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Stretches the positive button to the full width and centres it; its layout params are
        // cast to the LinearLayout kind.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        positiveButton.setLayoutParams(layoutParams);
    }

    /**
     * Creates one Node per person, keyed by id, then applies each relation to link them. It
     * returns the node stored under the root's id.
     */
    public static Node BuildNodeData(Person personRoot, List<Person> people, List<Relations> relation) {
        Item item;
        int id, id1;
        Map<Integer, Node> lookup = new HashMap<>();

        Node rootNode, nodeTo, nodeFrom;
        String name, name1, type;

        //code for make root
        id = personRoot.getId();
        name = personRoot.getFirstName() + " " + personRoot.getMiddleName() + " " + personRoot.getLastName();
        item = new Item(id);
        item.setId(String.valueOf(id));
        item.setName(name);
        item.setPhoto(id);
        rootNode = new Node(item);
        // The root goes into lookup first, so a person in people with the same id replaces it, and
        // that replacement is the node returned.
        lookup.put(id, rootNode);

        // The second sort is stable, so after both sorts the list is in from order, with ties kept
        // in to order; the caller's list is reordered in place.
        Collections.sort(relation, new Comparator<Relations>() {
            @Override
            public int compare(Relations o1, Relations o2) {
                return (o1.getTo() - o2.getTo());
            }
        });
        Collections.sort(relation, new Comparator<Relations>() {
            @Override
            public int compare(Relations o1, Relations o2) {
                return (o1.getFrom() - o2.getFrom());
            }
        });

        // Each person gets a fresh Item and Node; a repeated id keeps only the last node for that
        // id.
        for (Person persons : people) {
            id1 = persons.getId();
            name1 = persons.getFirstName() + " " + persons.getMiddleName() + " " + persons.getLastName();
            Item item1 = new Item(id1);
            item1.setId(String.valueOf(id1));
            item1.setName(name1);
            item1.setPhoto(id1);
            Node node = new Node(item1);
            lookup.put(id1, node);
        }


        // Both ids of every relation must be keys in lookup, or nodeTo or nodeFrom is null when
        // dereferenced below.
        for (Relations relations : relation) {
            nodeTo = lookup.get(relations.getTo());
            nodeFrom = lookup.get(relations.getFrom());
            type = relations.getType();
            switch (type) {

                // The from person becomes the father of the to person, and MOTHER_OF works the
                // same way with SetMother.
                case "FATHER_OF":
                    LogUtil.debug("OthersList" + " Set father ", nodeTo.item.getName() + " " + nodeFrom.item.getName());
                    nodeTo.SetFather(nodeFrom);
                    break;

                case "MOTHER_OF":
                    LogUtil.debug("OthersList" + " Set mother ", nodeTo.item.getName() + " " + nodeFrom.item.getName());
                    nodeTo.SetMother(nodeFrom);
                    break;

                case "SIBLINGS_OF":
                    LogUtil.debug("OthersList" + " Add sibling ", nodeTo.item.getName() + " " + nodeFrom.item.getName());
                    // For siblings the link is added on the from node, the reverse of the parent
                    // cases.
                    nodeFrom.AddSibling(nodeTo);
                    break;

                case "SPOUSE_OF":

                    // Scans the to node's spouses by parsed id and adds the from node only when it
                    // is not there yet, so a repeated SPOUSE_OF pair links once.
                    List<Node> nodespouses = nodeTo.getSpouse();
                    int i;
                    for (i = 0; i < nodespouses.size(); i++)
                        if (Integer.parseInt(nodespouses.get(i).item.GetId()) == relations.getFrom())
                            break;

                    if (i == nodespouses.size()) {
                        LogUtil.debug("OthersList" + " Add spouse ", nodeTo.item.getName() + " " + nodeFrom.item.getName());
                        nodeTo.AddSpouse(nodeFrom);
                    }
                    break;

                default:
                    break;
            }
        }
        return lookup.get(id);
    }

    /**
     * Level-by-level walk over relations in both directions from selectedId, collecting ids
     * connected to it. The walk does not pass through the root.
     */
    public static List<Integer> BFS(int selectedId) {
        CustomTreeView customTreeView = MainActivity.customTreeView;
        List<Relations> relationsList = new ArrayList<>(customTreeView.relationsList);
        List<Integer> visited = new ArrayList<>();
        List<Integer> front = new ArrayList<>();
        List<Integer> neighbour = new ArrayList<>();
        List<Integer> linkedPerson = new ArrayList<>();
        Relations relations = null;
        int from, to;
        Person root;
        root = customTreeView.GetRootPerson();
        if (root != null) {
            int rootId = root.getId();
            // Selecting the root returns every person's id in personList order.
            if (rootId == selectedId) {
                for (Person person : customTreeView.personList) {
                    linkedPerson.add(person.getId());
                }
                return linkedPerson;
            }

            // A spouse-side result with more than one id replaces the general walk.
            List<Integer> spousePerson = ifIsOneOfSpouse(selectedId);
            if (spousePerson.size() > 1) {
                return spousePerson;
            }

            linkedPerson = new ArrayList<>();

            // selectedId is the first id in the result and the starting frontier.
            visited.add(selectedId);
            front.add(selectedId);
            linkedPerson.add(selectedId);

            while (!front.isEmpty()) {
                neighbour = new ArrayList<>();


                for (int i = 0; i < relationsList.size(); i++) {
                    relations = relationsList.get(i);
                    from = relations.getFrom();
                    to = relations.getTo();
                    // An edge is followed in either direction when it leaves the frontier toward
                    // an id not yet seen. Edges leaving the root are skipped, as are targets that
                    // isRootLinked says the root reaches by another route.
                    if (front.contains(from) && !visited.contains(to) && !neighbour.contains(to)) {
                        if (from != rootId && !isRootLinked(rootId, to, from))
                            neighbour.add(to);
                    }
                    if (front.contains(to) && !visited.contains(from) && !neighbour.contains(from)) {
                        if (to != rootId && !isRootLinked(rootId, from, to))
                            neighbour.add(from);
                    }
                }

                // The new level's ids become both seen and collected, then form the next frontier;
                // the loop ends when a level adds nothing.
                visited.addAll(neighbour);
                linkedPerson.addAll(neighbour);
                front = neighbour;
            }
        }
        return linkedPerson;
    }


    /**
     * Walks outward from selectedId (the root, as BFS passes it) and returns true when it can
     * reach from through an edge whose other end is not to. The to, from and selectedId ids are
     * never added to a frontier.
     */
    @SuppressLint("UseSparseArrays")
    public static boolean isRootLinked(int selectedId, int from, int to) {
        List<Relations> relationsList = new ArrayList<>();
        relationsList.addAll(MainActivity.customTreeView.relationsList);

        List<Integer> visited = new ArrayList<>();
        List<Integer> front = new ArrayList<>();
        List<Integer> neighbour = new ArrayList<>();
        visited.add(selectedId);
        front.add(selectedId);
        Relations relations;
        int to1, from1;
        // When the candidate is the start id itself the answer is true, so BFS never steps onto
        // the root.
        if (selectedId == from)
            return true;

        boolean isRootlinked = false;

        while (!front.isEmpty()) {
            neighbour = new ArrayList<>();

            for (int i = 0; i < relationsList.size(); i++) {
                relations = relationsList.get(i);
                from1 = relations.getFrom();
                to1 = relations.getTo();
                // Since from is never queued as a neighbour, an edge into from falls to the else
                // branch, which ends the search when the frontier end is not to.
                if (front.contains(from1) && !visited.contains(to1) && !neighbour.contains(to1) && to1 != to && to1 != selectedId && to1 != from) {
                    neighbour.add(to1);
                } else if (front.contains(from1) && !visited.contains(to1)) {
                    if (from1 != to && to1 == from) {
                        isRootlinked = true;
                        break;
                    }
                }
                // The same test with the edge read in the reverse direction.
                if (front.contains(to1) && !visited.contains(from1) && !neighbour.contains(from1) && from1 != to && from1 != selectedId && from1 != from) {
                    neighbour.add(from1);
                } else if (front.contains(to1) && !visited.contains(from1)) {
                    if (to1 != to && from1 == from) {
                        isRootlinked = true;
                        break;
                    }
                }
            }
            // The inner break only leaves the for loop, so this check stops the outer walk too.
            if (isRootlinked)
                break;
            visited.addAll(neighbour);
            front = neighbour;
        }

        return isRootlinked;
    }


    /**
     * Finds the selected person's first spouse and checks whether that spouse has more than one
     * SPOUSE_OF relation. If not, it returns that spouse's up-to-one partner ids; otherwise it
     * walks from selectedId without passing through the spouse.
     */
    @SuppressLint("UseSparseArrays")
    public static List<Integer> ifIsOneOfSpouse(int selectedId) {
        List<Relations> relationsList = new ArrayList<>(MainActivity.customTreeView.relationsList);
        List<Integer> visited = new ArrayList<>();
        List<Integer> front = new ArrayList<>();
        List<Integer> neighbour = new ArrayList<>();
        List<Integer> spouseList = new ArrayList<>();
        List<Integer> linkedPerson;
        Relations relations = null;
        int from, to;
        String type;
        int spouseId = 0;

        // Only the first SPOUSE_OF relation starting at selectedId is taken.
        Iterator<Relations> iterator = relationsList.iterator();
        while (iterator.hasNext()) {
            relations = iterator.next();
            from = relations.getFrom();
            to = relations.getTo();
            type = relations.getType();
            if (from == selectedId) {
                if (type.equals("SPOUSE_OF")) {
                    spouseId = to;
                    break;
                }
            }
        }
        // Collection stops as soon as two partners are found, since only "more than one" matters.
        for (Relations relations1 : relationsList) {
            from = relations1.getFrom();
            to = relations1.getTo();
            type = relations1.getType();
            if (from == spouseId && type.equals("SPOUSE_OF")) {
                spouseList.add(to);
            }
            if (spouseList.size() > 1)
                break;
        }
        // Returns a list of size 0 or 1, which BFS ignores because it needs more than one id.
        if (spouseList.size() <= 1)
            return spouseList;

        linkedPerson = new ArrayList<>();
        front.add(selectedId);
        visited.add(selectedId);
        // Marking the spouse as seen keeps the walk on the selected person's side of the shared
        // spouse.
        visited.add(spouseId);
        linkedPerson.add(selectedId);

        while (!front.isEmpty()) {
            neighbour = new ArrayList<>();

            for (int i = 0; i < relationsList.size(); i++) {
                relations = relationsList.get(i);
                from = relations.getFrom();
                to = relations.getTo();
                if (front.contains(from) && !visited.contains(to) && !neighbour.contains(to)) {
                    neighbour.add(to);
                }
                if (front.contains(to) && !visited.contains(from) && !neighbour.contains(from)) {
                    neighbour.add(from);
                }
            }
            visited.addAll(neighbour);
            linkedPerson.addAll(neighbour);
            front = neighbour;
        }
        return linkedPerson;
    }

    /**
     * The remainder of division by Integer.MAX_VALUE fits in a non-negative int, so the cast keeps
     * the value unchanged.
     */
    public static int currentTimeMillis() {
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    //method to check if now is at or past the given date plus the given number of days
    public static boolean isAfterDays(String reqTime, int days) {
        // Converts days to hours, e.g. 2 days gives 48.
        int milli = (days * 24);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date req = null;
        try {
            // If reqTime does not match the pattern, req stays null and reqObj keeps the current
            // time.
            req = sdf.parse(reqTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Current instance
        Calendar nowObj = Calendar.getInstance();
        //Instance with request time
        Calendar reqObj = Calendar.getInstance();
        if (req != null)
            reqObj.setTime(req);
        //Add the given days to request time
        long reqInMillis = reqObj.getTimeInMillis();
        // Hours are turned into milliseconds, e.g. 48 × 60 × 60 × 1000 = 172,800,000 ms added to
        // the request time.
        reqInMillis = reqInMillis + (milli * 60 * 60 * 1000L);
        long nowInMillis = nowObj.getTimeInMillis();
        return nowInMillis >= reqInMillis;
    }

    //method to check date is greater then or equals to another date
    public static boolean isGreaterThen(String lastreadtime, String currentime) {
        // Parses both strings with the same pattern and returns true when currentime is at or
        // after lastreadtime.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date req = null, now = null;
        try {
            req = sdf.parse(lastreadtime);
            now = sdf.parse(currentime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Instance with request time
        Calendar reqObj = Calendar.getInstance();
        //Current instance
        Calendar nowObj = Calendar.getInstance();
        // If either string fails to parse, both calendars keep the instants at which they were
        // created, with reqObj created first.
        if (req != null && now != null) {
            reqObj.setTime(req);
            nowObj.setTime(now);
        }
        long reqInMillis = reqObj.getTimeInMillis();
        long nowInMillis = nowObj.getTimeInMillis();
        return nowInMillis >= reqInMillis;


    }

    //convert time in millisecond to date string format
    public static String MilliSecondToDateTime(long time) {
        Date date1;
        String readabletime = "";
        try {

            date1 = new Date(time);
            // When formatting, a three-letter year field still prints the full year, e.g. 2021.
            SimpleDateFormat simple = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            readabletime = simple.format(date1);
        } catch (Exception e) {

        }

        return readabletime;
    }

    /**
     * Opens the store page for APP_PNAME; the NEW_TASK flag lets a context that is not an Activity
     * start it.
     */
    private static void redirectStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the "cannot remove" dialog from string resources; its button only dismisses it, and
     * unlike the memory dialog it stays cancelable.
     */
    public static void CannotDeleteDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.alertdialog_layout, null);
        TextView title = view.findViewById(R.id.msg_title);
        TextView messege = view.findViewById(R.id.message);
        title.setText(R.string.can_not_remove_dialog_title);
        messege.setText(R.string.cannotremove_dialog_message);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Shown before getButton for the same reason as in showOutoffMemoryDialog.
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        positiveButton.setLayoutParams(layoutParams);
    }

    /**
     * Steps totalCount back by 15 without going below count. Examples: (40, 10) gives 25, (20, 10)
     * gives 10, and (5, 10) is returned unchanged as 5.
     */
    public static int getindex(int totalCount, int count) {
        if (totalCount >= count) {
            if (totalCount < (count + 15)) {
                totalCount = count;
            } else totalCount = totalCount - 15;
        }

        return totalCount;
    }

    /**
     * Gives totalCount - count when totalCount <= count, so zero or negative, e.g. (5, 10) gives
     * -5; otherwise it gives count, e.g. (20, 10) gives 10.
     */
    public static int getindexMessage(int totalCount, int count) {
        return (totalCount <= count) ? totalCount - count : count;
    }

    /**
     * Same stepping rule as getindex: back 15, but not below count.
     */
    public static int getindexNotification(int totalCount, int count) {
        if (totalCount >= count) {
            if (totalCount < (count + 15)) {
                totalCount = count;
            } else totalCount = totalCount - 15;
        }

        return totalCount;
    }
}
