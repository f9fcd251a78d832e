/*
 * Shows a bottom sheet of actions for the person selected in the main tree view, and carries out
 * whichever action is tapped. setupDialog reads the selected node id from
 * MainActivity.customTreeView, loads that node and its Person, greys out options that cannot
 * apply, swaps icons by sex, and sends every option tap to onClick. onClick opens View Info
 * directly, blocks everything except Remove while the "outofmemory" preference is set, and passes
 * the rest to SetUpDialog, which starts AddPersonActivity in a mode, confirms a removal, or moves
 * the root flag. Data reaches the next screens partly through static fields on MainActivity,
 * AddPersonActivity and ViewPersonInfoActivity, so those must be set before startActivity is
 * called. A confirmed removal deletes the rows at once; the tree is reloaded and redrawn only
 * after the user acknowledges the success dialog.
 */
package in.renrotia.renroTiaLite.BottomSheet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.Node;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.activity.AddPersonActivity;
import in.renrotia.renroTiaLite.activity.ShowRelationActivity;
import in.renrotia.renroTiaLite.activity.ViewPersonInfoActivity;
import in.renrotia.renroTiaLite.adapter.CustomAdapter;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.TablePersons;
import in.renrotia.renroTiaLite.database.TableRelations;
import in.renrotia.renroTiaLite.helper.ApplicationStrings;
import in.renrotia.renroTiaLite.helper.CommonHandler;
import in.renrotia.renroTiaLite.helper.ItemObject;
import in.renrotia.renroTiaLite.renroTiaApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomBottomSheetDialogFamily extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Read from MainActivity's static context when the fragment is constructed. It is used for
     * toasts, dialogs and tables, and the add-child and removal paths cast it to MainActivity, so
     * it must be that activity.
     */
    Context mContext = MainActivity.mContext;
    int itemid;
    /**
     * Static, so it keeps the node loaded by an earlier sheet. setupDialog overwrites it only when
     * the tree and a selected node id both exist.
     */
    public static Node node;
    /**
     * The selected person, or null when no node id is selected; almost every action does nothing
     * while it is null.
     */
    private Person person;
    /**
     * Filled in setupDialog and passed to ShowRelationActivity as the starting person of the
     * relation.
     */
    Person rootPerson;
    Person tempPerson;
    Intent myIntent;
    boolean isFinished;
    /**
     * These flags are computed once in setupDialog from the node. The first three decide which
     * options are greyed out; isFather and isMother decide which parent slot the selected person
     * fills in Add Child.
     */
    boolean hasFather = false;
    boolean hasMother = false;
    boolean isSpouseMaxed = false;
    boolean isFather = false;
    boolean isMother = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs while the dialog is built, before it is shown, so the enabled state of each option
     * stays fixed for the life of this sheet.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent; setContentView places it inside the bottom sheet container,
        // which contentView.getParent() returns further down.
        View contentView = View.inflate(getContext(), R.layout.bottomsheetdialogmodal_family, null);
        dialog.setContentView(contentView);


        //This will hold Add Father option
        TextView txtFatherName = dialog.findViewById(R.id.addfather);
        //This will hold Add Mother option
        TextView txtMotherName = dialog.findViewById(R.id.addmother);
        //This will hold Add Spouse option
        TextView txtSpouseName = dialog.findViewById(R.id.addspouse);
        //This will hold Add Child option
        TextView txtChildName = dialog.findViewById(R.id.addchild);
        //This will hold Add Brother option
        TextView txtBrotherName = dialog.findViewById(R.id.addbrother);
        //This will hold Add Sister option
        TextView txtSisterName = dialog.findViewById(R.id.addsister);
        //This will hold View Info option
        TextView txtViewInfoName = dialog.findViewById(R.id.viewinfo);
        //This will hold Show Relation option
        TextView txtShowName = dialog.findViewById(R.id.showrelation);
        //This will hold Edit Information option
        TextView txtEditName = dialog.findViewById(R.id.editinfo);
        //This will hold Remove Person option
        TextView txtRemoveName = dialog.findViewById(R.id.remove);
        //This will hold Existing Person option
        TextView txtExistName = dialog.findViewById(R.id.existperson);
        //This will hold Mark as Root option
        TextView txtRootName = dialog.findViewById(R.id.markasroot);


        // nodeId is a numeric string used as an int key into nodeList; a non-numeric id would
        // throw NumberFormatException here.
        if (MainActivity.customTreeView.famTree != null && MainActivity.customTreeView.nodeId != null) {
            node = MainActivity.customTreeView.famTree.nodeList.get(Integer.parseInt(MainActivity.customTreeView.nodeId));
        }
        // GetPerson is looked up with the same id string, so node and person describe the same
        // entry.
        if (MainActivity.customTreeView != null && MainActivity.customTreeView.nodeId != null)
            person = MainActivity.customTreeView.GetPerson(MainActivity.customTreeView.nodeId);

        if (node != null) {
            //Check whether father and mother already exist and whether the spouse limit is reached, to disable the matching options
            if (node.Father != null) {
                // A father whose id is "Dummy" counts as absent, so Add Father stays enabled.
                // Mother has no such check: any non-null mother disables Add Mother.
                hasFather = !node.Father.GetId().equals("Dummy");
            }
            if (node.Mother != null) {
                hasMother = true;
            }
            // Once the node's spouse count reaches ApplicationStrings.SpouseMax, Add Spouse is
            // greyed out.
            if (node.Spouse.size() >= ApplicationStrings.SpouseMax) {
                isSpouseMaxed = true;
            }

            // Taken from the tree's own parent links; Add Child uses these before falling back to
            // the person's sex.
            isFather = node.IsFather();
            isMother = node.IsMother();
        }

        // Each disabled option gets grey text, alpha 0.3, and is both disabled and unclickable, so
        // a tap on it never reaches onClick.
        if (hasFather) {
            txtFatherName.setTextColor(Color.parseColor("#bbbbbb"));
            txtFatherName.setAlpha(0.3f);
            txtFatherName.setEnabled(false);
            txtFatherName.setClickable(false);
        }
        if (hasMother) {
            txtMotherName.setTextColor(Color.parseColor("#bbbbbb"));
            txtMotherName.setAlpha(0.3f);
            txtMotherName.setEnabled(false);
            txtMotherName.setClickable(false);
        }
        if (isSpouseMaxed) {
            txtSpouseName.setTextColor(Color.parseColor("#bbbbbb"));
            txtSpouseName.setAlpha(0.3f);
            txtSpouseName.setEnabled(false);
            txtSpouseName.setClickable(false);
        }
        if (person != null) {
            // The root person cannot show a relation to itself, be removed, or be marked as root
            // again.
            if (person.getIsRoot() == 1) {
                txtShowName.setTextColor(Color.parseColor("#bbbbbb"));
                txtShowName.setAlpha(0.3f);
                txtShowName.setEnabled(false);
                txtShowName.setClickable(false);

                txtRemoveName.setTextColor(Color.parseColor("#bbbbbb"));
                txtRemoveName.setAlpha(0.3f);
                txtRemoveName.setEnabled(false);
                txtRemoveName.setClickable(false);

                txtRootName.setTextColor(Color.parseColor("#bbbbbb"));
                txtRootName.setAlpha(0.3f);
                txtRootName.setEnabled(false);
                txtRootName.setClickable(false);
            }

            // A female person gets female icons and "Add Husband". Any other value, including
            // null, gets the male-to-male and male-to-female sibling icons.
            if (Objects.equals(person.getSex(), "Female")) {
                txtViewInfoName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.viewinfofemale, 0, 0);
                txtRemoveName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.removeuserfemale, 0, 0);
                txtEditName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editinfofemale, 0, 0);
                txtShowName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.maletofemale, 0, 0);
                txtSisterName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sister_femaletofemale, 0, 0);
                txtSpouseName.setText(getString(R.string.imgbtn_addhusband));
                txtBrotherName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.brother_femaletomale, 0, 0);
                txtSpouseName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.addhusband, 0, 0);
            } else {
                txtSisterName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sister_maletofemale, 0, 0);
                txtBrotherName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.brother_maletomale, 0, 0);
            }

            // Checked after the if/else, so "Others" keeps the male sibling icons from the else
            // branch and only relabels the spouse option as a generic Add Spouse.
            if (Objects.equals(person.getSex(), "Others")) {
                txtSpouseName.setText(getString(R.string.imgbtn_addspouse));
                txtSpouseName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.marriage, 0, 0);
            }
        }

        if (MainActivity.customTreeView != null) {
            rootPerson = MainActivity.customTreeView.GetRootPerson();
        }

        // The female-to-female relation icon is used only when both the root and the selected
        // person are female. Otherwise the icon set above, or the layout default, stays.
        if (rootPerson != null)
            if (person != null)
                if (Objects.equals(rootPerson.getSex(), "Female") && Objects.equals(person.getSex(), "Female")) {
                    txtShowName.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.femaletofemale, 0, 0);
                }

        //Set Add Father option function
        txtFatherName.setOnClickListener(this);
        //Set Add Mother option function
        txtMotherName.setOnClickListener(this);
        //Set Add Spouse option function
        txtSpouseName.setOnClickListener(this);
        //Set Add Child option function
        txtChildName.setOnClickListener(this);
        //Set Add Brother option function
        txtBrotherName.setOnClickListener(this);
        //Set Add Sister option function
        txtSisterName.setOnClickListener(this);
        //Set View Info option function
        txtViewInfoName.setOnClickListener(this);
        //Set Show Relation option function
        txtShowName.setOnClickListener(this);
        //Set Edit Information option function
        txtEditName.setOnClickListener(this);
        //Set Remove person option function
        txtRemoveName.setOnClickListener(this);
        //Set Existing Person option function
        txtExistName.setOnClickListener(this);
        //Set Mark as Root option function
        txtRootName.setOnClickListener(this);


        // The parent of contentView is the sheet container inside the dialog's CoordinatorLayout;
        // its layout behaviour is the BottomSheetBehavior that controls dragging.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            // Waits for the first layout so the measured height is known, then uses it as the peek
            // height so the sheet opens showing all its content.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removed first so the height is set only once, not on every later layout
                    // pass.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int desiredHeight = contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(desiredHeight);
                }

            });
        }
    }

    /**
     * Every option tap arrives here. View Info skips the out-of-memory check. Remove is also let
     * through while the flag is set, because a completed removal clears the flag in removePerson.
     */
    @Override
    public void onClick(View v) {
        itemid = v.getId();
        isFinished = false;

        if (itemid == R.id.viewinfo) {
            if (person != null && node != null) {
                Intent myIntent = new Intent(getActivity(), ViewPersonInfoActivity.class);
                // The person travels as an intent extra, but the node is handed over through a
                // static field on ViewPersonInfoActivity.
                myIntent.putExtra("PersonObject", person);
                ViewPersonInfoActivity.node = node;
                startActivity(myIntent);
                // Closes the sheet through MainActivity's static reference, which must point to
                // this instance.
                MainActivity.bottomSheetDialogFragment.dismiss();
            }
        } else if (PreferenceManager.getDefaultSharedPreferences(renroTiaApp.getContext()).getBoolean("outofmemory", false) && itemid != R.id.remove) {
            Toast msg = Toast.makeText(mContext, "Out of memory. You can't add members", Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            msg.show();
            MainActivity.bottomSheetDialogFragment.dismiss();
        } else {
            // With no person, nothing happens and the sheet stays open.
            if (person != null)
                SetUpDialog(itemid);
        }
    }

    /**
     * Builds one AddPersonActivity intent carrying the selected person and IsFirstPerson "0"; the
     * switch then adds a mode or picks another target. update is reset to false first so only Edit
     * Information runs in update mode.
     */
    private void SetUpDialog(int itemid) {

        if (person != null) {
            AddPersonActivity.update = false;
            myIntent = new Intent(getActivity(), AddPersonActivity.class);
            myIntent.putExtra("NodePerson", person);
            myIntent.putExtra("IsFirstPerson", "0");
            // Final local copy captured by the Others listener below. The field myIntent could be
            // reassigned by a later call before the dialog button is pressed; this copy keeps the
            // intent built in this call.
            final Intent intent = myIntent;
            // Assigned only once, in the Add Child branch, so the anonymous listener can capture
            // it.
            List<Integer> SpouseList;

            switch (itemid) {

                case R.id.addfather:
                    myIntent.putExtra("mode", "addfather");
                    startActivity(myIntent);
                    MainActivity.bottomSheetDialogFragment.dismiss();
                    break;

                case R.id.addmother:
                    myIntent.putExtra("mode", "addmother");
                    startActivity(myIntent);
                    MainActivity.bottomSheetDialogFragment.dismiss();
                    break;

                case R.id.addspouse:
                    myIntent.putExtra("mode", "addspouse");
                    startActivity(myIntent);
                    MainActivity.bottomSheetDialogFragment.dismiss();
                    break;

                // Brother and sister share the mode "addsibling". The static isBrother and
                // isSister flags tell AddPersonActivity which one, and both are set every time so
                // an earlier value cannot carry over.
                case R.id.addbrother:
                    myIntent.putExtra("mode", "addsibling");
                    AddPersonActivity.isBrother = true;
                    AddPersonActivity.isSister = false;
                    startActivity(myIntent);
                    MainActivity.bottomSheetDialogFragment.dismiss();
                    break;

                case R.id.addsister:
                    myIntent.putExtra("mode", "addsibling");
                    AddPersonActivity.isSister = true;
                    AddPersonActivity.isBrother = false;
                    startActivity(myIntent);
                    MainActivity.bottomSheetDialogFragment.dismiss();
                    break;

                // No mode extra is added here; update = true alone makes AddPersonActivity edit
                // the person passed in "NodePerson".
                case R.id.editinfo:
                    if (person != null) {
                        AddPersonActivity.update = true;
                        startActivity(myIntent);
                        MainActivity.bottomSheetDialogFragment.dismiss();
                    }
                    break;

                case R.id.remove:
                    if (MainActivity.customTreeView.famTree != null) {
                        // Looks the node up by the person's int id, while setupDialog used the
                        // parsed nodeId string.
                        Node node = MainActivity.customTreeView.famTree.nodeList.get(person.getId());

                        if (node != null) {
                            ArrayList<Node> ChildL = node.GetChildren(null);
                            // Set when any spouse of this person has more than one spouse.
                            boolean hasMultipleOfSpouse = false;
                            for (Node n : node.Spouse) {
                                if (n.Spouse.size() > 1)
                                    hasMultipleOfSpouse = true;
                            }
                            // Removal is refused for a parent with children when any spouse has
                            // several spouses. Example: A is married to B and C, and B and A have
                            // a child. Removing B finds spouse A with 2 spouses, B has a child and
                            // is a mother, so the cannot-delete dialog is shown.
                            if (hasMultipleOfSpouse && ChildL.size() > 0 && (node.IsMother() || node.IsFather())) {
                                CommonHandler.CannotDeleteDialog(mContext);
                                MainActivity.bottomSheetDialogFragment.dismiss();
                                return;
                            }
                            // CommonHandler.BFS returns the ids removed together with this person.
                            // They become strings because showRemovingPersonsList looks each one
                            // up with GetPerson.
                            List<Integer> ListAllRemoveIds = CommonHandler.BFS(person.getId());
                            if (!ListAllRemoveIds.isEmpty()) {
                                String[] AllRemoveList = new String[ListAllRemoveIds.size()];
                                for (int i = 0; i < ListAllRemoveIds.size(); i++) {
                                    AllRemoveList[i] = ListAllRemoveIds.get(i).toString();
                                }
                                showRemovingPersonsList(mContext, AllRemoveList);
                            }
                        }
                    }
                    // The confirmation dialog is built on mContext, the activity, not on this
                    // fragment, so closing the sheet here does not close it.
                    MainActivity.bottomSheetDialogFragment.dismiss();
                    break;

                case R.id.addchild:
                    myIntent.putExtra("mode", "addchild");
                    // Both parent ids are reset to 0, meaning unset, so ids from an earlier Add
                    // Child do not carry over.
                    AddPersonActivity.fatherId = 0;
                    AddPersonActivity.motherId = 0;

                    if (person != null) {
                        // Spouse ids come from the relations table, not from node.Spouse. Each
                        // branch below follows the same rule: the person fills one parent slot;
                        // exactly one spouse fills the other; several spouses defer to
                        // MainActivity.showDialogList so the user can choose; no spouse leaves the
                        // other slot at 0. Example: a father with one spouse whose id is 7 starts
                        // AddPersonActivity with motherId 7.
                        SpouseList = new TableRelations(mContext).getAllSpouse(person.getId());
                        // Tree links come first: an existing father or mother keeps that role
                        // whatever the recorded sex is.
                        if (isFather) {
                            AddPersonActivity.fatherId = person.getId();
                            if (SpouseList.size() > 1) {
                                ((MainActivity) mContext).showDialogList();
                            } else if (SpouseList.size() == 1) {
                                AddPersonActivity.motherId = SpouseList.get(0);
                                startActivity(myIntent);
                            } else {
                                startActivity(myIntent);
                            }
                            MainActivity.bottomSheetDialogFragment.dismiss();
                        } else if (isMother) {
                            AddPersonActivity.motherId = person.getId();
                            if (SpouseList.size() > 1) {
                                ((MainActivity) mContext).showDialogList();
                            } else if (SpouseList.size() == 1) {
                                AddPersonActivity.fatherId = SpouseList.get(0);
                                startActivity(myIntent);
                            } else {
                                startActivity(myIntent);
                            }
                            MainActivity.bottomSheetDialogFragment.dismiss();
                        } else if (Objects.equals(person.getSex(), "Others")) {
                            // A person of sex "Others" who is not yet a parent must first pick
                            // father or mother, from a Father/Mother single-choice list with one
                            // Ok button.
                            showDialog(mContext, getString(R.string.title_other_choose_father_or_mother), new String[]{"Ok"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        AlertDialog alertDialog = (AlertDialog) dialog;
                                        int position = alertDialog.getListView().getCheckedItemPosition();
                                        // -1 means Ok was pressed with nothing chosen; the sheet
                                        // closes and nothing is started.
                                        if (position == -1) {
                                            MainActivity.bottomSheetDialogFragment.dismiss();
                                            return;
                                        }
                                        // Position 0 is "Father" in showDialog's item list; any
                                        // other position means Mother.
                                        if (position == 0) {
                                            AddPersonActivity.fatherId = person.getId();
                                            if (SpouseList.size() > 1) {
                                                ((MainActivity) mContext).showDialogList();
                                            } else if (SpouseList.size() == 1) {
                                                AddPersonActivity.motherId = SpouseList.get(0);
                                                startActivity(intent);
                                            } else {
                                                startActivity(intent);
                                            }
                                        } else {
                                            AddPersonActivity.motherId = person.getId();
                                            if (SpouseList.size() > 1) {
                                                ((MainActivity) mContext).showDialogList();
                                            } else if (SpouseList.size() == 1) {
                                                AddPersonActivity.fatherId = SpouseList.get(0);
                                                startActivity(intent);
                                                MainActivity.bottomSheetDialogFragment.dismiss();
                                            } else {
                                                startActivity(intent);
                                            }
                                        }
                                        MainActivity.bottomSheetDialogFragment.dismiss();
                                    }
                                }
                            });
                        } else if (Objects.equals(person.getSex(), "Male")) {
                            // A male who is not yet a parent in the tree becomes the father.
                            AddPersonActivity.fatherId = person.getId();
                            if (SpouseList.size() > 1) {
                                ((MainActivity) mContext).showDialogList();
                            } else if (SpouseList.size() == 1) {
                                AddPersonActivity.motherId = SpouseList.get(0);
                                startActivity(myIntent);
                            } else {
                                startActivity(myIntent);
                            }
                            MainActivity.bottomSheetDialogFragment.dismiss();
                        } else {
                            AddPersonActivity.motherId = person.getId();
                            if (SpouseList.size() > 1) {
                                ((MainActivity) mContext).showDialogList();
                            } else if (SpouseList.size() == 1) {
                                AddPersonActivity.fatherId = SpouseList.get(0);
                                startActivity(myIntent);
                            } else {
                                startActivity(myIntent);
                            }
                            MainActivity.bottomSheetDialogFragment.dismiss();
                        }
                    }

                    break;

                case R.id.showrelation:
                    // The extra keys "RootPeron" and "Toperson" must match what
                    // ShowRelationActivity reads; rootPerson may still be null if the tree view
                    // had none.
                    Intent relationIntent = new Intent(getActivity(), ShowRelationActivity.class);
                    relationIntent.putExtra("RootPeron", rootPerson);
                    relationIntent.putExtra("Toperson", person);
                    startActivity(relationIntent);
                    MainActivity.bottomSheetDialogFragment.dismiss();
                    break;

                case R.id.markasroot:
                    if (person != null) {
                        // The sheet is closed even when no tree view exists and the root stays
                        // unchanged.
                        if (MainActivity.customTreeView != null)
                            changeRoot();
                        MainActivity.bottomSheetDialogFragment.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Moves the root flag: clears it on the current root, sets it on the selected person, writes
     * both to the table, then reloads the tree view's person and relation lists. Nothing changes
     * when there is no current root. The tree is not redrawn here.
     */
    private void changeRoot() {
        if (MainActivity.customTreeView != null) {
            Person oldRootPerson = MainActivity.customTreeView.GetRootPerson();
            if (oldRootPerson != null) {
                oldRootPerson.setIsRoot(0);

                if (MainActivity.tablePersons != null)
                    if (person != null) {
                        MainActivity.tablePersons.update(oldRootPerson);
                        person.setIsRoot(1);
                        MainActivity.tablePersons.update(person);
                        MainActivity.customTreeView.personList = MainActivity.tablePersons.getAllPersons(false);
                        MainActivity.customTreeView.relationsList = MainActivity.tableRelations.getAllRelations();
                    }
            }
        }
    }

    /**
     * Lists the people about to be removed, each with name and photo, for ids that GetPerson can
     * resolve. The title is singular or plural by that count, and the dialog is shown only when at
     * least one id resolves.
     */
    public void showRemovingPersonsList(Context context, final String[] removeids) {
        if (removeids.length == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        List<ItemObject> personListobjs = new ArrayList<>();
        Person person;

        if (MainActivity.customTreeView != null) {
            for (String id : removeids) {
                person = MainActivity.customTreeView.GetPerson(id);
                if (person != null) {
                    personListobjs.add(new ItemObject(person.getId(), person.getFirstName() + " " + person.getLastName(), CommonHandler.getBitmapFromString(person.getPhoto())));
                }
            }
        }
        if (personListobjs.size() > 1) {
            builder.setTitle(R.string.remove_person_list);
        } else {
            builder.setTitle(R.string.remove_person_single);
        }

        // The item listener is null, so the list is for display only; tapping a row does nothing.
        builder.setAdapter(new CustomAdapter(context, personListobjs), null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Passes the full id array, including any ids that did not resolve to a person for
                // the list.
                removePerson(removeids);
            }
        });

        AlertDialog alertDialog = builder.create();
        LinearLayout.LayoutParams buttonLL;

        // Set on the window before show so the animation applies when the dialog opens.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        if (personListobjs.size() > 0) {
            alertDialog.show();
        }

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Both buttons share one LayoutParams with weight 10, so they split the row width equally.
        buttonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        buttonLL.weight = 10;
        buttonPositive.setLayoutParams(buttonLL);
        buttonNegative.setLayoutParams(buttonLL);

        // The title divider is found by its framework resource name; some themes have no such
        // view, which the null check covers.
        View dividerLayout = alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerLayout != null) {
            dividerLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Deletes every id from the persons table, then shows a success dialog that cannot be
     * dismissed any other way; the tree is refreshed only when its button is pressed.
     */
    private void removePerson(String[] removeids) {
        // Creates the table helper if MainActivity has none yet, so the deletes always have a
        // table to use.
        if (MainActivity.tablePersons == null)
            MainActivity.tablePersons = new TablePersons(mContext);

        for (String id : removeids) {
            // The ids came from Integer.toString in SetUpDialog, so parsing them back to int
            // succeeds.
            MainActivity.tablePersons.delete(Integer.parseInt(id));
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alertdialog_layout, null);
        TextView txtTitle = view.findViewById(R.id.msg_title);
        TextView txtMessage = view.findViewById(R.id.message);
        txtTitle.setText(R.string.deleteperson_success_builder_title);
        txtMessage.setText(R.string.deleteperson_success_builder_message);
        builder.setView(view);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(DialogInterface dialog, int which) {
                // Reloads persons and relations from fresh table objects, clears the selection and
                // redraws, so the deleted people leave the tree.
                MainActivity.customTreeView.isfinished = false;
                MainActivity.customTreeView.personList = new TablePersons(mContext).getAllPersons(false);
                MainActivity.customTreeView.relationsList = new TableRelations(mContext).getAllRelations();
                // Cleared so the next sheet does not look up the deleted person's id.
                MainActivity.customTreeView.nodeId = null;
                MainActivity.customTreeView.UpdateFamilyTree(false);
                //Show person count
                if (MainActivity.customTreeView.personList.size() > 1) {
                    ((MainActivity) mContext).personcount.setVisibility(View.VISIBLE);
                    ((MainActivity) mContext).personcount.setText(MainActivity.customTreeView.personList.size() + " members");
                } else {
                    ((MainActivity) mContext).personcount.setVisibility(View.GONE);
                }
                // Deleting people frees room, so adding members is allowed again.
                SharedPreferences.Editor memoryEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                memoryEditor.putBoolean("outofmemory", false);
                memoryEditor.apply();
            }
        };

        // With back and outside touches both disabled, the only way out is the button, so the
        // refresh always runs.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, dialogClickListener);
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) okButton.getLayoutParams();
        // The single button is stretched to full width and centred.
        positiveButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
        positiveButtonLL.gravity = Gravity.CENTER;
        okButton.setLayoutParams(positiveButtonLL);
    }


    /**
     * Single-choice Father/Mother dialog. The choice is not passed to the item listener; the
     * button listener reads it from getListView().getCheckedItemPosition(). buttons[0] becomes the
     * positive button and buttons[1] the negative one when there is more than one; both share the
     * listener. buttons must hold at least one entry. A null listener is replaced by one that only
     * dismisses.
     */
    public void showDialog(Context context, String title, final String[] buttons, DialogInterface.OnClickListener listener) {
        final CharSequence[] items = {"Father", "Mother"};
        if (listener == null)
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Starts with nothing checked (-1). The empty listener is enough because the list keeps
        // the checked state itself.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
            }
        });
        builder.setPositiveButton(buttons[0], listener);
        if (buttons.length != 1)
            builder.setNegativeButton(buttons[1], listener);

        // builder.show() creates and shows the dialog in one call; the window and divider are
        // styled afterwards.
        Dialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        View dividerLayout = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerLayout != null) {
            dividerLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Set in setupDialog only when the container's behaviour is a BottomSheetBehavior.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * When the sheet is dragged fully hidden, the fragment is dismissed so no invisible dialog
     * remains; slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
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
}
