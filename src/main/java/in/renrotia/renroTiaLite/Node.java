/*
 * Models one person in a family graph, linking parents, spouses, siblings and children as other
 * nodes and judging identity by item id rather than by reference. AddSpouse, AddSibling, SetFather
 * and SetMother keep the reverse links consistent. They also fill in a missing parent from a
 * single spouse or from the new partner's children. GetChildren, GetSiblings and the leftmost,
 * rightmost, previous and next lookups read those links to order a sibling group. Every
 * GetChildren result passes through an optional age sort driven by a stored preference and a
 * static flag on MainActivity. X, Y, Width, Height and nodeRect are public layout fields that this
 * class only stores.
 */
package in.renrotia.renroTiaLite;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import in.renrotia.renroTiaLite.helper.ApplicationStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Node {

    public float Mod;

    public Item item;
    public float X;
    public float Width;
    public float Height;
    public boolean initDone = false;
    public Node Father;
    public Node Mother;
    /**
     * Kept two-way by AddSpouse; GetLeftMostChild and GetRightMostChild treat element 0 as the
     * spouse whose shared children count.
     */
    public ArrayList<Node> Spouse;  // 6 is max
    /**
     * Filled only by AddSibling while both parents are unknown; once a parent is set, GetSiblings
     * derives the group from the parent's children instead.
     */
    public ArrayList<Node> Siblings;
    public ArrayList<Node> Children;
    public Rect nodeRect = new Rect();
    public int Y;


    /**
     * Relation lists start empty rather than null, so every method can iterate them without null
     * checks.
     */
    public Node(Item k) {
        this.item = k;
        Spouse = new ArrayList<Node>();
        Children = new ArrayList<Node>();
        Siblings = new ArrayList<Node>();
        Father = null;
        Mother = null;
    }

    public String GetId() {
        return item.GetId();
    }

    public ArrayList<Node> getSpouse() {
        return Spouse;
    }

    public float getWidth() {
        return Width;
    }

    public void setWidth(float x) {
        this.Width = x;
    }

    public float getHeight() {
        return Height;
    }

    public void setHeight(int y) {
        this.Height = y;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item k) {
        item = k;
    }

    /**
     * Links the two nodes as spouses in both directions, then hands unpaired children of one
     * partner to the other as their missing parent. If either node already holds
     * ApplicationStrings.SpouseMax spouses, nothing changes and the method returns false.
     */
    public boolean AddSpouse(Node node) {

        if (Spouse.size() >= ApplicationStrings.SpouseMax || node.Spouse.size() >= ApplicationStrings.SpouseMax) // Reached max spouse limit
            return false;

        // Update spouse properties
        if (!node.IsPresentInList(Spouse))
            Spouse.add(node);

        // The id checks on both sides make repeated calls for the same pair harmless to the Spouse
        // lists.
        if (!this.IsPresentInList(node.Spouse))
            node.Spouse.add(this);

        // Only the first matching role is handled. If this node is a father with children A (no
        // mother) and B (mother M), then A gets node as mother and joins node's Children, and B is
        // left alone.
        if (this.IsFather()) {
            for (Node child : Children) {
                if (child.GetMother() == null) {
                    child.Mother = node;
                    node.AddChild(child);
                }
            }
        } else if (this.IsMother()) {
            for (Node child : Children) {
                if (child.GetFather() == null) {
                    child.Father = node;
                    node.AddChild(child);
                }
            }
        } else if (node.IsFather()) {
            for (Node child : node.Children) {
                if (child.GetMother() == null) {
                    child.Mother = this;
                    AddChild(child);
                }
            }
        } else if (node.IsMother()) {
            for (Node child : node.Children) {
                if (child.GetFather() == null) {
                    child.Father = this;
                    AddChild(child);
                }
            }
        }

        return true;
    }

    /**
     * Appends without a duplicate check, which is why callers test IsPresentInList first where
     * repeats matter.
     */
    public boolean AddChild(Node node) {
        Children.add(node);

        return true;
    }

    /**
     * Gives the new sibling this node's known parents, overwriting the sibling's own, and enrolls
     * it in their Children. Explicit Siblings lists are linked both ways only when both parents
     * are unknown.
     */
    public boolean AddSibling(Node Sibling) {
        if (Father != null) {
            Sibling.Father = Father;
            if (!Sibling.IsPresentInList(Father.Children))
                Sibling.Father.AddChild(Sibling);
        }

        if (Mother != null) {
            Sibling.Mother = Mother;
            if (!Sibling.IsPresentInList(Mother.Children))
                Sibling.Mother.AddChild(Sibling);
        }

        if (Father == null && Mother == null) {
            // Update Siblings
            if (!IsPresentInList(Sibling.Siblings))
                Sibling.Siblings.add(this);

            if (!Sibling.IsPresentInList(Siblings))
                Siblings.add(Sibling);
        }

        return true;
    }

    /**
     * Sets the father and makes him the parent of this node and its explicit siblings. If he has
     * exactly one spouse and the mother is unknown, she becomes the mother. Finally it makes sure
     * father and mother are spouses of each other.
     */
    public boolean SetFather(Node node) {
        Father = node;

        // Make father as Parent to his children
        ArrayList<Node> FatherChildren = node.GetChildren(null);
        // Explicitly add as child as we don't know the mother yet
        if (!IsPresentInList(FatherChildren)) {
            // The explicit Siblings list is taken over too, so a parentless sibling group keeps
            // one parent once any member gets one.
            node.AddChild(this);
            for (Node sibling : Siblings) {
            if (!sibling.IsPresentInList(FatherChildren))
            {
                sibling.Father = node;
                node.AddChild(sibling);
            }
            }
        }

        // Only when the mother is unknown and the father has exactly one spouse is she taken as
        // the mother; with none or several, the mother stays unknown.
        if(node.Spouse.size()==1 && Mother == null)
        {
        // If the father has only one spouse details then add her also
        ArrayList<Node> Children = node.GetChildren(node.Spouse.get(0));
        // The mother is adopted when the couple's shared children list from GetChildren is empty
        // or does not yet hold this node.
        if(Children.size()==0 || !IsPresentInList(Children)) {
            Mother = node.Spouse.get(0);
            Mother.AddChild(this);
            for (Node sibling : Siblings) {
                if (!sibling.IsPresentInList(Children)) {
                    sibling.Mother = Mother;
                    Mother.AddChild(sibling);
                }
            }
        }
        }

        // Object reference equality is used here, because Node does not override equals. When the
        // pair are not yet spouses, AddSpouse links them, which can also hand each partner's
        // unpaired children to the other.
        if (Mother != null) {
            int count=0;
            for (int i = 0; i < Father.Spouse.size(); i++) {
                if (Father.Spouse.get(i).equals(Mother))
                    count++;

            }
            if (count == 0)
                Mother.AddSpouse(Father);
        }
        return true;
    }

    /**
     * Mirror of SetFather with the roles swapped, so the same order of steps and the same
     * single-spouse rule apply.
     */
    public boolean SetMother(Node node) {
        Mother=node;

        // Make mother as parent to her children
        ArrayList<Node> MotherChildren = node.GetChildren(null);
        // Explicitly add as child as we don't know father yet
        if (!IsPresentInList(MotherChildren)) {
            node.AddChild(this);
            for (Node sibling : Siblings) {
                if (!sibling.IsPresentInList(MotherChildren))
            {
                sibling.Mother=node;
                node.AddChild(sibling);
             }
            }
         }

        // Only a mother with exactly one spouse and no known father gives that spouse the father
        // role.
        if( node.Spouse.size()==1 && Father == null) {
            // If the mother has only one spouse details then fill in his space
            ArrayList<Node> Children=node.GetChildren(node.Spouse.get(0));
            if(Children.size()==0 || !IsPresentInList(Children)) {
                Father = node.Spouse.get(0);
                Father.AddChild(this);
                for (Node sibling : Siblings) {
                    if (!sibling.IsPresentInList(Children)) {
                        sibling.Father = Father;
                        Father.AddChild(sibling);
                    }
                }
            }
        }

        // If the mother and father are not yet spouses, AddSpouse links them and may also assign
        // parents to their unpaired children.
        if (Father!=null) {
            int count=0;
            for (int i = 0; i < Mother.Spouse.size(); i++) {
                if (Mother.Spouse.get(i).equals(Father))
                    count++;
            }
            if (count == 0)
                Father.AddSpouse(Mother);
        }
        return true;
    }


    public Node GetFather() {
        return Father;
    }

    public Node GetMother() {
        return Mother;
    }

    /**
     * A role comes only from children: true when some child names this node, by id, as Father. A
     * node with no children is neither father nor mother, even if it has a spouse.
     */
    public boolean IsFather() {
        if (this.Children.size() > 0) {
            for (Node Child : Children) {
                if (Child.Father != null) {
                    if (Child.Father.item.GetId().equals(this.item.GetId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean IsMother() {
        if (this.Children.size() > 0) {
            for (Node Child : Children) {
                if (Child.Mother != null) {
                    if (Child.Mother.item.GetId().equals(this.item.GetId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Membership is by item id, so two Node objects wrapping items with equal ids count as the
     * same person; an empty list yields false.
     */
    private boolean IsPresentInList(ArrayList<Node> List)
    {
        int nSize = List.size();

        for (int count = 0; count < nSize; count++) {
            Node parent = List.get(count);
            if (parent.GetId().equals(this.GetId()))
                return true;
        }
        return false;
    }

    /**
     * With null, returns all of Children through the age sort. With a spouse, it keeps only
     * children whose father and mother are this node and the spouse, in either order, gathered
     * from both nodes' Children lists. For example, father F with children A (mother M) and B
     * (mother N) gives F.GetChildren(M) = [A].
     */
    public ArrayList<Node> GetChildren(Node Spouse) {
        if (Spouse == null)
            return sortedChildrenList(Children);

        ArrayList<Node> OutList = new ArrayList<Node>();
        boolean IthinkIamFather = this.IsFather();
        boolean IthinkIamMother = this.IsMother();
        boolean SpouseThinksItisFather = Spouse.IsFather();
        boolean SpouseThinksItisMother = Spouse.IsMother();

        int nLoop = Children.size();
        for (int i = 0; i < nLoop; i++) {
            Node Child = Children.get(i);
            // Both parents must be set, so a child with an unknown parent never appears in a
            // couple's list.
            if (IthinkIamFather && Child.Father != null && Child.Mother!=null)
            {
                if (Child.Father.GetId().equals(this.GetId()) && Child.Mother.GetId().equals(Spouse.GetId()))
                    OutList.add(Child);
            }
            if (IthinkIamMother && (Child.Father!=null && Child.Mother != null))
            {
                if (Child.Mother.GetId().equals(this.GetId()) && Child.Father.GetId().equals(Spouse.GetId()))
                    OutList.add(Child);
            }

        }

        // Children known only to the spouse are added as well; the id check skips any already
        // found in this node's list.
        nLoop = Spouse.Children.size();
        for (int i = 0; i < nLoop; i++) {
            if (SpouseThinksItisFather) {
                Node Child = Spouse.Children.get(i);
                if (Child.Father != null && Child.Mother != null)
                {
                    if (Child.Father.GetId().equals(Spouse.GetId()) && Child.Mother.GetId().equals(this.GetId())
                            && !Child.IsPresentInList(OutList))
                        OutList.add(Child);

                }
            }

            if (SpouseThinksItisMother) {
                Node Child = Spouse.Children.get(i);
                if (Child.Father!=null && Child.Mother != null) {
                    if (Child.Mother.GetId().equals(Spouse.GetId()) && Child.Father.GetId().equals(this.GetId()) &&
                            !Child.IsPresentInList(OutList))
                        OutList.add(Child);

                }
            }
        }
        return sortedChildrenList(OutList);
    }

    /**
     * Returns the list untouched unless MainActivity.isSortbyAge is set or the stored "option"
     * preference equals 1. Otherwise it builds a new list: children with an age first, in
     * descending order of getAge(), then children with a null age in their original order, since
     * the sort is stable.
     */
    private ArrayList<Node> sortedChildrenList(ArrayList<Node> list) {
        // Relies on renroTiaApp.onCreate having stored the application context.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(renroTiaApp.getContext());
        int nTreeLayout = sharedPref.getInt("option", 0);

        if(!MainActivity.isSortbyAge&&nTreeLayout!=1){
            return list;
        }

        ArrayList<Node> noAgeList=new ArrayList<>();
        ArrayList<Node> ageList=new ArrayList<>();

        for(Node node:list){
            if(node.getItem().getAge()!=null){
                ageList.add(node);
            }else{
                noAgeList.add(node);
            }
        }

        Collections.sort(ageList, new Comparator<Node>() {
            @Override
            public int compare(Node s1, Node s2) {
                return s2.getItem().getAge().compareTo(s1.getItem().getAge());
            }
        });

        ageList.addAll(noAgeList);
        noAgeList.clear();

        return ageList;
    }

    /**
     * Keeps the first occurrence of each id in the original order, so ids [a, b, a, c] become [a,
     * b, c]. Null, empty and one-element inputs come back as the same object; anything longer
     * yields a new list.
     */
    public ArrayList<Node> RemoveDuplicate(ArrayList<Node> List)
    {
        if (List==null || List.size() == 0 || List.size()==1)
            return List;

        ArrayList<Node> OutList = new ArrayList<Node>();
        OutList.add(List.get(0));
        for (int i = 1; i < List.size(); i++) {
            int Count = 0;
            for (int j = 0; j < OutList.size(); j++) {
                if (List.get(i).GetId().equals(OutList.get(j).GetId()))
                    Count++;
            }
            if (Count == 0)
                OutList.add(List.get(i));
        }

        return OutList;
    }

    /**
     * Counts only children whose GetId_Actual contains no underscore character.
     */
    public int GetActualChildrenCount()
    {
        int nCount = 0;
        for (Node child : Children) {
            if (child.item.GetId_Actual().indexOf('_') == -1)
                nCount++;
        }
        return nCount;
    }

    /**
     * A node is a leaf when it has no children at all, whatever spouses it has.
     */
    public boolean IsLeaf()
    {
        return GetChildren(null).size() == 0;
    }

    /**
     * When a parent is known, the couple's shared children form the group, and a group of zero or
     * one counts as leftmost. Otherwise reference equality with the first entry decides. A null
     * Mother makes Father.GetChildren return all of the father's children.
     */
    public boolean IsLeftMost()
    {
        if (Father != null)
        {
            ArrayList<Node> Siblings = Father.GetChildren(Mother);
            if (Siblings.size() == 0)
                return true;
            else if (Siblings.size() == 1)
                return true;
            else if (Siblings.get(0) == this)
                return true;
            else
                return false;
        }
        else if (Mother != null)
        {
            ArrayList<Node> Siblings = Mother.GetChildren(Father);
            if (Siblings.size() == 0)
                return true;
            else if (Siblings.size() == 1)
                return true;
            else if (Siblings.get(0) == this)
                return true;
            else
                return false;
        }
        else if (Father == null && Mother == null)
        {
            // GetSiblings leaves this node out, so ids are compared instead: id "a" against a
            // first sibling "b" counts as leftmost.
            ArrayList<Node> Siblings = GetSiblings();
            if (Siblings == null || Siblings.size() == 0)
                return true;
            else if (Siblings.size() >= 1)
            {
                if (GetId().compareTo(Siblings.get(0).GetId()) < 0)
                    return true;
                else
                    return false;
            }
        }
        return true;
    }

    /**
     * Same group selection as IsLeftMost, but compared against the last entry.
     */
    public boolean IsRightMost()
    {
        if (Father != null)
        {
            ArrayList<Node> Siblings = Father.GetChildren(Mother);
            if (Siblings.size() == 0)
                return true;
            else if (Siblings.size() == 1)
                return true;
            else if (Siblings.get(Siblings.size() - 1) == this)
                return true;
            else
                return false;
        }
        else if (Mother != null)
        {
            ArrayList<Node> Siblings = Mother.GetChildren(Father);
            if (Siblings.size() == 0)
                return true;
            else if (Siblings.size() == 1)
                return true;
            else if (Siblings.get(Siblings.size() - 1) == this)
                return true;
            else
                return false;
        }
        else if (Father == null && Mother == null)
        {

            ArrayList<Node> Siblings = GetSiblings();
            if (Siblings == null || Siblings.size() == 0)
                return true;
            else if (Siblings.size() >= 1)
            {
                // With no parents, an id equal to or sorting after the last listed sibling's id
                // counts as rightmost.
                if (GetId().compareTo(Siblings.get(Siblings.size() - 1).GetId()) >= 0)
                    return true;
                else
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns the other members of this node's group, deduplicated by id, or null rather than an
     * empty list when there are none, so callers must check for null. The source is the couple's
     * children when a parent is known, otherwise the explicit Siblings list.
     */
    public ArrayList<Node> GetSiblings() {
        ArrayList<Node> Siblings = null;
        if (Father != null)
            Siblings = Father.GetChildren(Mother);
        else if(Mother != null)
            Siblings = Mother.GetChildren(Father);
        else if (Father == null && Mother == null)
            Siblings = this.Siblings;

        if (Siblings == null)
            return null;

        ArrayList<Node> OutList = new ArrayList<Node>();
        for (Node Sibling : Siblings) {
            if (!Sibling.GetId().equals(this.GetId())) {
                int Count = 0;
                for (int j = 0; j < OutList.size(); j++) {
                    if (Sibling.GetId().equals(OutList.get(j).GetId()))
                        Count++;
                }
                if (Count == 0)
                    OutList.add(Sibling);
            }
        }
        if (OutList.size() == 0)
            return null;
        else
            return OutList;
    }

    /**
     * indexOf matches by reference, so a node that is first in the group or absent from it gives
     * null. Parentless nodes always give null.
     */
    public Node GetPreviousSibling() {
        if (Father != null)
        {
            ArrayList<Node> Siblings = Father.GetChildren(Mother);
            int index = Siblings.indexOf(this);
            if (index <=0)
                return null;
            else
                return Siblings.get(index - 1);
        }
        else if (Mother != null)
        {
            ArrayList<Node> Siblings = Mother.GetChildren(Father);
            int index = Siblings.indexOf(this);
            if (index <= 0)
                return null;
            else
                return Siblings.get(index - 1);
        }
        return null;
    }

    /**
     * Uses the same reference lookup as GetPreviousSibling; parentless nodes always return null.
     */
    public Node GetNextSibling() {
        if (Father != null)
        {
            ArrayList<Node> Siblings = Father.GetChildren(Mother);
            int index = Siblings.indexOf(this);
            // The last child, or one not in the list, has no next sibling.
            if (index == -1 || index == Siblings.size()-1)
                return null;
            else
                return Siblings.get(index + 1);
        }
        else if (Mother != null)
        {
            ArrayList<Node> Siblings = Mother.GetChildren(Father);
            int index = Siblings.indexOf(this);
            if (index == -1 || index == Siblings.size()-1)
                return null;
            else
                return Siblings.get(index + 1);
        }
        return null;
    }

    /**
     * Returns this node when IsLeftMost holds, otherwise the first child of the parent couple. A
     * node with no parents gets null.
     */
    public Node GetLeftMostSibling()
    {
        Node LeftMost = null;
        if (Father != null)
        {
            if (this.IsLeftMost())
                return this;
            else
            {
                ArrayList<Node> Siblings = Father.GetChildren(Mother);
                LeftMost = Siblings.get(0);
                return LeftMost;
            }
        }
        else if (Mother != null) {

            if (this.IsLeftMost())
                return this;
            else
            {
                ArrayList<Node> Siblings = Mother.GetChildren(Father);
                LeftMost = Siblings.get(0);
                return LeftMost;
            }
        }
        return null;
    }

    /**
     * Nodes with spouses consider only children shared with the first spouse in Spouse; otherwise
     * all children count. Returns null when that set is empty.
     */
    public Node GetLeftMostChild()
    {
        if(this.Spouse.size() > 0)
        {
            ArrayList<Node> Children = this.GetChildren(this.Spouse.get(0));
            if (Children.size() == 0)
                return null;
            else
                return Children.get(0);
        }
        else
        {
            ArrayList<Node> Children = this.GetChildren(null);
            if (Children.size() == 0)
                return null;
            else
                return Children.get(0);
        }
    }

    /**
     * Chooses the set of children the same way as GetLeftMostChild, then takes its last entry.
     */
    public Node GetRightMostChild()
    {
        if (this.Spouse.size() > 0)
        {
            ArrayList<Node> Children = this.GetChildren(Spouse.get(0));
            if (Children.size() == 0)
                return null;
            else
                return Children.get(Children.size() - 1);
        }
        else
        {
            ArrayList<Node> Children = this.GetChildren(null);
            if (Children.size() == 0)
                return null;
            else
                return Children.get(Children.size() - 1);
        }
    }

}
