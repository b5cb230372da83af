/*
 * Holds two version numbers as boxed Integers, which may be null.
 */
package co.ralderia.sensy.data;

public class LCNManifest {
    public Integer dataModelVersion;
    public Integer dataVersion;
}
