/*
 * Concrete items root element; its toString supplies the brace the base leaves off.
 */
package com.lanretix.android.mamoru.connection.file.MamoruInfo;

import org.simpleframework.xml.Root;

@Root(name = "items")
public class Items extends BaseItems
{
    @Override
    public String toString()
    {
        return super.toString() + "}";
    }
}
