/*
 * Reads and writes the persons table, where each row holds an Id column, a Data column with
 * thirteen Person fields packed as a JSON array, and a visible column. Most public methods wrap
 * their work in Connect and Close and use the static sqLiteDatabase inherited from
 * DatabaseHandler. insert and update write the thirteen slots in one fixed order, and getPerson,
 * getAllPersons and getRootPerson parse them back by index, so these five methods must keep that
 * order in step. Deleting a person also clears the matching connectedpersons row and hands the id
 * to TableRelations.
 */
package in.renrotia.renroTiaLite.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import in.renrotia.renroTiaLite.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class TablePersons extends DatabaseHandler {

    /**
     * Used only by delete, which passes it the id and the database handle opened there.
     */
    private TableRelations tableRelations;
    /**
     * getAllPersons needs this to read preferences, show toasts and relaunch MainActivity when it
     * runs out of memory.
     */
    private Context mContext;

    public TablePersons(Context mContext) {
        super(mContext);
        tableRelations = new TableRelations(mContext);
        this.mContext = mContext;
    }

    /**
     * Works as an upsert: insert asks isExist and then either rewrites the row with that Id or
     * adds a new one, so saving the same Id twice leaves one row.
     */
    public void InsertData(Person person) {
        Connect();
        insert(person, sqLiteDatabase);
        Close();
    }

    private void insert(Person person, SQLiteDatabase sqLiteDatabase) {
        // An existing Id takes the update path, which rewrites Id and Data but leaves the visible
        // column unchanged.
        if (isExist(person.getId())) {
            update(person);
        } else {

            ContentValues values = new ContentValues();
            // Data slots, read back by index below: 0 IsRoot, 1 FirstName, 2 MiddleName, 3
            // LastName, 4 Sex, 5 Photo, 6 BirthDate, 7 Birthplace, 8 Age, 9 IsAlive, 10 DeathDate,
            // 11 DeathPlace, 12 Note. The JSON array quotes and escapes each field; a null field
            // is written as null, e.g. [1,"Ann",null,...], and reads back as that four-letter
            // string.
            String data = new JSONArray(Arrays.asList(person.getIsRoot(),
                    person.getFirstName(),
                    person.getMiddleName(),
                    person.getLastName(),
                    person.getSex(),
                    person.getPhoto(),
                    person.getBirthDate(),
                    person.getBirthplace(),
                    person.getAge(),
                    person.getIsAlive(),
                    person.getDeathDate(),
                    person.getDeathPlace(),
                    person.getNote())).toString();
            // Id is kept in its own column so the WHERE Id lookups and deletes never parse Data.
            // Visible sits outside the JSON so updateVisible can set it alone.
            values.put("Id", person.getId());
            values.put("Data", data);
            values.put("visible", person.getVisible());
            sqLiteDatabase.insert("persons", null, values);
        }
    }

    /**
     * Builds the same thirteen-slot array as insert. Both methods must keep the slot order that
     * the readers parse by index, and the row is matched on Id.
     */
    public void update(Person person) {
        Connect();
        ContentValues c = new ContentValues();
        String data = new JSONArray(Arrays.asList(person.getIsRoot(),
                person.getFirstName(),
                person.getMiddleName(),
                person.getLastName(),
                person.getSex(),
                person.getPhoto(),
                person.getBirthDate(),
                person.getBirthplace(),
                person.getAge(),
                person.getIsAlive(),
                person.getDeathDate(),
                person.getDeathPlace(),
                person.getNote())).toString();
        c.put("Id", person.getId());
        c.put("Data", data);
        // The WHERE text is built from the int Id, so no bind arguments are passed; this uses the
        // same static handle that Connect sets up.
        TablePersons.sqLiteDatabase.update("persons", c, "Id = " + person.getId(), null);
        Close();
    }

    /**
     * Each element is a pair: index 0 holds the Id as text and index 1 holds the new visible
     * value. For example, {"7","0"} writes "0" to row 7. Integer.parseInt throws
     * NumberFormatException for a non-numeric id.
     */
    public void updateVisible(final List<String[]> person) {
        Connect();
        sqLiteDatabase.beginTransaction();
        for (String[] data : person) {
            String id = data[0];
            String visible = data[1];

            ContentValues c = new ContentValues();
            c.put("visible", visible);
            TablePersons.sqLiteDatabase.update("persons", c, "Id = " + Integer.parseInt(id), null);
        }
        // All rows change inside one transaction; marking it successful before endTransaction is
        // what commits the batch, and without it every update would roll back.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        Close();
    }

    /**
     * Removes the persons row and the connectedpersons row for this Id, then gives the Id and the
     * same open handle to tableRelations.delete.
     */
    public void delete(int id) {
        Connect();
        delete(id, sqLiteDatabase);
        tableRelations.delete(id, sqLiteDatabase);
        Close();
    }

    private void delete(int id, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.delete("persons", "Id = " + id, null);
        sqLiteDatabase.delete("connectedpersons", "Id = " + id, null);
    }

    /**
     * Always returns a Person: when no row matches, it has Id 0 and null strings. The id is placed
     * into the query text and later parsed with Integer.parseInt, so it must be a decimal integer
     * string.
     */
    public Person getPerson(String id) {
        Person person = new Person();
        JSONArray jsonArray = null;

        String query = "SELECT Data, visible FROM persons WHERE Id = " + id;
        Connect();
        Cursor c = sqLiteDatabase.rawQuery(query, null);
        if (c.moveToFirst()) {
            try {
                jsonArray = new JSONArray(c.getString(0));
                person.setId(Integer.parseInt(id));
                // Slot 0 was written as a JSON number from the int IsRoot, so getString yields its
                // digits, e.g. "1", which parseInt turns back into 1. getString returns text for
                // JSON null and throws for a missing slot, so these checks do not screen those
                // cases.
                if (jsonArray.getString(0) != null)
                    person.setIsRoot(Integer.parseInt(jsonArray.getString(0)));
                if (jsonArray.getString(1) != null)
                    person.setFirstName(jsonArray.getString(1));
                if (jsonArray.getString(2) != null)
                    person.setMiddleName(jsonArray.getString(2));
                if (jsonArray.getString(3) != null)
                    person.setLastName(jsonArray.getString(3));
                if (jsonArray.getString(4) != null)
                    person.setSex(jsonArray.getString(4));
                if (jsonArray.getString(5) != null)
                    person.setPhoto(jsonArray.getString(5));
                if (jsonArray.getString(6) != null)
                    person.setBirthDate(jsonArray.getString(6));
                if (jsonArray.getString(7) != null)
                    person.setBirthplace(jsonArray.getString(7));
                if (jsonArray.getString(8) != null)
                    person.setAge(jsonArray.getString(8));
                if (jsonArray.getString(9) != null)
                    person.setIsAlive(jsonArray.getString(9));
                if (jsonArray.getString(10) != null)
                    person.setDeathDate(jsonArray.getString(10));
                if (jsonArray.getString(11) != null)
                    person.setDeathPlace(jsonArray.getString(11));
                if (jsonArray.getString(12) != null)
                    person.setNote(jsonArray.getString(12));
            } catch (Exception e) {
                // A Data value with fewer than thirteen slots, or any other parse failure, is
                // printed here. The person keeps only the fields set before the failing slot.
                e.printStackTrace();
            }
        }
        c.close();
        Close();

        return person;
    }

    /**
     * Reads every row, taking column 0 as Id and column 1 as Data, so it depends on the table's
     * column order. Rows whose Data fails to parse are printed and skipped. On OutOfMemoryError
     * the loop stops. With crash true it also empties this list and both customTreeView lists,
     * stores the outofmemory preference and relaunches MainActivity, so the caller gets an empty
     * list. With crash false it returns the persons read so far.
     */
    public List<Person> getAllPersons(boolean crash) {
        List<Person> persons = new ArrayList<Person>();
        JSONArray jsonArray = null;

        Connect();
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM persons", null);
        if (c != null) {
            // The result of moveToFirst is ignored. The getCount check below keeps an empty table
            // from reading a row, and moveToNext then returns false and ends the loop.
            c.moveToFirst();
            do {
                if (c.getCount() != 0) {
                    Person person = new Person();
                    try {
                        jsonArray = new JSONArray(c.getString(1));
                        person.setId(Integer.parseInt(c.getString(0)));
                        if (jsonArray.getString(0) != null)
                            person.setIsRoot(Integer.parseInt(jsonArray.getString(0)));
                        if (jsonArray.getString(1) != null)
                            person.setFirstName(jsonArray.getString(1));
                        if (jsonArray.getString(2) != null)
                            person.setMiddleName(jsonArray.getString(2));
                        if (jsonArray.getString(3) != null)
                            person.setLastName(jsonArray.getString(3));
                        if (jsonArray.getString(4) != null)
                            person.setSex(jsonArray.getString(4));
                        if (jsonArray.getString(5) != null)
                            person.setPhoto(jsonArray.getString(5));
                        if (jsonArray.getString(6) != null)
                            person.setBirthDate(jsonArray.getString(6));
                        if (jsonArray.getString(7) != null)
                            person.setBirthplace(jsonArray.getString(7));
                        if (jsonArray.getString(8) != null)
                            person.setAge(jsonArray.getString(8));
                        if (jsonArray.getString(9) != null)
                            person.setIsAlive(jsonArray.getString(9));
                        if (jsonArray.getString(10) != null)
                            person.setDeathDate(jsonArray.getString(10));
                        if (jsonArray.getString(11) != null)
                            person.setDeathPlace(jsonArray.getString(11));
                        if (jsonArray.getString(12) != null)
                            person.setNote(jsonArray.getString(12));
                        persons.add(person);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        if (crash) {
                            persons.clear();
                            MainActivity.customTreeView.personList.clear();
                            MainActivity.customTreeView.relationsList.clear();
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // apply writes the flag to the default shared preferences
                            // asynchronously.
                            editor.putBoolean("outofmemory", true);
                            editor.apply();

                            Toast.makeText(mContext, "Out of memory", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            // CLEAR_TOP brings an existing MainActivity to the front and clears
                            // the activities above it. NEW_TASK lets startActivity succeed when
                            // mContext is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            break;
                        } else
                            Toast.makeText(mContext, "Out of memory", Toast.LENGTH_SHORT).show();

                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } while (c.moveToNext());
            c.close();
        }
        Close();
        return persons;
    }

    /**
     * Scans rows in cursor order and stops at the first one with IsRoot 1. With no root, it
     * returns the last row whose Data parsed as JSON, even if only partly filled. For example,
     * IsRoot values 0,1,0 return the second row, values 0,0 return the second row, and an empty
     * table returns null.
     */
    public Person getRootPerson() {
        JSONArray jsonArray = null;
        Connect();
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM persons", null);
        Person person = null;
        if (c != null) {
            c.moveToFirst();
            do {
                if (c.getCount() != 0) {

                    try {
                        jsonArray = new JSONArray(c.getString(1));
                        person = new Person();
                        person.setId(Integer.parseInt(c.getString(0)));
                        if (jsonArray.getString(0) != null)
                            person.setIsRoot(Integer.parseInt(jsonArray.getString(0)));
                        if (jsonArray.getString(1) != null)
                            person.setFirstName(jsonArray.getString(1));
                        if (jsonArray.getString(2) != null)
                            person.setMiddleName(jsonArray.getString(2));
                        if (jsonArray.getString(3) != null)
                            person.setLastName(jsonArray.getString(3));
                        if (jsonArray.getString(4) != null)
                            person.setSex(jsonArray.getString(4));
                        if (jsonArray.getString(5) != null)
                            person.setPhoto(jsonArray.getString(5));
                        if (jsonArray.getString(6) != null)
                            person.setBirthDate(jsonArray.getString(6));
                        if (jsonArray.getString(7) != null)
                            person.setBirthplace(jsonArray.getString(7));
                        if (jsonArray.getString(8) != null)
                            person.setAge(jsonArray.getString(8));
                        if (jsonArray.getString(9) != null)
                            person.setIsAlive(jsonArray.getString(9));
                        if (jsonArray.getString(10) != null)
                            person.setDeathDate(jsonArray.getString(10));
                        if (jsonArray.getString(11) != null)
                            person.setDeathPlace(jsonArray.getString(11));
                        if (jsonArray.getString(12) != null)
                            person.setNote(jsonArray.getString(12));
                        if (person.getIsRoot() == 1) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }
        Close();
        return person;
    }

    /**
     * Runs SELECT Id for this Id and treats a nonzero row count as present. insert uses the answer
     * to choose between update and a fresh insert.
     */
    public boolean isExist(int id) {
        String query = "SELECT Id FROM persons WHERE Id =" + id;
        boolean isExist = false;
        Connect();
        Cursor c = sqLiteDatabase.rawQuery(query, null);

        if (c != null) {
            c.moveToFirst();
            if (c.getCount() != 0) {
                isExist = true;
            }
            c.close();
        }
        return isExist;
    }


}
