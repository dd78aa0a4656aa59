/*
 * Immutable value pair whose equality and hash come from both parts. This makes it usable as a
 * composite HashMap key, as long as the parts themselves do not change.
 */
package ixrarex.ga.tuples;

import java.util.Objects;

/**
 * An immutable pair, equal by value.
 */
public final class Couple<A, B> {

    private final A first;
    private final B second;

    public Couple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals allows null parts. Generic types are erased at runtime, so equality
        // depends only on the part values.
        return obj instanceof Couple && Objects.equals(((Couple<?, ?>) obj).first, first)
                && Objects.equals(((Couple<?, ?>) obj).second, second);
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, which keeps equal pairs in the same hash
        // bucket.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
