// Stand-in for the obfuscated photo-picker library: span kinds for the picker grid.
package o5;

public enum g_2 { FOLDER_SPAN, DETAIL_SPAN }
