/*
 * Called once when BackUpImporter finishes, with true only on success.
 */
package com.cyterix.allinone.base.backup;

public interface ImportListener {
    public void onImportComplete(boolean status);
}
