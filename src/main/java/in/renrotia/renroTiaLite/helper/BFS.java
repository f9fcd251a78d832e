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
        // c. currentLevel: the persons of the current level.
        List<Relations> relationsList = new ArrayList<>(customTreeView.relationsList);
        // relationsList shrinks level by level, while this copy stays whole for every isRootLinked
        // call.
        List<Relations> revertRelationsList = new ArrayList<>(customTreeView.relationsList);
        Map<Integer, Integer> visitedPersonsList = new HashMap<>();
        List<Integer> updateList = new LinkedList<>();
        Map<Integer, Integer> currentLevel = new HashMap<>();
        currentLevel.put(one, one);
        updateList.add(one);
        while (!currentLevel.isEmpty()) {
            Map<Integer,Integer> nextLevelQueue = new HashMap<>();
            // Identify the next neighbors of the current level.
            List<Relations> remainingRelations = new ArrayList<>();
            for (Relations relation : relationsList) {
                int from = relation.getFrom();
                int to = relation.getTo();
                // Only relations with exactly one end in the current level are used now. The rest
                // are kept for a later level.
                if((currentLevel.containsKey(from) && !currentLevel.containsKey(to) ) || (currentLevel.containsKey(to) && !currentLevel.containsKey(from))){
                    // Only one pair is stored per from person. A relation is skipped when it
                    // equals the last pair stored for its from person, which drops repeats of that
                    // relation.
                    if (!visitedPersonsList.containsKey(from) || !(visitedPersonsList.get(from) == to)) {
                        // A relation from the root to itself is ignored.
                        if (!(to == rootPerson && from == rootPerson)) {
                            // Each call runs a fresh search from the root over all relations.
                            if (!isRootLinked(rootPerson, to, one, revertRelationsList) && !updateList.contains(to)) {
                                updateList.add(to);
                                if(!currentLevel.containsKey(to) && !nextLevelQueue.containsKey(to))
                                {
                                    nextLevelQueue.put(to,to);
                                }
                            }
                            if (!isRootLinked(rootPerson, from, one, revertRelationsList) && !updateList.contains(from)) {
                                updateList.add(from);
                                if(!currentLevel.containsKey(from) && !nextLevelQueue.containsKey(from))
                                {
                                    nextLevelQueue.put(from,from);
                                }
                            }
                        }
                        visitedPersonsList.put(from,to);
                    }
                }else {
                    remainingRelations.add(relation);
                }
            }
            // continue with the next level and the relations not handled yet
            currentLevel = nextLevelQueue;
            relationsList = remainingRelations;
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
