/*
 * Serializable value holder for one person record: an int Id and IsRoot plus text fields for
 * names, sex, photo, birth and death details, age, visibility, alive status and a note.
 * TablePersons writes most of these fields into a JSON array column and keeps Id and Visible in
 * their own columns. It rebuilds a Person by starting from a fresh instance and calling the
 * setters.
 */
package in.renrotia.renroTiaLite.database;

import java.io.Serializable;

public class Person implements Serializable {
    private int Id;
    /**
     * Int flag; TablePersons.getRootPerson returns the first stored row in which this is 1.
     */
    private int IsRoot;
    private String FirstName;
    private String MiddleName;
    private String LastName;
    private String Photo;
    private String Sex;
    private String BirthDate;
    private String Birthplace;
    /**
     * The full constructor does not take this field and TablePersons never writes it, so it stays
     * null unless setLastupdate is called.
     */
    private String lastupdate;
    /**
     * Age is kept as text, like the dates below; nothing in this class parses it or checks its
     * format.
     */
    private String Age;
    /**
     * TablePersons stores this in its own visible column, outside the JSON Data slots, so
     * updateVisible can change it without rewriting the other fields.
     */
    private String Visible;
    private String IsAlive;
    private String DeathDate;
    private String DeathPlace;
    private String Note;

    /**
     * Leaves the ints at 0 and the strings null. TablePersons fills the fields from this state, so
     * a row that fails to parse partway yields a partly filled Person.
     */
    public Person() {

    }

    /**
     * Takes IsRoot before Id and Sex before Photo, which differs from the field order; swapping
     * the two leading int arguments still compiles. lastupdate is not set here.
     */
    public Person(int IsRoot, int Id, String FirstName, String MiddleName, String LastName, String Sex, String Photo, String BirthDate, String Birthplace, String Age, String Visible, String IsAlive, String DeathDate, String DeathPlace, String Note) {

        this.IsRoot = IsRoot;
        this.Id = Id;
        this.FirstName = FirstName;
        this.MiddleName = MiddleName;
        this.LastName = LastName;
        this.Photo = Photo;
        this.Sex = Sex;
        this.BirthDate = BirthDate;
        this.Birthplace = Birthplace;
        this.Age = Age;
        this.Visible = Visible;
        this.IsAlive = IsAlive;
        this.DeathDate = DeathDate;
        this.DeathPlace = DeathPlace;
        this.Note = Note;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String MiddleName) {
        this.MiddleName = MiddleName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String BirthDate) {
        this.BirthDate = BirthDate;
    }

    public String getBirthplace() {
        return Birthplace;
    }

    public void setBirthplace(String Birthplace) {
        this.Birthplace = Birthplace;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String Photo) {
        this.Photo = Photo;
    }

    public int getIsRoot() {
        return IsRoot;
    }

    public void setIsRoot(int IsRoot) {
        this.IsRoot = IsRoot;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getVisible() {
        return Visible;
    }

    public void setVisible(String Visible) {
        this.Visible = Visible;
    }

    public String getDeathDate() {
        return DeathDate;
    }

    public void setDeathDate(String DeathDate) {
        this.DeathDate = DeathDate;
    }

    public String getIsAlive() {
        return IsAlive;
    }

    public void setIsAlive(String IsAlive) {
        this.IsAlive = IsAlive;
    }

    public String getDeathPlace() {
        return DeathPlace;
    }

    public void setDeathPlace(String DeathPlace) {
        this.DeathPlace = DeathPlace;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String Age) {
        this.Age = Age;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }
}
