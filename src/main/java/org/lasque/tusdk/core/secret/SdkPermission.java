/*
 * Holds local filter and sticker counts, a resolution and a sticker use count, each filled from
 * the JSON key named in its @DataBase annotation. A fixed serialVersionUID keeps serialized copies
 * compatible.
 */
package org.lasque.tusdk.core.secret;

import java.io.Serializable;

import org.lasque.tusdk.core.utils.json.DataBase;
import org.lasque.tusdk.core.utils.json.JsonBaseBean;

public class SdkPermission extends JsonBaseBean implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 4144862373482293913L;


    @DataBase("filter_count")
    public int localFilterCount;

    @DataBase("sticker_count")
    public int localStickerCount;

    @DataBase("resolution")
    public int resolution;

    @DataBase("sticker_use_count")
    public int stickerUseCount;

}
