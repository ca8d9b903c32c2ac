/*
 * Request body carrying a branch name and the keys sent with it.
 */
package com.sydalio.android;

import java.util.List;

public class BranchRequest extends Request {
    public String branch;
    public List<String> keys;
}
