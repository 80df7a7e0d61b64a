/*
 * Reuses the single frame grid whole, changing only the asset folder it lists and the editor class
 * that a tap opens.
 */
package com.gardatix.newyearframes;

/**
 * The frame grid of the double editor: the same screen over the two-photo frames.
 */
public class DoubleSubFramesActivity extends SingleSubFramesActivity {

    @Override
    protected String frameFolder() {
        return "frames/double";
    }

    @Override
    protected Class<?> editorClass() {
        return DoubleFrameEdit.class;
    }
}
