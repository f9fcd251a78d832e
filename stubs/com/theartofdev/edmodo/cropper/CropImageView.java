/*
 * Stand-in for the image cropper library (com.theartofdev.edmodo:android-image-cropper), which no
 * package registry serves. Only the options that the app passes are here.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When the crop guidelines would show; this stand-in has no crop window and shows none. */
    public enum Guidelines {
        ON
    }

    /** How the cropped picture is fitted to the requested size: exactly, whatever its ratio. */
    public enum RequestSizeOptions {
        RESIZE_EXACT
    }
}
