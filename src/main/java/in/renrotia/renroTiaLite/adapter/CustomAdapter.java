/*
 * List adapter showing a name and a bitmap for each ItemObject, with a text filter. filter
 * rebuilds the shown rows from a snapshot taken at construction, and getView colours the matching
 * part of each name in the primary colour. listStorage is the very list the caller passed in, so
 * filtering clears and refills that list in place, while searchList keeps the full set. Rows
 * animate up or down depending on whether the list is moving past earlier or later positions.
 */
package in.renrotia.renroTiaLite.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.renrotia.renroTiaLite.LogUtil;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.helper.ItemObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomAdapter extends BaseAdapter {

    /**
     * Rows currently shown; this is the caller's list object, not a copy.
     */
    private List<ItemObject> listStorage;
    /**
     * Snapshot of all rows at construction, used by filter as the source for every query.
     */
    private List<ItemObject> searchList;
    private LayoutInflater lInflater;
    /**
     * Current query, already lower-cased by filter.
     */
    private String charText = "";
    /**
     * Starts at -1 so the first row drawn counts as moving down.
     */
    private int lastPosition = -1;
    private Context activity;

    public CustomAdapter(Context context, List<ItemObject> customizedListView) {
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = context;
        listStorage = customizedListView;
        searchList = new ArrayList<ItemObject>();
        searchList.addAll(this.listStorage);

    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        return listStorage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;
        // New row views are inflated only when there is no recycled view; recycled views reuse the
        // holder stored in their tag.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = lInflater.inflate(R.layout.dialog_listview, parent, false);
            listViewHolder.textInListView = convertView.findViewById(R.id.name);
            listViewHolder.imageInListView = convertView.findViewById(R.id.photo);

            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }
        listViewHolder.textInListView.setText(listStorage.get(position).getName());
        listViewHolder.imageInListView.setImageBitmap(listStorage.get(position).getBitmap());

        // highlight the part of the name that matches the current filter
        String textLower = listStorage.get(position).getName().toLowerCase(Locale.getDefault());
        if (textLower.contains(charText)) {
            LogUtil.debug("test", textLower + " contains: " + charText);
            // Positions found in the lower-cased name are applied to the displayed name. For
            // example, name "Ravi" with query "av" gives startPos 1 and endPos 3, colouring "av".
            int startPos = textLower.indexOf(charText);
            int endPos = startPos + charText.length();
            int finalcolor =  ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null);
            // The span is built over the text set just above, so the highlight replaces the plain
            // name.
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(listViewHolder.textInListView.getText());
            spanText.setSpan(new ForegroundColorSpan(finalcolor), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            listViewHolder.textInListView.setText(spanText, TextView.BufferType.SPANNABLE);
        }
        // A position after the last one drawn means scrolling down, so the row rises from the
        // bottom; otherwise it drops from the top. lastPosition then records this row.
        Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;
        return convertView;
    }

    public void filter(String charteext) {
        // The query and each name are both lower-cased with the default locale, so matching
        // ignores case.
        charText = charteext.toLowerCase(Locale.getDefault());
        listStorage.clear();
        // An empty query restores every row from the snapshot.
        if (charText.length() == 0) {
            listStorage.addAll(searchList);
        } else {
            for (ItemObject wp : searchList) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    listStorage.add(wp);
                }
            }
        }
        // Tells the ListView to redraw with the refilled rows and the new highlight.
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView textInListView;
        ImageView imageInListView;
    }
}
