/*
 * Holds the fixed string values the app compares against or sends: server status codes, search
 * request names, relation labels, gender labels and database field values, plus one int constant.
 * Every member is public static final, so callers read them as ApplicationStrings.name without an
 * instance. Values are matched character for character, so changing a value breaks every exchange
 * that uses it, while renaming a member only breaks compilation of its callers.
 */
package in.renrotia.renroTiaLite.helper;

/**
 * Just a class to hold application specific strings to avoid later refactoring issues
 */

public class ApplicationStrings {
        /**
         * These values are lower case, like most in this class, and callers comparing with
         * String.equals must match that case exactly.
         */
        public static final String createfamily = "createfamily";
        public static final String requireupdate = "requireupdate";
        public static final String NOBODY="nobody";

        // GENDERS
        public static final String gendermale = "Male";
        /**
         * The gender labels are capitalised words, unlike the lower-case status codes, so a
         * lower-case "male" does not equal gendermale.
         */
        public static final String genderfemale = "Female";
        public static final String genderothers = "Others";

        //STATUS CODES FROM SERVER
        public static final String sent = "send";
        public static final String failed = "failed";
        public static final String success = "success";
        public static final String uploaded = "uploaded";
        public static final String pending = "bending";
        public static final String notuploaded ="notuploaded";
        public static final String received = "received";
        public static final String activated ="activated";
        public static final String notfound ="notfound";
        public static final String updatefamily = "updatefamily";
        public static final String deleted = "deleted";
        public static final String searchbylocation = "searchbylocation";
        public static final String searchbycommunity = "searchbycommunity";
        public static final String searchbydegree = "searchbydegree";
        public static final String searchbylanguage = "searchbylanguage";
        public static final String searchbyprofession = "searchbyprofession";
        public static final String searchbytemple = "searchbytemple";
        public static final String searchbyassociation = "searchbyassociation";
        public static final String notverified = "notverified";

        // This are reletions from the created family type
        public static final String relationmember = "MEMBER_OF";// with family
        /**
         * The relation values use upper case with underscores, for example SPOUSE_OF, unlike the
         * lower-case status codes around them; same and exist just below are lower-case codes,
         * while relationsame further down holds the upper-case SAME_AS.
         */
        public static final String relationspouse = "SPOUSE_OF";// spouse of createfamily
        public static final String relationdistance = "RELATIVE_OF";// Distant relative of createfamily
        public static final String same = "same"; // SAME_AS
        public static final String exist = "exist"; // ALREADY EXIST

        // This are relations that are personal relations between persons/nodes
        public static final String relationfather = "FATHER_OF";
        public static final String relationmother = "MOTHER_OF";
        public static final String relationchild = "CHILD_OF";
        public static final String relationsibling = "SIBLINGS_OF";
        public static final String relationsame = "SAME_AS";

        // STRINGS USED FROM THE SERVER FOR SEARCH
        public static final String searchlocation = "searchlocation";
        /**
         * Country, State and Dist have capitalised names but lower-case values, so the case of the
         * name says nothing about the string that is sent.
         */
        public static final String Country = "country";
        public static final String State = "state";
        public static final String Dist = "dist";
        public static final String searchcommunity = "searchcommunity";
        public static final String searchtemples = "searchtemples";
        public static final String searchdegree = "searchdegree";
        public static final String searchlanguage = "searchlanguage";
        public static final String searchprofession = "searchprofession";
        public static final String searchinstitution = "searchinstitution";
        public static final String searchassociations = "searchassociations";
        public static final String searchexactassociation = "searchexactassociation";
        public static final String searchexacttemple = "searchexacttemple";
        /**
         * Community holds "community", the same value as community in the database group, so a
         * received "community" matches both and the two cannot be told apart by value.
         */
        public static final String Community = "community";
        public static final String association = "association";

        //SEND THIS STRINGS TO SERVER AS A RELATION(s) TO SEND TOWARDS UPLOADING SINGLE PERSON
        public static final String addperson = "addperson";
        public static final String addchild = "addchild";
        public static final String addsibling = "addsibling";
        public static final String addmother = "addmother";
        public static final String addfather = "addfather";
        public static final String addspouse = "addspouse";
        /**
         * distancerelative holds "Distance relative", with a space and a capital letter unlike the
         * other values in this group, so it must be compared exactly as written.
         */
        public static final String distancerelative = "Distance relative";
        public static final String relative = "relative";

        //STATUS CODES FROM SERVER FOR EXISTING FAMILY RELATION
        public static final String empty = "empty";
        public static final String notempty = "notempty";

        //STATUS CODES FROM SERVER FOR DISTANT RELATIVES AND SPOUSE
        public static final String notrelative = "notrelative";
        public static final String removed = "removed";
        public static final String ServerMaintenance = "servermaintenance";
        public static final String PINGFAILED = "pingfailed";
        /**
         * SpouseMax is the only int constant here; every other member is a String.
         */
        public static final int SpouseMax = 6;
        public static final String mismatch = "mismatch";
        public static final String Religion = "religion";
        public static final String location = "location";

        // FOR DATABASE
        public static final String temple = "temple";
        public static final String lastupdated = "lastupdated";
        public static final String confirmed = "confirmed";
        public static final String notconfirmed = "notconfirmed";
        public static final String community = "community";
        public static final String language = "language";
        public static final String event = "event";
        public static final String profession = "profession";
        /**
         * all and select hold "All" and "Select", capitalised unlike the values around them, so a
         * case-sensitive comparison with "all" or "select" fails.
         */
        public static final String all = "All";
        public static final String select = "Select";
        /**
         * Language and Profession repeat the values of language and profession just above, so
         * either name yields the same string.
         */
        public static final String Language= "language";
        public static final String Profession = "profession";
        public static final String Course = "course";
        public static final String notremoved = "notremoved";
        public static final String versionmismatch ="versionmismatch";
        public static final String education = "education";
        public static final String nouser="nouser";
        public static final String EVERYBODY = "everybody";
        public static final String RELATIVES = "relatives";
        public static final String expiry="expiry";
        public static final String reseted="reseted";
}
