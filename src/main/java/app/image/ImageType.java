/*
 * Kinds of image passed to loadImage: icon or screenshot.
 */
package app.image;

public enum ImageType {
	Type_icon, Type_screenshot
}
