// Stand-in for the FilePicker photo-picker library (not served by a registry): the picker's constants.
package droidninja.filepicker;

public class FilePickerConst {
    /** The picker's two grids: the folder list and a folder's photos. */
    public enum SPAN_TYPE { FOLDER_SPAN, DETAIL_SPAN }
}
