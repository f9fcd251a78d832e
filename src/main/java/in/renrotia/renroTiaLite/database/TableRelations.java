/*
 * Keeps a family graph in the SQLite table relations, one row per directed edge, with the Data
 * column holding a single-quoted array ['a','b','TYPE']. For FATHER_OF and MOTHER_OF the first id
 * is the parent and the second the child; createRelation stores SPOUSE_OF and SIBLINGS_OF edges
 * both ways. createRelation is the main writer: it inserts the requested edge, then uses the
 * private lookups (getFather, getMother, getSiblings, getChildren, getSpouse, isFather) to add the
 * edges that follow from it. Each lookup scans the whole table, and isExist is checked before
 * every insert so createRelation adds no string already present. getAllRelations, getAllSpouse and
 * gtSiblingsListForChild parse the same strings with JSONArray, and delete removes every row that
 * mentions a person.
 */
package in.renrotia.renroTiaLite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Connect(), Close() and the sqLiteDatabase field are not declared here, so they come from
 * DatabaseHandler's side of the hierarchy; every query method calls Connect() before touching
 * sqLiteDatabase.
 */
public class TableRelations extends DatabaseHandler {
    public TableRelations(Context context) {
        super(context);
    }

    /**
     * Inserts the values as given, with no duplicate check. Callers put only the Data key, so the
     * string's format is entirely the caller's responsibility.
     */
    public void create(ContentValues values, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.insert("relations", null, values);
    }

