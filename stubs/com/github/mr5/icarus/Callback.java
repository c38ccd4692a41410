/* Stand-in for com.github.mr5.icarus.Callback (icarus rich text editor, not served): answer of a JS call. */
package com.github.mr5.icarus;

public interface Callback {
    void run(String params);
}
