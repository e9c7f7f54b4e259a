/*
 * Binds a root element to the fields inherited from BaseResponse, adding none of its own.
 */
package com.lanretix.android.mamoru.connection.file;

import com.lanretix.android.mamoru.connection.file.MamoruInfo.BaseResponse;

import org.simpleframework.xml.Root;

@Root(name = "root")
public class MamoruInfoResponse extends BaseResponse {
}
