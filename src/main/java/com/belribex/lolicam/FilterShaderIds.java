/*
 * Holds named int identifiers for filter shader sources as plain public constants with no
 * behaviour. Names are in alphabetical order and values rise with them one apart, except for one
 * skipped value before layer_bg_f. Many names come in pairs ending _f and _v, while others stand
 * alone, so code that uses a pair must name both constants.
 */
package com.belribex.lolicam;

public final class FilterShaderIds {
    /**
     * Every value is a fixed literal, so renaming or inserting an entry does not shift the numbers
     * of its neighbours.
     */
    public static final int aberration = 2131558400;
    public static final int beautify = 2131558401;
    public static final int beauty_mix = 2131558402;
    /**
     * blur1 and blur2 carry digits instead of the _f or _v suffix and have values separate from
     * blur_f and blur_v.
     */
    public static final int blur1 = 2131558403;
    public static final int blur2 = 2131558404;
    public static final int blur_f = 2131558405;
    public static final int blur_v = 2131558406;
    public static final int brightness = 2131558407;
    public static final int brightness_negative_30 = 2131558408;
    public static final int complexion_complexion = 2131558409;
    public static final int complexion_wheat = 2131558410;
    public static final int complexion_whitening = 2131558411;
    public static final int contrast = 2131558412;
    public static final int dark_circles = 2131558413;
    public static final int exposure_negative = 2131558414;
    public static final int exposure_positive = 2131558415;
    /**
     * fade_f, glitch_picture and grain_f have no _v counterpart in this class.
     */
    public static final int fade_f = 2131558416;
    public static final int glitch_picture = 2131558417;
    public static final int grain_f = 2131558418;
    public static final int gray_scale_f = 2131558419;
    public static final int gray_scale_v = 2131558420;
    public static final int grid_glitch_f = 2131558421;
    public static final int grid_glitch_v = 2131558422;
    public static final int harris_f = 2131558423;
    public static final int harris_v = 2131558424;
    public static final int highlight_tone_f = 2131558425;
    public static final int highlight_tone_tint_f = 2131558426;
    public static final int highlight_tone_tint_v = 2131558427;
    public static final int highlight_tone_v = 2131558428;
    public static final int hsl_f = 2131558429;
    public static final int hsl_v = 2131558430;
    /**
     * The value after hsl_v, 2131558431, is given to no name here, so layer_bg_f starts one
     * higher.
     */
    public static final int layer_bg_f = 2131558432;
    public static final int layer_blend_f = 2131558433;
    public static final int layer_overlay_f = 2131558434;
    public static final int layer_v = 2131558435;
    public static final int lighten_blend_f = 2131558436;
    public static final int lighten_blend_v = 2131558437;
    public static final int line_jitter_f = 2131558438;
    public static final int line_jitter_v = 2131558439;
    /**
     * Because names sort _f before _v, the _f member of each pair has the lower value, though
     * pairs need not be adjacent, as the highlight_tone pair shows.
     */
    public static final int lut_f = 2131558440;
    public static final int lut_v = 2131558441;
    public static final int mask_f = 2131558442;
    public static final int mask_v = 2131558443;
    public static final int mix_f = 2131558444;
    public static final int mix_v = 2131558445;
    public static final int non_maximum_f = 2131558446;
    public static final int non_maximum_v = 2131558447;
    public static final int overlay = 2131558448;
    public static final int pinky_temperature_f = 2131558449;
    public static final int pinky_temperature_v = 2131558450;
    public static final int rainbow = 2131558451;
    public static final int rgb2yuv = 2131558452;
    public static final int saturation = 2131558453;
    public static final int scale_blend_f = 2131558454;
    public static final int scale_blend_v = 2131558455;
    public static final int scaling_wrapping_f = 2131558456;
    public static final int scaling_wrapping_v = 2131558457;
    public static final int shadow = 2131558458;
    public static final int shadow_tone_f = 2131558459;
    public static final int shadow_tone_tint_f = 2131558460;
    public static final int shadow_tone_tint_v = 2131558461;
    public static final int shadow_tone_v = 2131558462;
    /**
     * sharpenf and sharpenv drop the underscore that the other suffixed pairs use.
     */
    public static final int sharpenf = 2131558463;
    public static final int sharpenv = 2131558464;
    /**
     * star, star_f and star_v are three distinct constants, and the bare name is not an alias for
     * either suffixed one.
     */
    public static final int star = 2131558465;
    public static final int star_f = 2131558466;
    public static final int star_v = 2131558467;
    public static final int structure_f = 2131558468;
    public static final int structure_v = 2131558469;
    public static final int temperature = 2131558470;
    /**
     * vertex and vertex_beauty stand alone without an _f partner.
     */
    public static final int vertex = 2131558471;
    public static final int vertex_beauty = 2131558472;
    public static final int vignette = 2131558473;
    public static final int whitening = 2131558474;
    public static final int xblur = 2131558475;
    public static final int xy_derivative_f = 2131558476;
    public static final int xy_derivative_v = 2131558477;
    /**
     * yblur holds the highest value in the class, one above xy_derivative_v.
     */
    public static final int yblur = 2131558478;
}
