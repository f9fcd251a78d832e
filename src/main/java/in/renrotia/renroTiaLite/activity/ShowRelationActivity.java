/*
 * Shows how two persons are related. It reads the two persons and an isRelatives flag from the
 * launching intent and takes the relation graph from MainActivity's static tree view. It then
 * finds the shortest chain between the two persons and stores it in the public personList and
 * relationsList. onCreate fills those lists through getShortestPath before setup asks the
 * relationship view to compute its nodes and redraw, and setup then hides the progress bar.
 */
package in.renrotia.renroTiaLite.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import in.renrotia.renroTiaLite.CustomTreeView;
import in.renrotia.renroTiaLite.MainActivity;
import in.renrotia.renroTiaLite.R;
import in.renrotia.renroTiaLite.database.Person;
import in.renrotia.renroTiaLite.database.Relations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ShowRelationActivity extends AppCompatActivity {

    public MenuItem shareMenu;
    public CustomTreeView customTreeViewShowfamily;
    public CustomRelationshipView relationshipView;
    public int bannerAdHeight;
    /**
     * Persons on the found chain in order from fromPerson to toPerson; null until onCreate runs.
     */
    public List<Person> personList = null;
    /**
     * One step per pair of neighbouring persons in personList, so it holds one entry fewer when a
     * chain is found.
     */
    public List<Relations> relationsList = null;
    public List<Rect> rectList = null;
    Person fromPerson;
    Person toPerson;
    ProgressBar progressBar;
    Activity mActivity;
    String imageFilePath;
    Uri picUri;
    Intent intent;
    /**
     * True only when the "isRelatives" extra equals "1"; a missing extra leaves it false.
     */
    public boolean isRelatives;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_relationship);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.text_showrelation);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        progressBar = findViewById(R.id.progressBar);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The shared tree view's relationsList is the graph the search walks.
        customTreeViewShowfamily = MainActivity.customTreeView;
        intent = getIntent();
        if (intent.getStringExtra("isRelatives") != null) {
            isRelatives = intent.getStringExtra("isRelatives").equals("1");
        }
        // Extra keys are read exactly as spelled here.
        fromPerson = (Person) intent.getSerializableExtra("RootPeron");
        toPerson = (Person) intent.getSerializableExtra("Toperson");
        relationshipView = findViewById(R.id.customRelationshipView);
        getShortestPath();
        setup();
        mActivity = this;
    }


    private void setup() {
        relationshipView.CalcNodes();
        relationshipView.invalidate();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills personList with the shortest chain of persons from fromPerson to toPerson and
     * relationsList with the relation of each person to the next one. A parent relation walked
     * from the child reads CHILD_OF. Both lists stay empty when no chain joins the two.
     */
    private void getShortestPath() {
        personList = new ArrayList<>();
        relationsList = new ArrayList<>();

        // Breadth-first from fromPerson: each reached id keeps the step that reached it first.
        HashMap<Integer, Relations> reachedBy = new HashMap<>();
        reachedBy.put(fromPerson.getId(), null);
        List<Integer> front = new ArrayList<>();
        front.add(fromPerson.getId());
        // Whole layers are expanded before the next one, so the first time an id is reached it is
        // by the fewest steps. The loop stops when no new ids remain or the target is reached.
        while (!front.isEmpty() && !reachedBy.containsKey(toPerson.getId())) {
            List<Integer> next = new ArrayList<>();
            for (int id : front) {
                for (Relations relation : customTreeViewShowfamily.relationsList) {
                    int other;
                    String type = relation.getType();
                    // Each stored relation is walked in both directions, from its from-id and from
                    // its to-id.
                    if (relation.getFrom() == id) {
                        other = relation.getTo();
                    } else if (relation.getTo() == id) {
                        other = relation.getFrom();
                        // Only parent relations are renamed when walked backwards; any other type
                        // keeps its stored name.
                        if (Objects.equals(type, "FATHER_OF") || Objects.equals(type, "MOTHER_OF"))
                            type = "CHILD_OF";
                    } else {
                        continue;
                    }
                    // The first step to reach an id wins. Later edges to it are ignored, which
                    // also keeps cycles from looping.
                    if (!reachedBy.containsKey(other)) {
                        Relations step = new Relations();
                        step.setFrom(id);
                        step.setTo(other);
                        step.setType(type);
                        reachedBy.put(other, step);
                        next.add(other);
                    }
                }
            }
            front = next;
        }

        // When toPerson is unreachable, both lists stay empty.
        if (!reachedBy.containsKey(toPerson.getId()))
            return;
        // Walks back from toPerson through each step's from-id until the null entry of fromPerson.
        // For A to B to C: reachedBy(C) is B to C, reachedBy(B) is A to B, and reachedBy(A) is
        // null. Inserting at index 0 gives relationsList [A to B, B to C] and personList [B, C].
        for (Relations step = reachedBy.get(toPerson.getId()); step != null; step = reachedBy.get(step.getFrom())) {
            relationsList.add(0, step);
            personList.add(0, customTreeViewShowfamily.GetPerson(String.valueOf(step.getTo())));
        }
        // Completes personList as [A, B, C]. When fromPerson is toPerson the loop never runs,
        // leaving personList [fromPerson] and relationsList empty.
        personList.add(0, customTreeViewShowfamily.GetPerson(String.valueOf(fromPerson.getId())));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same fade as onCreate when leaving the screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
