/*
 * Module name and version, both defaulting to empty strings, with readable toString output.
 */
package com.sydalio.android;

public class ProjectModule {
    public String version = "";
    public String name = "";

    @Override
    public String toString() {
        return "ProjectModule: name = " + name + "; version = " + version + ";";
    }
}
