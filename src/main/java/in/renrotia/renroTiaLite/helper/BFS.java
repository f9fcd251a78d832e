package in.renrotia.renroTiaLite.helper;

import android.annotation.SuppressLint;

import in.renrotia.renroTiaLite.CustomTreeView;
import in.renrotia.renroTiaLite.database.Relations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Breadth first search over the relations of the family tree.
 */
public class BFS {
    /**
     * Returns null when one is the root person. Otherwise the list starts with one, followed by
     * the persons reached from it in discovery order. A person for whom isRootLinked is true is
     * neither added nor searched past, so the walk stops there.
     */
    public static List<Integer> BFS(int one, CustomTreeView customTreeView) {
        int rootPerson = customTreeView.GetRootPerson().getId();//ROOT PERSON OR PERSON WITH THE HIGHEST COUNT OF RELATIONS
        if (rootPerson == one) {
            return null;
        }
        // Initialize the following:
        // a. visitedPersonsList: relations already handled, keyed by the from person.
        // b. updateList: the persons reached from the start person.
        // c. mlist: the persons of the current level.
        List<Relations> relationsList = new ArrayList<>(customTreeView.relationsList);
        // relationsList shrinks level by level, while this copy stays whole for every isRootLinked
        // call.
        List<Relations> revertRelationsList = new ArrayList<>(customTreeView.relationsList);
        Map<Integer, Integer> visitedPersonsList = new HashMap<>();
        List<Integer> updateList = new LinkedList<>();
        Map<Integer, Integer> mlist = new HashMap<>();
        mlist.put(one, one);
        updateList.add(one);
        Relations relations2  ;
        List<Relations> vertexList  = new ArrayList<>();
        while (!mlist.isEmpty()) {
            Map<Integer,Integer> nextLevelQueue = new HashMap<>();
            relations2 = new Relations();
            // Identify the next neighbors of the current level.
            List<Relations> relations2List = new ArrayList<>();
            for (int i=0; i<relationsList.size(); i++) {
                relations2 = relationsList.get(i);
                int one1 = relations2.getFrom();
                int two1 = relations2.getTo();
                // Only relations with exactly one end in the current level are used now. The rest
                // are kept for a later level.
                if((mlist.containsKey(one1) && !mlist.containsKey(two1) ) || (mlist.containsKey(two1) && !mlist.containsKey(one1))){
                    // Only one pair is stored per from person. A relation is skipped when it
                    // equals the last pair stored for its from person, which drops repeats of that
                    // relation.
                    if (!visitedPersonsList.containsKey(one1) || !(visitedPersonsList.get(one1) == two1)) {
                        // A relation from the root to itself is ignored.
                        if (!(two1 == rootPerson && one1 == rootPerson)) {
                            // Each call runs a fresh search from the root over all relations.
                            if (!isRootLinked(rootPerson, two1, one, revertRelationsList) && !updateList.contains(two1)) {
                                updateList.add(two1);
                                if(!mlist.containsKey(two1) && !nextLevelQueue.containsKey(two1))
                                {
                                    nextLevelQueue.put(two1,two1);
                                }
                            }
                            if (!isRootLinked(rootPerson, one1, one, revertRelationsList) && !updateList.contains(one1)) {
                                updateList.add(one1);
                                if(!mlist.containsKey(one1) && !nextLevelQueue.containsKey(one1))
                                {
                                    nextLevelQueue.put(one1,one1);
                                }
                            }
                        }
                        visitedPersonsList.put(one1,two1);
                    }
                }else {
                    relations2List.add(relations2);
                }
            }
            // continue with the next level and the relations not handled yet
            mlist = nextLevelQueue;
            relationsList = relations2List;
        }
        return updateList;
    }

    /*
        Searches level by level from the root person and tells whether the given person is
        reached through a relation whose other end is not the excluded person.
     */
    @SuppressLint("UseSparseArrays")
    public static boolean isRootLinked(int rootPerson, int person, int excludedPerson, List<Relations> relationsList) {
        Map<Integer, Integer> currentLevel = new HashMap<>();
        Map<Integer, Integer> visited = new HashMap<>();
        currentLevel.put(rootPerson, rootPerson);
        boolean linked = false;
        // The search ends when a level adds no unvisited person. An empty relations list gives
        // false.
        while (!currentLevel.isEmpty()) {
            Map<Integer, Integer> nextLevel = new HashMap<>();
            List<Relations> remainingRelations = new ArrayList<>();
            for (Relations relations : relationsList) {
                int from = relations.getFrom();
                int to = relations.getTo();
                // This is true when both ends or neither end is in the current level. Such
                // relations are kept for later levels. The rest are examined once and dropped.
                if ((!currentLevel.containsKey(from) || currentLevel.containsKey(to)) && (!currentLevel.containsKey(to) || currentLevel.containsKey(from))) {
                    remainingRelations.add(relations);
                    continue;
                }
                // excludedPerson is still walked through. Only the other end of this final
                // relation must differ from it. When person is the root itself, any root relation
                // whose other end is not excludedPerson counts.
                if ((from != excludedPerson && to == person) || (to != excludedPerson && from == person)) {
                    linked = true;
                    break;
                }
                if (!currentLevel.containsKey(to) && !visited.containsKey(to)) {
                    nextLevel.put(to, to);
                    visited.put(to, to);
                }
                if (!currentLevel.containsKey(from) && !visited.containsKey(from)) {
                    nextLevel.put(from, from);
                    visited.put(from, from);
                }
            }
            if (linked) {
                return linked;
            }
            currentLevel = nextLevel;
            relationsList = remainingRelations;
        }
        return linked;
    }
}
