/*
 * Declares three shared string key constants for translation, rotation and ID weights.
 */
package ixrarex.ga;

public interface FurnGA {
    
    public static final String KEY_WEIGHT_TRANSLATION = "wTrans";
    public static final String KEY_WEIGHT_ROTATION = "wRot";
    public static final String KEY_WEIGHT_ID = "wID";
}
