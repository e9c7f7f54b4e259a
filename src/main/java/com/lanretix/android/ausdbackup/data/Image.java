/*
 * Concrete BRMediaData for images, adding no fields or behaviour of its own.
 */
package com.lanretix.android.ausdbackup.data;

public class Image extends BRMediaData {

}
