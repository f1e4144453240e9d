/*
 * Keeps two-way lookups between integer ids and names, plus both sequences in insertion order. The
 * four collections stay in step only while entries go through add, since each call writes to all
 * of them.
 */
package app.countrycode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiMap {
    public BiMap() {
        idToName = null;
        nameToId = null;
        idList = null;
        nameList = null;
        tag = null;
        idToName = new HashMap<Integer, String>();
        nameToId = new HashMap<String, Integer>();
        idList = new ArrayList<Integer>();
        nameList = new ArrayList<String>();
    }

    /**
     * A repeated id or name overwrites its map entry but is appended to the list again, so the
     * lists can hold duplicates the maps do not.
     */
    public void add(Integer id, String name) {
        idToName.put(id, name);
        nameToId.put(name, id);
        idList.add(id);
        nameList.add(name);
    }

    /**
     * Returns the live internal list, so changes made by the caller alter this object's state.
     */
    public List<String> getNames() {
        return nameList;
    }

    public Integer getId(String name) {
        return nameToId.get(name);
    }

    public String getName(Integer id) {
        return idToName.get(id);
    }

    public List<Integer> getIds() {
        return idList;
    }

    public Map<Integer, String> idToName;
    public Map<String, Integer> nameToId;
    public List<Integer> idList;
    public List<String> nameList;
    public String tag;
}
