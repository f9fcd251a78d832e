package in.renrotia.renroTiaLite.helper;

import android.graphics.Bitmap;

/**
 * One row of the person lists: the person's id, the name shown and the picture beside it.
 */
public class ItemObject {
    private int id;
    private String name;
    private Bitmap bitmap;

    public ItemObject(int id, String name, Bitmap bitmap) {
        this.id = id;
        this.name = name;
        this.bitmap = bitmap;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
