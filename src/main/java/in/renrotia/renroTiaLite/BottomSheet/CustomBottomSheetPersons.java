/*
 * Shows a bottom sheet with "view info" and "edit info" actions for the person selected in the
 * person list. setupDialog inflates the layout and routes both clicks to this fragment. It reads
 * the person from a static field on PersonListActivity and looks up that person's tree node
 * through MainActivity's tree view. It also makes the sheet dismiss itself when hidden and sizes
 * its peek height to the content. onClick opens the matching activity, passing the person as an
 * extra and the node or edit flag through static fields, then dismisses the sheet through
 * PersonListActivity's stored reference. Those static fields must be set before the sheet is
 * shown.
 */
package in.renrotia.renroTiaLite.BottomSheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.Node;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.PersonListActivity;
import in.renrotia.renroTiaLite.activity.ViewPersonInfoActivity;
import in.renrotia.renroTiaLite.database.Person;

import java.util.Objects;

public class CustomBottomSheetPersons extends BottomSheetDialogFragment implements View.OnClickListener {
    private Node node;
    private Person person;

    /**
     * Captured when the fragment is constructed, not when it is shown, so PersonListActivity's
     * static context must already be set; it is used as the origin of both intents.
     */
    Context mContext = PersonListActivity.familyPersonListContext;

    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Without this, swiping the sheet fully down would hide the view but leave the dialog fragment
     * alive.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.bottomsheetpersonlist, null);
        dialog.setContentView(contentView);

        TextView viewinfo = dialog.findViewById(R.id.viewinfo);
        TextView editinfo = dialog.findViewById(R.id.editinfo);

        viewinfo.setOnClickListener(this);
        editinfo.setOnClickListener(this);
        // The content's parent is the sheet container, whose CoordinatorLayout params carry the
        // BottomSheetBehavior; it exists only after setContentView, so this must follow that call.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // The field is only overwritten when the static value is non-null; otherwise it keeps its
        // previous value, which is null on first setup.
        if (PersonListActivity.personlistofPerson != null) {
            person = PersonListActivity.personlistofPerson;
        }

        // If any link in this chain is null, node stays null, and the view action will then open
        // nothing.
        if (person != null && (MainActivity.customTreeView != null && MainActivity.customTreeView.famTree != null) && MainActivity.customTreeView.famTree.nodeList != null) {
            node = MainActivity.customTreeView.famTree.nodeList.get(person.getId());
        }

        if (behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);

            // Peek at the full content height once it has been measured
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so the peek height is set once, on the first
                    // layout pass, when the measured height is known.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
        if (person != null) {
            // Objects.equals tolerates a null sex; only the exact string "Female" swaps both
            // icons, and any other value keeps the layout's defaults.
            if (Objects.equals(person.getSex(), "Female")) {
                viewinfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.viewinfofemale, 0, 0);
                editinfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editinfofemale, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.viewinfo:
                intent = new Intent(mContext, ViewPersonInfoActivity.class);
                // Both person and node are required; if either is missing, no activity starts but
                // the sheet below is still dismissed.
                if (person != null && node != null) {
                    intent.putExtra("PersonObject", person);
                    // The node goes through a static field rather than an extra, so it must be
                    // assigned before startActivity.
                    ViewPersonInfoActivity.node = node;
                    startActivity(intent);
                }
                if (PersonListActivity.bottomSheetpersonlist != null) {
                    PersonListActivity.bottomSheetpersonlist.dismiss();
                }
                break;
            case R.id.editinfo:
                intent = new Intent(mContext, AddPersonActivity.class);
                // Unlike the view branch, dismissal here happens only when a person exists. The id
                // travels as a string, and the static update flag is set to true before the
                // activity starts.
                if (person != null) {
                    intent.putExtra("NodePerson", person);
                    intent.putExtra("IsFirstPerson", "0");
                    intent.putExtra("ID",String.valueOf(person.getId()));
                    AddPersonActivity.update = true;
                    startActivity(intent);
                    PersonListActivity.bottomSheetpersonlist.dismiss();
                }

                break;
            default:
                break;
        }
    }
}
