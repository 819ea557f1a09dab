/* Stand-in for Realm 3.x (io.realm), which no registry serves: whether a string condition
 * respects letter case. */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
