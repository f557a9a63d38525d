/*
 * Stand-in for the old openide source model's Identifier: a dotted Java name.
 */
package org.openide.src;

public final class Identifier {

    private final String fullName;

    private Identifier(String fullName) {
        this.fullName = fullName;
    }

    public static Identifier create(String fullName) {
        return new Identifier(fullName);
    }

    public String getFullName() {
        return fullName;
    }

    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).fullName.equals(fullName);
    }

    public int hashCode() {
        return fullName.hashCode();
    }

    public String toString() {
        return fullName;
    }
}