    /**
     * Writes every relation inside one transaction, in the same [to, from, type] order that
     * createRelation uses for parent edges. Unlike createRelation it neither checks isExist nor
     * adds implied edges. Example: to=1, from=2, type FATHER_OF is stored as
     * ['1','2','FATHER_OF'].
     */
    public void createRelationList(ArrayList<Relations> list) {
        Connect();
        // One ContentValues is shared by all iterations; put replaces the Data key each time, so
        // each insert carries only the current relation's string.
        ContentValues values = new ContentValues();
        sqLiteDatabase.beginTransaction();
        try {
            for (Relations r : list) {
                StringBuilder myData = new StringBuilder();
                myData.append("['").append(r.getTo()).append("','");
                myData.append(r.getFrom()).append("','");
                myData.append(r.getType()).append("']");
                values.put("Data", myData.toString());
                create(values, sqLiteDatabase);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        Close();
    }

    // Stores the relation and the relations it implies (spouses of parents, siblings, children).
    public void createRelation(Relations relations) {
        Connect();
        ContentValues values = new ContentValues();

        switch (relations.getType()) {

            // Here getTo() is the father and getFrom() the child, matching getFather, which reads
            // the parent from element 0 and the child from element 1.
            case "FATHER_OF":
                String newData1 = "['" + relations.getTo() + "','" + relations.getFrom() + "','" + relations.getType() + "']";
                values.put("Data", newData1);
                if (!isExist(newData1)) {
                    create(values, sqLiteDatabase);
                }

                // 0 means no MOTHER_OF row names this child. Otherwise the new father and the
                // child's mother become spouses in both directions. Example: father 1, child 2,
                // mother 3 adds ['1','3','SPOUSE_OF'] and ['3','1','SPOUSE_OF'].
                int mother = getMother(relations.getFrom());
                if (mother != 0) {
                    ContentValues values1 = new ContentValues();
                    String newData2 = "['" + relations.getTo() + "','" + mother + "','" + "SPOUSE_OF" + "']";
                    values1.put("Data", newData2);
                    if (!isExist(newData2)) {
                        create(values1, sqLiteDatabase);
                    }

                    ContentValues values2 = new ContentValues();
                    String newData3 = "['" + mother + "','" + relations.getTo() + "','" + "SPOUSE_OF" + "']";
                    values2.put("Data", newData3);
                    if (!isExist(newData3)) {
                        create(values2, sqLiteDatabase);
                    }
                }
                // Each recorded sibling of the child gets the same father. Example: father 1 and
                // child 2 with siblings 4 and 5 adds ['1','4','FATHER_OF'] and
                // ['1','5','FATHER_OF'].
                List<Integer> ls = getSiblings(relations.getFrom());
                for (int i : ls) {
                    ContentValues values3 = new ContentValues();
                    String newData3 = "['" + relations.getTo() + "','" + i + "','" + "FATHER_OF" + "']";
                    values3.put("Data", newData3);
                    if (!isExist(newData3)) {
                        create(values3, sqLiteDatabase);
                    }
                }
                break;
            // Mirror of FATHER_OF with the roles swapped: getTo() is the mother, the child's
            // father becomes her spouse both ways, and each sibling of the child gets a MOTHER_OF
            // edge from her.
            case "MOTHER_OF":
                String newData2 = "['" + relations.getTo() + "','" + relations.getFrom() + "','" + relations.getType() + "']";
                values.put("Data", newData2);
                if (!isExist(newData2)) {
                    create(values, sqLiteDatabase);
                }

                int father = getFather(relations.getFrom());
                if (father != 0) {
                    ContentValues values1 = new ContentValues();
                    String newData3 = "['" + relations.getTo() + "','" + father + "','" + "SPOUSE_OF" + "']";
                    values1.put("Data", newData3);
                    if (!isExist(newData3)) {
                        create(values1, sqLiteDatabase);
                    }

                    ContentValues values2 = new ContentValues();
                    String newData4 = "['" + father + "','" + relations.getTo() + "','" + "SPOUSE_OF" + "']";
                    values2.put("Data", newData4);
                    if (!isExist(newData4)) {
                        create(values2, sqLiteDatabase);
                    }
                }
                List<Integer> list = getSiblings(relations.getFrom());
                for (int i : list) {
                    ContentValues values3 = new ContentValues();
                    String newData3 = "['" + relations.getTo() + "','" + i + "','" + "MOTHER_OF" + "']";
                    values3.put("Data", newData3);
                    if (!isExist(newData3)) {
                        create(values3, sqLiteDatabase);
                    }
                }
                break;
            case "SPOUSE_OF":
                // Both directions are stored so that lookups keyed on element 0, such as getSpouse
                // and getAllSpouse, find the pair from either person.
                String spouseOfData1 = "['" + relations.getFrom() + "','" + relations.getTo() + "','" + relations.getType() + "']";
                values.put("Data", spouseOfData1);
                if (!isExist(spouseOfData1)) {
                    create(values, sqLiteDatabase);
                }

                ContentValues spouseOfData = new ContentValues();
                String spouseOfData2 = "['" + relations.getTo() + "','" + relations.getFrom() + "','" + relations.getType() + "']";
                spouseOfData.put("Data", spouseOfData2);
                if (!isExist(spouseOfData2)) {
                    create(spouseOfData, sqLiteDatabase);
                }

                // The count already includes the edge just inserted. More than one therefore means
                // getFrom() has another spouse, and the case ends without copying children to the
                // new spouse.
                List<Integer> spouses = getSpouse(relations.getFrom());
                if (spouses.size() > 1) {
                    break;
                }
                // getFrom()'s role sets the new spouse's: if getFrom() is father of anyone,
                // getTo() becomes mother of getFrom()'s children, otherwise father. Example: 5 is
                // father of 7, and 5 marries 6, so ['6','7','MOTHER_OF'] is added.
                String relTypeOfPresentPerson = isFather(relations.getFrom()) ? "MOTHER_OF" : "FATHER_OF";
                List<Integer> children = getChildren(relations.getFrom());
                for (int i : children) {
                    ContentValues values3 = new ContentValues();
                    String newData3 = "['" + relations.getTo() + "','" + i + "','" + relTypeOfPresentPerson + "']";
                    values3.put("Data", newData3);
                    if (!isExist(newData3)) {
                        create(values3, sqLiteDatabase);
                    }
                }
                break;
            // The existing siblings of getFrom() are read before the direct pair is stored. The
            // list contains getTo() only if that pair was stored earlier, and the skip keeps that
            // case from writing a self edge [to, to]. Example: 3 already sibling of 4, adding 8
            // gives ['8','4'], ['4','8'], ['8','3'], ['3','8'].
            case "SIBLINGS_OF":
                List<Integer> siblings = getSiblings(relations.getFrom());
                for (int i : siblings) {
                    if (i == relations.getTo()) {
                        continue;
                    }
                    ContentValues values3 = new ContentValues();
                    String newData3 = "['" + relations.getTo() + "','" + i + "','" + relations.getType() + "']";
                    values3.put("Data", newData3);
                    if (!isExist(newData3)) {
                        create(values3, sqLiteDatabase);
                    }

                    ContentValues values4 = new ContentValues();
                    String newData4 = "['" + i + "','" + relations.getTo() + "','" + relations.getType() + "']";
                    values4.put("Data", newData4);
                    if (!isExist(newData4)) {
                        create(values4, sqLiteDatabase);
                    }
                }
                ContentValues siblingsOfData1 = new ContentValues();
                String newData1_ = "['" + relations.getTo() + "','" + relations.getFrom() + "','" + relations.getType() + "']";
                siblingsOfData1.put("Data", newData1_);
                if (!isExist(newData1_)) {
                    create(siblingsOfData1, sqLiteDatabase);
                }

                ContentValues siblingsOfData2 = new ContentValues();
                String newData2_ = "['" + relations.getFrom() + "','" + relations.getTo() + "','" + relations.getType() + "']";
                siblingsOfData2.put("Data", newData2_);
                if (!isExist(newData2_)) {
                    create(siblingsOfData2, sqLiteDatabase);
                }

                // getFrom()'s parents, when found (non-zero), become getTo()'s parents too, so a
                // new sibling inherits both parent edges.
                int siblingsFather = getFather(relations.getFrom());
                int siblingsMother = getMother(relations.getFrom());
                if (siblingsFather != 0) {
                    String f = "['" + siblingsFather + "','" + relations.getTo() + "','" + "FATHER_OF" + "']";
                    // siblingsOfData2 is reused after its sibling insert; put overwrites Data, so
                    // this insert writes only the father row.
                    siblingsOfData2.put("Data", f);
                    if (!isExist(f)) {
                        create(siblingsOfData2, sqLiteDatabase);
                    }
                }
                if (siblingsMother != 0) {
                    ContentValues siblingsOfData3 = new ContentValues();
                    String m = "['" + siblingsMother + "','" + relations.getTo() + "','" + "MOTHER_OF" + "']";
                    siblingsOfData3.put("Data", m);
                    if (!isExist(m)) {
                        create(siblingsOfData3, sqLiteDatabase);
                    }
                }
                break;
        }
        Close();
    }

    /**
     * Deletes by Id every row in which id is the first or second element, so all of a person's
     * parent, child, spouse and sibling edges go at once. Other people's edges stay.
     */
    public void delete(int id, SQLiteDatabase sqLiteDatabase) {
        for (int relationId : getRelations(id)) {
            sqLiteDatabase.delete("relations", "Id = " + relationId, null);
        }
    }

    /**
     * Element 0 is read into from and element 1 into to, so for parent edges from holds the parent
     * and to the child. Rows whose Data is not valid JSON are printed and skipped.
     */
    public List<Relations> getAllRelations() {
        List<Relations> lis = new ArrayList<>();
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        if (res != null) {
            // moveToFirst followed by do-while visits every row once. On an empty table the
            // getCount guard skips the body, and moveToNext returning false ends the loop after
            // that single pass.
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        Relations relation = new Relations();
                        String data = res.getString(0);
                        JSONArray js = new JSONArray(data);
                        relation.setFrom(Integer.parseInt(js.getString(0)));
                        relation.setTo(Integer.parseInt(js.getString(1)));
                        relation.setType(js.getString(2));
                        lis.add(relation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } while (res.moveToNext());
        }
        if (res != null) {
            res.close();
        }
        Close();
        return lis;
    }

    /**
     * Returns the Id of each row whose first or second element equals id, which is the set delete
     * removes; Id is read as a string and parsed back to int.
     */
    private List<Integer> getRelations(int id) {
        List<Integer> ls = new ArrayList<>();
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Id, Data FROM relations", null);
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        Relations relation = new Relations();
                        String key = res.getString(0);
                        String data = res.getString(1);
                        JSONArray js = new JSONArray(data);
                        relation.setFrom(Integer.parseInt(js.getString(0)));
                        relation.setTo(Integer.parseInt(js.getString(1)));
                        relation.setType(js.getString(2));
                        if (id == relation.getFrom() || id == relation.getTo()) {
                            ls.add(Integer.parseInt(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        Close();
        return ls;
    }

    /**
     * Matches the same rows as getSpouse: SPOUSE_OF rows whose first element is id. Because
     * createRelation stores spouse edges both ways, this lists every spouse recorded through it.
     */
    public List<Integer> getAllSpouse(int id) {
        List<Integer> ls = new ArrayList<>();
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Id, Data FROM relations", null);
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        Relations relation = new Relations();
                        String key = res.getString(0);
                        String data = res.getString(1);
                        JSONArray js = new JSONArray(data);
                        relation.setFrom(Integer.parseInt(js.getString(0)));
                        relation.setTo(Integer.parseInt(js.getString(1)));
                        relation.setType(js.getString(2));
                        if (id == relation.getFrom()) {
                            if (Objects.equals(relation.getType(), "SPOUSE_OF")) {
                                ls.add(relation.getTo());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        Close();
        return ls;
    }

    /**
     * Returns element 0 of the first FATHER_OF row, in cursor order, whose element 1 is id, or 0
     * when there is none. Callers read 0 as "no father", so an id of 0 cannot be told apart from
     * absence.
     */
    private int getFather(int id) {
        int father = 0;
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        String data = res.getString(0);
                        JSONArray js = new JSONArray(data);
                        String type = js.getString(2);
                        int to = Integer.parseInt(js.getString(1));
                        if (Objects.equals(type, "FATHER_OF")) {
                            if (to == id) {
                                father = Integer.parseInt(js.getString(0));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        return father;
    }

    /**
     * Same scan as getFather over MOTHER_OF rows, with the same 0-for-none result.
     */
    private int getMother(int id) {
        int mother = 0;
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        String data = res.getString(0);
                        JSONArray js = new JSONArray(data);
                        String type = js.getString(2);
                        int to = Integer.parseInt(js.getString(1));
                        if (Objects.equals(type, "MOTHER_OF")) {
                            if (to == id) {
                                mother = Integer.parseInt(js.getString(0));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        Close();
        return mother;
    }

    /**
     * Collects element 1 of every SIBLINGS_OF row whose element 0 is id. Since sibling edges are
     * stored both ways, this lists all of id's siblings. It catches any Exception, so a row with a
     * non-numeric id is skipped.
     */
    private List<Integer> getSiblings(int id) {
        List<Integer> siblinsList = new ArrayList<>();
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        String data = res.getString(0);
                        JSONArray js = new JSONArray(data);
                        String type = js.getString(2);
                        int to = Integer.parseInt(js.getString(0));
                        if (Objects.equals(type, "SIBLINGS_OF")) {
                            if (to == id) {
                                siblinsList.add(Integer.parseInt(js.getString(1)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        return siblinsList;
    }

    /**
     * Returns the ids that are children of f through a FATHER_OF row and also children of m
     * through a MOTHER_OF row. Example: f's children [2,3] and m's children [3,4] give [3]; a
     * child listed twice under one parent appears twice in the result.
     */
    public List<Integer> gtSiblingsListForChild(int f, int m) {
        List<Integer> siblinsList = new ArrayList<>();
        List<Integer> fatherList = new ArrayList<>();
        List<Integer> motherList = new ArrayList<>();
        Connect();
        // Both cursors are opened before either is read, then each scans the whole table in turn.
        Cursor fRes = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        Cursor mRes = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        if (fRes != null) {
            fRes.moveToFirst();
            do {
                if (fRes.getCount() != 0) {
                    try {
                        String data = fRes.getString(0);
                        JSONArray js = new JSONArray(data);
                        String type = js.getString(2);
                        int to = Integer.parseInt(js.getString(0));
                        if (Objects.equals(type, "FATHER_OF")) {
                            if (to == f) {
                                fatherList.add(Integer.parseInt(js.getString(1)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (fRes.moveToNext());
            fRes.close();
        }
        if (mRes != null) {
            mRes.moveToFirst();
            do {
                if (mRes.getCount() != 0) {
                    try {
                        String data = mRes.getString(0);
                        JSONArray js = new JSONArray(data);
                        String type = js.getString(2);
                        int to = Integer.parseInt(js.getString(0));
                        if (Objects.equals(type, "MOTHER_OF")) {
                            if (to == m) {
                                motherList.add(Integer.parseInt(js.getString(1)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (mRes.moveToNext());
            mRes.close();
        }
        // The nested loop compares every pair of the two child lists, so the work grows with the
        // product of their sizes; Objects.equals compares the boxed Integer values.
        for (int i = 0; i < fatherList.size(); i++) {
            for (int j = 0; j < motherList.size(); j++) {
                if (Objects.equals(fatherList.get(i), motherList.get(j))) {
                    siblinsList.add(fatherList.get(i));
                }
            }
        }
        Close();
        return siblinsList;
    }

    /**
     * Children through either parent edge: element 1 of each FATHER_OF or MOTHER_OF row whose
     * element 0 is id. SPOUSE_OF uses this list to give the new spouse the same children.
     */
    private List<Integer> getChildren(int id) {
        List<Integer> childList = new ArrayList<>();
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        String data = res.getString(0);
                        JSONArray js = new JSONArray(data);
                        String type = js.getString(2);
                        int to = Integer.parseInt(js.getString(0));
                        if (Objects.equals(type, "FATHER_OF")
                                || Objects.equals(type, "MOTHER_OF")) {
                            if (to == id) {
                                childList.add(Integer.parseInt(js.getString(1)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        return childList;
    }

    /**
     * Element 1 of each SPOUSE_OF row whose element 0 is id. createRelation checks the list's size
     * to decide whether getFrom() already had a spouse.
     */
    private List<Integer> getSpouse(int id) {
        List<Integer> spouseList = new ArrayList<>();
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        Relations relation = new Relations();
                        String data = res.getString(0);
                        JSONArray js = new JSONArray(data);
                        relation.setFrom(Integer.parseInt(js.getString(0)));
                        relation.setTo(Integer.parseInt(js.getString(1)));
                        relation.setType(js.getString(2));
                        if (id == relation.getFrom()) {
                            if (Objects.equals(relation.getType(), "SPOUSE_OF")) {
                                spouseList.add(relation.getTo());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        return spouseList;
    }

    /**
     * Compares Data strings exactly, stopping at the first match. Duplicates are caught only when
     * both strings use the same quoting, spacing and element order: ['1','2','X'] and
     * ['2','1','X'] count as different rows. Each call rescans the whole table.
     */
    public boolean isExist(String data) {
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        boolean exists = false;
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        String d = res.getString(0);
                        if (d.equals(data)) {
                            exists = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        return exists;
    }

    /**
     * True as soon as some FATHER_OF row has id as its first element, meaning id is the father of
     * someone. SPOUSE_OF uses it to choose MOTHER_OF or FATHER_OF for the new spouse.
     */
    private boolean isFather(int id) {
        Connect();
        Cursor res = sqLiteDatabase.rawQuery("SELECT Data FROM relations", null);
        boolean father = false;
        if (res != null) {
            res.moveToFirst();
            do {
                if (res.getCount() != 0) {
                    try {
                        Relations relation = new Relations();
                        String data = res.getString(0);
                        JSONArray js = new JSONArray(data);
                        relation.setFrom(Integer.parseInt(js.getString(0)));
                        relation.setTo(Integer.parseInt(js.getString(1)));
                        relation.setType(js.getString(2));
                        if (id == relation.getFrom()) {
                            if (Objects.equals(relation.getType(), "FATHER_OF")) {
                                father = true;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (res.moveToNext());
            res.close();
        }
        return father;
    }
}
