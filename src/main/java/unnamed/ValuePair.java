/*
 * Mutable holder of two values with value equality and a readable toString.
 */
package unnamed;

public class ValuePair<T1, T2> {
    public T1 first;
    public T2 second;

    public ValuePair(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    /**
     * instanceof, so a subclass instance can equal a plain ValuePair. Null fields match only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof ValuePair) {
            ValuePair other = (ValuePair) o;
            return (first == other.first || (first != null && first.equals(other.first))) &&
                    (second == other.second || (second != null && second.equals(other.second)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null hashes as 0. With field hashes 1 and 2 the result is 1*31 + 2 = 33, so swapping the
        // fields usually changes the hash.
        final int firstHashCode = first != null ? first.hashCode() : 0;
        final int secondHashCode = second != null ? second.hashCode() : 0;

        return firstHashCode * 31 + secondHashCode;
    }

    @Override
    public String toString() {
        // Prints as Pair{first=..., second=...} using each field's toString, with null printed as
        // null.
        return "Pair{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }
}
