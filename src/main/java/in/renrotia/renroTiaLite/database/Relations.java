/*
 * Plain holder for one link between two person ids, From and To, with a Type label and a Way
 * string that is set only through its setter.
 */
package in.renrotia.renroTiaLite.database;

public class Relations {
    private int From;
    private int To;
    private String Type;
    private String Way;

    public Relations() {
    }

    public Relations(int from, int to, String type) {
        From = from;
        To = to;
        // Maps an add-action name to a label, e.g. "addfather" gives "FATHER_OF". Any other text,
        // including a different letter case, leaves Type null, and a null type throws
        // NullPointerException from the string switch.
        switch (type) {
            case "addfather":
                Type = "FATHER_OF";
                break;
            case "addmother":
                Type = "MOTHER_OF";
                break;
            case "addspouse":
                Type = "SPOUSE_OF";
                break;
            case "addchild":
                Type = "CHILD_OF";
                break;
            case "addsibling":
                Type = "SIBLINGS_OF";
                break;
            default:
                Type = null;
                break;
        }
    }

    public int getFrom() {
        return From;
    }

    public void setFrom(int From) {
        this.From = From;
    }

    public int getTo() {
        return To;
    }

    public void setTo(int To) {
        this.To = To;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getWay() {
        return Way;
    }

    public void setWay(String Way) {
        this.Way = Way;
    }
}
