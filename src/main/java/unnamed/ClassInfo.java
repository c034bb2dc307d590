/*
 * Holds an int id together with a Vector of Integer indices, both public and mutable.
 */
package unnamed;

import java.util.Vector;

public class ClassInfo {

    public int id;
    public Vector<Integer> indices;

    public ClassInfo(int id, Vector<Integer> vIndices) {
        this.id = id;
        this.indices = vIndices;
    }

}
