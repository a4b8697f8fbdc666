/*
 * Maps each watermark-removal mode to two strings: its own type value and an rmType group that
 * several modes share.
 */
package cn.mivovia.elephantclip.ui.editing.contants;

public enum VideoDeWatermarkType {

    Simple("simple", "base"),
    Customization("customization", "flexible"),
    Position("pos", "flexible"),
    Mask("mask", "flexible"),
    None("other", "not");

    public String type;
    public String rmType;

    VideoDeWatermarkType(String type, String rmType) {
        this.type = type;
        this.rmType = rmType;
    }
}
