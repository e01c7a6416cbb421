/*
 * Five value-kind tags, separate from the library Types used for preferences.
 */
package net.quatenex.szxy.nx.android.enums;

public enum Types {
    BOOLEAN, STRING, INTEGER, LONG, FLOAT
}
