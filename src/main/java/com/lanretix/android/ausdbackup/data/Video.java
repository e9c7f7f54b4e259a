/*
 * Concrete BRMediaData for videos, adding no fields or behaviour of its own.
 */
package com.lanretix.android.ausdbackup.data;

public class Video extends BRMediaData {

}
