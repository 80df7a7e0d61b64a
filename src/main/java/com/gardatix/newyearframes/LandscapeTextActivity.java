package com.gardatix.newyearframes;

/**
 * The text screen of the double editor; the manifest holds it in landscape.
 */
public class LandscapeTextActivity extends TextActivity {
}
