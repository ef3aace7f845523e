/*
 * Lets a file list ask whether an item is selected and report selection changes.
 */
package unnamed;

public interface FileSelectionCallback {
    boolean isSelected(FileItem fileItem);

    void onSelectionChanged(FileItem fileItem, boolean selected);
}
